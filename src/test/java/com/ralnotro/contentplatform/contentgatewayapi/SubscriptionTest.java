/*
 * Checks pushed record updates, unsubscribing, table subscriptions and conflation against the
 * ContentGatewayStandIn, which changes records when given command strings. Before each test the
 * client logs on and installs callbacks: record updates go to the updates queue, conflation
 * changes become strings on the inherited events queue, and one-shot responses are ignored.
 * subscribe opens a full GetEqual subscription and returns its cookie. pushedAfterChanging changes
 * records and collects the symbols pushed, up to a closing VOD.L update, which shows the
 * unsubscribe tests which subscriptions still deliver. text reduces each update to its symbol,
 * fields and flags for comparison.
 */
package com.ralnotro.contentplatform.contentgatewayapi;

import com.ralnotro.contentplatform.contentgatewayapi.clientcallbacks.IConflationInfoCallback;
import com.ralnotro.contentplatform.contentgatewayapi.clientcallbacks.IRealtimeResponsesCallback;
import com.ralnotro.contentplatform.contentgatewayapi.common.RecordUpdate;
import com.ralnotro.contentplatform.contentgatewayapi.common.RequestBlock;
import com.ralnotro.contentplatform.contentgatewayapi.common.SubscribeParameters;
import com.ralnotro.contentplatform.contentgatewayapi.common.SubscribeTableParameters;
import com.ralnotro.contentplatform.contentgatewayapi.common.SymbolId;
import com.ralnotro.contentplatform.contentgatewayapi.common.detail.FieldListValidator.Field;
import com.ralnotro.middleware.StatusCode;
import com.ralnotro.middleware.activbase.MessageValidator;
import com.ralnotro.middleware.system.HeapMessage;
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
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Pushed record updates (J8), unsubscribing (J9), table subscriptions (J10) and conflation (J11). */
class SubscriptionTest extends StandInTest
{
    /**
     * Cookie value meaning no subscription was made; real cookies are asserted to differ from it.
     */
    private static final long NO_COOKIE = 0xFFFFFFFFL;

    /**
     * Filled only by onRecordUpdate and read through nextUpdate.
     */
    private final BlockingQueue<HeapMessage> updates = new LinkedBlockingQueue<HeapMessage>();

    @BeforeEach
    void connectWithCallbacks()
    {
        connect();
        client.setRealtimeResponsesCallback(new IRealtimeResponsesCallback()
        {
            public void onGetEqualResponse(HeapMessage response) { }
            public void onGetFirstResponse(HeapMessage response) { }
            public void onGetLastResponse(HeapMessage response) { }
            public void onGetMatchResponse(HeapMessage response) { }
            public void onGetPatternResponse(HeapMessage response) { }
            public void onGetNextResponse(HeapMessage response) { }
            public void onGetPreviousResponse(HeapMessage response) { }
            public void onRecordUpdate(HeapMessage update) { updates.add(update); }
        });
        client.setConflationInfoCallback(new IConflationInfoCallback()
        {
            public void onFeedConflationChange(FeedConflationInfo info)
            {
                // tableNumber is cast to int so it prints as a number, giving for example "feed 1
                // level 0 500 ms, was 0".
                events.add("feed " + (int) info.tableNumber + " level " + info.permissionLevel + " " + info.conflationInterval + " ms, was " + info.previousConflationInterval);
            }

            public void onDynamicConflationChange(DynamicConflationInfo info)
            {
                events.add("dynamic " + info.subscriptionCookie + " " + info.conflationType + " " + info.conflationInterval + " ms, was "
                           + info.previousConflationInterval + ", threshold " + info.clientBandwidthThreshold + ", " + info.dynamicConflationTrigger);
            }
        });
    }

