/*
 * Holds, for one subscription, the client's view of dynamic conflation. This covers the current
 * and previous interval and the conflation type in force. It also covers the bandwidth and
 * transmission-queue measurements compared against the threshold, the type and interval used for
 * bandwidth calculation, and the trigger of the latest interval change. It is a plain data holder
 * with public fields and no logic of its own. The current and ideal intervals are in milliseconds,
 * and the bandwidth values are in bits per second.
 */
package com.ralnotro.contentplatform.contentgatewayapi;

/**
 * Represents all the information that the Content Gateway client knows about a subscription when dynamic conflation is enabled. 
 */
public class DynamicConflationInfo
{
    /**
     * The current subscription cookie provided by ActivMiddleware.
     */
    public long subscriptionCookie;
    
    /**
     * Indicates whether Quote or Trade conflation should be used.
     */
    public ConflationType conflationType;
    
    /**
     * Indicates the current conflation interval, measured in milliseconds.
     */
    public int conflationInterval;
    
    /**
     * Indicates the interval prior to the last interval change.
     */
    public int previousConflationInterval;
    
    /**
     * The last known outgoing bandwidth usage by Content Gateway for the client as measured in bps.
     */
    public long lastClientBandwidth;  
    
    /**
     * The bandwidth threshold limit to which the client bandwidth is compared before changing the conflation interval. 
     */
    public long clientBandwidthThreshold; 
    
    /**
     * The last known transmission queue bytes for the client (i.e. number of bytes contained in the transmission queue).
     */
    public long lastClientHighTxQueueBytes; 

    /**
     * Indicates whether Quote or Trade conflation should be used when calculating the bandwidth usage by the server for the client. For example - if conflationType is CONFLATION_TYPE_TRADE and the Quote conflation was last received by the client it will use the Quote interval or order to calculate the bandwidth usage; this might happen when switching from Trade to Quote conflation and might not accurately reflect the bandwidth usage at the time of the bandwidth measurement.  
     */
    public ConflationType idealConflationType;
    
    /**
     * The conflation interval to use when calculating the bandwidth usage, measured in milliseconds.
     */
    public int idealConflationInterval;    
        
    /**
     * The trigger that most recently forced an interval change.
     */
    public DynamicConflationTrigger dynamicConflationTrigger;

    /**
     * Initializes a new instance of the DynamicConflationInfo class.
     */
    public DynamicConflationInfo() 
    {
        // Sets the enum fields to neutral values so they start non-null: the trigger is undefined
        // and both conflation types are none. Every numeric field stays at Java's default of zero.
        dynamicConflationTrigger = DynamicConflationTrigger.DYNAMIC_CONFLATION_TRIGGER_UNDEFINED;
        this.idealConflationType = ConflationType.CONFLATION_TYPE_NONE;
        this.conflationType = ConflationType.CONFLATION_TYPE_NONE;
    }

}
