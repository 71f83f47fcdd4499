/*
 * Turns an incoming user statistics message into the quota list of a UserStats object. The public
 * deserialize call reads the outer message against the field table of UserStatsMessage, whose only
 * field is a sequence. For each element of that sequence, the inline adapter reads a nested group
 * against the table of QuotaInfoMessage and copies the fields it finds into a new QuotaInfo. Both
 * tables are static and are filled by static blocks when their nested class is first initialised,
 * before any lookup in them.
 */
package com.ralnotro.contentplatform.contentgatewayapi.common;

import com.ralnotro.middleware.activbase.ContentType;
import com.ralnotro.middleware.activbase.MessageValidator;
import com.ralnotro.middleware.activbase.MiddlewareException;
import com.ralnotro.middleware.genericmessage.ContentTypeHelperAdapter;
import com.ralnotro.middleware.genericmessage.Field;
import com.ralnotro.middleware.genericmessage.FieldTraits;
import com.ralnotro.middleware.genericmessage.FieldType;
import com.ralnotro.middleware.genericmessage.MessageBase;
import com.ralnotro.middleware.genericmessage.MessageStorage;
import com.ralnotro.middleware.genericmessage.contenttypehelpers.SequenceContentTypeHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserStatsMessageSerializer {

	static class QuotaInfoMessage extends MessageBase {
		/**
		 * Maps each wire field id to its Field definition so MessageStorage can match incoming
		 * fields; it is filled once by the static block below.
		 */
		public static Map<Short, Field> fieldsMap = new HashMap<Short, Field>();

		/**
		 * Field ids 1 to 5 identify the parts of one quota entry and all are optional; the casts
		 * below read the UINT8 type as a Short and the UINT64 values as Longs.
		 */
		static Field typeField = new Field((short) 1, FieldType.UINT8, FieldTraits.NonDefaultedOptionalTraits);
		static Field quotaField = new Field((short) 2, FieldType.UINT64, FieldTraits.NonDefaultedOptionalTraits);
		static Field hardLimitField = new Field((short) 3, FieldType.UINT64, FieldTraits.NonDefaultedOptionalTraits);
		static Field localCountField = new Field((short) 4, FieldType.UINT64, FieldTraits.NonDefaultedOptionalTraits);
		static Field remoteCountField = new Field((short) 5, FieldType.UINT64, FieldTraits.NonDefaultedOptionalTraits);
		
		static {
			addField(fieldsMap, typeField);
			addField(fieldsMap, quotaField);
			addField(fieldsMap, hardLimitField);
			addField(fieldsMap, localCountField);
			addField(fieldsMap, remoteCountField);
		}		
	}

	static class UserStatsMessage extends MessageBase {
		public static Map<Short, Field> fieldsMap = new HashMap<Short, Field>();

		static Field quotaInfoListField = new Field((short) 1, new SequenceContentTypeHelper(new ContentTypeHelperAdapter<QuotaInfo>() {
			@Override
			public QuotaInfo deserialize(MessageValidator messageValidator, ContentType contentType, int numberOfBytes) throws MiddlewareException {
				QuotaInfo value = new QuotaInfo();
				MessageStorage groupStorage = new MessageStorage();
				groupStorage.deserialize(messageValidator, QuotaInfoMessage.fieldsMap);
				
				Short quotaTypeId;
				
				// Each field is copied only when present, so a field missing from the group leaves
				// the QuotaInfo default in place.
				quotaTypeId = (Short) groupStorage.get(QuotaInfoMessage.typeField);
				if(quotaTypeId != null)
					value.type = QuotaInfo.QuotaType.fromId(quotaTypeId.shortValue());
				
				Long quotaValue = (Long) groupStorage.get(QuotaInfoMessage.quotaField);
				if(quotaValue != null)
					value.quota = quotaValue;
				
				quotaValue = (Long) groupStorage.get(QuotaInfoMessage.hardLimitField);
				if(quotaValue != null)
					value.hardLimit = quotaValue;
				
				quotaValue = (Long) groupStorage.get(QuotaInfoMessage.localCountField);
				if(quotaValue != null)
					value.localCount = quotaValue;
				
				quotaValue = (Long) groupStorage.get(QuotaInfoMessage.remoteCountField);
				if(quotaValue != null)
					value.remoteCount = quotaValue;

				return value;
			}
		}), FieldTraits.NonDefaultedOptionalTraits);

		static {
			addField(fieldsMap, quotaInfoListField);
		}		
	}

	
	@SuppressWarnings("unchecked")
	public static void deserialize(MessageValidator messageValidator, UserStats userStats) throws MiddlewareException {
		MessageStorage messageStorage = new MessageStorage();
		messageStorage.deserialize(messageValidator, UserStatsMessage.fieldsMap);
		// The sequence field is read back as the list of decoded QuotaInfo entries, hence the
		// unchecked cast suppressed above.
		userStats.quotaInfoList = (List<QuotaInfo>) messageStorage.get(UserStatsMessage.quotaInfoListField);
	}

}
