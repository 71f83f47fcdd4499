package com.ralnotro.contentplatform.contentgatewayapi.common;

import com.ralnotro.middleware.activbase.MessageValidator;
import com.ralnotro.middleware.activbase.MiddlewareException;
import com.ralnotro.middleware.service.OpenServiceResponse;

/**
 * The Content Gateway's answer to a LogonRequest: the protocol versions agreed for the
 * connection and the user id that permissioning knows the user by.
 * <p>
 * The wire layout is the protocol version, the time series protocol version and the symbol
 * directory protocol version, one unsigned byte each, then the permissioning user id string.
 * </p>
 */
public class LogonResponse extends OpenServiceResponse {

    public int protocolVersion;

    public int timeSeriesProtocolVersion;

    public int symbolDirectoryProtocolVersion;

    public String permissioningUserId;

    @Override
    public void deserialize(MessageValidator messageValidator) throws MiddlewareException {
        protocolVersion = messageValidator.validateUnsignedBinaryIntegralByte();
        timeSeriesProtocolVersion = messageValidator.validateUnsignedBinaryIntegralByte();
        symbolDirectoryProtocolVersion = messageValidator.validateUnsignedBinaryIntegralByte();
        permissioningUserId = messageValidator.validateString();
    }
}