    @Test
    void changesArePushedWithTheSubscribedFields() throws Exception
    {
        // The subscription covers fields 3 and 4, so the first update pushed carries field 3 even
        // though field 2 changed first.
        subscribe("IBM.N");
        standIn.command("record 1 IBM.N 2 IBM Corp");
        standIn.command("record 1 IBM.N 3 146.05");
        HeapMessage update = nextUpdate();
        assertEquals("IBM.N 3=146.05", text(update));

        RecordUpdate recordUpdate = new RecordUpdate();
        StringBuilder symbol = new StringBuilder();
        // The symbol is read through the header call, then the static deserializeRecordUpdate
        // reads the update into the same RecordUpdate using the client's protocol version.
        assertEquals(StatusCode.STATUS_CODE_SUCCESS, client.deserializeRecordUpdateHeader(update, recordUpdate, symbol));
        assertEquals("IBM.N", symbol.toString());
        assertEquals(StatusCode.STATUS_CODE_SUCCESS, ContentGatewayClient.deserializeRecordUpdate(client.getProtocolVersion(), new MessageValidator(), update, recordUpdate));
        assertEquals(2, recordUpdate.updateId);
        assertEquals("none", RecordUpdate.flagsToString(recordUpdate.flags));
    }

    @Test
    void tableSubscriptionGetsNewChangedAndDeletedRecords() throws Exception
    {
        SubscribeTableParameters parameters = new SubscribeTableParameters();
        // Subscribes to all of table 2. The cookie array is an out-parameter preset to NO_COOKIE,
        // so the assertion below shows it was written.
        parameters.tableNumberList.add((char) 2);
        long[] cookie = { NO_COOKIE };
        assertEquals(StatusCode.STATUS_CODE_SUCCESS, client.subscribeToTable(parameters, cookie));
        assertNotEquals(NO_COOKIE, cookie[0]);

        // FTSE is added, SPX changes field 17, and FTSE is deleted. A table subscription is sent
        // the changed field, here 17, without any field list, as the second update shows.
        standIn.command("record 2 FTSE 3 7500.5");
        standIn.command("record 2 SPX 17 3.25");
        standIn.command("record-delete 2 FTSE");
        assertEquals("FTSE 3=7500.5 new", text(nextUpdate()));
        assertEquals("SPX 17=3.25", text(nextUpdate()));
        assertEquals("FTSE delete", text(nextUpdate()));
    }

    @Test
    void unsubscribeByCookie() throws Exception
    {
        long ibm = subscribe("IBM.N");
        subscribe("MSFT.Q");
        // Only the IBM.N subscription is dropped, so MSFT.Q still delivers before the closing
        // VOD.L update.
        assertEquals(StatusCode.STATUS_CODE_SUCCESS, client.unsubscribe(ibm));
        assertEquals(List.of("MSFT.Q", "VOD.L"), pushedAfterChanging("IBM.N", "MSFT.Q"));
    }

    @Test
    void unsubscribeByCookieList() throws Exception
    {
        long ibm = subscribe("IBM.N");
        long msft = subscribe("MSFT.Q");
        subscribe("AAPL.Q");
        // Both cookies in the list are dropped in one call, and AAPL.Q remains.
        assertEquals(StatusCode.STATUS_CODE_SUCCESS, client.unsubscribe(List.of(ibm, msft)));
        assertEquals(List.of("AAPL.Q", "VOD.L"), pushedAfterChanging("IBM.N", "MSFT.Q", "AAPL.Q"));
    }

    @Test
    void unsubscribeSymbolsOfASubscription() throws Exception
    {
        long cookie = subscribe("IBM.N", "MSFT.Q");
        // Removes one symbol from a two-symbol subscription; the cookie stays valid for MSFT.Q.
        // The table, 1, is the same as the one subscribe uses.
        assertEquals(StatusCode.STATUS_CODE_SUCCESS, client.unsubscribe(cookie, List.of(new SymbolId((char) 1, "IBM.N"))));
        assertEquals(List.of("MSFT.Q", "VOD.L"), pushedAfterChanging("IBM.N", "MSFT.Q"));
    }

