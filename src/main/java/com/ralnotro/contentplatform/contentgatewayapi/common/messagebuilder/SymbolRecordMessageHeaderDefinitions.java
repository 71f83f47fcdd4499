package com.ralnotro.contentplatform.contentgatewayapi.common.messagebuilder;

import com.ralnotro.middleware.misc.BitField;

/**
 * Header helpers for symbol record messages. The flags are delete, composite and, for the enhanced
 * format, DoNotAdd.
 */
public class SymbolRecordMessageHeaderDefinitions {

	/**
	 * Taken from MessageType, so these values follow any change made there.
	 */
	static final short MESSAGE_TYPE          = MessageType.MESSAGE_TYPE_SYMBOL_RECORD;
	static final short MESSAGE_TYPE_ENHANCED = MessageType.MESSAGE_TYPE_SYMBOL_RECORD_ENHANCED;
	
	private static class FlagsBitmap {
		static final BitField IsDoNotAdd  = new BitField(5, 1);
		static final BitField IsComposite = new BitField(IsDoNotAdd.getOffsetPlusLength(), 1);
		static final BitField IsDelete    = new BitField(IsComposite.getOffsetPlusLength(), 1);
	}
	
	/**
	 * The maximum length of a symbol encoded into the symbol record message.
	 */
	public static int MAX_SYMBOL_LENGTH = 255;

	/**
	 * Uses the plain symbol record type, which does not carry DoNotAdd.
	 */
	public static short getMessageHeader(boolean isDelete, boolean isComposite) {
		return getMessageHeader(isDelete, isComposite, MESSAGE_TYPE);
	}
	
	public static short getMessageHeader(boolean isDelete, boolean isComposite, short messageType) {
		return MessageHeaderDefinitions.getMessageHeaderShiftedFlags(
			(byte) (
			(isDelete  ? FlagsBitmap.IsDelete.getMask()  : 0) |
			(isComposite ? FlagsBitmap.IsComposite.getMask() : 0)
			),
			messageType
		);
	}

	/**
	 * Unlike the record header class, this overload defaults to the enhanced type, so the decoder
	 * reads DoNotAdd back.
	 */
	public static short getMessageHeader(boolean isDelete, boolean isComposite, boolean isDoNotAdd) {
		return getMessageHeader(isDelete, isComposite, isDoNotAdd, MESSAGE_TYPE_ENHANCED);
	}

	public static short getMessageHeader(boolean isDelete, boolean isComposite, boolean isDoNotAdd, short messageType) {
		return MessageHeaderDefinitions.getMessageHeaderShiftedFlags(
			(byte) (
			(isDelete  ? FlagsBitmap.IsDelete.getMask()  : 0) |
			(isComposite ? FlagsBitmap.IsComposite.getMask() : 0) |
			(isDoNotAdd ? FlagsBitmap.IsDoNotAdd.getMask() : 0)
			),
			messageType
		);
	}
	
	/**
	 * @param messageHeader short
	 * @return Returns true if the message type is the symbol record message type.
	 */
	public static boolean isValidMessageType(short messageHeader) {
		return MessageHeaderDefinitions.isValidMessageType(messageHeader, MESSAGE_TYPE);
	}
	
	/**
	 * @param messageHeader short
	 * @param isEnhancedMessageFormat isEnhancedMessageFormat
	 * @return Returns true if the message type is the symbol record or enhanced symbol record message type.
	 */
	public static boolean isValidMessageType(short messageHeader, boolean[] isEnhancedMessageFormat) {
		// A null or empty output array is replaced by a local one, so the caller simply receives
		// no result.
		if (isEnhancedMessageFormat == null || isEnhancedMessageFormat.length == 0)
			isEnhancedMessageFormat = new boolean[1];

		short messageType = MessageHeaderDefinitions.getMessageType(messageHeader);
		if (MESSAGE_TYPE_ENHANCED == messageType) {
			isEnhancedMessageFormat[0] = true;
			return true;
		}

		// Cleared for every non-enhanced type, including types that are not symbol record types.
		isEnhancedMessageFormat[0] = false;
		return (MESSAGE_TYPE == messageType);
	}
	
	
	/**
	 * @param messageHeader short
	 * @param isEnhancedMessageFormat boolean[]
	 * @param isDelete boolean[]
	 * @param isComposite boolean[]
	 * @param isDoNotAdd boolean[]
	 * @return Returns true if the message type is the symbol record or enhanced symbol record message type.
	 */
	public static boolean isValidMessageType(short messageHeader, boolean[] isEnhancedMessageFormat, boolean[] isDelete, boolean[] isComposite, boolean[] isDoNotAdd) {
		if (isEnhancedMessageFormat == null || isEnhancedMessageFormat.length == 0)
			isEnhancedMessageFormat = new boolean[1];

		if (isDelete == null || isDelete.length == 0)
			isDelete = new boolean[1];

		if (isComposite == null || isComposite.length == 0)
			isComposite = new boolean[1];

		if (isDoNotAdd == null || isDoNotAdd.length == 0)
			isDoNotAdd = new boolean[1];

		// Delete and composite are written before the type check, so they are filled in even when
		// the method returns false.
		isDelete[0] = (FlagsBitmap.IsDelete.getShifted(messageHeader) != 0);
		isComposite[0] = (FlagsBitmap.IsComposite.getShifted(messageHeader) != 0);

		// Any other type returns false and leaves isEnhancedMessageFormat and isDoNotAdd
		// unchanged.
		short messageType = MessageHeaderDefinitions.getMessageType(messageHeader);
		if (MESSAGE_TYPE_ENHANCED == messageType) {
			isDoNotAdd[0] = (FlagsBitmap.IsDoNotAdd.getShifted(messageHeader) != 0);
			isEnhancedMessageFormat[0] = true;
		}
		else if(MESSAGE_TYPE == messageType){
			// The plain format carries no DoNotAdd flag, so it reads as false regardless of that
			// bit.
			isDoNotAdd[0] = false;
			isEnhancedMessageFormat[0] = false;
		}
		else
			return false;
		
		return true;
	}
	
}
