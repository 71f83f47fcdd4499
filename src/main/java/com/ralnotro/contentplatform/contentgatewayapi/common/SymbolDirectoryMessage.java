/*
 * Holds the current symbol directory message version, which is 2.
 */
package com.ralnotro.contentplatform.contentgatewayapi.common;

public class SymbolDirectoryMessage {
	
	public final static short currentVersion = 2;
}
