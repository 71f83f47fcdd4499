/*
 * Decodes one response block from a validated message, and the layout it reads depends on the
 * message version held by the validator. The status byte is read first and then mapped. Before
 * version 11 it goes through the legacy table in the nested mapper class; from version 11 on it is
 * converted by its id. After that come the keys, relationship id, permission id, flags and, only
 * for a valid response, the permission level and field data. The flags must be read before the
 * version 8 keys, because the flag bits decide which of those keys are actually present on the
 * wire.
 */
package com.ralnotro.contentplatform.contentgatewayapi.common;

import com.ralnotro.middleware.StatusCode;
import com.ralnotro.middleware.activbase.MessageHandler;
import com.ralnotro.middleware.activbase.MessageValidator;
import com.ralnotro.middleware.activbase.MiddlewareException;

public class ResponseBlockSerializer {

	// Legacy response statuses, used to support backwards compatibility.
	static final short OLD_STATUS_SUCCESS = 0;
	static final short OLD_STATUS_STALE = 1;
	static final short OLD_STATUS_SOURCE_NOT_FOUND = 2;
	static final short OLD_STATUS_SOURCE_NOT_PERMISSIONED = 3;
	static final short OLD_STATUS_RELATIONSHIP_NOT_FOUND = 4;
	static final short OLD_STATUS_RELATIONSHIP_NOT_PERMISSIONED = 5;
	static final short OLD_STATUS_NAVIGATION_NOT_FOUND = 6;
	static final short OLD_STATUS_NAVIGATION_NOT_PERMISSIONED = 7;
	static final short OLD_STATUS_TARGET_NOT_FOUND = 8;
	static final short OLD_STATUS_TARGET_NOT_PERMISSIONED = 9;
	static final short OLD_STATUS_INTERNAL_ERROR = 10;
	static final short OLD_STATUS_INVALID_SOURCE_TABLE = 11;
	static final short OLD_STATUS_PERMISSION_LEVEL_NOT_AVAILABLE = 12;
	static final short OLD_STATUS_TABLE_OFFLINE = 13;

	/**
	 * When this bit is set (version 8 and later), the requested key is not on the wire and is
	 * copied from the resolved key.
	 */
	public static final short FLAG_REQUESTED_EQUALS_RESOLVED  = 0x40;
	/**
	 * When this bit is set (version 8 and later), the response key is not on the wire and is
	 * copied from the resolved key.
	 */
	public static final short FLAG_RESPONSE_EQUALS_RESOLVED   = 0x80;

	/**
	 * This mask keeps only the low four flag bits, so the 0x40 and 0x80 key-sharing bits never
	 * reach callers. For example, wire flags 0xC1 become 0x01.
	 */
	public static final byte USER_VISIBLE_MASK = (byte) 0x0F;
	
	
	/**
	 * Translates pre-version-11 status bytes into StatusCode values through a 256-entry lookup
	 * table that is filled once when the class is initialised.
	 */
	static class ResponseBlockStatusMapper {
		private ResponseBlockStatusMapper() {
		}

		private static final ResponseBlockStatusMapper instance = new ResponseBlockStatusMapper();

		public static ResponseBlockStatusMapper getInstance() {
			return instance;
		}

		static class Mapping {
			StatusCode statusCode;
			short responseStatus;
			Mapping(StatusCode statusCode, short responseStatus) {
				this.statusCode = statusCode;
				this.responseStatus = responseStatus;
			}
		}
		
		// One entry for every unsigned byte status value.
		private static StatusCode[] legacyStatusToStatusCodeTable = new StatusCode[256];
		
		/**
		 * Pairs each StatusCode with its legacy byte value. OLD_STATUS_INTERNAL_ERROR (10) is not
		 * listed, so legacy status 10 falls through to STATUS_CODE_FAILURE.
		 */
		static Mapping[] mappingList = new Mapping[] {	new Mapping(StatusCode.STATUS_CODE_SUCCESS, OLD_STATUS_SUCCESS),
														new Mapping(StatusCode.STATUS_CODE_STALE, OLD_STATUS_STALE),
														new Mapping(StatusCode.STATUS_CODE_SOURCE_NOT_FOUND, OLD_STATUS_SOURCE_NOT_FOUND),
														new Mapping(StatusCode.STATUS_CODE_SOURCE_NOT_PERMISSIONED, OLD_STATUS_SOURCE_NOT_PERMISSIONED),
														new Mapping(StatusCode.STATUS_CODE_RELATIONSHIP_NOT_FOUND, OLD_STATUS_RELATIONSHIP_NOT_FOUND),
														new Mapping(StatusCode.STATUS_CODE_RELATIONSHIP_NOT_PERMISSIONED, OLD_STATUS_RELATIONSHIP_NOT_PERMISSIONED),
														new Mapping(StatusCode.STATUS_CODE_NAVIGATION_NOT_FOUND, OLD_STATUS_NAVIGATION_NOT_FOUND),
														new Mapping(StatusCode.STATUS_CODE_NAVIGATION_NOT_PERMISSIONED, OLD_STATUS_NAVIGATION_NOT_PERMISSIONED),
														new Mapping(StatusCode.STATUS_CODE_TARGET_NOT_FOUND, OLD_STATUS_TARGET_NOT_FOUND),
														new Mapping(StatusCode.STATUS_CODE_TARGET_NOT_PERMISSIONED, OLD_STATUS_TARGET_NOT_PERMISSIONED),
														new Mapping(StatusCode.STATUS_CODE_INVALID_TABLE, OLD_STATUS_INVALID_SOURCE_TABLE),
														new Mapping(StatusCode.STATUS_CODE_PERMISSION_LEVEL_NOT_AVAILABLE, OLD_STATUS_PERMISSION_LEVEL_NOT_AVAILABLE),
														new Mapping(StatusCode.STATUS_CODE_TABLE_NOT_AVAILABLE, OLD_STATUS_TABLE_OFFLINE), };

