package com.ralnotro.contentplatform.contentgatewayapi.timeseries;

import com.ralnotro.middleware.StatusCode;
import com.ralnotro.middleware.activbase.MiddlewareException;
import com.ralnotro.middleware.fieldtypes.TextString;

/**
 * Class contains TradingStatus tick manipulation and retrieval support.
 */
public class TickInfoHelperTradingStatus extends TickInfoHelper
{
  /**
   * Return tick trading status.
   * @param statusInfoTick       Time series info tick with trading status set
   * @return                     Trading status
   * @throws MiddlewareException Invalid parameter
   */
  public static char getTradingStatus(Tick statusInfoTick)
    throws MiddlewareException
  {
    // Ensure this is a status info tick.
    TickInfoSubType infoType = getInfoSubType(statusInfoTick);
    // getInfoSubType already rejects non-info ticks and ticks with empty conditions.
    if (infoType != TickInfoSubType.TICK_TYPE_INFO_SUBTYPE_TRADING_STATUS)
    {
      throw new MiddlewareException(
        StatusCode.STATUS_CODE_INVALID_PARAMETER);
    }

    // The status is the first byte of buyer ID, so an empty buyer ID fails with
    // STATUS_CODE_FAILURE.
    TextString buyerId = statusInfoTick.getBuyerId();
    if (buyerId.getSize() < 1)
    {
      throw new MiddlewareException(
        StatusCode.STATUS_CODE_FAILURE);
    }

    // Trading status is stored in 1 byte in BuyerID.
    return (char)buyerId.byteAt(0);
  }

  /**
   * Return trading status reason.
   * @param statusInfoTick       Time series info tick with trading status set
   * @return                     Trading status reason code
   * @throws MiddlewareException Invalid parameter
   */
  public static TextString getTradingStatusReason(Tick statusInfoTick)
    throws MiddlewareException
  {
    // Ensure this is a status info tick.
    TickInfoSubType infoType = getInfoSubType(statusInfoTick);
    if (infoType != TickInfoSubType.TICK_TYPE_INFO_SUBTYPE_TRADING_STATUS)
    {
      throw new MiddlewareException(
        StatusCode.STATUS_CODE_INVALID_PARAMETER);
    }

    // The reason is held in the seller ID field and is returned as the tick's own object.
    return statusInfoTick.getSellerId();
  }
}
