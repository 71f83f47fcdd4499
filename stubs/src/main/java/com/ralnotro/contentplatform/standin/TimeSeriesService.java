// Stands in for the Content Gateway's time series service: history bars, intraday bars and ticks from history.txt and ticks.txt, in pages.
package com.ralnotro.contentplatform.standin;

import com.ralnotro.contentplatform.contentgatewayapi.requestparameters.TimeSeriesRequestParameters;
import com.ralnotro.contentplatform.contentgatewayapi.timeseries.FieldFilterType;
import com.ralnotro.contentplatform.contentgatewayapi.timeseries.Period;
import com.ralnotro.contentplatform.contentgatewayapi.timeseries.PeriodType;
import com.ralnotro.contentplatform.contentgatewayapi.timeseries.TickInfoSubType;
import com.ralnotro.contentplatform.contentgatewayapi.timeseries.TickType;
import com.ralnotro.middleware.StatusCode;
import com.ralnotro.middleware.activbase.MessageBuilder;
import com.ralnotro.middleware.activbase.MessageHandler;
import com.ralnotro.middleware.activbase.MessageValidator;
import com.ralnotro.middleware.activbase.MiddlewareException;
import com.ralnotro.middleware.fieldtypes.Date;
import com.ralnotro.middleware.fieldtypes.DateTime;
import com.ralnotro.middleware.fieldtypes.Rational;
import com.ralnotro.middleware.fieldtypes.UInt;
import com.ralnotro.middleware.system.HeapMessage;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;

/**
 * Answers history ('\u210c', next '\u210d'), intraday ('\u210e', '\u210f') and tick ('\u2110',
 * '\u2111') requests. Daily bars come from history.txt and are merged into weekly and monthly
 * bars; intraday bars are made of the trades in ticks.txt. A request names a symbol, a span
 * (periodList: its start, then its end; a count counts back from the end or on from the start)
 * and filters. The answer comes in pages of at most maxFieldSets field sets (and PAGE_SIZE): each
 * page but the last is PENDING and carries a cookie that holds the offset of the next page and
 * the request parameters; the last is SUCCESS with an empty cookie. Bars and ticks are written in
 * the layouts of time series version 4, which the logon agrees.
 */
class TimeSeriesService
{
    private static final int PAGE_SIZE = 100;
    private static final char HISTORY_FIRST = '\u210c';

    private final Map<String, List<Bar>> dailyBars = new HashMap<String, List<Bar>>();
    private final Map<String, List<TickRow>> ticks = new HashMap<String, List<TickRow>>();

    TimeSeriesService(ContentGatewayStandIn standIn) throws IOException
    {
        for (String[] row : standIn.readTable("history.txt"))
            dailyBars.computeIfAbsent(row[0], symbol -> new ArrayList<Bar>()).add(new Bar(row));
        for (String[] row : standIn.readTable("ticks.txt"))
            ticks.computeIfAbsent(row[0], symbol -> new ArrayList<TickRow>()).add(new TickRow(row));
        for (char messageType = HISTORY_FIRST; messageType <= '\u2111'; ++messageType)
            standIn.register(messageType, this::handle);
    }

