package com.ralnotro.contentplatform.contentgatewayapi.requestparameters;

import com.ralnotro.middleware.activbase.ISerializable;

/**
 * {@code IRequestParameters} marks request parameters that can be serialized into a message.
 *
 */
public interface IRequestParameters extends ISerializable {
}
