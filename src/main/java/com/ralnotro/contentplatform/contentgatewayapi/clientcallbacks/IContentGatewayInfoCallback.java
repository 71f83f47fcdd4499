package com.ralnotro.contentplatform.contentgatewayapi.clientcallbacks;

import com.ralnotro.contentplatform.contentgatewayapi.ContentGatewayInfo;

/**
 * Receives the changes of the Content Gateway's information.
 */
public interface IContentGatewayInfoCallback
{
    void onContentGatewayInfoUpdate(ContentGatewayInfo contentGatewayInfo);
}
