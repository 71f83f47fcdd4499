/*
 * Writes a realtime request that carries only a list of symbol ids after the inherited header,
 * using the same version-6 cut-off for the id encoding as the other symbol id list requests here.
 */
package com.ralnotro.contentplatform.contentgatewayapi.requestparameters;

import com.ralnotro.contentplatform.contentgatewayapi.common.SymbolId;
import com.ralnotro.contentplatform.contentgatewayapi.common.SymbolIdListSerializer;
import com.ralnotro.middleware.activbase.MessageBuilder;
import com.ralnotro.middleware.activbase.MiddlewareException;

import java.util.ArrayList;
import java.util.List;

public class SymbolIdListRequestParameters extends RealtimeRequestParameters {

	public List<SymbolId> symbolIdList = new ArrayList<>();

	@Override
	public void serialize(MessageBuilder messageBuilder, long timeoutPeriod) throws MiddlewareException {
		super.serialize(messageBuilder, timeoutPeriod);
		
		SymbolIdListSerializer.serialize(messageBuilder, symbolIdList, messageBuilder.getMessageVersion() <= 6);
	}

}
