package com.ralnotro.contentplatform.contentgatewayapi.common;

import com.ralnotro.middleware.StatusCode;

/**
 * This class defines the contents of a block of response data, which constitutes the response to a single symbol request. 
 */
public class ResponseBlock {
    /**
     * Denotes that no flag has been set.
     */
    public static final int FLAG_NONE = 0x00000000;

    /**
     * Denotes that the stale bit is set for the response.
     */
    public static final int FLAG_STALE = 0x00000001;

    /**
     * Starts as STATUS_CODE_SUCCESS, set in the constructor.
     */
    public StatusCode statusCode;

    /**
     * Holds FLAG_ bits. The constants are declared as int, while this field is a short.
     */
    public short 	flags;

    /**
     * This SymbolID specifies the definitive symbol identifier
     * associated with the request.
     */
	public SymbolId resolvedKey = new SymbolId();

	/**
	 * Contains the response form of the request key.
     */
	public SymbolId responseKey = new SymbolId();

    /**
     * The key as originally requested, alongside the resolved and response forms.
     */
    public SymbolId requestedKey = new SymbolId();

	/**
	 * For cross-reference items, this field specifies the relationship
	 * associated with the result.
	 */
	public char relationshipId = 0;

	/**
	 * Contains the corresponding permissionId.
	 */
	public char permissionId = 0;

	/**
	 * Specifies the permission level of the symbol.
	 */
	public short permissionLevel = 0;

    /**
     * This field contains the permission level custom data.
     */
    public PermissionLevelData permissionLevelData = new PermissionLevelData();

    /**
     * This is the data for each field element specified in the FieldIdList in the request.
     */
	public FieldData fieldData = new FieldData();


    public ResponseBlock()
    {
        statusCode = StatusCode.STATUS_CODE_SUCCESS;
    }

    /**
     * Returns true if response block is valid.
     *
     * @return true if the status code is success, false otherwise.
     */
    public boolean isValidResponse() {

        // Only STATUS_CODE_SUCCESS counts as valid. Every other code, including those that still
        // carry a response key, returns false.
        switch (statusCode) {
            case STATUS_CODE_SUCCESS:
                return true;

            default:
                return false;

        }
    }


    /**
     * Returns true if response block returned status code indicating that response key is defined.
     *
     * @return true if response block returned status code indicating that response key is defined, false otherwise.
     */
    public boolean isResponseKeyDefined() {
        switch (statusCode) {
            // some non-success statuses still carry a response key
            case STATUS_CODE_SUCCESS:
            case STATUS_CODE_TARGET_NOT_FOUND:
            case STATUS_CODE_TARGET_NOT_PERMISSIONED:
            case STATUS_CODE_PERMISSION_LEVEL_NOT_AVAILABLE:
                return true;

            default:
                return false;
        }
    }

    /**
     * 0 gives "none" and the stale bit gives "stale". Any other bit value gives "".
     */
    public String flagsToString(int flags) {
      String output  = "";
      if (FLAG_NONE == flags) return "none";
      if (0 != (flags & FLAG_STALE)) output = "stale";
      return output;
    }
}
