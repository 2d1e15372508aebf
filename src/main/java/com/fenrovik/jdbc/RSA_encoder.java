package com.fenrovik.jdbc;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Encodes the login password and the stream keys with the server's RSA public key.
 */
public class RSA_encoder
{
	private PublicKey publicKey = null;

	public RSA_encoder()
	{
	}

	/**
	 * Sets the server's public key, given as X.509 SubjectPublicKeyInfo DER bytes.
	 */
	public void SetPublicKey(byte[] key) throws IOException
	{
		try
		{
			// A key the platform cannot parse is reported as IOException, as is every failure in
			// this class.
			publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(key));
		}
		catch (GeneralSecurityException e)
		{
			throw new IOException("Invalid public key from server: " + e.getMessage(), e);
		}
	}

	/**
	 * XORs data with the random phrase (repeated) and encrypts the result with
	 * RSA/ECB/PKCS1Padding under the public key.
	 */
	public byte[] EncodePwd(byte[] data, byte[] randomPhrase) throws IOException
	{
		byte[] mixed = new byte[data.length];
		for (int i = 0; i < data.length; i++)
			mixed[i] = (byte) (data[i] ^ randomPhrase[i % randomPhrase.length]);
		try
		{
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, publicKey);
			// PKCS#1 v1.5 padding takes at most the modulus length minus 11 bytes, which is 245
			// for a 2048-bit key. Longer data fails, and the failure comes out as IOException.
			return cipher.doFinal(mixed);
		}
		catch (GeneralSecurityException e)
		{
			throw new IOException("RSA encoding failed: " + e.getMessage(), e);
		}
	}
}
