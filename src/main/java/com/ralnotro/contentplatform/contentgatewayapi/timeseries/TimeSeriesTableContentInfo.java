package com.ralnotro.contentplatform.contentgatewayapi.timeseries;

import com.ralnotro.middleware.activbase.MessageBuilder;
import com.ralnotro.middleware.activbase.MessageHandler;
import com.ralnotro.middleware.activbase.MessageValidator;
import com.ralnotro.middleware.activbase.MiddlewareException;

import java.util.ArrayList;
import java.util.List;

public class TimeSeriesTableContentInfo {
	/**
	 * char serves as an unsigned 16-bit value; it stays 0xFFFF until it is set or deserialized.
	 */
	public char tableNumber = '\uffff';
	public boolean compositeBased; // true if the table's records are composite based
	public short tickSource; // source of ticks. Valid values: 1 = BBO only, 2 = NBBO only, 3 = all
	public short tickDays; // number of tick days
	public char minuteBarDays; // number of minute bar days
	public List<SeriesType> availableSeriesTypes; // series types available for the table
	
	public String serverName; // name of the server
	public short serverProtocolVersion; // protocol version of the server
	public String serverBinaryVersion; // binary version of the server
	
	public static final short TICK_SOURCE_BBO_ONLY = 1;
	public static final short TICK_SOURCE_NBBO_ONLY = 2;
	public static final short TICK_SOURCE_ALL = 3;
	
	/**
	 * Empty list and strings let serialize run on a fresh instance without null checks.
	 */
	public TimeSeriesTableContentInfo()
	{
		availableSeriesTypes = new ArrayList<SeriesType>();
		serverName = new String();
		serverBinaryVersion = new String();
	}
	
	/**
	 * The write order must match deserialize exactly, since fields carry no tags.
	 */
	public void
	serialize(MessageBuilder messageBuilder) throws MiddlewareException {
		// TimeSeriesTableContentInfo
		messageBuilder.appendUShort(tableNumber, MessageHandler.Endian.ENDIAN_LITTLE); // tableNumber
		messageBuilder.appendBoolean(compositeBased); // compositeBased
		messageBuilder.appendUByte(tickSource); // tickSource
		messageBuilder.appendUByte(tickDays); // tickDays
		messageBuilder.appendUShort(minuteBarDays, MessageHandler.Endian.ENDIAN_LITTLE); // minuteBarDays
		
		// series types
		messageBuilder.appendUByte((short)availableSeriesTypes.size()); // availableSeriesTypesCount
		for (SeriesType seriesType : availableSeriesTypes) {
			messageBuilder.appendUByte((short)seriesType.getId());
		}

		// server info
		messageBuilder.appendString(serverName);
		messageBuilder.appendUByte(serverProtocolVersion);
		messageBuilder.appendString(serverBinaryVersion);
	}
	/**
	 * Reads fields in the same order serialize writes them. The series type list is cleared first,
	 * so reusing an instance does not add to old entries.
	 */
	public void 
	deserialize(MessageValidator messageValidator) throws MiddlewareException {
		// TimeSeriesTableContentInfo
		tableNumber = messageValidator.validateUnsignedBinaryIntegralShort(MessageHandler.Endian.ENDIAN_LITTLE); // tableNumber
		compositeBased = messageValidator.validateBoolean(); // compositeBased
		tickSource = messageValidator.validateUnsignedBinaryIntegralByte(); // tickSource
		tickDays = messageValidator.validateUnsignedBinaryIntegralByte(); // tickDays
		minuteBarDays = messageValidator.validateUnsignedBinaryIntegralShort(MessageHandler.Endian.ENDIAN_LITTLE); // minuteBarDays
		
		// series types
		availableSeriesTypes.clear();
		short availableSeriesTypesCount = messageValidator.validateUnsignedBinaryIntegralByte(); // availableSeriesTypesCount
		for (short i=0; i<availableSeriesTypesCount; i++) {
			short seriesTypeId = messageValidator.validateUnsignedBinaryIntegralByte();
			availableSeriesTypes.add(SeriesType.fromId(seriesTypeId));
		}
		
		// server info
		serverName = messageValidator.validateString(); // serverName
		serverProtocolVersion = messageValidator.validateUnsignedBinaryIntegralByte(); // serverProtocolVersion
		serverBinaryVersion = messageValidator.validateString(); // serverBinaryVersion
	}
}
