package com.ralnotro.contentplatform.contentgatewayapi;

import com.ralnotro.contentplatform.contentgatewayapi.clientcallbacks.IPermissionContextChangeCallback;
import com.ralnotro.contentplatform.contentgatewayapi.common.PermissionInfo;
import com.ralnotro.contentplatform.contentgatewayapi.permission.IPermissionContext;
import com.ralnotro.contentplatform.contentgatewayapi.permission.PermissionExpression;
import com.ralnotro.middleware.StatusCode;
import com.ralnotro.middleware.activbase.MiddlewareException;
import com.ralnotro.middleware.fieldtypes.BinaryString;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * Permissions from stubs/data/permissions.txt and user-permissions.txt: alice holds 0 at levels 0
 * and 1, 1 and 2 at level 0 and is in closed user group 5; bob holds 0 at level 1 and 2 at level 0.
 */
class PermissionTest extends StandInTest
{
    private static final short ANY = PermissionExpression.PERMISSION_LEVEL_ANY;

    @BeforeEach
    void logOn()
    {
        connect();
        client.setPermissionContextChangeCallback(new IPermissionContextChangeCallback()
        {
            public void onPermissionContextUpdate(String userId) { events.add("update " + userId); }

            public void onPermissionContextDelete(String userId) { events.add("delete " + userId); }
        });
    }

    @Test
    void readsPermissionInfo()
    {
        PermissionInfo permissionInfo = new PermissionInfo();
        assertEquals(StatusCode.STATUS_CODE_SUCCESS, ContentGatewayClient.getMetaData().getPermissionInfo(client, permissionInfo));

        assertEquals(100, permissionInfo.symbolSubscriptionQuota.getValue());
        Map<Character, PermissionInfo.PermissionIdInfo> level0 = permissionInfo.permissionLevelInfoList.get(0);
        assertEquals(List.of(1, 2, 3, 4, 5), level0.get('\0').fieldIdList);
        assertEquals("NASDAQ", level0.get('\1').name);
        assertEquals(List.of(7, 8, 9), level0.get('\2').fieldIdList);
        assertEquals(PermissionInfo.PermissionIdInfo.Type.PERMISSION_ID_TYPE_CLOSED_USER_GROUP, level0.get('\2').type);
        assertEquals(Set.of('\0'), permissionInfo.permissionLevelInfoList.get(1).keySet());
    }

    @Test
    void fieldBitmapDependsOnTheUsersPermissions() throws Exception
    {
        IPermissionContext alice = context("");
        IPermissionContext bob = context("bob");
        assertEquals("alice", alice.getUserRecord().userId);
        assertEquals(List.of('\0', '\1', '\2'), alice.getPermissionIdList());

        assertEquals("0 {1, 2, 3, 4, 5}", grant(alice, '\0'));
        assertEquals("1 {1, 2, 3}", grant(bob, '\0'));

        // entry 2 asks for "0&1", which bob lacks; closed user group 5 adds field 9 for alice
        BinaryString permissionIds = new BinaryString();
        permissionIds.set(new byte[] { 1, 0, 2, 0 }, 0, 4);
        short[] level = { ANY };
        assertEquals("{1, 2, 6, 7, 8, 9}", alice.getFieldIdBitmap(level, permissionIds).toString());
        assertEquals(0, level[0]);
        level[0] = ANY;
        assertEquals("{}", bob.getFieldIdBitmap(level, List.of('\2')).toString());
        assertEquals(ANY, level[0]);
    }

