/*
 * Generates a ChaCha keystream from a 32-byte key and XORs it into a buffer, so the same call both
 * encrypts and decrypts. The 16-word state holds four constant words, the key, and the counter
 * words. encrypt makes one 64-byte block per counter value and advances the counter in the shared
 * state, so consecutive calls continue the keystream instead of restarting it. Two instances built
 * with the same key produce the same stream.
 */
package com.fenrovik.jdbc;

import java.nio.charset.StandardCharsets;

public class ChaCha20
{
	private int[] input = new int[16];
	
	// 8 to 32 bit -> little endian
	protected static int U8TO32_LE(byte[] p, int offset)
	{
		return (
		(p[offset] & 0xff) | 
		(p[offset + 1] & 0xff) << 8 | 
		(p[offset + 2] & 0xff) << 16 | 
		(p[offset + 3] & 0xff) << 24);
	}

	// 32 to 8 bit -> little endian
	private static void U32TO8_LE(int[] p, int offset, int v)
	{
		// Each slot keeps the whole shifted int; the (byte) casts in encrypt keep only its low 8
		// bits, which is the intended byte.
		p[offset] = v;
		v >>>= 8;
		p[offset + 1] = v;
		v >>>= 8;
		p[offset + 2] = v;
		v >>>= 8;
		p[offset + 3] = v;
	}

	private static int ROTATE(int v, int c) 
	{ 
		return ((v << (c)) | (v >>> (32 - c))); 
	}
	
	public ChaCha20(byte[] key) 
	{
		String cc20Str = "expand 32-byte k";
		byte[] bin = cc20Str.getBytes(StandardCharsets.UTF_8);
		
		input[0] = U8TO32_LE(bin, 0);
		input[1] = U8TO32_LE(bin, 4);
		input[2] = U8TO32_LE(bin, 8);
		input[3] = U8TO32_LE(bin, 12);
		
		// The key must hold at least 32 bytes, or an ArrayIndexOutOfBoundsException is thrown.
		input[4] = U8TO32_LE(key, 0);
		input[5] = U8TO32_LE(key, 4);
		input[6] = U8TO32_LE(key, 8);
		input[7] = U8TO32_LE(key, 12);
		input[8] = U8TO32_LE(key, 16);
		input[9] = U8TO32_LE(key, 20);
		input[10] = U8TO32_LE(key, 24);
		input[11] = U8TO32_LE(key, 28);
		
		// Counter
		input[12] = 0;
		input[13] = 0;
		
		// Nonce
		input[14] = 0;
		input[15] = 0;
	}

	private void quarterRound(int x[], int a, int b, int c, int d)
	{
		x[a] += x[b];
		x[d] = ROTATE((x[d] ^ x[a]), 16);

		x[c] += x[d];
		x[b] = ROTATE((x[b] ^ x[c]), 12);

		x[a] += x[b];
		x[d] = ROTATE((x[d] ^ x[a]), 8);

		x[c] += x[d];
		x[b] = ROTATE((x[b] ^ x[c]), 7);
	}

	public void encrypt(byte[] c, byte[] m, int mlen) 
	{
		int[] x = new int[16];
		int[] output = new int[64];
		int bytes = mlen;

		int offset = 0;
		int offsetc = 0;
		
		int i;
		
		while(bytes > 0)
		{
			i = 16; while(i-- > 0) x[i] = input[i];
			// Ten passes of four column and four diagonal quarter rounds make 20 rounds.
			for(i = 20; i > 0; i -= 2)
			{
				quarterRound(x, 0, 4, 8, 12);
				quarterRound(x, 1, 5, 9, 13);
				quarterRound(x, 2, 6, 10, 14);
				quarterRound(x, 3, 7, 11, 15);
				quarterRound(x, 0, 5, 10, 15);
				quarterRound(x, 1, 6, 11, 12);
				quarterRound(x, 2, 7, 8, 13);
				quarterRound(x, 3, 4, 9, 14);
			}
			i = 16; while(i-- > 0) x[i] += input[i];
			i = 16; while(i-- > 0) U32TO8_LE(output, 4 * i, x[i]);

			// 32 Bit words; an overflow to 0 carries into the next word
			input[12]++;
			
			if (input[12] == 0)
			{
				input[13]++;
				
				if (input[13] == 0)
				{
					input[14]++;
					
					if (input[14] == 0)
					{
						input[15]++;
						
						if(input[15] == 0)
						{
							System.out.println("More than 2^128 parts have been encrypted.");
							System.exit(1);
						}
					}
				}
			}

			// For the last block only the remaining bytes are used, e.g. mlen 100 takes 64 and
			// then 36; the rest of that block's keystream is discarded, though the counter has
			// already advanced.
			if (bytes <= 64)
			{
				i = bytes; while(i-- > 0) c[offsetc + i] = (byte)(m[offset + i] ^ output[i]);
				return;
			}
			i = 64; while (i-- > 0) c[offsetc + i] = (byte)(m[offset + i] ^ output[i]);
			bytes -= 64;
			offset += 64;
			offsetc += 64;
		}
	}
}
