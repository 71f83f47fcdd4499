/*
 * Describes one table as read from a message. It reads the table number, name, code identifier and
 * type in that fixed order, followed by flags that exist only in newer versions. Messages older
 * than version 11 leave the table marked available. Messages older than version 14 leave it marked
 * not contributable.
 */
package com.ralnotro.contentplatform.contentgatewayapi.common;

import com.ralnotro.middleware.activbase.MessageHandler;
import com.ralnotro.middleware.activbase.MessageValidator;
import com.ralnotro.middleware.activbase.MiddlewareException;

public class TableInfo {

    public char tableNumber;
    public String tableName;
    public String tableCodeIdentifier;
    public short tableType;
    public boolean isAvailable;
    public boolean isContributable;

    public void deserialize(MessageValidator messageValidator)
            throws MiddlewareException {

        tableNumber = messageValidator
                .validateUnsignedBinaryIntegralShort(MessageHandler.Endian.ENDIAN_LITTLE);
        tableName = messageValidator.validateString();
        tableCodeIdentifier = messageValidator.validateString();
        tableType = messageValidator.validateUnsignedBinaryIntegralByte();

        // No availability byte is present before version 11, so the table is taken to be
        // available.
        if (messageValidator.getMessageVersion() >= 11) {
            isAvailable = messageValidator.validateBoolean();
        } else {
            isAvailable = true;
        }
        // No contributable byte is present before version 14. In that case the field is explicitly
        // set to false, so a reused instance does not keep an earlier value.
        if (messageValidator.getMessageVersion() >= 14) {
            isContributable = messageValidator.validateBoolean();
        }
        else {
        	isContributable = false;
        }
    }
}
