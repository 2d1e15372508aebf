package com.fenrovik.jdbc;

import java.sql.SQLFeatureNotSupportedException;

/**
 * Thrown by JDBC methods the driver does not support (SQL state 0A000). The method name is
 * written to the debug log, if there is one.
 */
public class NotImplemented extends SQLFeatureNotSupportedException {

	public NotImplemented(DebugLog debug, String method) {
		// For example, method "getRef" gives "getRef: " followed by the translated text.
		super(method + ": " + Translator.Feature_not_supported(), "0A000");
		if (debug != null)
			debug.log("Not implemented: " + method);
	}
}
