/*
 * Exercises FieldListValidator on field data taken from GetEqual responses: fields decoded by
 * their type, updates applied according to their rules and update-only sets, and a failing update
 * that leaves the fields untouched and sends a report. Each test first logs on in connectFirst,
 * since every request goes over the session. The ibm, requestBlock and fieldList helpers build the
 * requests and hand-encode update field lists, so each case controls field ids, values and rules
 * exactly.
 */
package com.ralnotro.contentplatform.contentgatewayapi;

import com.ralnotro.contentplatform.contentgatewayapi.common.FieldData;
import com.ralnotro.contentplatform.contentgatewayapi.common.RequestBlock;
import com.ralnotro.contentplatform.contentgatewayapi.common.ResponseBlock;
import com.ralnotro.contentplatform.contentgatewayapi.common.SymbolId;
import com.ralnotro.contentplatform.contentgatewayapi.common.messagebuilder.FieldHeaderDefinitions;
import com.ralnotro.contentplatform.contentgatewayapi.common.messagebuilder.FieldRuleDefinitions;
import com.ralnotro.middleware.StatusCode;
import com.ralnotro.middleware.activbase.MessageBuilder;
import com.ralnotro.middleware.activbase.MessageHandler;
import com.ralnotro.middleware.activbase.MiddlewareException;
import com.ralnotro.middleware.fieldtypes.Rational;
import com.ralnotro.middleware.fieldtypes.UInt;
import com.ralnotro.middleware.system.HeapMessage;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.util.BitSet;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

/** Field lists of records decoded and updated through FieldListValidator (J23). */
class FieldListTest extends StandInTest
{
    @BeforeEach
    void connectFirst()
    {
        // Logs on before each test, because the GetEqual requests in every test need a live
        // session.
        connect();
    }

    @Test
    void fieldsAreDecodedByTheirUniversalFieldType() throws Exception
    {
        RequestBlock allFields = new RequestBlock();
        allFields.flags = RequestBlock.FLAG_ALL_FIELDS;
        // The first block asks for fields 4 and 3 only; the second asks for every field the record
        // holds.
        List<ResponseBlock> blocks = ibm(requestBlock(4, 3), allFields);
        // a requested field the record lacks comes undefined
        assertEquals("3=145.20 4=null", RealtimeTest.text(new FieldListValidator(client, blocks.get(0).fieldData)));
        // With FLAG_ALL_FIELDS only fields the record holds appear, listed in ascending id order.
        assertEquals("2=International Business Machines 3=145.20 9=3944000 10=2026-12-17 24=2026-12-17 15:59:58",
                     RealtimeTest.text(new FieldListValidator(client, blocks.get(1).fieldData)));
    }

    @Test
    void updatesFollowTheirRules() throws Exception
    {
        // The snapshot holds fields 3 and 9 only, so the updates below are traced against 3=145.20
        // and 9=3944000.
        FieldData snapshot = ibm(requestBlock(3, 9)).get(0).fieldData;
        FieldListValidator fieldListValidator = new FieldListValidator(client, snapshot);

        // Field 3 changes to 146.00, while field 4 is dropped because the snapshot lacks it.
        fieldListValidator.applyUpdateToExistingFieldsOnly(fieldList(3, "146.00", 4, "10"));
        assertEquals("3=146.00 9=3944000", RealtimeTest.text(fieldListValidator));
        // Field 4 is now added, and -9 carries field 9 with the do-not-update rule, so 9 keeps
        // 3944000.
        fieldListValidator.applyUpdate(fieldList(4, "10", -9, "1"));
        assertEquals("3=146.00 4=10 9=3944000", RealtimeTest.text(fieldListValidator));

        BitSet updateOnlyFieldIds = new BitSet();
        updateOnlyFieldIds.set(3);
        // Re-initializing from the snapshot discards the field 4 added above; afterwards only ids
        // in the bitset take updates.
        fieldListValidator.initialize(snapshot, updateOnlyFieldIds);
        fieldListValidator.applyUpdate(fieldList(3, "147.50", 9, "5"));
        // Field 3 becomes 147.50, while field 9 ignores the value 5 because it is not in the
        // bitset.
        assertEquals("3=147.50 9=3944000", RealtimeTest.text(fieldListValidator));
    }

