package com.ralnotro.contentplatform.contentgatewayapi.clientcallbacks;

import com.ralnotro.middleware.system.HeapMessage;

/**
 * Receives the responses to posted symbol directory requests.
 */
public interface ISymbolDirectoryResponsesCallback
{
    void onGetSymbolsResponse(HeapMessage response);
}
