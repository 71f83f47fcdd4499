/*
 * Plain holder for subscription counts: a feed subscription total and three TreeMaps keyed by news
 * string, symbol and table number. Because they are TreeMaps, each map iterates in key order and
 * needs keys that can be compared.
 */
package com.ralnotro.contentplatform.contentgatewayapi.common;

import java.util.Map;
import java.util.TreeMap;

public class SubscriptionInfo {
    public long feedSubscriptionCount;
    public Map<String, Integer> newsSubscriptionMap;
    public Map<SymbolId, Integer> symbolSubscriptionMap = new TreeMap<SymbolId, Integer>();
    public Map<Integer, Integer> tableSubscriptionMap;

    public SubscriptionInfo() {
        newsSubscriptionMap = new TreeMap<String, Integer>();
        tableSubscriptionMap = new TreeMap<Integer, Integer>();
    }
}
