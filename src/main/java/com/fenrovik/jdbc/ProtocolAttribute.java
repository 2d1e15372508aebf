/*
 * Describes one attribute exchanged between client and server: a numeric id, a type code from
 * ProtocolTypes, a value and, for binary values, a length. Each predefined ATTR_ constant is built
 * through the private constructor, which registers it in the static supportedAttributes map under
 * its id during class initialization. The public constructor later looks an id up in that map and
 * copies the matching id and type into a fresh instance with no value. getSerializedSize uses the
 * type code to work out how many bytes a set value needs, and toString gives a short form for
 * logging.
 */
package com.fenrovik.jdbc;

import java.util.HashMap;

/**
 * The ProtocolAttribute encapsulates an attribute to be transferred
 * between client and server.
 * Some predefined attributes are here declared for convenience.
 *
 */

public class ProtocolAttribute implements Protocol, ProtocolTypes {

  /**
   * Wire identifier; it stays 0 when the public constructor is given an id that has no registered
   * entry.
   */
  public short id;
  /**
   * One of the T_ codes from ProtocolTypes; it selects the size rule in getSerializedSize.
   */
  public byte type;
  /**
   * Holds the payload; for T_char it must be a String because getSerializedSize casts it, and null
   * means the attribute has nothing to send.
   */
  public Object value;
  /**
   * getSerializedSize adds this count to a 4-byte length field for T_binary and reads it for no
   * other type.
   */
  public int binaryLength;  // to be used only if type == T_binary

  // predefined attributes, keyed by their id
  static HashMap supportedAttributes;


  /**
   * Example: new ProtocolAttribute((short) 7) finds the ATTR_AUTOCOMMIT entry and gets id 7 and
   * type T_boolean with a null value; an id with no entry, such as 14, leaves both id and type at
   * 0. The registered constant's value is not copied.
   */
  public ProtocolAttribute(short id) {
    // initialize a ProtocolAttribute with the id and type taken
    // from the predefined supportedAttributes list
    this.id = 0;
    this.type = 0;
    this.value = null;
    this.binaryLength = 0;
    if (supportedAttributes != null) {
      // Keys are boxed Short objects, so the lookup matches by numeric value against the Short
      // keys used at registration.
      ProtocolAttribute a = (ProtocolAttribute)supportedAttributes.get(new Short(id));
      if (a != null) {
        this.id = a.id;
        this.type = a.type;
      }
    }
  }

  /**
   * Runs once for each ATTR_ constant during class initialization; registering an id that is
   * already in use would replace the earlier map entry.
   */
  private ProtocolAttribute(short id, byte type) {
    this.id = id;
    this.type = type;
    this.value = null;
    this.binaryLength = 0;

    // initialize the hash-table if necessary
    if (supportedAttributes == null) {
      // The map is created by the first constant, because the static field declared above has no
      // initializer and the constants are initialized after it.
      supportedAttributes = new HashMap();
    }

    // register this attribute under its id
    supportedAttributes.put(new Short(this.id), this);
  }

  /* compute the serialized size including a 1-byte type header */
  public int getSerializedSize() {
    // do not raise any exception from here
    if (this.value == null) return 0;
    // A set value costs one type byte plus a type-specific payload: a T_char value "abc" gives 1 +
    // 4 + 3 = 8, and a T_binary value with binaryLength 16 gives 1 + 4 + 16 = 21.
    int size = 1;  // 1-byte type id
    switch (this.type) {
      case T_short:
        size += 2;
        break;
      case T_smallint:
        size += 4;
        break;
      case T_integer:
        size += 8;
        break;
      case T_real:
        size += 4;
        break;
      case T_double:
        size += 8;
        break;
      case T_boolean:
        size += 1;
        break;
      case T_date:
        size += 4;
        break;
      case T_char:
        // The string length is counted in Java chars and added to a 4-byte length field.
        size += 4 + ((String)this.value).length();
        break;
      case T_byte:
        size += 1;
        break;
      case T_binary:
        size += 4 + this.binaryLength;
        break;
      case T_timestamp:
        size += 13;
        break;
      // A type with no case here, such as T_decimal or the type 0 of an unregistered lookup,
      // counts only the type byte.
      default:
        // don't fail - just skip it.
        break;
    }
    return size;
  }

  /**
   * Only the id and value appear; a binary value prints as a Java array reference, not as its
   * bytes.
   */
  public String toString() {
    return "attribute("+ this.id +")=" + this.value;
  }

// special purpose attributes

