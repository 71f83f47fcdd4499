package com.ralnotro.contentplatform.contentgatewayapi.common;

import com.ralnotro.middleware.fieldtypes.BinaryString;
import com.ralnotro.middleware.fieldtypes.Date;
import com.ralnotro.middleware.fieldtypes.UInt;

import java.util.List;

/**
 * Plain holder of one user's settings. Fields are public and unchecked, so any of them may be
 * null.
 */
public class UserRecord {
	
	// User flags (bitfields)
	//
	public static final int USER_FLAG_NONE                                  = 0x0000;
	/**
	 * Flag values must stay distinct powers of two, or two flags could no longer be told apart in
	 * one combined value.
	 */
	public static final int USER_FLAG_ALLOW_DISCONNECT_EXISTING             = 0x0001;
	public static final int USER_FLAG_ALLOW_CONFLATION_TYPE_NONE            = 0x0002;		// No transaction conflation.
	public static final int USER_FLAG_ALLOW_CONFLATION_TYPE_QUOTE           = 0x0004;		// Transaction bytes are saved by combining messages that refer to the same symbol as long as they can be merged according to the data merge model.
	public static final int USER_FLAG_ALLOW_CONFLATION_TYPE_TRADE           = 0x0008;		// Transaction bytes are saved by merging all messages as long as they can be merged according to the data merge model. This is only guaranteed to be allowed by processing nodes in the same datacenter.
																					// If the processing nodes have the same URL, message merging is stricter (i.e. there is less allowed).
	public static final int USER_FLAG_DISCONNECT_ON_FEED_FAILURE			= 0x0010;		// If a feed stops with the status of UNAVAILABLE or ERROR, disconnect all active users who were using it to force them to reconnect to a different feed.
	public static final int USER_FLAG_VALIDATE_SUB_LOGON_CREDENTIALS        = 0x0020;		// Require the users' credentials to be reconfirmed on each sub-login and reject message if credentials have been expired or modified.
	public static final int USER_FLAG_DISALLOW_DIFFERNT_SUB_LOGONS         = 0x0040;		// Don't allow sub-logins with credentials that are different from those used for the first user sub-login.
	public static final int USER_FLAG_ENFORCE_SUB_LOGON_CHILD_USER          = 0x0080;		// Enforce sub-login access permissions defined by sub-logons records that have child users.
	public static final int USER_FLAG_DISALLOW_NEWS_SERVER                  = 0x0100;		// Receive all news messages from the API server instead of the Content Clients.
	public static final int USER_FLAG_DISALLOW_TIME_SERIES_SERVER          	= 0x0200;		// Receive all time series messages from the API server instead of the Content Clients.
	public static final int USER_FLAG_REQUIRE_FULL_PERMISSION_ID_FOR_TIME_SERIES_SERVER = 0x0400;	// When connecting to Time Series servers, send full permission IDs of the symbols being requested instead of the short permission IDs.
	
	/**
	 * 0x0002 | 0x0004 | 0x0008 = 0x000E. AND a flag value with this mask to keep only the
	 * conflation permissions. Any new conflation flag must be added here too, or the mask will not
	 * pick it up.
	 */
	public static final int USER_FLAG_CONFLATION_PERMISSION_MASK = USER_FLAG_ALLOW_CONFLATION_TYPE_NONE | USER_FLAG_ALLOW_CONFLATION_TYPE_QUOTE | USER_FLAG_ALLOW_CONFLATION_TYPE_TRADE;

    public String userId;
    public BinaryString password;
    public UInt userType;
    public UInt userFlags;
    public List<String> parentUserIdList;
    public List<String> serverIdList;
    public Date startDate;
    public Date expirationDate;
    public UInt maxNumberOfConcurrentUsers;
    public UInt maxTxQueueBytes;
    public UInt responseBlockHardLimit;
    public UInt responseBlockQuota;
    public UInt subscriptionCookieQuota;
    public UInt symbolSubscriptionQuota;
    public char updateId;
    public List<String> allowedExecutableNamePatternList;
    public List<String> requiredSubLogonExecutableNamePatternList;
    public List<String> allowedSubLogonExecutableNamePatternList;
}
