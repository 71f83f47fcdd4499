/*
 * Keeps one PermissionContext per user id and one permission entry list that every context points
 * to. Entry changes are made on a copy of the list, and the copy is then given to every context
 * and stored as the cache's list, so a list a context already holds is not altered in place. User
 * info arrives either by update and delete calls or by getUserInfo, which sends a request through
 * ContentGatewayClient and builds a new context from the reply. reset drops all contexts and
 * starts an empty list.
 */
package com.ralnotro.contentplatform.contentgatewayapi;

import com.ralnotro.contentplatform.contentgatewayapi.metadatamessages.GetPermissionContextRequest;
import com.ralnotro.contentplatform.contentgatewayapi.metadatamessages.PermissionContextResponse;
import com.ralnotro.contentplatform.contentgatewayapi.metadatamessages.PermissionContextSerializer;
import com.ralnotro.contentplatform.contentgatewayapi.metadatamessages.UserInfo;
import com.ralnotro.contentplatform.contentgatewayapi.metadatamessages.UserInfoMessage;
import com.ralnotro.contentplatform.contentgatewayapi.permission.PermissionEntry;
import com.ralnotro.middleware.StatusCode;
import com.ralnotro.middleware.activbase.MessageBuilder;
import com.ralnotro.middleware.activbase.MessageValidator;
import com.ralnotro.middleware.activbase.MiddlewareException;
import com.ralnotro.middleware.genericmessage.Field;
import com.ralnotro.middleware.genericmessage.FieldContainer;
import com.ralnotro.middleware.genericmessage.MessageReference;
import com.ralnotro.middleware.genericmessage.MessageStorage;
import com.ralnotro.middleware.system.HeapMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Supported routines:
 * <pre>
 *      - Create/delete/update user meta data objects.
 *      - Create/delete/update permission meta data objects.
 * </pre>
 */
@SuppressWarnings("WeakerAccess")
class PermissioningCache
{
    //============================================================================================
    Map<String, PermissionContext>    userPermissionContextMap = new ConcurrentHashMap<String, PermissionContext>();
    /**
     * Volatile so a thread reading the field sees the latest list swapped in by
     * updateAllPermissionEntryListPointers or reset.
     */
    volatile List<PermissionEntry>    permissionEntryList = new ArrayList<PermissionEntry>();
    
    //============================================================================================
    void updateUserInfo(UserInfo userInfo)
    {
        // An existing context is reused so only its user info changes and its entry list is kept.
        PermissionContext permissionContext = userPermissionContextMap.get(userInfo.userId);
        if (permissionContext == null)
        {
            permissionContext = new PermissionContext();
            // A new context starts with the cache's current list so it shares entries with every
            // other user.
            permissionContext.setPermissionEntryList(this.permissionEntryList);

            userPermissionContextMap.put(userInfo.userId, permissionContext);
        }

        permissionContext.setUserInfo(userInfo);
    }

    //============================================================================================
    void deleteUserInfo(String userId)
    {
        userPermissionContextMap.remove(userId);
    }
    
    //============================================================================================
    void deletePermissionEntry(Character permissionId)
    {
        // An id past the end means no entry exists there, so nothing changes; with size 5, id 7
        // returns here.
        if (permissionId >= this.permissionEntryList.size())
            return;

        List<PermissionEntry> permissionEntryList = new ArrayList<PermissionEntry>(this.permissionEntryList);
        // The slot is set to null rather than removed so later ids keep their indexes; with size
        // 5, deleting id 2 leaves size 5.
        permissionEntryList.set(permissionId, null);
        
        updateAllPermissionEntryListPointers(permissionEntryList);
    }

    //============================================================================================
    void updatePermissionEntry(PermissionEntry permissionEntry)
    {
        // Works on a copy so the list already held by contexts is left as it was.
        List<PermissionEntry> permissionEntryList = new ArrayList<PermissionEntry>(this.permissionEntryList);
        int permissionId = permissionEntry.getPermissionId();
        // Pads with nulls until the id is a valid index; with size 3 and id 5 it adds three nulls,
        // giving size 6, then index 5 is overwritten by the entry.
        while (permissionId >= permissionEntryList.size())
            permissionEntryList.add(null);

        permissionEntryList.set(permissionId, permissionEntry);

        updateAllPermissionEntryListPointers(permissionEntryList);
    }

