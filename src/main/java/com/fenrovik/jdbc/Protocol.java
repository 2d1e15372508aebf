/*
 * Holds the constants of the client-server wire protocol: version numbers, negative result
 * markers, result kind codes, column flag bits, transaction states and command codes. As in any
 * Java interface, every field is implicitly public, static and final, so the explicit modifiers on
 * some of them change nothing.
 */
package com.fenrovik.jdbc;

public interface Protocol {
    int PROTOCOL_VERSION = 13;

    int VERSION_UNICODE = 7;

    int VERSION_ENCODED_PASSWORD = 7;
    int RSA_KEY_LENGTH = 128;

    int VERSION_NEWTYPES = 4;     
    int VERSION_VERTICAL_RESULT = 4;     

    /**
     * These markers are negative and pairwise distinct (-3 to -7), so a switch over them has no
     * overlapping cases.
     */
    public static final int SMALL_RESULTSET = -3;
    public static final int INVALID_RESULTSET = -4;
    public static final int PARAMETER_DESCRIPTION = -5;
    public static final int GENERATED_RESULTSET = -6;
    public static final int STATEMENT_STILL_EXECUTING = -7;
    
    public static final int MINIMAL_PROTOCOL_VERSION = 7;

    //Result kinds:
    byte R_RowCount      = 0;
    /**
     * Result kinds are single bytes; exception and empty are the only negative kinds.
     */
    byte R_ResultSet     = 1;
    byte R_Handle        = 2;
    byte R_ColumnCount   = 3;
    byte R_Warning       = 4;
    byte R_StillExecuting = 5;
    byte R_MoreRows      = 6;
    byte R_Exception     = -1;
    byte R_Empty         = -2;

    //Column flags:
    short COL_NULLABLE       = 0x0001;
    /**
     * Each flag is one distinct bit of a short, so flags combine with OR and are tested with AND;
     * nullable plus signed gives 0x0001 | 0x0008 = 0x0009. All of them stay below 0x8000, so none
     * turns the short negative.
     */
    short COL_READONLY       = 0x0002;
    short COL_CASESENSITIVE  = 0x0004;
    short COL_SIGNED         = 0x0008;
    short COL_CURRENCY       = 0x0010;
    short COL_AUTOINCREMENT  = 0x0020; //auto- increment or serial
    short COL_ROWVERSIONING  = 0x0040;
    short COL_WRITABLE       = 0x0080;
    short COL_DEFWRITABLE    = 0x0100;
    short COL_VARCHAR        = 0x0200;
    //search flags
    short COL_NONSEARCHABLE  = 0x0400;
    short COL_CHARSEARCHABLE = 0x0800;
    short COL_BASICSEARCHABLE = 0x1000;
    short COL_SEARCHABLE     = 0x2000;

    //Values for transaction states:
    byte TRANSACTION_NORMAL       = 0;
    /**
     * Transaction states are the consecutive bytes 0 to 2.
     */
    byte TRANSACTION_COMMITTED    = 1;
    byte TRANSACTION_ROLLED_BACK  = 2;


    /**
     * Command codes must be matched by value, not by position; the list is out of numeric order
     * (18 sits between 11 and 12) and leaves gaps.
     */
    byte CMD_CREATE_PREPARED     = 10;
    byte CMD_EXECUTE_PREPARED    = 11;
    byte CMD_CLOSE_PREPARED      = 18;
    byte CMD_EXECUTE             = 12;
    byte CMD_FETCH               = 14;
    byte CMD_FETCH2              = 36;
    byte CMD_CLOSE_RESULTSET     = 13;
    //transfers the list of possible hosts to the client
    byte CMD_GET_HOSTS           = 16;
    byte CMD_EXECUTE_BATCH       = 17;

    byte CMD_SESSION_KILL        = 27;
    byte CMD_ENTER_PARALLEL      = 30;
    byte CMD_GET_TABLEHEADER     = 31;
    byte CMD_GET_OFFSET          = 33;

    byte CMD_DISCONNECT          = 32;
    byte CMD_GET_ATTRIBUTES      = 34;
    byte CMD_SET_ATTRIBUTES      = 35;

    byte CMD_ABORT_QUERY         = 37;
    byte CMD_CONTINUE            = 38;

