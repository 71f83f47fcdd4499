/*
 * Subscription parameters for table subscriptions. They add a list of table numbers, an update
 * request id and a permission level, and default to the full subscription type. The static
 * serialize method writes the base filter parameters first and the table-specific fields after
 * them.
 */
package com.ralnotro.contentplatform.contentgatewayapi.common;

import com.ralnotro.middleware.activbase.MessageBuilder;
import com.ralnotro.middleware.activbase.MiddlewareException;
import com.ralnotro.middleware.system.RequestId;

import java.util.ArrayList;
import java.util.List;

public class SubscribeTableParameters extends SubscribeParameters {

    public List<Character> tableNumberList = new ArrayList<Character>();
    public RequestId updateRequestId = new RequestId();
    public short permissionLevel;
    
    public SubscribeTableParameters() {
    	super();
    	this.type = SubscribeParameters.Type.TYPE_FULL;
    	this.permissionLevel = 0;
    }
    
	/**
	 * The wire order is filter parameters, table number list, update request id, and then the
	 * permission level as one unsigned byte.
	 */
	public static void serialize(MessageBuilder builder, SubscribeTableParameters parameters) throws MiddlewareException {
		SubscribeParametersSerializer.serialize(builder, parameters);
		TableNumberListSerializer.serialize(builder, parameters.tableNumberList);
		parameters.updateRequestId.serialize(builder);
		builder.appendUByte(parameters.permissionLevel);
	}
}
