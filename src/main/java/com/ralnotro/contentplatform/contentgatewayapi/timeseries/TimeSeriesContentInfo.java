package com.ralnotro.contentplatform.contentgatewayapi.timeseries;

import com.ralnotro.middleware.activbase.MessageBuilder;
import com.ralnotro.middleware.activbase.MessageValidator;
import com.ralnotro.middleware.activbase.MiddlewareException;

import java.util.ArrayList;
import java.util.List;

/**
 * Structure for Time Series content information sent with publication manifest.
 */
public class TimeSeriesContentInfo
{
  public List<TimeSeriesTableContentInfo> timeSeriesTableContentInfoList =
    new ArrayList<TimeSeriesTableContentInfo>();

  /**
   * Add content info to message.
   * @param messageBuilder             Message where content should be added
   * @throws MiddlewareException       Invalid parameter
   */
  public void serialize(MessageBuilder messageBuilder)
    throws MiddlewareException
  {
    // The count is a single unsigned byte, so it matches the entries written after it only for up
    // to 255 entries.
    messageBuilder.appendUByte((short)timeSeriesTableContentInfoList.size());

    for (TimeSeriesTableContentInfo timeSeriesTableContentInfo : timeSeriesTableContentInfoList)
    {
      timeSeriesTableContentInfo.serialize(messageBuilder);
    }
  }

  /**
   * Initialize content info from message.
   * @param messageValidator              Message to get content info from
   */
  public void deserialize(MessageValidator messageValidator)
    throws MiddlewareException
  {
    // Cleared so repeated calls replace the list rather than extend it. If a read throws, the list
    // keeps the entries read so far.
    timeSeriesTableContentInfoList.clear();

    short tableContentInfoCount = messageValidator.validateUnsignedBinaryIntegralByte();

    // A count of 0 leaves the list empty.
    for (short i = 0; i < tableContentInfoCount; i++)
    {
      TimeSeriesTableContentInfo timeSeriesTableContentInfo =
        new TimeSeriesTableContentInfo();
      timeSeriesTableContentInfo.deserialize(messageValidator);

      timeSeriesTableContentInfoList.add(timeSeriesTableContentInfo);
    }
  }

  /**
   * Find table content info for specified table in the list.
   * @param tableNumber                   Table number to look for
   * @param timeSeriesTableContentInfoList List of table content info to look at
   * @return                              Table content info or null if not found
   */
  public static TimeSeriesTableContentInfo getTableContentInfo(
    char tableNumber,
    List<TimeSeriesTableContentInfo> timeSeriesTableContentInfoList)
  {
    // Linear search that returns the first entry with this number, so later duplicates are never
    // found. Returns null for an empty list or no match.
    for (TimeSeriesTableContentInfo timeSeriesTableContentInfo : timeSeriesTableContentInfoList)
    {
      if (tableNumber == timeSeriesTableContentInfo.tableNumber)
      {
        return timeSeriesTableContentInfo;
      }
    }

    return null;
  }
}
