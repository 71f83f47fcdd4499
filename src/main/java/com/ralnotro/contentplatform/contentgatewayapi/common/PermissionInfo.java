package com.ralnotro.contentplatform.contentgatewayapi.common;

import com.ralnotro.middleware.fieldtypes.UInt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A user's permissions: per permission level (the list index) a map permission id -> what that
 * id shows, and the symbol subscription quota.
 */
public class PermissionInfo {

	public UInt symbolSubscriptionQuota = new UInt();

	public List<Map<Character, PermissionIdInfo>> permissionLevelInfoList = new ArrayList<Map<Character, PermissionIdInfo>>();

	/**
	 * What one permission id shows at one level.
	 */
	public static class PermissionIdInfo {

		/**
		 * How the fields were granted.
		 */
		public enum Type {
			/** By the permission id alone. */
			PERMISSION_ID_TYPE_STANDARD(0),
			/** The field list also holds fields granted through a closed user group. */
			PERMISSION_ID_TYPE_CLOSED_USER_GROUP(1);

			private final short id;

			Type(int id) {
				this.id = (short)id;
			}

			/**
			 * Returns null for an id that has no constant.
			 */
			public static Type fromId(short id) {
				for (Type type : values()) {
					if (type.id == id) {
						return type;
					}
				}
				return null;
			}
		}

		public Type type = Type.PERMISSION_ID_TYPE_STANDARD;
		public String name = "";
		public List<Integer> fieldIdList = new ArrayList<Integer>();
	}
}
