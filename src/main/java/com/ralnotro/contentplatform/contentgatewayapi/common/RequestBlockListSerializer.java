/*
 * Writes a request block list as an unsigned-byte count followed by each block's own encoding.
 */
package com.ralnotro.contentplatform.contentgatewayapi.common;

import com.ralnotro.middleware.activbase.MessageBuilder;
import com.ralnotro.middleware.activbase.MiddlewareException;

import java.util.List;

public class RequestBlockListSerializer {

	public static void serialize(MessageBuilder messageBuilder, List<RequestBlock> requestBlockList) throws MiddlewareException {
		messageBuilder.appendUByte((short) requestBlockList.size());

		// Blocks are written in index order after their count.
		for (int i = 0; i < requestBlockList.size(); i++) {
			requestBlockList.get(i).serialize(messageBuilder);
		}

	}

}
