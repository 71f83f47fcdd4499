package com.ralnotro.contentplatform.contentgatewayapi.common;

import com.ralnotro.contentplatform.contentgatewayapi.requestparameters.NewsStory;

/**
 * A news story pushed on a news subscription (message type '\u210e'). It has the fields of a
 * NewsStory and the same wire layout, read by NewsUpdateSerializer.
 */
public class NewsUpdate extends NewsStory {
}
