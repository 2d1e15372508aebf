package com.fenrovik.jdbc;

import java.util.Properties;
import java.util.Vector;

/**
 * What EXADriver.parseURL8 reads from a connection string: the options and the cluster nodes.
 */
public class ParserResult {
	/** Options of the URL (name=value pairs) and the flags the driver derives from it. */
	public Properties params = new Properties();
	/** The ClusterNode objects of the host list, in URL order. */
	public Vector clusterNodes = new Vector();
}
