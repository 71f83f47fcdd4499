// Stands in for the Content Gateway's news service: stories from news.txt found by query, news subscriptions and pushed news updates.
package com.ralnotro.contentplatform.standin;

import com.ralnotro.contentplatform.contentgatewayapi.common.FieldDataSerializer;
import com.ralnotro.contentplatform.contentgatewayapi.requestparameters.NewsRequestParameters;
import com.ralnotro.contentplatform.standin.ContentGatewayStandIn.Session;
import com.ralnotro.middleware.StatusCode;
import com.ralnotro.middleware.activbase.MessageBuilder;
import com.ralnotro.middleware.activbase.MessageHandler;
import com.ralnotro.middleware.activbase.MessageValidator;
import com.ralnotro.middleware.activbase.MiddlewareException;
import com.ralnotro.middleware.fieldtypes.Date;
import com.ralnotro.middleware.system.HeapMessage;

import java.io.IOException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stories (news.txt: a line per story: its symbol, date, time, the symbol of the instrument it is
 * about, its headline) have the fields 1 (the instrument's symbol), 24 (date and time) and 40
 * (headline). A news request ('\u211b') has a query: words separated by blanks, each of which,
 * case ignored, must be the instrument's symbol or a word of the headline (an empty query matches
 * every story). The stories that match, newest first, dated within the request's start and end
 * dates (those set), after the story whose symbol is the start symbol (if one is given), at most
 * numberOfRecords, are answered with the fields asked for (all when none is), in parts of at most
 * the request's per-part limit: PENDING for each part but the last, each with the cookie
 * (0xFFFFFFFF unless the request has FLAG_SUBSCRIBE). A subscription gets each story added later
 * that matches its query, pushed as a news update ('\u210e'). Standard input line: "news symbol
 * date time instrument headline..." adds a story.
 */
public class NewsService
{
    private static final int SYMBOL = 1;
    private static final int DATE_TIME = 24;
    private static final int HEADLINE = 40;
    private static final MessageHandler.Endian LE = MessageHandler.Endian.ENDIAN_LITTLE;

    /** Newest first. */
    private final List<Story> stories = new ArrayList<Story>();
    private final ContentGatewayStandIn standIn;
    private final List<Subscription> subscriptions = new ArrayList<Subscription>();

    private static class Story
    {
        final String symbol;
        final LocalDateTime time;
        final TreeMap<Integer, String> fields = new TreeMap<Integer, String>();

        /** From the words of a news.txt line. */
        Story(String[] words)
        {
            symbol = words[0];
            time = LocalDateTime.parse(words[1] + "T" + words[2]);
            fields.put(SYMBOL, words[3]);
            fields.put(DATE_TIME, words[1] + " " + words[2]);
            fields.put(HEADLINE, String.join(" ", Arrays.copyOfRange(words, 4, words.length)));
        }

        boolean matches(String query)
        {
            List<String> headline = Arrays.asList(fields.get(HEADLINE).toLowerCase().split(" "));
            for (String word : query.toLowerCase().split("\\s+"))
            {
                if (!word.isEmpty() && !word.equalsIgnoreCase(fields.get(SYMBOL)) && !headline.contains(word))
                    return false;
            }
            return true;
        }

        /** As NewsStoryListSerializer reads it: the fields (null: all), the symbol, no permission ids. */
        void serialize(MessageBuilder messageBuilder, List<Integer> fieldIds) throws MiddlewareException
        {
            FieldDataSerializer.serialize(messageBuilder, FieldListEncoder.encode(fields, fieldIds));
            messageBuilder.appendString(symbol);
            messageBuilder.appendUByte((short) 0);
        }
    }

    private static class Subscription
    {
        final Session session;
        final long cookie;
        final String query;
        final List<Integer> fieldIds;

        Subscription(Session session, long cookie, String query, List<Integer> fieldIds)
        {
            this.session = session;
            this.cookie = cookie;
            this.query = query;
            this.fieldIds = fieldIds;
        }
    }

    NewsService(ContentGatewayStandIn standIn) throws IOException
    {
        this.standIn = standIn;
        for (String[] words : standIn.readTable("news.txt"))
            stories.add(new Story(words));
        stories.sort(Comparator.comparing((Story story) -> story.time).reversed());
        standIn.register('\u211b', this::getNewsStories);
        standIn.register("news", words -> add(new Story(Arrays.copyOfRange(words, 1, words.length))));
    }

