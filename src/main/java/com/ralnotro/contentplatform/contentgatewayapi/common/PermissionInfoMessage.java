package com.ralnotro.contentplatform.contentgatewayapi.common;

import com.ralnotro.middleware.activbase.MessageHandler;
import com.ralnotro.middleware.activbase.MessageValidator;
import com.ralnotro.middleware.activbase.MiddlewareException;
import com.ralnotro.middleware.fieldtypes.UInt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Decodes the legacy (non-generic) permission info response. The wire layout is the symbol
 * subscription quota as a UInt (length byte + LE body), a u8 level count, then per level (in
 * level order, from 0) a u16 LE permission id count and per id: u16 LE permission id, u8 type,
 * string name, u16 LE field id count, u16 LE field id x count.
 */
public class PermissionInfoMessage {

	/**
	 * Replaces permissionInfo's quota and level list; on failure permissionInfo is left as it was.
	 */
	public static void deserialize(MessageValidator messageValidator, PermissionInfo permissionInfo) throws MiddlewareException {
		UInt symbolSubscriptionQuota = new UInt();
		symbolSubscriptionQuota.deserialize(messageValidator, 8);

		List<Map<Character, PermissionInfo.PermissionIdInfo>> permissionLevelInfoList = new ArrayList<Map<Character, PermissionInfo.PermissionIdInfo>>();
		short levelCount = messageValidator.validateUnsignedBinaryIntegralByte();
		for (int level = 0; level < levelCount; ++level) {
			Map<Character, PermissionInfo.PermissionIdInfo> permissionIdMap = new HashMap<Character, PermissionInfo.PermissionIdInfo>();
			char permissionIdCount = messageValidator.validateUnsignedBinaryIntegralShort(MessageHandler.Endian.ENDIAN_LITTLE);
			for (int i = 0; i < permissionIdCount; ++i) {
				char permissionId = messageValidator.validateUnsignedBinaryIntegralShort(MessageHandler.Endian.ENDIAN_LITTLE);
				PermissionInfo.PermissionIdInfo permissionIdInfo = new PermissionInfo.PermissionIdInfo();
				permissionIdInfo.type = PermissionInfo.PermissionIdInfo.Type.fromId(messageValidator.validateUnsignedBinaryIntegralByte());
				permissionIdInfo.name = messageValidator.validateString();
				char fieldIdCount = messageValidator.validateUnsignedBinaryIntegralShort(MessageHandler.Endian.ENDIAN_LITTLE);
				for (int j = 0; j < fieldIdCount; ++j) {
					permissionIdInfo.fieldIdList.add((int)messageValidator.validateUnsignedBinaryIntegralShort(MessageHandler.Endian.ENDIAN_LITTLE));
				}
				permissionIdMap.put(permissionId, permissionIdInfo);
			}
			permissionLevelInfoList.add(permissionIdMap);
		}

		permissionInfo.symbolSubscriptionQuota = symbolSubscriptionQuota;
		permissionInfo.permissionLevelInfoList = permissionLevelInfoList;
	}
}
