// Stand-in for the database server, used only by the driver's tests; it is not the real server.
// Session attributes on the wire: a short id followed by a value whose encoding depends on the id's type.
package standin;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.Map;

final class Attrs {
    private Attrs() {
    }

    // value types
    static final int T_BYTE = 1, T_SHORT = 2, T_INT4 = 4, T_INT8 = 5, T_FLOAT = 7, T_DOUBLE = 8, T_BOOL = 9,
            T_STRING = 10, T_DATE = 14, T_BINARY = 15, T_TIMESTAMP = 21, T_INT128 = 64;

    // attribute ids used by the stand-in
    static final int USERNAME = 1, CLIENTNAME = 2, CLIENTOS = 3, DRIVERNAME = 4, LANGUAGE = 5, SESSIONID = 6,
            AUTOCOMMIT = 7, RELEASE_VERSION = 8, RELEASE_REVISION = 9, CLIENTVERSION = 10, CLIENTRUNTIME = 11,
            PASSWORD = 12, CLIENTOS_USERNAME = 13, COMMIT_ON_EXIT = 15, PREPARED_PARAMCOUNT = 16,
            TRANSACTION_STATE = 17, PARALLEL_TOKEN = 18, PROTOCOL_VERSION = 19, DATETIME_FORMAT = 20,
            DATE_FORMAT = 21, CURRENT_SCHEMA = 22, NUMERIC_CHARACTERS = 23, MAX_STATEMENT_LENGTH = 24,
            GENERIC_MESSAGE_SIZE = 25, DATA_MESSAGE_SIZE = 26, DATE_LANGUAGE = 31, PUBLIC_KEY = 32,
            RANDOM_PHRASE = 33, ENCODED_PASSWORD = 34, QUERY_TIMEOUT = 35, PACKET_PART_NUMBER = 36, DB_NAME = 37,
            PRODUCT_NAME = 38, CURRENT_CATALOG = 39, MAX_IDENTIFIER_LENGTH = 40, CONSTRAINT_ENABLED = 41,
            MAX_VARCHAR_LENGTH = 42, UNKNOWN_TYPE_MAX_LEN = 43, FEEDBACK_INTERVAL = 44, PROFILING_ENABLED = 45,
            FIRST_DAY_OF_WEEK = 46, TIMEZONE = 47, TIMEZONE_BEHAVIOR = 48, SQL_PREPROCESSOR_SCRIPT = 49,
            NICE_VALUE = 50, TSUTC_ENABLED = 51, QUERY_CACHE_ACCESS = 52, CLIENT_RECEIVE_KEY = 53,
            CLIENT_SEND_KEY = 54, SNAPSHOT_TRANSACTIONS = 55, CLIENT_KEYS_LEN = 56, ENCRYPTION_REQUIRED = 57,
            DEFAULT_LIKE_ESCAPE = 58, IDENTIFIER_QUOTE_STRING = 59, TIMESTAMP_ARITHMETIC = 60,
            SUPER_CONNECTION = 61, COMPRESSION_ENABLED = 62, SCRIPT_LANGUAGES = 63, SCRIPT_OUTPUT_ADDRESS = 64,
            KERBEROS_TICKET = 65, KERBEROS_TOKEN = 66, AUTH_METHOD = 67;

    /** id -> value type; an id missing here cannot be parsed. */
    static final Map<Integer, Integer> TYPES = new HashMap<>();

    private static void def(int type, int... ids) {
        for (int id : ids)
            TYPES.put(id, type);
    }

    static {
        def(T_STRING, USERNAME, CLIENTNAME, CLIENTOS, DRIVERNAME, LANGUAGE, RELEASE_VERSION, RELEASE_REVISION,
                CLIENTVERSION, CLIENTRUNTIME, PASSWORD, CLIENTOS_USERNAME, DATETIME_FORMAT, DATE_FORMAT,
                CURRENT_SCHEMA, NUMERIC_CHARACTERS, DATE_LANGUAGE, DB_NAME, PRODUCT_NAME, CURRENT_CATALOG,
                TIMEZONE, TIMEZONE_BEHAVIOR, SQL_PREPROCESSOR_SCRIPT, DEFAULT_LIKE_ESCAPE,
                IDENTIFIER_QUOTE_STRING, SCRIPT_LANGUAGES, SCRIPT_OUTPUT_ADDRESS, AUTH_METHOD);
        def(T_INT8, SESSIONID, PARALLEL_TOKEN, MAX_STATEMENT_LENGTH, GENERIC_MESSAGE_SIZE, DATA_MESSAGE_SIZE,
                MAX_VARCHAR_LENGTH, UNKNOWN_TYPE_MAX_LEN);
        def(T_INT4, PREPARED_PARAMCOUNT, PROTOCOL_VERSION, QUERY_TIMEOUT, PACKET_PART_NUMBER,
                MAX_IDENTIFIER_LENGTH, FEEDBACK_INTERVAL, FIRST_DAY_OF_WEEK, QUERY_CACHE_ACCESS, CLIENT_KEYS_LEN,
                TIMESTAMP_ARITHMETIC);
        def(T_BOOL, AUTOCOMMIT, COMMIT_ON_EXIT, CONSTRAINT_ENABLED, PROFILING_ENABLED, NICE_VALUE, TSUTC_ENABLED,
                SNAPSHOT_TRANSACTIONS, ENCRYPTION_REQUIRED, SUPER_CONNECTION, COMPRESSION_ENABLED);
        def(T_BYTE, TRANSACTION_STATE);
        def(T_BINARY, PUBLIC_KEY, RANDOM_PHRASE, ENCODED_PASSWORD, CLIENT_RECEIVE_KEY, CLIENT_SEND_KEY,
                KERBEROS_TICKET, KERBEROS_TOKEN);
    }