    /** A first request: version byte, request parameters. A next request: version byte, cookie. */
    private void handle(ContentGatewayStandIn.Session session, HeapMessage request) throws MiddlewareException
    {
        if (session.timeSeriesProtocolVersion > ContentGatewayStandIn.TIME_SERIES_PROTOCOL_VERSION)
            throw new MiddlewareException(StatusCode.STATUS_CODE_INVALID_VERSION);
        int kind = (request.getMessageType() - HISTORY_FIRST) / 2;
        MessageValidator validator = new MessageValidator(request.getMessage(), request.getLength(), session.timeSeriesProtocolVersion);
        validator.validateUnsignedBinaryIntegralByte();
        int offset = 0;
        if ((request.getMessageType() - HISTORY_FIRST) % 2 == 1)
        {
            validator.validateUnsignedBinaryIntegralShort(MessageHandler.Endian.ENDIAN_LITTLE);
            offset = (int) validator.validateUnsignedBinaryIntegralInt(MessageHandler.Endian.ENDIAN_LITTLE);
        }
        TimeSeriesRequestParameters parameters = new TimeSeriesRequestParameters();
        parameters.deserialize(validator);
        if (!validator.isEndOfMessage())
            throw new MiddlewareException(StatusCode.STATUS_CODE_INVALID_LENGTH);
        if (parameters.maxFieldSets == 0 || parameters.seriesType == null || parameters.seriesType.getId() / 20 != 2 - kind)
            throw new MiddlewareException(StatusCode.STATUS_CODE_INVALID_PARAMETER);

        List<? extends Point> series = select(parameters, series(parameters));
        int start = Math.min(offset, series.size());
        int end = Math.min(series.size(), start + Math.min(parameters.maxFieldSets, PAGE_SIZE));
        MessageBuilder cookie = new MessageBuilder(64, true, session.timeSeriesProtocolVersion);
        if (end < series.size())
        {
            cookie.appendUInt(end, MessageHandler.Endian.ENDIAN_LITTLE);
            parameters.serialize(cookie);
        }
        MessageBuilder body = new MessageBuilder(256, true, session.timeSeriesProtocolVersion);
        body.appendUByte((short) session.timeSeriesProtocolVersion);
        body.appendUShort((char) cookie.getLength(), MessageHandler.Endian.ENDIAN_LITTLE);
        body.appendBytes(cookie.getMessage(), 0, cookie.getLength());
        body.appendUShort((char) (end - start), MessageHandler.Endian.ENDIAN_LITTLE);
        boolean isMini = parameters.fieldFilterType == FieldFilterType.HISTORY_FIELD_FILTER_TYPE_MINI_BAR
                         || parameters.fieldFilterType == FieldFilterType.INTRADAY_FIELD_FILTER_TYPE_MINI_BAR;
        for (Point point : series.subList(start, end))
            point.serialize(body, kind == 0, isMini);
        session.reply(request, end < series.size() ? StatusCode.STATUS_CODE_PENDING : StatusCode.STATUS_CODE_SUCCESS, body);
    }

    /** The whole series the request's symbol, series type and record filter ask for, oldest first. */
    private List<? extends Point> series(TimeSeriesRequestParameters parameters) throws MiddlewareException
    {
        switch (parameters.seriesType)
        {
        case HISTORY_SERIES_TYPE_DAILY:
            return rows(dailyBars, parameters);
        case HISTORY_SERIES_TYPE_WEEKLY:
            return merge(rows(dailyBars, parameters), time -> time.with(DayOfWeek.MONDAY));
        case HISTORY_SERIES_TYPE_MONTHLY:
            return merge(rows(dailyBars, parameters), time -> time.withDayOfMonth(1));
        case TICK_SERIES_TYPE:
            return ticks(parameters, parameters.recordFilterType);
        default:
            // intraday: regular trades (0), all trades (1), all trades and VWAP-only bars (2; there are none)
            int minutes = parameters.seriesType.getId() == 20 ? 1 : parameters.seriesType.getId() == 21 ? 5 : parameters.specifiedInterval;
            List<Bar> trades = new ArrayList<Bar>();
            for (TickRow trade : ticks(parameters, parameters.recordFilterType == 0 ? 2 : parameters.recordFilterType <= 2 ? 1 : -1))
                trades.add(new Bar(trade));
            return merge(trades, time -> time.truncatedTo(ChronoUnit.HOURS).plusMinutes(time.getMinute() / minutes * minutes));
        }
    }

    private static <P> List<P> rows(Map<String, List<P>> data, TimeSeriesRequestParameters parameters) throws MiddlewareException
    {
        List<P> rows = data.get(parameters.symbolId.symbol);
        if (rows == null)
            throw new MiddlewareException(StatusCode.STATUS_CODE_TARGET_NOT_FOUND);
        return rows;
    }

