// Stands in for the Content Gateway's metadata service: tables, relationships, universal fields, gateway information, subscription info, user quotas and heartbeats, from stubs/data.
package com.ralnotro.contentplatform.standin;

import com.ralnotro.contentplatform.contentgatewayapi.ConflationType;
import com.ralnotro.contentplatform.contentgatewayapi.ContentGatewayInfo;
import com.ralnotro.contentplatform.contentgatewayapi.common.QuotaInfo;
import com.ralnotro.contentplatform.contentgatewayapi.common.SymbolId;
import com.ralnotro.contentplatform.contentgatewayapi.common.SymbolIdSerializer;
import com.ralnotro.contentplatform.contentgatewayapi.consts.TableTypes;
import com.ralnotro.contentplatform.standin.ContentGatewayStandIn.Session;
import com.ralnotro.middleware.StatusCode;
import com.ralnotro.middleware.activbase.ContentType;
import com.ralnotro.middleware.activbase.MessageBuilder;
import com.ralnotro.middleware.activbase.MessageHandler;
import com.ralnotro.middleware.activbase.MessageValidator;
import com.ralnotro.middleware.activbase.MiddlewareException;
import com.ralnotro.middleware.database.FieldSpecification;
import com.ralnotro.middleware.database.IndexSpecification;
import com.ralnotro.middleware.database.TableSpecification;
import com.ralnotro.middleware.fieldtypes.DateTime;
import com.ralnotro.middleware.fieldtypes.FieldTypeEnum;
import com.ralnotro.middleware.genericmessage.ContentTypeHelperAdapter;
import com.ralnotro.middleware.genericmessage.Field;
import com.ralnotro.middleware.genericmessage.FieldContainer;
import com.ralnotro.middleware.genericmessage.FieldTraits;
import com.ralnotro.middleware.genericmessage.FieldType;
import com.ralnotro.middleware.genericmessage.MessageReference;
import com.ralnotro.middleware.genericmessage.contenttypehelpers.AssociatedSequenceContentTypeHelper;
import com.ralnotro.middleware.genericmessage.contenttypehelpers.SequenceContentTypeHelper;
import com.ralnotro.middleware.genericmessage.contenttypehelpers.SystemInfoContentTypeHelper;
import com.ralnotro.middleware.service.SystemInfo;
import com.ralnotro.middleware.system.HeapMessage;

import java.io.IOException;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

/**
 * Answers the metadata requests from its data: table-info.txt (a line per table; a table is
 * available when tables.txt gives it records, and one restricted to a permission level is seen
 * only by a request whose permission level cutoff reaches it), universal-fields.txt (the fields
 * the tables are described with), relationships.txt, gateway.txt (the gateway information) and
 * quotas.txt. Subscription info counts the session's live subscriptions, user stats those of all
 * the user's sessions. Each session gets a heartbeat ('\u2115') with the time (UTC) every heartbeat
 * interval. Standard input lines: "gateway item value" changes a one-value item of gateway.txt
 * and pushes the gateway information ('\u210d') flagged with the service that changed;
 * "heartbeat milliseconds" sets the heartbeat interval.
 */
class MetaDataService
{
    private static final MessageHandler.Endian LE = MessageHandler.Endian.ENDIAN_LITTLE;

    /** A nested generic message, written from its field references. */
    private static final ContentTypeHelperAdapter<Void> nestedMessage = new ContentTypeHelperAdapter<Void>()
    {
        @Override
        public Void deserialize(MessageValidator messageValidator, ContentType contentType, int contentSize) throws MiddlewareException
        {
            throw new MiddlewareException(StatusCode.STATUS_CODE_NOT_SUPPORTED, "the stand-in writes nested messages only");
        }
    };
    private static final SequenceContentTypeHelper nestedMessageList = new SequenceContentTypeHelper(nestedMessage);