    @Test
    void levelsAreTriedInOrderAndExpressionsChecked() throws Exception
    {
        IPermissionContext alice = context("");
        short[] level = { 1, 0 };
        assertEquals("{1, 2, 3}", alice.getFieldIdBitmap(level, '\0').toString());
        assertEquals(1, level[0]);
        assertEquals("255 {}", grant(alice, '\u0007'));
        assertEquals(StatusCode.STATUS_CODE_INVALID_USER, assertThrows(MiddlewareException.class, () -> context("carol")).getStatusCode());

        standIn.command("entry 1 NASDAQ 0 1,2,6 0&");
        assertEquals("update ", nextEvent());
        assertEquals(StatusCode.STATUS_CODE_INVALID_PARAMETER,
                     assertThrows(MiddlewareException.class, () -> grant(alice, '\1')).getStatusCode());
        PermissionInfo permissionInfo = new PermissionInfo();
        assertEquals(StatusCode.STATUS_CODE_SUCCESS, ContentGatewayClient.getMetaData().getPermissionInfo(client, permissionInfo));
        assertEquals(Set.of('\0', '\2'), permissionInfo.permissionLevelInfoList.get(0).keySet());

        client.disconnect();
        assertEquals(StatusCode.STATUS_CODE_NOT_CONNECTED, ContentGatewayClient.getMetaData().getPermissionInfo(client, permissionInfo));
    }

    @Test
    void pushedEntryChangesReachContextsAndCallback() throws Exception
    {
        IPermissionContext bob = context("bob");
        assertEquals(List.of('\0', '\1', '\2'), bob.getPermissionIdList());

        standIn.command("entry 0 NYSE 1 1,2,3,4");
        assertEquals("update ", nextEvent());
        assertEquals("1 {1, 2, 3, 4}", grant(bob, '\0'));

        standIn.command("entry-delete 0");
        assertEquals("update ", nextEvent());
        assertEquals("255 {}", grant(bob, '\0'));
        assertEquals(List.of('\1', '\2'), bob.getPermissionIdList());

        standIn.command("permissions-reload");
        assertEquals("update ", nextEvent());
        assertEquals("1 {1, 2, 3}", grant(bob, '\0'));
    }

    @Test
    void pushedUserChangesReachContextsAndCallback() throws Exception
    {
        IPermissionContext bob = context("bob");

        standIn.command("user bob 50 0:0,1 1:0 2:0");
        assertEquals("update bob", nextEvent());
        assertEquals("0 {1, 2, 3, 4, 5}", grant(bob, '\0'));
        assertEquals("0 {7, 8}", grant(bob, '\2'));

        standIn.command("user-delete bob");
        assertEquals("delete bob", nextEvent());
        assertEquals(StatusCode.STATUS_CODE_INVALID_USER, assertThrows(MiddlewareException.class, () -> context("bob")).getStatusCode());
    }

    @Test
    void lookupsFromTwoThreadsKeepToTheirOwnIds() throws Exception
    {
        IPermissionContext alice = context("");
        BinaryString nasdaq = new BinaryString();
        nasdaq.set(new byte[] { 1, 0 }, 0, 2);
        Thread other = new Thread(() ->
        {
            for (int i = 0; i < 100000; ++i)
            {
                try
                {
                    String fieldIds = alice.getFieldIdBitmap(new short[] { ANY }, nasdaq).toString();
                    if (!fieldIds.equals("{1, 2, 6}"))
                        events.add(fieldIds);
                }
                catch (MiddlewareException e)
                {
                    events.add(e);
                }
            }
        });
        other.start();
        for (int i = 0; i < 100000; ++i)
            assertEquals("0 {1, 2, 3, 4, 5}", grant(alice, '\0'));
        other.join();
        assertEquals(null, events.poll());
    }

    private IPermissionContext context(String userId) throws MiddlewareException
    {
        return ContentGatewayClient.getMetaData().getPermissionContext(client, userId);
    }

    /** The level granted, at any level asked, and the fields seen for one permission id. */
    private static String grant(IPermissionContext context, char permissionId) throws MiddlewareException
    {
        short[] level = { ANY };
        String fieldIds = context.getFieldIdBitmap(level, permissionId).toString();
        return level[0] + " " + fieldIds;
    }
}
