package com.ralnotro.contentplatform.contentgatewayapi.common.messagebuilder;

import com.ralnotro.middleware.misc.BitField;

/**
 * Definitions of Field Header used in both Symbol Records and Records.
 */
public class FieldHeaderDefinitions {

	/**
	 * Describes the field header bitmap.
	 */
	public static class HeaderBitmap {
	    /**
	     * The methods below hard-code the same layout as plain shifts: id in bits 0-13,
	     * rules-present at bit 14, undefined at bit 15. Change both together.
	     */
	    public static final BitField fieldId         = new BitField(0, 14);
	    public static final BitField isRulesPresent  = new BitField(fieldId.getOffsetPlusLength(), 1);
	    public static final BitField isUndefined     = new BitField(isRulesPresent.getOffsetPlusLength(), 1);
	}

	
	/**
	 * Get the field id (the low 14 bits of the header).
	 * @param fieldHeader The field header.
	 * @return The field id.
	 */
	public static int getFieldId(char fieldHeader) {
		// Masking to 14 bits keeps the rules-present and undefined flags out of the id; e.g.
		// header 0xC005 gives id 5.
		return (fieldHeader >> 0) & 0x3fff;
	}

	
	/**
	 * Get the field header by packing the input params using the Field Header
	 * bitmap definition.
	 * @param fieldId The field id.
	 * @param isFieldDefined True if the field is defined, false if the field is undefined.
	 * @param isFieldRulesPresent True if the field rules are present, false otherwise.
	 * @return The field header.
	 */
	public static char getFieldHeader(int fieldId, boolean isFieldDefined, boolean isFieldRulesPresent) {
		// fieldId is not masked, so it must be below 0x4000 or it spills into the flag bits. The
		// undefined bit is inverted: it is set when the field is not defined. Example: id 5,
		// undefined, rules present gives 5 | 0x8000 | 0x4000 = 0xC005.
		return (char) (
				(fieldId << 0) |
				boolToInt(!isFieldDefined) << 15 |
				boolToInt(isFieldRulesPresent) << 14);
	}
	
	
	/**
	 * Get the field header by packing the input params using the Field Header
	 * bitmap definition.
	 * @param fieldId The field id.
	 * @param isFieldDefined True if the field is defined, false if the field is undefined.
	 * @return The field header.
	 */
	public static char getFieldHeader(int fieldId, boolean isFieldDefined) {
		// Same packing as above with the rules-present bit always clear; fieldId must again be
		// below 0x4000.
		return (char) (
				(fieldId << 0) |
				boolToInt(!isFieldDefined) << 15);
	}
	
    
	/**
	 * @param fieldHeader The field header.
	 * @return True if field header is not marked as undefined, false otherwise.
	 */
	public static boolean isFieldDefined(char fieldHeader) {
		// A clear bit 15 means defined, so a header built from an id alone reads as defined.
		return ((fieldHeader >> 15) & 1) == 0;
	}
	

	/**
	 * @param fieldHeader The field header.
	 * @return True if field rules are present, false otherwise.
	 */
	public static boolean isFieldRulesPresent(char fieldHeader) {
		return ((fieldHeader >> 14) & 1) != 0;
	}

	
	/**
	 * Converts the input boolean value to an integer, 1 if the boolean value is
	 * true, and 0 otherwise.
	 * @param value The input boolean value to convert.
	 * @return 1 if the input value is true, 0 otherwise.
	 */
	static int boolToInt(boolean value) {
		return (value ? 1 : 0);
	}
  
  
	static final char FIELD_UNDEFINED_OFFSET                 = 0;
	static final char FIELD_UNDEFINED_LENGTH                 = 1;
	static final char FIELD_RULES_PRESENT_OFFSET             = 1;
	static final char FIELD_RULES_PRESENT_LENGTH             = 1;
	static final char FIELD_ID_OFFSET                        = 2;
	static final char FIELD_ID_LENGTH                        = 14;
}
