package com.ralnotro.contentplatform.contentgatewayapi.common;

import com.ralnotro.middleware.activbase.MessageHandler;
import com.ralnotro.middleware.activbase.MessageValidator;
import com.ralnotro.middleware.activbase.MiddlewareException;

import java.util.List;

/**
 * Answer to '\u211c'. The wire layout is a 16-bit little-endian count, then that many TableInfo
 * entries as TableInfo.deserialize reads them.
 */
public class GetTableInfoListResponse {

    /**
     * Entries are appended after whatever the list already holds.
     */
    public static void deserialize(MessageValidator messageValidator, List<TableInfo> tableInfoList) throws MiddlewareException {
        int count = messageValidator.validateUnsignedBinaryIntegralShort(MessageHandler.Endian.ENDIAN_LITTLE);
        for (int i = 0; i < count; ++i) {
            TableInfo tableInfo = new TableInfo();
            tableInfo.deserialize(messageValidator);
            tableInfoList.add(tableInfo);
        }
    }
}