    @Test
    void unsubscribeAll() throws Exception
    {
        subscribe("IBM.N");
        subscribe("MSFT.Q");
        // After unsubscribeAll, only the VOD.L subscription made inside pushedAfterChanging
        // delivers.
        assertEquals(StatusCode.STATUS_CODE_SUCCESS, client.unsubscribeAll());
        assertEquals(List.of("VOD.L"), pushedAfterChanging("IBM.N", "MSFT.Q"));
    }

    @Test
    void conflationChangesAreKeptAndPushed() throws Exception
    {
        long cookie = subscribe("IBM.N");
        ClientConflationParameters clientConflationParameters = new ClientConflationParameters();
        // The threshold set here, 64000, appears in each dynamic conflation event below.
        clientConflationParameters.bandwidthThreshold = 64000;
        assertEquals(StatusCode.STATUS_CODE_SUCCESS, client.updateClientConflationParameters(clientConflationParameters));

        ConflationParameters conflationParameters = new ConflationParameters();
        conflationParameters.type = ConflationType.CONFLATION_TYPE_TRADE;
        conflationParameters.interval = 250;
        conflationParameters.shouldEnableDynamicConflation = true;
        // Trade conflation at 250 with dynamic conflation on is reported with previous interval -1
        // on this first setting and trigger Manual.
        assertEquals(StatusCode.STATUS_CODE_SUCCESS, client.updateSubscriptionConflationParameters(List.of(cookie), conflationParameters));
        assertEquals("dynamic " + cookie + " Trade 250 ms, was -1, threshold 64000, Manual", nextEvent());
        conflationParameters.interval = 500;
        conflationParameters.shouldEnableDynamicConflation = false;
        // Changing to 500 with dynamic conflation off reports the previous 250 and trigger
        // Disabled.
        assertEquals(StatusCode.STATUS_CODE_SUCCESS, client.updateSubscriptionConflationParameters(List.of(cookie), conflationParameters));
        assertEquals("dynamic " + cookie + " Trade 500 ms, was 250, threshold 64000, Disabled", nextEvent());
        // A cookie with no subscription gives STATUS_CODE_NOT_FOUND, and the next event read is
        // still the feed one, so no event was queued.
        assertEquals(StatusCode.STATUS_CODE_NOT_FOUND, client.updateSubscriptionConflationParameters(List.of(cookie + 1), conflationParameters));

        // Each feed event carries the table, the permission level and the interval, with the
        // previous value kept per table.
        standIn.command("feed-conflation 1 0 500");
        assertEquals("feed 1 level 0 500 ms, was 0", nextEvent());
        standIn.command("feed-conflation 1 0 1000");
        assertEquals("feed 1 level 0 1000 ms, was 500", nextEvent());
        // Table 2 has its own previous value, so it reports 0 although table 1 has reached 1000.
        standIn.command("feed-conflation 2 1 1000");
        assertEquals("feed 2 level 1 1000 ms, was 0", nextEvent());
    }

    @Test
    void tradeConflationSendsABurstOfLastPricesAsFewerConflatedUpdates() throws Exception
    {
        long cookie = subscribe("IBM.N");
        ConflationParameters conflationParameters = new ConflationParameters();
        conflationParameters.type = ConflationType.CONFLATION_TYPE_TRADE;
        conflationParameters.interval = 300;
        assertEquals(StatusCode.STATUS_CODE_SUCCESS, client.updateSubscriptionConflationParameters(List.of(cookie), conflationParameters));
        // Six rapid price changes, 146.01 to 146.06, fall within the 300 ms trade interval.
        for (int cents = 1; cents <= 6; ++cents)
            standIn.command("record 1 IBM.N 3 146.0" + cents);
        List<String> pushed = new ArrayList<String>();
        // Reads until the update holding the last price; it must arrive in fewer than six updates,
        // each flagged conflated.
        do
            pushed.add(text(nextUpdate()));
        while (!pushed.get(pushed.size() - 1).startsWith("IBM.N 3=146.06"));
        assertTrue(pushed.size() < 6 && pushed.stream().allMatch(update -> update.endsWith(" conflated")), pushed.toString());

        // A change the type does not cover goes at once, after what is held for the record.
        standIn.command("record 1 IBM.N 3 146.15");
        standIn.command("record 1 IBM.N 4 200");
        assertEquals("IBM.N 3=146.15 conflated", text(nextUpdate()));
        assertEquals("IBM.N 4=200", text(nextUpdate()));
    }