    //============================================================================================
    void updatePermissionEntryList(List<PermissionEntry> permissionEntryList)
    {
        // The given list is used as is, not copied.
        updateAllPermissionEntryListPointers(permissionEntryList);
    }
    
    //============================================================================================
    private void updateAllPermissionEntryListPointers(List<PermissionEntry> permissionEntryList)
    {
        // Each context rebuilds its expression and id list from the new list.
        for (PermissionContext permissionContext : userPermissionContextMap.values())
            permissionContext.setPermissionEntryList(permissionEntryList);

        this.permissionEntryList = permissionEntryList;
    }

   //============================================================================================
    void getUserInfo
    (
        ContentGatewayClient    contentGatewayClient,
        boolean                 shouldRequestPermissionEntryList,
        String                  userId
     )
    throws MiddlewareException
    {
        // request with or without the permission entry list
        char messageType = shouldRequestPermissionEntryList ?
                            '\u2125' :
                            '\u2126';

        MessageBuilder requestMessageBuilder = new MessageBuilder();

        // The request carries only the user id.
        MessageReference.serialize(
                requestMessageBuilder,
                GetPermissionContextRequest.fieldsMap,
                new FieldContainer[] { new Field.Reference(GetPermissionContextRequest.userIdField, userId)});

        List<HeapMessage> responseMessageList = new ArrayList<HeapMessage>();
        
        // Blocks until a reply or the 3000 timeout passes; any status other than success is thrown
        // below.
        StatusCode statusCode = contentGatewayClient.sendRequest(
                messageType,
                requestMessageBuilder,
                responseMessageList,
                3000);

        if (statusCode != StatusCode.STATUS_CODE_SUCCESS)
            throw new MiddlewareException(statusCode);

        // On success the first reply is taken as the permission context or user info message.
        HeapMessage            permissionContextResponse = responseMessageList.get(0);
        MessageValidator       messageValidator = new MessageValidator(
                permissionContextResponse.getMessage(),
                permissionContextResponse.getLength(),
                contentGatewayClient.getProtocolVersion());
        
        // A new context replaces any existing one for this user once it is stored below.
        PermissionContext permissionContext = new PermissionContext();
        if (shouldRequestPermissionEntryList)
        {
            MessageStorage   messageStorage = new MessageStorage();
            // This reply carries both the user info and the full entry list.
            messageStorage.deserialize(messageValidator, PermissionContextResponse.fieldsMap);

            MessageStorage              permissionContextStorage = (MessageStorage)messageStorage.get(
                    PermissionContextResponse.permissionContextField);
            @SuppressWarnings("unchecked")
            List<PermissionEntry>       permissionEntryList = (List<PermissionEntry>)permissionContextStorage.get(
                    PermissionContextSerializer.permissionEntryListField);

            permissionContext.setPermissionEntryList(permissionEntryList);
            permissionContext.setUserInfo((UserInfo)permissionContextStorage.get(
                    PermissionContextSerializer.userInfoField));

            // The received list becomes the shared list, so every other user's context is switched
            // to it too.
            updateAllPermissionEntryListPointers(permissionEntryList);
        }
        else
        {
            MessageStorage   messageStorage = new MessageStorage();
            messageStorage.deserialize(messageValidator, UserInfoMessage.fieldsMap);

            UserInfo userInfo = (UserInfo)messageStorage.get(UserInfoMessage.userInfoField);

            permissionContext.setUserInfo(userInfo);
            // Without a list in the reply the context uses the cache's current list.
            permissionContext.setPermissionEntryList(this.permissionEntryList);
        }

        // Stored only after deserialization succeeds, so a failed request leaves the map
        // unchanged.
        userPermissionContextMap.put(userId, permissionContext);
    }

    //============================================================================================
    void reset()
    {
        // Contexts already handed out keep their old list; only the cache forgets them.
        this.userPermissionContextMap.clear();
        this.permissionEntryList = new ArrayList<PermissionEntry>();
    }
}
