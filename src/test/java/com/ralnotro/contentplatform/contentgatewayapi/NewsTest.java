/*
 * Checks news queries and pushed news updates against the standIn gateway. Each query goes through
 * stories(), which runs it three ways: blocking sendRequest, sendRequest with a SyncRequestId
 * followed by getResponse until the status stops being PENDING, and postRequest followed by the
 * callback and deserialize until the message is complete. It asserts that all three give the same
 * stories. The callback registered before each test fills two queues, one for request responses
 * and one for pushed updates, and the test thread drains them with a timeout. Stories are turned
 * into text such as "N1005 40=..." so whole lists can be compared.
 */
package com.ralnotro.contentplatform.contentgatewayapi;

import com.ralnotro.contentplatform.contentgatewayapi.clientcallbacks.INewsResponsesCallback;
import com.ralnotro.contentplatform.contentgatewayapi.common.NewsUpdate;
import com.ralnotro.contentplatform.contentgatewayapi.requestparameters.NewsRequestParameters;
import com.ralnotro.contentplatform.contentgatewayapi.requestparameters.NewsResponseParameters;
import com.ralnotro.contentplatform.contentgatewayapi.requestparameters.NewsStory;
import com.ralnotro.middleware.StatusCode;
import com.ralnotro.middleware.activbase.MiddlewareException;
import com.ralnotro.middleware.fieldtypes.Date;
import com.ralnotro.middleware.system.HeapMessage;
import com.ralnotro.middleware.system.RequestId;
import com.ralnotro.middleware.system.SyncRequestId;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

/** News stories by query and pushed news updates (J12), each request in its three forms. */
class NewsTest extends StandInTest
{
    /**
     * The subscription cookie a news request returns when it does not subscribe: the all-ones
     * 32-bit value, held in a long.
     */
    private static final long NO_COOKIE = 0xFFFFFFFFL;

    /**
     * Kept apart from updates so that a pushed story is never taken as part of a postRequest
     * answer, or the other way round.
     */
    private final BlockingQueue<HeapMessage> responses = new LinkedBlockingQueue<HeapMessage>();
    private final BlockingQueue<HeapMessage> updates = new LinkedBlockingQueue<HeapMessage>();

    @BeforeEach
    void connectWithCallback()
    {
        connect();
        client.setNewsResponsesCallback(new INewsResponsesCallback()
        {
            public void onGetNewsStoriesResponse(HeapMessage response) { responses.add(response); }
            public void onNewsUpdate(HeapMessage update) { updates.add(update); }
        });
    }

    @Test
    void storiesFoundByQueryAndNoneForAQueryThatMatchesNothing() throws Exception
    {
        // The query ignores case, and each of its words must match: "dividend cut" finds nothing.
        // With no field ids asked, each story carries fields 1, 24 and 40; once field 40 is asked,
        // only that field comes back.
        GetNewsStories.RequestParameters parameters = request("ibm DIVIDEND", 10);
        assertEquals(List.of("N1005 1=IBM 24=2026-12-17 07:45:00 40=IBM raises dividend by five percent"), stories(parameters));

        parameters.query = "dividend";
        parameters.fieldIdList.add(40);
        assertEquals(List.of("N1005 40=IBM raises dividend by five percent", "N1003 40=Microsoft raises quarterly dividend"), stories(parameters));

        parameters.query = "dividend cut";
        assertEquals(List.of(), stories(parameters));
    }

