/*
 * Decodes a symbol directory reply from a MessageValidator into a list of SymbolResponse entries,
 * appending to what the list already holds unless the caller asks for it to be cleared first. Each
 * entry carries a symbol id, entity type, flags and match text, and a flag lets an entry reuse the
 * text of the entry before it. If any entry fails to parse, every entry added by this call is
 * removed before the exception is rethrown.
 */
package com.ralnotro.contentplatform.contentgatewayapi.requestparameters;

import com.ralnotro.contentplatform.contentgatewayapi.common.SymbolIdSerializer;
import com.ralnotro.middleware.StatusCode;
import com.ralnotro.middleware.activbase.MessageHandler;
import com.ralnotro.middleware.activbase.MessageValidator;
import com.ralnotro.middleware.activbase.MiddlewareException;

import java.util.ArrayList;
import java.util.List;

public class SymbolDirectoryResponseParameters {
	public int fieldId;
	public List<SymbolResponse> symbolResponseList = new ArrayList<>();

	public static void deserialize(MessageValidator messageValidator, SymbolDirectoryResponseParameters responseParameters, boolean clearResponseBlockList) throws MiddlewareException {

		List<SymbolResponse> symbolResponseLst = responseParameters.symbolResponseList;
		if (clearResponseBlockList) {
			symbolResponseLst.clear();
		}

		// This is the list size before appending: new entries take indices from here, and a
		// failure trims the list back to it.
		int originalSize = symbolResponseLst.size();
		responseParameters.fieldId = messageValidator.validateUnsignedBinaryIntegralShort(MessageHandler.Endian.ENDIAN_LITTLE);
		int entryCount = messageValidator.validateUnsignedBinaryIntegralShort(MessageHandler.Endian.ENDIAN_LITTLE);
		// Entries are created up front so SymbolIdSerializer can fill each one's symbolId in
		// place; for example, 3 existing entries plus a count of 2 grows the list to 5, and
		// indices 3 and 4 are then parsed.
		while (symbolResponseLst.size() < originalSize + entryCount) {
			symbolResponseLst.add(new SymbolResponse());
		}
		
		try {
			for (int i = originalSize; i < originalSize + entryCount; ++i) {
				SymbolIdSerializer.deserialize(messageValidator, symbolResponseLst.get(i).symbolId, messageValidator.getMessageVersion() <= 1);
	
				symbolResponseLst.get(i).entityType = messageValidator.validateUnsignedBinaryIntegralByte();
				symbolResponseLst.get(i).flags = messageValidator.validateUnsignedBinaryIntegralShort(MessageHandler.Endian.ENDIAN_LITTLE);
				// When the same-as-last bit is set, the text is taken from the entry before. If
				// the list was not cleared, that entry may come from an earlier call, but index 0
				// has no predecessor and fails.
				if ((symbolResponseLst.get(i).flags & SymbolResponse.FLAG_SAME_AS_LAST) == 1) {
					if (i == 0) {
						throw new MiddlewareException(StatusCode.STATUS_CODE_FAILURE);
					}
					symbolResponseLst.get(i).matchData = symbolResponseLst.get(i - 1).matchData;
				} else {
					symbolResponseLst.get(i).matchData = messageValidator.validateString();
				}
			}
		} catch (MiddlewareException e) {
			// Only the list is rolled back here, so fieldId keeps the value read by this call.
			while (symbolResponseLst.size() > originalSize) {
				symbolResponseLst.remove(symbolResponseLst.size() - 1);
			}
			throw e;
		}
	}
}
