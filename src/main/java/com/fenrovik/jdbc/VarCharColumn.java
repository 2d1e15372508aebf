package com.fenrovik.jdbc;

class VarCharColumn extends CharColumn
{
//-----------------------------------------------------------------------------



    int	maxVarcharLen = 0;

//-----------------------------------------------------------------------------
/**
 * constructor
 */
	VarCharColumn()
	{
		super();


	}

//-----------------------------------------------------------------------------
/**
 * constructor
 * @param cap
 *          the size of the column
 */
	VarCharColumn (int cap)
	{
		super(cap);


	}
//-----------------------------------------------------------------------------
/**
 * constructor
 * @param cap
 *          the size of the column
 * @param	t
 *          the type of the column
 */
	VarCharColumn (int cap, int t)
	{
		// Passes 10 as the third argument to CharColumn unchanged.
		super(cap, t, T_char);

	}

//-----------------------------------------------------------------------------
	VarCharColumn (String txt, String[] data)
	{
		super(txt,data);
	}

//-----------------------------------------------------------------------------
/* (non-Javadoc)
 * @see com.fenrovik.jdbc.CharColumn#getType()
 */
	int getType()
	{
		// Must stay equal to java.sql.Types.VARCHAR, because JDBC metadata callers compare against
		// that constant.
		return java.sql.Types.VARCHAR;
	}

//-----------------------------------------------------------------------------
/* (non-Javadoc)
 * @see com.fenrovik.jdbc.CharColumn#getTypeName()
 */
	String getTypeName()
	{
		return "VARCHAR";
	}

//-----------------------------------------------------------------------------

}
