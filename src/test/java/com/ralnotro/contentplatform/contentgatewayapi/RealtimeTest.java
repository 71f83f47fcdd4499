/*
 * Checks the client's one-shot record requests against the ContentGatewayStandIn data. Each test
 * fills request parameters through fields, passes them to blocks, and compares the text lines it
 * returns. blocks runs every request three ways and asserts that all three give the same lines: a
 * blocking sendRequest, a sendRequest on a SyncRequestId polled with getResponse, and a
 * postRequest whose answers come back through the callback into the responses queue. text turns
 * each response block into "symbol id=value ..." or, for a block that did not succeed, "symbol
 * status". connectWithCallback logs on through StandInTest.connect before installing that
 * callback.
 */
package com.ralnotro.contentplatform.contentgatewayapi;

import com.ralnotro.contentplatform.contentgatewayapi.clientcallbacks.IRealtimeResponsesCallback;
import com.ralnotro.contentplatform.contentgatewayapi.common.RealtimeResponseParameters;
import com.ralnotro.contentplatform.contentgatewayapi.common.RequestBlock;
import com.ralnotro.contentplatform.contentgatewayapi.common.ResponseBlock;
import com.ralnotro.contentplatform.contentgatewayapi.common.SymbolId;
import com.ralnotro.contentplatform.contentgatewayapi.common.detail.FieldListValidator.Field;
import com.ralnotro.contentplatform.contentgatewayapi.requestparameters.IRealtimeRequestParameters;
import com.ralnotro.contentplatform.contentgatewayapi.requestparameters.MatchRequestParameters;
import com.ralnotro.contentplatform.contentgatewayapi.requestparameters.PatternExRequestParameters;
import com.ralnotro.contentplatform.contentgatewayapi.requestparameters.RealtimeRequestParameters;
import com.ralnotro.middleware.StatusCode;
import com.ralnotro.middleware.activbase.MiddlewareException;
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

/** Records by symbol, by position in a table, by pattern and by match (jobs J4 to J7), each request in its three forms. */
class RealtimeTest extends StandInTest
{
    /**
     * Table numbers for SymbolId and the tableNumber fields; the expected results show table 1
     * holding the equity symbols and table 2 the index symbols of the test data.
     */
    private static final char EQUITIES = 1;
    private static final char INDICES = 2;

    /** The answers to posted requests, as the realtime callback hands them on. */
    private final BlockingQueue<HeapMessage> responses = new LinkedBlockingQueue<HeapMessage>();

    @BeforeEach
    void connectWithCallback()
    {
        connect();
        // Every get* callback puts its message on one queue, so blocks can poll it whatever
        // request type it posted; record updates are dropped, since no request here sets
        // subscribeParameters.
        client.setRealtimeResponsesCallback(new IRealtimeResponsesCallback()
        {
            public void onGetEqualResponse(HeapMessage response) { responses.add(response); }
            public void onGetFirstResponse(HeapMessage response) { responses.add(response); }
            public void onGetLastResponse(HeapMessage response) { responses.add(response); }
            public void onGetMatchResponse(HeapMessage response) { responses.add(response); }
            public void onGetPatternResponse(HeapMessage response) { responses.add(response); }
            public void onGetNextResponse(HeapMessage response) { responses.add(response); }
            public void onGetPreviousResponse(HeapMessage response) { responses.add(response); }
            public void onRecordUpdate(HeapMessage update) { }
        });
    }

    @Test
    void getEqualAnswersEachSymbol() throws Exception
    {
        // Fields 2 and 3 are asked for. An unknown symbol still yields a block in its place in
        // symbolIdList, carrying STATUS_CODE_TARGET_NOT_FOUND instead of fields.
        GetEqual.RequestParameters parameters = fields(new GetEqual.RequestParameters(), 2, 3);
        parameters.symbolIdList.add(new SymbolId(EQUITIES, "IBM.N"));
        parameters.symbolIdList.add(new SymbolId(EQUITIES, "NOSUCH.N"));
        parameters.symbolIdList.add(new SymbolId(INDICES, "SPX"));
        assertEquals(List.of("IBM.N 2=International Business Machines 3=145.21", "NOSUCH.N STATUS_CODE_TARGET_NOT_FOUND", "SPX 2=S&P 500 3=5012.48"),
                     blocks(ContentGatewayClient.getEqual(), parameters));
    }

