// Stands in for the Content Gateway's realtime service: records by table and symbol, subscriptions, pushed record updates and conflation.
package com.ralnotro.contentplatform.standin;

import com.ralnotro.contentplatform.contentgatewayapi.ConflationParameters;
import com.ralnotro.contentplatform.contentgatewayapi.ConflationType;
import com.ralnotro.contentplatform.contentgatewayapi.DynamicConflationTrigger;
import com.ralnotro.contentplatform.contentgatewayapi.common.FieldDataSerializer;
import com.ralnotro.contentplatform.contentgatewayapi.common.RecordUpdate;
import com.ralnotro.contentplatform.contentgatewayapi.common.RequestBlock;
import com.ralnotro.contentplatform.contentgatewayapi.common.SubscriptionCookieListSerializer;
import com.ralnotro.contentplatform.contentgatewayapi.common.SymbolId;
import com.ralnotro.contentplatform.contentgatewayapi.common.SymbolIdSerializer;
import com.ralnotro.contentplatform.contentgatewayapi.common.UniversalFieldHelper;
import com.ralnotro.contentplatform.contentgatewayapi.consts.Exchange;
import com.ralnotro.contentplatform.contentgatewayapi.requestparameters.MatchRequestParameters;
import com.ralnotro.contentplatform.contentgatewayapi.requestparameters.PatternExRequestParameters;
import com.ralnotro.contentplatform.standin.ContentGatewayStandIn.Session;
import com.ralnotro.middleware.StatusCode;
import com.ralnotro.middleware.activbase.MessageBuilder;
import com.ralnotro.middleware.activbase.MessageHandler;
import com.ralnotro.middleware.activbase.MessageValidator;
import com.ralnotro.middleware.activbase.MiddlewareException;
import com.ralnotro.middleware.genericmessage.Field;
import com.ralnotro.middleware.genericmessage.FieldContainer;
import com.ralnotro.middleware.genericmessage.FieldTraits;
import com.ralnotro.middleware.genericmessage.FieldType;
import com.ralnotro.middleware.genericmessage.MessageReference;
import com.ralnotro.middleware.genericmessage.MessageStorage;
import com.ralnotro.middleware.misc.StringUtils;
import com.ralnotro.middleware.system.HeapMessage;
import com.ralnotro.middleware.system.RequestId;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

/**
 * Holds the records of the tables that tables.txt names, each file a line per field (symbol, field
 * id, value), in symbol order. Answers GetFirst, GetLast, GetNext, GetPrevious, GetEqual,
 * GetPattern and GetMatch (protocol version 14) with a response block per record and request
 * block, BLOCKS_PER_PART blocks a part. A request whose subscribe type is not NONE, and a
 * subscribeToTable, get a cookie; each change to a record is then pushed to its subscribers as a
 * record update ('\u2100') until they unsubscribe. Unsubscribe requests share their types with
 * GetLast, GetNext and GetPrevious; they are the ones whose request id names no end point (nobody
 * waits for an answer). A subscription conflated by type QUOTE or TRADE with an interval holds the
 * updates its type covers and sends them per record, merged and flagged conflated, when the
 * interval has passed; any other update goes at once, after them. Standard input lines: "record
 * table symbol fieldId value" changes (or adds) a field of a record, "record-delete table symbol"
 * deletes a record, "feed-conflation table permissionLevel interval" changes a feed's conflation
 * interval.
 */
public class RealtimeService
{
    /** The most response blocks in one part of an answer; a longer answer comes as PENDING parts, then SUCCESS. */
    static final int BLOCKS_PER_PART = 4;
    static final long NO_COOKIE = 0xFFFFFFFFL;
    private static final MessageHandler.Endian LE = MessageHandler.Endian.ENDIAN_LITTLE;

