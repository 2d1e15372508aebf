package com.fenrovik.jdbc;

/**
 * ChaCha20 stream encryption (protocol 14 and later), built on {@link ChaCha20}.
 */
public class ChaCha20_encoder implements StreamEncoder
{
	static final int ENCRYPTION_KEY_LEN = 32;

	private KeyStream send = null;
	private KeyStream receive = null;

	public ChaCha20_encoder()
	{
	}

	/**
	 * Returns len bytes of ChaCha20 keystream under SHA-256(seed, 32 SecureRandom bytes).
	 */
	public byte[] getRandomKey(byte[] seed, int len)
	{
		byte[] key = StreamEncoder.seededKey(seed);
		byte[] out = new byte[len];
		new ChaCha20(key).encrypt(out, new byte[len], len);
		return out;
	}

	public void SetKeys(byte[] client, byte[] server)
	{
		// This must run before EncryptBytes or DecryptBytes, because both streams start null.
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
	 * One direction: the ChaCha20 keystream and the unused rest of its last 64-byte block.
	 */
	private static class KeyStream
	{
		private static final byte[] ZERO = new byte[64];

		private final ChaCha20 cipher;
		private final byte[] block = new byte[64];
		/**
		 * Starts at 64 so the first xor generates a fresh block before using any byte.
		 */
		private int used = 64;

		KeyStream(byte[] key)
		{
			cipher = new ChaCha20(key);
		}

		void xor(byte[] b, int off, int len)
		{
			for (int i = 0; i < len; i++)
			{
				if (used == 64)
				{
					// Encrypting 64 zero bytes yields the raw keystream block. Unused bytes carry
					// over between calls, so two 10-byte calls give the same result as one 20-byte
					// call.
					cipher.encrypt(block, ZERO, 64);
					used = 0;
				}
				b[off + i] ^= block[used++];
			}
		}
	}
}