    //ODBC Commands
    byte CMD_ODBC_COLUMNS = (byte)39;
    /**
     * The (byte) casts leave these values unchanged, because every code listed fits the signed
     * byte range, which ends at 127.
     */
    byte CMD_ODBC_TABLES  = (byte)40;
    byte CMD_ODBC_STATISTICS = (byte)41;
    byte CMD_ODBC_SPECIAL_COLUMNS = (byte)42;
    byte CMD_ODBC_PRIMARY_KEYS = (byte)43;
    byte CMD_ODBC_FOREIGN_KEYS = (byte)44;
    byte CMD_ODBC_TABLE_PRIVILEGES = (byte)45;
    byte CMD_ODBC_COLUMN_PRIVILEGES = (byte)46;
    byte CMD_ODBC_PROCEDURES = (byte)47;
    byte CMD_ODBC_PROCEDURE_COLUMNS = (byte)48;
    byte CMD_ODBC_GET_TYPE_INFO = (byte)49;

    //JDBC Commands
    byte CMD_JDBC_COLUMNS  = (byte)60;
    byte CMD_JDBC_CATALOGS = (byte)61;
    byte CMD_JDBC_COLUMN_PRIVILEGES  = (byte)62;
    byte CMD_JDBC_PRIMARY_KEYS  = (byte)63;
    byte CMD_JDBC_PROCEDURE_COLUMNS  = (byte)64;
    byte CMD_JDBC_PROCEDURES = (byte)65;
    byte CMD_JDBC_SCHEMAS = (byte)66;
    byte CMD_JDBC_TABLE_PRIVILEGES = (byte)67;
    byte CMD_JDBC_TABLES = (byte)68;
    byte CMD_JDBC_TABLE_TYPES = (byte)69;
    byte CMD_JDBC_TYPE_INFO = (byte)70;

    //WEBSOCKET commands
    byte CMD_WEBSOCKET_SCHEMAS = (byte)75;
    byte CMD_WEBSOCKET_TABLES = (byte)76;
    byte CMD_WEBSOCKET_TABLE_TYPES = (byte)77;
    byte CMD_WEBSOCKET_COLUMNS = (byte)78;
    byte CMD_WEBSOCKET_TYPE_INFO = (byte)79;
    byte CMD_WEBSOCKET_SCRIPTS = (byte)80;
    byte CMD_WEBSOCKET_FUNCTIONS = (byte)81;
    byte CMD_WEBSOCKET_PRIMARY_KEYS = (byte)82;
    byte CMD_WEBSOCKET_RESERVED_WORDS = (byte)83;
    byte CMD_WEBSOCKET_DB_METADATA = (byte)84;
    byte CMD_WEBSOCKET_ROLES = (byte)85;
    byte CMD_WEBSOCKET_USERS = (byte)86;
    byte CMD_WEBSOCKET_CONNECTIONS = (byte)87;
    byte CMD_WEBSOCKET_TABLE_PRIVILEGES = (byte)88;
    byte CMD_WEBSOCKET_COLUMN_PRIVILEGES = (byte)89;

    // AdoNet Commands
    byte CMD_ADONET_META_DATA_COLLECTIONS = 100;
    byte CMD_ADONET_DATA_SOURCE_INFORMATIONS = 101; 
    byte CMD_ADONET_DATA_TYPES = 102;
    byte CMD_ADONET_RESTRICTIONS = 103;
    byte CMD_ADONET_RESERVED_WORDS = 104;
    byte CMD_ADONET_TABLES = 105;
    byte CMD_ADONET_COLUMNS = 106;
    byte CMD_ADONET_PROCEDURES = 107;
    byte CMD_ADONET_PROCEDURE_COLUMNS = 108;
    byte CMD_ADONET_SCHEMAS = 109;
    byte CMD_ADONET_FOREIGN_KEY_COLUMNS = 110;
    byte CMD_ADONET_FOREIGN_KEYS = 111;
    byte CMD_ADONET_INDEX_COLUMNS = 112;
    byte CMD_ADONET_INDEXES = 113;
    byte CMD_ADONET_PRIMARY_KEY_COLUMNS = 114;
    byte CMD_ADONET_PRIMARY_KEYS = 115;

    // EXAplus specific Commands 
    byte CMD_EXAPLUS_KEYWORDS = (byte)120;
    byte CMD_EXAPLUS_COMMANDS = (byte)121;
    byte CMD_DB_METADATA = (byte)122;
    byte CMD_EXAPLUS_ALL_OBJECTS = (byte)123;
    byte CMD_EXAPLUS_ALL_USERS = (byte)124;
    byte CMD_EXAPLUS_DBA_ROLES = (byte)125;
    /**
     * 126 is the highest command code; a code above 127 would need the cast and would then wrap to
     * a negative byte, e.g. 128 to -128.
     */
    byte CMD_EXAPLUS_CONNECTIONS = (byte)126; 
}
