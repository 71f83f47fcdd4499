package com.ralnotro.contentplatform.contentgatewayapi.timeseries;

import com.ralnotro.middleware.StatusCode;
import com.ralnotro.middleware.activbase.MiddlewareException;
import com.ralnotro.middleware.fieldtypes.Rational;

/**
 * Class contains LULD (Limit Up/Limit Down) tick manipulation and retrieval support.
 */
public class TickInfoHelperLULD extends TickInfoHelper
{
  /**
   * Return LULD(Limit Up Limit Down) high price.
   * @param luldInfoTick         Time series LULD info tick
   * @return                     Limit high
   * @throws MiddlewareException Invalid parameter
   */
  public static Rational getLimitHighPrice(Tick luldInfoTick)
    throws MiddlewareException
  {
    // Ensure this is a LULD info tick.
    TickInfoSubType infoType = getInfoSubType(luldInfoTick);
    // getInfoSubType has already thrown for non-info ticks and for empty conditions.
    if (infoType != TickInfoSubType.TICK_TYPE_INFO_SUBTYPE_LULD)
    {
      throw new MiddlewareException(
        StatusCode.STATUS_CODE_INVALID_PARAMETER);
    }

    // Price of LULD info tick contains LULD high value.
    return luldInfoTick.getPrice();
  }

  /**
   * Return LULD(Limit Up Limit Down) low price.
   * @param  luldInfoTick        Time series LULD info tick
   * @return                     Limit low
   * @throws MiddlewareException Invalid parameter
   */
  public static Rational getLimitLowPrice(Tick luldInfoTick)
    throws MiddlewareException
  {
    // Ensure this is a LULD info tick.
    TickInfoSubType infoType = getInfoSubType(luldInfoTick);
    if (infoType != TickInfoSubType.TICK_TYPE_INFO_SUBTYPE_LULD)
    {
      throw new MiddlewareException(
        StatusCode.STATUS_CODE_INVALID_PARAMETER);
    }

    // Calculate LULD low value from LULD high value and band depth.
    // Band depth (LULD Limit Depth) is stored in Size field of the tick.
    Rational limitLow = new Rational();
    // Low equals high minus depth, on the price denominator. Price 1050/100 with size 105 gives
    // 945/100.
    limitLow.set(luldInfoTick.getPrice().getNumerator() -
      luldInfoTick.getSize().getValue(),
      luldInfoTick.getPrice().getDenominator());

    return limitLow;
  }
}
