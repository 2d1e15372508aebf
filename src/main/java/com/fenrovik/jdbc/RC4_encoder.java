package com.fenrovik.jdbc;

/**
 * RC4 stream encryption (protocols before 14).
 */
public class RC4_encoder implements StreamEncoder
{
	/**
	 * This is the key length for callers. KeyStream accepts any key that is not empty.
	 */
	static final int ENCRYPTION_KEY_LEN = 16;

	/**
	 * Both stay null until SetKeys, so encrypting or decrypting before that throws
	 * NullPointerException.
	 */
	private KeyStream send = null;
	private KeyStream receive = null;

	public RC4_encoder()
	{
	}

	/**
	 * Returns len bytes of RC4 keystream under SHA-256(seed, 32 SecureRandom bytes).
	 */
	public byte[] getRandomKey(byte[] seed, int len)
	{
		byte[] key = StreamEncoder.seededKey(seed);
		byte[] out = new byte[len];
		// out starts as all zeros, so XOR leaves the raw keystream in it.
		new KeyStream(key).xor(out, 0, len);
		return out;
	}

	public void SetKeys(byte[] client, byte[] server)
	{
		send = new KeyStream(client);
		receive = new KeyStream(server);
	}

	public void EncryptBytes(byte[] b, int off, int len)
	{
		send.xor(b, off, len);
	}

	public void DecryptBytes(byte[] b, int off, int len)
	{
		receive.xor(b, off, len);
	}

	/**
	 * One direction: the RC4 state, kept from call to call.
	 */
	private static class KeyStream
	{
		private final int[] s = new int[256];
		private int i = 0;
		private int j = 0;

		KeyStream(byte[] key)
		{
			for (int k = 0; k < 256; k++)
				s[k] = k;
			// An empty key makes k % key.length throw ArithmeticException.
			for (int k = 0, l = 0; k < 256; k++)
			{
				l = (l + s[k] + (key[k % key.length] & 0xff)) & 0xff;
				int t = s[k];
				s[k] = s[l];
				s[l] = t;
			}
		}

		void xor(byte[] b, int off, int len)
		{
			// i, j and s carry over between calls. Running 10 bytes and then 6 gives the same
			// output as running 16 at once.
			for (int k = 0; k < len; k++)
			{
				i = (i + 1) & 0xff;
				j = (j + s[i]) & 0xff;
				int t = s[i];
				s[i] = s[j];
				s[j] = t;
				b[off + k] ^= s[(s[i] + s[j]) & 0xff];
			}
		}
	}
}
