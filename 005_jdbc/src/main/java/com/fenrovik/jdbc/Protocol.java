package com.fenrovik.jdbc;

public interface Protocol {
  public static final int 	PROTOCOL_VERSION = 13;
  public static final int VERSION_UNICODE = 7;
  public static final int VERSION_ENCODED_PASSWORD = 7;
  public static final int RSA_KEY_LENGTH = 128;
  public static final int VERSION_NEWTYPES = 4;
  public static final int VERSION_VERTICAL_RESULT = 4;
  public static final int 	SMALL_RESULTSET = -3;
  public static final int INVALID_RESULTSET = -4;
  public static final int PARAMETER_DESCRIPTION = -5;
  public static final int GENERATED_RESULTSET = -6;
  public static final int STATEMENT_STILL_EXECUTING = -7;
  public static final int MINIMAL_PROTOCOL_VERSION = 7;
  public static final byte 	R_RowCount = 0;
  public static final byte 	R_ResultSet = 1;
  public static final byte 	R_Handle = 2;
  public static final byte 	R_ColumnCount = 3;
  public static final byte 	R_Warning = 4;
  public static final byte 	R_StillExecuting = 5;
  public static final byte R_MoreRows = 6;

  public static final byte 	R_Exception = -1;
  public static final byte 	R_Empty = -2;

  public static final short	COL_NULLABLE = 0x0001;
  public static final short	COL_READONLY = 0x0002;
  public static final short	COL_CASESENSITIVE = 0x0004;
  public static final short	COL_SIGNED = 0x0008;
  public static final short	COL_CURRENCY = 0x0010;
  public static final short	COL_AUTOINCREMENT = 0x0020;
  public static final short	COL_ROWVERSIONING = 0x0040;
  public static final short	COL_WRITABLE = 0x0080;
  public static final short	COL_DEFWRITABLE = 0x0100;
  public static final short	COL_VARCHAR = 0x0200;
  public static final short	COL_NONSEARCHABLE = 0x0400;
  public static final short	COL_CHARSEARCHABLE = 0x0800;
  public static final short	COL_BASICSEARCHABLE = 0x1000;
  public static final short	COL_SEARCHABLE = 0x2000;

  // TRANSACTION status
  public static final byte TRANSACTION_NORMAL = 0x00;
  public static final byte TRANSACTION_COMMITTED = 0x01;
  public static final byte TRANSACTION_ROLLED_BACK = 0x02;

  // Command codes to be sent with the header
  public static final byte	CMD_CREATE_PREPARED = (byte)10;
  public static final byte	CMD_EXECUTE_PREPARED = (byte)11;
  public static final byte	CMD_CLOSE_PREPARED = (byte)18;
  public static final byte	CMD_EXECUTE = (byte)12;
  public static final byte	CMD_FETCH = (byte)14;
  public static final byte	CMD_FETCH2 = (byte)36;
  public static final byte	CMD_CLOSE_RESULTSET = (byte)13;
  public static final byte	CMD_GET_HOSTS = (byte)16;
  public static final byte	CMD_EXECUTE_BATCH = (byte)17;
  public static final byte CMD_SESSION_KILL = (byte)27;
  public static final byte	CMD_ENTER_PARALLEL = (byte)30;
  public static final byte	CMD_GET_TABLEHEADER=(byte)31;
  public static final byte 	CMD_GET_OFFSET=(byte)33;
  public static final byte	CMD_DISCONNECT = (byte)32;
  public static final byte CMD_GET_ATTRIBUTES=(byte)34;
  public static final byte CMD_SET_ATTRIBUTES=(byte)35;
  public static final byte CMD_ABORT_QUERY = (byte)37;
  public static final byte CMD_CONTINUE = (byte)38;
  public static final byte CMD_ODBC_COLUMNS = (byte)39;
  public static final byte CMD_ODBC_TABLES = (byte)40;
  public static final byte CMD_ODBC_STATISTICS = (byte)41;
  public static final byte CMD_ODBC_SPECIAL_COLUMNS = (byte)42;
  public static final byte CMD_ODBC_PRIMARY_KEYS = (byte)43;
  public static final byte CMD_ODBC_FOREIGN_KEYS = (byte)44;
  public static final byte CMD_ODBC_TABLE_PRIVILEGES = (byte)45;
  public static final byte CMD_ODBC_COLUMN_PRIVILEGES = (byte)46;
  public static final byte CMD_ODBC_PROCEDURES = (byte)47;
  public static final byte CMD_ODBC_PROCEDURE_COLUMNS = (byte)48;
  public static final byte CMD_ODBC_GET_TYPE_INFO = (byte)49;

  public static final byte CMD_JDBC_COLUMNS = (byte)60;
  public static final byte CMD_JDBC_CATALOGS = (byte)61;
  public static final byte CMD_JDBC_COLUMN_PRIVILEGES = (byte)62;
  public static final byte CMD_JDBC_PRIMARY_KEYS = (byte)63;
  public static final byte CMD_JDBC_PROCEDURE_COLUMNS = (byte)64;
  public static final byte CMD_JDBC_PROCEDURES = (byte)65;
  public static final byte CMD_JDBC_SCHEMAS = (byte)66;
  public static final byte CMD_JDBC_TABLE_PRIVILEGES = (byte)67;
  public static final byte CMD_JDBC_TABLES = (byte) 68;
  public static final byte CMD_JDBC_TABLE_TYPES = (byte) 69;
  public static final byte CMD_JDBC_TYPE_INFO = (byte) 70;

  // Command codes to be sent with the header
  public static final byte CMD_ADONET_META_DATA_COLLECTIONS             = (byte)100;
  public static final byte CMD_ADONET_DATA_SOURCE_INFORMATIONS          = (byte)101;
  public static final byte CMD_ADONET_DATA_TYPES                        = (byte)102;
  public static final byte CMD_ADONET_RESTRICTIONS                      = (byte)103;
  public static final byte CMD_ADONET_RESERVED_WORDS                    = (byte)104;
  public static final byte CMD_ADONET_TABLES                            = (byte)105;
  public static final byte CMD_ADONET_COLUMNS                           = (byte)106;
  public static final byte CMD_ADONET_PROCEDURES                        = (byte)107;
  public static final byte CMD_ADONET_PROCEDURE_COLUMNS                 = (byte)108;
  public static final byte CMD_ADONET_SCHEMAS                           = (byte)109;
  public static final byte CMD_ADONET_FOREIGN_KEY_COLUMNS               = (byte)110;
  public static final byte CMD_ADONET_FOREIGN_KEYS                      = (byte)111;
  public static final byte CMD_ADONET_INDEX_COLUMNS                     = (byte)112;
  public static final byte CMD_ADONET_INDEXES                           = (byte)113;
  public static final byte CMD_ADONET_PRIMARY_KEY_COLUMNS               = (byte)114;
  public static final byte CMD_ADONET_PRIMARY_KEYS                      = (byte)115;

  public static final byte CMD_EXAPLUS_KEYWORDS                     	 = (byte)120;
  public static final byte CMD_EXAPLUS_COMMANDS                     	 = (byte)121;
  public static final byte CMD_DB_METADATA							 = (byte)122;
  public static final byte CMD_EXAPLUS_ALL_OBJECTS					 	 = (byte)123;
  public static final byte CMD_EXAPLUS_ALL_USERS					 	 = (byte)124;
  public static final byte CMD_EXAPLUS_DBA_ROLES					 	 = (byte)125;
  public static final byte CMD_EXAPLUS_CONNECTIONS						 = (byte)126;
  

}
