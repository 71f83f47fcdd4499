/*
 * Checks what GetMetaData reports once the client is logged on to the standIn gateway: the tables
 * a permission level reaches, table specifications and relationships, the universal field list and
 * exchange time zones. Every test goes through the one shared helper in metaData and passes the
 * client as its first argument. The universal field array and the exchange map are loaded once per
 * client and kept until the matching reset call, so a change pushed to the gateway is not seen
 * before that reset.
 */
package com.ralnotro.contentplatform.contentgatewayapi;

import com.ralnotro.contentplatform.contentgatewayapi.common.RelationshipInfo;
import com.ralnotro.contentplatform.contentgatewayapi.common.TableInfo;
import com.ralnotro.contentplatform.contentgatewayapi.common.TableSpecification;
import com.ralnotro.contentplatform.contentgatewayapi.common.UniversalFieldHelper;
import com.ralnotro.middleware.StatusCode;
import com.ralnotro.middleware.activbase.MiddlewareException;
import com.ralnotro.middleware.database.FieldSpecification;
import com.ralnotro.middleware.database.IndexSpecification;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

/** Table metadata (J16), the universal field list (J17) and exchange time zones (J18), through GetMetaData. */
class MetaDataTest extends StandInTest
{
    /**
     * Obtained from a static accessor, so all tests use the same helper; what it caches is held
     * per client, so each test's new client starts unloaded.
     */
    private final GetMetaData metaData = ContentGatewayClient.getMetaData();

    @Test
    void tableInfoListHasTheTablesThePermissionLevelReaches()
    {
        connect();
        List<TableInfo> tables = new ArrayList<TableInfo>();
        assertEquals(StatusCode.STATUS_CODE_SUCCESS, metaData.getTableInfoList(client, (short) 1, tables));
        List<String> text = new ArrayList<String>();
        for (TableInfo table : tables)
            text.add((int) table.tableNumber + " " + table.tableName + " " + table.tableCodeIdentifier + " type " + table.tableType
                     + (table.isAvailable ? " available" : "") + (table.isContributable ? " contributable" : ""));
        assertEquals(List.of("1 Equities TABLE_NO_EQUITIES type 1 available", "2 Indices TABLE_NO_INDICES type 1 available",
                             "3 Options TABLE_NO_OPTIONS type 1 contributable", "37 Exchanges TABLE_NO_EXCHANGES type 1 available"), text);

        tables.clear();
        // Level 0 reaches three of the four tables; table 3 is refused at level 0 in the
        // invalid-table test below.
        assertEquals(StatusCode.STATUS_CODE_SUCCESS, metaData.getTableInfoList(client, (short) 0, tables));
        assertEquals(3, tables.size());
    }

    @Test
    void tableSpecificationHasTheFieldsAndIndexes()
    {
        connect();
        TableSpecification tableSpecification = new TableSpecification();
        // The arguments are the permission level (short) and then the table number (char).
        assertEquals(StatusCode.STATUS_CODE_SUCCESS, metaData.getTableSpecification(client, (short) 0, (char) 1, tableSpecification));
        assertEquals("1 Equities TABLE_NO_EQUITIES type 1",
                     (int) tableSpecification.tableNumber + " " + tableSpecification.name + " " + tableSpecification.tableCodeIdentifier + " type " + tableSpecification.tableType);
        List<String> fields = new ArrayList<String>();
        for (FieldSpecification field : tableSpecification.fieldSpecificationList)
            fields.add(field.fieldId + " " + field.name + " " + field.type + "/" + field.size);
        assertEquals(List.of("1 Symbol 6/64", "2 Name 6/128", "3 Last Price 2/9", "4 Last Size 1/8", "9 Cumulative Volume 1/8", "10 Trade Date 3/4",
                             "22 Last Exchange 6/8", "24 Update Date Time 5/9", "28 Currency 6/3"), fields);
        List<String> indexes = new ArrayList<String>();
        for (IndexSpecification index : tableSpecification.indexSpecificationList)
            indexes.add(index.id + " " + index.name + " " + index.fieldIdList);
        assertEquals(List.of("0 Symbol [1]", "1 Name [2]"), indexes);
    }

