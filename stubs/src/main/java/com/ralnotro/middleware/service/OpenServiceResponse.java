// Stands in for the messaging framework's answer to an OpenServiceRequest: the service's part of the answer.
package com.ralnotro.middleware.service;

import com.ralnotro.middleware.activbase.MessageValidator;
import com.ralnotro.middleware.activbase.MiddlewareException;

public abstract class OpenServiceResponse
{
    public abstract void deserialize(MessageValidator messageValidator) throws MiddlewareException;
}
