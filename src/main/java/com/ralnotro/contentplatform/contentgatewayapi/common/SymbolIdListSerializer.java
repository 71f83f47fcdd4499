package com.ralnotro.contentplatform.contentgatewayapi.common;

import com.ralnotro.middleware.activbase.MessageBuilder;
import com.ralnotro.middleware.activbase.MessageHandler;
import com.ralnotro.middleware.activbase.MiddlewareException;

import java.util.List;

public class SymbolIdListSerializer {

    /**
     * Serializes a SymbolIdList to a MessageBuilder.
     * 
     * @param messageBuilder
     *            A message builder.
     * @param symbolIdList
     *            A list of SymbolIds to serialize.
     * @param hasContext
     *            whether a context value is written for each SymbolId.
     * @throws MiddlewareException
     *             if an error occurred during serialization.
     */
    public static void serialize(MessageBuilder messageBuilder,
            List<SymbolId> symbolIdList, boolean hasContext)
            throws MiddlewareException {

        // The count is a 16-bit little-endian value, so the list must hold at most 65535
        // SymbolIds.
        messageBuilder.appendUShort((char) symbolIdList.size(),
                MessageHandler.Endian.ENDIAN_LITTLE);

        for (SymbolId symbolId : symbolIdList) {
            SymbolIdSerializer.serialize(messageBuilder, symbolId, hasContext);
        }
      }
  }