    @Test
    void getFirstAndGetLastCountFromTheTableEnds() throws Exception
    {
        // GetFirst counts from the start of the table in symbol order, so two records give AAPL,
        // then AAPL.Q.
        GetFirst.RequestParameters first = fields(new GetFirst.RequestParameters(), 3);
        first.tableNumber = EQUITIES;
        first.numberOfRecords = 2;
        assertEquals(List.of("AAPL 3=191.45", "AAPL.Q 3=191.44"), blocks(ContentGatewayClient.getFirst(), first));

        GetLast.RequestParameters last = fields(new GetLast.RequestParameters(), 3);
        // GetLast counts back from the end and returns the last record first: SPX, then the NDX
        // before it.
        last.tableNumber = INDICES;
        last.numberOfRecords = 2;
        assertEquals(List.of("SPX 3=5012.48", "NDX 3=17340.10"), blocks(ContentGatewayClient.getLast(), last));

        // past the end: every record of the table, in two parts (PENDING, then SUCCESS)
        first.numberOfRecords = 100;
        // With 100 asked for and only eight equity rows, all eight come back; blocks checks that
        // the parts, joined, equal the single sendRequest answer.
        assertEquals(List.of("AAPL 3=191.45", "AAPL.Q 3=191.44", "IBM 3=145.20", "IBM.N 3=145.21",
                             "MSFT 3=402.10", "MSFT.Q 3=402.12", "VOD 3=0.7124", "VOD.L 3=0.7125"),
                     blocks(ContentGatewayClient.getFirst(), first));
    }

    @Test
    void getNextAndGetPreviousCountFromASymbol() throws Exception
    {
        // GetNext starts after the given symbol and leaves it out, so from IBM the next two are
        // IBM.N and MSFT.
        GetNext.RequestParameters next = fields(new GetNext.RequestParameters(), 3);
        next.symbolId = new SymbolId(EQUITIES, "IBM");
        next.numberOfRecords = 2;
        assertEquals(List.of("IBM.N 3=145.21", "MSFT 3=402.10"), blocks(ContentGatewayClient.getNext(), next));

        // GetPrevious walks backwards from IBM, so the nearest earlier symbol, AAPL.Q, comes
        // before AAPL.
        GetPrevious.RequestParameters previous = fields(new GetPrevious.RequestParameters(), 3);
        previous.symbolId = new SymbolId(EQUITIES, "IBM");
        previous.numberOfRecords = 2;
        assertEquals(List.of("AAPL.Q 3=191.44", "AAPL 3=191.45"), blocks(ContentGatewayClient.getPrevious(), previous));

        // From VOD only VOD.L is left, so asking for 5 gives 1 record and still SUCCESS.
        next.symbolId = new SymbolId(EQUITIES, "VOD");
        next.numberOfRecords = 5;
        assertEquals(List.of("VOD.L 3=0.7125"), blocks(ContentGatewayClient.getNext(), next));
    }

    @Test
    void getPatternMatchesWildcards() throws Exception
    {
        // *.Q selects both .Q equity symbols and ?DX the one index symbol ending in DX. Results
        // follow the order of the pattern list.
        GetPattern.RequestParameters parameters = fields(new GetPattern.RequestParameters(), 3);
        parameters.symbolPatternList.add(new SymbolId(EQUITIES, "*.Q"));
        parameters.symbolPatternList.add(new SymbolId(INDICES, "?DX"));
        assertEquals(List.of("AAPL.Q 3=191.44", "MSFT.Q 3=402.12", "NDX 3=17340.10"), blocks(ContentGatewayClient.getPattern(), parameters));

        // Removing the index pattern and setting REQUEST_FLAG_REVERSE_ORDER returns the same .Q
        // matches in descending symbol order.
        parameters.symbolPatternList.remove(1);
        parameters.requestFlags = PatternExRequestParameters.REQUEST_FLAG_REVERSE_ORDER;
        assertEquals(List.of("MSFT.Q 3=402.12", "AAPL.Q 3=191.44"), blocks(ContentGatewayClient.getPattern(), parameters));
    }

    @Test
    void getMatchFindsTheCompositeOrThePrimaryListing() throws Exception
    {
        // With the default type, the listing IBM.N is matched to IBM.
        GetMatch.RequestParameters parameters = fields(new GetMatch.RequestParameters(), 3);
        parameters.symbolIdList.add(new SymbolId(EQUITIES, "IBM.N"));
        assertEquals(List.of("IBM 3=145.20"), blocks(ContentGatewayClient.getMatch(), parameters));

        // With TYPE_PRIMARY, the lower-case "ibm" is matched to the listing IBM.N.
        parameters.symbolIdList.set(0, new SymbolId(EQUITIES, "ibm"));
        parameters.type = MatchRequestParameters.Type.TYPE_PRIMARY;
        assertEquals(List.of("IBM.N 3=145.21"), blocks(ContentGatewayClient.getMatch(), parameters));

        // With shouldMatchExact set, "ibm" no longer matches. The block keeps the symbol as it was
        // sent and carries the not-found status.
        parameters.shouldMatchExact = true;
        assertEquals(List.of("ibm STATUS_CODE_TARGET_NOT_FOUND"), blocks(ContentGatewayClient.getMatch(), parameters));
    }

