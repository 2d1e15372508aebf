/*
 * Models a column whose value is SQL NULL in every row. It keeps only metadata: a type code and
 * display width fixed at construction, and precision and scale that can be changed later. Every
 * value getter returns null, false or zero, and isNull reports true for any position. Both
 * directions of EXA stream transfer throw an SQLException, so the column can describe a result but
 * cannot carry row data.
 */
package com.fenrovik.jdbc;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.Ref;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

public class NullColumn extends Column {

  /**
   * Type code reported by getType; it is fixed at construction and has no setter.
   */
  private int sqltype;
  private int displayWidth;
  /**
   * Precision and scale are not set by either constructor, so they stay 0 until setPrecision or
   * setScale is called.
   */
  private int precision;
  private int scale;



  public NullColumn(String name, int sqltype, int displayWidth){
    super(name);
    this.sqltype = sqltype;
    this.displayWidth = displayWidth;
  }

  /**
   * Same as the named constructor, but relies on Column's no-argument constructor instead of
   * passing a name.
   */
  public NullColumn(int sqltype, int displayWidth){
    this.sqltype = sqltype;
    this.displayWidth = displayWidth;
  }

  /**
   * No per-row storage exists, so there is nothing to grow or shrink.
   */
  void resize(int newsize){
  }

  int getDisplaySize(EXAConnection con) throws SQLException{
    return this.displayWidth;
  }

  String getClassName() throws SQLException{
    return "NullColumn";
  }

  int getType() throws SQLException{
    return this.sqltype;
  }

  /**
   * Returns null rather than a type name, so callers must handle a missing name.
   */
  String getTypeName() throws SQLException{
    return null;
  }

  Object getObject(int position){
    return null;
  }

  /**
   * Writing values out always fails, whatever the row, because there is no data to serialize.
   */
  long value_to_jdbc(EXAOutputStream out, int row) throws SQLException, IOException {
    throw new SQLException(Translator.Cannot_write_null_column());
  }

  /**
   * Reading values in also fails, with the same message as writing.
   */
  void value_from_jdbc(EXAInputStream in, int row) throws SQLException, IOException {
    throw new SQLException(Translator.Cannot_write_null_column());

  }

  int getPrecision() throws SQLException{
    return this.precision;
  }

  void setPrecision(int precision) throws SQLException {
    this.precision = precision;
  }

  int getScale() throws SQLException{
    return this.scale;
  }

  void setScale(int scale) throws SQLException{
    this.scale = scale;
  }

  /**
   * Reports unsigned no matter what sqltype holds.
   */
  boolean isSigned() throws SQLException{
    return false;
  }

  Array getArray(int position) throws SQLException{
    return null;
  }

  BigDecimal getBigDecimal(int position) throws SQLException{
    return null;
  }

  BigDecimal getBigDecimal(int position, int scale) throws SQLException{
    return null;
  }


  /**
   * Every position counts as NULL, and the position is not range-checked.
   */
  boolean isNull(int position){
    return true;
  }

  Blob getBlob(int position) throws SQLException{
    return null;
  }

  /**
   * Primitive getters return false or 0 because no value exists, so only isNull can tell a NULL
   * apart from a real zero.
   */
  boolean getBoolean(int position) throws SQLException{
    return false;
  }

  byte getByte(int position) throws SQLException{
    return 0;
  }

  byte[] getBytes(int position) throws SQLException{
    return null;
  }

  Clob getClob(int position) throws SQLException{
    return null;
  }

  Date getDate(int position) throws SQLException{
    return null;
  }

  Date getDate(int position, Calendar cal) throws SQLException{
    return null;
  }

  double getDouble(int position) throws SQLException{
    return 0.0;
  }

  float getFloat(int position) throws SQLException{
    return 0;
  }

  int getInt(int position) throws SQLException{
    return 0;
  }

  long getLong(int position) throws SQLException{
    return 0;
  }

  Object getObject(int position, Map map)
    throws SQLException {
      return null;
    }

  Ref getRef(int position)
    throws SQLException {
      return null;
    }

  short getShort(int position)
    throws SQLException {
      return 0;
    }

  String getString(int position) throws SQLException{
    return null;
  }

  Time getTime(int position) throws SQLException{
    return null;
  }

  Time getTime(int position, Calendar cal) throws SQLException{
    return null;
  }

  Timestamp getTimestamp(int position)
    throws SQLException {
      return null;
    }

  Timestamp getTimestamp(int position, Calendar cal)
    throws SQLException {
      return null;
    }

  InputStream getAsciiStream(int position) throws SQLException{
    return null;
  }

  InputStream getBinaryStream(int position) throws SQLException{
    return null;
  }

  Reader getCharacterStream(int position) throws SQLException{
    return null;
  }

  InputStream getUnicodeStream(int position) throws SQLException{
    return null;
  }
  /**
   * Always returns 0, independent of the sqltype passed to the constructor.
   */
  int getEXAType(){
    return 0;
  }

}
