/*
 * Ties the news request helper to one fixed request char and gives callers named request and
 * response parameter types for news stories.
 */
package com.ralnotro.contentplatform.contentgatewayapi;

import com.ralnotro.contentplatform.contentgatewayapi.requestparameters.NewsRequestParameters;
import com.ralnotro.contentplatform.contentgatewayapi.requestparameters.NewsResponseParameters;

/**
 * Request to retrieve news stories from Activ Content.
 */
public class GetNewsStories extends NewsRequestHelper {
	
	public static class RequestParameters extends NewsRequestParameters {} 
	public static class ResponseParameters extends NewsResponseParameters {}

	/**
	 * Package-private, so code outside this package cannot create one with new.
	 */
	GetNewsStories() {
		super('\u211b');
	}
	
}