    /** Subscribes with GetEqual to symbols of table 1, for fields 3 and 4; returns the cookie. */
    private long subscribe(String... symbols)
    {
        // TYPE_FULL makes this GetEqual also open a subscription, whose cookie comes back in the
        // response.
        GetEqual.RequestParameters parameters = new GetEqual.RequestParameters();
        for (String symbol : symbols)
            parameters.symbolIdList.add(new SymbolId((char) 1, symbol));
        RequestBlock requestBlock = new RequestBlock();
        requestBlock.fieldIdList.addAll(List.of(3, 4));
        parameters.requestBlockList.add(requestBlock);
        parameters.subscribeParameters.type = SubscribeParameters.Type.TYPE_FULL;
        GetEqual.ResponseParameters response = new GetEqual.ResponseParameters();
        assertEquals(StatusCode.STATUS_CODE_SUCCESS, ContentGatewayClient.getEqual().sendRequest(client, parameters, response));
        // A subscription that was not opened leaves NO_COOKIE here.
        assertNotEquals(NO_COOKIE, response.subscriptionCookie);
        return response.subscriptionCookie;
    }

    /**
     * Changes field 3 of the given records, then subscribes to VOD.L and changes it: that
     * subscription is answered after the stand-in has taken what the client sent before, and its
     * update comes last. Returns the symbols of the updates pushed.
     */
    private List<String> pushedAfterChanging(String... symbols) throws Exception
    {
        subscribe("VOD.L");
        for (String symbol : symbols)
            standIn.command("record 1 " + symbol + " 3 1.25");
        standIn.command("record 1 VOD.L 3 0.75");
        List<String> pushed = new ArrayList<String>();
        do
            pushed.add(text(nextUpdate()).split(" ")[0]);
        while (!pushed.get(pushed.size() - 1).equals("VOD.L"));
        return pushed;
    }

    private HeapMessage nextUpdate() throws InterruptedException
    {
        // Waits 5 s; a null means nothing was pushed, and assertNotNull fails on it.
        HeapMessage update = updates.poll(5, TimeUnit.SECONDS);
        assertNotNull(update);
        return update;
    }

    /** The update as its symbol, its fields (id=value), then "new", "delete" or "conflated" when it is one. */
    private String text(HeapMessage update) throws Exception
    {
        RecordUpdate recordUpdate = new RecordUpdate();
        // Uses the client's own deserializeRecordUpdate, not the static one called in
        // changesArePushedWithTheSubscribedFields.
        assertEquals(StatusCode.STATUS_CODE_SUCCESS, client.deserializeRecordUpdate(update, recordUpdate));
        StringBuilder text = new StringBuilder(recordUpdate.symbolId.symbol);
        // As in RealtimeTest.text, fieldType prints as the field's value, such as 3=146.05.
        for (Field field : new FieldListValidator(client, recordUpdate.fieldData))
            text.append(' ').append(field.fieldId).append('=').append(field.fieldType);
        // Flags are added in the fixed order new, delete, conflated; for example "FTSE 3=7500.5
        // new" or "IBM.N 3=146.15 conflated".
        return text + (recordUpdate.isNewRecord() ? " new" : "") + (recordUpdate.isDelete() ? " delete" : "")
               + ((recordUpdate.flags & RecordUpdate.FLAG_CONFLATED) != 0 ? " conflated" : "");
    }
}
