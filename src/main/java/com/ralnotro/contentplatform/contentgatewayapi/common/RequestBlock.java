package com.ralnotro.contentplatform.contentgatewayapi.common;

import com.ralnotro.middleware.StatusCode;
import com.ralnotro.middleware.activbase.MessageBuilder;
import com.ralnotro.middleware.activbase.MessageHandler;
import com.ralnotro.middleware.activbase.MiddlewareException;

import java.util.ArrayList;
import java.util.List;

/**
 * This class defines the contents of a block of request data, which constitutes a single symbol request. 
 */
public class RequestBlock {
	/**
	 * Denotes that no flag has been set.
	 */
	public static final char FLAG_NONE = 0x0000;

	/**
	 * Denotes that all fields should be used.
	 */
	public static final char FLAG_ALL_FIELDS = 0x0001;
	
	/**
	 * Denotes that the server should ignore invalid fields.
	 */
	public static final char FLAG_IGNORE_INVALID_FIELDS = 0x0002;

    /**
     * Denotes that the server should not subscribe to the requested
     * symbol beyond the scope of this request.
     */
    public static final char FLAG_NO_SUBSCRIPTION = 0x0004;

	
	/**
	 * Flags indicate what should happen with the request. 
	 */
	public char flags = FLAG_NONE;

	/**
	 * Contains a relationship ID as resolved by the symbol directory.
	 */
	public char relationshipId = 0;


	/**
	 * Contains a list of field IDs for which data is being requested.
	 */
	public List<Integer> fieldIdList = new ArrayList<Integer>(); 
	
	/**
	 * This field specifies the filter pattern used to subscribe to the key.
	 * Only sent with message version 11 or higher.
	 */
    public String 				navigationFilterPattern = "";


    /**
     * Wire order: flags and relationshipId as little-endian unsigned shorts, the field id list,
     * then the filter pattern from message version 11.
     */
    void serialize (MessageBuilder messageBuilder) throws MiddlewareException {
        messageBuilder.appendUShort(flags, MessageHandler.Endian.ENDIAN_LITTLE);
        messageBuilder.appendUShort(relationshipId,MessageHandler.Endian.ENDIAN_LITTLE);
        FieldIdListSerializer.serialize(messageBuilder, fieldIdList);
        if (messageBuilder.getMessageVersion() >= 11)
            messageBuilder.appendString(navigationFilterPattern);
        else
        {
            // Before version 11 the pattern cannot be sent, so a non-empty one is rejected with
            // STATUS_CODE_INVALID_PARAMETER. An empty one is omitted.
            if (!navigationFilterPattern.equals("") )
                throw new MiddlewareException(StatusCode.STATUS_CODE_INVALID_PARAMETER);
        }
            
    }
    
    /** Deletes (clears) the contents of this block. */	
	public void clear() {
		// Restores the same defaults as a newly constructed block, so the block can be reused for
		// another request.
		fieldIdList.clear();
		flags =  FLAG_NONE;
		relationshipId =  0;
        navigationFilterPattern = "";
	}
}
