package com.fenrovik.jdbc;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * Stream cipher laid over a plain socket after login. Each direction has its own key and
 * one continuous keystream over all bytes of that direction.
 */
public interface StreamEncoder
{
	/**
	 * Returns len random bytes made from fresh random data mixed with the seed.
	 */
	byte[] getRandomKey(byte[] seed, int len);

	/**
	 * Installs the keys: client for the bytes sent to the server, server for the bytes received.
	 */
	void SetKeys(byte[] client, byte[] server);

	/**
	 * Encrypts len bytes of b from off in place (client to server direction).
	 */
	void EncryptBytes(byte[] b, int off, int len);

	/**
	 * Decrypts len bytes of b from off in place (server to client direction).
	 */
	void DecryptBytes(byte[] b, int off, int len);

	/**
	 * SHA-256 of the seed and 32 fresh SecureRandom bytes: the key of getRandomKey's keystream.
	 */
	static byte[] seededKey(byte[] seed)
	{
		byte[] fresh = new byte[32];
		// The fresh bytes make two calls with the same seed give different keys.
		new SecureRandom().nextBytes(fresh);
		try
		{
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			md.update(seed);
			md.update(fresh);
			// This gives a 32-byte key for RC4_encoder's keystream.
			return md.digest();
		}
		catch (NoSuchAlgorithmException e)
		{
			// The Java platform is required to support SHA-256, so this is not expected to happen.
			throw new IllegalStateException(e);
		}
	}
}