    @Test
    void relationshipsOfATableAndOfTheRealtimeTable()
    {
        connect();
        List<RelationshipInfo> relationships = new ArrayList<RelationshipInfo>();
        // The table number is a char; table 0 gives the relationships of the realtime table
        // itself.
        assertEquals(StatusCode.STATUS_CODE_SUCCESS, metaData.getRelationshipInfoList(client, (char) 1, relationships));
        assertEquals(List.of("2 to 1 Composite RELATIONSHIP_COMPOSITE watch true", "3 to 1 Primary Listing RELATIONSHIP_PRIMARY_LISTING watch true"), text(relationships));

        // The list is reused without clearing, and only the new entry comes back, so each call
        // replaces the list's contents rather than adding to them.
        assertEquals(StatusCode.STATUS_CODE_SUCCESS, metaData.getRelationshipInfoList(client, (char) 0, relationships));
        assertEquals(List.of("1 to 37 Exchange RELATIONSHIP_EXCHANGE watch false"), text(relationships));

        assertEquals(StatusCode.STATUS_CODE_SUCCESS, metaData.getRelationshipInfoList(client, (char) 2, relationships));
        assertEquals(List.of(), text(relationships));
    }

    @Test
    void unknownAndRestrictedTableNumbersAreInvalid()
    {
        connect();
        TableSpecification tableSpecification = new TableSpecification();
        // An unknown table and a table the permission level does not reach give the same status;
        // table 3 succeeds at level 1.
        assertEquals(StatusCode.STATUS_CODE_INVALID_TABLE, metaData.getTableSpecification(client, (short) 1, (char) 99, tableSpecification));
        assertEquals(StatusCode.STATUS_CODE_INVALID_TABLE, metaData.getTableSpecification(client, (short) 0, (char) 3, tableSpecification));
        assertEquals(StatusCode.STATUS_CODE_SUCCESS, metaData.getTableSpecification(client, (short) 1, (char) 3, tableSpecification));
        assertEquals(StatusCode.STATUS_CODE_INVALID_TABLE, metaData.getRelationshipInfoList(client, (char) 99, new ArrayList<RelationshipInfo>()));
    }

    @Test
    void universalFieldsAreLoadedFromTheGatewayOncePerClient()
    {
        connect();
        // After logon the array comes from the gateway, not the built-in list, and is indexed by
        // field id: 1294 entries cover ids 0 to 1293, and fields[3] has field id 3.
        UniversalFieldHelper[] fields = metaData.getUniversalFieldHelperArray(client);
        assertNotSame(UniversalFieldHelper.g_universalFieldHelperList, fields);
        assertEquals(1294, fields.length);
        assertEquals("3 Last Price FID_LAST_PRICE (Price of the last trade) type 2 size 9", text(fields[3]));
        // A second call returns the very same array, which shows the array is cached per client.
        assertSame(fields, metaData.getUniversalFieldHelperArray(client));
        // Lookup by id and lookup by code identifier both hand out the cached entries themselves.
        assertSame(fields[1293], metaData.getUniversalFieldHelper2(client, 1293));
        assertSame(fields[311], metaData.getUniversalFieldHelper(client, "FID_EXCHANGE_NAME"));

        // The reset drops the cached array, so the next call loads a new array whose entries have
        // the same contents.
        metaData.resetLoadUniversalFieldHelper(client);
        UniversalFieldHelper[] reloaded = metaData.getUniversalFieldHelperArray(client);
        assertNotSame(fields, reloaded);
        assertEquals(text(fields[3]), text(reloaded[3]));
    }