    @Test
    void countStartSymbolAndDatesSelectStories() throws Exception
    {
        // An empty query matches every story. Stories come newest first, and numberOfRecords caps
        // the count, here at two.
        GetNewsStories.RequestParameters parameters = request("", 2);
        parameters.fieldIdList.add(40);
        assertEquals(List.of("N1005 40=IBM raises dividend by five percent", "N1004 40=Apple supplier warns on chip shortage"), stories(parameters));

        // The start symbol resumes after that story, so N1004 itself is left out.
        parameters.startSymbol = "N1004";
        assertEquals(List.of("N1003 40=Microsoft raises quarterly dividend", "N1002 40=IBM opens quantum computing lab in Zurich"), stories(parameters));

        // only an end date: the date flags say which date follows
        parameters.startSymbol = "";
        parameters.numberOfRecords = 10;
        parameters.endDate.set(2026, 12, 15);
        assertEquals(List.of("N1002 40=IBM opens quantum computing lab in Zurich", "N1001 40=Apple opens new campus in Austin"), stories(parameters));

        // The end date is replaced by an unset Date, so only the start date bounds the search.
        // N1002 falls in both this range and the previous one, so both bounds include their own
        // date.
        parameters.startDate.set(2026, 12, 15);
        parameters.endDate = new Date();
        assertEquals(List.of("N1005", "N1004", "N1003", "N1002"), symbols(stories(parameters)));
    }

    @Test
    void answerOfMoreStoriesThanAPartHoldsComesInParts() throws Exception
    {
        for (int i = 0; i < 70; ++i)
            standIn.command("news M" + (100 + i) + " 2026-12-18 12:00:00 VOD Vodafone merger talks");
        // Asking for 100 stories when 70 match gives an answer in several parts. stories() checks
        // that the parts from getResponse and from the callback join up to the blocking answer;
        // the story added last comes first.
        GetNewsStories.RequestParameters parameters = request("merger", 100);
        parameters.fieldIdList.add(1);
        List<String> stories = stories(parameters);
        assertEquals(70, stories.size());
        assertEquals("M169 1=VOD", stories.get(0));
    }

    @Test
    void storiesAddedArePushedToTheSubscriptionsWhoseQueryTheyMatch() throws Exception
    {
        GetNewsStories.RequestParameters parameters = request("ibm", 1);
        GetNewsStories.ResponseParameters response = new GetNewsStories.ResponseParameters();
        assertEquals(StatusCode.STATUS_CODE_SUCCESS, ContentGatewayClient.getNewsStories().sendRequest(client, parameters, response));
        // Without FLAG_SUBSCRIBE the request still answers but returns no subscription.
        assertEquals(NO_COOKIE, response.subscriptionCookie);

        parameters.flags = NewsRequestParameters.FLAG_SUBSCRIBE;
        parameters.fieldIdList.add(40);
        assertEquals(StatusCode.STATUS_CODE_SUCCESS, ContentGatewayClient.getNewsStories().sendRequest(client, parameters, response));
        assertNotEquals(NO_COOKIE, response.subscriptionCookie);
        // A subscribing request also returns its first stories, limited here to one.
        assertEquals(List.of("N1005"), symbols(text(response.storyList)));

        standIn.command("news N2001 2026-12-18 10:00:00 MSFT Microsoft wins cloud contract");
        standIn.command("news N2002 2026-12-18 10:05:00 IBM IBM wins cloud contract");
        standIn.command("news N2003 2026-12-18 10:10:00 AAPL Apple and IBM extend partnership");
        // N2001 does not mention ibm; the first update read is N2002, so no update came for N2001.
        // Matching ignores case, as "Apple and IBM" shows.
        assertEquals("N2002 40=IBM wins cloud contract", nextUpdate());
        assertEquals("N2003 40=Apple and IBM extend partnership", nextUpdate());

        // after the unsubscribe only the new subscription, to "lab", gets stories
        assertEquals(StatusCode.STATUS_CODE_SUCCESS, client.unsubscribe(response.subscriptionCookie));
        parameters.query = "lab";
        // The response object is reused, so the cookie of this new "lab" subscription replaces the
        // one just removed.
        assertEquals(StatusCode.STATUS_CODE_SUCCESS, ContentGatewayClient.getNewsStories().sendRequest(client, parameters, response));
        standIn.command("news N2004 2026-12-18 10:15:00 IBM IBM raises outlook");
        standIn.command("news N2005 2026-12-18 10:20:00 VOD Vodafone opens lab");
        // N2004 matches only the removed "ibm" subscription, so the next update to arrive is
        // N2005.
        assertEquals("N2005 40=Vodafone opens lab", nextUpdate());
    }

