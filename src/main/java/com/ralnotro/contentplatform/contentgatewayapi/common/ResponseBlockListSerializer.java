package com.ralnotro.contentplatform.contentgatewayapi.common;

import com.ralnotro.middleware.activbase.MessageValidator;
import com.ralnotro.middleware.activbase.MiddlewareException;

import java.util.List;

public class ResponseBlockListSerializer {

	/**
	 * Deserializes a ResponseBlockList from a MessageValidator.
	 * 
	 * @param messageValidator
	 *            A message validator.
	 * @param results
	 *            Container for the decoded blocks.
	 * @param clearResponseBlockList
	 *            Whether to clear results container.
	 * @throws MiddlewareException
	 *             if an error occurred during validation.
	 */
	public static void deserialize(MessageValidator messageValidator,
			List<ResponseBlock> results, boolean clearResponseBlockList)
			throws MiddlewareException {

		// The count is a single unsigned byte, so at most 255 blocks follow. It is read before any
		// clearing, so a failure here leaves results untouched.
		int numberOfResultBlocks = messageValidator
				.validateUnsignedBinaryIntegralByte();

		if (clearResponseBlockList) {
			results.clear();
		}
		// Blocks are added in wire order. When clearing is off, they go after the existing
		// entries.
		for (int i = 0; i < numberOfResultBlocks; ++i) {
			final ResponseBlock resultBlock = new ResponseBlock();
			ResponseBlockSerializer.deserialize(messageValidator, resultBlock);
			results.add(resultBlock);
		}
	}
}
