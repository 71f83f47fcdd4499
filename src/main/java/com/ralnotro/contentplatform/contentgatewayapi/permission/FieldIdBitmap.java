package com.ralnotro.contentplatform.contentgatewayapi.permission;

import java.util.BitSet;

/**
 * The field ids a user may see: bit n is set when field id n is visible.
 */
public class FieldIdBitmap extends BitSet
{
    private static final long serialVersionUID = 1L;
}
