/*
 * Enumerates the four data-field filters, each pairing a wire id with a display name and whether
 * it applies to intraday or history data. fromId maps an id back to its constant, and toString
 * returns the display name.
 */
package com.ralnotro.contentplatform.contentgatewayapi.timeseries;

/**
 * Types of filters on data fields
 * 
 *
 */
public enum FieldFilterType
{
    /**  
     * History filter for Full Bar fields
     */
    HISTORY_FIELD_FILTER_TYPE_FULL_BAR (20, "Full Bar", false), 
    
    /**  
     * History filter for Mini Bar fields
     */
    HISTORY_FIELD_FILTER_TYPE_MINI_BAR(21, "Mini Bar", false),
    
    /**  
     * Intraday filter for Full Bar fields
     */
    INTRADAY_FIELD_FILTER_TYPE_FULL_BAR(0, "Full Bar", true),
    /**  
     * Intraday filter for Mini Bar fields
     */
    INTRADAY_FIELD_FILTER_TYPE_MINI_BAR(1, "Mini Bar", true);
    
    private int id;
    private String name;
    private boolean isIntraday;
    
    private FieldFilterType(int id, String name, boolean isIntraday)
    {
        this.id = id;
        this.name = name;
        this.isIntraday = isIntraday;
    }
    
    /**
     * Two constants share each display name (both full-bar filters print as Full Bar, for
     * example), so the string does not identify a constant; use getId or name() for that.
     */
    public String toString()
    {
        return name;
    }
        
    public int getId()
    {
        return id;
    }
    
    public boolean isIntraday()
    {
        return isIntraday;
    }
    
    /**
     * Every constant is exactly one of intraday or history, since this is the negation of
     * isIntraday.
     */
    public boolean isHistory()
    {
        return !isIntraday;
    }
    
    /**
     * Inverse of getId: 20 and 21 give the history filters and 0 and 1 the intraday ones, so
     * fromId(21) is HISTORY_FIELD_FILTER_TYPE_MINI_BAR. Any other id, such as 2, returns null
     * rather than throwing.
     */
    public static FieldFilterType fromId(int id)
    {
        switch(id)
        {
            case 20:
            {
                return FieldFilterType.HISTORY_FIELD_FILTER_TYPE_FULL_BAR;
            }
            case 21:
            {
                return FieldFilterType.HISTORY_FIELD_FILTER_TYPE_MINI_BAR;
            }
            case 0:
            {
                return FieldFilterType.INTRADAY_FIELD_FILTER_TYPE_FULL_BAR;
            }
            case 1:
            {
                return FieldFilterType.INTRADAY_FIELD_FILTER_TYPE_MINI_BAR;
            }
            default:
            {
                return null;
            }
        }
    }
}
