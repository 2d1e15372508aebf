package com.fenrovik.jdbc;

import java.io.IOException;
import java.sql.SQLException;

/**
 * Placeholder column: its accessors return defaults and its transfer
 * methods do nothing.
 */
public class DummyColumn extends Column
{
    /**
     * Holds no row storage, so resize and the transfer methods have nothing to update.
     */
    public DummyColumn()
    {
        super();
        //nothing to do here
    }

    String getClassName() throws SQLException{ return null; }

    int getEXAType(){ return 0; }

    int getDisplaySize(EXAConnection con) throws SQLException{ return 0; }

    /**
     * Returns null even though no row exists, so callers get null instead of an exception for any
     * index.
     */
    Object getObject(int row) throws SQLException{ return null; }

    int getPrecision() throws SQLException{ return 0; }

    void setPrecision(int precision) throws SQLException
    {
        throw new SQLException("Not implemented for DummyColumn");
    }

    void setScale(int scale) throws SQLException
    {
        throw new SQLException("Not implemented for DoubleColumn - setScale()");
    }

    int getType() throws SQLException{ return 0; }

    String getTypeName() throws SQLException{ return null; }

    /**
     * Reads nothing from the stream, so any bytes for this column stay unconsumed.
     */
    void value_from_jdbc(EXAInputStream is, int idx) throws SQLException, IOException
    {
        //nothing to do here
    }

    long value_to_jdbc(EXAOutputStream is, int idx) throws SQLException, IOException
    {
        //nothing to do here
        return 0;
    }

    /**
     * With no arrays to grow, a resize never fails.
     */
    void resize(int new_size)
    {
        //nothing to do here
    }

}
