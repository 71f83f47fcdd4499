package com.ralnotro.contentplatform.contentgatewayapi.common;

import com.ralnotro.middleware.activbase.MessageBuilder;
import com.ralnotro.middleware.activbase.MiddlewareException;

/**
 * Request for the permission info of the logged on user (message type 0x2122, legacy 0x211A).
 * The wire layout is empty: the request has no parameters.
 */
public class GetPermissionInfoRequest {

	/**
	 * Writes the request body, which is empty, so the builder is left unchanged.
	 */
	public static void serialize(MessageBuilder messageBuilder) throws MiddlewareException {
		// Nothing to write: the user is the one logged on.
	}
}