    /** The symbol's ticks that pass a tick record filter (TICK_RECORD_FILTER_TYPE_* ids). */
    private List<TickRow> ticks(TimeSeriesRequestParameters parameters, int recordFilterType) throws MiddlewareException
    {
        List<TickRow> selected = new ArrayList<TickRow>();
        for (TickRow tick : rows(ticks, parameters))
        {
            TickType type = tick.type;
            boolean isTrade = type == TickType.TICK_TYPE_TRADE || type == TickType.TICK_TYPE_TRADE_NON_REGULAR;
            switch (recordFilterType)
            {
            case 0: selected.add(tick); break;
            case 1: if (isTrade) selected.add(tick); break;
            case 2: if (type == TickType.TICK_TYPE_TRADE) selected.add(tick); break;
            case 3: if (type == TickType.TICK_TYPE_BID || type == TickType.TICK_TYPE_ASK) selected.add(tick); break;
            case 4: if (type == TickType.TICK_TYPE_BID) selected.add(tick); break;
            case 5: if (type == TickType.TICK_TYPE_ASK) selected.add(tick); break;
            case 6: if (type == TickType.TICK_TYPE_TRADE_INFO) selected.add(tick); break;
            default: throw new MiddlewareException(StatusCode.STATUS_CODE_INVALID_PARAMETER);
            }
        }
        return selected;
    }

    /** Merges consecutive bars that fall in the same period, which starts at periodStart(time). */
    private static List<Bar> merge(List<Bar> bars, UnaryOperator<LocalDateTime> periodStart)
    {
        List<Bar> merged = new ArrayList<Bar>();
        for (Bar bar : bars)
        {
            LocalDateTime time = periodStart.apply(bar.time);
            if (merged.isEmpty() || !merged.get(merged.size() - 1).time.equals(time))
                merged.add(new Bar(time));
            merged.get(merged.size() - 1).add(bar);
        }
        return merged;
    }

    /** The points between the start and the end period (missing: infinity and now), newest first if FLAG_REVERSE. */
    private static <P extends Point> List<P> select(TimeSeriesRequestParameters parameters, List<P> series) throws MiddlewareException
    {
        Period start = parameters.periodList.size() > 0 ? parameters.periodList.get(0) : null;
        Period end = parameters.periodList.size() > 1 ? parameters.periodList.get(1) : null;
        LocalDateTime from = start == null ? LocalDateTime.MIN : time(start, LocalDateTime.MIN);
        LocalDateTime to = end == null ? LocalDateTime.now() : time(end, LocalDateTime.MAX);
        if (from == null && to == null)
            throw new MiddlewareException(StatusCode.STATUS_CODE_INVALID_PARAMETER);
        List<P> selected = new ArrayList<P>();
        for (P point : series)
        {
            if ((from == null || !point.time.isBefore(from)) && (to == null || !point.time.isAfter(to)))
                selected.add(point);
        }
        if (from == null)
            selected = new ArrayList<P>(selected.subList(selected.size() - count(start, selected, true), selected.size()));
        if (to == null)
            selected = new ArrayList<P>(selected.subList(0, count(end, selected, false)));
        if ((parameters.flags & TimeSeriesRequestParameters.FLAG_REVERSE) != 0)
            Collections.reverse(selected);
        return selected;
    }

    /** The time a period stands for, infinity for PERIOD_TYPE_INFINITY; null for a count. */
    private static LocalDateTime time(Period period, LocalDateTime infinity) throws MiddlewareException
    {
        switch (period.periodType)
        {
        case PERIOD_TYPE_NOW:
            return LocalDateTime.now();
        case PERIOD_TYPE_INFINITY:
            return infinity;
        case PERIOD_TYPE_LOCAL_DATE_TIME:
        case PERIOD_TYPE_UTC_DATE_TIME:
            // the data's times are taken as both
            if (!period.dateTime.isInitialized())
                throw new MiddlewareException(StatusCode.STATUS_CODE_INVALID_PARAMETER);
            return LocalDateTime.parse(period.dateTime.toString().replace(' ', 'T'));
        case PERIOD_TYPE_TRADING_DAY_COUNT:
        case PERIOD_TYPE_DATA_POINT_COUNT:
            return null;
        default:
            throw new MiddlewareException(StatusCode.STATUS_CODE_NOT_SUPPORTED);
        }
    }

