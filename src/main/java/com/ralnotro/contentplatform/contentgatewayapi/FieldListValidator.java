/*
 * Wraps the common FieldListValidator so that its use is reported to a ContentGatewayClient. Each
 * constructor increments the client's constructor counter. Each initialize or update override
 * delegates to the superclass, logs any MiddlewareException through the client as an invalid
 * message with the raw field list bytes, and then rethrows it so callers still see the failure.
 * The client given at construction is kept for the validator's lifetime and must not be null,
 * since it is called immediately.
 */
package com.ralnotro.contentplatform.contentgatewayapi;

import com.ralnotro.contentplatform.contentgatewayapi.common.FieldData;
import com.ralnotro.middleware.StatusCode;
import com.ralnotro.middleware.activbase.MiddlewareException;

import java.util.BitSet;

/**
 * A utility class for validating a FieldList.
 * Every instantiation is counted by the ContentGatewayClient, and every validation failure
 * is reported to it as an invalid message.
 * Note that you must distinguish between initialization and updates by using the appropriate calls,
 * that is, initialize or applyUpdate.
 */
public class FieldListValidator extends com.ralnotro.contentplatform.contentgatewayapi.common.detail.FieldListValidator {
    private ContentGatewayClient contentGatewayClient;
    
    public FieldListValidator(ContentGatewayClient contentGatewayClient)
    {
       this.contentGatewayClient = contentGatewayClient;
       this.contentGatewayClient.incrementFieldListValidatorConstructorCount();
    }

    public FieldListValidator(ContentGatewayClient contentGatewayClient, FieldData fieldToCopy) throws MiddlewareException
    {
       this.contentGatewayClient = contentGatewayClient;
       this.contentGatewayClient.incrementFieldListValidatorConstructorCount();
       // A failed copy has already been logged by the overridden initialize, and its exception
       // reaches the caller.
       initialize(fieldToCopy);
         
    }
        
    @Override
    public void initialize(FieldData fieldList) throws MiddlewareException {
        try
        {
            super.initialize(fieldList);
        }
        catch(MiddlewareException exp)
        {
            // The failure is logged before the rethrow, so the client records the status code and
            // the offending buffer even if the caller discards the exception.
            LogFailure(exp.getStatusCode(), fieldList);
            throw exp;
        }
    }

    @Override
    public void initialize(FieldData fieldList, BitSet updateOnlyFieldIds) throws MiddlewareException {
       try {
          super.initialize(fieldList, updateOnlyFieldIds);
       }
       catch(MiddlewareException exp)
       {
          LogFailure(exp.getStatusCode(), fieldList);
          throw exp;
       }
    }
    

    @Override
    public void applyUpdate(FieldData fieldList) throws MiddlewareException {
        try {
            super.applyUpdate(fieldList);
        }
        catch (MiddlewareException exp)
        {
            LogFailure(exp.getStatusCode(), fieldList);
            throw exp;
        }
    }

    /**
     * Applies a field list update containing only the fields already set, without setting new fields and removing unset fields.  
     * 
     * @param fieldList The field list to be applied.
     * @throws MiddlewareException
     */
    @Override
    public void applyUpdateToExistingFieldsOnly(FieldData fieldList) throws MiddlewareException {
       try {
          super.applyUpdateToExistingFieldsOnly(fieldList);
       }
       catch(MiddlewareException exp)
       {
          LogFailure(exp.getStatusCode(), fieldList);
          throw exp;
       }
    }
        

    private void LogFailure(StatusCode statusCode, FieldData fieldList)
    {
        // Hands the client the field list's buffer together with its data length and this
        // validator's fixed arguments, so every override reports failures in the same form.
        contentGatewayClient.logInvalidMessage( 
                statusCode, 
                fieldList.buffer.getBuffer(),
                fieldList.buffer.getDataLength(),
                12,
                '\u211e');
    }
    
}
