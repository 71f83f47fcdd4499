/*
 * Two notifications, one for feed and one for dynamic conflation, each handed the information
 * object that describes the new state.
 */
package com.ralnotro.contentplatform.contentgatewayapi.clientcallbacks;

import com.ralnotro.contentplatform.contentgatewayapi.DynamicConflationInfo;
import com.ralnotro.contentplatform.contentgatewayapi.FeedConflationInfo;

/**
 * Receives the changes of feed and dynamic conflation.
 */
public interface IConflationInfoCallback
{
    void onFeedConflationChange(FeedConflationInfo feedConflationInfo);

    void onDynamicConflationChange(DynamicConflationInfo dynamicConflationInfo);
}
