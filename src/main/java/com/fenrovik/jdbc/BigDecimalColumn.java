/*
 * Holds one DECIMAL column of a row batch as an array of BigDecimal values, paired with an
 * inherited validity mask in which false marks SQL NULL. Typed setters convert primitives to
 * BigDecimal and mark the row valid; getters check the mask first, throw SQLException for a null
 * row, then narrow the value. from_jdbc_type reads precision and then scale to build an empty
 * column. value_from_jdbc then fills rows and value_to_jdbc writes them out, both using the column
 * scale to map between unscaled integers and decimals.
 */
package com.fenrovik.jdbc;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;

public class BigDecimalColumn extends Column {
    /**
     * Defaults apply only until a constructor assigns both fields, which both constructors do.
     */
    private int precision = 36;
    private int scale = 0;

    int getPrecision() throws SQLException {
        return this.precision;
    }

    void setPrecision(int i) throws SQLException {
        this.precision = i;
    }

    int getScale() throws SQLException {
        return this.scale;
    }

    protected void setScale(int i) throws SQLException {
        this.scale = i;
    }

    private BigDecimal values[];

    protected BigDecimalColumn(String name, int precision, int scale, BigDecimal[] values) {
        super(name);
        this.precision = precision;
        this.scale = scale;
        this.values = values;
        // Builds the mask from the given array, so any null element becomes a NULL row.
        this.validMask = new boolean[values.length];
        for (int i = 0; i < values.length; ++i) {
            this.validMask[i] = values[i] != null;
        }
    }

    protected BigDecimalColumn(int precision, int scale) {
        // Sizes the value array from the inherited initial batch capacity; rows start as null
        // references.
        this.values = new BigDecimal[initialBatchCapacity];
        this.precision = precision;
        this.scale = scale;
    }

