package com.ralnotro.contentplatform.contentgatewayapi;

import com.ralnotro.contentplatform.contentgatewayapi.common.QuotaInfo;
import com.ralnotro.contentplatform.contentgatewayapi.common.RequestBlock;
import com.ralnotro.contentplatform.contentgatewayapi.common.SubscribeParameters;
import com.ralnotro.contentplatform.contentgatewayapi.common.SubscribeTableParameters;
import com.ralnotro.contentplatform.contentgatewayapi.common.SubscriptionInfo;
import com.ralnotro.contentplatform.contentgatewayapi.common.SymbolId;
import com.ralnotro.contentplatform.contentgatewayapi.common.UserStats;
import com.ralnotro.contentplatform.contentgatewayapi.requestparameters.NewsRequestParameters;
import com.ralnotro.contentplatform.contentgatewayapi.system.HeapMessagePool;
import com.ralnotro.contentplatform.standin.ContentGatewayStandIn;
import com.ralnotro.middleware.StatusCode;
import com.ralnotro.middleware.application.Application;
import com.ralnotro.middleware.system.HeapMessage;
import org.junit.jupiter.api.Test;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;

/**
 * Gateway information asked and pushed (J20), subscription info and user quotas (J21), heartbeats
 * (J22), and client statistics with a pooled heap message factory (J24).
 */
class GatewayInfoTest extends StandInTest
{
    @Test
    void gatewayInformation()
    {
        connect();
        ContentGatewayInfo info = new ContentGatewayInfo();
        assertEquals(StatusCode.STATUS_CODE_SUCCESS, client.getContentGatewayInfo(info));
        assertEquals("1.0.0-standin Online flags 0, history true, symbol directory true, news true, request ids in updates false, levels [0, 1]",
                     text(info));
        assertEquals(ProcessHandle.current().pid(), info.systemInfo.processId);
        ConflationInfo conflationInfo = info.conflationInfo;
        assertEquals("[None, Quote, Trade] [0, 100, 250] dynamic true",
                     conflationInfo.conflationTypeList + " " + conflationInfo.conflationIntervalList + " dynamic " + conflationInfo.isDynamicConflationAvailable);
        assertEquals(Map.of((short) 0, Map.of((char) 1, 250), (short) 1, Map.of((char) 1, 1000)), conflationInfo.feedConflationIntervalMap);
    }

    @Test
    void gatewayChangesArePushed() throws Exception
    {
        connect();
        client.setContentGatewayInfoCallback(info -> events.add(text(info)));
        standIn.command("gateway state 3");
        assertEquals("1.0.0-standin Maintenance flags 8, history true, symbol directory true, news true, request ids in updates false, levels [0, 1]", nextEvent());
        standIn.command("gateway news false");
        assertEquals("1.0.0-standin Maintenance flags 4, history true, symbol directory true, news false, request ids in updates false, levels [0, 1]", nextEvent());
    }

    @Test
    void subscriptionInfoCountsTheLiveSubscriptions() throws Exception
    {
        connect();
        long cookie = subscribe("IBM.N", "MSFT.Q");
        subscribe("IBM.N");
        SubscribeTableParameters tableParameters = new SubscribeTableParameters();
        tableParameters.tableNumberList.add((char) 2);
        assertEquals(StatusCode.STATUS_CODE_SUCCESS, client.subscribeToTable(tableParameters, new long[1]));
        GetNewsStories.RequestParameters news = new GetNewsStories.RequestParameters();
        news.query = "IBM";
        news.flags = NewsRequestParameters.FLAG_SUBSCRIBE;
        assertEquals(StatusCode.STATUS_CODE_SUCCESS, ContentGatewayClient.getNewsStories().sendRequest(client, news, new GetNewsStories.ResponseParameters()));

        SubscriptionInfo info = new SubscriptionInfo();
        assertEquals(StatusCode.STATUS_CODE_SUCCESS, client.getSubscriptionInfo((short) 0, info));
        assertEquals("feed 3, news {IBM=1}, symbols {1/IBM.N=2, 1/MSFT.Q=1}, tables {2=1}", text(info));

        assertEquals(StatusCode.STATUS_CODE_SUCCESS, client.unsubscribe(cookie));
        assertEquals(StatusCode.STATUS_CODE_SUCCESS, client.getSubscriptionInfo((short) 0, info));
        assertEquals("feed 2, news {IBM=1}, symbols {1/IBM.N=1}, tables {2=1}", text(info));
    }

    @Test
    void userStatsGiveTheQuotasAndWhatIsUsed()
    {
        connect();
        subscribe("IBM.N", "MSFT.Q");
        UserStats stats = new UserStats();
        assertEquals(StatusCode.STATUS_CODE_SUCCESS, client.getUserStats(stats));
        List<String> quotas = new ArrayList<String>();
        for (QuotaInfo quota : stats.quotaInfoList)
            quotas.add(quota.type + " " + quota.quota + "/" + quota.hardLimit + " used " + quota.localCount + "+" + quota.remoteCount);
        assertEquals(List.of("QUOTA_TYPE_SYMBOL_SUBSCRIPTIONS 100/120 used 2+0", "QUOTA_TYPE_SUBSCRIPTION_COOKIES 10/12 used 1+0",
                             "QUOTA_TYPE_CONCURRENT_SESSIONS 2/2 used 1+0"), quotas);
    }

