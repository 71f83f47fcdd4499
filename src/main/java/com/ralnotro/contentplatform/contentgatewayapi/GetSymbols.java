/*
 * Fixes the symbols request helper to one request char and names the symbol-directory request and
 * response parameter types used with it.
 */
package com.ralnotro.contentplatform.contentgatewayapi;

import com.ralnotro.contentplatform.contentgatewayapi.requestparameters.SymbolDirectoryRequestParameters;
import com.ralnotro.contentplatform.contentgatewayapi.requestparameters.SymbolDirectoryResponseParameters;

/**
 * Request to retrieve a list of symbols from Activ Content.
 */
public class GetSymbols extends SymbolsRequestHelper {
	
	/**
	 * Empty subclasses that add no fields, only a name nested under this request.
	 */
	public static class RequestParameters extends SymbolDirectoryRequestParameters {}
	public static class ResponseParameters extends SymbolDirectoryResponseParameters {}

	GetSymbols() {
		super('\u2117');
	}
	
}