  public static final ProtocolAttribute ATTR_USERNAME                = new ProtocolAttribute((short) 1, T_char);
  public static final ProtocolAttribute ATTR_CLIENTNAME              = new ProtocolAttribute((short) 2, T_char);
  public static final ProtocolAttribute ATTR_CLIENTOS                = new ProtocolAttribute((short) 3, T_char);
  public static final ProtocolAttribute ATTR_DRIVERNAME              = new ProtocolAttribute((short) 4, T_char);
  public static final ProtocolAttribute ATTR_LANGUAGE                = new ProtocolAttribute((short) 5, T_char);
  public static final ProtocolAttribute ATTR_SESSIONID               = new ProtocolAttribute((short) 6, T_integer);
  public static final ProtocolAttribute ATTR_AUTOCOMMIT              = new ProtocolAttribute((short) 7, T_boolean);
  public static final ProtocolAttribute ATTR_RELEASE_VERSION         = new ProtocolAttribute((short) 8, T_char);
  public static final ProtocolAttribute ATTR_RELEASE_REVISION        = new ProtocolAttribute((short) 9, T_char);
  public static final ProtocolAttribute ATTR_CLIENTVERSION           = new ProtocolAttribute((short) 10, T_char);
  public static final ProtocolAttribute ATTR_CLIENTRUNTIME           = new ProtocolAttribute((short) 11, T_char);
  public static final ProtocolAttribute ATTR_PASSWORD                = new ProtocolAttribute((short) 12, T_char);
  public static final ProtocolAttribute ATTR_CLIENTOS_USERNAME       = new ProtocolAttribute((short) 13, T_char);
  /**
   * Id 14 is skipped, so no constant registers it.
   */
  public static final ProtocolAttribute ATTR_COMMIT_ON_EXIT          = new ProtocolAttribute((short) 15, T_boolean);
  public static final ProtocolAttribute ATTR_PREPARED_PARAMCOUNT     = new ProtocolAttribute((short) 16, T_smallint);
  public static final ProtocolAttribute ATTR_TRANSACTION_STATE       = new ProtocolAttribute((short) 17, T_byte);
  public static final ProtocolAttribute ATTR_PARALLEL_TOKEN          = new ProtocolAttribute((short) 18, T_integer);
  public static final ProtocolAttribute ATTR_PROTOCOL_VERSION        = new ProtocolAttribute((short) 19, T_smallint);
  public static final ProtocolAttribute ATTR_DATETIME_FORMAT         = new ProtocolAttribute((short) 20, T_char);
  public static final ProtocolAttribute ATTR_DATE_FORMAT             = new ProtocolAttribute((short) 21, T_char);
  public static final ProtocolAttribute ATTR_CURRENT_SCHEMA          = new ProtocolAttribute((short) 22, T_char);
  public static final ProtocolAttribute ATTR_NUMERIC_CHARACTERS      = new ProtocolAttribute((short) 23, T_char);
  public static final ProtocolAttribute ATTR_MAX_STATEMENT_LENGTH    = new ProtocolAttribute((short) 24, T_integer);
  public static final ProtocolAttribute ATTR_GENERIC_MESSAGE_SIZE    = new ProtocolAttribute((short) 25, T_integer);
  public static final ProtocolAttribute ATTR_DATA_MESSAGE_SIZE       = new ProtocolAttribute((short) 26, T_integer);
  /**
   * Ids 27 to 30 have no constant, so looking them up yields an attribute with id 0.
   */
  public static final ProtocolAttribute ATTR_DATE_LANGUAGE           = new ProtocolAttribute((short) 31, T_char);
  /**
   * Binary attributes need binaryLength set together with their value, or their size is counted as
   * 5.
   */
  public static final ProtocolAttribute ATTR_PUBLIC_KEY              = new ProtocolAttribute((short) 32, T_binary);
  public static final ProtocolAttribute ATTR_RANDOM_PHRASE           = new ProtocolAttribute((short) 33, T_binary);
  public static final ProtocolAttribute ATTR_ENCODED_PASSWORD        = new ProtocolAttribute((short) 34, T_binary);
  public static final ProtocolAttribute ATTR_QUERY_TIMEOUT           = new ProtocolAttribute((short) 35, T_smallint);
  public static final ProtocolAttribute ATTR_PACKET_PART_NUMBER      = new ProtocolAttribute((short) 36, T_smallint);
  public static final ProtocolAttribute ATTR_DB_NAME                 = new ProtocolAttribute((short) 37, T_char);
  public static final ProtocolAttribute ATTR_PRODUCT_NAME            = new ProtocolAttribute((short) 38, T_char);
  public static final ProtocolAttribute ATTR_CURRENT_CATALOG         = new ProtocolAttribute((short) 39, T_char);
  public static final ProtocolAttribute ATTR_MAX_IDENTIFIER_LENGTH   = new ProtocolAttribute((short) 40, T_smallint);
  public static final ProtocolAttribute ATTR_CONSTRAINT_ENABLED      = new ProtocolAttribute((short) 41, T_boolean);
  public static final ProtocolAttribute ATTR_MAX_VARCHAR_LENGTH      = new ProtocolAttribute((short) 42, T_integer);
  public static final ProtocolAttribute ATTR_UNKNOWN_TYPE_MAX_LEN    = new ProtocolAttribute((short) 43, T_integer);
  public static final ProtocolAttribute ATTR_FEEDBACK_INTERVAL       = new ProtocolAttribute((short) 44, T_smallint);
  public static final ProtocolAttribute ATTR_PROFILING_ENABLED       = new ProtocolAttribute((short) 45, T_boolean); /* turns profiling on/off */
  public static final ProtocolAttribute ATTR_FIRST_DAY_OF_WEEK       = new ProtocolAttribute((short) 46, T_smallint);
  public static final ProtocolAttribute ATTR_TIMEZONE                = new ProtocolAttribute((short) 47, T_char);
  public static final ProtocolAttribute ATTR_TIMEZONE_BEHAVIOR       = new ProtocolAttribute((short) 48, T_char);
  public static final ProtocolAttribute ATTR_SQL_PREPROCESSOR_SCRIPT = new ProtocolAttribute((short) 49, T_char);
  public static final ProtocolAttribute ATTR_NICE_VALUE              = new ProtocolAttribute((short) 50, T_boolean);
  public static final ProtocolAttribute ATTR_TSUTC_ENABLED           = new ProtocolAttribute((short) 51, T_boolean);
  public static final ProtocolAttribute ATTR_QUERY_CACHE_ACCESS      = new ProtocolAttribute((short) 52, T_smallint);
  public static final ProtocolAttribute ATTR_CLIENT_RECEIVE_KEY      = new ProtocolAttribute((short) 53, T_binary);
  public static final ProtocolAttribute ATTR_CLIENT_SEND_KEY         = new ProtocolAttribute((short) 54, T_binary);
  public static final ProtocolAttribute ATTR_SNAPSHOT_TRANSACTIONS_ENABLED = new ProtocolAttribute((short) 55, T_boolean);
  public static final ProtocolAttribute ATTR_CLIENT_KEYS_LEN         = new ProtocolAttribute((short) 56, T_smallint);
  public static final ProtocolAttribute ATTR_ENCRYPTION_REQUIRED     = new ProtocolAttribute((short) 57, T_boolean);
  public static final ProtocolAttribute ATTR_DEFAULT_LIKE_ESCAPE_CHARACTER = new ProtocolAttribute((short) 58, T_char);
  public static final ProtocolAttribute ATTR_IDENTIFIER_QUOTE_STRING = new ProtocolAttribute((short) 59, T_char);
  public static final ProtocolAttribute ATTR_TIMESTAMP_ARITHMETIC_BEHAVIOR = new ProtocolAttribute((short) 60, T_smallint);
  public static final ProtocolAttribute ATTR_SUPER_CONNECTION        = new ProtocolAttribute((short) 61, T_boolean);
  public static final ProtocolAttribute ATTR_COMPRESSION_ENABLED     = new ProtocolAttribute((short) 62, T_boolean);
  public static final ProtocolAttribute ATTR_SCRIPT_LANGUAGES        = new ProtocolAttribute((short) 63, T_char);
  public static final ProtocolAttribute ATTR_SCRIPT_OUTPUT_ADDRESS   = new ProtocolAttribute((short) 64, T_char);
  public static final ProtocolAttribute ATTR_KERBEROS_TICKET         = new ProtocolAttribute((short) 65, T_binary);
  public static final ProtocolAttribute ATTR_KERBEROS_TOKEN          = new ProtocolAttribute((short) 66, T_binary);
  /**
   * Id 67 is the highest registered id.
   */
  public static final ProtocolAttribute ATTR_AUTH_METHOD             = new ProtocolAttribute((short) 67, T_char);
}
