/*
 * Writes the common body of every realtime request, with the layout chosen by the builder's
 * message version; the pattern request calls this serialize first and then appends its own fields.
 * Versions below 3 are rejected, and some sections appear only from a given version onward.
 * Reading is not supported, so deserialize throws.
 */
package com.ralnotro.contentplatform.contentgatewayapi.requestparameters;

import com.ralnotro.contentplatform.contentgatewayapi.ConflationParameters;
import com.ralnotro.contentplatform.contentgatewayapi.common.ConflationParametersSerializer;
import com.ralnotro.contentplatform.contentgatewayapi.common.RequestBlock;
import com.ralnotro.contentplatform.contentgatewayapi.common.RequestBlockListSerializer;
import com.ralnotro.contentplatform.contentgatewayapi.common.SubscribeParameters;
import com.ralnotro.contentplatform.contentgatewayapi.common.SubscribeParametersSerializer;
import com.ralnotro.middleware.StatusCode;
import com.ralnotro.middleware.activbase.MessageBuilder;
import com.ralnotro.middleware.activbase.MessageHandler;
import com.ralnotro.middleware.activbase.MessageValidator;
import com.ralnotro.middleware.activbase.MiddlewareException;

import java.util.ArrayList;
import java.util.List;

/**
 * This class contains parameters that are specific to realtime requests.
 *
 */
public class RealtimeRequestParameters extends RequestParameters implements IRealtimeRequestParameters {
    /**Realtime data flags */
    public static final char FLAG_NONE = 0x0000;
    public static final char FLAG_DONT_RESOLVE_ALIAS = 0x0001;
    public static final char FLAG_USE_REQUEST_ID_IN_UPDATES = 0x0002;

    public char flags;

    /** Permission level sent with the request; defaults to 255. */
    public short permissionLevel;

    /** Subscription parameters */
    public SubscribeParameters subscribeParameters;

    /** Request blocks of the request */
    public List<RequestBlock> requestBlockList;

    /** Conflation Parameters */
    public ConflationParameters conflationParameters;

    public RealtimeRequestParameters() {
        flags = FLAG_NONE;
        permissionLevel = 0xFF;
        requestBlockList = new ArrayList<RequestBlock>();
        subscribeParameters = new SubscribeParameters();
        conflationParameters = new ConflationParameters();
    }

    public void serialize(MessageBuilder messageBuilder, long timeoutPeriod) throws MiddlewareException {
        // Versions below 3 fail before anything is appended, so the builder gets nothing from this
        // call.
        if (messageBuilder.getMessageVersion() < 3) {
            throw new MiddlewareException(StatusCode.STATUS_CODE_INVALID_VERSION);
        }

        // From version 9 on, the body starts with the user context string from the base class.
        if (messageBuilder.getMessageVersion() >= 9) {
            RequestParametersSerializer.serialize(messageBuilder, this);
        }


        //	Option Flags
        messageBuilder.appendUByte(permissionLevel);
        // Below version 11, a fixed byte 64 follows the permission level; version 10 writes two
        // bytes here and version 11 writes one.
        if (messageBuilder.getMessageVersion() < 11) {
            messageBuilder.appendUByte((short) 64);
        }

        RequestBlockListSerializer.serialize(messageBuilder, requestBlockList);

        SubscribeParametersSerializer.serialize(messageBuilder, subscribeParameters);

        // The flags char goes out as a little-endian unsigned 16-bit value, after the request
        // blocks and the subscribe parameters.
        messageBuilder.appendUShort(flags, MessageHandler.Endian.ENDIAN_LITTLE);

        if (messageBuilder.getMessageVersion() >= 9) {
            ConflationParametersSerializer.serialize(messageBuilder, conflationParameters);
        }

        // From version 13 on, the caller's timeoutPeriod ends the body as a little-endian unsigned
        // 32-bit value; older versions ignore the argument.
        if (messageBuilder.getMessageVersion() >= 13) {
            messageBuilder.appendUInt(timeoutPeriod, MessageHandler.Endian.ENDIAN_LITTLE);
        }
    }

    public void deserialize(MessageValidator messageValidator) throws MiddlewareException {
        throw new UnsupportedOperationException();
    }
}
