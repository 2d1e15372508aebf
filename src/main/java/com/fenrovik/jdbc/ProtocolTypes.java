/*
 * Shared protocol constants: six 32-bit magic values and the one-byte type codes that
 * ProtocolAttribute keeps in its type field and that column classes such as TimestampColumn report
 * through getEXAType. A class that implements this interface, as ProtocolAttribute does, can use
 * the names without qualification.
 */
package com.fenrovik.jdbc;

/**
 * All types available to the de/serialization methods.
 *
 */
public interface ProtocolTypes {

  public final static int LOGIN_MAGIC      = 0x01121201;
  public final static int PROXY_MAGIC      = 0x02212102;
  public final static int WEBSOCKET_MAGIC  = 0x20544547;
  public final static int TLS10_MAGIC      = 0x00010316;
  public final static int TLS11_MAGIC      = 0x00020316;
  public final static int TLS12_MAGIC      = 0x00030316;

  /**
   * The codes are not contiguous; gaps such as 0x03 and 0x0B to 0x0D have no constant.
   */
  public final static byte T_byte          = 0x01;
  public final static byte T_short         = 0x02;
  public final static byte T_smallint      = 0x04;
  public final static byte T_integer       = 0x05;
  public final static byte T_decimal       = 0x06;
  public final static byte T_real          = 0x07;
  public final static byte T_double        = 0x08;
  public final static byte T_boolean       = 0x09;
  public final static byte T_char          = 0x0A;
  public final static byte T_date          = 0x0E;
  public final static byte T_binary        = 0x0F;
  public final static byte T_interval_year = 0x10;
  public final static byte T_interval_day  = 0x11;
  public final static byte T_timestamp     = 0x15;

  public final static byte T_smalldecimal  = 0x3F;
  public final static byte T_bigdecimal    = 0x40;
  public final static byte T_timestamp_utc = 0x7D;

}