    /** How many points a count keeps, from the end of points or from their start: data points, or those of so many days. */
    private static int count(Period period, List<? extends Point> points, boolean fromEnd)
    {
        if (period.periodType == PeriodType.PERIOD_TYPE_DATA_POINT_COUNT)
            return Math.min(period.count, points.size());
        int kept = 0;
        int days = 0;
        LocalDate day = null;
        for (int i = 0; i < points.size(); ++i, ++kept)
        {
            LocalDate date = points.get(fromEnd ? points.size() - 1 - i : i).time.toLocalDate();
            if (!date.equals(day) && ++days > period.count)
                break;
            day = date;
        }
        return kept;
    }

    private static Rational rational(BigDecimal value)
    {
        Rational rational = new Rational();
        if (value != null)
            rational.set(value.unscaledValue().longValueExact(), Rational.Denominator.values()[value.scale()]);
        return rational;
    }

    private static BigDecimal value(String word)
    {
        return word.equals("-") ? null : new BigDecimal(word);
    }

    /** A bar or a tick, at its time. */
    private abstract static class Point
    {
        LocalDateTime time;

        abstract void serialize(MessageBuilder body, boolean isHistory, boolean isMini) throws MiddlewareException;
    }

    private static class Bar extends Point
    {
        BigDecimal open;
        BigDecimal high;
        BigDecimal low;
        BigDecimal close;
        BigDecimal totalPrice = BigDecimal.ZERO;
        BigDecimal totalValue = BigDecimal.ZERO;
        long volume;
        long tradeCount;
        long openInterest;

        /** A line of history.txt. */
        Bar(String[] row)
        {
            time = LocalDate.parse(row[1]).atStartOfDay();
            open = new BigDecimal(row[2]);
            high = new BigDecimal(row[3]);
            low = new BigDecimal(row[4]);
            close = new BigDecimal(row[5]);
            volume = Long.parseLong(row[6]);
            totalPrice = new BigDecimal(row[7]);
            totalValue = new BigDecimal(row[8]);
            tradeCount = Long.parseLong(row[9]);
            openInterest = Long.parseLong(row[10]);
        }

        /** A bar of one trade. */
        Bar(TickRow trade)
        {
            time = trade.time;
            open = high = low = close = totalPrice = trade.price;
            totalValue = trade.price.multiply(trade.size);
            volume = trade.size.longValueExact();
            tradeCount = 1;
        }

        /** An empty bar, to add others to. */
        Bar(LocalDateTime time)
        {
            this.time = time;
        }

        void add(Bar bar)
        {
            if (open == null)
            {
                open = bar.open;
                high = bar.high;
                low = bar.low;
            }
            high = high.max(bar.high);
            low = low.min(bar.low);
            close = bar.close;
            totalPrice = totalPrice.add(bar.totalPrice);
            totalValue = totalValue.add(bar.totalValue);
            volume += bar.volume;
            tradeCount += bar.tradeCount;
            openInterest = bar.openInterest;
        }

        /**
         * As HistoryBar and IntradayBar.deserialize read it (version 4): Date (history) or
         * DateTime (intraday), the byte of the fields present (1 OHLC, 2 totals, volume width 5
         * for 8 bytes, count width 3 for 4 bytes), OHLC, u64 volume, [total price, total value,
         * u32 trade count]; then an intraday bar's flags; then 0x80 and, as a UInt, the open
         * interest of a history bar or the alt volume (all trades) of an intraday bar. A mini bar
         * has no totals, and a mini history bar no open interest.
         */
        @Override
        void serialize(MessageBuilder body, boolean isHistory, boolean isMini) throws MiddlewareException
        {
            if (isHistory)
            {
                Date date = new Date();
                date.set(time.getYear(), time.getMonthValue(), time.getDayOfMonth());
                date.serializeLengthAndBody(body);
            }
            else
            {
                new DateTime(time.getYear(), time.getMonthValue(), time.getDayOfMonth(), time.getHour(), time.getMinute(), time.getSecond())
                    .serialize(body, DateTime.getMaxSerializedLength(false));
            }
            body.appendUByte((short) (isMini ? 0x15 : 0x77));
            for (BigDecimal price : new BigDecimal[] { open, high, low, close })
                rational(price).serialize(body);
            body.appendULong(volume, MessageHandler.Endian.ENDIAN_LITTLE);
            if (!isMini)
            {
                rational(totalPrice).serialize(body);
                rational(totalValue).serialize(body);
                body.appendUInt(tradeCount, MessageHandler.Endian.ENDIAN_LITTLE);
            }
            if (!isHistory)
                body.appendUByte((short) 0);
            body.appendUByte((short) (isHistory && isMini ? 0 : 0x80));
            if (!isHistory || !isMini)
                new UInt(isHistory ? openInterest : volume).serialize(body);
        }
    }

