package com.ralnotro.contentplatform.contentgatewayapi.timeseries;

import com.ralnotro.middleware.activbase.MessageBuilder;
import com.ralnotro.middleware.activbase.MessageValidator;
import com.ralnotro.middleware.activbase.MiddlewareException;

import java.util.List;

/**
 * A period list serializer
 */
public class PeriodListSerializer {


    ////////////////////////////////////////////////////////////////////////////

    /**
     * Serialize period list to a message
     *
     * @param messageBuilder message builder
     * @param periodList     period list
     * @throws MiddlewareException
     */
    static public void serialize(MessageBuilder messageBuilder, List<Period> periodList) throws MiddlewareException {

        // The count is written as one unsigned byte, so the list should hold no more than 255
        // periods.
        messageBuilder.appendUByte((short) periodList.size());

        for (Period period : periodList) {

            period.serialize(messageBuilder);
        }
    }

    /**
     * Deserialize period list from the message
     *
     * @param messageValidator    message validator
     * @param periodList          period list
     * @param shouldClearContainer if set to true container will be cleared before adding elements, otherwise elements will be appended to the existing container
     * @throws MiddlewareException
     */
    static public void deserialize(MessageValidator messageValidator, List<Period> periodList, boolean shouldClearContainer) throws MiddlewareException {

        // The count is read before the list is cleared, so a failed read leaves the caller's list
        // as it was.
        int count = messageValidator.validateUnsignedBinaryIntegralByte(0L, 0xffffL);

        if (shouldClearContainer) {

            periodList.clear();
        }

        for (int i = 0; i < count; i++) {

            // Each element gets its own Period, so entries in the list share no state.
            Period period = new Period();
            // If a period fails here, the elements already added stay in the list.
            period.deserialize(messageValidator);
            periodList.add(period);
        }

    }

}
