package com.ralnotro.contentplatform.contentgatewayapi.timeseries;

import com.ralnotro.middleware.StatusCode;
import com.ralnotro.middleware.activbase.MiddlewareException;
import com.ralnotro.middleware.fieldtypes.BinaryString;

/**
 * Class contains utility code for Time Series subtype info tick. It knows
 * how to extract subtype from the tick.
 */
public class TickInfoHelper
{
  /**
   * Return ticks information subtype.
   * @param infoTick             TICK_TYPE_INFO tick
   * @return                     TICK_TYPE_INFO subtype
   * @throws MiddlewareException Invalid parameter
   */
  public static TickInfoSubType getInfoSubType(Tick infoTick)
    throws MiddlewareException
  {
    if (infoTick.getTickType() != TickType.TICK_TYPE_TRADE_INFO)
    {
      // Type must be set to TICK_TYPE_INFO to get subtype.
      throw new MiddlewareException(
        StatusCode.STATUS_CODE_INVALID_PARAMETER);
    }

    // For info ticks the subtype is the first condition byte. An empty buffer fails with
    // STATUS_CODE_FAILURE, not INVALID_PARAMETER.
    BinaryString infoBuffer = infoTick.getConditions();
    if (infoBuffer.getSize() < 1)
    {
      throw new MiddlewareException(
        StatusCode.STATUS_CODE_FAILURE);
    }

    return TickInfoSubType.fromId(infoBuffer.getData()[0]);
  }
}
