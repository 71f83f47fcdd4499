/*
 * Checks symbol directory searches against the server that StandInTest connects to. Each test
 * builds parameters with request and adjusts them. It then calls symbols, which runs the same
 * request three ways: as a blocking send, as a synchronous send followed by getResponse, and as a
 * post whose reply lands on the callback registered in connectWithCallback. symbols requires the
 * three results to agree and returns them as strings, which the tests compare with expected lists
 * in server order.
 */
package com.ralnotro.contentplatform.contentgatewayapi;

import com.ralnotro.contentplatform.contentgatewayapi.clientcallbacks.ISymbolDirectoryResponsesCallback;
import com.ralnotro.contentplatform.contentgatewayapi.requestparameters.SymbolDirectoryRequestParameters;
import com.ralnotro.contentplatform.contentgatewayapi.requestparameters.SymbolDirectoryResponseParameters;
import com.ralnotro.contentplatform.contentgatewayapi.requestparameters.SymbolResponse;
import com.ralnotro.middleware.StatusCode;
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

/** Symbol directory searches (J13), each in its three forms. Entity types: 1 equity, 2 equity listing, 3 index. */
class SymbolDirectoryTest extends StandInTest
{
    /**
     * Values for fieldId. Under NAME, "corp" matches "Microsoft Corp", while SYMBOL matches the
     * symbol text itself.
     */
    private static final int SYMBOL = 1;
    private static final int NAME = 2;

    /**
     * A blocking queue lets symbols wait a bounded time for a posted reply instead of spinning.
     */
    private final BlockingQueue<HeapMessage> responses = new LinkedBlockingQueue<HeapMessage>();

    @BeforeEach
    void connectWithCallback()
    {
        // connect comes first, and every test then has the callback feeding responses, which the
        // post form in symbols depends on.
        connect();
        client.setSymbolDirectoryResponsesCallback(response -> responses.add(response));
    }

    @Test
    void symbolsFoundByExactAndByPartialSearch() throws Exception
    {
        GetSymbols.RequestParameters parameters = request(SYMBOL, "IBM");
        // The exact match is case-sensitive: "IBM" finds one equity, and "ibm" below finds
        // nothing.
        parameters.matchType = SymbolDirectoryRequestParameters.MATCH_TYPE_EXACT;
        assertEquals(List.of("IBM 1 IBM"), symbols(parameters));

        parameters.searchString = "ibm";
        assertEquals(List.of(), symbols(parameters));

        // A partial match finds "ibm" in both the equity and its listing, entity types 1 and 2.
        parameters.matchType = SymbolDirectoryRequestParameters.MATCH_TYPE_ANY;
        assertEquals(List.of("IBM 1 IBM", "IBM.N 2 IBM.N"), symbols(parameters));

        // the second entry's name comes as "same as last"
        assertEquals(List.of("MSFT 1 Microsoft Corp", "MSFT.Q 2 Microsoft Corp"), symbols(request(NAME, "corp")));
    }

    @Test
    void entityTypeFilterIncludesOrExcludes() throws Exception
    {
        // "in" matches five names across types 1, 2 and 3, and excluding type 2 leaves three of
        // them.
        GetSymbols.RequestParameters parameters = request(NAME, "in");
        parameters.entityTypeList.add(2);
        parameters.filterType = SymbolDirectoryRequestParameters.FILTER_TYPE_ENTITY_TYPE_EXCLUDE_LIST;
        assertEquals(List.of("AAPL 1 Apple Inc", "IBM 1 International Business Machines", "DJI 3 Dow Jones Industrial Average"), symbols(parameters));

        // The list entry changes from 2 to 3 and the filter now includes, so only the index is
        // left.
        parameters.entityTypeList.set(0, 3);
        parameters.filterType = SymbolDirectoryRequestParameters.FILTER_TYPE_ENTITY_TYPE_INCLUDE_LIST;
        assertEquals(List.of("DJI 3 Dow Jones Industrial Average"), symbols(parameters));

        // with no filter the list is not sent
        parameters.filterType = SymbolDirectoryRequestParameters.FILTER_TYPE_FULL;
        // The full filter returns all five matches.
        assertEquals(List.of("AAPL 1 Apple Inc", "AAPL.Q 2 Apple Inc", "IBM 1 International Business Machines",
                             "IBM.N 2 International Business Machines", "DJI 3 Dow Jones Industrial Average"), symbols(parameters));
    }

    /**
     * matchType, filterType and entityTypeList keep their constructor defaults, and the tests
     * change them on the returned object.
     */
    private static GetSymbols.RequestParameters request(int fieldId, String searchString)
    {
        GetSymbols.RequestParameters parameters = new GetSymbols.RequestParameters();
        parameters.fieldId = fieldId;
        parameters.searchString = searchString;
        return parameters;
    }

    /**
     * Runs a request in the three forms a caller has (sendRequest; sendRequest with a
     * SyncRequestId, then getResponse; postRequest, then the callback and deserialize), checks that
     * they give the same symbols, and returns them as text (see text).
     */
    private List<String> symbols(SymbolDirectoryRequestParameters parameters) throws Exception
    {
        // The same response object is reused across the three forms. For non-empty results the
        // later equality checks pass only if each decode replaces symbolResponseList rather than
        // adding to it.
        SymbolsRequestHelper helper = ContentGatewayClient.getSymbols();
        SymbolDirectoryResponseParameters response = new GetSymbols.ResponseParameters();
        assertEquals(StatusCode.STATUS_CODE_SUCCESS, helper.sendRequest(client, parameters, response));
        // The reply echoes the field that was searched.
        assertEquals(parameters.fieldId, response.fieldId);
        List<String> symbols = text(response.symbolResponseList);

        SyncRequestId syncRequestId = new SyncRequestId();
        // The SyncRequestId pairs this send with the getResponse that follows, which waits up to
        // 5000 ms.
        assertEquals(StatusCode.STATUS_CODE_SUCCESS, helper.sendRequest(client, syncRequestId, parameters));
        assertEquals(StatusCode.STATUS_CODE_SUCCESS, helper.getResponse(client, syncRequestId, response, 5000));
        assertEquals(symbols, text(response.symbolResponseList));

        assertEquals(StatusCode.STATUS_CODE_SUCCESS, helper.postRequest(client, new RequestId(), parameters));
        // poll returns null after five seconds with no reply, rather than blocking forever.
        HeapMessage message = responses.poll(5, TimeUnit.SECONDS);
        assertEquals(StatusCode.STATUS_CODE_SUCCESS, helper.deserialize(client, message, response));
        assertEquals(symbols, text(response.symbolResponseList));
        return symbols;
    }

    /** Each entry as its symbol, entity type and match data. */
    private static List<String> text(List<SymbolResponse> symbolResponseList)
    {
        // For example, "IBM.N 2 IBM.N" for a symbol search, where matchData holds the matched
        // text.
        List<String> text = new ArrayList<String>();
        for (SymbolResponse symbolResponse : symbolResponseList)
            text.add(symbolResponse.symbolId.symbol + " " + symbolResponse.entityType + " " + symbolResponse.matchData);
        return text;
    }
}