    /** One attribute with its Java value (String, Long, Integer, Boolean, Byte, byte[] ...). */
    static final class Attr {
        final int id;
        final Object value;

        Attr(int id, Object value) {
            this.id = id;
            this.value = value;
        }

        String string() {
            return value == null ? null : value.toString();
        }

        boolean bool() {
            return value instanceof Boolean ? (Boolean) value : false;
        }

        long number() {
            return ((Number) value).longValue();
        }

        byte[] bytes() {
            return (byte[]) value;
        }

        @Override
        public String toString() {
            if (value instanceof byte[])
                return id + "=<" + ((byte[]) value).length + " bytes>";
            return id + "=" + value;
        }
    }

    static int typeOf(int id) throws IOException {
        Integer t = TYPES.get(id);
        if (t == null)
            throw new IOException("unknown attribute id " + id);
        return t;
    }

    static Attr read(Wire.In in) throws IOException {
        int id = in.readShort();
        Object v;
        switch (typeOf(id)) {
        case T_BYTE: v = in.readByte(); break;
        case T_SHORT: v = in.readShort(); break;
        case T_INT4: v = in.readInt(); break;
        case T_INT8: v = in.readLong(); break;
        case T_FLOAT: v = in.readFloat(); break;
        case T_DOUBLE: v = in.readDouble(); break;
        case T_BOOL: v = in.readByte() != 0; break;
        case T_STRING: v = in.readString(); break;
        case T_DATE: v = in.readInt(); break;
        case T_BINARY: v = in.readBinary(); break;
        case T_TIMESTAMP: {
            int year = in.readShort();
            int month = in.readByte(), day = in.readByte(), hour = in.readByte(), min = in.readByte(),
                    sec = in.readByte();
            int nanos = in.readInt();
            v = LocalDateTime.of(year, month, day, hour, min, sec, nanos);
            break;
        }
        case T_INT128: v = in.readBigInteger(); break;
        default: throw new IOException("unsupported attribute type for id " + id);
        }
        return new Attr(id, v);
    }

    static void write(Wire.Out out, Attr a) throws IOException {
        out.writeShort(a.id);
        Object v = a.value;
        switch (typeOf(a.id)) {
        case T_BYTE: out.writeByte(((Number) v).intValue()); break;
        case T_SHORT: out.writeShort(((Number) v).intValue()); break;
        case T_INT4: out.writeInt(((Number) v).intValue()); break;
        case T_INT8: out.writeLong(((Number) v).longValue()); break;
        case T_FLOAT: out.writeFloat(((Number) v).floatValue()); break;
        case T_DOUBLE: out.writeDouble(((Number) v).doubleValue()); break;
        case T_BOOL: out.writeBoolean((Boolean) v); break;
        case T_STRING: out.writeString((String) v); break;
        case T_DATE: out.writeInt(((Number) v).intValue()); break;
        case T_BINARY: out.writeBinary((byte[]) v); break;
        case T_TIMESTAMP: {
            LocalDateTime t = (LocalDateTime) v;
            out.writeShort(t.getYear()).writeByte(t.getMonthValue()).writeByte(t.getDayOfMonth())
                    .writeByte(t.getHour()).writeByte(t.getMinute()).writeByte(t.getSecond()).writeInt(t.getNano());
            break;
        }
        case T_INT128:
            out.writeBigInteger(v instanceof BigDecimal ? ((BigDecimal) v).unscaledValue() : (BigInteger) v);
            break;
        default: throw new IOException("unsupported attribute type for id " + a.id);
        }
    }
}
