/*
 * Holds one BOOLEAN column as a boolean array, with a parallel validMask that marks the non-null
 * rows, and moves rows to and from the driver's streams. Every getter throws SQLException on a
 * null row. The numeric getters return 1 or 0 through getByte. The numeric setters store any
 * nonzero value as true through the superclass setBoolean. Precision and scale cannot be set.
 */
package com.fenrovik.jdbc;

import java.io.IOException;
import java.sql.SQLException;

class BoolColumn extends Column {

    /**
     * Indexed by row and kept the same length as validMask by resize.
     */
    private boolean values[];

    /**
     * Wraps the given values and marks every row as non-null.
     */
    BoolColumn(String name, boolean[] values) {
        super(name);
        this.values = values;
        int rows = this.values.length;
        this.validMask = new boolean[rows];
        for (int i = 0; i < rows; ++i) {
            this.validMask[i] = true;
        }
    }

    /**
     * Sized to initialBatchCapacity, for rows filled later by setters or by value_from_jdbc.
     */
    BoolColumn() {
        this.values = new boolean[initialBatchCapacity];
    }

    int getPrecision() throws SQLException {
        return 1;
    }

    void setPrecision(int precision) throws SQLException {
        throw new SQLException("Not implemented for BoolColumn");
    }

    void setScale(int scale) throws SQLException {
        throw new SQLException("Not implemented for BoolColumn - setScale()");
    }

    String getClassName() {
        return "java.lang.Boolean";
    }

    /**
     * Five characters fit the longest text form, FALSE.
     */
    int getDisplaySize(EXAConnection con) {
        return 5;
    }

    int getType() {
        return java.sql.Types.BOOLEAN;
    }

    String getTypeName() {
        return "BOOLEAN";
    }

    Object getObject(int row) throws SQLException {
        if (!validMask[row]) throw new SQLException("BoolColumn::getObject: "+ Translator.Accessed_null_value());
        return new Boolean(this.values[row]);
    }

    String getString(int row) throws SQLException {
        if (!validMask[row])
            throw new SQLException("BoolColumn::getString: " + Translator.Accessed_null_value());
        // Yields TRUE or FALSE.
        return String.valueOf(this.values[row]).toUpperCase();
    }

    boolean getBoolean(int row) throws SQLException {
        if (!validMask[row])
            throw new SQLException("BoolColumn::getBoolean: " + Translator.Accessed_null_value());
        return this.values[row];
    }

    byte getByte(int row) throws SQLException {
        if (!validMask[row])
            throw new SQLException("BoolColumn::getByte: " + Translator.Accessed_null_value());
        if (this.values[row]) return 1;
        return 0;
    }

    int getInt(int row) throws SQLException {
        return getByte(row);
    }

    long getLong(int row) throws SQLException {
        return (long)getByte(row);
    }

    short getShort(int row) throws SQLException {
        return (short)getByte(row);
    }

    void setBoolean(int row, boolean val) {
        // Setting a value also clears any earlier null mark on the row.
        validMask[row] = true;
        values[row] = val;
    }

    @Override
    void setInt(int row, int val) throws SQLException {
        // Any nonzero value, such as 5 or -1, is stored as true.
        super.setBoolean(row, val != 0);
    }

    @Override
    void setLong(int row, long val) throws SQLException {
        super.setBoolean(row, val != 0);
    }

    @Override
    void setShort(int row, short val) throws SQLException {
        super.setBoolean(row, val != 0);

    }

    /**
     * Copies rows up to the smaller of the old and new sizes, so shrinking drops the trailing
     * rows. Rows added by growing start as null.
     */
    void resize(int newSize) {
        boolean[] newValues = new boolean[newSize];
        boolean[] newMask = new boolean[newSize];
        int min = values.length;
        if (min > newSize)
            min = newSize;

        for (int i = 0; i < min; ++i) {
            newMask[i] = validMask[i];
            newValues[i] = values[i];
        }
        for (int i = min; i < newSize; ++i) {
            newMask[i] = false;
        }
        this.values = newValues;
        this.validMask = newMask;
    }

    /**
     * Writes a presence byte: 1 followed by the value, or 0 alone for null. Returns the bytes
     * written, which is 2 or 1.
     */
    long value_to_jdbc(EXAOutputStream out, int row) throws IOException {

        if (validMask[row]) {
            out.writeByte((byte) 1);
            out.writeBoolean(values[row]);
            return 1 + 1;
        } else
            out.writeByte((byte) 0);
        return 1;
    }

    void value_from_jdbc(EXAInputStream in, int row) throws IOException {
        // A null marker clears the row's mask and leaves the old value in the array untouched.
        if (in.nextIsNull())
            validMask[row] = false;
        else {
            validMask[row] = true;
            values[row] = in.readBoolean();
        }
    }

    /**
     * Reads nothing from the stream, since a boolean column has no precision or scale to restore.
     */
    static Column from_jdbc_type(EXAInputStream in) throws IOException {
        return new BoolColumn();
    }

    int getEXAType() {
        return T_boolean;
    }
}