    /** The service that the gateway information flags a change of, by gateway.txt item. */
    private static final Map<String, Short> changeFlags = Map.of(
        "history", ContentGatewayInfo.FLAG_HISTORY_SERVICE_CHANGED,
        "symbol-directory", ContentGatewayInfo.FLAG_SYMBOL_DIRECTORY_SERVICE_CHANGED,
        "news", ContentGatewayInfo.FLAG_NEWS_SERVER_SERVICE_CHANGED,
        "state", ContentGatewayInfo.FLAG_CG_SERVICE_STATE_CHANGED);

    private final ContentGatewayStandIn standIn;
    private final TreeMap<Character, String[]> tables = new TreeMap<Character, String[]>();
    private final Set<Character> availableTables = new HashSet<Character>();
    private final TreeMap<Integer, String[]> universalFields = new TreeMap<Integer, String[]>();
    private final List<String[]> relationships;
    private final List<String[]> gateway;
    private final List<String[]> quotas;
    private final SystemInfo systemInfo = new SystemInfo();
    private final Timer timer = new Timer("ContentGatewayStandIn-heartbeat", true);
    private TimerTask heartbeat;

    MetaDataService(ContentGatewayStandIn standIn) throws IOException
    {
        this.standIn = standIn;
        for (String[] table : standIn.readTable("table-info.txt"))
            tables.put((char) Integer.parseInt(table[0]), table);
        for (String[] table : standIn.readTable("tables.txt"))
            availableTables.add((char) Integer.parseInt(table[0]));
        for (String[] field : standIn.readTable("universal-fields.txt"))
            universalFields.put(Integer.parseInt(field[0]), field);
        relationships = standIn.readTable("relationships.txt");
        gateway = standIn.readTable("gateway.txt");
        quotas = standIn.readTable("quotas.txt");
        systemInfo.populate();
        standIn.register('\u211c', this::getTableInfoList);
        standIn.register('\u211d', this::getTableSpecification);
        standIn.register('\u211f', this::getRelationshipInfoList);
        standIn.register('\u211e', this::getUniversalFieldList);
        standIn.register('\u2119', (session, request) -> session.reply(request, StatusCode.STATUS_CODE_SUCCESS, contentGatewayInfo(ContentGatewayInfo.FLAG_NONE)));
        standIn.register('\u2114', this::getSubscriptionInfo);
        standIn.register('\u2123', this::getUserStats);
        standIn.register("gateway", words -> changeGateway(words[1], words[2]));
        standIn.register("heartbeat", words -> setHeartbeatInterval(Long.parseLong(words[1])));
        for (String[] row : gateway)
        {
            if (row[0].equals("heartbeat-interval"))
                setHeartbeatInterval(Long.parseLong(row[1]));
        }
    }

    /** The tables the permission level cutoff reaches, each: number, name, code identifier, type, available, contributable. */
    private void getTableInfoList(Session session, HeapMessage request) throws MiddlewareException
    {
        short permissionLevel = validator(request).validateUnsignedBinaryIntegralByte();
        List<String[]> visible = new ArrayList<String[]>();
        for (String[] table : tables.values())
        {
            if (isVisible(table, permissionLevel))
                visible.add(table);
        }
        MessageBuilder messageBuilder = builder();
        messageBuilder.appendUShort((char) visible.size(), LE);
        for (String[] table : visible)
        {
            messageBuilder.appendUShort((char) Integer.parseInt(table[0]), LE);
            messageBuilder.appendString(name(table));
            messageBuilder.appendString(table[1]);
            messageBuilder.appendUByte(TableTypes.fromString(table[2]).getId());
            messageBuilder.appendBoolean(availableTables.contains((char) Integer.parseInt(table[0])));
            messageBuilder.appendBoolean(Boolean.parseBoolean(table[4]));
        }
        session.reply(request, StatusCode.STATUS_CODE_SUCCESS, messageBuilder);
    }

