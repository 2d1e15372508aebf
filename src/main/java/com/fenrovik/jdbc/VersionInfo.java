/*
 * Holds hard-coded product, branding and per-component version strings; nothing is computed here.
 * EXADriver reads the JDBC triple, the build revision, the product name and the minimum Java
 * version to build its version, revision and name strings and its console banner.
 */
package com.fenrovik.jdbc;

/**
 * Holds product-info constants (hard-coded).
 */
public class VersionInfo {
    public final static String PRODUCT_NAME = "Fenrovik";
    public final static String PRODUCT_BRAND = "Fenrovik";
    public final static String PRODUCT_VERSION_MAJOR = "25";
    public final static String PRODUCT_VERSION_MINOR = "2";
    public final static String COPYRIGHT_MSG = "FENROVIK AG";
    public static final String COPYRIGHT_YEAR = "2025";
    public final static String COMPANY_NAME = "FENROVIK AG";
    public final static String COMPANY_WEBSITE = "www.fenrovik.com";
    public static final String PROGRAM_FILES_DIR = "Fenrovik";
    /**
     * Returned unchanged by EXADriver.getRevisionInfo; getCompilationInfo instead reads a revision
     * from a classpath resource, so the two can differ.
     */
    public static final String PRODUCT_BUILD_REVISION = "49cdc96e4c3f74a6e8ef8efac8d104cda4d110ac";
    public static final String PRODUCT_REPOSITORY_URL_SHORT = "fenrovik/drivers+master";

    public final static String __DRIVER_NAME__ = "Fenrovik Driver";

    public final static String __ODBC_PRODUCT_NAME__ = "Fenrovik ODBC";

    public final static String __CLI_PRODUCT_NAME__ = "Fenrovik CLI";

    /**
     * EXADriver.main prints this after "Build for JRE" and before "or higher".
     */
    public final static String FENROVIK_JDBC_MINIMUM_JAVA_VERSION = "8";

    // ADO
    public final static String PRODUCT_VERSION_MAJOR_ADONET = "25";
    public final static String PRODUCT_VERSION_MINOR_ADONET = "2";
    public final static String PRODUCT_VERSION_INC_ADONET = "1";

    // ODBC
    public final static String PRODUCT_VERSION_MAJOR_ODBC = "25";
    public final static String PRODUCT_VERSION_MINOR_ODBC = "2";
    public final static String PRODUCT_VERSION_INC_ODBC = "1";

    // JDBC
    public final static String PRODUCT_VERSION_MAJOR_JDBC = "25";
    /**
     * getMajorVersion and getMinorVersion parse this and the major value above with
     * Integer.valueOf, so both must stay plain decimal digits or those calls throw
     * NumberFormatException; getVersionInfo joins the three JDBC values into "25.2.2".
     */
    public final static String PRODUCT_VERSION_MINOR_JDBC = "2";
    public final static String PRODUCT_VERSION_INC_JDBC = "2";

    // EXAPLUS
    public final static String PRODUCT_VERSION_MAJOR_EXAPLUS = "25";
    public final static String PRODUCT_VERSION_MINOR_EXAPLUS = "2";
    public final static String PRODUCT_VERSION_INC_EXAPLUS = "2";

    // Fenrovik SDK
    public static final String PRODUCT_VERSION_MAJOR_EXASDK = "25";
    public static final String PRODUCT_VERSION_MINOR_EXASDK = "2";
    public static final String PRODUCT_VERSION_INC_EXASDK = "1";
}
