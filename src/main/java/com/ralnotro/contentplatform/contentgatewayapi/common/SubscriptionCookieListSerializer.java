/*
 * Writes and reads a list of subscription cookies. On the wire this is a little-endian unsigned
 * 4-byte count followed by one little-endian unsigned 4-byte value per cookie. Reading appends to
 * the caller's list, and clears it first only when asked.
 */
package com.ralnotro.contentplatform.contentgatewayapi.common;

import com.ralnotro.middleware.activbase.MessageBuilder;
import com.ralnotro.middleware.activbase.MessageHandler;
import com.ralnotro.middleware.activbase.MessageValidator;
import com.ralnotro.middleware.activbase.MiddlewareException;

import java.util.List;

public class SubscriptionCookieListSerializer {
	
	public static void serialize(MessageBuilder builder, List<Long> subscriptionCookies) 
			throws MiddlewareException {
		builder.appendUInt(subscriptionCookies.size(), MessageHandler.Endian.ENDIAN_LITTLE);
		for(long cookie : subscriptionCookies) {
			builder.appendUInt(cookie, MessageHandler.Endian.ENDIAN_LITTLE);
		}
	}
	
	public static void deserialize(MessageValidator messageValidator, List<Long> list, boolean shouldClearContainer)
        throws MiddlewareException {
			// The count is accepted only in 0..65535, and each cookie in the whole unsigned 4-byte range.
			long count = messageValidator.validateUnsignedBinaryIntegralInt(
	                    0L, 
	                    65535L, // 2^16-1
	                    MessageHandler.Endian.ENDIAN_LITTLE);
		
			// The list is cleared only after the count has been validated, so a bad count leaves
			// the existing contents untouched. If a later cookie read fails, the list keeps the
			// cookies already added.
			if(shouldClearContainer) {
				list.clear();
			}
			for(int i=0; i<count; i++) {
				long cookie = messageValidator.validateUnsignedBinaryIntegralInt(MessageHandler.Endian.ENDIAN_LITTLE);
				list.add(cookie);
			}
		}
}
