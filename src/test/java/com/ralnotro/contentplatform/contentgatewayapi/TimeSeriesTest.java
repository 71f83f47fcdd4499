/*
 * Exercises the history, intraday and tick helpers of ContentGatewayClient against the server that
 * StandInTest connects to. It also decodes older bar and tick layouts directly. Requests come from
 * request, given a symbol, a series type and from/to Periods built by at. Paged results go through
 * a TimeSeriesCookie: a first call that returns STATUS_CODE_PENDING fills the cookie, and a
 * follow-up call given that cookie fetches the rest into the same response. Posted requests answer
 * through callback, which labels each reply so a test can tell first pages from follow-ups.
 */
package com.ralnotro.contentplatform.contentgatewayapi;

import com.ralnotro.contentplatform.contentgatewayapi.clientcallbacks.ITimeSeriesResponsesCallback;
import com.ralnotro.contentplatform.contentgatewayapi.common.SymbolId;
import com.ralnotro.contentplatform.contentgatewayapi.requestparameters.TimeSeriesRequestParameters;
import com.ralnotro.contentplatform.contentgatewayapi.timeseries.*;
import com.ralnotro.middleware.activbase.MessageBuilder;
import com.ralnotro.middleware.activbase.MessageValidator;
import com.ralnotro.middleware.activbase.MiddlewareException;
import com.ralnotro.middleware.fieldtypes.DateTime;
import com.ralnotro.middleware.fieldtypes.Rational;
import com.ralnotro.middleware.fieldtypes.UInt;
import com.ralnotro.middleware.system.HeapMessage;
import com.ralnotro.middleware.system.RequestId;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Map;