    @Test
    void gatewayRequestsBeforeLogonAreNotConnected()
    {
        assertEquals(StatusCode.STATUS_CODE_NOT_CONNECTED, client.getContentGatewayInfo(new ContentGatewayInfo()));
        assertEquals(StatusCode.STATUS_CODE_NOT_CONNECTED, client.getSubscriptionInfo((short) 0, new SubscriptionInfo()));
        assertEquals(StatusCode.STATUS_CODE_NOT_CONNECTED, client.getUserStats(new UserStats()));
        assertEquals(StatusCode.STATUS_CODE_NOT_CONNECTED, ContentGatewayClient.getMetaData().getTableInfoList(client, (short) 0, new ArrayList<>()));
    }

    @Test
    void heartbeatsCarryTheGatewayTime() throws Exception
    {
        connect();
        client.setHeartbeatCallback(dateTime -> events.add(dateTime.toString()));
        LocalDateTime before = LocalDateTime.now(ZoneOffset.UTC).truncatedTo(ChronoUnit.SECONDS);
        standIn.command("heartbeat 50");
        LocalDateTime first = LocalDateTime.parse(((String) nextEvent()).replace(' ', 'T'));
        LocalDateTime second = LocalDateTime.parse(((String) nextEvent()).replace(' ', 'T'));
        assertFalse(first.isBefore(before));
        assertFalse(second.isBefore(first));
        assertFalse(second.isAfter(LocalDateTime.now(ZoneOffset.UTC)));
    }

    @Test
    void statisticsGoToTheGatewayOnEachMonitorTick() throws Exception
    {
        Application application = new Application();
        application.getSettings().monitorServiceSettings.statisticsPeriod = 50;
        application.setHeapMessageFactory(new HeapMessagePool(4, 256));
        ContentGatewayClient client = new ContentGatewayClient(application);
        assertNotNull(client.getMonitorService());
        new FieldListValidator(client);
        new FieldListValidator(client);
        assertEquals(StatusCode.STATUS_CODE_SUCCESS, client.connect(parameters("bob", "hunter2")));
        try
        {
            ContentGatewayStandIn.Session session = standIn.getSessions().get(0);
            for (long deadline = System.currentTimeMillis() + 5000; session.clientStatistics == null && System.currentTimeMillis() < deadline; )
                Thread.sleep(10);
            assertEquals(2, session.clientStatistics.fieldListValidatorConstructorCount);
            assertEquals(0, session.clientStatistics.fieldListValidatorFailureCount);
            assertEquals('\u0c07', session.endPointStatistics.getMessageType());
        }
        finally
        {
            client.disconnect();
        }
    }

    @Test
    void poolHandsOutItsMessagesForThePooledTypesOnly()
    {
        HeapMessagePool pool = new HeapMessagePool(1, 64);
        assertEquals(10, pool.createHeapMessage('\u2107', 10).getMessage().length);
        HeapMessage pooled = pool.createHeapMessage('\u2100', 10);
        assertEquals(64, pooled.getMessage().length);
        assertEquals('\u2100', pooled.getMessageType());
        assertEquals(10, pool.createHeapMessage('\u2100', 10).getMessage().length);

        pooled.append(new byte[3], 0, 3);
        pool.disposeHeapMessage(pooled);
        assertEquals(100, pool.createHeapMessage('\u210b', 100).getMessage().length);
        HeapMessage reused = pool.createHeapMessage('\u0c07', 10);
        assertSame(pooled, reused);
        assertEquals(0, reused.getLength());
        assertEquals('\u0c07', reused.getMessageType());

        pool.disposeHeapMessage(new HeapMessage(32, false));
        assertEquals(10, pool.createHeapMessage('\u0002', 10).getMessage().length);
    }

    private long subscribe(String... symbols)
    {
        GetEqual.RequestParameters parameters = new GetEqual.RequestParameters();
        for (String symbol : symbols)
            parameters.symbolIdList.add(new SymbolId((char) 1, symbol));
        parameters.requestBlockList.add(new RequestBlock());
        parameters.subscribeParameters.type = SubscribeParameters.Type.TYPE_FULL;
        GetEqual.ResponseParameters response = new GetEqual.ResponseParameters();
        assertEquals(StatusCode.STATUS_CODE_SUCCESS, ContentGatewayClient.getEqual().sendRequest(client, parameters, response));
        return response.subscriptionCookie;
    }

    private static String text(ContentGatewayInfo info)
    {
        return info.version + " " + ContentGatewayInfo.serviceStateToString(info.serviceState) + " flags " + info.flags + ", history " + info.isHistoryServiceAvailable
               + ", symbol directory " + info.isSymbolDirectoryServiceAvailable + ", news " + info.isNewsServerServiceAvailable
               + ", request ids in updates " + info.isRequestIdInUpdatesAvailable + ", levels " + info.permissionLevelList;
    }

    private static String text(SubscriptionInfo info)
    {
        return "feed " + info.feedSubscriptionCount + ", news " + info.newsSubscriptionMap + ", symbols " + info.symbolSubscriptionMap + ", tables " + info.tableSubscriptionMap;
    }
}
