package com.ralnotro.contentplatform.contentgatewayapi.permission;

import com.ralnotro.contentplatform.contentgatewayapi.common.PermissionInfo;
import com.ralnotro.middleware.activbase.MiddlewareException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The permissions a user holds: permission id -> the levels held, and the closed user groups the
 * user is a member of.
 */
public class UserPermissionInfo
{
    private Map<Character, UserPermissionIdLevelInfo>   permissionIdMap = new HashMap<Character, UserPermissionIdLevelInfo>();
    private List<Character>                             cugIdList = new ArrayList<Character>();

    //============================================================================================
    public void setPermissionIdMap(Map<Character, UserPermissionIdLevelInfo> permissionIdMap)
    {
        this.permissionIdMap = permissionIdMap;
    }

    //============================================================================================
    public void setCugIdList(List<Character> cugIdList)
    {
        this.cugIdList = cugIdList;
    }

    //============================================================================================
    /**
     * @return true if the user holds the permission id at any level
     */
    public boolean hasPermissionId(char permissionId)
    {
        return this.permissionIdMap.containsKey(permissionId);
    }

    //============================================================================================
    /**
     * @return true if the user holds the permission id at the given level
     */
    public boolean hasPermissionLevel(char permissionId, short permissionLevel)
    {
        UserPermissionIdLevelInfo userPermissionIdLevelInfo = this.permissionIdMap.get(permissionId);
        return userPermissionIdLevelInfo != null && userPermissionIdLevelInfo.hasPermissionLevel(permissionLevel);
    }

    //============================================================================================
    /**
     * @return true if the user is a member of the closed user group
     */
    public boolean isCugMember(char cugId)
    {
        return this.cugIdList.contains(cugId);
    }

    //============================================================================================
    /**
     * @return true if the user holds the entry's permission id at the level and the level's
     *         permission expression holds
     */
    public boolean isEntitled(PermissionEntry permissionEntry, PermissionEntry.PermissionLevelInfo permissionLevelInfo)
            throws MiddlewareException
    {
        return hasPermissionLevel(permissionEntry.getPermissionId(), permissionLevelInfo.permissionLevel) &&
               PermissionExpression.evaluate(permissionLevelInfo.permissionExpression, this);
    }

    //============================================================================================
    /**
     * Adds the fields that the closed user groups of this user see in the entry.
     *
     * @return true if any closed user group of the user is listed in the entry
     */
    boolean addCugFieldIds(PermissionEntry permissionEntry, FieldIdBitmap fieldIdBitmap)
    {
        boolean isAdded = false;
        for (Map.Entry<Character, List<Character>> cugEntry : permissionEntry.cugIdMap.entrySet())
        {
            if (!isCugMember(cugEntry.getKey()))
                continue;
            for (Character fieldId : cugEntry.getValue())
                fieldIdBitmap.set(fieldId);
            isAdded = true;
        }
        return isAdded;
    }

    //============================================================================================
    /**
     * Fills permissionInfo.permissionLevelInfoList, indexed by permission level, with a map
     * permission id -> info for every entry level the user is entitled to. A level whose
     * expression is malformed is left out.
     */
    public void populatePermissionInfo(List<PermissionEntry> permissionEntryList, PermissionInfo permissionInfo)
    {
        permissionInfo.permissionLevelInfoList.clear();
        if (permissionEntryList == null)
            return;

        for (PermissionEntry permissionEntry : permissionEntryList)
        {
            if (permissionEntry == null)
                continue;

            for (PermissionEntry.PermissionLevelInfo permissionLevelInfo : permissionEntry.permissionLevelInfoList)
            {
                try
                {
                    if (!isEntitled(permissionEntry, permissionLevelInfo))
                        continue;
                }
                catch (MiddlewareException e)
                {
                    continue;
                }

                FieldIdBitmap fieldIdBitmap = new FieldIdBitmap();
                for (Character fieldId : permissionLevelInfo.fieldIdList)
                    fieldIdBitmap.set(fieldId);

                PermissionInfo.PermissionIdInfo permissionIdInfo = new PermissionInfo.PermissionIdInfo();
                permissionIdInfo.type = addCugFieldIds(permissionEntry, fieldIdBitmap) ?
                        PermissionInfo.PermissionIdInfo.Type.PERMISSION_ID_TYPE_CLOSED_USER_GROUP :
                        PermissionInfo.PermissionIdInfo.Type.PERMISSION_ID_TYPE_STANDARD;
                permissionIdInfo.name = permissionEntry.name;
                for (int fieldId = fieldIdBitmap.nextSetBit(0); fieldId >= 0; fieldId = fieldIdBitmap.nextSetBit(fieldId + 1))
                    permissionIdInfo.fieldIdList.add(fieldId);

                while (permissionInfo.permissionLevelInfoList.size() <= permissionLevelInfo.permissionLevel)
                    permissionInfo.permissionLevelInfoList.add(new HashMap<Character, PermissionInfo.PermissionIdInfo>());
                permissionInfo.permissionLevelInfoList.get(permissionLevelInfo.permissionLevel).put(
                        permissionEntry.getPermissionId(), permissionIdInfo);
            }
        }
    }
}
