/*
 * Builds two lookups of universal field metadata once, when the class loads, both holding the same
 * UniversalFieldHelper objects. The static initializer first finds the highest built-in field id.
 * It then gives every slot up to that id a placeholder entry. Finally it puts each defined field
 * into its slot and into the code identifier map. Because the same objects sit in both lookups, a
 * field changed through one lookup shows the change through the other.
 */
package com.ralnotro.contentplatform.contentgatewayapi.common;

import com.ralnotro.middleware.fieldtypes.FieldTypeEnum;

import java.util.HashMap;
import java.util.Map;

/**
 * Metadata of one universal field: id, name, code identifier, description, value type (a
 * FieldTypeEnum id, 255 when unknown) and size (the largest body of a value in bytes).
 */
public class UniversalFieldHelper {

    public int fieldId;
    public String name = "";
    public String codeIdentifier = "";
    public String description = "";
    /**
     * A FieldTypeEnum id held as a short; the placeholders built below use 255 and a size of 0.
     */
    public short type;
    public int size;

    /**
     * Leaves fieldId, type and size at 0 and the three strings empty rather than null.
     */
    public UniversalFieldHelper() {
    }

    /**
     * Stores the arguments as given without any check, so a null string argument replaces the
     * empty default.
     */
    public UniversalFieldHelper(int fieldId, String name, String codeIdentifier, String description, short type, int size) {
        this.fieldId = fieldId;
        this.name = name;
        this.codeIdentifier = codeIdentifier;
        this.description = description;
        this.type = type;
        this.size = size;
    }

    /**
     * Type of the placeholder entries that fill the ids the built-in list does not define.
     */
    private static final short TYPE_UNKNOWN = 255;

    /**
     * These must be declared above builtInFieldList because static initializers run in textual
     * order. They are set by method calls, so they are not compile-time constants, and declared
     * after the list they would still read 0 when the list is built.
     */
    private static final short UINT = FieldTypeEnum.UINT.getId();
    private static final short RATIONAL = FieldTypeEnum.RATIONAL.getId();
    private static final short DATE = FieldTypeEnum.DATE.getId();
    private static final short TIME = FieldTypeEnum.TIME.getId();
    private static final short DATE_TIME = FieldTypeEnum.DATE_TIME.getId();
    private static final short TEXT_STRING = FieldTypeEnum.TEXT_STRING.getId();
    private static final short TEXT_ARRAY = FieldTypeEnum.TEXT_ARRAY.getId();
    private static final short BINARY_STRING = FieldTypeEnum.BINARY_STRING.getId();

