/*
 * Connects with the url, user and password given on the command line, then sends one synchronous
 * request of each kind in turn through the same client and prints each status and result. The
 * kinds are table metadata, gateway info, a GetEqual record fetch, a news search, a symbol search
 * and a paged daily history. It then queries a permission context and disconnects. Main returns
 * early only when connect does not succeed. One FieldListValidator is reused to list the fields of
 * every record and news story, and a latch counted down in the overridden onDisconnect lets main
 * wait for the disconnect to be reported.
 */
package com.ralnotro.contentplatform.example;

import com.ralnotro.contentplatform.contentgatewayapi.ContentGatewayClient;
import com.ralnotro.contentplatform.contentgatewayapi.ContentGatewayInfo;
import com.ralnotro.contentplatform.contentgatewayapi.FieldListValidator;
import com.ralnotro.contentplatform.contentgatewayapi.GetEqual;
import com.ralnotro.contentplatform.contentgatewayapi.GetHistory;
import com.ralnotro.contentplatform.contentgatewayapi.GetNewsStories;
import com.ralnotro.contentplatform.contentgatewayapi.GetSymbols;
import com.ralnotro.contentplatform.contentgatewayapi.common.RequestBlock;
import com.ralnotro.contentplatform.contentgatewayapi.common.ResponseBlock;
import com.ralnotro.contentplatform.contentgatewayapi.common.SymbolId;
import com.ralnotro.contentplatform.contentgatewayapi.common.TableInfo;
import com.ralnotro.contentplatform.contentgatewayapi.common.UniversalFieldHelper;
import com.ralnotro.contentplatform.contentgatewayapi.permission.IPermissionContext;
import com.ralnotro.contentplatform.contentgatewayapi.permission.PermissionExpression;
import com.ralnotro.contentplatform.contentgatewayapi.requestparameters.NewsStory;
import com.ralnotro.contentplatform.contentgatewayapi.requestparameters.SymbolResponse;
import com.ralnotro.contentplatform.contentgatewayapi.timeseries.HistoryBar;
import com.ralnotro.contentplatform.contentgatewayapi.timeseries.Period;
import com.ralnotro.contentplatform.contentgatewayapi.timeseries.PeriodType;
import com.ralnotro.contentplatform.contentgatewayapi.timeseries.SeriesType;
import com.ralnotro.contentplatform.contentgatewayapi.timeseries.TimeSeriesCookie;
import com.ralnotro.middleware.StatusCode;
import com.ralnotro.middleware.application.Application;
import com.ralnotro.middleware.fieldtypes.DateTime;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Connects to a Content Gateway, runs one request of each kind and disconnects.
 * Arguments: url (host:port), user, password.
 */
