/*
 * Decodes a time series reply into a list of field sets. It skips one leading byte, lets the
 * supplied cookie read its part, then reads a count and that many elements, each made by
 * createType and filled by its own deserialize. Elements are appended to fieldSetList without
 * clearing it.
 */
package com.ralnotro.contentplatform.contentgatewayapi.requestparameters;

import com.ralnotro.contentplatform.contentgatewayapi.timeseries.FieldsSet;
import com.ralnotro.contentplatform.contentgatewayapi.timeseries.TimeSeriesCookie;
import com.ralnotro.middleware.activbase.MessageHandler;
import com.ralnotro.middleware.activbase.MessageValidator;
import com.ralnotro.middleware.activbase.MiddlewareException;

import java.util.ArrayList;
import java.util.List;

public class TimeSeriesResponseParameters<T extends FieldsSet> {

	public List<T> fieldSetList = new ArrayList<>();

	public void deserialize(MessageValidator messageValidator, TimeSeriesCookie cookie) throws MiddlewareException {
		messageValidator.validateUnsignedBinaryIntegralByte();
		cookie.deserialize(messageValidator);
		this.deserialize(messageValidator, false);
	}

	private void deserialize(MessageValidator messageValidator, boolean shouldClearContainer) throws MiddlewareException{
		// The count is checked to lie within 0 to 65535, and a count of zero adds nothing.
		int count = messageValidator.validateUnsignedBinaryIntegralShort(0, 0xFFFF, MessageHandler.Endian.ENDIAN_LITTLE);

		if (shouldClearContainer) {
			this.fieldSetList.clear();
		}

		for (int i = 0; i < count; ++i) {
			T t = this.createType();
			t.deserialize(messageValidator);

			this.fieldSetList.add(t);
		}
	}

	protected T createType() {

		return null;
	}
}
