package com.ralnotro.contentplatform.contentgatewayapi.common;

import com.ralnotro.middleware.activbase.MessageValidator;
import com.ralnotro.middleware.activbase.MiddlewareException;

/**
 * The wire layout is one news story as NewsStoryListSerializer describes it, with no count before
 * it.
 */
public class NewsUpdateSerializer {

    public static void deserialize(MessageValidator messageValidator, NewsUpdate newsUpdate) throws MiddlewareException {
        NewsStoryListSerializer.deserialize(messageValidator, newsUpdate);
    }
}