    /**
     * Runs a request in the three forms a caller has (sendRequest; sendRequest with a
     * SyncRequestId, then getResponse; postRequest, then the callback and deserialize), checks that
     * they give the same blocks, and returns them as text (see text).
     */
    private <P extends IRealtimeRequestParameters> List<String> blocks(RealtimeRequestHelper<P> helper, P parameters) throws Exception
    {
        // The same response object serves all three forms, so each batch is turned into text right
        // after the call that filled it.
        RealtimeResponseParameters response = new RealtimeResponseParameters();
        assertEquals(StatusCode.STATUS_CODE_SUCCESS, helper.sendRequest(client, parameters, response));
        List<String> blocks = text(response.responseBlockList);

        List<String> parts = new ArrayList<String>();
        SyncRequestId syncRequestId = new SyncRequestId();
        // In the sync form the answer can come in parts: getResponse returns STATUS_CODE_PENDING
        // while more follow, waiting up to 5000 each time, and the last part must return SUCCESS.
        assertEquals(StatusCode.STATUS_CODE_SUCCESS, helper.sendRequest(client, syncRequestId, parameters));
        StatusCode statusCode;
        do
        {
            statusCode = helper.getResponse(client, syncRequestId, response, 5000);
            parts.addAll(text(response.responseBlockList));
        }
        while (statusCode == StatusCode.STATUS_CODE_PENDING);
        assertEquals(StatusCode.STATUS_CODE_SUCCESS, statusCode);
        // The parts, joined in order, must equal the blocking answer, so a different split across
        // parts still passes but a different order does not.
        assertEquals(blocks, parts);

        parts.clear();
        // A new RequestId is used for each post; the answers arrive through the callback set in
        // connectWithCallback.
        assertEquals(StatusCode.STATUS_CODE_SUCCESS, helper.postRequest(client, new RequestId(), parameters));
        HeapMessage message;
        do
        {
            // Waits up to 5 seconds for each part. The loop ends when isCompleteResponse accepts
            // the last message taken.
            message = responses.poll(5, TimeUnit.SECONDS);
            assertEquals(StatusCode.STATUS_CODE_SUCCESS, helper.deserialize(client, message, response));
            parts.addAll(text(response.responseBlockList));
        }
        while (!ContentGatewayClient.isCompleteResponse(message));
        assertEquals(blocks, parts);
        return blocks;
    }

    /** Each block as its response key's symbol, then its fields (id=value) or, unless SUCCESS, its status. */
    private List<String> text(List<ResponseBlock> responseBlockList) throws MiddlewareException
    {
        List<String> text = new ArrayList<String>();
        FieldListValidator fieldListValidator = new FieldListValidator(client);
        for (ResponseBlock responseBlock : responseBlockList)
        {
            // Blocks other than SUCCESS are written as symbol and status only, without parsing
            // fields; for example "NOSUCH.N STATUS_CODE_TARGET_NOT_FOUND".
            if (responseBlock.statusCode != StatusCode.STATUS_CODE_SUCCESS)
            {
                text.add(responseBlock.responseKey.symbol + " " + responseBlock.statusCode);
                continue;
            }
            // One validator is re-initialized on each block's fieldData before it is iterated.
            fieldListValidator.initialize(responseBlock.fieldData);
            text.add(responseBlock.responseKey.symbol + " " + text(fieldListValidator));
        }
        return text;
    }

    /** The fields as id=value, undefined ones as id=null. */
    static String text(FieldListValidator fieldListValidator)
    {
        List<String> fields = new ArrayList<String>();
        for (Field field : fieldListValidator)
            fields.add(field.fieldId + "=" + field.fieldType);
        // Fields are joined by single spaces in the order the validator yields them; with no
        // fields the result is "".
        return String.join(" ", fields);
    }

    /** Adds a request block for the given field ids. */
    private static <P extends RealtimeRequestParameters> P fields(P parameters, Integer... fieldIds)
    {
        // Each call appends one more block; for example, fields(p, 2, 3) adds a block whose
        // fieldIdList is [2, 3].
        RequestBlock requestBlock = new RequestBlock();
        requestBlock.fieldIdList.addAll(List.of(fieldIds));
        parameters.requestBlockList.add(requestBlock);
        return parameters;
    }
}
