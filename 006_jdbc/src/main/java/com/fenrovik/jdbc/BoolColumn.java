package com.fenrovik.jdbc;

import java.io.IOException;
import java.sql.SQLException;
import java.sql.Types;

/**
 * column of type Boolean.
 */
class BoolColumn
extends Column
{
  /**
   * values of column.
   */
  private boolean [] values;

  /**
   * creates column to be able to deserialize specific type.
   * @param title column name.
   * @param values boolean values.
   */
  BoolColumn ( String title, boolean [] values )
  {
    // Every row given here counts as non-null, and the passed array is kept as the value buffer,
    // not copied.
    super( title );
    this.values = values;

    int len = this.values.length;
    this.validMask = new boolean [len];
    for ( int i = 0; i < len; i++ ) {
      this.validMask[i] = true;
    }
  }

  /**
   * creates column of specific type.
   */
  BoolColumn ()
  {
    // The value buffer starts at initialBatchCapacity rows; resize changes its length later.
    this.values = new boolean[ this.initialBatchCapacity ];
  }

    /**
     * Precision 1 and scale 0: one truth value with no fraction.
     */
    int getPrecision() throws SQLException  { return 1; }
    int getScale() throws SQLException  { return 0; }
    /**
     * returns class name of object type.
     * @return java.lang.Boolean
     */
    String getClassName()
    {
      return "java.lang.Boolean";
    }

    /**
     * display length in characters.
     * @param cn not used.
     * @return 5
     */
    int getDisplaySize ( EXAConnection cn )
    {
      return 5;  // length of 'false'
    }

    /**
     * returns type.
     * @return Types.BOOLEAN
     */
    int getType()
    {
      return Types.BOOLEAN;
    }

    /**
     * returns name of type.
     * @return BOOLEAN
     */
    String getTypeName()
    {
      return "BOOLEAN";
    }

    /**
     * convert BoolColumn value to Object.
     * @param row Number of row(0..n)
     * @return value of column and row as Object
     * @exception SQLException not initialized value
     */
    Object getObject ( int row )
    throws SQLException
    {
      // A SQL NULL row throws instead of returning null, as the other getters do.
      if ( ! this.validMask[row] ) {
        throw new SQLException ( "BoolColumn::getObject: "
                               + Translator.Accessed_null_value());
      }
      Boolean obj = new Boolean ( this.values[row] );
      return obj;
    }

    /**
     * convert BoolColumn value at row to String.
     * @param row row number
     * @return value as string. either "TRUE" or "FALSE"
     * @exception SQLException not initialized value
     */
    String getString ( int row )
    throws SQLException
    {
      if ( ! this.validMask[row] ) {
        throw new SQLException ( "BoolColumn::getString: "
                               + Translator.Accessed_null_value());
      }
      // String.valueOf gives "true" or "false", which becomes "TRUE" or "FALSE".
      return String.valueOf ( this.values[row] ).toUpperCase();
    }

    /**
     * returns current boolean value.
     * @param row row number
     * @return boolean value at row
     * @exception SQLException not initialized value
     */
    boolean getBoolean ( int row )
    throws SQLException
    {
      if ( ! this.validMask[row] ) {
        throw new SQLException ( "BoolColumn::getBoolean: "
                               + Translator.Accessed_null_value());
      }
      return this.values[row];
    }

    /**
     * returns value as Byte.
     * @param row row number
     * @return (byte) 1 if true, (byte) 0 otherwise
     * @exception SQLException not initialized value
     */
    byte getByte ( int row )
    throws SQLException
    {
      if ( ! this.validMask[row] ) {
        throw new SQLException ( "BoolColumn::getByte: "
                               + Translator.Accessed_null_value());
      }
      return ( this.values[row] ? (byte) 1 : (byte) 0 );
    }

    /**
     * returns value as Int.
     * @param row row number
     * @return 1 if true, 0 otherwise
     * @exception SQLException not initialized value
     */
    int getInt ( int row )
    throws SQLException
    {
      // Going through getByte shares its null check and its 1/0 mapping.
      return (int) getByte ( row );
    }

    /**
     * returns value as Long.
     * @param row row number
     * @return (long) 1L if true, (long) 0L otherwise
     * @exception SQLException not initialized value
     */
    long getLong ( int row )
    throws SQLException
    {
      return (long) getByte ( row );
    }

    /**
     * returns value as Short.
     * @param row row number
     * @return (short) 1 if true, (short) 0 otherwise
     * @exception SQLException not initialized value
     */
    short getShort ( int row )
    throws SQLException
    {
      return (short) getByte ( row );
    }

    //
    // set methods
    //

    /**
     * sets boolean value at row.
     * @param row row number
     * @param value boolean to set.
     */
    void setBoolean ( int row, boolean value )
    {
      // Marks the row non-null. The row must already be below the buffer length, since nothing
      // grows here.
      this.validMask[row] = true;
      this.values[row] = value;
    }

    /**
     * sets boolean value at row from int.
     * @param row row number
     * @param value to set as boolean. value 0 = false, val != 0 = true.
     */
    void setInt ( int row, int value )
    throws SQLException
    {
      // Any non-zero value is true, so -1 and 2 both store true.
      super.setBoolean ( row, ( value != 0 ) );
    }

    /**
     * sets boolean value at row from {long}.
     * @param row row number
     * @param value to set as boolean. value 0 = false, val != 0 = true.
     */
    void setLong ( int row, long value )
    throws SQLException
    {
      super.setBoolean ( row, ( value != 0 ) );
    }

    /**
     * sets boolean value at row from short.
     * @param row row number
     * @param value to set as boolean. value 0 = false, val != 0 = true.
     */
    void setShort ( int row, short value )
    throws SQLException
    {
      super.setBoolean ( row, ( value != 0 ) );
    }

    /**
     * changes length of internal buffer.
     * @param newSize new length of internal buffer.
     */
    void resize ( int newSize )
    {
      // Shrinking drops rows past newSize. Growing keeps the old rows and marks the new ones null;
      // for example 4 to 6 keeps rows 0 to 3 and leaves rows 4 and 5 null.
      boolean [] newValues = new boolean[newSize];
      boolean [] newValidMask = new boolean[newSize];

      int copySize = this.values.length;
      if ( copySize > newSize ) {
        copySize = newSize;
      }
      int i;
      for ( i = 0; i < copySize; i++ ) {
        newValidMask[i] = this.validMask[i];
        newValues[i] = this.values[i];
      }
      for ( i = copySize; i < newSize; i++ ) {
        newValidMask[i] = false;
      }
      this.values = newValues;
      this.validMask = newValidMask;
    }

    /**
     * exports boolean value at given row to jdbc server
     * @param out outputstream to communicate with the server.
     * @param row row to export
     * @exception IOException problems with communication.
     */
    void value_to_jdbc ( EXAOutputStream out, int row )
    throws IOException
    {
      // Wire form per row: flag byte 1 followed by the boolean, or flag byte 0 alone for NULL.
      if ( this.validMask[row] ) {
        out.writeByte ( (byte) 1 ); // not null
        out.writeBoolean ( this.values[row] );
      } else {
        out.writeByte ( (byte) 0 ); // null
      }
    } // end of value_to_jdbc

    /**
     * imports one row from jdbc server and inserts value as boolean.
     * @param in inputstream to communicate with the server.
     * @param row row to insert
     * @exception IOException problems with communication.
     */
    void value_from_jdbc ( EXAInputStream in, int row )
    throws IOException
    {
      // A NULL row only clears its mask entry; values[row] keeps whatever it held before.
      if ( in.nextIsNull() ) {
        this.validMask[row] = false; // null
      } else {  // not null
        this.validMask[row] = true;
        this.values[row] = in.readBoolean();
      }
    }

    /**
     * creates from jdbc server new BoolColumn.
     * @param in inputstream to communicate with the server.
     * @return new column.
     * @exception IOException problems with communication.
     */
    static Column from_jdbc_type ( EXAInputStream in )
    throws IOException
    {
      // Reads nothing from the stream; the new column is empty.
      return new BoolColumn();
    }

    int getEXAType(){
        return 9;
    }
}
