/*
 * Generates a ChaCha20 keystream from a 32-byte key and XORs it over a message, one 64-byte block
 * at a time. The constructor fills the 16-word state once. Each encrypt call runs 20 rounds on a
 * copy of that state, adds the state back, and then advances the block counter held in the state.
 * Successive calls therefore continue the stream instead of restarting it, and encrypting and
 * decrypting are the same operation.
 */
package com.fenrovik.jdbc;

import java.io.UnsupportedEncodingException;

public class ChaCha20 {

  /**
   * Cipher state shared by every encrypt call: words 0-3 hold the constant, 4-11 the key, 12-13
   * the block counter and 14-15 stay zero.
   */
  private int[] input = new int[16];

  /**
   * Reads four bytes starting at i as a little-endian int, so bytes 01 02 03 04 give 0x04030201.
   */
  protected static int U8TO32_LE(byte[] arg, int i) {
    int v = (arg[i] & 0xFF);
    v |= (arg[++i] & 0xFF) << 8;
    v |= (arg[++i] & 0xFF) << 16;
    v |= (arg[++i] & 0xFF) << 24;
    return v;
  }

  /**
   * Spreads v over four slots starting at i, lowest byte first; the higher bits left in each slot
   * are dropped later by the byte cast in encrypt.
   */
  private static void U32TO8_LE(int[] p, int i, int v) {
    p[i] = v;
    v = v >>> 8;
    p[++i] = v;
    v = v >>> 8;
    p[++i] = v;
    p[++i] = v >>> 8;
  }

  private static int ROTATE(int v, int c) {
    return (v << c) | (v >>> (32 - c));
  }

  /**
   * The key must hold at least 32 bytes; only the first 32 are read.
   */
  public ChaCha20(byte[] key) {
    String constants = "expand 32-byte k";
    byte[] constantsArray = null;
    try {
      constantsArray = constants.getBytes("UTF-8");
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
    this.input[0] = U8TO32_LE(constantsArray, 0);
    this.input[1] = U8TO32_LE(constantsArray, 4);
    this.input[2] = U8TO32_LE(constantsArray, 8);
    this.input[3] = U8TO32_LE(constantsArray, 12);

    this.input[4] = U8TO32_LE(key, 0);
    this.input[5] = U8TO32_LE(key, 4);
    this.input[6] = U8TO32_LE(key, 8);
    this.input[7] = U8TO32_LE(key, 12);
    this.input[8] = U8TO32_LE(key, 16);
    this.input[9] = U8TO32_LE(key, 20);
    this.input[10] = U8TO32_LE(key, 24);
    this.input[11] = U8TO32_LE(key, 28);
    this.input[12] = 0;
    this.input[13] = 0;
    this.input[14] = 0;
    this.input[15] = 0;
  }

  private void quarterRound(final int msg[], int a, int b, int c, int d) {
    msg[a] += msg[b];
    msg[d] = ROTATE(msg[d] ^ msg[a], 16);
    msg[c] += msg[d];
    msg[b] = ROTATE(msg[b] ^ msg[c], 12);
    msg[a] += msg[b];
    msg[d] = ROTATE(msg[d] ^ msg[a], 8);
    msg[c] += msg[d];
    msg[b] = ROTATE(msg[b] ^ msg[c], 7);
  }
  
  public void encrypt(byte[] c, byte[] m, int bytes) {
    int[] x = new int[16];
    int[] keyStream = new int[64];
    int keyStreamIdx = 0;
    int msgIdx = 0;

    while (bytes > 0) {
      for (int i = 16; i-- > 0;)
        x[i] = input[i];
      // Ten passes of a column round followed by a diagonal round make up the 20 rounds.
      for (int i = 20; i > 0; i -= 2) {
        quarterRound(x, 0, 4, 8, 12);
        quarterRound(x, 1, 5, 9, 13);
        quarterRound(x, 2, 6, 10, 14);
        quarterRound(x, 3, 7, 11, 15);
        quarterRound(x, 0, 5, 10, 15);
        quarterRound(x, 1, 6, 11, 12);
        quarterRound(x, 2, 7, 8, 13);
        quarterRound(x, 3, 4, 9, 14);
      }

      for (int i = 16; i-- > 0;)
        x[i] += input[i];
      for (int i = 16; i-- > 0;)
        U32TO8_LE(keyStream, 4 * i, x[i]);
      // The counter advances once per 64-byte block; word 13 is incremented whenever word 12 is
      // zero or negative after the increment.
      input[12]++;
      if (input[12] <= 0) {
        input[13]++;
      }

      // The last block XORs only as many keystream bytes as remain, so bytes = 100 handles 64
      // bytes and then 36.
      if (bytes <= 64) {
        for (int i = bytes; i-- > 0;) {
          c[i + msgIdx] = (byte) (m[i + keyStreamIdx] ^ keyStream[i]);
        }
        return;
      }

      for (int i = 64; i-- > 0;) {
        c[i + msgIdx] = (byte) (m[i + keyStreamIdx] ^ keyStream[i]);
      }
      bytes -= 64;
      keyStreamIdx += 64;
      msgIdx += 64;
    }
  }

}