    void resize(int newSize) {
        if (newSize < 0) System.out.println("Negative array size: " + newSize);
        BigDecimal[] newValues = new BigDecimal[newSize];
        boolean[] newMask = new boolean[newSize];

        // Copies only the overlap of old and new lengths, so shrinking drops trailing rows and
        // growing leaves the added rows invalid.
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

    String getClassName() throws SQLException {
        return "java.math.BigDecimal";
    }

    int getDisplaySize(EXAConnection con) throws SQLException {
        // With the default precision of 36, this reports 38.
        return precision + 2;
    }

    int getType() {
        return java.sql.Types.DECIMAL;
    }

    String getTypeName() {
        return "DECIMAL";
    }

    Object getObject(int row) throws SQLException {
        return getBigDecimal(row);
    }

    void setBigDecimal(int row, BigDecimal val) throws SQLException {

        this.values[row] = val;
        // Passing null marks the row NULL rather than storing a valid null value.
        this.validMask[row] = (val == null) ? false : true;

    }

    @Override
    void setBigDecimal(int row, int scale, BigDecimal val) throws SQLException {
        // Hands the scaled setter to the base class instead of storing the value here.
        super.setBigDecimal(row, scale, val);
    }

    @Override
    void setByte(int row, byte val) throws SQLException {
        this.values[row] =  BigDecimal.valueOf((long) val) ;
        this.validMask[row] = true;

    }

    @Override
    void setDouble(int row, double val) throws SQLException {
        // new BigDecimal(double) keeps the exact binary expansion, so 0.1 is stored with many
        // digits and a scale far above the column scale.
        this.values[row] = new BigDecimal(val);
        this.validMask[row] = true;
    }

    @Override
    void setFloat(int row, float val) throws SQLException {
        this.values[row] = new BigDecimal(val);
        this.validMask[row] = true;
    }

    @Override
    void setInt(int row, int val) throws SQLException {
        this.values[row] = BigDecimal.valueOf(val);
        this.validMask[row] = true;
    }

    @Override
    void setLong(int row, long val) throws SQLException {
        this.values[row] = BigDecimal.valueOf(val);
        this.validMask[row] = true;
    }

    @Override
    void setShort(int row, short val) throws SQLException {
        this.values[row] = BigDecimal.valueOf(val);
        this.validMask[row] = true;
    }

    BigDecimal getBigDecimal(int row) throws SQLException {
        // Every getter tests the mask before reading the array, so a NULL row throws instead of
        // returning a stale or null entry.
        if (!validMask[row]) throw new SQLException("BigDecimalColumn::getBigDecimal: "+ Translator.Accessed_null_value());
        return this.values[row];
    }

    double getDouble(int row) throws SQLException {
        if (!validMask[row])
            throw new SQLException("BigDecimalColumn::getDouble: " + Translator.Accessed_null_value());
        return this.values[row].doubleValue();
    }

    float getFloat(int row) throws SQLException {
        if (!validMask[row])
            throw new SQLException("BigDecimalColumn::getFloat: " + Translator.Accessed_null_value());
        return this.values[row].floatValue();
    }

    String getString(int row) throws SQLException {
        if (!validMask[row])
            throw new SQLException("BigDecimalColumn::getString: " + Translator.Accessed_null_value());
        return this.values[row].toString();
    }

    boolean getBoolean(int row) throws SQLException {
        if (!validMask[row])
            throw new SQLException("DecimalColumn::getByte: " + Translator.Accessed_null_value());

        // longValue drops the fraction, so 0.7 gives 0 and returns false, and 2.0 gives 2 and
        // throws below.
        long l=0;
        try {
            l = this.values[row].longValue();
        } catch (Exception ex) {
            new SQLException("DecimalColumn::getBoolean: " + Translator.Conversion_not_possible() + " " + ex.toString());
        }
        if (l == 0)  return false;
        if (l == 1)  return true;
        throw new SQLException("DecimalColumn::getBoolean: "+Translator.Conversion_not_possible());
            
    }

    int getInt(int row) throws SQLException {
        if (!validMask[row])
            throw new SQLException("BigDecimalColumn::getInt: " + Translator.Accessed_null_value());
        // intValue truncates toward zero, so 3.9 gives 3; out-of-range values keep only their
        // low-order bits.
        return this.values[row].intValue();
    }

    long getLong(int row) throws SQLException {
        if (!validMask[row])
            throw new SQLException("BigDecimalColumn::getLong: " + Translator.Accessed_null_value());
        return this.values[row].longValue();
    }

    short getShort(int row) throws SQLException {
        if (!validMask[row])
            throw new SQLException("BigDecimalColumn::getShort: " + Translator.Accessed_null_value());
        return this.values[row].shortValue();
    }

    byte getByte(int row) throws SQLException {
        if (!validMask[row])
            throw new SQLException("BigDecimalColumn::getByte: " + Translator.Accessed_null_value());
        return this.values[row].byteValue();
    }

    long value_to_jdbc(EXAOutputStream out, int row) throws SQLException, IOException {

        if (validMask[row]) {
            // A flag byte of 1 precedes a present value; a NULL row writes only a 0 flag.
            out.writeByte((byte) 1);
            // A value already at the column scale is sent unchanged; otherwise it is rounded. With
            // scale 2, 1.005 becomes 1.01 and sends 101, and 12.5 becomes 12.50 and sends 1250.
            if (scale == this.values[row].scale()) {
                out.writeBigInteger(this.values[row].unscaledValue());
            } else {
                out.writeBigInteger(this.values[row].setScale(scale, RoundingMode.HALF_UP).unscaledValue());
            }
            // Returns 1 for the flag byte plus 16 for a present value, and 1 for a NULL row.
            return 1 + 16;
        } else {
            out.writeByte((byte) 0);
            return 1;
        }
    }

    void value_from_jdbc(EXAInputStream in, int row) throws SQLException, IOException {

        // A NULL row only clears the mask and leaves the old array entry in place.
        if (in.nextIsNull()) {
            this.validMask[row] = false;
        } else {
            this.validMask[row] = true;
            // Rebuilds the decimal from the unscaled integer and the column scale, so 1250 read
            // with scale 2 gives 12.50.
            this.values[row] = new BigDecimal(in.readBigInteger(), this.scale);

        }

    }

    static Column from_jdbc_type(EXAInputStream in) throws IOException {
        // Precision must come before scale in the stream, matching the constructor's argument
        // order.
        int precision = in.readInt();
        int scale = in.readInt();

        return new BigDecimalColumn(precision, scale);

    }

    int getEXAType() {
        return T_bigdecimal;
    }

    boolean isSigned() throws SQLException {
        return true;
    }
}
