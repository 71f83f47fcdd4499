package com.ralnotro.contentplatform.contentgatewayapi.requestparameters;

import com.ralnotro.contentplatform.contentgatewayapi.common.SymbolId;
import com.ralnotro.contentplatform.contentgatewayapi.common.SymbolIdListSerializer;
import com.ralnotro.middleware.activbase.MessageBuilder;
import com.ralnotro.middleware.activbase.MessageHandler;
import com.ralnotro.middleware.activbase.MiddlewareException;

import java.util.ArrayList;
import java.util.List;

/**
 * This class contains parameters which are specific to the SYMBOL_PATTERN_EX request.
 *
 */
public class PatternExRequestParameters extends RealtimeRequestParameters {
    /** No special flags. */
    public static final char REQUEST_FLAG_NONE = 0x00;

    /** Watch mode flag. */
    public static final char REQUEST_FLAG_WATCH = 0x01;

    /** Reverse order flag. */
    public static final char REQUEST_FLAG_REVERSE_ORDER = 0x02;

    /** Symbol patterns used to match a set of symbols. */
    public List<SymbolId> symbolPatternList;
    /** Flags controlling the PatternEx request */
    public char requestFlags;

    /**
     * The pattern list starts empty and no flags are set.
     */
    public PatternExRequestParameters() {
        symbolPatternList = new ArrayList<SymbolId>();
        requestFlags = REQUEST_FLAG_NONE;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void serialize(MessageBuilder messageBuilder, long timeoutPeriod) throws MiddlewareException {
        // The base realtime fields must precede the pattern list, so super is called first.
        super.serialize(messageBuilder, timeoutPeriod);
        SymbolIdListSerializer.serialize(messageBuilder, symbolPatternList, false);
        // Flags are combined by OR, so WATCH|REVERSE_ORDER gives 0x03. They are sent as an
        // unsigned little-endian 16-bit value.
        messageBuilder.appendUShort(requestFlags, MessageHandler.Endian.ENDIAN_LITTLE);
    }
}
