/*
 * Reads a NEWS response from a message. The static deserialize fills the given object's story list
 * first, then reads the subscription cookie as a little-endian unsigned 32-bit value.
 */
package com.ralnotro.contentplatform.contentgatewayapi.requestparameters;

import com.ralnotro.contentplatform.contentgatewayapi.common.NewsStoryListSerializer;
import com.ralnotro.middleware.activbase.MessageHandler;
import com.ralnotro.middleware.activbase.MessageValidator;
import com.ralnotro.middleware.activbase.MiddlewareException;

import java.util.ArrayList;
import java.util.List;

/**
 * This class contains parameters which are specific to the NEWS response.
 *
 */
public class NewsResponseParameters {
    public static void deserialize(MessageValidator messageValidator, NewsResponseParameters responseParameters) throws MiddlewareException {
        NewsStoryListSerializer.deserialize(messageValidator, responseParameters.storyList, false);
        // The cookie is stored in a long because an unsigned 32-bit value can exceed the range of
        // int.
        responseParameters.subscriptionCookie = messageValidator.validateUnsignedBinaryIntegralInt(MessageHandler.Endian.ENDIAN_LITTLE);
    }

    /** Subscription cookie */
    public long subscriptionCookie = 0xFFFFFFFFL;
    public List<NewsStory> storyList = new ArrayList<NewsStory>();
}
