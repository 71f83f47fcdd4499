/*
 * Writes a table subscription request, rejecting message versions below 3 with
 * STATUS_CODE_INVALID_VERSION before writing anything.
 */
package com.ralnotro.contentplatform.contentgatewayapi.common;

import com.ralnotro.middleware.StatusCode;
import com.ralnotro.middleware.activbase.MessageBuilder;
import com.ralnotro.middleware.activbase.MiddlewareException;

public class SubscribeTableRequest {

	public static void serialize(MessageBuilder builder, SubscribeTableParameters parameters) throws MiddlewareException {
		if(builder.getMessageVersion() < 3) {
			throw new MiddlewareException(StatusCode.STATUS_CODE_INVALID_VERSION);
		}
		else {
			SubscribeTableParameters.serialize(builder, parameters);
		}
	}
}
