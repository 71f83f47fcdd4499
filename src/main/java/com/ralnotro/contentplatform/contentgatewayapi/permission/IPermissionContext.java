package com.ralnotro.contentplatform.contentgatewayapi.permission;

import com.ralnotro.contentplatform.contentgatewayapi.common.UserRecord;
import com.ralnotro.middleware.activbase.MiddlewareException;
import com.ralnotro.middleware.fieldtypes.BinaryString;

import java.util.List;

/**
 * Permissions of one user: which fields of data carrying given permission ids the user may see.
 */
public interface IPermissionContext
{
    /**
     * Returns the fields the user may see for one permission id.
     *
     * @param permissionLevel the requested permission levels in order of preference (0xFF: any
     *                        level, lowest first); on return element 0 holds the level granted,
     *                        or 0xFF if none
     * @param permissionId    permission id
     * @return the field ids the user may see (empty if none)
     * @throws MiddlewareException if a permission expression is malformed
     */
    FieldIdBitmap getFieldIdBitmap(
            short[]         permissionLevel,
            char            permissionId)
            throws MiddlewareException;

    /**
     * Returns the fields the user may see for a list of permission ids held as u16 LE values in a
     * binary string.
     *
     * @see #getFieldIdBitmap(short[], char)
     */
    FieldIdBitmap getFieldIdBitmap(
            short[]                 permissionLevel,
            BinaryString            permissionIdBinaryStringList)
            throws MiddlewareException;

    /**
     * Returns the fields the user may see for a list of permission ids.
     *
     * @see #getFieldIdBitmap(short[], char)
     */
    FieldIdBitmap getFieldIdBitmap(
            short[]                 permissionLevel,
            List<Character>         permissionIdList)
            throws MiddlewareException;

    /**
     * @return the user's record
     */
    UserRecord getUserRecord();

    /**
     * @return the ids of all known permission entries
     */
    List<Character> getPermissionIdList();
}