public class ContentGatewayExample
{
    /**
     * Expects args[0] url, args[1] user and args[2] password; with fewer than three arguments an
     * ArrayIndexOutOfBoundsException is thrown before connecting.
     */
    public static void main(String[] args) throws Exception
    {
        // Counted down once by onDisconnect; main awaits it at the very end so the disconnect
        // notice can be printed before the program returns.
        CountDownLatch disconnected = new CountDownLatch(1);
        // Anonymous subclass that overrides only onDisconnect; the latch must exist before this
        // point because the override captures it.
        ContentGatewayClient client = new ContentGatewayClient(new Application())
        {
            @Override
            public void onDisconnect()
            {
                System.out.println("disconnected");
                disconnected.countDown();
            }
        };

        ContentGatewayClient.ConnectParameters connectParameters = new ContentGatewayClient.ConnectParameters();
        connectParameters.url = args[0];
        connectParameters.userId = args[1];
        connectParameters.password = args[2];
        // The status and state are printed either way, but any status other than success ends main
        // here, before any request is sent.
        StatusCode statusCode = client.connect(connectParameters);
        System.out.println("connect: " + statusCode + ", state " + client.getState());
        if (statusCode != StatusCode.STATUS_CODE_SUCCESS)
            return;
        // The time series version printed here is the one that TimeSeriesRequestHelper encodes the
        // history request below with.
        System.out.println("protocol versions: " + client.getProtocolVersion() + ", symbol directory "
                           + client.getSymbolDirectoryProtocolVersion() + ", time series " + client.getTimeSeriesProtocolVersion());

        List<TableInfo> tables = new ArrayList<TableInfo>();
        // getTableInfoList fills the passed list and returns a status; the status is printed
        // first, then whatever entries were added, so an empty list prints only the status line.
        System.out.println("tables: " + ContentGatewayClient.getMetaData().getTableInfoList(client, (short) 0, tables));
        // Casting to int prints the table number as digits rather than as a character, and only
        // unavailable tables get a suffix.
        for (TableInfo table : tables)
            System.out.println("  " + (int) table.tableNumber + " " + table.tableName + " (" + table.tableCodeIdentifier + ")" + (table.isAvailable ? "" : ", not available"));

        ContentGatewayInfo gatewayInfo = new ContentGatewayInfo();
        // getContentGatewayInfo fills gatewayInfo in place; its fields can be read later in the
        // same expression because Java evaluates the concatenation left to right, after the call.
        System.out.println("gateway info: " + client.getContentGatewayInfo(gatewayInfo) + ", version " + gatewayInfo.version + ", "
                           + ContentGatewayInfo.serviceStateToString(gatewayInfo.serviceState) + ", permission levels " + gatewayInfo.permissionLevelList);

        GetEqual.RequestParameters equal = new GetEqual.RequestParameters();
        equal.symbolIdList.add(new SymbolId((char) 1, "IBM.N"));
        equal.symbolIdList.add(new SymbolId((char) 1, "MSFT.Q"));
        // The single RequestBlock with FLAG_ALL_FIELDS goes into the request next to the two
        // symbols, so no field id list is built.
        RequestBlock allFields = new RequestBlock();
        allFields.flags = RequestBlock.FLAG_ALL_FIELDS;
        equal.requestBlockList.add(allFields);
        GetEqual.ResponseParameters records = new GetEqual.ResponseParameters();
        System.out.println("GetEqual: " + ContentGatewayClient.getEqual().sendRequest(client, equal, records));
        // Created once and reused: initialize re-points it at each block's or story's field data,
        // here and again in the news loop.
        FieldListValidator fieldListValidator = new FieldListValidator(client);
        for (ResponseBlock block : records.responseBlockList)
        {
            System.out.println(block.responseKey.symbol + ": " + block.statusCode);
            // A block whose status is not success is only reported by symbol and status; its field
            // data is not decoded.
            if (block.statusCode != StatusCode.STATUS_CODE_SUCCESS)
                continue;
            fieldListValidator.initialize(block.fieldData);
            // Each field's name comes from indexing g_universalFieldHelperList directly with its
            // field id; only the type is printed, not the value.
            for (FieldListValidator.Field field : fieldListValidator)
                System.out.println("  " + UniversalFieldHelper.g_universalFieldHelperList[field.fieldId].name + " = " + field.fieldType);
        }

        GetNewsStories.RequestParameters news = new GetNewsStories.RequestParameters();
        news.query = "dividend";
        news.numberOfRecords = 10;
        GetNewsStories.ResponseParameters stories = new GetNewsStories.ResponseParameters();
        System.out.println("news stories about dividend: " + ContentGatewayClient.getNewsStories().sendRequest(client, news, stories));
        for (NewsStory story : stories.storyList)
        {
            System.out.println(story.symbol + ":");
            fieldListValidator.initialize(story.fieldData);
            for (FieldListValidator.Field field : fieldListValidator)
                System.out.println("  " + UniversalFieldHelper.g_universalFieldHelperList[field.fieldId].name + " = " + field.fieldType);
        }

        GetSymbols.RequestParameters search = new GetSymbols.RequestParameters();
        search.fieldId = 2;
        search.searchString = "corp";
        GetSymbols.ResponseParameters symbols = new GetSymbols.ResponseParameters();
        System.out.println("symbols whose name contains corp: " + ContentGatewayClient.getSymbols().sendRequest(client, search, symbols));
        for (SymbolResponse symbol : symbols.symbolResponseList)
            System.out.println("  " + symbol.symbolId.symbol + " (entity type " + symbol.entityType + "): " + symbol.matchData);

        GetHistory.RequestParameters history = new GetHistory.RequestParameters();
        history.symbolId = new SymbolId((char) 1, "MSFT");
        history.seriesType = SeriesType.HISTORY_SERIES_TYPE_DAILY;
        // Builds two LOCAL_DATE_TIME periods, for day 1 and day 31 of the same month, added to
        // periodList in that order.
        for (int day : new int[] { 1, 31 })
        {
            Period period = new Period();
            period.periodType = PeriodType.PERIOD_TYPE_LOCAL_DATE_TIME;
            period.dateTime = new DateTime(2026, 12, day, 0, 0, 0);
            history.periodList.add(period);
        }
        GetHistory.ResponseParameters bars = new GetHistory.ResponseParameters();
        // The cookie is filled by each page and sent back to ask for the next, so the same
        // instance goes to every call.
        TimeSeriesCookie cookie = new TimeSeriesCookie();
        // The first call sends the request parameters; each page's bars are appended to the same
        // bars container.
        statusCode = ContentGatewayClient.getHistory().sendRequest(client, history, cookie, bars, 10000);
        // While a page comes back PENDING, the cookie-only overload fetches the next one; the loop
        // ends at SUCCESS or any failure, and bars then holds every page received.
        while (statusCode == StatusCode.STATUS_CODE_PENDING)
            statusCode = ContentGatewayClient.getHistory().sendRequest(client, cookie, bars, 10000);
        System.out.println("daily bars of MSFT in December 2026: " + statusCode);
        for (HistoryBar bar : bars.fieldSetList)
            System.out.println("  " + bar);

        IPermissionContext permissionContext = ContentGatewayClient.getMetaData().getPermissionContext(client, "");
        // The level is passed as a one-element array and read back after the call in the same
        // expression, so a level the call stores into it is what gets printed.
        short[] permissionLevel = { PermissionExpression.PERMISSION_LEVEL_ANY };
        System.out.println("permission id 0 grants fields " + permissionContext.getFieldIdBitmap(permissionLevel, (char) 0)
                           + " at level " + permissionLevel[0]);

        // The reconnect policy is cleared before disconnecting; await waits at most 10 seconds for
        // onDisconnect and its result is ignored, so main returns either way.
        client.setReconnectPolicy(null);
        client.disconnect();
        disconnected.await(10, TimeUnit.SECONDS);
    }
}
