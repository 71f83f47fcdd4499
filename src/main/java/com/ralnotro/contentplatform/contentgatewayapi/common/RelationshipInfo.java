package com.ralnotro.contentplatform.contentgatewayapi.common;

import com.ralnotro.middleware.activbase.MessageHandler;
import com.ralnotro.middleware.activbase.MessageValidator;
import com.ralnotro.middleware.activbase.MiddlewareException;

/**
 * This class provides information that identifies the relationships
 * that should be used to resolve the request key.
 */
public class RelationshipInfo {

    /**
     * This is the ID for the relationship record in question.
     */
    public int relationshipId;

    /**
     * Identifies which table of information is maintained for this record.
     */
   public char tableNumber;

    /**
     * This identifies the relationship.
     */
   public String name;

    /**
     * This is the short-form identifier for the relationship record.
     */
   public String codeIdentifier;

    /**
     * Whether the relationship has a symbol watch associated with it;
     * null when not provided.
     */
   public Boolean hasWatch;

    /**
     * Only message versions below 14 are handled. The assert is checked only when assertions are
     * enabled.
     */
    public void deserialize(MessageValidator messageValidator) throws MiddlewareException {
        assert(messageValidator.getMessageVersion() < 14);

       deserializeVersioned(messageValidator);
    }

    private void deserializeVersioned(MessageValidator messageValidator) throws MiddlewareException {
        // Wire order is an unsigned short id, then a little-endian unsigned int table number
        // narrowed to char, then two strings.
        relationshipId = messageValidator.validateUnsignedBinaryIntegralShort(MessageHandler.Endian.ENDIAN_LITTLE);
        tableNumber = (char)messageValidator.validateUnsignedBinaryIntegralInt(MessageHandler.Endian.ENDIAN_LITTLE);
        name = messageValidator.validateString();
        codeIdentifier = messageValidator.validateString();

       // Not part of the versioned message
       hasWatch = null;
   }
}
