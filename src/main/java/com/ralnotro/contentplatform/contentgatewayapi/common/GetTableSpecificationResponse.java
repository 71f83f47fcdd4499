/*
 * Decodes a table specification response into a caller's TableSpecification. The common part is
 * read by the middleware database TableSpecification, whose field list and name are then copied
 * across. From version 14, a table number, code identifier, table type and index specifications
 * follow in that wire order. Below version 14 those members keep their prior values.
 */
package com.ralnotro.contentplatform.contentgatewayapi.common;

import com.ralnotro.middleware.activbase.MessageHandler;
import com.ralnotro.middleware.activbase.MessageValidator;
import com.ralnotro.middleware.activbase.MiddlewareException;
import com.ralnotro.middleware.database.IndexSpecification;

public class GetTableSpecificationResponse {

    public static void deserialize(MessageValidator messageValidator, TableSpecification tableSpecification) throws MiddlewareException
    {
        com.ralnotro.middleware.database.TableSpecification databaseTableSpecification = new com.ralnotro.middleware.database.TableSpecification();        
        databaseTableSpecification.deserialize(messageValidator);
        
        // Clearing first makes the copy replace the existing field list rather than extend it.
        tableSpecification.fieldSpecificationList.clear();
        tableSpecification.fieldSpecificationList.addAll(databaseTableSpecification.fieldSpecificationList);
        tableSpecification.name = databaseTableSpecification.name;
        
        if(messageValidator.getMessageVersion() >= 14)
        {
            tableSpecification.tableNumber = messageValidator.validateUnsignedBinaryIntegralShort(MessageHandler.Endian.ENDIAN_LITTLE);
            tableSpecification.tableCodeIdentifier = messageValidator.validateString();
            // The type is one unsigned byte, read after the code identifier and before the index
            // count.
            tableSpecification.tableType = messageValidator.validateUnsignedBinaryIntegralByte();
            
            tableSpecification.indexSpecificationList.clear();
            // A little-endian uint16 giving 0..65535 index specifications.
            int indexSpecificationCount = messageValidator.validateUnsignedBinaryIntegralShort(MessageHandler.Endian.ENDIAN_LITTLE);
            for(int i = 0; i < indexSpecificationCount; ++i)
            {
                IndexSpecification indexSpecification = new IndexSpecification();      
                
                indexSpecification.deserialize(messageValidator);
                tableSpecification.indexSpecificationList.add(indexSpecification);
            }
        }
    }
}
