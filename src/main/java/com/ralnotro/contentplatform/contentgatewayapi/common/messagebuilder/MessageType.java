/*
 * Assigns the numeric message-type codes that go in the low five bits of a message header, where
 * MessageHeaderDefinitions writes them with getMessageHeaderShiftedFlags and reads them back with
 * getMessageType. Codes run without gaps from 0 to 25, and a new code must stay below 32 to fit
 * that five-bit field, since bits 5 to 7 hold the per-message flags.
 */
package com.ralnotro.contentplatform.contentgatewayapi.common.messagebuilder;

public class MessageType {
    public static final short MESSAGE_TYPE_TABLE_TEMPLATE                           =  0;
    /**
     * The symbol record header class uses this as its plain type and code 7 as its enhanced type;
     * its getMessageHeader overload taking a doNotAdd flag defaults to the enhanced code.
     */
    public static final short MESSAGE_TYPE_SYMBOL_RECORD                            =  1;
    public static final short MESSAGE_TYPE_COMPRESSED_QUOTE                         =  2;
    /**
     * The record header class reads this constant and the enhanced one below as its plain and
     * enhanced types, so changes here carry over.
     */
    public static final short MESSAGE_TYPE_RECORD                                   =  3;
    public static final short MESSAGE_TYPE_COMPRESSED_BBO_QUOTE                     =  4;
    public static final short MESSAGE_TYPE_UNIVERSAL_FIELD_LIST                     =  5;
    public static final short MESSAGE_TYPE_FILE                                     =  6;
    public static final short MESSAGE_TYPE_SYMBOL_RECORD_ENHANCED                   =  7;
    /**
     * When the record header class decodes this code, it reports the enhanced format and reads the
     * doNotAdd flag; for code 3 it forces doNotAdd to false.
     */
    public static final short MESSAGE_TYPE_RECORD_ENHANCED                          =  8;
    public static final short MESSAGE_TYPE_SYMBOL_UPDATE                            =  9;
    public static final short MESSAGE_TYPE_UPDATE                                   = 10;
    public static final short MESSAGE_TYPE_COMPRESSED_CLOSE                         = 11;
    public static final short MESSAGE_TYPE_COMPRESSED_CLOSING_QUOTE                 = 12;
    public static final short MESSAGE_TYPE_COMPRESSED_CLOSING_BBO_QUOTE             = 13;
    public static final short MESSAGE_TYPE_COMPRESSED_COMPOSITE_BBO_QUOTE           = 14;
    public static final short MESSAGE_TYPE_COMBINED_QUOTE                           = 15;
    public static final short MESSAGE_TYPE_COMPRESSED_COMBINED_QUOTE                = 16;
    public static final short MESSAGE_TYPE_COMPRESSED_COMPOSITE_CLOSING_BBO_QUOTE   = 17;
    public static final short MESSAGE_TYPE_COMBINED_QUOTE_ENHANCED                  = 18;
    public static final short MESSAGE_TYPE_BBO_DEPTH                                = 19;
    public static final short MESSAGE_TYPE_ENCAPSULATED                             = 20;
    public static final short MESSAGE_TYPE_COMPRESSED_BBO_DEPTH                     = 21;
    public static final short MESSAGE_TYPE_COMBINED_QUOTE_SHORT                     = 22;
    public static final short MESSAGE_TYPE_COMBINED_QUOTE_UPDATE                    = 23;    
    public static final short MESSAGE_TYPE_MARKET_BY_PRICE_UPDATE                   = 24;
    /**
     * Highest code in use: 25 is 11001 in binary, so codes 26 to 31 still fit the five-bit type
     * field.
     */
    public static final short MESSAGE_TYPE_MULTI_MESSAGE                            = 25;
}