    private static GetNewsStories.RequestParameters request(String query, int numberOfRecords)
    {
        GetNewsStories.RequestParameters parameters = new GetNewsStories.RequestParameters();
        parameters.query = query;
        // numberOfRecords is a char, so the count is cast.
        parameters.numberOfRecords = (char) numberOfRecords;
        return parameters;
    }

    /**
     * Runs a request in the three forms a caller has (sendRequest; sendRequest with a
     * SyncRequestId, then getResponse; postRequest, then the callback and deserialize), checks that
     * they give the same stories, and returns them as text (see text).
     */
    private List<String> stories(NewsRequestParameters parameters) throws Exception
    {
        NewsRequestHelper helper = ContentGatewayClient.getNewsStories();
        NewsResponseParameters response = new GetNewsStories.ResponseParameters();
        // The blocking form returns every part of the answer in one storyList, as the 70-story
        // test shows.
        assertEquals(StatusCode.STATUS_CODE_SUCCESS, helper.sendRequest(client, parameters, response));
        List<String> stories = text(response.storyList);

        List<String> parts = new ArrayList<String>();
        SyncRequestId syncRequestId = new SyncRequestId();
        assertEquals(StatusCode.STATUS_CODE_SUCCESS, helper.sendRequest(client, syncRequestId, parameters));
        StatusCode statusCode;
        do
        {
            // Each call waits up to 5000 ms and fills storyList with the next part only; PENDING
            // means more parts follow.
            statusCode = helper.getResponse(client, syncRequestId, response, 5000);
            parts.addAll(text(response.storyList));
        }
        while (statusCode == StatusCode.STATUS_CODE_PENDING);
        assertEquals(StatusCode.STATUS_CODE_SUCCESS, statusCode);
        assertEquals(stories, parts);

        parts.clear();
        assertEquals(StatusCode.STATUS_CODE_SUCCESS, helper.postRequest(client, new RequestId(), parameters));
        HeapMessage message;
        do
        {
            // Answers to postRequest arrive through the callback registered in
            // connectWithCallback, one message per part.
            message = responses.poll(5, TimeUnit.SECONDS);
            assertEquals(StatusCode.STATUS_CODE_SUCCESS, helper.deserialize(client, message, response));
            parts.addAll(text(response.storyList));
        }
        while (!ContentGatewayClient.isCompleteResponse(message));
        assertEquals(stories, parts);
        return stories;
    }

    /** The next news update, as text (see text). */
    private String nextUpdate() throws InterruptedException, MiddlewareException
    {
        // Waiting at most five seconds turns a missing update into a test failure rather than a
        // hang.
        HeapMessage update = updates.poll(5, TimeUnit.SECONDS);
        assertNotNull(update);
        NewsUpdate newsUpdate = new NewsUpdate();
        assertEquals(StatusCode.STATUS_CODE_SUCCESS, client.deserializeNewsUpdate(update, newsUpdate));
        return text(List.of(newsUpdate)).get(0);
    }

    /** Each story as its symbol, then its fields (id=value). */
    private List<String> text(List<? extends NewsStory> storyList) throws MiddlewareException
    {
        List<String> text = new ArrayList<String>();
        // One validator serves all stories in the list; it is initialized again with each story's
        // field data before that story is formatted.
        FieldListValidator fieldListValidator = new FieldListValidator(client);
        for (NewsStory story : storyList)
        {
            fieldListValidator.initialize(story.fieldData);
            text.add(story.symbol + " " + RealtimeTest.text(fieldListValidator));
        }
        return text;
    }

    private static List<String> symbols(List<String> stories)
    {
        List<String> symbols = new ArrayList<String>();
        for (String story : stories)
            symbols.add(story.split(" ")[0]);
        return symbols;
    }
}