    @Test
    void fieldsTheGatewayDidNotSendAreUnknownAndTheBuiltInListServesUntilLogon()
    {
        // Before logon the built-in list is served, in which field 6 has a name.
        assertSame(UniversalFieldHelper.g_universalFieldHelperList, metaData.getUniversalFieldHelperArray(client));
        assertEquals("Bid Size", metaData.getUniversalFieldHelper2(client, 6).name);

        connect();
        // An id the gateway did not send, whether inside the array (6) or past its end (5000),
        // gives an entry whose name is the id, with an empty code identifier and description, type
        // 255 and size 0. A lookup by code identifier gives null instead.
        assertEquals("6 6  () type 255 size 0", text(metaData.getUniversalFieldHelper2(client, 6)));
        assertEquals("5000 5000  () type 255 size 0", text(metaData.getUniversalFieldHelper2(client, 5000)));
        assertNull(metaData.getUniversalFieldHelper(client, "FID_BID_SIZE"));
    }

    @Test
    void exchangeTimeZoneOfASymbolAndReloadAfterReset() throws Exception
    {
        connect();
        // The exchange is chosen by the symbol's suffix after the dot; anything from the '!' on is
        // ignored. A symbol with an empty suffix, no dot, or no text at all gets the same zone as
        // the N suffix.
        assertEquals("Europe/London", metaData.getExchangeTimeZone(client, "VOD.L"));
        assertEquals("America/New_York", metaData.getExchangeTimeZone(client, "IBM.N!ARCA"));
        assertEquals("America/New_York", metaData.getExchangeTimeZone(client, "IBM."));
        assertEquals("America/New_York", metaData.getExchangeTimeZone(client, "IBM"));
        assertEquals("America/New_York", metaData.getExchangeTimeZone(client, ""));

        // The exchange map was loaded by the lookups above, so the exchange added here is not
        // found until resetLoadExchangeInfoMap forces a reload.
        standIn.command("record 37 T 1293 Asia/Tokyo");
        assertEquals(StatusCode.STATUS_CODE_NOT_FOUND, assertThrows(MiddlewareException.class, () -> metaData.getExchangeTimeZone(client, "7203.T")).getStatusCode());
        metaData.resetLoadExchangeInfoMap(client);
        assertEquals("Asia/Tokyo", metaData.getExchangeTimeZone(client, "7203.T"));
    }

    @Test
    void exchangesThatAreNotThereOrHaveNoTimeZone() throws Exception
    {
        // The time zone is returned as a String, so failures come as a MiddlewareException
        // carrying the status, here before logon.
        assertEquals(StatusCode.STATUS_CODE_NOT_CONNECTED, assertThrows(MiddlewareException.class, () -> metaData.getExchangeTimeZone(client, "VOD.L")).getStatusCode());

        connect();
        // No lookup has run since logon, so the first lookup loads a map that already holds this
        // record.
        standIn.command("record 37 Z 311 SIX Swiss Exchange");
        // An unknown suffix gives NOT_FOUND; an exchange that is present but has no time-zone
        // field gives UNDEFINED_FIELD.
        assertEquals(StatusCode.STATUS_CODE_NOT_FOUND, assertThrows(MiddlewareException.class, () -> metaData.getExchangeTimeZone(client, "IBM.X")).getStatusCode());
        assertEquals(StatusCode.STATUS_CODE_UNDEFINED_FIELD, assertThrows(MiddlewareException.class, () -> metaData.getExchangeTimeZone(client, "NESN.Z")).getStatusCode());
    }

    private static List<String> text(List<RelationshipInfo> relationships)
    {
        List<String> text = new ArrayList<String>();
        for (RelationshipInfo relationship : relationships)
            text.add(relationship.relationshipId + " to " + (int) relationship.tableNumber + " " + relationship.name + " " + relationship.codeIdentifier + " watch " + relationship.hasWatch);
        return text;
    }

    /**
     * Formats a field as id, name, code identifier, description in brackets, type and size; the
     * unknown-field placeholders print as "6 6  () type 255 size 0".
     */
    private static String text(UniversalFieldHelper field)
    {
        return field.fieldId + " " + field.name + " " + field.codeIdentifier + " (" + field.description + ") type " + field.type + " size " + field.size;
    }
}