    /** Permission level cutoff, table number, table version: the table's name and fields, then its number, code identifier, type and indexes. */
    private void getTableSpecification(Session session, HeapMessage request) throws MiddlewareException
    {
        MessageValidator messageValidator = validator(request);
        short permissionLevel = messageValidator.validateUnsignedBinaryIntegralByte();
        String[] table = tables.get(messageValidator.validateUnsignedBinaryIntegralShort(LE));
        if (table == null || !isVisible(table, permissionLevel))
            throw new MiddlewareException(StatusCode.STATUS_CODE_INVALID_TABLE);
        TableSpecification tableSpecification = new TableSpecification();
        tableSpecification.name = name(table);
        for (String fieldId : table[5].split(","))
        {
            String[] field = universalFields.get(Integer.parseInt(fieldId));
            tableSpecification.fieldSpecificationList.add(new FieldSpecification(Integer.parseInt(field[0]), fieldName(field), FieldTypeEnum.fromString(field[2]).getId(), Long.parseLong(field[3])));
        }
        MessageBuilder messageBuilder = builder();
        tableSpecification.serialize(messageBuilder);
        messageBuilder.appendUShort((char) Integer.parseInt(table[0]), LE);
        messageBuilder.appendString(table[1]);
        messageBuilder.appendUByte(TableTypes.fromString(table[2]).getId());
        String[] indexes = table[6].split(";");
        messageBuilder.appendUShort((char) indexes.length, LE);
        for (int id = 0; id < indexes.length; ++id)
        {
            IndexSpecification indexSpecification = new IndexSpecification();
            indexSpecification.id = id;
            indexSpecification.name = indexes[id].split(":")[0];
            for (String fieldId : indexes[id].split(":")[1].split(","))
                indexSpecification.fieldIdList.add(Integer.parseInt(fieldId));
            indexSpecification.serialize(messageBuilder);
        }
        session.reply(request, StatusCode.STATUS_CODE_SUCCESS, messageBuilder);
    }

    /** The relationships of a table (0: the realtime table's), as a generic list. */
    private void getRelationshipInfoList(Session session, HeapMessage request) throws MiddlewareException
    {
        char tableNumber = validator(request).validateUnsignedBinaryIntegralShort(LE);
        if (tableNumber != 0 && !tables.containsKey(tableNumber))
            throw new MiddlewareException(StatusCode.STATUS_CODE_INVALID_TABLE);
        List<FieldContainer[]> relationshipInfoList = new ArrayList<FieldContainer[]>();
        for (String[] relationship : relationships)
        {
            if (Integer.parseInt(relationship[0]) == tableNumber)
                relationshipInfoList.add(new FieldContainer[] {
                    new Field.Reference(new Field((short) 1, FieldType.UINT16, FieldTraits.MandatoryTraits), (char) Integer.parseInt(relationship[1])),
                    new Field.Reference(new Field((short) 2, FieldType.UINT16, FieldTraits.MandatoryTraits), (char) Integer.parseInt(relationship[2])),
                    new Field.Reference(new Field((short) 3, FieldType.STRING, FieldTraits.MandatoryTraits), String.join(" ", Arrays.copyOfRange(relationship, 5, relationship.length))),
                    new Field.Reference(new Field((short) 4, FieldType.STRING, FieldTraits.MandatoryTraits), relationship[4]),
                    new Field.Reference(new Field((short) 5, FieldType.BOOLEAN, FieldTraits.MandatoryTraits), Boolean.parseBoolean(relationship[3])) });
        }
        session.reply(request, StatusCode.STATUS_CODE_SUCCESS, message(new Field((short) 1, nestedMessageList, FieldTraits.MandatoryTraits), relationshipInfoList));
    }

