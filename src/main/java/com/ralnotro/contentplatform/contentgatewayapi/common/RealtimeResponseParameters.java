package com.ralnotro.contentplatform.contentgatewayapi.common;

import java.util.ArrayList;
import java.util.List;

/**
 * This class contains parameters which are specific to the realtime responses.
 */
public class RealtimeResponseParameters {

    /**
     * One block per record returned.
     */
    public List<ResponseBlock> responseBlockList = new ArrayList<ResponseBlock>();

    /**
     * Subscription cookie. It stays 0xFFFFFFFF (no subscription) until a response has been
     * deserialized into this object.
     */
    public long subscriptionCookie = 0xFFFFFFFFL;
}
