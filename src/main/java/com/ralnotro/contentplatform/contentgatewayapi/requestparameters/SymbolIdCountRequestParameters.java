/*
 * Writes a realtime request naming one symbol and how many records to return: the inherited header
 * goes first, then the symbol id, then the count as a little-endian unsigned 16-bit value.
 */
package com.ralnotro.contentplatform.contentgatewayapi.requestparameters;

import com.ralnotro.contentplatform.contentgatewayapi.common.SymbolId;
import com.ralnotro.contentplatform.contentgatewayapi.common.SymbolIdSerializer;
import com.ralnotro.middleware.activbase.MessageBuilder;
import com.ralnotro.middleware.activbase.MessageHandler;
import com.ralnotro.middleware.activbase.MiddlewareException;

public class SymbolIdCountRequestParameters extends RealtimeRequestParameters {

	public SymbolId symbolId = new SymbolId();
	/**
	 * A char covers the 0 to 65535 range of the unsigned short written out, and the default asks
	 * for one record.
	 */
	public char numberOfRecords = 1;

	@Override
	public void serialize(MessageBuilder messageBuilder, long timeoutPeriod) throws MiddlewareException {
		super.serialize(messageBuilder, timeoutPeriod);
		SymbolIdSerializer.serialize(messageBuilder, symbolId, messageBuilder.getMessageVersion() <= 6);

		messageBuilder.appendUShort(numberOfRecords, MessageHandler.Endian.ENDIAN_LITTLE);
	}

}