    /**
     * The fields the built-in list defines.
     */
    private static final UniversalFieldHelper[] builtInFieldList = {
        new UniversalFieldHelper(1, "Symbol", "FID_SYMBOL", "Symbol of the record", TEXT_STRING, 64),
        new UniversalFieldHelper(2, "Name", "FID_NAME", "Name of the instrument", TEXT_STRING, 128),
        new UniversalFieldHelper(3, "Last Price", "FID_LAST_PRICE", "Price of the last trade", RATIONAL, 9),
        new UniversalFieldHelper(4, "Last Size", "FID_LAST_SIZE", "Size of the last trade", UINT, 8),
        new UniversalFieldHelper(5, "Bid", "FID_BID", "Best bid price", RATIONAL, 9),
        new UniversalFieldHelper(6, "Bid Size", "FID_BID_SIZE", "Size at the best bid", UINT, 8),
        new UniversalFieldHelper(7, "Ask", "FID_ASK", "Best ask price", RATIONAL, 9),
        new UniversalFieldHelper(8, "Ask Size", "FID_ASK_SIZE", "Size at the best ask", UINT, 8),
        new UniversalFieldHelper(9, "Cumulative Volume", "FID_CUMULATIVE_VOLUME", "Volume traded today", UINT, 8),
        new UniversalFieldHelper(10, "Trade Date", "FID_TRADE_DATE", "Date of the last trade", DATE, 4),
        new UniversalFieldHelper(11, "Trade Time", "FID_TRADE_TIME", "Time of the last trade", TIME, 5),
        new UniversalFieldHelper(12, "Open", "FID_OPEN", "Opening price", RATIONAL, 9),
        new UniversalFieldHelper(13, "High", "FID_HIGH", "Highest trade price today", RATIONAL, 9),
        new UniversalFieldHelper(14, "Low", "FID_LOW", "Lowest trade price today", RATIONAL, 9),
        new UniversalFieldHelper(15, "Close", "FID_CLOSE", "Closing price", RATIONAL, 9),
        new UniversalFieldHelper(16, "Previous Close", "FID_PREVIOUS_CLOSE", "Closing price of the previous session", RATIONAL, 9),
        new UniversalFieldHelper(17, "Net Change", "FID_NET_CHANGE", "Last price minus previous close", RATIONAL, 9),
        new UniversalFieldHelper(18, "Bid Time", "FID_BID_TIME", "Time of the best bid", TIME, 5),
        new UniversalFieldHelper(19, "Ask Time", "FID_ASK_TIME", "Time of the best ask", TIME, 5),
        new UniversalFieldHelper(20, "Bid Exchange", "FID_BID_EXCHANGE", "Exchange of the best bid", TEXT_STRING, 8),
        new UniversalFieldHelper(21, "Ask Exchange", "FID_ASK_EXCHANGE", "Exchange of the best ask", TEXT_STRING, 8),
        new UniversalFieldHelper(22, "Last Exchange", "FID_LAST_EXCHANGE", "Exchange of the last trade", TEXT_STRING, 8),
        new UniversalFieldHelper(23, "Trade Count", "FID_TRADE_COUNT", "Number of trades today", UINT, 8),
        new UniversalFieldHelper(24, "Update Date Time", "FID_UPDATE_DATE_TIME", "Date and time of the last update", DATE_TIME, 9),
        new UniversalFieldHelper(25, "Trade Conditions", "FID_TRADE_CONDITIONS", "Conditions of the last trade", TEXT_ARRAY, 32),
        new UniversalFieldHelper(26, "Open Interest", "FID_OPEN_INTEREST", "Open contracts", UINT, 8),
        new UniversalFieldHelper(27, "Settlement Price", "FID_SETTLEMENT_PRICE", "Settlement price", RATIONAL, 9),
        new UniversalFieldHelper(28, "Currency", "FID_CURRENCY", "Currency of the prices", TEXT_STRING, 3),
        new UniversalFieldHelper(29, "Extended Data", "FID_EXTENDED_DATA", "Opaque feed data", BINARY_STRING, 255),
        new UniversalFieldHelper(40, "Headline", "FID_HEADLINE", "Headline of a news story", TEXT_STRING, 255),
        new UniversalFieldHelper(311, "Exchange Name", "FID_EXCHANGE_NAME", "Name of the exchange or feed", TEXT_STRING, 64),
        new UniversalFieldHelper(1293, "Exchange Time Zone", "FID_EXCHANGE_TIME_ZONE", "Time zone of the exchange", TEXT_STRING, 64),
    };

    /**
     * The built-in list, indexed by field id: entry i has fieldId i. Ids up to the highest built-in
     * one that the list does not define hold a placeholder named after the id, with an empty code
     * identifier and type 255, as GetMetaData returns for an unknown id.
     */
    public static UniversalFieldHelper[] g_universalFieldHelperList;

    /**
     * The defined built-in fields (not the placeholders) by code identifier.
     */
    public static Map<String, UniversalFieldHelper> g_codeIdToUniversalFieldHelperMap = new HashMap<String, UniversalFieldHelper>();

    static {
        // Sizing pass: with the ids listed above, the highest is 1293, so the array gets 1294
        // slots, and slot 0 is one of them.
        int maxFieldId = 0;
        for (UniversalFieldHelper field : builtInFieldList) {
            maxFieldId = Math.max(maxFieldId, field.fieldId);
        }
        g_universalFieldHelperList = new UniversalFieldHelper[maxFieldId + 1];
        // Every slot gets its own placeholder before the real fields go in, so no entry is ever
        // null. For example, slot 35 becomes a field named "35" with an empty code identifier,
        // type 255 and size 0, and slot 0 likewise becomes one named "0".
        for (int i = 0; i <= maxFieldId; ++i) {
            g_universalFieldHelperList[i] = new UniversalFieldHelper(i, Integer.toString(i), "", "", TYPE_UNKNOWN, 0);
        }
        // Overwrite pass: each defined field replaces the placeholder at its id. Placeholders
        // never reach the map, because this loop walks only builtInFieldList. If two built-in
        // entries shared an id or a code identifier, the later one would win in that lookup.
        for (UniversalFieldHelper field : builtInFieldList) {
            g_universalFieldHelperList[field.fieldId] = field;
            g_codeIdToUniversalFieldHelperMap.put(field.codeIdentifier, field);
        }
    }
}