    /** Ends the session's subscriptions with those cookies (null: all of them). */
    synchronized void unsubscribe(Session session, List<Long> cookies)
    {
        subscriptions.removeIf(subscription -> subscription.session == session && (cookies == null || cookies.contains(subscription.cookie)));
    }

    /** News query -> number of the session's subscriptions to it. */
    public synchronized Map<String, Integer> getSubscriptionCounts(Session session)
    {
        Map<String, Integer> counts = new TreeMap<String, Integer>();
        for (Subscription subscription : subscriptions)
        {
            if (subscription.session == session)
                counts.merge(subscription.query, 1, Integer::sum);
        }
        return counts;
    }

    /** Decoded by hand: NewsRequestParameters.deserialize is not supported. */
    private synchronized void getNewsStories(Session session, HeapMessage request) throws MiddlewareException
    {
        MessageValidator messageValidator = new MessageValidator(request.getMessage(), request.getLength(), ContentGatewayStandIn.PROTOCOL_VERSION);
        messageValidator.validateUnsignedBinaryIntegralByte();    // version
        String query = messageValidator.validateString();
        short dateFlags = messageValidator.validateUnsignedBinaryIntegralByte();
        Date startDate = new Date();
        Date endDate = new Date();
        if ((dateFlags & 1) != 0)
            startDate.deserialize(messageValidator, Date.getMaxSerializedBodyLength());
        if ((dateFlags & 2) != 0)
            endDate.deserialize(messageValidator, Date.getMaxSerializedBodyLength());
        String startSymbol = messageValidator.validateString();
        int count = messageValidator.validateUnsignedBinaryIntegralShort(LE);
        List<Integer> fieldIds = new ArrayList<Integer>();
        for (int fieldCount = messageValidator.validateUnsignedBinaryIntegralShort(LE); fieldCount > 0; --fieldCount)
            fieldIds.add((int) messageValidator.validateUnsignedBinaryIntegralShort(LE));
        if (fieldIds.isEmpty())
            fieldIds = null;
        short flags = messageValidator.validateUnsignedBinaryIntegralByte();
        messageValidator.validateUnsignedBinaryIntegralByte();    // permission level
        int perPart = messageValidator.validateUnsignedBinaryIntegralByte();

        List<Story> found = new ArrayList<Story>();
        boolean isStarted = startSymbol.isEmpty();
        for (Story story : stories)
        {
            if (!isStarted)
            {
                isStarted = story.symbol.equals(startSymbol);
                continue;
            }
            if (found.size() == count)
                break;
            LocalDate date = story.time.toLocalDate();
            if (story.matches(query)
                && (!startDate.isInitialized() || !date.isBefore(LocalDate.of(startDate.getYear(), startDate.getMonth(), startDate.getDay())))
                && (!endDate.isInitialized() || !date.isAfter(LocalDate.of(endDate.getYear(), endDate.getMonth(), endDate.getDay()))))
                found.add(story);
        }
        long cookie = 0xFFFFFFFFL;
        if ((flags & NewsRequestParameters.FLAG_SUBSCRIBE) != 0)
        {
            cookie = standIn.nextCookie();
            subscriptions.add(new Subscription(session, cookie, query, fieldIds));
        }
        for (int first = 0; first == 0 || first < found.size(); first += perPart)
        {
            List<Story> part = found.subList(first, Math.min(first + perPart, found.size()));
            MessageBuilder messageBuilder = builder();
            messageBuilder.appendUByte((short) part.size());
            for (Story story : part)
                story.serialize(messageBuilder, fieldIds);
            messageBuilder.appendUInt(cookie, LE);
            session.reply(request, first + perPart < found.size() ? StatusCode.STATUS_CODE_PENDING : StatusCode.STATUS_CODE_SUCCESS, messageBuilder);
        }
    }

    /** Keeps the story among the others, newest first, and pushes it to the subscriptions whose query it matches. */
    private synchronized void add(Story story) throws MiddlewareException
    {
        FieldListEncoder.encode(story.fields, null);
        int index = 0;
        while (index < stories.size() && stories.get(index).time.isAfter(story.time))
            ++index;
        stories.add(index, story);
        subscriptions.removeIf(subscription -> !subscription.session.isLoggedOn);
        for (Subscription subscription : subscriptions)
        {
            if (!story.matches(subscription.query))
                continue;
            MessageBuilder messageBuilder = builder();
            story.serialize(messageBuilder, subscription.fieldIds);
            subscription.session.push('\u210e', messageBuilder);
        }
    }

    private static MessageBuilder builder()
    {
        return new MessageBuilder(64, true, ContentGatewayStandIn.PROTOCOL_VERSION);
    }
}
