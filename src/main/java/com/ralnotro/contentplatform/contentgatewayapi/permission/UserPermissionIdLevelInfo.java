package com.ralnotro.contentplatform.contentgatewayapi.permission;

import java.util.ArrayList;
import java.util.List;

/**
 * What a user holds for one permission id: the permission levels the user is entitled to. Read
 * with the fields of UserPermissionInfoSerializer.
 */
public class UserPermissionIdLevelInfo
{
    public List<Short>  permissionLevelList = new ArrayList<Short>();

    //============================================================================================
    /**
     * @return true if the user is entitled to the given permission level
     */
    public boolean hasPermissionLevel(short permissionLevel)
    {
        return this.permissionLevelList.contains(permissionLevel);
    }
}
