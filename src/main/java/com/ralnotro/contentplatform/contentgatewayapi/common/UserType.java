/*
 * Lists the kinds of client users, each with a numeric id and a display name, and resolves an id
 * back to its constant through a map built once when the enum is initialised.
 */
package com.ralnotro.contentplatform.contentgatewayapi.common;

import java.util.HashMap;
import java.util.Map;

public enum UserType {

	USER_TYPE_API(0, "C++ Api"), 
	USER_TYPE_WORKSTATION(1, "Workstation"),
	USER_TYPE_ISV(2, "ISV"),
	USER_TYPE_WORKSTATION_SERVICE(3, "Workstation Service"), 
	USER_TYPE_JAVA_API(4, "Java Api"),
	USER_TYPE_C_SHARP_API(5, "C# Api"),
	USER_TYPE_SILVERLIGHT_API(6, "Silverlight API"),
	USER_TYPE_CG_PROXY(7, "ContentGateway Proxy"), 
	USER_TYPE_PRODUCT_ID(8, "Product Id"), 
	USER_TYPE_TREP_GATEWAY(9, "TREP Gateway"),
	USER_TYPE_CONTENT_SERVER_API(10, "ContentServer API"),
	USER_TYPE_FIX_PRICE_SERVER(11, "Fix Price Server"),
	USER_TYPE_JAVA_SCRIPT(12, "JavaScript API");
	
	private UserType(int id, String name) {
		this.id = id;
		this.name = name;
	}

	private int id;
	private String name;
	/**
	 * Filled from values() in the static block; fromId returns null for any id with no constant,
	 * such as 13.
	 */
	static Map<Integer, UserType> codeToEnum = new HashMap<>();
	
    static {
        for (UserType userType : UserType.values()) {
        	codeToEnum.put(userType.getId(), userType);
        }
    }

	public int getId() {
		return id;
	}

	@Override
	public String toString() {
		// Gives the display name, so USER_TYPE_API prints as C++ Api.
		return name;
	}
	
	public static UserType fromId(int id){
		return codeToEnum.get(id);
	}
	
}
