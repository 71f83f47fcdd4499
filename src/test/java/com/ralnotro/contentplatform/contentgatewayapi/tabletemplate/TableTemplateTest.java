/*
 * Checks how the universal field list and the table templates are loaded from the XML files in the
 * test resource directory. Field lists come from a directory (base file plus contributions) or
 * from one file, and a TableTemplate is then read against such a list, which must know every field
 * the template names. Further tests cover DTD validation failures, recognising template files, and
 * a directory walk that fills a TableTemplateList. Each test builds its own list, so no state is
 * shared between tests.
 */
package com.ralnotro.contentplatform.contentgatewayapi.tabletemplate;

import com.ralnotro.contentplatform.contentgatewayapi.common.UniversalFieldHelper;
import com.ralnotro.contentplatform.contentgatewayapi.consts.TableTypes;
import com.ralnotro.middleware.StatusCode;
import com.ralnotro.middleware.activbase.MiddlewareException;
import com.ralnotro.middleware.fieldtypes.FieldTypeEnum;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Reads the universal field list, its contributions and the table templates in
 * src/test/resources/tabletemplate, as a caller that keeps its metadata in XML does.
 */
class TableTemplateTest
{
    /**
     * A relative path, resolved against the working directory, so the tests expect to run from the
     * project root.
     */
    static final String DIRECTORY = "src/test/resources/tabletemplate";

    /**
     * A fresh list per call, read from every file in DIRECTORY; the flag chooses whether a second
     * definition of an id is ignored or replaces the first.
     */
    static UniversalFieldList fieldList(boolean shouldIgnoreDuplicateFields) throws MiddlewareException
    {
        UniversalFieldList universalFieldList = new UniversalFieldList();
        universalFieldList.initialize(List.of(DIRECTORY), shouldIgnoreDuplicateFields);
        return universalFieldList;
    }

    @Test
    void readsFieldListWithContributions() throws Exception
    {
        UniversalFieldList universalFieldList = fieldList(false);
        // Field 1 comes from the base list as a text string of size 32; the template tests below
        // compare their own sizes with this one.
        UniversalFieldHelper symbol = universalFieldList.getUniversalField(1);
        assertEquals("FID_SYMBOL", symbol.codeIdentifier);
        assertEquals(FieldTypeEnum.TEXT_STRING.getId(), symbol.type);
        assertEquals(32, symbol.size);
        assertEquals("FID_TRADE", universalFieldList.getUniversalField(2).codeIdentifier);
        assertEquals("Price of the last trade", universalFieldList.getUniversalField(2).description);
        // the contribution replaces the base definition of 5000 and adds 5001
        assertEquals("Trader Note", universalFieldList.getUniversalField(5000).name);
        assertEquals("FID_TRADER_NOTE", universalFieldList.getUniversalField(5000).codeIdentifier);
        assertEquals(FieldTypeEnum.UINT.getId(), universalFieldList.getUniversalField(5001).type);
        // OutOfRange.xml holds id 4999, below the contributed range, so none of its fields is read
        assertNull(universalFieldList.getUniversalField(4999));
        assertNull(universalFieldList.getUniversalField(5002));

        // With duplicates ignored, 5000 keeps "Desk Note" instead of taking the contributed
        // "Trader Note", and 5001 still reads as "Desk Limit".
        universalFieldList = fieldList(true);
        assertEquals("Desk Note", universalFieldList.getUniversalField(5000).name);
        assertEquals("Desk Limit", universalFieldList.getUniversalField(5001).name);
    }

    @Test
    void fieldListFallsBackToBuiltInOrRefusesMissingDirectory(@TempDir Path emptyDirectory) throws Exception
    {
        // An existing but empty directory is not an error: lookups fall back to the built-in field
        // list, which has id 311.
        UniversalFieldList universalFieldList = new UniversalFieldList();
        universalFieldList.initialize(List.of(emptyDirectory.toString()), false);
        assertEquals("FID_EXCHANGE_NAME", universalFieldList.getUniversalField(311).codeIdentifier);

        // A directory that does not exist is refused with NOT_FOUND instead of falling back.
        MiddlewareException e = assertThrows(MiddlewareException.class,
                () -> universalFieldList.initialize(List.of(emptyDirectory.resolve("absent").toString()), false));
        assertEquals(StatusCode.STATUS_CODE_NOT_FOUND, e.getStatusCode());
    }

