/*
 * Writes a match request over a list of symbol ids in this order: the inherited match header, the
 * id list, the inherited type's id as a little-endian int, and finally the shouldMatchExact flag.
 */
package com.ralnotro.contentplatform.contentgatewayapi.requestparameters;

import com.ralnotro.contentplatform.contentgatewayapi.common.SymbolId;
import com.ralnotro.contentplatform.contentgatewayapi.common.SymbolIdListSerializer;
import com.ralnotro.middleware.activbase.MessageBuilder;
import com.ralnotro.middleware.activbase.MessageHandler;
import com.ralnotro.middleware.activbase.MiddlewareException;

import java.util.ArrayList;
import java.util.List;

public class SymbolIdListMatchExRequestParameters extends MatchRequestParameters {

	public List<SymbolId> symbolIdList = new ArrayList<>();
	public boolean shouldMatchExact = false;

	@Override
	public void serialize(MessageBuilder messageBuilder, long timeoutPeriod) throws MiddlewareException {
		super.serialize(messageBuilder, timeoutPeriod);

		SymbolIdListSerializer.serialize(messageBuilder, symbolIdList, messageBuilder.getMessageVersion() <= 6);
		messageBuilder.appendInt(type.getid(), MessageHandler.Endian.ENDIAN_LITTLE);
		// The flag is written last, after the type id, so the layout is
		// SymbolIdListMatchRequestParameters' layout with one extra trailing value.
		messageBuilder.appendBoolean(shouldMatchExact);
	}
}
