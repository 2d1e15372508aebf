package com.fenrovik.jdbc;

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
}
