/*
 * Writes subscription filter parameters. It needs message version 3 or later. It writes the filter
 * type as one unsigned byte and then, only for the include or exclude filter types, the event type
 * list.
 */
package com.ralnotro.contentplatform.contentgatewayapi.common;

import com.ralnotro.middleware.StatusCode;
import com.ralnotro.middleware.activbase.MessageBuilder;
import com.ralnotro.middleware.activbase.MiddlewareException;

public class SubscribeParametersSerializer {
	public static void serialize(MessageBuilder builder, SubscribeParameters parameters) throws MiddlewareException {
		byte filterParametersType = (byte)parameters.type.getId();
		// Versions below 3 fail with STATUS_CODE_INVALID_VERSION before anything is appended to
		// the builder.
		if (builder.getMessageVersion() < 3) {
			throw new MiddlewareException(StatusCode.STATUS_CODE_INVALID_VERSION);
		}
		else {
			builder.appendUByte(filterParametersType);
			if (SubscribeParameters.Type.TYPE_EVENT_TYPE_FILTER_INCLUDE_LIST == parameters.type ||
				SubscribeParameters.Type.TYPE_EVENT_TYPE_FILTER_EXCLUDE_LIST == parameters.type) {
				EventTypeListSerializer.serialize(builder, parameters.eventTypeList);
			}
		}
	}
}