    /** The count, then each field: id, name, code identifier, description, type, size. */
    private void getUniversalFieldList(Session session, HeapMessage request) throws MiddlewareException
    {
        MessageBuilder messageBuilder = builder();
        messageBuilder.appendUShort((char) universalFields.size(), LE);
        for (String[] field : universalFields.values())
        {
            messageBuilder.appendUShort((char) Integer.parseInt(field[0]), LE);
            messageBuilder.appendString(fieldName(field));
            messageBuilder.appendString(field[1]);
            messageBuilder.appendString(String.join(" ", Arrays.copyOfRange(field, 4, field.length)).split(" \\| ")[1]);
            messageBuilder.appendUByte(FieldTypeEnum.fromString(field[2]).getId());
            messageBuilder.appendUShort((char) Integer.parseInt(field[3]), LE);
        }
        session.reply(request, StatusCode.STATUS_CODE_SUCCESS, messageBuilder);
    }

    /**
     * The feed subscription count (the records and tables the session subscribes to), then the
     * subscriptions to each news query, record and table.
     */
    private void getSubscriptionInfo(Session session, HeapMessage request) throws MiddlewareException
    {
        validator(request).validateUnsignedBinaryIntegralByte();    // permission level: the services keep none per subscription
        Map<String, Integer> newsCounts = standIn.news.getSubscriptionCounts(session);
        Map<SymbolId, Integer> symbolCounts = new TreeMap<SymbolId, Integer>();
        Map<Character, Integer> tableCounts = new TreeMap<Character, Integer>();
        standIn.realtime.countSubscriptions(session, symbolCounts, tableCounts);
        MessageBuilder messageBuilder = builder();
        messageBuilder.appendUInt(symbolCounts.size() + tableCounts.size(), LE);
        messageBuilder.appendUShort((char) newsCounts.size(), LE);
        for (Map.Entry<String, Integer> count : newsCounts.entrySet())
        {
            messageBuilder.appendString(count.getKey());
            messageBuilder.appendUInt(count.getValue(), LE);
        }
        messageBuilder.appendUShort((char) symbolCounts.size(), LE);
        for (Map.Entry<SymbolId, Integer> count : symbolCounts.entrySet())
        {
            SymbolIdSerializer.serialize(messageBuilder, count.getKey(), false);
            messageBuilder.appendUInt(count.getValue(), LE);
        }
        messageBuilder.appendUShort((char) tableCounts.size(), LE);
        for (Map.Entry<Character, Integer> count : tableCounts.entrySet())
        {
            messageBuilder.appendUShort(count.getKey(), LE);
            messageBuilder.appendUInt(count.getValue(), LE);
        }
        session.reply(request, StatusCode.STATUS_CODE_SUCCESS, messageBuilder);
    }

    /** The user's quotas from quotas.txt, each with what the user's sessions use of it here (nothing on other gateways). */
    private void getUserStats(Session session, HeapMessage request) throws MiddlewareException
    {
        List<FieldContainer[]> quotaInfoList = new ArrayList<FieldContainer[]>();
        for (String[] quota : quotas)
        {
            if (!quota[0].equals(session.userId))
                continue;
            QuotaInfo.QuotaType type = QuotaInfo.QuotaType.valueOf("QUOTA_TYPE_" + quota[1]);
            quotaInfoList.add(new FieldContainer[] {
                new Field.Reference(new Field((short) 1, FieldType.UINT8, FieldTraits.MandatoryTraits), type.getId()),
                new Field.Reference(new Field((short) 2, FieldType.UINT64, FieldTraits.MandatoryTraits), Long.parseLong(quota[2])),
                new Field.Reference(new Field((short) 3, FieldType.UINT64, FieldTraits.MandatoryTraits), Long.parseLong(quota[3])),
                new Field.Reference(new Field((short) 4, FieldType.UINT64, FieldTraits.MandatoryTraits), localCount(type, session.userId)),
                new Field.Reference(new Field((short) 5, FieldType.UINT64, FieldTraits.MandatoryTraits), 0L) });
        }
        session.reply(request, StatusCode.STATUS_CODE_SUCCESS, message(new Field((short) 1, nestedMessageList, FieldTraits.MandatoryTraits), quotaInfoList));
    }

