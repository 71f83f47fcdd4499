// Stands in for the Content Gateway's permissioning: permission entries and users' permissions from stubs/data, sent as permission contexts and pushed when they change.
package com.ralnotro.contentplatform.standin;

import com.ralnotro.contentplatform.contentgatewayapi.metadatamessages.GetPermissionContextRequest;
import com.ralnotro.contentplatform.contentgatewayapi.metadatamessages.PermissionContextResponse;
import com.ralnotro.contentplatform.contentgatewayapi.metadatamessages.PermissionContextSerializer;
import com.ralnotro.contentplatform.contentgatewayapi.metadatamessages.PermissionEntryDeleteMessage;
import com.ralnotro.contentplatform.contentgatewayapi.metadatamessages.PermissionEntryListMessage;
import com.ralnotro.contentplatform.contentgatewayapi.metadatamessages.PermissionEntrySerializer;
import com.ralnotro.contentplatform.contentgatewayapi.metadatamessages.PermissionEntryUpdateMessage;
import com.ralnotro.contentplatform.contentgatewayapi.metadatamessages.UserInfoDeleteMessage;
import com.ralnotro.contentplatform.contentgatewayapi.metadatamessages.UserInfoMessage;
import com.ralnotro.contentplatform.contentgatewayapi.metadatamessages.UserPermissionInfoSerializer;
import com.ralnotro.contentplatform.contentgatewayapi.permission.PermissionEntry;
import com.ralnotro.middleware.StatusCode;
import com.ralnotro.middleware.activbase.MessageBuilder;
import com.ralnotro.middleware.activbase.MessageValidator;
import com.ralnotro.middleware.activbase.MiddlewareException;
import com.ralnotro.middleware.fieldtypes.UInt;
import com.ralnotro.middleware.genericmessage.Field;
import com.ralnotro.middleware.genericmessage.FieldContainer;
import com.ralnotro.middleware.genericmessage.FieldTraits;
import com.ralnotro.middleware.genericmessage.FieldType;
import com.ralnotro.middleware.genericmessage.MessageReference;
import com.ralnotro.middleware.genericmessage.MessageStorage;
import com.ralnotro.middleware.system.HeapMessage;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Permission entries (permissions.txt: a line per permission id and level, or closed user group)
 * and users' permissions (user-permissions.txt) answer '\u2125' (context with the entry list) and
 * '\u2126' (user info alone). Standard input lines change them and push the change to every
 * session: {@code entry} and a permissions.txt line, {@code entry-delete id},
 * {@code permissions-reload} (the whole list from the file), {@code user} and a
 * user-permissions.txt line, {@code user-delete userId}.
 */
class PermissionService
{
    // Fields of a UserInfo (metadatamessages.UserInfo.UserInfoSerializer is package-private).
    private static final Field userIdField = new Field((short) 1, FieldType.STRING, FieldTraits.NonDefaultedOptionalTraits);
    private static final Field userPermissionInfoField = new Field((short) 4, UserInfoMessage.userInfoField.getContentTypeHelper(), FieldTraits.NonDefaultedOptionalTraits);
    private static final Field symbolSubscriptionQuotaField = new Field((short) 13, FieldType.ACTIV_UINT, FieldTraits.NonDefaultedOptionalTraits);

    private final ContentGatewayStandIn standIn;
    /** Permission id -> level (or C and a closed user group id) -> its line. */
    private final TreeMap<Character, Map<String, String[]>> entries = new TreeMap<Character, Map<String, String[]>>();
    /** Permissioning user id -> its line. */
    private final Map<String, String[]> users = new HashMap<String, String[]>();

    PermissionService(ContentGatewayStandIn standIn) throws IOException
    {
        this.standIn = standIn;
        loadEntries();
        for (String[] user : standIn.readTable("user-permissions.txt"))
            users.put(user[0], user);
        standIn.register('\u2125', (session, request) -> session.reply(request, StatusCode.STATUS_CODE_SUCCESS, context(request, true)));
        standIn.register('\u2126', (session, request) -> session.reply(request, StatusCode.STATUS_CODE_SUCCESS, context(request, false)));
        standIn.register("entry", words -> {
            char permissionId = putEntry(Arrays.copyOfRange(words, 1, words.length));
            standIn.push('\u2119', message(PermissionEntryUpdateMessage.permissionEntryField, entry(permissionId)));
        });
        standIn.register("entry-delete", words -> {
            char permissionId = (char) Integer.parseInt(words[1]);
            synchronized (this)
            {
                entries.remove(permissionId);
            }
            standIn.push('\u211a', message(PermissionEntryDeleteMessage.permissionIdField, permissionId));
        });
        standIn.register("permissions-reload", words -> {
            try
            {
                loadEntries();
            }
            catch (IOException e)
            {
                throw new UncheckedIOException(e);
            }
            standIn.push('\u2118', message(PermissionEntryListMessage.permissionEntryListField, entryList()));
        });
        standIn.register("user", words -> {
            String[] user = Arrays.copyOfRange(words, 1, words.length);
            synchronized (this)
            {
                users.put(user[0], user);
            }
            standIn.push('\u211b', message(UserInfoMessage.userInfoField, userInfo(user)));
        });
        standIn.register("user-delete", words -> {
            synchronized (this)
            {
                users.remove(words[1]);
            }
            standIn.push('\u211c', message(UserInfoDeleteMessage.userIdField, words[1]));
        });
    }