    /** A line of ticks.txt. */
    private static class TickRow extends Point
    {
        final TickType type;
        final BigDecimal price;
        final BigDecimal size;
        final String exchange;
        final byte[] conditions;
        final String buyerId;
        final String sellerId;

        TickRow(String[] row)
        {
            time = LocalDateTime.parse(row[1] + "T" + row[2]);
            type = TickType.valueOf("TICK_TYPE_" + row[3]);
            price = value(row[4]);
            size = value(row[5]);
            exchange = row[6];
            conditions = row[7].equals("-") ? new byte[0] : HexFormat.of().parseHex(row[7]);
            buyerId = row[8].equals("-") ? null : row[8];
            sellerId = row[9].equals("-") ? null : row[9];
        }

        /**
         * As Tick.deserialize reads it (version 4): type byte, DateTime (with milliseconds), the
         * byte of the fields present (1 price, 2 size, 4 conditions, 8 buyer, 0x10 seller), u16
         * update id, those fields (size as a UInt, the others as length and bytes), then 0x80 and
         * the exchange. A limit up/limit down tick's size is the depth of its band, high limit
         * less low limit, on the price's denominator.
         */
        @Override
        void serialize(MessageBuilder body, boolean isHistory, boolean isMini) throws MiddlewareException
        {
            body.appendUByte((short) type.getId());
            int millisecond = time.getNano() / 1000000;
            body.appendUByte((short) (millisecond == 0 ? 7 : 9));
            body.appendUShort((char) time.getYear(), MessageHandler.Endian.ENDIAN_LITTLE);
            body.appendUByte((short) time.getMonthValue());
            body.appendUByte((short) time.getDayOfMonth());
            body.appendUByte((short) time.getHour());
            body.appendUByte((short) time.getMinute());
            body.appendUByte((short) time.getSecond());
            if (millisecond != 0)
                body.appendUShort((char) millisecond, MessageHandler.Endian.ENDIAN_LITTLE);
            body.appendUByte((short) ((price != null ? 1 : 0) | (size != null ? 2 : 0) | (conditions.length > 0 ? 4 : 0)
                                      | (buyerId != null ? 8 : 0) | (sellerId != null ? 0x10 : 0)));
            body.appendUShort((char) 0, MessageHandler.Endian.ENDIAN_LITTLE);
            if (price != null)
                rational(price).serialize(body);
            boolean isLimits = type == TickType.TICK_TYPE_TRADE_INFO && conditions[0] == TickInfoSubType.TICK_TYPE_INFO_SUBTYPE_LULD.getId();
            if (size != null)
                new UInt((isLimits ? price.subtract(size).movePointRight(price.scale()) : size).longValueExact()).serialize(body);
            if (conditions.length > 0)
                appendLengthAndBytes(body, conditions);
            for (String traderId : new String[] { buyerId, sellerId })
            {
                if (traderId != null)
                    appendLengthAndBytes(body, traderId.getBytes(StandardCharsets.ISO_8859_1));
            }
            body.appendUByte((short) 0x80);
            appendLengthAndBytes(body, exchange.getBytes(StandardCharsets.ISO_8859_1));
        }

        private static void appendLengthAndBytes(MessageBuilder body, byte[] bytes) throws MiddlewareException
        {
            body.appendUByte((short) bytes.length);
            body.appendBytes(bytes, 0, bytes.length);
        }
    }
}