    /** What the user's logged on sessions use: subscribed records, subscription cookies (news ones too) or sessions. */
    private long localCount(QuotaInfo.QuotaType type, String userId) throws MiddlewareException
    {
        long count = 0;
        for (Session session : standIn.getSessions())
        {
            if (!session.isLoggedOn || !session.userId.equals(userId))
                continue;
            Map<SymbolId, Integer> symbolCounts = new TreeMap<SymbolId, Integer>();
            int cookies = standIn.realtime.countSubscriptions(session, symbolCounts, new TreeMap<Character, Integer>());
            switch (type)
            {
            case QUOTA_TYPE_SYMBOL_SUBSCRIPTIONS:
                count += symbolCounts.size();
                break;
            case QUOTA_TYPE_SUBSCRIPTION_COOKIES:
                count += cookies;
                for (int newsCount : standIn.news.getSubscriptionCounts(session).values())
                    count += newsCount;
                break;
            case QUOTA_TYPE_CONCURRENT_SESSIONS:
                ++count;
                break;
            default:
                throw new MiddlewareException(StatusCode.STATUS_CODE_NOT_SUPPORTED, "no count of " + type);
            }
        }
        return count;
    }

    /** The gateway information as ContentGatewayInfoMessageSerializer reads it (protocol 11 and later). */
    private synchronized MessageBuilder contentGatewayInfo(short flags) throws MiddlewareException
    {
        String[] permissionLevels = item("permission-levels");
        List<Short> permissionLevelList = new ArrayList<Short>();
        for (int i = 1; i < permissionLevels.length; ++i)
            permissionLevelList.add(Short.valueOf(permissionLevels[i]));
        List<Short> conflationTypeList = new ArrayList<Short>();
        List<Long> conflationIntervalList = new ArrayList<Long>();
        Map<Short, Map<Character, Long>> feedConflationIntervalMap = new TreeMap<Short, Map<Character, Long>>();
        for (String[] row : gateway)
        {
            if (row[0].equals("conflation-type"))
            {
                conflationTypeList.add((short) ConflationType.valueOf("CONFLATION_TYPE_" + row[1]).getId());
                conflationIntervalList.add(Long.parseLong(row[2]));
            }
            else if (row[0].equals("feed-conflation"))
                feedConflationIntervalMap.computeIfAbsent(Short.valueOf(row[1]), level -> new TreeMap<Character, Long>()).put((char) Integer.parseInt(row[2]), Long.parseLong(row[3]));
        }
        return message(new FieldContainer[] {
            new Field.Reference(new Field((short) 1, FieldType.UINT8, FieldTraits.MandatoryTraits), flags),
            new Field.Reference(new Field((short) 2, new SystemInfoContentTypeHelper(), FieldTraits.MandatoryTraits), systemInfo),
            new Field.Reference(new Field((short) 3, FieldType.STRING, FieldTraits.MandatoryTraits), item("version")[1]),
            new Field.Reference(new Field((short) 4, FieldType.UINT8, FieldTraits.MandatoryTraits), Short.valueOf(item("state")[1])),
            new Field.Reference(new Field((short) 5, FieldType.BOOLEAN, FieldTraits.MandatoryTraits), Boolean.valueOf(item("history")[1])),
            new Field.Reference(new Field((short) 6, FieldType.BOOLEAN, FieldTraits.MandatoryTraits), Boolean.valueOf(item("symbol-directory")[1])),
            new Field.Reference(new Field((short) 7, FieldType.BOOLEAN, FieldTraits.MandatoryTraits), Boolean.valueOf(item("news")[1])),
            new Field.Reference(new Field((short) 8, FieldType.BOOLEAN, FieldTraits.MandatoryTraits), Boolean.valueOf(item("request-id-in-updates")[1])),
            new Field.Reference(new Field((short) 9, new SequenceContentTypeHelper(FieldType.UINT8), FieldTraits.MandatoryTraits), permissionLevelList),
            new Field.Reference(new Field((short) 10, nestedMessage, FieldTraits.MandatoryTraits), new FieldContainer[] {
                new Field.Reference(new Field((short) 1, new SequenceContentTypeHelper(FieldType.UINT8), FieldTraits.MandatoryTraits), conflationTypeList),
                new Field.Reference(new Field((short) 2, FieldType.BOOLEAN, FieldTraits.MandatoryTraits), Boolean.valueOf(item("dynamic-conflation")[1])),
                new Field.Reference(new Field((short) 3, new SequenceContentTypeHelper(FieldType.UINT32), FieldTraits.MandatoryTraits), conflationIntervalList),
                new Field.Reference(new Field((short) 4, new AssociatedSequenceContentTypeHelper(FieldType.UINT8, new AssociatedSequenceContentTypeHelper(FieldType.UINT16, FieldType.UINT32.getContentTypeHelper())), FieldTraits.MandatoryTraits),
                                    feedConflationIntervalMap) }) });
    }