		static {
			// Every slot defaults to failure first, so any byte value without a mapping still
			// decodes to a StatusCode rather than null.
			for (int i = 0; i < legacyStatusToStatusCodeTable.length; ++i) {
				legacyStatusToStatusCodeTable[i] = StatusCode.STATUS_CODE_FAILURE;
			}

			// The known mappings then overwrite their slots. For example, slot 13 becomes
			// STATUS_CODE_TABLE_NOT_AVAILABLE.
			for (Mapping m : mappingList) {
				legacyStatusToStatusCodeTable[m.responseStatus] = m.statusCode;
			}
		}

		/**
		 * This is a direct array index with no range check. The caller passes a value read as an
		 * unsigned byte.
		 */
		public StatusCode legacyStatusToStatusCode(short status) {
			return legacyStatusToStatusCodeTable[status];
		}
	}	
	

	
	/**
	 * Deserializes a ResponseBlock from a MessageValidator.
	 * 
	 * @param messageValidator
	 *            A message validator.
	 * @param block
	 *            ResponseBlock value to hold the completed values.
	 * @throws MiddlewareException
	 *             if an error occurred during validation.
	 */

	public static void deserialize(MessageValidator messageValidator,
			ResponseBlock block) throws MiddlewareException {

		// The status byte always comes first. Its meaning depends on the version check below.
		final short statusCode = messageValidator
				.validateUnsignedBinaryIntegralByte();
		
		if (messageValidator.getMessageVersion() < 11) {
			block.statusCode = ResponseBlockStatusMapper.getInstance().legacyStatusToStatusCode(statusCode);
		}
		else {
			// From version 11 on, the byte is taken as the StatusCode id itself.
			block.statusCode = StatusCode.idToStatusCode(statusCode);			
		}

		// Messages before version 8 carry no requested key.
		if (messageValidator.getMessageVersion() < 8) {
			// Before version 8, the requested key is cleared and the resolved and response keys
			// come right after the status. At version 6 or lower, each of these keys also carries
			// a 4-byte context value that is skipped.
			block.requestedKey.reset();
			SymbolIdSerializer.deserialize(messageValidator, block.resolvedKey,
					messageValidator.getMessageVersion() <= 6);
			SymbolIdSerializer.deserialize(messageValidator, block.responseKey,
					messageValidator.getMessageVersion() <= 6);
		}

		block.relationshipId = messageValidator
				.validateUnsignedBinaryIntegralShort(MessageHandler.Endian.ENDIAN_LITTLE);

		// Messages older than version 4 carry no permission id, so 0xFFFF is filled in instead.
		if (messageValidator.getMessageVersion() >= 4) {
			block.permissionId = messageValidator.validateUnsignedBinaryIntegralShort(MessageHandler.Endian.ENDIAN_LITTLE);
		} else {
			block.permissionId = (char) 0xFFFF;
		}

		// Flags are introduced in message version 6 and replace the Stale
		// status.
		if (messageValidator.getMessageVersion() >= 6) {
			block.flags = messageValidator.validateUnsignedBinaryIntegralByte();
		} else {
			block.flags = 0;
			// In these older versions, stale is a status rather than a flag. It is rewritten as
			// success with FLAG_STALE, so callers see the same shape as in version 6 and later.
			if (StatusCode.STATUS_CODE_STALE == block.statusCode) {
				// Map the stale status from 1 to 0 (success) and use the stale
				// flag.
				block.statusCode = StatusCode.STATUS_CODE_SUCCESS;
				block.flags |= ResponseBlock.FLAG_STALE;
			}
		}

		// From version 8 on, the keys follow the flags. The resolved key is always read. The
		// requested and response keys are read only when their sharing flag is clear. For example,
		// flags 0x40 mean that the requested key is copied from the resolved key, and only the
		// response key is read after it.
		if (messageValidator.getMessageVersion() >= 8) {
			SymbolIdSerializer
					.deserialize(messageValidator, block.resolvedKey, false);
			if ((block.flags & FLAG_REQUESTED_EQUALS_RESOLVED) != 0) {
				block.requestedKey.copy(block.resolvedKey);
			} else {
				SymbolIdSerializer.deserialize(messageValidator,
						block.requestedKey, false);
			}
			if ((block.flags & FLAG_RESPONSE_EQUALS_RESOLVED) != 0) {
				block.responseKey.copy(block.resolvedKey);
			} else {
				SymbolIdSerializer.deserialize(messageValidator,
						block.responseKey, false);
			}

			// Mask out internal flags for visibility
			block.flags &= USER_VISIBLE_MASK;
		}

		// Permission level and field data are present only when the block's status makes it a
		// valid response. Otherwise nothing more is read for this block.
		if (block.isValidResponse()) {
			block.permissionLevel = PermissionLevelData
					.deserializePermissionLevel(messageValidator,
							block.permissionLevelData);
			FieldDataSerializer.deserialize(messageValidator, block.fieldData);
		} else {
			// no value is present for these fields.
			block.permissionLevel = 0xFF;
			block.fieldData.reset();
		}
	}
}
