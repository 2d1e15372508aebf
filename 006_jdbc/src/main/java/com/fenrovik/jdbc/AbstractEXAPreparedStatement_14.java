/*
 * Extends the prepared statement base with a typed null holder for BOOLEAN parameters and with
 * parameter metadata built from the stored results array. getParameterMetaData reads the parameter
 * descriptions from index 2 of that array, or uses an empty result set when the array has exactly
 * two entries.
 */
package com.fenrovik.jdbc;

import java.sql.ParameterMetaData;
import java.sql.SQLException;
import java.sql.Types;

public abstract class AbstractEXAPreparedStatement_14 extends AbstractEXAPreparedStatement
{

    public AbstractEXAPreparedStatement_14( String str, EXAConnection parent )
    throws SQLException{
        super(str,parent);
    }

    /**
     * BOOLEAN gets an empty BoolColumn; every other type is left to the superclass.
     */
    public Object createNull ( int intype ) throws SQLException {
        switch (intype){
            case Types.BOOLEAN:
                return new BoolColumn();
            default:
                return super.createNull( intype );
        }
    }
                
    public synchronized ParameterMetaData getParameterMetaData()
    throws SQLException 
    {
        if ( debug != null ) 
            debug.log( "getParameterMetaData()" );
        
        // A missing array, or one with fewer than two entries, means there is nothing to describe,
        // so NoResultException is thrown.
        if( results == null || 2 > results.length )
            throw new NoResultException();
        else if ( results.length == 2 ) // There weren't parameters to guess
        {
            // Two entries means no parameters, so an empty result set stands in and the caller
            // still gets a metadata object.
            EXAResultSet eResultSet = new EXAResultSet( debug );
            eResultSet.setMaxRows( maxRows );
            EXAParameterMetaData epmd = new EXAParameterMetaData( eResultSet, debug );
            epmd.setStatement( this );
            return epmd;
        }
        else if ( results[2] instanceof EXAResultSet ) 
        {
            ( (EXAResultSet) results[2] ).setMaxRows( maxRows );
            EXAParameterMetaData epmd = new EXAParameterMetaData( (EXAResultSet) results[2], debug );
            epmd.setStatement( this );
            return epmd;
        }
        else if ( results[current_result] instanceof EXASQLException ) 
        {
            // When index 2 is not a result set and the current result holds an error, its
            // SQLException is rethrown; otherwise null is returned.
            throw ( (EXASQLException) results[current_result] ).getSQLException();
        }
        return null;        
    }   
    
    public void setObject(int parameterIndex,
                        Object x,
                        int targetSqlType) 
    throws SQLException   
    {
        super.setObject( parameterIndex, x, targetSqlType );
    }
}