    /** Sets a one-value item of the gateway information and pushes the information to every session. */
    private void changeGateway(String name, String value) throws MiddlewareException
    {
        synchronized (this)
        {
            item(name)[1] = value;
        }
        standIn.push('\u210d', contentGatewayInfo(changeFlags.getOrDefault(name, ContentGatewayInfo.FLAG_NONE)));
    }

    /** The line of a gateway.txt item: its name, then its values; STATUS_CODE_NOT_FOUND when there is no such item. */
    private synchronized String[] item(String name) throws MiddlewareException
    {
        for (String[] row : gateway)
        {
            if (row[0].equals(name))
                return row;
        }
        throw new MiddlewareException(StatusCode.STATUS_CODE_NOT_FOUND, "no gateway item " + name);
    }

    /** Pushes a heartbeat with the time to every session every interval milliseconds from now on. */
    private synchronized void setHeartbeatInterval(long interval)
    {
        if (heartbeat != null)
            heartbeat.cancel();
        heartbeat = new TimerTask()
        {
            @Override
            public void run()
            {
                if (standIn.isClosed())
                {
                    timer.cancel();
                    return;
                }
                LocalDateTime now = LocalDateTime.now(ZoneOffset.UTC);
                MessageBuilder messageBuilder = builder();
                try
                {
                    new DateTime(now.getYear(), now.getMonthValue(), now.getDayOfMonth(), now.getHour(), now.getMinute(), now.getSecond())
                        .serialize(messageBuilder, DateTime.getMaxSerializedLength(true));
                }
                catch (MiddlewareException e)
                {
                    throw new IllegalStateException(e);
                }
                standIn.push('\u2115', messageBuilder);
            }
        };
        timer.schedule(heartbeat, interval, interval);
    }

    /** A table restricted to a permission level (column 3, 0: not restricted) is seen from that cutoff on. */
    private static boolean isVisible(String[] table, short permissionLevel)
    {
        short restriction = Short.parseShort(table[3]);
        return restriction == 0 || permissionLevel >= restriction;
    }

    /** The words of a table line from the eighth on. */
    private static String name(String[] table)
    {
        return String.join(" ", Arrays.copyOfRange(table, 7, table.length));
    }

    /** The name part of a universal field line ("name | description" from the fifth word on). */
    private static String fieldName(String[] field)
    {
        return String.join(" ", Arrays.copyOfRange(field, 4, field.length)).split(" \\| ")[0];
    }

    private static MessageBuilder message(Field field, Object value) throws MiddlewareException
    {
        return message(new FieldContainer[] { new Field.Reference(field, value) });
    }

    private static MessageBuilder message(FieldContainer[] fields) throws MiddlewareException
    {
        MessageBuilder messageBuilder = builder();
        MessageReference.serialize(messageBuilder, null, fields);
        return messageBuilder;
    }

    private static MessageValidator validator(HeapMessage request)
    {
        return new MessageValidator(request.getMessage(), request.getLength(), ContentGatewayStandIn.PROTOCOL_VERSION);
    }

    private static MessageBuilder builder()
    {
        return new MessageBuilder(64, true, ContentGatewayStandIn.PROTOCOL_VERSION);
    }
}
