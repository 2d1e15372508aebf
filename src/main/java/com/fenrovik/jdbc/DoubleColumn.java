/*
 * Holds one batch of nullable DOUBLE PRECISION values in a parallel pair of arrays: values for the
 * numbers and validMask (from Column) for whether each row is non-null. Rows are filled either by
 * the setters or by value_from_jdbc reading the input stream, and are written back through
 * value_to_jdbc. Every getter first checks validMask and throws an SQLException for a null row,
 * then converts the stored double. getString picks among three DecimalFormat instances by
 * magnitude and post-processes the scientific form through reformatExp.
 */
package com.fenrovik.jdbc;

import java.io.IOException;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

class DoubleColumn extends Column
{
    /**
     * Indexed by row, in step with validMask; resize replaces both arrays together so their
     * lengths stay equal.
     */
    double values[];
    DecimalFormat formatter1a;
    DecimalFormat formatter1b;
    DecimalFormat formatter2;
    /**
     * Used only by reformatExp to print exponents with an explicit sign and three digits; each
     * constructor sets its pattern.
     */
    DecimalFormat expFormat = (DecimalFormat)DecimalFormat.getInstance(Locale.US);

    DoubleColumn(String name, double[] v)
    {
        super(name);
        values = v;
        //e.g. 23.0 is formatted to 23
        formatter1a = new DecimalFormat("##############0.##", new DecimalFormatSymbols(Locale.US));
        //e.g. 00.000023 is formatted to 0.000023
        formatter1b = new DecimalFormat("#####0.##########", new DecimalFormatSymbols(Locale.US));
        //e.g. 23 is formatted to 2.30000000E001
        formatter2 = new DecimalFormat("0.00000000E000", new DecimalFormatSymbols(Locale.US));
        expFormat.applyPattern("+000;-000");
    }

    DoubleColumn()
    {
        super();
        // Starts at the inherited batch capacity; resize grows or shrinks it later.
        values = new double[initialBatchCapacity];
        //e.g. 23.0 is formatted to 23
        formatter1a = new DecimalFormat("##############0.##", new DecimalFormatSymbols(Locale.US));
        //e.g. 00.000023 is formatted to 0.000023
        formatter1b = new DecimalFormat("#####0.##########", new DecimalFormatSymbols(Locale.US));
        //e.g. 23 is formatted to 2.30000000E001
        formatter2 = new DecimalFormat("0.00000000E000", new DecimalFormatSymbols(Locale.US));
        expFormat.applyPattern("+000;-000");
    }

    int getPrecision() throws SQLException
    {
        //see documentation of .getPrecision()
        return 0; //means unknown
    }

    void setPrecision(int precision) throws SQLException
    {
        throw new SQLException("Not implemented for DoubleColumn");
    }

    void setScale(int scale) throws SQLException
    {
        throw new SQLException("Not implemented for DoubleColumn - setScale()");
    }

    String getClassName(){ return "java.lang.Double"; }

    int getEXAType(){ return T_double; }

    int getDisplaySize(EXAConnection con){ return 16; }

    Object getObject(int row) throws SQLException
    {
        if(!validMask[row]) throw new SQLException("DoubleColumn::getObject: " + Translator.Accessed_null_value());
        return new Double(values[row]);
    }

    int getType(){ return java.sql.Types.DOUBLE; }

    String getTypeName(){ return "DOUBLE PRECISION"; }

    /**
     * Rewrites the exponent after the last 'E' with expFormat, e.g. "1.00000000E015" becomes
     * "1.00000000E+015" and "1.00000000E-011" keeps "-011". If there is no 'E' or the exponent
     * does not parse as an Integer, the input is returned unchanged.
     */
    private String reformatExp(String value)
    {
        int idx = value.lastIndexOf('E');
        if (idx >= 0)
            try
            {
                StringBuffer res = new StringBuffer();

                Integer exp = new Integer(value.substring(idx + 1));
                res.append(value.substring(0, idx + 1));
                res.append(expFormat.format(exp));

                return res.toString();
            }
            catch(Exception ignored) {}

        return value;
    }

    static final double abs(double d)
    {
        if (d < 0)
            return -d;
        else
            return d;
    }

    /**
     * Chooses the format by absolute value: 1e-11 gives "1.00000000E-011", 0.000023 gives
     * "0.000023", 23.0 gives "23", 12345.678 gives "12345.68", and 1e15 or more goes back to
     * scientific form with a signed exponent.
     */
    String getString(int row) throws SQLException
    {
        if(!validMask[row]) throw new SQLException("DoubleColumn::getString: " + Translator.Accessed_null_value());

        double f = abs(values[row]);
        // Zero fails the f > 0 test and is formatted by formatter1b as "0" rather than in
        // scientific form.
        if (f > 0 && f <= 1e-10)
            return reformatExp(formatter2.format(values[row]));
        else if (f < 10000)
            return formatter1b.format(values[row]);
        else if (f < 1e15)
            return formatter1a.format(values[row]);
        else
            return reformatExp(formatter2.format(values[row]));
    }

