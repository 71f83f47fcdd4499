/*
 * Decodes an extended permission-info message into a PermissionInfo. Two generic-message layouts
 * are described by field maps: an outer one for the subscription quota and the list of permission
 * levels, and an inner one for each permission ID entry. The public deserialize method reads the
 * outer fields into a MessageStorage. While that happens, the adapter attached to the list field
 * decodes every inner entry with the inner map. Each map is filled by its class's static block on
 * first use of the class, so fieldsMap is populated before MessageStorage reads it.
 */
package com.ralnotro.contentplatform.contentgatewayapi.common;

import com.ralnotro.middleware.activbase.ContentType;
import com.ralnotro.middleware.activbase.MessageHandler;
import com.ralnotro.middleware.activbase.MessageValidator;
import com.ralnotro.middleware.activbase.MiddlewareException;
import com.ralnotro.middleware.fieldtypes.UInt;
import com.ralnotro.middleware.genericmessage.ContentTypeHelperAdapter;
import com.ralnotro.middleware.genericmessage.Field;
import com.ralnotro.middleware.genericmessage.FieldTraits;
import com.ralnotro.middleware.genericmessage.FieldType;
import com.ralnotro.middleware.genericmessage.MessageBase;
import com.ralnotro.middleware.genericmessage.MessageStorage;
import com.ralnotro.middleware.genericmessage.contenttypehelpers.AssociatedSequenceContentTypeHelper;
import com.ralnotro.middleware.genericmessage.contenttypehelpers.SequenceContentTypeHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PermissionInfoExMessageSerializer {

	static class PermissionIdInfoMessage extends MessageBase {
		public static Map<Short, Field> fieldsMap = new HashMap<Short, Field>();
	
		//Fields for PermissionIdInfo.
		static Field typeField = new Field((short)1, FieldType.INT32, FieldTraits.MandatoryTraits);
		static Field nameField = new Field((short)2, FieldType.STRING, FieldTraits.NonDefaultedOptionalTraits);
		/**
		 * The field ids in this sequence are UINT16 values, which the adapter below receives as
		 * Character objects.
		 */
		static Field fieldIdListField = new Field((short)3, new SequenceContentTypeHelper(FieldType.UINT16), FieldTraits.NonDefaultedOptionalTraits);

		static {
			addField(fieldsMap, typeField);
			addField(fieldsMap, nameField);
			addField(fieldsMap, fieldIdListField);
		}
	}
	
	static class PermissionInfoExMessage extends MessageBase {
		public static Map<Short, Field> fieldsMap = new HashMap<Short, Field>();
		
		//Fields for PermissionInfo.
		static Field subscriptionQuotaField = new Field((short)1, FieldType.ACTIV_UINT, FieldTraits.NonDefaultedOptionalTraits);
		/**
		 * Each list element is an associated sequence keyed by a UINT16 and mapping to a
		 * PermissionIdInfo built by this adapter, so the whole field yields a List of Maps from
		 * Character to PermissionIdInfo.
		 */
		static Field permissionLevelInfoListField = new Field((short)2, new SequenceContentTypeHelper(new AssociatedSequenceContentTypeHelper(FieldType.UINT16, new ContentTypeHelperAdapter<PermissionInfo.PermissionIdInfo>() {
	
			@Override
			public PermissionInfo.PermissionIdInfo deserialize(MessageValidator messageValidator, ContentType contentType, int numberOfBytes) throws MiddlewareException {
				// Consumes an unsigned little-endian integer numberOfBytes wide ahead of the
				// nested message; its value is not kept.
				messageValidator.validateUnsignedBinaryIntegral(numberOfBytes, MessageHandler.Endian.ENDIAN_LITTLE);
				PermissionInfo.PermissionIdInfo permissionIdInfo = new PermissionInfo.PermissionIdInfo();
				MessageStorage messageStorage = new MessageStorage(); 
				messageStorage.deserialize(messageValidator, PermissionIdInfoMessage.fieldsMap);
				// The INT32 type comes out of storage as a Long and is narrowed to short before
				// the Type.fromId lookup.
				short typeId = ((Long) messageStorage.get(PermissionIdInfoMessage.typeField)).shortValue();
				permissionIdInfo.type = PermissionInfo.PermissionIdInfo.Type.fromId(typeId);
				String storageName = (String) messageStorage.get(PermissionIdInfoMessage.nameField);
				if (storageName != null) {
					permissionIdInfo.name = storageName;
				}
				// Each Character is widened to its numeric code, so a field id of 0x0102 becomes
				// the Integer 258.
				List<Character> storageFieldIdList = (List<Character>) messageStorage.get(PermissionIdInfoMessage.fieldIdListField);
				if (storageFieldIdList != null) {						
					permissionIdInfo.fieldIdList.clear();
					for (Character charFieldId : storageFieldIdList) {
						permissionIdInfo.fieldIdList.add(Integer.valueOf( charFieldId.charValue()));
					}
				}
				return permissionIdInfo;
			}
	
		})), FieldTraits.NonDefaultedOptionalTraits);

		static {
			addField(fieldsMap, subscriptionQuotaField);
			addField(fieldsMap, permissionLevelInfoListField);
		}
	}

	//Serialization methods
	
	public static void deserialize(MessageValidator messageValidator, PermissionInfo permissionInfo) throws MiddlewareException {
		//permission level info
		MessageStorage messageStorage = new MessageStorage(); 
		messageStorage.deserialize(messageValidator, PermissionInfoExMessage.fieldsMap);
		// The list is cleared first, so an absent list field leaves it empty rather than holding
		// earlier contents; a present field replaces it with the decoded list by reference.
		permissionInfo.permissionLevelInfoList.clear();
		List<Map<Character, PermissionInfo.PermissionIdInfo>> permissionLevelInfoList = (List<Map<Character, PermissionInfo.PermissionIdInfo>>) messageStorage.get(PermissionInfoExMessage.permissionLevelInfoListField);
		if (permissionLevelInfoList != null) {
			permissionInfo.permissionLevelInfoList = permissionLevelInfoList;
		}
		// Without a quota field, symbolSubscriptionQuota keeps whatever value it already had.
		UInt storageSubscriptionQuota =  (UInt) messageStorage.get(PermissionInfoExMessage.subscriptionQuotaField); 
		if (storageSubscriptionQuota != null) {
			permissionInfo.symbolSubscriptionQuota = storageSubscriptionQuota;
		}
	
	}
}
