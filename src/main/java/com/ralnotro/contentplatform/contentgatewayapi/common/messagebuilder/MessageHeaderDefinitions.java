package com.ralnotro.contentplatform.contentgatewayapi.common.messagebuilder;

import com.ralnotro.middleware.misc.BitField;

/**
 * Describes message header definitions.
 */
public class MessageHeaderDefinitions {
	private static class HeaderBitmap {
		/**
		 * Message type takes five bits, so only types 0 to 31 can be encoded; flags take the next
		 * three bits.
		 */
		static final BitField MessageType  	= new BitField(0, 5);
		static final BitField Flags			= new BitField(MessageType.getOffsetPlusLength(), 3);
	}


	/**
	 * Get the message header by setting flags and message type into their 
	 * appropriate bit fields in the message header.
	 * @param flags The bit mask indicating which flags should be set/cleared. 
	 * @param messageType the message type.
	 * @return The message header consisting of the flags and message type. 
	 */
	public static short getMessageHeaderShiftedFlags(byte flags, int messageType) {
		// flags must already sit in their header positions; they are copied as an unsigned byte,
		// then the message-type field is written over them, so the type wins for its own bits.
		short bitmap = (short) (flags & 0xFF);

		bitmap = (short) HeaderBitmap.MessageType.set(bitmap, messageType);

		return bitmap;
	}


	/**
	 * @param messageHeader The message header.
	 * @return The message type for the given message header.
	 */
	public static short getMessageType(short messageHeader) {
		return (short) HeaderBitmap.MessageType.getShifted(messageHeader);
	}


	/**
	 * @param messageHeader The message header.
	 * @param messageType The required message type value.
	 * @return Returns true if the message type equals the required message type.
	 */
	public static boolean isValidMessageType(short messageHeader, int messageType) {
		// Compares only the type field; flag bits never affect the result.
		return getMessageType(messageHeader) == messageType;
	}
}
