package com.ralnotro.contentplatform.contentgatewayapi.clientcallbacks;

/**
 * Receives the changes of the permission contexts; an empty user id stands for every user.
 */
public interface IPermissionContextChangeCallback
{
    void onPermissionContextUpdate(String userId);

    void onPermissionContextDelete(String userId);
}
