/*
 * Reads a symbol directory response. It first reads a one-byte version and stores it on the
 * validator, so that the nested deserialization of the response parameters makes its
 * version-dependent reads against that value.
 */
package com.ralnotro.contentplatform.contentgatewayapi.common;

import com.ralnotro.contentplatform.contentgatewayapi.requestparameters.SymbolDirectoryResponseParameters;
import com.ralnotro.middleware.activbase.MessageValidator;
import com.ralnotro.middleware.activbase.MiddlewareException;

public class SymbolDirectoryResponseParametersSerializer {
	public static void deserialize(MessageValidator messageValidator, SymbolDirectoryResponseParameters symbolDirectoryResponseParameters, boolean clearResponseBlockList) 
			throws MiddlewareException {
		short version = messageValidator.validateUnsignedBinaryIntegralByte();
		messageValidator.setMessageVersion(version);
		SymbolDirectoryResponseParameters.deserialize(messageValidator, symbolDirectoryResponseParameters, clearResponseBlockList);	
	}
}