import static com.ralnotro.middleware.StatusCode.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class TimeSeriesTest extends StandInTest
{
    /**
     * Helpers are fetched once per test instance and serve sends, posts and deserialize calls
     * alike.
     */
    final GetHistory history = ContentGatewayClient.getHistory();
    final GetIntraday intraday = ContentGatewayClient.getIntraday();
    final GetTicks ticks = ContentGatewayClient.getTicks();

    /** Puts each posted response into events, with the name of the callback that got it. */
    final ITimeSeriesResponsesCallback callback = new ITimeSeriesResponsesCallback()
    {
        // Tests compare these labels, such as "first intraday" against "next intraday", to see
        // which callback fired.
        public void onGetFirstHistoryResponse(HeapMessage response) { events.add(Map.entry("first history", response)); }
        public void onGetNextHistoryResponse(HeapMessage response) { events.add(Map.entry("next history", response)); }
        public void onGetFirstIntradayResponse(HeapMessage response) { events.add(Map.entry("first intraday", response)); }
        public void onGetNextIntradayResponse(HeapMessage response) { events.add(Map.entry("next intraday", response)); }
        public void onGetFirstTicksResponse(HeapMessage response) { events.add(Map.entry("first ticks", response)); }
        public void onGetNextTicksResponse(HeapMessage response) { events.add(Map.entry("next ticks", response)); }
    };

    /** A time in December 2026. */
    static Period at(int day, int hour) throws MiddlewareException
    {
        // The month is 12, so at(2, 0) is 2026-12-02 00:00.
        return at(12, day, hour);
    }

    /** A time in 2026. */
    static Period at(int month, int day, int hour) throws MiddlewareException
    {
        Period period = new Period();
        // Minutes and seconds are zero, so at(11, 9) to at(11, 16) spans 09:00 to 16:00 on the
        // 11th.
        period.periodType = PeriodType.PERIOD_TYPE_LOCAL_DATE_TIME;
        period.dateTime = new DateTime(2026, month, day, hour, 0, 0);
        return period;
    }

    static <R extends TimeSeriesRequestParameters> R request(R request, String symbol, SeriesType seriesType, Period from, Period to)
    {
        // Every request uses (char) 1 as the first part of the SymbolId; only the symbol text
        // varies.
        request.symbolId = new SymbolId((char) 1, symbol);
        request.seriesType = seriesType;
        // from goes in before to. Calling request twice on one object would append a second pair.
        request.periodList.add(from);
        request.periodList.add(to);
        return request;
    }

    static List<String> strings(List<? extends FieldsSet> fieldSets)
    {
        // The expected strings depend on each FieldsSet's toString giving its comma-separated
        // values.
        return fieldSets.stream().map(FieldsSet::toString).toList();
    }

    /**
     * The cast holds only for entries that callback added; nextEvent itself is untyped.
     */
    @SuppressWarnings("unchecked")
    Map.Entry<String, HeapMessage> nextResponse() throws InterruptedException
    {
        return (Map.Entry<String, HeapMessage>) nextEvent();
    }

    @Test
    void dailyBarsOverADateRange() throws Exception
    {
        connect();
        GetHistory.RequestParameters request = request(new GetHistory.RequestParameters(), "MSFT", SeriesType.HISTORY_SERIES_TYPE_DAILY, at(2, 0), at(4, 0));
        // From the 2nd to the 4th gives three daily bars, so the to date counts as included.
        request.fieldFilterType = FieldFilterType.HISTORY_FIELD_FILTER_TYPE_FULL_BAR;
        GetHistory.ResponseParameters response = new GetHistory.ResponseParameters();

        assertEquals(STATUS_CODE_SUCCESS, history.sendRequest(client, request, new TimeSeriesCookie(), response, 5000));
        assertEquals(List.of("2026-12-02,416.00,417.25,411.40,412.30,25400,1240.35,10485320.00,3,0",
                             "2026-12-03,412.30,413.90,408.75,409.80,30100,1232.45,12374910.00,3,0",
                             "2026-12-04,409.90,412.60,409.00,411.95,16800,1233.45,6921130.00,3,0"),
                     strings(response.fieldSetList));

        // a mini bar carries no totals, and the decoder leaves them zero
        request.fieldFilterType = FieldFilterType.HISTORY_FIELD_FILTER_TYPE_MINI_BAR;
        // Cleared so that get(1) refers to the second bar of this call, not to a leftover full
        // bar.
        response.fieldSetList.clear();
        assertEquals(STATUS_CODE_SUCCESS, history.sendRequest(client, request, new TimeSeriesCookie(), response, 5000));
        // The first six values match the full bar for the 3rd, and the last four print as 0.
        assertEquals("2026-12-03,412.30,413.90,408.75,409.80,30100,0,0,0,0", response.fieldSetList.get(1).toString());
    }

    @Test
    void intradayBarsArePostedPageByPage() throws Exception
    {
        connect();
        // The callback must be set before posting, or the replies have nowhere to go.
        client.setTimeSeriesResponsesCallback(callback);
        GetIntraday.RequestParameters request = request(new GetIntraday.RequestParameters(), "MSFT", SeriesType.INTRADAY_SERIES_TYPE_5_MINUTE, at(11, 9), at(11, 16));
        request.recordFilterType = RecordFilterType.INTRADAY_RECORD_FILTER_TYPE_ALL.getId();
        // With a cap of 2 and three 5-minute bars in range, the first reply is a partial page.
        request.maxFieldSets = 2;
        GetIntraday.ResponseParameters response = new GetIntraday.ResponseParameters();
        TimeSeriesCookie cookie = new TimeSeriesCookie();

        assertEquals(STATUS_CODE_SUCCESS, intraday.postRequest(client, new RequestId(), request));
        Map.Entry<String, HeapMessage> first = nextResponse();
        assertEquals("first intraday", first.getKey());
        // PENDING means more remains. deserialize has filled cookie, which the next post sends
        // back.
        assertEquals(STATUS_CODE_PENDING, intraday.deserialize(client, first.getValue(), cookie, response));
        assertEquals(2, response.fieldSetList.size());

        // Posting the cookie instead of the request asks for the following page, which arrives on
        // the next-intraday callback.
        assertEquals(STATUS_CODE_SUCCESS, intraday.postRequest(client, new RequestId(), cookie));
        Map.Entry<String, HeapMessage> next = nextResponse();
        assertEquals("next intraday", next.getKey());
        // SUCCESS marks the last page, and its bar joins the first two, giving three.
        assertEquals(STATUS_CODE_SUCCESS, intraday.deserialize(client, next.getValue(), cookie, response));
        // the first bar holds the non-regular trade too (all trades asked for)
        assertEquals(List.of("2026-12-11 09:30:00,412.00,412.60,411.80,412.60,650,1648.65,268020.00,4,650,0",
                             "2026-12-11 09:35:00,412.40,412.40,412.40,412.40,100,412.40,41240.00,1,100,0",
                             "2026-12-11 09:40:00,413.00,413.00,413.00,413.00,500,413.00,206500.00,1,500,0"),
                     strings(response.fieldSetList));
    }

    @Test
    void ticksComeOverTwoPagesThroughTheCookie() throws Exception
    {
        connect();
        GetTicks.RequestParameters request = request(new GetTicks.RequestParameters(), "MSFT", SeriesType.TICK_SERIES_TYPE, at(11, 9), at(11, 16));
        request.recordFilterType = RecordFilterType.TICK_RECORD_FILTER_TYPE_REGULAR_TRADES.getId();
        // A cap of 3 against five regular trades splits the result into pages of 3 and 2.
        request.maxFieldSets = 3;
        GetTicks.ResponseParameters response = new GetTicks.ResponseParameters();
        TimeSeriesCookie cookie = new TimeSeriesCookie();

        assertEquals(STATUS_CODE_PENDING, ticks.sendRequest(client, request, cookie, response, 5000));
        assertEquals(3, response.fieldSetList.size());
        // This overload takes only the cookie. The final list of five shows it appends the
        // remaining two ticks to the first three.
        assertEquals(STATUS_CODE_SUCCESS, ticks.sendRequest(client, cookie, response, 5000));

        // Milliseconds print only when non-zero, as 09:34:05 shows.
        assertEquals(List.of("2026-12-11 09:30:01.120 412.00 100 Q 40 true",
                             "2026-12-11 09:31:15.500 412.25 200 Q 40 true",
                             "2026-12-11 09:34:05 412.60 300 Q 40 true",
                             "2026-12-11 09:35:10 412.40 100 Q 40 true",
                             "2026-12-11 09:41:00.500 413.00 500 Q 40 true"),
                     response.fieldSetList.stream().map(tick -> tick.getDateTime() + " " + tick.getPrice()
                         + " " + tick.getSize() + " " + tick.getExchange() + " " + tick.getConditions() + " " + tick.isRegularTrade()).toList());
    }

    @Test
    void aTickOfAnotherMonthKeepsItsDate() throws Exception
    {
        connect();
        // The test depends on the negotiated time series protocol being version 4.
        assertEquals(4, client.getTimeSeriesProtocolVersion());
        GetTicks.ResponseParameters response = new GetTicks.ResponseParameters();
        // Asking for all of November returns the single tick dated 16 November, with its date
        // intact.
        assertEquals(STATUS_CODE_SUCCESS, ticks.sendRequest(client, request(new GetTicks.RequestParameters(), "MSFT", SeriesType.TICK_SERIES_TYPE, at(11, 1, 0), at(11, 30, 0)),
                                                            new TimeSeriesCookie(), response, 5000));
        assertEquals(List.of("2026-11-16 15:59:58"), response.fieldSetList.stream().map(tick -> tick.getDateTime().toString()).toList());
    }

    @Test
    void infoTicksAreReadThroughTheirHelpers() throws Exception
    {
        connect();
        GetTicks.RequestParameters request = request(new GetTicks.RequestParameters(), "MSFT", SeriesType.TICK_SERIES_TYPE, at(11, 0), at(11, 23));
        // Info ticks are read through the TickInfoHelper classes rather than the trade getters.
        request.recordFilterType = RecordFilterType.TICK_RECORD_FILTER_TYPE_INFO.getId();
        GetTicks.ResponseParameters response = new GetTicks.ResponseParameters();

        assertEquals(STATUS_CODE_SUCCESS, ticks.sendRequest(client, request, new TimeSeriesCookie(), response, 5000));
        assertEquals(3, response.fieldSetList.size());
        Tick luld = response.fieldSetList.get(0);
        assertEquals(TickInfoSubType.TICK_TYPE_INFO_SUBTYPE_LULD, TickInfoHelper.getInfoSubType(luld));
        assertEquals("433.13", TickInfoHelperLULD.getLimitHighPrice(luld).toString());
        assertEquals("391.88", TickInfoHelperLULD.getLimitLowPrice(luld).toString());

        Tick halted = response.fieldSetList.get(1);
        assertEquals('H', TickInfoHelperTradingStatus.getTradingStatus(halted));
        // A halt carries the reason LUDP.
        assertEquals("LUDP", TickInfoHelperTradingStatus.getTradingStatusReason(halted).toString());
        Tick trading = response.fieldSetList.get(2);
        assertEquals('T', TickInfoHelperTradingStatus.getTradingStatus(trading));
        // A resumed tick gives an empty reason, not null, since toString is called on it.
        assertEquals("", TickInfoHelperTradingStatus.getTradingStatusReason(trading).toString());
    }

    @Test
    void olderLayoutsAreReadWhole() throws Exception
    {
        final MessageBuilder.Endian LE = MessageBuilder.Endian.ENDIAN_LITTLE;
        Rational price = new Rational();
        price.set(41200, Rational.Denominator.DENOMINATOR_2DP);

        // a bar in the layout before version 4 (open, high, low, close, totals, volume as a
        // rational, count, flags), then a version 4 bar with a one-byte volume and an alt volume
        MessageBuilder oldBar = new MessageBuilder(0, true, 3);
        new DateTime(2026, 12, 11, 9, 30, 0).serialize(oldBar, DateTime.getMaxSerializedLength(false));
        // Six copies of 412.00 fill the four prices and the two totals. Only the volumes are
        // checked.
        for (int i = 0; i < 6; ++i)
            price.serialize(oldBar);
        new Rational(650).serialize(oldBar);
        oldBar.appendUInt(4, LE);
        oldBar.appendUByte((short) 0);
        MessageBuilder bar = new MessageBuilder(0, true, 4);
        new DateTime(2026, 12, 11, 9, 35, 0).serialize(bar, DateTime.getMaxSerializedLength(false));
        bar.appendUByte((short) 0x04);
        bar.appendUByte((short) 100);
        bar.appendUByte((short) 0);
        bar.appendUByte((short) 0x80);
        new UInt(650).serialize(bar);
        IntradayBar intradayBar = new IntradayBar();
        // Both decodes use one IntradayBar, so the assertion sees the version 4 values. The first
        // decode only has to read its bytes without throwing.
        intradayBar.deserialize(new MessageValidator(oldBar.getMessage(), oldBar.getLength(), 3));
        intradayBar.deserialize(new MessageValidator(bar.getMessage(), bar.getLength(), 4));
        // 100 comes from the one-byte volume and 650 from the UInt alt volume.
        assertEquals("100 650", intradayBar.getTotalVolume() + " " + intradayBar.getAltTotalVolume());

        // a trade before version 4 (day, time, price, exchange, size, update id) with a more-data
        // block of length 2 that holds a bitmap without the condition bit, and one more byte
        MessageBuilder oldTick = new MessageBuilder(0, true, 3);
        oldTick.appendUByte((short) (0x80 | TickType.TICK_TYPE_TRADE.getId()));
        oldTick.appendUByte((short) 11);
        oldTick.appendBytes(new byte[] { 3, 9, 30, 1 }, 0, 4);
        price.serialize(oldTick);
        oldTick.appendString("Q");
        new Rational(100).serialize(oldTick);
        oldTick.appendUShort((char) 7, LE);
        oldTick.appendBytes(new byte[] { (byte) 0x80, 2, 0, 0x55 }, 0, 4);
        MessageValidator validator = new MessageValidator(oldTick.getMessage(), oldTick.getLength(), 3);
        Tick tick = new Tick();
        tick.deserialize(validator);
        // The bytes 9, 30, 1 come back as the time 09:30:01.
        assertEquals("09:30:01 412.00 100 Q", tick.getDateTime().getTime() + " " + tick.getPrice() + " " + tick.getSize() + " " + tick.getExchange());
        // Reaching the end shows the decoder skips the whole more-data block and its extra byte,
        // not just the bitmap.
        assertTrue(validator.isEndOfMessage());
    }

    @Test
    void unknownSymbolIsNotFound() throws Exception
    {
        connect();
        client.setTimeSeriesResponsesCallback(callback);
        GetHistory.RequestParameters request = request(new GetHistory.RequestParameters(), "NOSUCH", SeriesType.HISTORY_SERIES_TYPE_DAILY, at(11, 0), at(11, 23));
        GetHistory.ResponseParameters response = new GetHistory.ResponseParameters();

        // An unknown symbol makes the blocking send return TARGET_NOT_FOUND.
        assertEquals(STATUS_CODE_TARGET_NOT_FOUND, history.sendRequest(client, request, new TimeSeriesCookie(), response, 5000));

        // The post itself succeeds. Not-found shows only when the reply is deserialized, and no
        // field sets are added.
        assertEquals(STATUS_CODE_SUCCESS, history.postRequest(client, new RequestId(), request));
        Map.Entry<String, HeapMessage> first = nextResponse();
        assertEquals("first history", first.getKey());
        assertEquals(STATUS_CODE_TARGET_NOT_FOUND, history.deserialize(client, first.getValue(), new TimeSeriesCookie(), response));
        assertEquals(0, response.fieldSetList.size());
    }

    @Test
    void requestsTheClientDoesNotSend() throws Exception
    {
        GetIntraday.RequestParameters request = request(new GetIntraday.RequestParameters(), "MSFT", SeriesType.INTRADAY_SERIES_TYPE_1_MINUTE, at(11, 9), at(11, 16));
        GetIntraday.ResponseParameters response = new GetIntraday.ResponseParameters();
        // Before connect, the helper refuses with NOT_CONNECTED.
        assertEquals(STATUS_CODE_NOT_CONNECTED, intraday.sendRequest(client, request, new TimeSeriesCookie(), response, 5000));

        connect();
        // 70000 field sets is rejected before anything is sent.
        request.maxFieldSets = 70000;
        assertEquals(STATUS_CODE_INVALID_PARAMETER, intraday.sendRequest(client, request, new TimeSeriesCookie(), response, 5000));
        request.maxFieldSets = TimeSeriesRequestParameters.DEFAULT_MAX_FIELD_SETS;
        // With the cap restored, a specified-minute series with interval 7 is still refused, on
        // the post path too.
        request.seriesType = SeriesType.INTRADAY_SERIES_TYPE_SPECIFIED_MINUTE;
        request.specifiedInterval = 7;
        assertEquals(STATUS_CODE_INVALID_PARAMETER, intraday.postRequest(client, new RequestId(), request));
        // The rejected calls leave response empty.
        assertEquals(0, response.fieldSetList.size());
    }
}
