package com.ralnotro.contentplatform.contentgatewayapi.common;

import com.ralnotro.contentplatform.contentgatewayapi.requestparameters.NewsResponseParameters;
import com.ralnotro.middleware.activbase.MessageValidator;
import com.ralnotro.middleware.activbase.MiddlewareException;

/**
 * The wire layout is the one NewsResponseParameters.deserialize reads: the story list
 * (NewsStoryListSerializer), then the subscription cookie as a 32-bit little-endian value.
 */
public class NewsResponseParametersSerializer {

    /**
     * With clearStoryList true the stories of earlier response parts are dropped first; otherwise
     * the new stories are appended to them.
     */
    public static void deserialize(MessageValidator messageValidator, NewsResponseParameters responseParameters, boolean clearStoryList) throws MiddlewareException {
        if (clearStoryList) {
            responseParameters.storyList.clear();
        }
        NewsResponseParameters.deserialize(messageValidator, responseParameters);
    }
}
