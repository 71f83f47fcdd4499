/*
 * Holds one user's info and a reference to the permission entry list, and answers field-bitmap
 * queries by loading permission ids into a PermissionExpression built over that list and
 * evaluating it against the user's permission info. setPermissionEntryList and setUserInfo must
 * both run before any getFieldIdBitmap or getSymbolSubscriptionQuota call, since those read the
 * expression and the user info. Every method synchronizes on the instance, because one expression
 * object is reset and reinitialized on each query and the id list is filled lazily. Replacing the
 * entry list rebuilds the expression and discards the cached id list.
 */
package com.ralnotro.contentplatform.contentgatewayapi;

import com.ralnotro.contentplatform.contentgatewayapi.common.PermissionInfo;
import com.ralnotro.contentplatform.contentgatewayapi.common.UserRecord;
import com.ralnotro.contentplatform.contentgatewayapi.metadatamessages.UserInfo;
import com.ralnotro.contentplatform.contentgatewayapi.permission.FieldIdBitmap;
import com.ralnotro.contentplatform.contentgatewayapi.permission.IPermissionContext;
import com.ralnotro.contentplatform.contentgatewayapi.permission.PermissionEntry;
import com.ralnotro.contentplatform.contentgatewayapi.permission.PermissionExpression;
import com.ralnotro.middleware.activbase.MiddlewareException;
import com.ralnotro.middleware.fieldtypes.BinaryString;
import com.ralnotro.middleware.fieldtypes.UInt;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements IPermissionContext interface and contains information about user permissions.
 */
@SuppressWarnings({"SynchronizeOnNonFinalField", "ForLoopReplaceableByForEach", "WeakerAccess"})
public class PermissionContext implements IPermissionContext
{
    //============================================================================================
    private UserInfo                    userInfo;
    // Indexed by permission id; slots may be null where an entry was deleted or never set.
    private List<PermissionEntry>       permissionEntryList;
    // A single instance reused by every getFieldIdBitmap overload, so its state is only valid
    // within one synchronized call.
    private PermissionExpression        permissionExpression;
    // Built on demand from permissionEntryList, and built again after each setPermissionEntryList.
    private List<Character>             permissionIdList = new ArrayList<Character>();

    //============================================================================================
    @Override
    public synchronized FieldIdBitmap getFieldIdBitmap(
            short[]         permissionLevel,
            char            permissionId)
            throws MiddlewareException
    {
        // Reset comes before initialize so ids loaded by an earlier query do not leak into this
        // one.
        this.permissionExpression.reset();
        this.permissionExpression.initialize(permissionId);

        // Throws a NullPointerException if setUserInfo has not yet been called.
        return this.permissionExpression.getFieldIdBitmap(this.userInfo.userPermissionInfo, permissionLevel);
    }

    //============================================================================================
    @Override
    public synchronized FieldIdBitmap getFieldIdBitmap(
            short[]                 permissionLevel,
            BinaryString            permissionIdBinaryStringList)
            throws MiddlewareException
    {
        this.permissionExpression.reset();
        // Reads ids straight from the BinaryString's backing bytes, limited to its reported size.
        this.permissionExpression.initialize(
                permissionIdBinaryStringList.getData(),
                permissionIdBinaryStringList.getSize(),
                0,
                0);

        return this.permissionExpression.getFieldIdBitmap(this.userInfo.userPermissionInfo, permissionLevel);
    }

    //============================================================================================
    @Override
    public synchronized FieldIdBitmap getFieldIdBitmap(
            short[]                 permissionLevel,
            List<Character>         permissionIdList)
            throws MiddlewareException
    {
        // Same reset-then-initialize order as the other overloads, here with ids already split
        // into a list.
        this.permissionExpression.reset();
        this.permissionExpression.initialize(permissionIdList);

        return this.permissionExpression.getFieldIdBitmap(this.userInfo.userPermissionInfo, permissionLevel);
    }

    //============================================================================================
    @Override
    public synchronized UserRecord getUserRecord()
    {
        // The stored UserInfo itself is returned as the UserRecord, so callers see later changes
        // made through setUserInfo only if they call again.
        return this.userInfo;
    }

    //============================================================================================
    @Override
    public synchronized List<Character> getPermissionIdList()
    {
        // Filled while empty; setPermissionEntryList starts a new, empty list.
        if (this.permissionIdList.size() == 0 &&
            this.permissionEntryList != null)
        {
            // Ids are added in list order; for entries at indexes 0, 2 and 5 with nulls between,
            // the result is the three ids of those entries, so positions in this list do not match
            // entry indexes.
            for (PermissionEntry permissionEntry : this.permissionEntryList)
            {
                if (permissionEntry != null)
                    this.permissionIdList.add(permissionEntry.getPermissionId());
            }
        }

        // Returns the field's list object, which stays the same until the next
        // setPermissionEntryList.
        return this.permissionIdList;
    }

    //============================================================================================
    synchronized void populatePermissionInfo(PermissionInfo permissionInfo)
    {
        // Hands over the current entry list so the user's permission info can be resolved against
        // it.
        this.userInfo.userPermissionInfo.populatePermissionInfo(this.permissionEntryList, permissionInfo);
    }

    //============================================================================================
    synchronized void setPermissionEntryList(List<PermissionEntry> permissionEntryList)
    {
        // The list is held by reference, not copied; PermissioningCache passes fresh lists rather
        // than changing one in place.
        this.permissionEntryList = permissionEntryList;
        // A fresh empty list makes the next getPermissionIdList rebuild ids from the new entries.
        this.permissionIdList = new ArrayList<Character>();
        // The expression is tied to one entry list, so it must be rebuilt whenever the list
        // changes.
        this.permissionExpression = new PermissionExpression(this.permissionEntryList);
    }

    //============================================================================================
    synchronized void setUserInfo(UserInfo userInfo)
    {
        // Replaces the user info used by later bitmap and quota queries; the entry list is
        // untouched.
        this.userInfo = userInfo;
    }

    //============================================================================================
    synchronized UInt getSymbolSubscriptionQuota()
    {
        // Reads from the same UserInfo as the bitmap queries, so setUserInfo must have been
        // called.
        return this.userInfo.symbolSubscriptionQuota;
    }
}