    byte getByte(int row) throws SQLException
    {
        if(!validMask[row]) throw new SQLException("DoubleColumn::getByte: " + Translator.Accessed_null_value());
        // Values outside the byte range raise a DataException instead of wrapping around in the
        // cast.
        if ( (values[row] < (double)Byte.MIN_VALUE) || (values[row] > (double)Byte.MAX_VALUE) )
            throw new DataException(Translator.numeric_value_out_of_range(), new String("003"));
        // The cast truncates toward zero, so 3.9 gives 3 and -3.9 gives -3; the same applies to
        // getShort, getInt and getLong.
        return (byte)(int)values[row];
    }

    boolean isSigned() throws SQLException
    {
        return true;
    }

    short getShort(int row) throws SQLException
    {
        if(!validMask[row]) throw new SQLException("DoubleColumn::getShort: " + Translator.Accessed_null_value());
        if ( (values[row] < (double)Short.MIN_VALUE) || (values[row] > (double)Short.MAX_VALUE) )
            throw new DataException(Translator.numeric_value_out_of_range(), new String("003"));
        return (short)(values[row]);
    }

    int getInt(int row) throws SQLException
    {
        if(!validMask[row]) throw new SQLException("DoubleColumn::getInt: " + Translator.Accessed_null_value());

        if ( (values[row] < (double)Integer.MIN_VALUE) || (values[row] > (double)Integer.MAX_VALUE) )
            throw new DataException(Translator.numeric_value_out_of_range(), new String("003"));
        return (int)values[row];
    }

    long getLong(int row) throws SQLException
    {
        if(!validMask[row]) throw new SQLException("DoubleColumn::getLong: " + Translator.Accessed_null_value());

        if ( (values[row] < (double)Long.MIN_VALUE) || (values[row] > (double)Long.MAX_VALUE) )
            throw new DataException(Translator.numeric_value_out_of_range(), new String("003"));
        return (long)values[row];
    }

    double getDouble(int row) throws SQLException
    {
        if(!validMask[row]) throw new SQLException("DoubleColumn::getDouble: " + Translator.Accessed_null_value());
        return values[row];
    }

    float getFloat(int row) throws SQLException
    {
        if(!validMask[row]) throw new SQLException("DoubleColumn::getFloat: " + Translator.Accessed_null_value());
        return (float)values[row];
    }

    BigDecimal getBigDecimal(int row) throws SQLException
    {
        if(!validMask[row]) throw new SQLException("DoubleColumn::getBigDecimal: " + Translator.Accessed_null_value());
        // new BigDecimal(double) keeps the exact binary value, so 0.1 becomes
        // 0.1000000000000000055511151231257827021181583404541015625 rather than 0.1.
        return new BigDecimal(values[row]);
    }

    void setString(int row, String data)
    {
        validMask[row] = true;
        // Double.parseDouble throws NumberFormatException on text it cannot parse, and that
        // exception reaches the caller.
        values[row] = Double.parseDouble(data);
    }

    void setByte(int row, byte data)
    {
        validMask[row] = true;
        values[row] = (double)data;
    }

    void setDouble(int row, double data)
    {
        validMask[row] = true;
        values[row] = data;
    }

    void setFloat(int row, float data)
    {
        validMask[row] = true;
        values[row] = (double)data;
    }

    void setShort(int row, short data)
    {
        validMask[row] = true;
        values[row] = (double)data;
    }

    void setInt(int row, int data)
    {
        validMask[row] = true;
        values[row] = (double)data;
    }

    void setLong(int row, long data)
    {
        validMask[row] = true;
        values[row] = (double)data;
    }

    /**
     * Builds new arrays of new_size, copying as many rows as fit in both, so shrinking drops the
     * rows at the end.
     */
    void resize(int new_size)
    {
        double[] new_values = new double[new_size];
        boolean[] new_valid = new boolean[new_size];
        int copyCount = (values.length > new_size) ? new_size : values.length;

        for (int i = 0; i < copyCount; ++i) {
            new_values[i] = values[i];
            new_valid[i] = validMask[i];
        }

        // Rows added by growing the arrays start as null until a setter or value_from_jdbc fills
        // them.
        for (int i = copyCount; i < new_size; ++i) {
            new_valid[i] = false;
        }

        values = new_values;
        validMask = new_valid;
    }

    /* ************************************************* *
     *  connection
     * ************************************************* */
    static Column from_jdbc_type(EXAInputStream is)
    {
        // The stream is not read because a double column needs no type parameters such as
        // precision or scale.
        return new DoubleColumn();
    }

    long value_to_jdbc(EXAOutputStream os, int idx) throws IOException
    {
        // Each row is sent as a one-byte flag, 1 for a value or 0 for null, followed by the 8-byte
        // double only when a value is present.
        if (validMask[idx]) {
            os.writeByte((byte)1);
            os.writeDouble(values[idx]);
            // Returns the number of bytes written: 9 for a value, 1 for a null.
            return 1 + 8;
        }
            else
                os.writeByte((byte)0);
        return 1;
    }

    void value_from_jdbc(EXAInputStream is, int idx) throws IOException
    {
        // Asks the stream whether the next value is null; only a non-null value is read as a
        // double, and a null row keeps its previous number but is marked invalid.
        if (is.nextIsNull())
            validMask[idx] = false;
        else {
            validMask[idx] = true;
            values[idx] = is.readDouble();
        }
    }

}
