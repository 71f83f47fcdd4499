/*
 * Holds the filter settings for a subscription: a filter type and, for the include and exclude
 * filter types, a list of event type values. It starts as TYPE_NONE with an empty list.
 */
package com.ralnotro.contentplatform.contentgatewayapi.common;

import java.util.ArrayList;
import java.util.List;

public class SubscribeParameters {
	public enum Type {
		TYPE_NONE(0),
		TYPE_ADD_OR_DELETE(1),
		TYPE_EVENT_TYPE_FILTER_INCLUDE_LIST(2),
		TYPE_EVENT_TYPE_FILTER_EXCLUDE_LIST(3),
		TYPE_FULL(4),
		NUMBER_OF_TYPES(5);
		
		private int id;
		
		Type(int id) {
			this.id = id;
		}
		
		public int getId() {
			return id;
		}
		
		/**
		 * Returns null for any id outside 0..4, including 5, the id of NUMBER_OF_TYPES.
		 */
		public static Type fromId(short id) {
			switch(id) {
			case 0:return TYPE_NONE;
			case 1: return TYPE_ADD_OR_DELETE;
			case 2: return TYPE_EVENT_TYPE_FILTER_INCLUDE_LIST;
			case 3: return TYPE_EVENT_TYPE_FILTER_EXCLUDE_LIST;
			case 4: return TYPE_FULL;
			default: return null;
			}
		}
	}
	
	public SubscribeParameters() {
		this.type = Type.TYPE_NONE;
	}
	
	public Type type;
	
	public List<Short> eventTypeList = new ArrayList<Short>();
}