    private synchronized void loadEntries() throws IOException
    {
        entries.clear();
        for (String[] row : standIn.readTable("permissions.txt"))
            putEntry(row);
    }

    private synchronized char putEntry(String[] row)
    {
        char permissionId = (char) Integer.parseInt(row[0]);
        entries.computeIfAbsent(permissionId, id -> new TreeMap<String, String[]>()).put(row[2], row);
        return permissionId;
    }

    /** The context of the requested user, with or without the entry list; INVALID_USER for an unknown user. */
    private synchronized MessageBuilder context(HeapMessage request, boolean withEntryList) throws MiddlewareException
    {
        MessageStorage messageStorage = new MessageStorage();
        messageStorage.deserialize(new MessageValidator(request.getMessage(), request.getLength()), GetPermissionContextRequest.fieldsMap);
        String[] user = users.get((String) messageStorage.get(GetPermissionContextRequest.userIdField));
        if (user == null)
            throw new MiddlewareException(StatusCode.STATUS_CODE_INVALID_USER);
        if (!withEntryList)
            return message(UserInfoMessage.userInfoField, userInfo(user));
        return message(PermissionContextResponse.permissionContextField, new FieldContainer[] {
                new Field.Reference(PermissionContextSerializer.permissionEntryListField, entryList()),
                new Field.Reference(PermissionContextSerializer.userInfoField, userInfo(user)) });
    }

    /** A generic message of one field. */
    private static MessageBuilder message(Field field, Object value) throws MiddlewareException
    {
        MessageBuilder messageBuilder = new MessageBuilder();
        MessageReference.serialize(messageBuilder, null, new FieldContainer[] { new Field.Reference(field, value) });
        return messageBuilder;
    }

    /** The entries indexed by permission id, as the client keeps them: an id without lines has an entry of its id alone. */
    private synchronized List<FieldContainer[]> entryList()
    {
        List<FieldContainer[]> entryList = new ArrayList<FieldContainer[]>();
        for (int permissionId = 0; permissionId < (entries.isEmpty() ? 0 : entries.lastKey() + 1); ++permissionId)
            entryList.add(entry((char) permissionId));
        return entryList;
    }

    private synchronized FieldContainer[] entry(char permissionId)
    {
        String name = null;
        Map<Character, List<Character>> cugIdMap = new TreeMap<Character, List<Character>>();
        List<FieldContainer[]> permissionLevelInfoList = new ArrayList<FieldContainer[]>();
        for (String[] row : entries.getOrDefault(permissionId, new TreeMap<String, String[]>()).values())
        {
            name = row[1];
            List<Character> fieldIdList = new ArrayList<Character>();
            for (String fieldId : row[3].split(","))
                fieldIdList.add((char) Integer.parseInt(fieldId));
            if (row[2].startsWith("C"))
                cugIdMap.put((char) Integer.parseInt(row[2].substring(1)), fieldIdList);
            else
                permissionLevelInfoList.add(new FieldContainer[] {
                        new Field.Reference(PermissionEntry.PermissionLevelInfoSerializer.permissionLevelField, Short.valueOf(row[2])),
                        new Field.Reference(PermissionEntry.PermissionLevelInfoSerializer.fieldIdListField, fieldIdList),
                        new Field.Reference(PermissionEntry.PermissionLevelInfoSerializer.permissionExpressionField,
                                row.length > 4 ? String.join(" ", Arrays.copyOfRange(row, 4, row.length)) : null) });
        }
        return new FieldContainer[] {
                new Field.Reference(PermissionEntrySerializer.permissionIdField, permissionId),
                new Field.Reference(PermissionEntrySerializer.nameField, name),
                new Field.Reference(PermissionEntrySerializer.cugIdMapField, cugIdMap),
                new Field.Reference(PermissionEntrySerializer.permissionLevelInfoListField, permissionLevelInfoList) };
    }

    /** A user line: user id, symbol subscription quota, then id:levels per permission id and C and a closed user group id. */
    private static FieldContainer[] userInfo(String[] user) throws MiddlewareException
    {
        Map<Character, FieldContainer[]> permissionIdMap = new TreeMap<Character, FieldContainer[]>();
        List<Character> cugIdList = new ArrayList<Character>();
        for (String permission : Arrays.copyOfRange(user, 2, user.length))
        {
            if (permission.startsWith("C"))
                cugIdList.add((char) Integer.parseInt(permission.substring(1)));
            else
            {
                String[] idAndLevels = permission.split(":");
                List<Short> permissionLevelList = new ArrayList<Short>();
                for (String level : idAndLevels[1].split(","))
                    permissionLevelList.add(Short.valueOf(level));
                permissionIdMap.put((char) Integer.parseInt(idAndLevels[0]), new FieldContainer[] {
                        new Field.Reference(UserPermissionInfoSerializer.UserPermissionIdLevelInfoSerializer.permissionLevelListField, permissionLevelList) });
            }
        }
        return new FieldContainer[] {
                new Field.Reference(userIdField, user[0]),
                new Field.Reference(userPermissionInfoField, new FieldContainer[] {
                        new Field.Reference(UserPermissionInfoSerializer.permissionIdMapField, permissionIdMap),
                        new Field.Reference(UserPermissionInfoSerializer.cugIdListField, cugIdList) }),
                new Field.Reference(symbolSubscriptionQuotaField, new UInt(Long.parseLong(user[1]))) };
    }
}
