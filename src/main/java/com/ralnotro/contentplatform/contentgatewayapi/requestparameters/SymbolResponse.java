/*
 * Holds one decoded symbol directory entry; when flags has FLAG_SAME_AS_LAST set, matchData was
 * copied from the preceding entry.
 */
package com.ralnotro.contentplatform.contentgatewayapi.requestparameters;

import com.ralnotro.contentplatform.contentgatewayapi.common.SymbolId;

public class SymbolResponse {

	public static final int FLAG_NONE = 0x0000;
	public static final int FLAG_SAME_AS_LAST = 0x0001;
	
	public SymbolId symbolId = new SymbolId();
	public int entityType;
	public char flags;
	public String matchData;
}
