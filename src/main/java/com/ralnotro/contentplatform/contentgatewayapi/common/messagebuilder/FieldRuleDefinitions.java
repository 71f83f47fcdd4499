package com.ralnotro.contentplatform.contentgatewayapi.common.messagebuilder;

import com.ralnotro.middleware.misc.BitField;

/**
 * Describes field rule definitions.
 */
public class FieldRuleDefinitions {
	
	/**
	 * Describes the field rule bitmap.
	 */
	private static class FieldRuleBitmap {
    	
	    /**
	     * Status takes the lowest three bits, then four reserved bits, then the do-not-update
	     * flag.
	     */
	    final static BitField FieldStatus          = new BitField(0, 3);
	    final static BitField Reserved             = new BitField(FieldStatus.getOffsetPlusLength(), 4);
	    final static BitField DoNotUpdateField     = new BitField(Reserved.getOffsetPlusLength(), 1);
	}


	/**
	 * Get the field status.
	 * @param fieldRules The packed field rules.
	 * @return The field status.
	 */
	public static short getFieldStatus(short fieldRules) {
		return (short) FieldRuleBitmap.FieldStatus.getShifted(fieldRules);
	}


	/**
	 * @return True if field should be updated, false otherwise.
	 */
	public static boolean shouldUpdateField(short fieldRules) {
		// True when the do-not-update flag is clear, so a rules value of zero means update.
		return 0 == FieldRuleBitmap.DoNotUpdateField.getShifted(fieldRules);
	}


	/**
	 * Pack the input params using the field rules bitmap definition.
	 * @param doNotUpdate Non-zero if the field should not be updated.
	 * @param fieldStatus The field status.
	 * @return The packed field rules.
	 */
	public static short getFieldRules(short doNotUpdate, short fieldStatus) {
		// Starting from zero leaves the reserved bits clear in every packed result.
		short fieldRules = 0;
		
		// Any non-zero doNotUpdate value collapses to a single set flag; fieldStatus is expected to fit
		// in three bits.
		fieldRules = (short) FieldRuleBitmap.DoNotUpdateField.set(fieldRules, (0 != doNotUpdate ? 1 : 0));
		fieldRules = (short) FieldRuleBitmap.FieldStatus.set(fieldRules, fieldStatus);

		return fieldRules;
	}
}
