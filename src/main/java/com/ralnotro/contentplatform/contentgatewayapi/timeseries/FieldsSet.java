/*
 * Abstract base for time-series records that carries one mutable DateTime and leaves the record
 * kind, deserialization and delimited formatting to subclasses. The date accessors and reset
 * update that single DateTime in place, which lets subclasses such as BarFieldsSet read a date
 * only and merge it with the time already held.
 */
package com.ralnotro.contentplatform.contentgatewayapi.timeseries;

import com.ralnotro.middleware.activbase.MessageValidator;
import com.ralnotro.middleware.activbase.MiddlewareException;
import com.ralnotro.middleware.fieldtypes.Date;
import com.ralnotro.middleware.fieldtypes.DateTime;

/**
 * Provides the base class for TimeSeries Fields Sets
 * 
 * 
 */
public abstract class FieldsSet
{
    /**
     * Kind of record a subclass reports through getType; BarFieldsSet uses
     * FIELD_SET_TYPE_HISTORY_BAR to choose a date-only read and print.
     */
    enum FieldsSetType
    {
        FIELD_SET_TYPE_NULL,
        FIELD_SET_TYPE_TICK,
        FIELD_SET_TYPE_INTRADAY_BAR,
        FIELD_SET_TYPE_HISTORY_BAR,
        FIELD_SET_TYPE_TIME_SERIES_EVENT
    }
    
    /**
     * Starts at the value built from DateTime(0, 1, 1, 0, 0, 0), which is the same value reset
     * restores.
     */
    protected DateTime dateTime;

    protected FieldsSet()
    {
        try
        {
            dateTime = new DateTime(0, 1, 1, 0, 0, 0);
        }
        catch (MiddlewareException e)
        {
            // ignore
        }
    }
    
    public abstract FieldsSetType getType();
    
    public abstract void deserialize(MessageValidator messageValidator) throws MiddlewareException;

    /**
     * Replaces only the date part, keeping the time already stored.
     */
    public void setDate(Date date)
    {
        dateTime.set(date, dateTime.getTime());
    }
    
    public Date getDate()
    {
        return dateTime.getDate();
    }

    public DateTime getDateTime()
    {
        return dateTime;
    }

    /**
     * Copies date and time from a freshly built value into the existing object instead of
     * replacing the reference. A DateTime previously returned by getDateTime therefore reflects
     * the reset.
     */
    public void reset()
    {
        // reset date and time to minimum value
        try
        {
            DateTime resetDateTime = new DateTime(0, 1, 1, 0, 0, 0);
            dateTime.set(resetDateTime.getDate(), resetDateTime.getTime());
        }
        catch (MiddlewareException e)
        {
            // ignore
        }
    }

    public abstract String toString(String delimiter);
}
