package com.fenrovik.jdbc;

import java.io.IOException;
import java.sql.SQLException;

/**
 * One exchange with the server that ServerCommunication.handle may run a second time after a
 * reconnect.
 */
interface RecoverableOperation
{
	/**
	 * This may run twice, so after a failed first run it must be able to start over on the new
	 * connection.
	 */
	void op() throws IOException, SQLException;
}
