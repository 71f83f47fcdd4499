/*
 * Writes a realtime request for a table number and a record count, each as a little-endian
 * unsigned 16-bit value after the inherited header.
 */
package com.ralnotro.contentplatform.contentgatewayapi.requestparameters;

import com.ralnotro.middleware.activbase.MessageBuilder;
import com.ralnotro.middleware.activbase.MessageHandler;
import com.ralnotro.middleware.activbase.MiddlewareException;

public class TableNumberRequestParameters extends RealtimeRequestParameters {

	public char tableNumber;	
	public char numberOfRecords = 1;
	
	public TableNumberRequestParameters() {
		super();
		// The table number starts at 0xFFFF, the largest value the unsigned short can carry, until
		// the caller sets a table.
		this.tableNumber = 0xFFFF;
	}

	@Override
	public void serialize(MessageBuilder messageBuilder, long timeoutPeriod) throws MiddlewareException {
		super.serialize(messageBuilder, timeoutPeriod);
		messageBuilder.appendUShort(tableNumber, MessageHandler.Endian.ENDIAN_LITTLE);
		messageBuilder.appendUShort(numberOfRecords, MessageHandler.Endian.ENDIAN_LITTLE);
	}
}
