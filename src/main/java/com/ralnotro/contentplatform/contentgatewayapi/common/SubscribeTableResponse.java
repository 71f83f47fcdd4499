/*
 * Reads a table subscription response, which consists of a single little-endian unsigned 4-byte
 * subscription cookie.
 */
package com.ralnotro.contentplatform.contentgatewayapi.common;

import com.ralnotro.middleware.activbase.MessageHandler;
import com.ralnotro.middleware.activbase.MessageValidator;
import com.ralnotro.middleware.activbase.MiddlewareException;

public class SubscribeTableResponse {

	/**
	 * The cookie is returned through element 0 of the caller's array, so the array must have at
	 * least one element.
	 */
	public static void deserialize(MessageValidator messageValidator, long[] subscriptionCookie) 
		throws MiddlewareException {
			subscriptionCookie[0] = messageValidator.validateUnsignedBinaryIntegralInt(MessageHandler.Endian.ENDIAN_LITTLE);
        }
	
}