    @Test
    void aFieldListThatFailsChangesNothingAndIsReported() throws Exception
    {
        FieldListValidator fieldListValidator = new FieldListValidator(client, ibm(requestBlock(3)).get(0).fieldData);
        // field 30 has no known type
        MiddlewareException failure = assertThrows(MiddlewareException.class, () -> fieldListValidator.applyUpdate(fieldList(3, "1.00", 30, "1")));
        assertEquals(StatusCode.STATUS_CODE_INVALID_PARAMETER, failure.getStatusCode());
        // The whole update is rejected, so field 3 still shows the snapshot value.
        assertEquals("3=145.20", RealtimeTest.text(fieldListValidator));
        List<HeapMessage> reports = standIn.getSessions().get(0).reports;
        // The report reaches the server asynchronously, so this waits up to 5 seconds for it to
        // arrive.
        for (long deadline = System.currentTimeMillis() + 5000; reports.isEmpty() && System.currentTimeMillis() < deadline; )
            Thread.sleep(10);
        assertEquals('\u211e', reports.get(0).getMessageType());
    }

    /** The response blocks of a GetEqual of IBM (table 1) with the given request blocks. */
    private List<ResponseBlock> ibm(RequestBlock... requestBlocks)
    {
        // Requests one symbol in table 1 with the given blocks; the response must succeed before
        // its blocks are returned.
        GetEqual.RequestParameters parameters = new GetEqual.RequestParameters();
        parameters.symbolIdList.add(new SymbolId((char) 1, "IBM"));
        parameters.requestBlockList.addAll(List.of(requestBlocks));
        GetEqual.ResponseParameters response = new GetEqual.ResponseParameters();
        assertEquals(StatusCode.STATUS_CODE_SUCCESS, ContentGatewayClient.getEqual().sendRequest(client, parameters, response));
        return response.responseBlockList;
    }

    private static RequestBlock requestBlock(Integer... fieldIds)
    {
        RequestBlock requestBlock = new RequestBlock();
        requestBlock.fieldIdList.addAll(List.of(fieldIds));
        return requestBlock;
    }

    /**
     * A field list of field ids and values (a price for field 3, an integer otherwise); a negative
     * id is its field with the do-not-update rule.
     */
    private static FieldData fieldList(Object... idsAndValues) throws MiddlewareException
    {
        MessageBuilder messageBuilder = new MessageBuilder();
        for (int i = 0; i < idsAndValues.length; i += 2)
        {
            int fieldId = (Integer) idsAndValues[i];
            // The header takes the absolute field id and marks a negative id as carrying a rule
            // byte.
            messageBuilder.appendUShort(FieldHeaderDefinitions.getFieldHeader(Math.abs(fieldId), true, fieldId < 0), MessageHandler.Endian.ENDIAN_LITTLE);
            if (fieldId < 0)
                messageBuilder.appendUByte(FieldRuleDefinitions.getFieldRules((short) 1, (short) 0));
            if (fieldId == 3)
            {
                Rational price = new Rational();
                // The price is scaled to hundredths and rounded, so "146.00" becomes 14600 even
                // when the multiplication lands just below the whole number.
                price.set(Math.round(Double.parseDouble((String) idsAndValues[i + 1]) * 100), Rational.Denominator.DENOMINATOR_2DP);
                price.serialize(messageBuilder);
            }
            else
                new UInt(Long.parseLong((String) idsAndValues[i + 1])).serialize(messageBuilder);
        }
        FieldData fieldData = new FieldData();
        // The data length is set first, then the built bytes are copied into the field data's own
        // buffer.
        fieldData.buffer.setDataLength(messageBuilder.getLength());
        System.arraycopy(messageBuilder.getMessage(), 0, fieldData.buffer.getBuffer(), 0, messageBuilder.getLength());
        return fieldData;
    }
}
