package com.fenrovik.jdbc;

import java.util.EventListener;

/**
 * Notified by a connection when its current schema changes.
 */
public interface SchemaListener extends EventListener {
	/**
	 * The connection that changed is e.getSource(). The old and new names are on the event.
	 */
	void schemaChanged(SchemaEvent e);
}
