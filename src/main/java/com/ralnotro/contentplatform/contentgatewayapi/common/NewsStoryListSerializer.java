package com.ralnotro.contentplatform.contentgatewayapi.common;

import com.ralnotro.contentplatform.contentgatewayapi.requestparameters.NewsStory;
import com.ralnotro.middleware.activbase.MessageHandler;
import com.ralnotro.middleware.activbase.MessageValidator;
import com.ralnotro.middleware.activbase.MiddlewareException;

import java.util.List;

/**
 * The wire layout is an 8-bit story count, then per story: the FieldData (FieldDataSerializer), the
 * symbol string, an 8-bit permission id count and each permission id as a 16-bit little-endian
 * value.
 */
public class NewsStoryListSerializer {

    /**
     * The count is read before any clearing, so a failure there leaves the list untouched. Stories
     * are appended in wire order.
     */
    public static void deserialize(MessageValidator messageValidator, List<NewsStory> storyList, boolean clearStoryList) throws MiddlewareException {
        int count = messageValidator.validateUnsignedBinaryIntegralByte();

        if (clearStoryList) {
            storyList.clear();
        }
        for (int i = 0; i < count; ++i) {
            NewsStory newsStory = new NewsStory();
            deserialize(messageValidator, newsStory);
            storyList.add(newsStory);
        }
    }

    /**
     * Reads one story; its permission id list is replaced.
     */
    static void deserialize(MessageValidator messageValidator, NewsStory newsStory) throws MiddlewareException {
        FieldDataSerializer.deserialize(messageValidator, newsStory.fieldData);
        newsStory.symbol = messageValidator.validateString();

        int count = messageValidator.validateUnsignedBinaryIntegralByte();
        newsStory.permissionIdList.clear();
        for (int i = 0; i < count; ++i) {
            newsStory.permissionIdList.add(messageValidator.validateUnsignedBinaryIntegralShort(MessageHandler.Endian.ENDIAN_LITTLE));
        }
    }
}