    @Test
    void readsTableTemplateWithFieldsAndIndexes() throws Exception
    {
        TableTemplate tableTemplate = new TableTemplate();
        tableTemplate.initialize(fieldList(false), DIRECTORY + "/Quote.xml");

        // The id is derived from table number 5 and version 1, the same two numbers that toString
        // prints right-aligned in four columns each.
        assertEquals(TableTemplate.getId(5, 1), tableTemplate.getId());
        assertEquals("Desk Quote", tableTemplate.getName());
        assertEquals("TABLE_NO_DESK_QUOTE", tableTemplate.codeIdentifier);
        assertEquals(TableTypes.TABLE_TYPE_REALTIME, tableTemplate.type);
        assertFalse(tableTemplate.isLatestVersion());
        assertTrue(tableTemplate.toString().startsWith("   5   1 Desk Quote "));
        // the table's size overrides the field list's
        assertEquals("Symbol", tableTemplate.getField(1).name);
        assertEquals(16, tableTemplate.getField(1).size);
        assertEquals("Desk Limit", tableTemplate.getField(5001).name);
        // Field 3 is in the field list but not in this template, so the template returns null for
        // it.
        assertNull(tableTemplate.getField(3));

        // Index 0 holds field 1 alone, and index 1 keeps its fields in the listed order (5001 then
        // 1). Index 2 is past the end and gives INVALID_PARAMETER, not null.
        assertEquals(List.of(1), fieldIds(tableTemplate.getIndex((short) 0)));
        assertEquals(List.of(5001, 1), fieldIds(tableTemplate.getIndex((short) 1)));
        MiddlewareException e = assertThrows(MiddlewareException.class, () -> tableTemplate.getIndex((short) 2));
        assertEquals(StatusCode.STATUS_CODE_INVALID_PARAMETER, e.getStatusCode());
    }

    @Test
    void refusesTemplateWithFieldsUnknownToTheFieldList() throws Exception
    {
        // initializeList reads only the base file, so the contributed field 5001 that Quote.xml
        // uses is unknown and loading fails with FAILURE.
        UniversalFieldList withoutContributions = new UniversalFieldList();
        withoutContributions.initializeList(DIRECTORY + "/UniversalFieldList.xml", false);
        MiddlewareException e = assertThrows(MiddlewareException.class,
                () -> new TableTemplate().initialize(withoutContributions, DIRECTORY + "/Quote.xml"));
        assertEquals(StatusCode.STATUS_CODE_FAILURE, e.getStatusCode());
    }

    @Test
    void refusesFilesThatBreakTheirDtd(@TempDir Path directory) throws Exception
    {
        // The inline DTD declares the root EMPTY, yet the body has a FieldSet child, so the file
        // fails validation even though it is well-formed.
        Path table = Files.writeString(directory.resolve("Table.xml"), "<?xml version=\"1.0\"?>\n"
                + "<!DOCTYPE ActivTable [<!ELEMENT ActivTable EMPTY>]>\n"
                + "<ActivTable number=\"7\" version=\"0\" name=\"Desk Order\" type=\"Realtime\"><FieldSet/></ActivTable>\n");
        assertThrows(MiddlewareException.class, () -> new TableTemplate().initialize(fieldList(false), table.toString()));

        // Same idea for a field list: an EMPTY root holding a Field element.
        Path fields = Files.writeString(directory.resolve("Fields.xml"), "<?xml version=\"1.0\"?>\n"
                + "<!DOCTYPE ActivUniversalFieldList [<!ELEMENT ActivUniversalFieldList EMPTY>]>\n"
                + "<ActivUniversalFieldList><Field id=\"5000\" name=\"Desk Note\" type=\"TextString\" size=\"8\"/></ActivUniversalFieldList>\n");
        UniversalFieldList universalFieldList = new UniversalFieldList();
        assertThrows(MiddlewareException.class, () -> universalFieldList.initializeList(fields.toString(), false));
        // A file that fails validation is also not reported as a contributed field list.
        assertFalse(universalFieldList.isContributedUniversalFieldList(fields.toString()));
    }

    @Test
    void tellsTableTemplatesFromOtherFiles()
    {
        // Neither a file of another kind nor a missing file throws; both just answer false.
        assertTrue(TableTemplate.isTableTemplate(DIRECTORY + "/Trade.xml"));
        assertFalse(TableTemplate.isTableTemplate(DIRECTORY + "/Contributed.xml"));
        assertFalse(TableTemplate.isTableTemplate(DIRECTORY + "/Absent.xml"));
    }

    @Test
    void walksDirectoryIntoTableTemplateList() throws Exception
    {
        // The walker adds only the files that are table templates, so of all the resource files
        // just two end up in the list.
        TableTemplateList tableTemplateList = new TableTemplateList(fieldList(false));
        new TableTemplateAdditionDirectoryWalker(tableTemplateList).walk(DIRECTORY);

        assertEquals(2, tableTemplateList.size());
        assertEquals("Desk Quote", tableTemplateList.get(0).getName());
        assertEquals("TABLE_DESK_TRADE", tableTemplateList.get(1).codeIdentifier);
        // Trade's field 1 has the field list's size of 32, unlike Quote's overridden 16.
        assertEquals(32, tableTemplateList.get(1).getField(1).size);
    }

    /**
     * Turns an index into its field ids, in order, so it can be compared with List.of.
     */
    static List<Integer> fieldIds(Index index)
    {
        List<Integer> fieldIds = new ArrayList<Integer>();
        for (UniversalFieldHelper field : index.getIndexFieldList())
            fieldIds.add(field.fieldId);
        return fieldIds;
    }
}
