package com.fenrovik.jdbc;

import java.util.EventObject;

/**
 * Sent to SchemaListeners when the current schema of a connection (the source) changes.
 */
public class SchemaEvent extends EventObject {
	public final String oldSchema;
	public final String newSchema;

	public SchemaEvent(EXAConnection connection, String oldSchema, String newSchema) {
		// The connection becomes the event source that getSource returns.
		super(connection);
		this.oldSchema = oldSchema;
		this.newSchema = newSchema;
	}
}
