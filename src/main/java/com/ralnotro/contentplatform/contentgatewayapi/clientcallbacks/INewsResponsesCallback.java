package com.ralnotro.contentplatform.contentgatewayapi.clientcallbacks;

import com.ralnotro.middleware.system.HeapMessage;

/**
 * Receives the responses to posted news requests and the pushed news updates.
 */
public interface INewsResponsesCallback
{
    void onGetNewsStoriesResponse(HeapMessage response);

    void onNewsUpdate(HeapMessage update);
}
