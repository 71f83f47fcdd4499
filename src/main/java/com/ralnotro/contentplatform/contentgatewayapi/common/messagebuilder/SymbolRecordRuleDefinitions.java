/*
 * Defines rule-set codes and, for two of those sets, the bit layout of a one-byte field rule, with
 * each flag also exposed as a byte mask taken from its BitField. Within each nested class every
 * field starts at the previous field's offset plus length, so inserting or resizing one field
 * shifts every later mask. Nothing here decodes a rule byte; the classes only supply positions and
 * masks.
 */
package com.ralnotro.contentplatform.contentgatewayapi.common.messagebuilder;

import com.ralnotro.middleware.misc.BitField;

public class SymbolRecordRuleDefinitions {
	
	/**
	 * The codes run in order from 0, and NUMBER_OF_RULE_SETS is one past the last, so it can size
	 * an array indexed by code or bound a range check (valid codes 0 to 5).
	 */
	public static final short RULE_SET_NONE					       = 0;
	public static final short RULE_SET_TRANSLATOR			       = 1;
	public static final short RULE_SET_CONTENT_SERVER		   = 2;
	public static final short RULE_SET_COPY				       = 3;
	public static final short RULE_SET_PARTIAL_BIT_UPDATE      = 4;
	public static final short RULE_SET_PARTIAL_BYTE_UPDATE     = 5;
	public static final short NUMBER_OF_RULE_SETS              = 6;
	
	// Translator Rule-Set
	public static class TranslatorRuleSet {
	
		/**
		 * The translator layout starts at bit 1, leaving bit 0 unassigned; the chained fields then
		 * take bits 1 through 7, with DoNotUpdateField at bit 7.
		 */
		static final BitField DoNotApplyChangeRule     = new BitField(1, 1);
		static final BitField DoNotApplyTrending       = new BitField(DoNotApplyChangeRule.getOffsetPlusLength(),1);
		static final BitField DoNotApplyAddRule2       = new BitField(DoNotApplyTrending.getOffsetPlusLength(),1);
		static final BitField DoNotApplyAddRule1       = new BitField(DoNotApplyAddRule2.getOffsetPlusLength(), 1);
		static final BitField DoNotTestOpen            = new BitField(DoNotApplyAddRule1.getOffsetPlusLength(), 1);
		static final BitField DoNotTestHighLow         = new BitField(DoNotTestOpen.getOffsetPlusLength(), 1);
		static final BitField DoNotUpdateField         = new BitField(DoNotTestHighLow.getOffsetPlusLength(), 1);
		
		/**
		 * Each mask is cast to byte, so the bit-7 do-not-update mask is negative as a signed byte
		 * and needs & 0xFF before being compared as an int.
		 */
		public static final byte FIELD_RULE_DO_NOT_APPLY_CHANGE_RULE = (byte)DoNotApplyChangeRule.getMask();
		public static final byte FIELD_RULE_DO_NOT_APPLY_TRENDING    = (byte)DoNotApplyTrending.getMask();
		public static final byte FIELD_RULE_DO_NOT_APPLY_ADD_RULE_2  = (byte)DoNotApplyAddRule2.getMask();
		public static final byte FIELD_RULE_DO_NOT_APPLY_ADD_RULE_1  = (byte)DoNotApplyAddRule1.getMask();
		public static final byte FIELD_RULE_DO_NOT_TEST_OPEN         = (byte)DoNotTestOpen.getMask();
		public static final byte FIELD_RULE_DO_NOT_TEST_HIGH_LOW     = (byte)DoNotTestHighLow.getMask();
		public static final byte FIELD_RULE_DO_NOT_UPDATE_FIELD      = (byte)DoNotUpdateField.getMask();
	}
	
	// Content Server Rule-Set
	public static class ContentServerRuleSet {
		
		/**
		 * The content-server layout starts at bit 0 and fills all eight bits: change rule 0,
		 * trending 1, add rule 2 at 2, add rule 1 at 3, open 4, low 5, high 6, do-not-update 7.
		 * Positions differ from the translator set, so a byte built with one set's masks cannot be
		 * read with the other's.
		 */
		static final BitField DoNotApplyChangeRule     = new BitField(0, 1);
		/**
		 * Unlike the translator set's DoNotApplyTrending, a set bit here means apply trending.
		 */
		static final BitField ApplyTrending            = new BitField(DoNotApplyChangeRule.getOffsetPlusLength(),1);
		static final BitField DoNotApplyAddRule2       = new BitField(ApplyTrending.getOffsetPlusLength(),1);
		static final BitField DoNotApplyAddRule1       = new BitField(DoNotApplyAddRule2.getOffsetPlusLength(), 1);
		static final BitField IsOpen                   = new BitField(DoNotApplyAddRule1.getOffsetPlusLength(), 1);
		static final BitField IsLow                    = new BitField(IsOpen.getOffsetPlusLength(), 1);
		static final BitField IsHigh                   = new BitField(IsLow.getOffsetPlusLength(), 1);
		static final BitField DoNotUpdateField         = new BitField(IsHigh.getOffsetPlusLength(), 1);
		
		public static final byte FIELD_RULE_DO_NOT_APPLY_CHANGE_RULE = (byte)DoNotApplyChangeRule.getMask();
		public static final byte FIELD_RULE_APPLY_TRENDING           = (byte)ApplyTrending.getMask();
		public static final byte FIELD_RULE_DO_NOT_APPLY_ADD_RULE_2  = (byte)DoNotApplyAddRule2.getMask();
		public static final byte FIELD_RULE_DO_NOT_APPLY_ADD_RULE_1  = (byte)DoNotApplyAddRule1.getMask();
		public static final byte FIELD_RULE_IS_OPEN                  = (byte)IsOpen.getMask();
		public static final byte FIELD_RULE_IS_LOW                   = (byte)IsLow.getMask();
		public static final byte FIELD_RULE_IS_HIGH                  = (byte)IsHigh.getMask();
		/**
		 * Sits at bit 7 like the translator set's do-not-update mask, so this flag alone has the
		 * same position under both sets.
		 */
		public static final byte FIELD_RULE_DO_NOT_UPDATE_FIELD      = (byte)DoNotUpdateField.getMask();
	}
	
    
}
