/*
 * Holds the parameters of a time series request and converts them to and from the wire form in one
 * fixed field order, so serialize and deserialize must change together. serialize first rejects
 * values the format cannot carry. It then writes the symbol id, flags, field set limit, series
 * type, both filters, period list and delay, plus a minute interval only for the specified-minute
 * series type. deserialize reads the same sequence back.
 */
package com.ralnotro.contentplatform.contentgatewayapi.requestparameters;

import com.ralnotro.contentplatform.contentgatewayapi.common.SymbolId;
import com.ralnotro.contentplatform.contentgatewayapi.common.SymbolIdSerializer;
import com.ralnotro.contentplatform.contentgatewayapi.timeseries.FieldFilterType;
import com.ralnotro.contentplatform.contentgatewayapi.timeseries.Period;
import com.ralnotro.contentplatform.contentgatewayapi.timeseries.PeriodListSerializer;
import com.ralnotro.contentplatform.contentgatewayapi.timeseries.SeriesType;
import com.ralnotro.middleware.StatusCode;
import com.ralnotro.middleware.activbase.MessageBuilder;
import com.ralnotro.middleware.activbase.MessageHandler;
import com.ralnotro.middleware.activbase.MessageValidator;
import com.ralnotro.middleware.activbase.MiddlewareException;

import java.util.ArrayList;
import java.util.List;

public class TimeSeriesRequestParameters {

	public static final int DEFAULT_MAX_FIELD_SETS = 1000;

	public static final int FLAG_NONE = 0x00;
	public static final int FLAG_REVERSE = 0x01;

	public SymbolId symbolId = new SymbolId();
	public char flags = 0x00;
	public int maxFieldSets = DEFAULT_MAX_FIELD_SETS;
	public SeriesType seriesType;
	public short recordFilterType;
	public FieldFilterType fieldFilterType;
	public List<Period> periodList = new ArrayList<>();
	public short delayPeriod;
	public short specifiedInterval;

	public TimeSeriesRequestParameters() {
	}

	public void serialize(MessageBuilder messageBuilder) throws MiddlewareException {
		// maxFieldSets is written as an unsigned 16-bit value, so anything above 65535, such as
		// 70000, would be truncated and is refused instead.
		if (this.maxFieldSets > 0xFFFF) {
			throw new MiddlewareException(StatusCode.STATUS_CODE_INVALID_PARAMETER);
		}

		// A specified-minute interval must divide an hour evenly: 15 passes because 60 % 15 is 0,
		// while 7 fails. Zero is checked first so the modulo never divides by zero.
		if ((this.seriesType == SeriesType.INTRADAY_SERIES_TYPE_SPECIFIED_MINUTE) &&
		    ((this.specifiedInterval == 0) ||
		     (60 % this.specifiedInterval) != 0)) {
			throw new MiddlewareException(StatusCode.STATUS_CODE_INVALID_PARAMETER);
		}

		SymbolIdSerializer.serialize(messageBuilder, this.symbolId, messageBuilder.getMessageVersion() <= 2);
		messageBuilder.appendUShort(this.flags, MessageHandler.Endian.ENDIAN_LITTLE);
		messageBuilder.appendUShort((char)(this.maxFieldSets), MessageHandler.Endian.ENDIAN_LITTLE);
		messageBuilder.appendUByte((short)this.seriesType.getId());
		messageBuilder.appendUByte(this.recordFilterType);
		// An unset field filter is sent as 0.
		messageBuilder.appendUByte(this.fieldFilterType == null ? 0 : (short)this.fieldFilterType.getId());
		PeriodListSerializer.serialize(messageBuilder, this.periodList);
		messageBuilder.appendUByte(this.delayPeriod);
		if (this.seriesType == SeriesType.INTRADAY_SERIES_TYPE_SPECIFIED_MINUTE) {
			messageBuilder.appendUByte(this.specifiedInterval);
		}
	}

	public void deserialize(MessageValidator messageValidator) throws MiddlewareException {
		SymbolIdSerializer.deserialize(messageValidator, this.symbolId, messageValidator.getMessageVersion() <= 2);
		this.flags = messageValidator.validateUnsignedBinaryIntegralShort(MessageHandler.Endian.ENDIAN_LITTLE);
		// The value is kept in a local and stored only after every other field is read. If a read
		// fails, this field keeps its prior value, while earlier fields may already be
		// overwritten.
		int maxFieldSets = messageValidator.validateUnsignedBinaryIntegralShort(MessageHandler.Endian.ENDIAN_LITTLE);
		this.seriesType = SeriesType.fromId(messageValidator.validateUnsignedBinaryIntegralByte());
		this.recordFilterType = messageValidator.validateUnsignedBinaryIntegralByte();
		this.fieldFilterType = FieldFilterType.fromId(messageValidator.validateUnsignedBinaryIntegralByte());
		// The list is cleared so the decoded periods replace, rather than extend, any from earlier
		// use.
		this.periodList.clear();
		PeriodListSerializer.deserialize(messageValidator, this.periodList, true);
		this.delayPeriod = messageValidator.validateUnsignedBinaryIntegralByte();
		// This mirrors serialize; for other series types specifiedInterval is not read and keeps
		// whatever it held.
		if (this.seriesType == SeriesType.INTRADAY_SERIES_TYPE_SPECIFIED_MINUTE) {
			this.specifiedInterval = messageValidator.validateUnsignedBinaryIntegralByte();
		}

		this.maxFieldSets = maxFieldSets;
	}

}
