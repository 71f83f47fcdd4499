package com.ralnotro.contentplatform.contentgatewayapi.common.messagebuilder;

import com.ralnotro.middleware.misc.BitField;

/**
 * Describes record message header definitions.
 */
public class RecordMessageHeaderDefinitions {
 
    /**
     * Taken from MessageType, so these values follow any change made there.
     */
    static final short MESSAGE_TYPE          = MessageType.MESSAGE_TYPE_RECORD;
    static final short MESSAGE_TYPE_ENHANCED = MessageType.MESSAGE_TYPE_RECORD_ENHANCED;

	/**
	 * Masks for the flags byte passed to the message header; DoNotAdd is only read back for the
	 * enhanced type.
	 */
	private static class FlagsBitmap {
		static final BitField IsDoNotAdd  = new BitField(5, 1);
		static final BitField IsRefresh   = new BitField(IsDoNotAdd.getOffsetPlusLength(), 1);
		static final BitField IsDelete    = new BitField(IsRefresh.getOffsetPlusLength(), 1);
	}

	/**
	 * Get the record message header.
	 * @param isDelete True if this is a delete message.
	 * @param isRefresh True if this is a refresh message.
	 * @return The record message header.
	 */
	public static short getMessageHeader(boolean isDelete, boolean isRefresh) {
		// Uses the plain record type and never sets DoNotAdd.
		return getMessageHeader(isDelete, isRefresh, MESSAGE_TYPE);
	}
	
	/**
	 * Get the record message header with the given message type.
	 * @param isDelete True if this is a delete message.
	 * @param isRefresh True if this is a refresh message.
	 * @param messageType The message type.
	 * @return The record message header.
	 */
	public static short getMessageHeader(boolean isDelete, boolean isRefresh, short messageType) {
		return MessageHeaderDefinitions.getMessageHeaderShiftedFlags(
			(byte) (
			(isDelete  ? FlagsBitmap.IsDelete.getMask()  : 0) |
			(isRefresh ? FlagsBitmap.IsRefresh.getMask() : 0)
			),
			messageType
		);
	}
	
	/**
	 * Get the record message header.
	 * @param isDelete True if this is a delete message.
	 * @param isRefresh True if this is a refresh message.
	 * @param isDoNotAdd True if this is a doNotAdd message.
	 * @return The record message header.
	 */
	public static short getMessageHeader(boolean isDelete, boolean isRefresh, boolean isDoNotAdd) {
		// Also defaults to the plain record type, while the five-argument isValidMessageType reads
		// DoNotAdd only for the enhanced type; pass MESSAGE_TYPE_ENHANCED for the flag to read
		// back as set.
		return getMessageHeader(isDelete, isRefresh, isDoNotAdd, MESSAGE_TYPE);
	}
	
	/**
	 * Get the record message header with the given message type.
	 * @param isDelete True if this is a delete message.
	 * @param isRefresh True if this is a refresh message.
	 * @param isDoNotAdd True if this is a doNotAdd message.
	 * @param messageType The message type.
	 * @return The record message header.
	 */
	public static short getMessageHeader(boolean isDelete, boolean isRefresh, boolean isDoNotAdd, short messageType) {
		return MessageHeaderDefinitions.getMessageHeaderShiftedFlags(
			(byte) (
			(isDelete  ? FlagsBitmap.IsDelete.getMask()  : 0) |
			(isRefresh ? FlagsBitmap.IsRefresh.getMask() : 0) |
			(isDoNotAdd ? FlagsBitmap.IsDoNotAdd.getMask() : 0)
			),
			messageType
		);
	}
	
	/**
	 *  
	 * @param messageHeader short
	 * @return Returns true if the message type is the record message type.
	 */
	public static boolean isValidMessageType(short messageHeader) {
		return MessageHeaderDefinitions.isValidMessageType(messageHeader, MESSAGE_TYPE);
	}

	/**
	 * 
	 * @param messageHeader short
	 * @param isEnhancedMessageFormat isEnhancedMessageFormat
	 * @return Returns true if the message type is the record or enhanced record message type.
	 */
	public static boolean isValidMessageType(short messageHeader, boolean[] isEnhancedMessageFormat) {
		// Output parameter: a null or empty array is replaced by a local one, so the call still
		// works but the caller receives no result.
		if (isEnhancedMessageFormat == null || isEnhancedMessageFormat.length == 0)
			isEnhancedMessageFormat = new boolean[1];

		short messageType = MessageHeaderDefinitions.getMessageType(messageHeader);
		if (MESSAGE_TYPE_ENHANCED == messageType) {
			isEnhancedMessageFormat[0] = true;
			return true;
		}

		// Cleared for every non-enhanced type, including types that are not record types at all.
		isEnhancedMessageFormat[0] = false;
		return (MESSAGE_TYPE == messageType);
	}
	
	
	/**
	 * 
	 * @param messageHeader short
	 * @param isEnhancedMessageFormat boolean[]
	 * @param isDelete boolean[]
	 * @param isRefresh boolean[]
	 * @param isDoNotAdd boolean[]
	 * @return Returns true if the message type is the record or enhanced record message type.
	 */
	public static boolean isValidMessageType(short messageHeader, boolean[] isEnhancedMessageFormat, boolean[] isDelete, boolean[] isRefresh, boolean[] isDoNotAdd) {
		// Any output array that is null or empty is swapped for a local one, so callers may pass
		// null for values they do not need.
		if (isEnhancedMessageFormat == null || isEnhancedMessageFormat.length == 0)
			isEnhancedMessageFormat = new boolean[1];

		if (isDelete == null || isDelete.length == 0)
			isDelete = new boolean[1];

		if (isRefresh == null || isRefresh.length == 0)
			isRefresh = new boolean[1];

		if (isDoNotAdd == null || isDoNotAdd.length == 0)
			isDoNotAdd = new boolean[1];

		// Delete and refresh are written before the type check, so they are filled in even when
		// the method returns false.
		isDelete[0] = (FlagsBitmap.IsDelete.getShifted(messageHeader) != 0);
		isRefresh[0] = (FlagsBitmap.IsRefresh.getShifted(messageHeader) != 0);

		// A type other than 3 or 8 returns false and leaves isEnhancedMessageFormat and isDoNotAdd
		// unchanged.
		short messageType = MessageHeaderDefinitions.getMessageType(messageHeader);
		if (MESSAGE_TYPE_ENHANCED == messageType) {
			isDoNotAdd[0] = (FlagsBitmap.IsDoNotAdd.getShifted(messageHeader) != 0);
			isEnhancedMessageFormat[0] = true;
		}
		else if(MESSAGE_TYPE == messageType){
			// The plain format carries no DoNotAdd flag, so it reads as false whatever that bit
			// holds.
			isDoNotAdd[0] = false;
			isEnhancedMessageFormat[0] = false;
		}
		else
			return false;
		
		return true;
	}
}
