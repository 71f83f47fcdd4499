package com.ralnotro.contentplatform.contentgatewayapi.common.messagebuilder;

/**
 * SymbolRecordFieldHeaderDefinitions defines the Symbol Record Field header
 */
public class SymbolRecordFieldHeaderDefinitions extends FieldHeaderDefinitions {


	/**
	 * Get the symbol record field header by packing the input params using
	 * the field header bitmap definition.
	 * @param fieldId The field id.
	 * @param isFieldDefined True if the field is defined, false if the field is undefined.
	 * @param isFieldRulesPresent True if the field rules are present, false otherwise.
	 * @return The symbol record field header.
	 */
	public static char getFieldHeader(int fieldId, boolean isFieldDefined, boolean isFieldRulesPresent) {
		// Hides the base-class method with the same signature. It builds the id and undefined bit
		// first, then ORs in the rules-present bit at 14, giving the same result as the base
		// version.
		return (char) (
				FieldHeaderDefinitions.getFieldHeader(fieldId, isFieldDefined) | boolToInt(isFieldRulesPresent) << 14);
	}


	/**
	 * @param fieldHeader the symbol record packed 2-byte field header.
	 * @return True if field is not marked as undefined, false otherwise.
	 */
	public static boolean isFieldDefined(char fieldHeader) {
		// Same test as the base class: a clear bit 15 means defined.
		return ((fieldHeader >> 15) & 1) == 0;
	}



}
