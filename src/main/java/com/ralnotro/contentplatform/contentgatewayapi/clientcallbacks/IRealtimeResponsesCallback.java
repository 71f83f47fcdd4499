/*
 * One method per posted request kind (equal, first, last, match, pattern, next, previous) gets the
 * undecoded HeapMessage of its answer; onRecordUpdate likewise gets pushed updates undecoded.
 */
package com.ralnotro.contentplatform.contentgatewayapi.clientcallbacks;

import com.ralnotro.middleware.system.HeapMessage;

/**
 * Receives the responses to posted real-time requests and the pushed record updates.
 */
public interface IRealtimeResponsesCallback
{
    void onGetEqualResponse(HeapMessage response);

    void onGetFirstResponse(HeapMessage response);

    void onGetLastResponse(HeapMessage response);

    void onGetMatchResponse(HeapMessage response);

    void onGetPatternResponse(HeapMessage response);

    void onGetNextResponse(HeapMessage response);

    void onGetPreviousResponse(HeapMessage response);

    void onRecordUpdate(HeapMessage update);
}
