package com.ralnotro.contentplatform.contentgatewayapi.common;

import com.ralnotro.middleware.activbase.MessageValidator;
import com.ralnotro.middleware.activbase.MiddlewareException;
import com.ralnotro.middleware.genericmessage.Field;
import com.ralnotro.middleware.genericmessage.FieldTraits;
import com.ralnotro.middleware.genericmessage.FieldType;
import com.ralnotro.middleware.genericmessage.MessageBase;
import com.ralnotro.middleware.genericmessage.MessageStorage;

import java.util.HashMap;
import java.util.Map;

/**
 * Wrapper class for custom permission data.
 */
public class PermissionLevelData {
	
	/**
	 * Delay period associated with the permission level.
	 */
	public short delayPeriod;

	public PermissionLevelData() {
	}
	
	/**
	 * Copies delayPeriod, the only state this class holds.
	 */
	public PermissionLevelData(final PermissionLevelData pld)
	{
		this.delayPeriod = pld.delayPeriod;
	}

	/**
	 * Deserializes the permission level and, for level 1, the delay period.
	 * @return the permission level.
	 * @throws MiddlewareException if validation fails.
	 */
	public static short deserializePermissionLevel(MessageValidator messageValidator, PermissionLevelData permissionLevelData) throws MiddlewareException {
		// Only level 1 is followed by a delay period byte. For any other level, delayPeriod is
		// left untouched.
		short permissionLevel = messageValidator.validateUnsignedBinaryIntegralByte(0, 1);

		switch (permissionLevel) {
		case 1: {
			permissionLevelData.delayPeriod = messageValidator.validateUnsignedBinaryIntegralByte();
			break;
		}
		}
		return permissionLevel;
	}

	/**
	 * Resets delay to default value. 
	 */
	public void reset() {
		delayPeriod = 0;
	}

	/**
	 * Generic form with a single optional UINT8 field, id 1, which is read back as a Short.
	 */
	static class PermissionLevelDataSerializer extends MessageBase {
		public static Map<Short, Field> fieldsMap = new HashMap<Short, Field>();

		///Field for Element.
		public static Field delayPeriodField = new Field((short)1, FieldType.UINT8, FieldTraits.NonDefaultedOptionalTraits);

		static {
			addField(fieldsMap, delayPeriodField);
		}
	}
	

	/**
	 * An absent delay field leaves the current value in place; call reset first to start from 0.
	 */
	public void deserializeGeneric(MessageValidator messageValidator)
			throws MiddlewareException {
		MessageStorage messageStorage = new MessageStorage();
		messageStorage.deserialize(messageValidator,
				PermissionLevelData.PermissionLevelDataSerializer.fieldsMap);
		Short delayPeriod 	= (Short) messageStorage.get(PermissionLevelData.PermissionLevelDataSerializer.delayPeriodField);
		if (delayPeriod != null) {
			// modify object only if that's needed
			this.delayPeriod = delayPeriod.shortValue();
		}
	}

}
