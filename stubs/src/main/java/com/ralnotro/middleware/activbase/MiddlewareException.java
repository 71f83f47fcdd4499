// Stands in for the messaging framework's MiddlewareException: a checked exception that carries a StatusCode.
package com.ralnotro.middleware.activbase;

import com.ralnotro.middleware.StatusCode;

public class MiddlewareException extends Exception
{
    private final StatusCode statusCode;

    public MiddlewareException(StatusCode statusCode)
    {
        this(statusCode, statusCode.name());
    }

    public MiddlewareException(StatusCode statusCode, String message)
    {
        super(message);
        this.statusCode = statusCode;
    }

    public StatusCode getStatusCode()
    {
        return statusCode;
    }
}