    /** Conflation parameters, as ConflationParametersSerializer writes them. */
    private static final Field conflationType = new Field((short) 1, FieldType.UINT8, FieldTraits.MandatoryTraits);
    private static final Field conflationInterval = new Field((short) 2, FieldType.UINT32, FieldTraits.NonDefaultedOptionalTraits);
    private static final Field dynamicConflation = new Field((short) 3, FieldType.BOOLEAN, FieldTraits.MandatoryTraits);
    private static final Map<Short, Field> conflationFields = Map.of((short) 1, conflationType, (short) 2, conflationInterval, (short) 3, dynamicConflation);
    /** Client conflation parameters, as UpdateClientConflationParametersRequest writes them. */
    private static final Field bandwidthThreshold = new Field((short) 1, FieldType.UINT32, FieldTraits.NonDefaultedOptionalTraits);
    /** The fields whose changes the conflation types cover. */
    private static final int LAST_PRICE = UniversalFieldHelper.g_codeIdToUniversalFieldHelperMap.get("FID_LAST_PRICE").fieldId;
    private static final int BID = UniversalFieldHelper.g_codeIdToUniversalFieldHelperMap.get("FID_BID").fieldId;
    private static final int ASK = UniversalFieldHelper.g_codeIdToUniversalFieldHelperMap.get("FID_ASK").fieldId;
    /** Sends held updates when their conflation interval has passed. */
    private static final ScheduledExecutorService conflationTimer = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "ContentGatewayStandIn-conflation");
        thread.setDaemon(true);
        return thread;
    });

    private final ContentGatewayStandIn standIn;
    private final Map<Character, TreeMap<String, Record>> tables = new HashMap<Character, TreeMap<String, Record>>();
    private final List<Subscription> subscriptions = new ArrayList<Subscription>();
    private final Map<Session, Long> bandwidthThresholds = new HashMap<Session, Long>();
    private final Map<String, Long> feedConflationIntervals = new HashMap<String, Long>();

    /** A record: its key, its fields (id to value text) and the id of its last update. */
    private static class Record
    {
        final SymbolId key;
        final TreeMap<Integer, String> fields = new TreeMap<Integer, String>();
        char updateId;

        Record(SymbolId key)
        {
            this.key = key;
        }

        /** Update id 0 marks a new record, so the ids of later updates skip it. */
        void nextUpdateId()
        {
            if (++updateId == 0)
                updateId = 1;
        }
    }

    /** The records or tables a subscription covers, the fields its updates carry (null: all) and, by record, the update conflation holds. */
    private static class Subscription
    {
        final Session session;
        long cookie;
        final Set<SymbolId> keys = new HashSet<SymbolId>();
        final Set<Character> tableNumbers = new HashSet<Character>();
        final Set<Integer> fieldIds;
        ConflationParameters conflationParameters;
        final Map<Record, Record> held = new HashMap<Record, Record>();

        Subscription(Session session, Set<Integer> fieldIds, ConflationParameters conflationParameters)
        {
            this.session = session;
            this.fieldIds = fieldIds;
            this.conflationParameters = conflationParameters;
        }
    }

    public RealtimeService(ContentGatewayStandIn standIn) throws IOException
    {
        this.standIn = standIn;
        for (String[] table : standIn.readTable("tables.txt"))
        {
            char tableNumber = (char) Integer.parseInt(table[0]);
            TreeMap<String, Record> records = new TreeMap<String, Record>();
            tables.put(tableNumber, records);
            for (String[] line : standIn.readTable(table[1]))
                records.computeIfAbsent(line[0], symbol -> new Record(new SymbolId(tableNumber, symbol))).fields.put(Integer.parseInt(line[1]), value(line, 2));
        }
        standIn.register('\u2102', (session, request) -> getFirstOrLast(session, request, true));
        standIn.register('\u2103', (session, request) -> {
            if (isUnsubscribe(request))
                unsubscribe(session, request);
            else
                getFirstOrLast(session, request, false);
        });
        standIn.register('\u2104', (session, request) -> {
            if (isUnsubscribe(request))
                unsubscribe(session, request);
            else
                getNextOrPrevious(session, request, true);
        });
        standIn.register('\u2105', (session, request) -> {
            if (isUnsubscribe(request))
                unsubscribe(session, request);
            else
                getNextOrPrevious(session, request, false);
        });
        standIn.register('\u2107', this::getEqual);
        standIn.register('\u2124', this::getPattern);
        standIn.register('\u2127', this::getMatch);
        standIn.register('\u2116', this::subscribeToTable);
        standIn.register('\u2120', this::updateSubscriptionConflation);
        standIn.register('\u2121', this::updateClientConflation);
        standIn.register("record", words -> change((char) Integer.parseInt(words[1]), words[2], Integer.parseInt(words[3]), value(words, 4)));
        standIn.register("record-delete", words -> delete((char) Integer.parseInt(words[1]), words[2]));
        standIn.register("feed-conflation", words -> changeFeedConflation((char) Integer.parseInt(words[1]), Short.parseShort(words[2]), Long.parseLong(words[3])));
    }

    /** The fields of a record (field id to value text), or null when there is no such record. */
    public synchronized SortedMap<Integer, String> getRecord(char tableNumber, String symbol)
    {
        Record record = tables.getOrDefault(tableNumber, new TreeMap<String, Record>()).get(symbol);
        return record == null ? null : Collections.unmodifiableSortedMap(new TreeMap<Integer, String>(record.fields));
    }

    /** Counts a session's live subscriptions per record and per table subscribed whole; returns the number of its subscriptions (cookies). */
    public synchronized int countSubscriptions(Session session, Map<SymbolId, Integer> symbolCounts, Map<Character, Integer> tableCounts)
    {
        int count = 0;
        for (Subscription subscription : subscriptions)
        {
            if (subscription.session != session || !session.isLoggedOn)
                continue;
            ++count;
            for (SymbolId key : subscription.keys)
                symbolCounts.merge(key, 1, Integer::sum);
            for (char tableNumber : subscription.tableNumbers)
                tableCounts.merge(tableNumber, 1, Integer::sum);
        }
        return count;
    }

    /**
     * Sets a field of a record, adding the record when the table has none of that symbol, and
     * pushes the change to the record's subscribers. A value the field's type cannot take is
     * STATUS_CODE_INVALID_PARAMETER, an unknown table STATUS_CODE_INVALID_TABLE.
     */
    public synchronized void change(char tableNumber, String symbol, int fieldId, String value) throws MiddlewareException
    {
        TreeMap<Integer, String> change = new TreeMap<Integer, String>(Map.of(fieldId, value));
        FieldListEncoder.encode(change, null);
        TreeMap<String, Record> table = table(tableNumber);
        Record record = table.get(symbol);
        if (record == null)
            table.put(symbol, record = new Record(new SymbolId(tableNumber, symbol)));
        else
            record.nextUpdateId();
        record.fields.put(fieldId, value);
        publish(record, change, RecordUpdate.FLAG_NONE);
    }

    private synchronized void delete(char tableNumber, String symbol) throws MiddlewareException
    {
        Record record = table(tableNumber).remove(symbol);
        if (record == null)
            throw new MiddlewareException(StatusCode.STATUS_CODE_NOT_FOUND, "no record " + symbol);
        record.nextUpdateId();
        publish(record, new TreeMap<Integer, String>(), RecordUpdate.FLAG_DELETE);
    }

    /**
     * Sends the changed fields that each subscriber of the record asked for; an update with none of
     * them is not sent. One that the subscription's conflation covers is held, merged with what is
     * held for the record, until the interval has passed; any other is sent after what is held.
     */
    private void publish(Record record, SortedMap<Integer, String> change, short flags) throws MiddlewareException
    {
        subscriptions.removeIf(subscription -> !subscription.session.isLoggedOn);
        for (Subscription subscription : subscriptions)
        {
            if (!subscription.keys.contains(record.key) && !subscription.tableNumbers.contains(record.key.tableNumber))
                continue;
            TreeMap<Integer, String> fields = new TreeMap<Integer, String>(change);
            if (subscription.fieldIds != null)
                fields.keySet().retainAll(subscription.fieldIds);
            if (fields.isEmpty() && flags == RecordUpdate.FLAG_NONE)
                continue;
            if (isConflated(subscription.conflationParameters, change.keySet()))
            {
                if (!subscription.held.containsKey(record))
                    conflationTimer.schedule(() -> { flush(subscription, record); return null; }, subscription.conflationParameters.interval, TimeUnit.MILLISECONDS);
                Record held = subscription.held.computeIfAbsent(record, changed -> new Record(changed.key));
                held.fields.putAll(fields);
                held.updateId = record.updateId;
                continue;
            }
            flush(subscription, record);
            push(subscription, record, flags, fields);
        }
    }

    /** QUOTE covers a change of the bid or of the ask but not both, TRADE one of the last price alone; either with an interval above 0. */
    private static boolean isConflated(ConflationParameters conflationParameters, Set<Integer> changed)
    {
        return conflationParameters.interval > 0 && (conflationParameters.type == ConflationType.CONFLATION_TYPE_QUOTE ? changed.contains(BID) != changed.contains(ASK)
            : conflationParameters.type == ConflationType.CONFLATION_TYPE_TRADE && changed.equals(Set.of(LAST_PRICE)));
    }

    /** Sends what is held for the record, flagged conflated, while the subscription lasts. */
    private synchronized void flush(Subscription subscription, Record record) throws MiddlewareException
    {
        Record held = subscription.held.remove(record);
        if (held != null && subscriptions.contains(subscription))
            push(subscription, held, RecordUpdate.FLAG_CONFLATED, held.fields);
    }

    private static void push(Subscription subscription, Record record, short flags, SortedMap<Integer, String> fields) throws MiddlewareException
    {
        MessageBuilder messageBuilder = builder();
        messageBuilder.appendUShort((char) flags, LE);
        SymbolIdSerializer.serialize(messageBuilder, record.key, false);
        messageBuilder.appendUShort(record.updateId, LE);
        messageBuilder.appendUByte((short) 0);    // event type
        messageBuilder.appendUShort((char) 0, LE);    // permission id
        messageBuilder.appendUByte((short) 0);    // permission level
        FieldDataSerializer.serialize(messageBuilder, FieldListEncoder.encode(fields, null));
        subscription.session.push('\u2100', messageBuilder);
    }

    /** Unsubscribe requests are posted with a new RequestId that names no end point. */
    private static boolean isUnsubscribe(HeapMessage request)
    {
        return request.getRequestId().getEndPointAddress() == 0;
    }

    /** unsubscribeAll (no body), unsubscribe(cookie list) or unsubscribe(cookie, symbol list), by type. */
    private synchronized void unsubscribe(Session session, HeapMessage request) throws MiddlewareException
    {
        MessageValidator messageValidator = validator(request);
        switch (request.getMessageType())
        {
        case '\u2103':
            subscriptions.removeIf(subscription -> subscription.session == session);
            standIn.news.unsubscribe(session, null);
            break;
        case '\u2104':
            List<Long> cookies = new ArrayList<Long>();
            SubscriptionCookieListSerializer.deserialize(messageValidator, cookies, true);
            subscriptions.removeIf(subscription -> subscription.session == session && cookies.contains(subscription.cookie));
            standIn.news.unsubscribe(session, cookies);
            break;
        default:
            long cookie = messageValidator.validateUnsignedBinaryIntegralInt(LE);
            List<SymbolId> keys = symbolIdList(messageValidator);
            for (Subscription subscription : subscriptions)
            {
                if (subscription.session == session && subscription.cookie == cookie)
                    subscription.keys.removeAll(keys);
            }
        }
    }

    private synchronized void getFirstOrLast(Session session, HeapMessage request, boolean isFirst) throws MiddlewareException
    {
        MessageValidator messageValidator = validator(request);
        Request header = new Request(messageValidator);
        TreeMap<String, Record> table = table(messageValidator.validateUnsignedBinaryIntegralShort(LE));
        answer(session, request, header, header.blocks(null, (isFirst ? table : table.descendingMap()).values(), messageValidator.validateUnsignedBinaryIntegralShort(LE)));
    }

    private synchronized void getNextOrPrevious(Session session, HeapMessage request, boolean isNext) throws MiddlewareException
    {
        MessageValidator messageValidator = validator(request);
        Request header = new Request(messageValidator);
        SymbolId key = new SymbolId();
        SymbolIdSerializer.deserialize(messageValidator, key, false);
        TreeMap<String, Record> table = table(key.tableNumber);
        Collection<Record> records = (isNext ? table.tailMap(key.symbol, false) : table.headMap(key.symbol, false).descendingMap()).values();
        answer(session, request, header, header.blocks(null, records, messageValidator.validateUnsignedBinaryIntegralShort(LE)));
    }

    /** A block per requested symbol; TARGET_NOT_FOUND for one that no table holds. */
    private synchronized void getEqual(Session session, HeapMessage request) throws MiddlewareException
    {
        MessageValidator messageValidator = validator(request);
        Request header = new Request(messageValidator);
        List<Block> blocks = new ArrayList<Block>();
        for (SymbolId key : symbolIdList(messageValidator))
            blocks.addAll(header.blocks(key, Collections.singletonList(tables.getOrDefault(key.tableNumber, new TreeMap<String, Record>()).get(key.symbol)), Integer.MAX_VALUE));
        answer(session, request, header, blocks);
    }

    /** The records of each pattern's table whose symbols match it: '*' any run of characters, '?' any one. */
    private synchronized void getPattern(Session session, HeapMessage request) throws MiddlewareException
    {
        MessageValidator messageValidator = validator(request);
        Request header = new Request(messageValidator);
        List<SymbolId> patterns = symbolIdList(messageValidator);
        boolean isReverse = (messageValidator.validateUnsignedBinaryIntegralShort(LE) & PatternExRequestParameters.REQUEST_FLAG_REVERSE_ORDER) != 0;
        List<Block> blocks = new ArrayList<Block>();
        for (SymbolId pattern : patterns)
        {
            Pattern regex = Pattern.compile(("\\Q" + pattern.symbol + "\\E").replace("*", "\\E.*\\Q").replace("?", "\\E.\\Q"));
            TreeMap<String, Record> table = table(pattern.tableNumber);
            List<Record> records = new ArrayList<Record>();
            for (Record record : (isReverse ? table.descendingMap() : table).values())
            {
                if (regex.matcher(record.key.symbol).matches())
                    records.add(record);
            }
            blocks.addAll(header.blocks(pattern, records, Integer.MAX_VALUE));
        }
        answer(session, request, header, blocks);
    }

    /**
     * For each requested symbol, the records with the same root (the symbol up to its exchange
     * separator) that are composites (no exchange part) or primary listings (an exchange part), as
     * the match type says; an exact match compares case, else case is ignored. TARGET_NOT_FOUND
     * when none is.
     */
    private synchronized void getMatch(Session session, HeapMessage request) throws MiddlewareException
    {
        MessageValidator messageValidator = validator(request);
        Request header = new Request(messageValidator);
        List<SymbolId> keys = symbolIdList(messageValidator);
        boolean isPrimary = (int) messageValidator.validateUnsignedBinaryIntegralInt(LE) == MatchRequestParameters.Type.TYPE_PRIMARY.getid();
        boolean isExact = messageValidator.validateBoolean();
        List<Block> blocks = new ArrayList<Block>();
        for (SymbolId key : keys)
        {
            List<Record> records = new ArrayList<Record>();
            for (Record record : tables.getOrDefault(key.tableNumber, new TreeMap<String, Record>()).values())
            {
                String root = root(record.key.symbol);
                if ((isExact ? root.equals(root(key.symbol)) : root.equalsIgnoreCase(root(key.symbol))) && isPrimary == !root.equals(record.key.symbol))
                    records.add(record);
            }
            if (records.isEmpty())
                records.add(null);
            blocks.addAll(header.blocks(key, records, Integer.MAX_VALUE));
        }
        answer(session, request, header, blocks);
    }

    /** Subscribe parameters, table number list, update request id, permission level; answered with the cookie. */
    private synchronized void subscribeToTable(Session session, HeapMessage request) throws MiddlewareException
    {
        MessageValidator messageValidator = validator(request);
        skipSubscribeParameters(messageValidator);
        Subscription subscription = new Subscription(session, null, new ConflationParameters());
        for (int count = messageValidator.validateUnsignedBinaryIntegralByte(); count > 0; --count)
        {
            char tableNumber = messageValidator.validateUnsignedBinaryIntegralShort(LE);
            table(tableNumber);
            subscription.tableNumbers.add(tableNumber);
        }
        new RequestId().deserialize(messageValidator);
        messageValidator.validateUnsignedBinaryIntegralByte();
        MessageBuilder messageBuilder = builder();
        messageBuilder.appendUInt(subscribe(subscription), LE);
        session.reply(request, StatusCode.STATUS_CODE_SUCCESS, messageBuilder);
    }

    /**
     * Keeps the new conflation parameters of each cookie's subscription (STATUS_CODE_NOT_FOUND for
     * a cookie of none); when dynamic conflation was or is on, pushes the change ('\u2117').
     */
    private synchronized void updateSubscriptionConflation(Session session, HeapMessage request) throws MiddlewareException
    {
        MessageValidator messageValidator = validator(request);
        List<Long> cookies = new ArrayList<Long>();
        SubscriptionCookieListSerializer.deserialize(messageValidator, cookies, true);
        ConflationParameters conflationParameters = conflationParameters(messageValidator);
        List<Subscription> updated = new ArrayList<Subscription>();
        for (long cookie : cookies)
        {
            Subscription found = null;
            for (Subscription subscription : subscriptions)
            {
                if (subscription.session == session && subscription.cookie == cookie)
                    found = subscription;
            }
            if (found == null)
                throw new MiddlewareException(StatusCode.STATUS_CODE_NOT_FOUND, "no subscription " + cookie);
            updated.add(found);
        }
        session.reply(request, StatusCode.STATUS_CODE_SUCCESS, builder());
        for (Subscription subscription : updated)
        {
            ConflationParameters previous = subscription.conflationParameters;
            subscription.conflationParameters = conflationParameters;
            if (previous.shouldEnableDynamicConflation || conflationParameters.shouldEnableDynamicConflation)
                pushDynamicConflation(subscription, previous.interval);
        }
    }

    /** The dynamic conflation state of a subscription, as DynamicConflationInfoSerializer reads it. */
    private void pushDynamicConflation(Subscription subscription, int previousInterval) throws MiddlewareException
    {
        ConflationParameters conflationParameters = subscription.conflationParameters;
        Long interval = (long) conflationParameters.interval;
        Short type = (short) conflationParameters.type.getId();
        DynamicConflationTrigger trigger = conflationParameters.shouldEnableDynamicConflation
            ? DynamicConflationTrigger.DYNAMIC_CONFLATION_TRIGGER_MANUAL : DynamicConflationTrigger.DYNAMIC_CONFLATION_TRIGGER_DISABLED;
        MessageBuilder messageBuilder = builder();
        MessageReference.serialize(messageBuilder, Map.of(), new FieldContainer[] {
            new Field.Reference(new Field((short) 1, FieldType.UINT32, FieldTraits.MandatoryTraits), subscription.cookie),
            new Field.Reference(new Field((short) 2, FieldType.UINT32, FieldTraits.MandatoryTraits), interval),
            new Field.Reference(new Field((short) 3, FieldType.UINT32, FieldTraits.MandatoryTraits), (long) previousInterval),
            new Field.Reference(new Field((short) 4, FieldType.UINT32, FieldTraits.MandatoryTraits), interval),
            new Field.Reference(new Field((short) 6, FieldType.UINT32, FieldTraits.NonDefaultedOptionalTraits), bandwidthThresholds.get(subscription.session)),
            new Field.Reference(new Field((short) 7, FieldType.UINT8, FieldTraits.MandatoryTraits), (short) trigger.getId()),
            new Field.Reference(new Field((short) 8, FieldType.UINT8, FieldTraits.MandatoryTraits), type),
            new Field.Reference(new Field((short) 9, FieldType.UINT8, FieldTraits.MandatoryTraits), type) });
        subscription.session.push('\u2117', messageBuilder);
    }

    /** Keeps the session's bandwidth threshold, which later dynamic conflation notices carry. */
    private synchronized void updateClientConflation(Session session, HeapMessage request) throws MiddlewareException
    {
        MessageStorage messageStorage = new MessageStorage();
        messageStorage.deserialize(validator(request), Map.of((short) 1, bandwidthThreshold));
        bandwidthThresholds.put(session, (Long) messageStorage.get(bandwidthThreshold));
        session.reply(request, StatusCode.STATUS_CODE_SUCCESS, builder());
    }

    /** Keeps a feed's conflation interval and pushes the change ('\u2116') to every session. */
    private synchronized void changeFeedConflation(char tableNumber, short permissionLevel, long interval) throws MiddlewareException
    {
        Long previousInterval = feedConflationIntervals.put(tableNumber + "/" + permissionLevel, interval);
        MessageBuilder messageBuilder = builder();
        MessageReference.serialize(messageBuilder, Map.of(), new FieldContainer[] {
            new Field.Reference(new Field((short) 1, FieldType.UINT16, FieldTraits.MandatoryTraits), tableNumber),
            new Field.Reference(new Field((short) 2, FieldType.UINT8, FieldTraits.MandatoryTraits), permissionLevel),
            new Field.Reference(new Field((short) 3, FieldType.UINT32, FieldTraits.MandatoryTraits), interval),
            new Field.Reference(new Field((short) 4, FieldType.UINT32, FieldTraits.NonDefaultedOptionalTraits), previousInterval == null ? 0L : previousInterval) });
        standIn.push('\u2116', messageBuilder);
    }

    /**
     * Sends the blocks in parts: a response block list and the cookie (NO_COOKIE unless the
     * request subscribes to the records found), PENDING for each part but the last.
     */
    private void answer(Session session, HeapMessage request, Request header, List<Block> blocks) throws MiddlewareException
    {
        long cookie = NO_COOKIE;
        if (header.isSubscribing)
        {
            Subscription subscription = new Subscription(session, header.fieldIds(), header.conflationParameters);
            for (Block block : blocks)
            {
                if (block.record != null)
                    subscription.keys.add(block.record.key);
            }
            cookie = subscribe(subscription);
        }
        for (int first = 0; first == 0 || first < blocks.size(); first += BLOCKS_PER_PART)
        {
            List<Block> part = blocks.subList(first, Math.min(first + BLOCKS_PER_PART, blocks.size()));
            MessageBuilder messageBuilder = builder();
            messageBuilder.appendUByte((short) part.size());
            for (Block block : part)
                block.serialize(messageBuilder);
            messageBuilder.appendUInt(cookie, LE);
            session.reply(request, first + BLOCKS_PER_PART < blocks.size() ? StatusCode.STATUS_CODE_PENDING : StatusCode.STATUS_CODE_SUCCESS, messageBuilder);
        }
    }

    private long subscribe(Subscription subscription)
    {
        subscription.cookie = standIn.nextCookie();
        subscriptions.add(subscription);
        return subscription.cookie;
    }

    /** The part every realtime request starts with (protocol version 14). */
    private static class Request
    {
        final List<RequestBlock> requestBlockList = new ArrayList<RequestBlock>();
        final boolean isSubscribing;
        final ConflationParameters conflationParameters;

        Request(MessageValidator messageValidator) throws MiddlewareException
        {
            messageValidator.validateString();    // user context
            messageValidator.validateUnsignedBinaryIntegralByte();    // permission level
            for (int count = messageValidator.validateUnsignedBinaryIntegralByte(); count > 0; --count)
            {
                RequestBlock requestBlock = new RequestBlock();
                requestBlock.flags = messageValidator.validateUnsignedBinaryIntegralShort(LE);
                requestBlock.relationshipId = messageValidator.validateUnsignedBinaryIntegralShort(LE);
                for (int fieldCount = messageValidator.validateUnsignedBinaryIntegralShort(LE); fieldCount > 0; --fieldCount)
                    requestBlock.fieldIdList.add((int) messageValidator.validateUnsignedBinaryIntegralShort(LE));
                requestBlock.navigationFilterPattern = messageValidator.validateString();
                requestBlockList.add(requestBlock);
            }
            if (requestBlockList.isEmpty())
                requestBlockList.add(new RequestBlock());
            isSubscribing = skipSubscribeParameters(messageValidator) != 0;
            messageValidator.validateUnsignedBinaryIntegralShort(LE);    // flags
            conflationParameters = conflationParameters(messageValidator);
            messageValidator.validateUnsignedBinaryIntegralInt(LE);    // timeout
        }

        /** A block per record (at most count records; null: target not found) and request block. */
        List<Block> blocks(SymbolId requestedKey, Collection<Record> records, int count)
        {
            List<Block> blocks = new ArrayList<Block>();
            for (Record record : records)
            {
                if (count-- == 0)
                    break;
                for (RequestBlock requestBlock : requestBlockList)
                    blocks.add(new Block(requestedKey == null ? record.key : requestedKey, record, requestBlock));
            }
            return blocks;
        }

        /** The fields the request blocks ask for; null: all. */
        Set<Integer> fieldIds()
        {
            Set<Integer> fieldIds = new HashSet<Integer>();
            for (RequestBlock requestBlock : requestBlockList)
            {
                if ((requestBlock.flags & RequestBlock.FLAG_ALL_FIELDS) != 0)
                    return null;
                fieldIds.addAll(requestBlock.fieldIdList);
            }
            return fieldIds;
        }
    }

    /** The answer for one record and request block. */
    private static class Block
    {
        final SymbolId requestedKey;
        final Record record;
        final RequestBlock requestBlock;

        Block(SymbolId requestedKey, Record record, RequestBlock requestBlock)
        {
            this.requestedKey = requestedKey;
            this.record = record;
            this.requestBlock = requestBlock;
        }

        /**
         * As ResponseBlockSerializer reads it: status, relationship id, permission id, flags (0x40:
         * requested key = resolved key, 0x80: response key = resolved key), resolved key, requested
         * key unless flagged; then, for SUCCESS, permission level 0 and the requested fields (all
         * with FLAG_ALL_FIELDS). Only relationship 0 (the record itself) is found.
         */
        void serialize(MessageBuilder messageBuilder) throws MiddlewareException
        {
            StatusCode statusCode = record == null ? StatusCode.STATUS_CODE_TARGET_NOT_FOUND
                : requestBlock.relationshipId != 0 ? StatusCode.STATUS_CODE_RELATIONSHIP_NOT_FOUND : StatusCode.STATUS_CODE_SUCCESS;
            SymbolId resolvedKey = record == null ? requestedKey : record.key;
            boolean isRequestedKeyResolved = resolvedKey.equals(requestedKey);
            messageBuilder.appendUByte(statusCode.getId());
            messageBuilder.appendUShort(requestBlock.relationshipId, LE);
            messageBuilder.appendUShort((char) 0, LE);    // permission id
            messageBuilder.appendUByte((short) (isRequestedKeyResolved ? 0xC0 : 0x80));
            SymbolIdSerializer.serialize(messageBuilder, resolvedKey, false);
            if (!isRequestedKeyResolved)
                SymbolIdSerializer.serialize(messageBuilder, requestedKey, false);
            if (statusCode != StatusCode.STATUS_CODE_SUCCESS)
                return;
            messageBuilder.appendUByte((short) 0);    // permission level
            boolean isAllFields = (requestBlock.flags & RequestBlock.FLAG_ALL_FIELDS) != 0;
            FieldDataSerializer.serialize(messageBuilder, FieldListEncoder.encode(record.fields, isAllFields ? null : requestBlock.fieldIdList));
        }
    }

    /** Subscribe parameters: the type, then an event type list for the filter types; returns the type. */
    private static short skipSubscribeParameters(MessageValidator messageValidator) throws MiddlewareException
    {
        short type = messageValidator.validateUnsignedBinaryIntegralByte();
        if (type == 2 || type == 3)
            messageValidator.validateBytes(messageValidator.validateUnsignedBinaryIntegralByte());
        return type;
    }

    private static ConflationParameters conflationParameters(MessageValidator messageValidator) throws MiddlewareException
    {
        MessageStorage messageStorage = new MessageStorage();
        messageStorage.deserialize(messageValidator, conflationFields);
        ConflationParameters conflationParameters = new ConflationParameters();
        conflationParameters.type = ConflationType.fromId(((Short) messageStorage.get(conflationType)).byteValue());
        if (messageStorage.get(conflationInterval) != null)
            conflationParameters.interval = ((Long) messageStorage.get(conflationInterval)).intValue();
        conflationParameters.shouldEnableDynamicConflation = (Boolean) messageStorage.get(dynamicConflation);
        return conflationParameters;
    }

    private static List<SymbolId> symbolIdList(MessageValidator messageValidator) throws MiddlewareException
    {
        List<SymbolId> symbolIdList = new ArrayList<SymbolId>();
        for (int count = messageValidator.validateUnsignedBinaryIntegralShort(LE); count > 0; --count)
        {
            SymbolId symbolId = new SymbolId();
            SymbolIdSerializer.deserialize(messageValidator, symbolId, false);
            symbolIdList.add(symbolId);
        }
        return symbolIdList;
    }

    /** The symbol up to its last exchange separator. */
    private static String root(String symbol)
    {
        int exchangeIndex = StringUtils.findLastOf(symbol, Exchange.g_exchangeSeparatorList);
        return exchangeIndex == -1 ? symbol : symbol.substring(0, exchangeIndex);
    }

    private TreeMap<String, Record> table(char tableNumber) throws MiddlewareException
    {
        TreeMap<String, Record> table = tables.get(tableNumber);
        if (table == null)
            throw new MiddlewareException(StatusCode.STATUS_CODE_INVALID_TABLE, "no table " + (int) tableNumber);
        return table;
    }

    /** The words from the given one on, joined by single spaces. */
    private static String value(String[] words, int from)
    {
        return String.join(" ", Arrays.copyOfRange(words, from, words.length));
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
