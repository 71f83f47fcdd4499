package com.ralnotro.contentplatform.contentgatewayapi;

import com.ralnotro.contentplatform.contentgatewayapi.clientcallbacks.ICommunicationCallback;
import com.ralnotro.contentplatform.contentgatewayapi.clientcallbacks.IConflationInfoCallback;
import com.ralnotro.contentplatform.contentgatewayapi.clientcallbacks.IContentGatewayInfoCallback;
import com.ralnotro.contentplatform.contentgatewayapi.clientcallbacks.IHeartbeatCallback;
import com.ralnotro.contentplatform.contentgatewayapi.clientcallbacks.INewsResponsesCallback;
import com.ralnotro.contentplatform.contentgatewayapi.clientcallbacks.IPermissionContextChangeCallback;
import com.ralnotro.contentplatform.contentgatewayapi.clientcallbacks.IRealtimeResponsesCallback;
import com.ralnotro.contentplatform.contentgatewayapi.clientcallbacks.ISymbolDirectoryResponsesCallback;
import com.ralnotro.contentplatform.contentgatewayapi.clientcallbacks.ITimeSeriesResponsesCallback;
import com.ralnotro.contentplatform.contentgatewayapi.common.ApiInfo;
import com.ralnotro.contentplatform.contentgatewayapi.common.ContentGatewayInfoMessageSerializer;
import com.ralnotro.contentplatform.contentgatewayapi.common.DynamicConflationInfoSerializer;
import com.ralnotro.contentplatform.contentgatewayapi.common.FeedConflationInfoSerializer;
import com.ralnotro.contentplatform.contentgatewayapi.common.GetContentGatewayInfoRequest;
import com.ralnotro.contentplatform.contentgatewayapi.common.GetSubscriptionInfoRequest;
import com.ralnotro.contentplatform.contentgatewayapi.common.GetSubscriptionInfoResponse;
import com.ralnotro.contentplatform.contentgatewayapi.common.HeartbeatMessage;
import com.ralnotro.contentplatform.contentgatewayapi.common.LogonRequest;
import com.ralnotro.contentplatform.contentgatewayapi.common.LogonResponse;
import com.ralnotro.contentplatform.contentgatewayapi.common.NewsResponseParametersSerializer;
import com.ralnotro.contentplatform.contentgatewayapi.common.NewsUpdate;
import com.ralnotro.contentplatform.contentgatewayapi.common.NewsUpdateSerializer;
import com.ralnotro.contentplatform.contentgatewayapi.common.RealtimeResponseParameters;
import com.ralnotro.contentplatform.contentgatewayapi.common.RealtimeResponseParametersSerializer;
import com.ralnotro.contentplatform.contentgatewayapi.common.RecordUpdate;
import com.ralnotro.contentplatform.contentgatewayapi.common.RecordUpdateSerializer;
import com.ralnotro.contentplatform.contentgatewayapi.common.SubscribeTableParameters;
import com.ralnotro.contentplatform.contentgatewayapi.common.SubscribeTableRequest;
import com.ralnotro.contentplatform.contentgatewayapi.common.SubscribeTableResponse;
import com.ralnotro.contentplatform.contentgatewayapi.common.SubscriptionCookieListSerializer;
import com.ralnotro.contentplatform.contentgatewayapi.common.SubscriptionInfo;
import com.ralnotro.contentplatform.contentgatewayapi.common.SymbolDirectoryResponseParametersSerializer;
import com.ralnotro.contentplatform.contentgatewayapi.common.SymbolId;
import com.ralnotro.contentplatform.contentgatewayapi.common.UniversalFieldHelper;
import com.ralnotro.contentplatform.contentgatewayapi.common.UnsubscribeCookieSymbolIdListRequest;
import com.ralnotro.contentplatform.contentgatewayapi.common.UpdateClientConflationParametersRequest;
import com.ralnotro.contentplatform.contentgatewayapi.common.UpdateSubscriptionConflationParametersRequest;
import com.ralnotro.contentplatform.contentgatewayapi.common.UserStats;
import com.ralnotro.contentplatform.contentgatewayapi.common.UserStatsMessageSerializer;
import com.ralnotro.contentplatform.contentgatewayapi.metadatamessages.PermissionEntryDeleteMessage;
import com.ralnotro.contentplatform.contentgatewayapi.metadatamessages.PermissionEntryListMessage;
import com.ralnotro.contentplatform.contentgatewayapi.metadatamessages.PermissionEntryUpdateMessage;
import com.ralnotro.contentplatform.contentgatewayapi.metadatamessages.UserInfo;
import com.ralnotro.contentplatform.contentgatewayapi.metadatamessages.UserInfoDeleteMessage;
import com.ralnotro.contentplatform.contentgatewayapi.metadatamessages.UserInfoMessage;
import com.ralnotro.contentplatform.contentgatewayapi.permission.PermissionEntry;
import com.ralnotro.contentplatform.contentgatewayapi.reconnects.IReconnectPolicy;
import com.ralnotro.contentplatform.contentgatewayapi.reconnects.ReconnectManager;
import com.ralnotro.contentplatform.contentgatewayapi.reconnects.ReconnectPolicyRetry;
import com.ralnotro.contentplatform.contentgatewayapi.requestparameters.IRealtimeRequestParameters;
import com.ralnotro.contentplatform.contentgatewayapi.requestparameters.IRequestParameters;
import com.ralnotro.contentplatform.contentgatewayapi.requestparameters.NewsResponseParameters;
import com.ralnotro.contentplatform.contentgatewayapi.requestparameters.SymbolDirectoryResponseParameters;
import com.ralnotro.contentplatform.contentgatewayapi.requestparameters.TimeSeriesResponseParameters;
import com.ralnotro.contentplatform.contentgatewayapi.timeseries.FieldsSet;
import com.ralnotro.contentplatform.contentgatewayapi.timeseries.TimeSeriesCookie;
import com.ralnotro.middleware.StatusCode;
import com.ralnotro.middleware.activbase.MessageBuilder;
import com.ralnotro.middleware.activbase.MessageHandler;
import com.ralnotro.middleware.activbase.MessageValidator;
import com.ralnotro.middleware.activbase.MiddlewareException;
import com.ralnotro.middleware.activbase.Uuid;
import com.ralnotro.middleware.application.Application;
import com.ralnotro.middleware.fieldtypes.DateTime;
import com.ralnotro.middleware.genericmessage.MessageStorage;
import com.ralnotro.middleware.monitor.MonitorService;
import com.ralnotro.middleware.service.ProxyConnectionParameters;
import com.ralnotro.middleware.service.RouterResponseSyn;
import com.ralnotro.middleware.system.ActivSystem;
import com.ralnotro.middleware.system.Address;
import com.ralnotro.middleware.system.EndPoint;
import com.ralnotro.middleware.system.HeapMessage;
import com.ralnotro.middleware.system.IComponent;
import com.ralnotro.middleware.system.ManagedEndPoint;
import com.ralnotro.middleware.system.PortGenerator;
import com.ralnotro.middleware.system.RequestId;
import com.ralnotro.middleware.system.SyncRequestId;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Logger;

public class ContentGatewayClient implements IComponent,
                                             ICommunicationCallback,
                                             INewsResponsesCallback,
                                             IRealtimeResponsesCallback,
                                             ISymbolDirectoryResponsesCallback,
                                             ITimeSeriesResponsesCallback, 
                                             IHeartbeatCallback, 
                                             IConflationInfoCallback, 
                                             IPermissionContextChangeCallback, 
                                             IContentGatewayInfoCallback
{
    private final Logger log = Logger.getLogger(ContentGatewayClient.class.getPackage().getName());

	public static final long DEFAULT_TIMEOUT = 30*1000;
	public static final long WAIT_INFINITE_TIMEOUT = -1;

	/**
	 * Parameters used by the <code>ContentGatewayClient.connect</code> method.
	 * @see ContentGatewayClient#connect(ConnectParameters)
	 */
	public static class ConnectParameters
	{
        /** 
         * No logon flags.
         */
	    public static final long LOGON_FLAG_NONE = 0L;

        /** 
         * Disconnects an existing connection you have with the same user name.
         */
	    public static final long LOGON_FLAG_DISCONNECT_EXISTING = 1L;
	    
        /** 
         * Instructs Content Gateway to validate an existing session. With this flag set 
         * the logon is attempted even without a password.
         */
	    public static final long LOGON_FLAG_VALIDATE_SESSION_ID = 2L;

        /** 
         * Instructs Content Gateway to disconnect on feed failure.
         */
	    public static final long LOGON_FLAG_DISCONNECT_ON_FEED_FAILURE = 4L;

	    /**
	     * The proxy connection parameters. Only required when you are connecting to 
	     * Content gateway through a proxy server.
	     */
		public final ProxyConnectionParameters proxyConnectionParameters = new ProxyConnectionParameters();
		
		/** 
		 * The URL to which the client connects to get services. 
		 */
		public String url;

		/**
		 * The string specifying the service identifier.
		 */
		public String serviceId;
		
		/**
		 * The name of a registered user. It must not be empty.
		 */
		public String userId;

		/**
		 * The user password. It must not be empty unless LOGON_FLAG_VALIDATE_SESSION_ID is set.
		 */
		public String password;

		/**
		 * The application identifier.
		 */
		public String applicationId;
		
		/**
		 * The user information passed to permissioning service. This is optional and can be null.
		 */
		public String userContext;
		
	   /**
         * The logon flags. The following logon flags are supported:
         * <li>LOGON_FLAG_NONE</li>
         * <li>LOGON_FLAG_DISCONNECT_EXISTING</li>
         * <li>LOGON_FLAG_VALIDATE_SESSION_ID</li>
         * <li>LOGON_FLAG_DISCONNECT_ON_FEED_FAILURE</li>
         * [Default = LOGON_FLAG_NONE].
         */
		public long logonFlags = LOGON_FLAG_NONE;
	}
	    
	public MonitorService getMonitorService()
	{
		return monitorService;
	}

	/**
	 * Creates an instance of Content Gateway Client. A constructor parameter may have null value if the 
	 * Application was not initiated yet.
	 * @param application the Application instance.
	 * 
	 * @see Application
	 */
	public ContentGatewayClient(Application application)
	{
		this(application, application == null ? null : application.getManagedEndPoint());
	}

	/**
	 * Creates an instance of Content Gateway Client. A constructor parameter may have null value if the 
	 * Application was not initiated yet.
	 * @param application the Application instance.
	 * @param managedEndPoint the managed end point the client is registered with.
	 * 
	 * @see ManagedEndPoint
	 */
	public ContentGatewayClient(Application application, ManagedEndPoint managedEndPoint)
	{
		if (application != null)
		{
			this.application = application;
			this.managedEndPoint = managedEndPoint;
			
			componentPortId = PortGenerator.generateNewPort(this.managedEndPoint.getEndPoint().getId());
			this.managedEndPoint.setComponent(this, componentPortId);
		}
		else
		{
			this.managedEndPoint = null;
			this.application = null;
		    componentPortId = 0;
		}
		
		communicationCallback = this;
		newsResponsesCallback = this; 
		realtimeResponsesCallback = this;
		symbolDirectoryResponsesCallback = this;
		timeSeriesResponsesCallback = this;
		heartbeatCallback = this;
	    contentGatewayInfoCallback = this;
		conflationInfoCallback = this;
		permissionContextChangeCallback = this;
		
		if (application == null || componentPortId != 0)
		{
			monitorService = null;
		}
		else
		{
			monitorService = new MonitorService(application, this.managedEndPoint.getEndPoint());
			this.application.getMonitorServices().add(monitorService);
			monitorService.startMonitoring( application.getSettings().monitorServiceSettings);
		}   		
		
		fieldListValidatorConstructorCount.set(0);
		numberOfDeserializeFailures.set(0);
		numberOfDeserializeFailuresInLastLogPeriod.set(0);		
	}

	/**
	 * The connection state of the client. 
	 * The initial state is STATE_INITIALIZED. After the <code>connect</code> 
	 * method call, the state changes to STATE_W4_CONNECT. Once the logon response is received, 
	 * the state will be either STATE_LOGGED_ON or STATE_INITIALIZED, depending on the response.
	 * After a <code>disconnect</code> call the state changes to STATE_W4_DISCONNECT and, once the
	 * break is received, back to STATE_INITIALIZED.
	 *
	 * @see ContentGatewayClient#disconnect()
	 * @see ContentGatewayClient#connect(ConnectParameters)
	 * @see ContentGatewayClient#connect(ConnectParameters, long)
	 */
	public enum State
	{
		/**
		 * An application can invoke connect method only when it is in this state.
		 */
		STATE_INITIALIZED,

		/**
		 * The client waits for the logon to complete.
		 */
		STATE_W4_CONNECT,

		/**
		 * The client is logged on. 
		 */
		STATE_LOGGED_ON,

		/**
		 * The client waits to be completely disconnected.
		 */
		STATE_W4_DISCONNECT;

		public String toString()
		{
			switch (this)
			{
			case STATE_INITIALIZED:
				return "initialized";

			case STATE_W4_CONNECT:
				return "w4 connect";

			case STATE_LOGGED_ON:
				return "logged on";

			case STATE_W4_DISCONNECT:
				return "w4 disconnect";
			default:
				return "";
			}
		}

	}

	private final ManagedEndPoint managedEndPoint;

	final Application application;
	private int routerServiceEndPointId;
	private int circuitEndPointId;
	private int circuitPortId;
	private int componentPortId;
	
	private MonitorService monitorService;

	private volatile ICommunicationCallback communicationCallback;
	private volatile INewsResponsesCallback newsResponsesCallback;
	private volatile IRealtimeResponsesCallback realtimeResponsesCallback;
	private volatile ISymbolDirectoryResponsesCallback symbolDirectoryResponsesCallback;
	private volatile ITimeSeriesResponsesCallback timeSeriesResponsesCallback;
	private volatile IHeartbeatCallback heartbeatCallback;
	private volatile IConflationInfoCallback conflationInfoCallback;
	private volatile IPermissionContextChangeCallback permissionContextChangeCallback;
	private volatile IContentGatewayInfoCallback contentGatewayInfoCallback;
	
	public State getState()
	{
		return state;
	}
	
	public String getServiceLocation()
	{
		return serviceLocation;
	}
	
	private volatile State state = State.STATE_INITIALIZED;
	private String serviceLocation;
	private ConnectParameters connectParameters;
	
	public StatusCode connect(ConnectParameters connectParameters) 
	{
	    return connect(connectParameters, DEFAULT_TIMEOUT);
	}

    public StatusCode connect(ConnectParameters connectParameters, long timeoutPeriod) 
	{
        this.connectParameters = connectParameters;
        
		if (state != State.STATE_INITIALIZED)
			return StatusCode.STATUS_CODE_WRONG_STATE;

		if (connectParameters.userId == null || connectParameters.userId.equals(""))
			return StatusCode.STATUS_CODE_INVALID_USER;

		if ((connectParameters.password == null || connectParameters.password.equals("")) && 0 == (connectParameters.logonFlags & ConnectParameters.LOGON_FLAG_VALIDATE_SESSION_ID))
			return StatusCode.STATUS_CODE_INVALID_PASSWORD;	
		
		metaData.resetLoadUniversalFieldHelper(this);
		metaData.resetLoadExchangeInfoMap(this);
		
		permissioningCache.reset();
		
		serviceLocation = connectParameters.url;

		if (reconnectPolicy == null)
		{
    		setReconnectPolicy(new ReconnectPolicyRetry(connectParameters));
		}
		LogonRequest loginRequest = constructRouterServiceParams(connectParameters);

		state = State.STATE_W4_CONNECT;
		loginRequest.setSourceEndPointAddress(managedEndPoint.getEndPoint().getId());

		SyncRequestId syncRequestId = null; 
		if (timeoutPeriod != 0)
		{
			syncRequestId = new SyncRequestId(true, false);
			syncRequestId.setApplication(application);
			loginRequest.setReturnEndPointAddress(syncRequestId.getEndPoint().getId());
		}
		else
		{
			loginRequest.setReturnEndPointAddress(managedEndPoint.getEndPoint().getId());
		}
		Address clientAddress = new Address(managedEndPoint.getEndPoint().getId(), componentPortId);
		int cookie = application.getRouterService().preInitialize(connectParameters.url, loginRequest, new LogonResponse(),
				clientAddress, (int)timeoutPeriod);

		routerServiceEndPointId = application.getRouterService().getEndPoint().getId();
		
		SyncRequestId syncRequestIdInitializeRouter = null; 
		if (timeoutPeriod != 0)
		{
			syncRequestIdInitializeRouter = new SyncRequestId(true, false);
			syncRequestIdInitializeRouter.setApplication(application);
		}

		MessageBuilder messageBuilder = new MessageBuilder();
		try
		{
			messageBuilder.appendUInt(cookie, MessageHandler.Endian.ENDIAN_LITTLE);
        }
        catch (MiddlewareException ex)
        {
        }
		
		RequestId requestId = syncRequestIdInitializeRouter != null ? syncRequestIdInitializeRouter.getRequestId() : RequestId.generateEmptyRequestId();

		HeapMessage initializeRouterRequestHeapMessage = new HeapMessage(messageBuilder.getMessage(), messageBuilder.getLength(), 
				requestId, '\u0409');

		initializeRouterRequestHeapMessage.getRequestId().setAttributes((byte) 0);
		application.getRouterService().getEndPoint().postMessage(initializeRouterRequestHeapMessage);
		
		StatusCode statusCode = StatusCode.STATUS_CODE_SUCCESS; 
		
		if (timeoutPeriod != 0)
		{
			HeapMessage initializeRouterResponse = null;
			try
			{
				initializeRouterResponse = syncRequestIdInitializeRouter.getResponse(timeoutPeriod);
			}
			catch (MiddlewareException e)
			{
				state = State.STATE_INITIALIZED;
				application.getRouterService().terminateConnection(clientAddress);
				return e.getStatusCode();
			}
			if (initializeRouterResponse == null)
				statusCode = StatusCode.STATUS_CODE_TIMEOUT;
			else
				statusCode = initializeRouterResponse.getStatusCode();
			
			if (statusCode != StatusCode.STATUS_CODE_SUCCESS)
			{
				state = State.STATE_INITIALIZED;
				application.getRouterService().terminateConnection(clientAddress);
				return statusCode;
			}


			HeapMessage response = null;
			try
			{
				response = syncRequestId.getResponse(timeoutPeriod);
			}
			catch (MiddlewareException e)
			{
				state = State.STATE_INITIALIZED;
			    return e.getStatusCode();
			}
			if (response == null)
			{
				state = State.STATE_INITIALIZED;
				return StatusCode.STATUS_CODE_TIMEOUT;
			}

			if (response.getStatusCode() != StatusCode.STATUS_CODE_SUCCESS)
			{
				state = State.STATE_INITIALIZED;
				
				HeapMessage routerReleaseMessage = new HeapMessage();
				routerReleaseMessage.setSourceAddress(managedEndPoint.getEndPoint().getId(), componentPortId);
				routerReleaseMessage.setMessageType('\u0412');
				ActivSystem.getInstance().getEndPoint(routerServiceEndPointId).postMessage(routerReleaseMessage);

				return response.getStatusCode();
			}
				
			
			if (response.getMessageType() == '\u0406')
			{
				state = State.STATE_INITIALIZED;
				return StatusCode.STATUS_CODE_FAILURE;
			}
			else
			{
				LogonResponse logonResponse = new LogonResponse();
	            RouterResponseSyn routerResponseSyn = new RouterResponseSyn();
	            try
				{
                    MessageValidator messageValidator = new MessageValidator(response.getMessage(), response.getLength());
				    logonResponse.deserialize(messageValidator);
                    routerResponseSyn.deserialize(messageValidator);
				}
				catch (MiddlewareException e)
				{
					state = State.STATE_INITIALIZED;
					
					return e.getStatusCode();
				}
				protocolVersion = logonResponse.protocolVersion;
				timeSeriesProtocolVersion = logonResponse.timeSeriesProtocolVersion;
				symbolDirectoryProtocolVersion = logonResponse.symbolDirectoryProtocolVersion;
				permissioningUserId = logonResponse.permissioningUserId;
				
				circuitEndPointId = response.getSourceEndPointId();
				circuitPortId = response.getSourcePortId();
				
				state = State.STATE_LOGGED_ON;
				
				log.info("Sync login response received.");

			}

		}
		
		return statusCode;
	}

	/**
	 * Closes the connection.
	 * State changes to STATE_W4_DISCONNECT until the break is received.
	 * State then changes to STATE_INITIALIZED.
	 *
	 * @return StatusCode.STATUS_CODE_NOT_CONNECTED, StatusCode.STATUS_CODE_SUCCESS
	 *
	 * @see StatusCode
	 */
	public StatusCode disconnect()
	{
		if (State.STATE_LOGGED_ON != state)
			return StatusCode.STATUS_CODE_NOT_CONNECTED;
		
		state = State.STATE_W4_DISCONNECT;

		HeapMessage routerDisconnectRequestMessage = new HeapMessage();

		routerDisconnectRequestMessage.setSourceAddress(managedEndPoint.getEndPoint().getId(), componentPortId);
		routerDisconnectRequestMessage.setMessageType('\u0413');							
		ActivSystem.getInstance().getEndPoint(routerServiceEndPointId).postMessage(routerDisconnectRequestMessage);	
		
		return StatusCode.STATUS_CODE_SUCCESS;
	}

    /**
     * Unsubscribe from all active subscriptions.
     *
     * @return StatusCode.STATUS_CODE_NOT_CONNECTED, StatusCode.STATUS_CODE_SUCCESS
     *
     * @see StatusCode
     */
    public StatusCode unsubscribeAll() 
	{
		if (state != State.STATE_LOGGED_ON)
			return StatusCode.STATUS_CODE_NOT_CONNECTED;
		
        RequestId requestId = new RequestId();
		HeapMessage heapMessage = new HeapMessage(new byte[0], 0, requestId, '\u2103', true);
		sendMessageToRouter(heapMessage);
		
		return StatusCode.STATUS_CODE_SUCCESS;
	}

    /**
     * Unsubscribe from the subscriptions.
     *
     * @param subscriptionCookieList the subscription cookie list.
     *
     * @return StatusCode.STATUS_CODE_NOT_CONNECTED, StatusCode.STATUS_CODE_SUCCESS
     *
     * @see StatusCode
     */
    public StatusCode unsubscribe(List<Long> subscriptionCookieList) 
	{
		if (state != State.STATE_LOGGED_ON)
			return StatusCode.STATUS_CODE_NOT_CONNECTED;
		
		MessageBuilder messageBuilder = new MessageBuilder(64, true, protocolVersion);
	    
		try
        {
            SubscriptionCookieListSerializer.serialize(messageBuilder, subscriptionCookieList);
		}
		catch (MiddlewareException e)
		{
			return e.getStatusCode();
		}
		
		RequestId requestId = new RequestId();
		HeapMessage heapMessage = new HeapMessage(messageBuilder.getMessage(), messageBuilder.getLength(), requestId, '\u2104', true);
		sendMessageToRouter(heapMessage);
		
		return StatusCode.STATUS_CODE_SUCCESS;
	}

    /**
     * Unsubscribe from subscription.
     *
     * @param subscriptionCookie the subscription cookie.
     *
     * @return StatusCode.STATUS_CODE_NOT_CONNECTED, StatusCode.STATUS_CODE_SUCCESS
     *
     * @see StatusCode
     */
    public StatusCode unsubscribe(long subscriptionCookie)
	{
		if (state != State.STATE_LOGGED_ON)
			return StatusCode.STATUS_CODE_NOT_CONNECTED;

		
		List<Long> list = new ArrayList<Long>();
		list.add(subscriptionCookie);
		
		return unsubscribe(list);
	}

	/**
	 * Unsubscribe a group of symbols or individual symbol from the subscription.
	 * @param subscriptionCookie the cookie of the subscription.
	 * @param sourceSymbolIdList the list of symbols you want to unsubscribe from.
	 *
	 * @return StatusCode.STATUS_CODE_NOT_CONNECTED, StatusCode.STATUS_CODE_SUCCESS
	 *
	 * @see StatusCode
	 */
	public StatusCode unsubscribe(long subscriptionCookie, List<SymbolId> sourceSymbolIdList)
	{
		if (state != State.STATE_LOGGED_ON)
			return StatusCode.STATUS_CODE_NOT_CONNECTED;

		MessageBuilder messageBuilder = new MessageBuilder(0, true, protocolVersion);
		try
		{
			UnsubscribeCookieSymbolIdListRequest.serialize(messageBuilder, subscriptionCookie, sourceSymbolIdList);
		}
		catch (MiddlewareException e)
		{
			return e.getStatusCode();
		}

        RequestId requestId = new RequestId();
        HeapMessage heapMessage = new HeapMessage(messageBuilder.getMessage(), messageBuilder.getLength(), requestId, '\u2105', true);
		sendMessageToRouter(heapMessage);

		return StatusCode.STATUS_CODE_SUCCESS;
	}

	
    /**
     * Change the conflation parameters of the subscription. Works synchronously.
     *
     * @param subscriptionCookieList the subscription cookie list.
     * @param conflationParameters new conflation parameters.
     *
     * @return StatusCode.STATUS_CODE_NOT_CONNECTED, STATUS_CODE_SUCCESS and other statuses.
     *
     * @see StatusCode
     * @see ConflationParameters
     */
    public StatusCode updateSubscriptionConflationParameters(List<Long> subscriptionCookieList, 
            ConflationParameters conflationParameters)
    {
		if (state != State.STATE_LOGGED_ON)
			return StatusCode.STATUS_CODE_NOT_CONNECTED;
		
		if (protocolVersion >= 10)
        {
		    MessageBuilder messageBuilder = new MessageBuilder(0, true, protocolVersion);
			try
			{
				UpdateSubscriptionConflationParametersRequest.serialize(messageBuilder, subscriptionCookieList, conflationParameters);
                List<HeapMessage> responses = new ArrayList<HeapMessage>();
                StatusCode statusCode = sendRequest('\u2120', messageBuilder, responses, DEFAULT_TIMEOUT);
                if (statusCode != StatusCode.STATUS_CODE_SUCCESS)
                {
                    return statusCode;
                }
			}
			catch (MiddlewareException e)
			{
				return e.getStatusCode();
			}
        }
		else
        {
            // older protocol versions take one subscription cookie per request
            List<HeapMessage> responses = new ArrayList<HeapMessage>();
            for (int i = 0, ie = subscriptionCookieList.size(); i < ie; ++i)
            {
                try
                {
				    MessageBuilder messageBuilder = new MessageBuilder(0, true, protocolVersion);
                    UpdateSubscriptionConflationParametersRequest.serialize(messageBuilder, subscriptionCookieList.get(i).longValue(), conflationParameters);
                    responses.clear();
                    StatusCode statusCode = sendRequest('\u2120', messageBuilder, responses, DEFAULT_TIMEOUT);
                    if (statusCode != StatusCode.STATUS_CODE_SUCCESS)
                    {
                        return statusCode;
                    }
                }
                catch (MiddlewareException e)
                {
                    return e.getStatusCode();
                }
            }
        }
	
		return StatusCode.STATUS_CODE_SUCCESS;
	}

	/**
   * Change the client conflation parameters. Works synchronously.
   *
   * @param clientConflationParameters the client conflation parameters.
   *
   * @return STATUS_CODE_SUCCESS, STATUS_CODE_NOT_CONNECTED and other statuses.
   *
   * @see StatusCode
   * @see ClientConflationParameters
   */
	public StatusCode updateClientConflationParameters(ClientConflationParameters clientConflationParameters)
	{       
		if (state != State.STATE_LOGGED_ON)
			return StatusCode.STATUS_CODE_NOT_CONNECTED;

		MessageBuilder messageBuilder = new MessageBuilder(0, true, protocolVersion);
		try
		{
			UpdateClientConflationParametersRequest.serialize(messageBuilder, clientConflationParameters);
		    List<HeapMessage> responses = new ArrayList<HeapMessage>();
            StatusCode statusCode = sendRequest('\u2121', messageBuilder, responses, DEFAULT_TIMEOUT);
            if (statusCode != StatusCode.STATUS_CODE_SUCCESS)
            {
                return statusCode;
            }

            HeapMessage heapMessage = responses.get(0);
		}
		catch (MiddlewareException e)
		{
			return e.getStatusCode();
		}
        
		return StatusCode.STATUS_CODE_SUCCESS;
	}

	/**
	 * ContentGatewayClient UUID. It is a static member of the class, so all
	 * ContentGatewayClient instances share its value. 
	 */
	private static Uuid uuid = new Uuid();

	/**
	 * The Content Gateway protocol version used for all the communication
	 */
	private int protocolVersion;

    
	/**
	 * The Symbol Directory protocol version used for all the communication.
	 */
	private int symbolDirectoryProtocolVersion;

	/**
	 * The Time Series protocol version used for all the communication.
	 */
	private int timeSeriesProtocolVersion;


	/**
	 * The permissioning user id returned at logon.
	 */
	private String permissioningUserId;

	/**
	 * Constructs the logon request parameters.
	 */
	private LogonRequest constructRouterServiceParams(ConnectParameters connectParameters)
	{
		LogonRequest logonRequest = new LogonRequest();
	
		logonRequest.serviceId = connectParameters.serviceId; 

		logonRequest.userId = connectParameters.userId;

		logonRequest.password = connectParameters.password;


		logonRequest.applicationId = connectParameters.applicationId;
        logonRequest.proxyConnectionParameters = connectParameters.proxyConnectionParameters;

        logonRequest.logonFlags = connectParameters.logonFlags;

        logonRequest.userContext = connectParameters.userContext;

        logonRequest.uuid = uuid;

		return logonRequest;
	}

	/* ---------------------------- Accessors ------------------- */

	public void setCommunicationCallback(ICommunicationCallback communicationCallback) 
	{
		this.communicationCallback = communicationCallback;
	}

	public void setNewsResponsesCallback(INewsResponsesCallback newsResponses) 
	{
		this.newsResponsesCallback = newsResponses;
	}

	/**
	 * Sets an instance of the IRealtimeResponsesCallback object as a 
	 * real-time services response handler. 
	 *
	 * @param realtimeResponses
	 *            the IRealtimeResponsesCallback implementation object instance.
	 *
	 * @see ContentGatewayClient#setNewsResponsesCallback(INewsResponsesCallback)
	 * @see ContentGatewayClient#setSymbolDirectoryResponsesCallback(ISymbolDirectoryResponsesCallback)
	 * @see ContentGatewayClient#setTimeSeriesResponsesCallback(ITimeSeriesResponsesCallback)
	 * @see ContentGatewayClient#setHeartbeatCallback(IHeartbeatCallback)
	 */
	public void setRealtimeResponsesCallback(IRealtimeResponsesCallback realtimeResponses) 
	{
		this.realtimeResponsesCallback = realtimeResponses;
	}
	
    /**
     * Sets an instance of the ISymbolDirectoryResponsesCallback object as a 
     * symbol directory service response handler. 
     *
     * @param symbolDirectoryResponses
     *            the ISymbolDirectoryResponsesCallback implementation object instance.
     *
     * @see ContentGatewayClient#setNewsResponsesCallback(INewsResponsesCallback)
     * @see ContentGatewayClient#setRealtimeResponsesCallback(IRealtimeResponsesCallback)
     * @see ContentGatewayClient#setTimeSeriesResponsesCallback(ITimeSeriesResponsesCallback)
     * @see ContentGatewayClient#setHeartbeatCallback(IHeartbeatCallback)
     */
    public void setSymbolDirectoryResponsesCallback(ISymbolDirectoryResponsesCallback symbolDirectoryResponses)
    {
        this.symbolDirectoryResponsesCallback = symbolDirectoryResponses;
    }
	
	/**
	 * Sets an instance of the ITimeSeriesResponsesCallback object as a 
	 * time series services response handler. 
	 *
	 * @param timeSeriesResponses
	 *            the ITimeSeriesResponsesCallback implementation object instance.
	 *
	 * @see ContentGatewayClient#setNewsResponsesCallback(INewsResponsesCallback)
	 * @see ContentGatewayClient#setRealtimeResponsesCallback(IRealtimeResponsesCallback)
	 * @see ContentGatewayClient#setSymbolDirectoryResponsesCallback(ISymbolDirectoryResponsesCallback)
	 * @see ContentGatewayClient#setHeartbeatCallback(IHeartbeatCallback)
	 */
	public void setTimeSeriesResponsesCallback(ITimeSeriesResponsesCallback timeSeriesResponses)
	{
		this.timeSeriesResponsesCallback = timeSeriesResponses;
	}

	/**
	 * Sets an instance of the IHeartbeatCallback object as a heartbeat
	 * message handler. 
	 *
	 * @param heartbeatCallback
	 *            the IHeartbeatCallback implementation object instance.
	 *
	 * @see ContentGatewayClient#setNewsResponsesCallback(INewsResponsesCallback)
	 * @see ContentGatewayClient#setRealtimeResponsesCallback(IRealtimeResponsesCallback)
	 * @see ContentGatewayClient#setSymbolDirectoryResponsesCallback(ISymbolDirectoryResponsesCallback)
	 * @see ContentGatewayClient#setTimeSeriesResponsesCallback(ITimeSeriesResponsesCallback)
	 */
	public void setHeartbeatCallback(IHeartbeatCallback heartbeatCallback)
	{
		this.heartbeatCallback = heartbeatCallback;
	}

	/**
     * Sets an instance of the IContentGatewayInfoCallback object as a Content Gateway info
     * update handler. 
     *
     * @param contentGatewayInfoCallback
     *            the IContentGatewayInfoCallback implementation object instance.
     */
    public void setContentGatewayInfoCallback(IContentGatewayInfoCallback contentGatewayInfoCallback)
    {
	    this.contentGatewayInfoCallback = contentGatewayInfoCallback;
    }

	/**
     * Sets an instance of the IPermissionContextChangeCallback object as a permissioning update handler. 
     *
     * @param permissionContextChangeCallback
     *            the IPermissionContextChangeCallback implementation object instance.
     */
    public void setPermissionContextChangeCallback(IPermissionContextChangeCallback permissionContextChangeCallback)
    {
	    this.permissionContextChangeCallback = permissionContextChangeCallback;
    }

    /**
     * Sets an instance of the IConflationInfoCallback object as conflation info update handler. 
     *
     * @param conflationInfoCallback
     *            the IConflationInfoCallback implementation object instance.
     */
    public void setConflationInfoCallback(IConflationInfoCallback conflationInfoCallback)
    {
        this.conflationInfoCallback = conflationInfoCallback;
    }
    

    /**
	 * Gets the protocol version used for communication.
	 *
	 * @return the protocol version used for communication.
	 */
	public int getProtocolVersion()
	{
		return protocolVersion;
	}

	public void setProtocolVersion(int protocolVersion)
	{
		this.protocolVersion = protocolVersion;
	}

    /**
	 * Gets the Symbol Directory protocol version used for communication.
	 *
	 * @return the Symbol Directory protocol version used for communication.
	 */
	public int getSymbolDirectoryProtocolVersion()
	{
		return symbolDirectoryProtocolVersion;
	}
	
	
	/**
	 * Gets the Time Series protocol version used for communication.
	 *
	 * @return the Time Series protocol version used for communication.
	 */
	public int getTimeSeriesProtocolVersion()
	{
		return timeSeriesProtocolVersion;
	}

	/**
	 * Returns the shared get first request handler.
	 * @return the get first request handler.
	 * 
	 * @see GetFirst
	 */
	private static final GetFirst firstHandler = new GetFirst();
	public static GetFirst getFirst()
	{
		return firstHandler;
	}

	/**
	 * Returns the shared get last request handler.
	 * @return the get last request handler.
	 * 
	 * @see GetLast
	 */
	private static final GetLast lastHandler = new GetLast();
	public static GetLast getLast()
	{
		return lastHandler;
	}

	/**
	 * Returns the shared get next request handler.
	 * @return the get next request handler.
	 * 
	 * @see GetNext
	 */
	private static final GetNext nextHandler = new GetNext();
	public static GetNext getNext()
	{
		return nextHandler;
	}

	/**
	 * Returns the shared get previous request handler.
	 * @return the get previous request handler.
	 * 
	 * @see GetPrevious
	 */
	private static final GetPrevious previousHandler = new GetPrevious();
	public static GetPrevious getPrevious()
	{
		return previousHandler;
	}

	/**
	 * Returns the shared get equal request handler.
	 * @return the get equal request handler.
	 * 
	 * @see GetEqual
	 */
	private static final GetEqual equalHandler = new GetEqual();
	public static GetEqual getEqual()
	{
		return equalHandler;
	}

	/**
	 * Returns the shared get pattern request handler.
	 * @return the get pattern request handler.
	 * 
	 * @see GetPattern
	 */
	private static final GetPattern patternHandler = new GetPattern();
	public static GetPattern getPattern()
	{
		return patternHandler;
	}

	/**
	 * Returns the shared get match request handler.
	 * @return the get match request handler.
	 * 
	 * @see GetMatch
	 */
	private static final GetMatch matchHandler = new GetMatch();
	public static GetMatch getMatch()
	{
		return matchHandler;
	}

	/**
	 * Returns the shared get news stories request handler.
	 * @return the get news stories request handler.
	 * 
	 * @see GetNewsStories
	 */
	private static final GetNewsStories newsStoriesHandler = new GetNewsStories();
	public static GetNewsStories getNewsStories()
	{
		return newsStoriesHandler;
	}

	/**
	 * Returns the shared get symbols request handler.
	 * @return the get symbols request handler.
	 * 
	 * @see GetSymbols
	 */
	private static final GetSymbols symbolsHandler = new GetSymbols();
	public static GetSymbols getSymbols()
	{
		return symbolsHandler;
	}

	/**
	 * Returns the shared get history request handler.
	 * @return the get history request handler.
	 * 
	 * @see GetHistory
	 */
	private static final GetHistory historyHandler = new GetHistory();
	public static GetHistory getHistory()
	{
		return historyHandler;
	}

	/**
	 * Returns the shared get intraday request handler.
	 * @return the get intraday request handler.
	 * 
	 * @see GetIntraday
	 */
	private static final GetIntraday intradayHandler = new GetIntraday();
	public static GetIntraday getIntraday()
	{
		return intradayHandler;
	}

	/**
	 * Returns the shared get ticks request handler.
	 * @return the get ticks request handler.
	 * 
	 * @see GetTicks
	 */
	private static final GetTicks ticksHandler = new GetTicks();
	public static GetTicks getTicks()
	{
		return ticksHandler;
	}

	private static final GetMetaData metaData = new GetMetaData();
	public static GetMetaData getMetaData()
	{
		return metaData;
	}


    /* ---------------------- IComponent implementation --------------- */

	/**
	 * Processes asynchronous messages that started with an empty request id
	 * and the messages initiated by a server.
	 *
	 * @param message heap message instance.
	 *
	 * @return StatusCode.STATUS_CODE_SUCCESS
	 *
	 * @see StatusCode
	 * @see HeapMessage
	 */
	public StatusCode onMessage(HeapMessage message)
	{
		switch (message.getMessageType())
		{
		case '\u0406':
			socketBreakReceived();
			break;

		case '\u0407':
			socketBreakReceived();
			break;

		case '\u0c07':
			publishEndPointStats(message);
			break;
		

		case '\u2100':
			realtimeResponsesCallback.onRecordUpdate(message);
			break;

	    case '\u210d':
		    try
		    {
			    processContentGatewayInfoUpdate(message);
		    }
		    catch (MiddlewareException e)
		    {
                log.severe("Failed to process content gateway info update message: " + e.toString());
		    }
		    
	        break;
	        
		case '\u210e':
			newsResponsesCallback.onNewsUpdate(message);
			break;

		case '\u2115':
		    try
            {
	                processHeartbeatMessage(message);
            }
	        catch (MiddlewareException e)
            {
                log.severe("Failed to process heartbeat message: " + e.toString());
            }
            
		    break;
		
        case '\u2116':
            try
            {
                processFeedConflationChange(message);
            }
            catch (MiddlewareException e)
            {
                log.severe("Failed to process feed conflation message: " + e.toString());
            }

            break;
        
        case '\u2117':
            try
            {
                processDynamicConflationChange(message);
            }
            catch (MiddlewareException e)
            {
                log.severe("Failed to process dynamic conflation message: " + e.toString());
            }

            break;
		
        case '\u2118':
            try
            {
                processPermissionEntryListMessage(message);
            }
            catch (MiddlewareException e)
            {
                log.severe("Failed to process permission entry list message: " + e.toString());
            }

            break;

        case '\u2119':
            try
            {
                processPermissionEntryUpdateMessage(message);
            }
            catch (MiddlewareException e)
            {
                log.severe("Failed to process permission entry update message: " + e.toString());
            }

            break;
           
        case '\u211a':
            try
            {
                processPermissionEntryDeleteMessage(message);
            }
            catch (MiddlewareException e)
            {
                log.severe("Failed to process permission info delete message: " + e.toString());
            }

            break;

        case '\u211b':
            try
            {
                processUserInfoUpdateMessage(message);
            }
            catch (MiddlewareException e)
            {
                log.severe("Failed to process user info update message: " + e.toString());
            }

            break;

        case '\u211c':
            try
            {
                processUserInfoDeleteMessage(message);
            }
            catch (MiddlewareException e)
            {
                log.severe("Failed to process user info delete message: " + e.toString());
            }

            break;

        }
        
		return StatusCode.STATUS_CODE_SUCCESS;
	}

    
    private void processPermissionEntryListMessage(HeapMessage message) throws MiddlewareException
    {
        realtimeResponseMessageValidator.initialize(message.getMessage(), message.getLength(), protocolVersion);
        
        MessageStorage messageStorage = new MessageStorage();
        messageStorage.deserialize(realtimeResponseMessageValidator, PermissionEntryListMessage.fieldsMap);
        
        permissioningCache.updatePermissionEntryList((List<PermissionEntry>) messageStorage
                .get(PermissionEntryListMessage.permissionEntryListField));
        
        permissionContextChangeCallback.onPermissionContextUpdate("");
    }
    
    private void processPermissionEntryUpdateMessage(HeapMessage message) throws MiddlewareException
    {
        realtimeResponseMessageValidator.initialize(message.getMessage(), message.getLength(), protocolVersion);
        
        MessageStorage messageStorage = new MessageStorage();
        messageStorage.deserialize(realtimeResponseMessageValidator, PermissionEntryUpdateMessage.fieldsMap);
        
        permissioningCache.updatePermissionEntry((PermissionEntry) messageStorage
                .get(PermissionEntryUpdateMessage.permissionEntryField));

        permissionContextChangeCallback.onPermissionContextUpdate("");
    }
    
    private void processPermissionEntryDeleteMessage(HeapMessage message) throws MiddlewareException
    {
        realtimeResponseMessageValidator.initialize(message.getMessage(), message.getLength(), protocolVersion);
        
        MessageStorage messageStorage = new MessageStorage();
        messageStorage.deserialize(realtimeResponseMessageValidator, PermissionEntryDeleteMessage.fieldsMap);
        
        permissioningCache.deletePermissionEntry((Character)messageStorage
                .get(PermissionEntryDeleteMessage.permissionIdField));

        permissionContextChangeCallback.onPermissionContextUpdate("");
    }

    private void processUserInfoUpdateMessage(HeapMessage message) throws MiddlewareException
    {
        realtimeResponseMessageValidator.initialize(message.getMessage(), message.getLength(), protocolVersion);
        
        MessageStorage messageStorage = new MessageStorage();
        messageStorage.deserialize(realtimeResponseMessageValidator, UserInfoMessage.fieldsMap);

        UserInfo userInfo = (UserInfo) messageStorage.get(UserInfoMessage.userInfoField);
        permissioningCache.updateUserInfo(userInfo);

        String userId = userInfo.userId.equals(permissioningUserId) ? connectParameters.userId : userInfo.userId;
        permissionContextChangeCallback.onPermissionContextUpdate(userId);
    }

    private void processUserInfoDeleteMessage(HeapMessage message) throws MiddlewareException
    {
        realtimeResponseMessageValidator.initialize(message.getMessage(), message.getLength(), protocolVersion);
        
        MessageStorage messageStorage = new MessageStorage();
        messageStorage.deserialize(realtimeResponseMessageValidator, UserInfoDeleteMessage.fieldsMap);
        
        final String userId = (String) messageStorage.get(UserInfoDeleteMessage.userIdField);
        permissioningCache.deleteUserInfo(userId);

        permissionContextChangeCallback.onPermissionContextDelete(userId);
    }
    
    private DynamicConflationInfo dynamicConflationInfo = new DynamicConflationInfo();
    private void processDynamicConflationChange(HeapMessage message) throws MiddlewareException
	{
		realtimeResponseMessageValidator.initialize(message.getMessage(), message.getLength(), protocolVersion);
        DynamicConflationInfoSerializer.deserialize(dynamicConflationInfo, realtimeResponseMessageValidator);

        conflationInfoCallback.onDynamicConflationChange(dynamicConflationInfo);
	}

    
    private FeedConflationInfo feedConflationInfo = new FeedConflationInfo();
    private void processFeedConflationChange(HeapMessage message) throws MiddlewareException
	{
		realtimeResponseMessageValidator.initialize(message.getMessage(), message.getLength(), protocolVersion);
        FeedConflationInfoSerializer.deserialize(feedConflationInfo, realtimeResponseMessageValidator);

        conflationInfoCallback.onFeedConflationChange(feedConflationInfo);
	}


    private final HeartbeatMessage heartbeatMessage = new HeartbeatMessage(); 
    private void processHeartbeatMessage(HeapMessage message) throws MiddlewareException
	{
		realtimeResponseMessageValidator.initialize(message.getMessage(), message.getLength(), protocolVersion);
      	heartbeatMessage.deserialize(realtimeResponseMessageValidator);

      	heartbeatCallback.onHeartbeat(heartbeatMessage.dateTime);
	
	}

    void processContentGatewayInfoUpdate(HeapMessage message) throws MiddlewareException 
	{
	    ContentGatewayInfo contentGatewayInfo = new ContentGatewayInfo();

	 	realtimeResponseMessageValidator.initialize(message.getMessage(), message.getLength(), protocolVersion);
	  	ContentGatewayInfoMessageSerializer.deserialize(realtimeResponseMessageValidator, contentGatewayInfo);
        contentGatewayInfoCallback.onContentGatewayInfoUpdate(contentGatewayInfo);

	}
	
	private void publishEndPointStats(HeapMessage message)
	{
		if (state == State.STATE_LOGGED_ON)
		{
			sendMessageToRouter(message);

			publishGatewayMessageStats();
		}
	}
	
	/* ------------------------ Handlers ------------------------ */

	private MessageBuilder messageStatsMessageBuilder = new MessageBuilder();
	final RequestId emptyRequestId = RequestId.generateEmptyRequestId();

	private void publishGatewayMessageStats()
	{
		// sends the client's message statistics to the router
		messageStatsMessageBuilder.reset();

    	numberOfDeserializeFailuresInLastLogPeriod.set(0);
		
		try
		{
    		ContentGatewayClientStats.serialize(messageStatsMessageBuilder, fieldListValidatorConstructorCount.get(), numberOfDeserializeFailures.get());

    		HeapMessage message;

    		if (application.getHeapMessageFactory() == null)
    		{
    			message = new HeapMessage(messageStatsMessageBuilder.getMessage(), messageStatsMessageBuilder.getLength(), emptyRequestId, 
    					'\u210b');    
    		}
    		else
    		{
    			message = application.getHeapMessageFactory().createHeapMessage('\u210b', messageStatsMessageBuilder.getLength());
    			message.setMessageType('\u210b');
    			message.append(messageStatsMessageBuilder.getMessage(), 0, messageStatsMessageBuilder.getLength());
    			message.setRequestId(emptyRequestId);
    			message.setStatusCode(StatusCode.STATUS_CODE_SUCCESS);
    		}
    		
            sendMessageToRouter(message);
        }
        catch (MiddlewareException e)
        {}
	}
	
	
	private void socketBreakReceived()
	{
        log.warning("Break received.");

		if (communicationCallback != null)
		{
			if (state == State.STATE_W4_DISCONNECT)
			{
				// Breaking was requested.
				state = State.STATE_INITIALIZED;
							
				communicationCallback.onDisconnect();
			}
			else if (state == State.STATE_W4_CONNECT)
			{
				state = State.STATE_INITIALIZED;

				communicationCallback.onConnectFailed(StatusCode.STATUS_CODE_FAILURE);
				autoReconnectAfterConnectFailed(StatusCode.STATUS_CODE_FAILURE);
			}
			else
			{
				state = State.STATE_INITIALIZED;
				ActivSystem.getInstance().interruptWaitingThreads(StatusCode.STATUS_CODE_NOT_CONNECTED, getApplication().getApplicationId());
				
				communicationCallback.onBreak();
				autoReconnectAfterBreak();
			}
		}
	}

	private final RequestId systemRequestTokenMessageRequestId = new RequestId();

	private void processSystemRequestTokenMessage(HeapMessage message)
	{	    
	    systemRequestTokenMessageRequestId.shallowCopy(message.getRequestId());
	    systemRequestTokenMessageRequestId.setAttributes((byte)3);
		message.setRequestId(systemRequestTokenMessageRequestId);
		sendMessageToRouter(message);

	}

	private void processSystemMonitorMessage(HeapMessage message)
	{
		message.getRequestId().setAttributes((byte) 3);
		if (getMonitorService() != null)
			getMonitorService().getEndPoint().postMessage(message);
	}
	
	/**
    * Processes asynchronous system requests.
    *
    * @param message instance of HeapMessage.
    *
    * @return StatusCode.STATUS_CODE_SUCCESS
    * 
    * @see HeapMessage
    * @see StatusCode
    */
	public StatusCode onRequest(HeapMessage message)
	{
		switch (message.getMessageType())
		{
		case '\u0002':
		    {
		        processSystemRequestTokenMessage(message);
		    }
		    break;
		
		case '\u0003':
		    {
		        processSystemMonitorMessage(message);
		    }
			break;
		}
		return StatusCode.STATUS_CODE_SUCCESS;
	}

    /**
     * Processes asynchronous response messages and dispatches them to the registered callbacks.
     *
     * @param response instance of HeapMessage.
     *
     * @return StatusCode.STATUS_CODE_SUCCESS
     * 
     * @see HeapMessage
     * @see StatusCode
     */
	public StatusCode onResponse(HeapMessage response)
	{
	
		switch (response.getMessageType())
		{
		case '\u0407':
			processAsyncLoginResponse(response);
			break;

		case '\u2102':
			realtimeResponsesCallback.onGetFirstResponse(response);
			break;

		case '\u2103':
			realtimeResponsesCallback.onGetLastResponse(response);
			break;

		case '\u2104':
			realtimeResponsesCallback.onGetNextResponse(response);
			break;

		case '\u2105':
			realtimeResponsesCallback.onGetPreviousResponse(response);
			break;

		case '\u2107':
			realtimeResponsesCallback.onGetEqualResponse(response);
			break;
			
		case '\u2124':
		    realtimeResponsesCallback.onGetPatternResponse(response);
		    break;

		case '\u2118':
		case '\u2127':
			realtimeResponsesCallback.onGetMatchResponse(response);
			break;

		case '\u211b':
	          newsResponsesCallback.onGetNewsStoriesResponse(response);
	          break;

        case '\u2117':
            symbolDirectoryResponsesCallback.onGetSymbolsResponse(response);
            break;

		case '\u210c':
			timeSeriesResponsesCallback.onGetFirstHistoryResponse(response);
			break;

		case '\u210d':
			timeSeriesResponsesCallback.onGetNextHistoryResponse(response);
			break;

		case '\u210e':
			timeSeriesResponsesCallback.onGetFirstIntradayResponse(response);
			break;

		case '\u210f':
			timeSeriesResponsesCallback.onGetNextIntradayResponse(response);
			break;

		case '\u2110':
			timeSeriesResponsesCallback.onGetFirstTicksResponse(response);
			break;

		case '\u2111':
			timeSeriesResponsesCallback.onGetNextTicksResponse(response);
			break;

		}

		return StatusCode.STATUS_CODE_SUCCESS;

	}

	/**
	 * Processes the logon response of an asynchronous connect.
	 * The circuit end point and port ids are set here.
	 *  
	 * @param response the logon response.
	 */

	private void processAsyncLoginResponse(HeapMessage response)
	{
		numberOfDeserializeFailures.set(0);
		numberOfDeserializeFailuresInLastLogPeriod.set(0);

		if (response.getStatusCode() == StatusCode.STATUS_CODE_SUCCESS)
		{
		    LogonResponse logonResponse = new LogonResponse();
	        RouterResponseSyn routerResponseSyn = new RouterResponseSyn();
	        try
			{
                MessageValidator messageValidator = new MessageValidator(response.getMessage(), response.getLength());
			    logonResponse.deserialize(messageValidator);
                routerResponseSyn.deserialize(messageValidator);
			}
			catch (MiddlewareException e)
			{
		          state = State.STATE_INITIALIZED;
		          if (communicationCallback != null)
		          {
			          communicationCallback.onConnectFailed(e.getStatusCode());
			          autoReconnectAfterConnectFailed(e.getStatusCode());
		          }
		          return;
			}
	    protocolVersion = logonResponse.protocolVersion;
	    timeSeriesProtocolVersion = logonResponse.timeSeriesProtocolVersion;
	    symbolDirectoryProtocolVersion = logonResponse.symbolDirectoryProtocolVersion;
	    permissioningUserId = logonResponse.permissioningUserId;
		    
	    	circuitEndPointId = response.getSourceEndPointId();
	    	circuitPortId = response.getSourcePortId();

			state = State.STATE_LOGGED_ON;
		

			log.info("Async login response received.");
			
			if (communicationCallback != null)
			{
				communicationCallback.onConnect();
				autoReconnectConnectNotify();
			}
		}
		else
		{
	    	HeapMessage routerReleaseMessage = new HeapMessage();

	    	routerReleaseMessage.setSourceAddress(managedEndPoint.getEndPoint().getId(), componentPortId);
	    	routerReleaseMessage.setMessageType('\u0412');							
	    	ActivSystem.getInstance().getEndPoint(routerServiceEndPointId).postMessage(routerReleaseMessage);
	    	
			state = State.STATE_INITIALIZED;
			
			if (communicationCallback != null)
			{
				communicationCallback.onConnectFailed(response.getStatusCode());
				autoReconnectAfterConnectFailed(response.getStatusCode());
			}
			
		}

	}

	public <RequestParameters extends IRequestParameters> StatusCode sendRequest(char messageType,
			MessageBuilder messageBuilder,
			List<HeapMessage> responses,
			long timeoutPeriod) 
	{
	    return sendRequest(messageType, messageBuilder, responses, timeoutPeriod, false); 
	}

    public StatusCode sendRequest(char messageType,
            MessageBuilder messageBuilder,
            List<HeapMessage> responses,
            long timeoutPeriod,
            boolean doneOnPending) 
	{
		if (state != State.STATE_LOGGED_ON)
			return StatusCode.STATUS_CODE_NOT_CONNECTED;

		StatusCode statusCode;

		try
		{
			SyncRequestId syncRequestId =  new SyncRequestId();
			syncRequestId.setApplication(getApplication());
			RequestId requestId = syncRequestId.getRequestId();		
							
			HeapMessage heapMessage = new HeapMessage(messageBuilder.getMessage(), messageBuilder.getLength(), requestId, messageType, true);
			sendMessageToRouter(heapMessage);

			boolean isDone = false;
			statusCode = null;			

			while (!isDone)
			{

				syncRequestId.getResponses(timeoutPeriod, responses, doneOnPending);

				if (responses.size() == 0)
				{
					statusCode = StatusCode.STATUS_CODE_TIMEOUT;
					break;
				}
				for (HeapMessage response: responses)
				{
					statusCode = response.getStatusCode();  

					if (! isValidResponse(response))
					{
						isDone = true;
						break;
					}

					if (response.getMessageType() != messageType)
					{
						statusCode = StatusCode.STATUS_CODE_UNRECOGNIZED;
						isDone = true;
						break;
					}

					switch (statusCode)
					{
					case STATUS_CODE_SUCCESS:
						isDone = true;
						// fall through.

					case STATUS_CODE_PENDING:
						if (doneOnPending)
                        {
                            isDone = true;
                        }
						break;
					
					default:
						break;
					}

				}
			}
		}
		 catch (MiddlewareException e)
	     {
	          return e.getStatusCode();
	     }
		return statusCode;
	}

	/* ------------------------ Handlers ------------------------ */
	public <RequestParameters extends IRealtimeRequestParameters> StatusCode sendGetRequest(char messageType, RequestParameters requestParameters,
			RealtimeResponseParameters responseParameters, long timeoutPeriod)
	{
		if (state != State.STATE_LOGGED_ON)
			return StatusCode.STATUS_CODE_NOT_CONNECTED;

		StatusCode statusCode;

		try
		{
			MessageBuilder messageBuilder = new MessageBuilder(256, true, protocolVersion);
			
			requestParameters.serialize(messageBuilder, timeoutPeriod);
	
			SyncRequestId syncRequestId =  new SyncRequestId();
	        syncRequestId.setApplication(getApplication());
			RequestId requestId = syncRequestId.getRequestId();						
	        
			HeapMessage heapMessage = new HeapMessage(messageBuilder.getMessage(), messageBuilder.getLength(), requestId, messageType, true);
			sendMessageToRouter(heapMessage);
			boolean isDone = false;
			
			// 4294967295L marks an invalid subscription cookie
			long subscriptionCookie = 4294967295L;
			
			statusCode = null;
			
			boolean firstResponse = true;
	
			List<HeapMessage> responses = new ArrayList<HeapMessage>();
			while (!isDone)
			{
			    
				syncRequestId.getResponses(timeoutPeriod, responses);
	
				if (responses.size() == 0)
				{
		            System.out.println(requestId.getEndPointAddress());
		            
					statusCode = StatusCode.STATUS_CODE_TIMEOUT;
					break;
				}

				for (int i = 0; i < responses.size(); i++)
				{
					HeapMessage response = responses.get(i);
				    
					statusCode = response.getStatusCode();
		
					if (! isValidResponse(response))
					{
						isDone = true;
						break;
					}
	
					if (response.getMessageType() != messageType)
					{
						statusCode = StatusCode.STATUS_CODE_UNRECOGNIZED;
						isDone = true;
						break;
					}
	
		
					switch (statusCode)
					{
					case STATUS_CODE_SUCCESS:
						isDone = true;
						// fall through.

					case STATUS_CODE_PENDING:
	                    statusCode = deserializeRealtimeResponse(response, responseParameters, firstResponse);
						firstResponse = false;

						if (StatusCode.STATUS_CODE_SUCCESS == statusCode)
						{
							subscriptionCookie = responseParameters.subscriptionCookie;
						}
						else
                        {
                            isDone = true;
                        }
						break;
					default:
						break;
					}
				}
			}

			if (StatusCode.STATUS_CODE_SUCCESS != statusCode && 4294967295L != subscriptionCookie)
			{
				unsubscribe(subscriptionCookie);
			}
		}
		 catch (MiddlewareException e)
	     {
	          return e.getStatusCode();
	     }
	
		return statusCode;
	}
	
	/* ------------------------ Handlers ------------------------ */
	public <RequestParameters extends IRequestParameters> StatusCode sendGetRequest(char messageType, RequestParameters requestParameters,
			NewsResponseParameters responseParameters, long timeoutPeriod)
	{
		if (state != State.STATE_LOGGED_ON)
			return StatusCode.STATUS_CODE_NOT_CONNECTED;

		StatusCode statusCode;

		try
		{
    		MessageBuilder messageBuilder = new MessageBuilder(256, true, protocolVersion);
    		
    		requestParameters.serialize(messageBuilder);
    
    		SyncRequestId syncRequestId =  new SyncRequestId();
            syncRequestId.setApplication(getApplication());
    		RequestId requestId = syncRequestId.getRequestId();						
            
    		HeapMessage heapMessage = new HeapMessage(messageBuilder.getMessage(), messageBuilder.getLength(), requestId, messageType, true);
    					
    		sendMessageToRouter(heapMessage);
    		boolean isDone = false;
    		
    		// 4294967295L marks an invalid subscription cookie
    		long subscriptionCookie = 4294967295L;
    		statusCode = null;
    		
    		boolean firstResponse = true;
    
    		List<HeapMessage> responses = new ArrayList<HeapMessage>();
            while (!isDone)
    		{
                
                syncRequestId.getResponses(timeoutPeriod, responses);
    
    			if (responses.size() == 0)
    			{
    				statusCode = StatusCode.STATUS_CODE_TIMEOUT;
    				break;
    			}
    
    			for (HeapMessage response: responses)
    			{
    
    				statusCode = response.getStatusCode();
    
    				if (! isValidResponse(response))
    				{
    					isDone = true;
    					break;
    				}
    
    				if (response.getMessageType() != messageType)
    				{
    					statusCode = StatusCode.STATUS_CODE_UNRECOGNIZED;
    					isDone = true;
    					break;
    				}
    
    				
    				switch (statusCode)
    				{
    				case STATUS_CODE_SUCCESS:
    					isDone = true;
    					// fall through.
    
    				case STATUS_CODE_PENDING:
                        statusCode = deserializeNewsResponse(response, responseParameters, firstResponse);
    					firstResponse = false;

    					if (StatusCode.STATUS_CODE_SUCCESS == statusCode)
    					{
    						subscriptionCookie = responseParameters.subscriptionCookie;
    					}
    					else
                        {
                            isDone = true;
                        }
    					break;
    				default:
    					break;
    
    				}
    			}
    		}
    		if (StatusCode.STATUS_CODE_SUCCESS != statusCode && 4294967295L != subscriptionCookie)
    		{
    			unsubscribe(subscriptionCookie);
    		}
    	}
        catch (MiddlewareException e)
        {
             return e.getStatusCode();
        }
		return statusCode;

	}
	
	/* ------------------------ Handlers ------------------------ */
	public <RequestParameters extends IRequestParameters> StatusCode sendGetRequest(char messageType, RequestParameters requestParameters,
			SymbolDirectoryResponseParameters responseParameters, long timeoutPeriod)
	{
		if (state != State.STATE_LOGGED_ON)
			return StatusCode.STATUS_CODE_NOT_CONNECTED;

		StatusCode statusCode;

		try
		{
    		MessageBuilder messageBuilder = new MessageBuilder(256, true, symbolDirectoryProtocolVersion);
		
    		requestParameters.serialize(messageBuilder);
    		
    		SyncRequestId syncRequestId =  new SyncRequestId();
            syncRequestId.setApplication(getApplication());
    		RequestId requestId = syncRequestId.getRequestId();						
            
    		HeapMessage heapMessage = new HeapMessage(messageBuilder.getMessage(), messageBuilder.getLength(), requestId, messageType, true);
    					
    		sendMessageToRouter(heapMessage);
    
    		boolean isDone = false;
    		
    		statusCode = null;
    		
    		boolean firstResponse = true;
       
    		List<HeapMessage> responses = new ArrayList<HeapMessage>();
            while (!isDone)
    		{	    
                syncRequestId.getResponses(timeoutPeriod, responses);
    
    			if (responses.size() == 0)
    			{
    				statusCode = StatusCode.STATUS_CODE_TIMEOUT;
    				break;
    			}
    
    			for (HeapMessage response: responses)
                {
    
                    statusCode = response.getStatusCode();
    
                    if (! isValidResponse(response))
                    {
                        isDone = true;
                        break;
                    }
    
                    if (response.getMessageType() != messageType)
                    {
                        statusCode = StatusCode.STATUS_CODE_UNRECOGNIZED;
                        isDone = true;
                        break;
                    }
    
                    
                    switch (statusCode)
                    {
                    case STATUS_CODE_SUCCESS:
                        isDone = true;
                        // fall through.
    
                    case STATUS_CODE_PENDING:
                        statusCode = deserializeSymbolDirectoryResponse(response, responseParameters, firstResponse);
                        firstResponse = false;
                        if (StatusCode.STATUS_CODE_SUCCESS != statusCode)
                        {
                            isDone = true;
                        }
                        break;
                        
                    default:
                        break;
    
                    }
                }
    		}
        }
   		catch (MiddlewareException e)
   		{
   		     return e.getStatusCode();
   		}
		return statusCode;

	}
	/* ------------------------ Handlers ------------------------ */
	public <RequestParameters extends IRealtimeRequestParameters> StatusCode sendGetRequest(char messageType,
			SyncRequestId syncRequestId, RequestParameters requestParameters, long timeoutPeriod)
	{
		if (state != State.STATE_LOGGED_ON)
			return StatusCode.STATUS_CODE_NOT_CONNECTED;
		
		try
		{
    		MessageBuilder messageBuilder = new MessageBuilder(256, true, protocolVersion);
    		
    	    requestParameters.serialize(messageBuilder, timeoutPeriod);
    	    
    	    RequestId requestId = syncRequestId.getRequestId();
    	    syncRequestId.setApplication(getApplication());
    	    
    	    HeapMessage heapMessage = new HeapMessage(messageBuilder.getMessage(), messageBuilder.getLength(), requestId, messageType, true);
    					
    		sendMessageToRouter(heapMessage);
        }
        catch (MiddlewareException e)
        {
             return e.getStatusCode();
        }
		return StatusCode.STATUS_CODE_SUCCESS;
	}

	public <RequestParameters extends IRequestParameters> StatusCode sendGetRequest(char messageType, SyncRequestId syncRequestId, 
			RequestParameters requestParameters)
	{
		if (state != State.STATE_LOGGED_ON)
			return StatusCode.STATUS_CODE_NOT_CONNECTED;

		try
		{
    		MessageBuilder messageBuilder = new MessageBuilder(256, true, protocolVersion);
    		
    		requestParameters.serialize(messageBuilder);
    
    	    RequestId requestId = syncRequestId.getRequestId();
    	    syncRequestId.setApplication(getApplication());
    	    
    	    HeapMessage heapMessage = new HeapMessage(messageBuilder.getMessage(), messageBuilder.getLength(), requestId, messageType, true);
    					
    		sendMessageToRouter(heapMessage);
        }
        catch (MiddlewareException e)
        {
             return e.getStatusCode();
        }
		return StatusCode.STATUS_CODE_SUCCESS;
	}
	
	/* ------------------------ Handlers ------------------------ */
	public <RequestParameters extends IRealtimeRequestParameters> StatusCode postGetRequest(char messageType,
			RequestId requestId, RequestParameters requestParameters, long timeoutPeriod)
	{
		if (state != State.STATE_LOGGED_ON)
			return StatusCode.STATUS_CODE_NOT_CONNECTED;

		try
		{
    		MessageBuilder messageBuilder = new MessageBuilder(256, true, protocolVersion);
    		
    	    requestParameters.serialize(messageBuilder, timeoutPeriod);
    	    
    	    requestId.setEndPointAddress(managedEndPoint.getEndPoint().getId());
    	    requestId.setPortId(componentPortId);
    	    requestId.setAttributes((byte)1);
    	    
    	    HeapMessage heapMessage = new HeapMessage(messageBuilder.getMessage(), messageBuilder.getLength(), requestId, messageType, true);
    					
    		sendMessageToRouter(heapMessage);
        }
        catch (MiddlewareException e)
        {
             return e.getStatusCode();
        }
		return StatusCode.STATUS_CODE_SUCCESS;
	}

	public <RequestParameters extends IRequestParameters> StatusCode postGetRequest(char messageType, 
			RequestId requestId, RequestParameters requestParameters)
	{
		if (state != State.STATE_LOGGED_ON)
			return StatusCode.STATUS_CODE_NOT_CONNECTED;

		try
		{
    		MessageBuilder messageBuilder = new MessageBuilder(256, true, protocolVersion);
    		
    		requestParameters.serialize(messageBuilder);
    
    	    requestId.setEndPointAddress(managedEndPoint.getEndPoint().getId());
    	    requestId.setPortId(componentPortId);
    	    requestId.setAttributes((byte)1);
    	    
    	    HeapMessage heapMessage = new HeapMessage(messageBuilder.getMessage(), messageBuilder.getLength(), requestId, messageType, true);
    					
    		sendMessageToRouter(heapMessage);
        }
        catch (MiddlewareException e)
        {
             return e.getStatusCode();
        }
        return StatusCode.STATUS_CODE_SUCCESS;
	}

	public StatusCode postGetRequest(char messageType, 
			RequestId requestId, MessageBuilder messageBuilder)
	{
		if (state != State.STATE_LOGGED_ON)
			return StatusCode.STATUS_CODE_NOT_CONNECTED;

	    requestId.setEndPointAddress(managedEndPoint.getEndPoint().getId());
	    requestId.setPortId(componentPortId);
	    requestId.setAttributes((byte)1);
	    
	    HeapMessage heapMessage = new HeapMessage(messageBuilder.getMessage(), messageBuilder.getLength(), requestId, messageType, true);
					
		sendMessageToRouter(heapMessage);

		return StatusCode.STATUS_CODE_SUCCESS;
	}

	private void sendMessageToRouter(HeapMessage heapMessage)
	{
		heapMessage.setDestinationAddress(circuitEndPointId, circuitPortId);

		EndPoint routerEndPoint = ActivSystem.getInstance().getEndPoint(routerServiceEndPointId);
		if (routerEndPoint!= null)
			routerEndPoint.postMessage(heapMessage);
	}

	public StatusCode deserializeRealtimeResponse(HeapMessage response, RealtimeResponseParameters responseParameters, boolean clearResponseBlockList)
	{
        MessageValidator messageValidator = new MessageValidator(response.getMessage(), response.getLength(), protocolVersion);
	    try
		{
            RealtimeResponseParametersSerializer.deserialize(messageValidator, responseParameters, clearResponseBlockList);
		}
		catch (MiddlewareException e)
	    {
		    logInvalidMessage(e.getStatusCode(), response.getMessage(), response.getLength(), 14, '\u2120');	    

		    return e.getStatusCode();
	    }

		if (!messageValidator.isEndOfMessage())
			return StatusCode.STATUS_CODE_INVALID_LENGTH;

		return StatusCode.STATUS_CODE_SUCCESS;
	}
	
	public StatusCode deserializeNewsResponse(HeapMessage response, NewsResponseParameters responseParameters, boolean clearResponseBlockList)
	{
        MessageValidator messageValidator = new MessageValidator(response.getMessage(), response.getLength(), protocolVersion);
        try
		{
            NewsResponseParametersSerializer.deserialize(messageValidator, responseParameters, clearResponseBlockList);
        }
		catch (MiddlewareException e)
	    {
            return e.getStatusCode();
	    }

		if (!messageValidator.isEndOfMessage())
			return StatusCode.STATUS_CODE_INVALID_LENGTH;

		return StatusCode.STATUS_CODE_SUCCESS;
	}

    public StatusCode deserializeSymbolDirectoryResponse(HeapMessage response, SymbolDirectoryResponseParameters responseParameters, boolean clearResponseBlockList)
    {
        MessageValidator messageValidator = new MessageValidator(response.getMessage(), response.getLength(), symbolDirectoryProtocolVersion);
        try
        {
            SymbolDirectoryResponseParametersSerializer.deserialize(messageValidator, responseParameters, clearResponseBlockList);
        }
        catch (MiddlewareException e)
        {
            return e.getStatusCode();
        }

        if (!messageValidator.isEndOfMessage())
            return StatusCode.STATUS_CODE_INVALID_LENGTH;

        return StatusCode.STATUS_CODE_SUCCESS;
    }

	public <TYPE_ITEM extends FieldsSet> StatusCode deserializeTimeSeriesResponse(HeapMessage response, TimeSeriesCookie cookie,
			TimeSeriesResponseParameters<TYPE_ITEM> responseParameters)
	{
        MessageValidator messageValidator = new MessageValidator(response.getMessage(), response.getLength(), timeSeriesProtocolVersion);
		try
		{
		    responseParameters.deserialize(messageValidator, cookie);
		} catch (MiddlewareException e)
	    {
		        e.printStackTrace();
	            return e.getStatusCode();
	    }
		
		if (!messageValidator.isEndOfMessage())
			return StatusCode.STATUS_CODE_INVALID_LENGTH;

		return StatusCode.STATUS_CODE_SUCCESS;
	}

    private MessageValidator realtimeResponseMessageValidator = new MessageValidator();
    public StatusCode deserializeRecordUpdate(HeapMessage update, RecordUpdate recordUpdate)
    {
        realtimeResponseMessageValidator.initialize(update.getMessage(), update.getLength(), protocolVersion);
        try
		{
		    RecordUpdateSerializer.deserialize(realtimeResponseMessageValidator, recordUpdate);
        }
	    catch (MiddlewareException e)
	    {		    
		    logInvalidMessage(e.getStatusCode(), update.getMessage(), update.getLength(), 14, '\u2121');

	        return e.getStatusCode();
	    }
	     
        if (!realtimeResponseMessageValidator.isEndOfMessage())
			return StatusCode.STATUS_CODE_INVALID_LENGTH;

        return StatusCode.STATUS_CODE_SUCCESS;
    }

    public StatusCode deserializeRecordUpdateHeader(HeapMessage update, RecordUpdate recordUpdate)
    {
        realtimeResponseMessageValidator.initialize(update.getMessage(), update.getLength(), protocolVersion);
        try
		{
		    RecordUpdateSerializer.deserializeHeader(realtimeResponseMessageValidator, recordUpdate);
        }
	    catch (MiddlewareException e)
	    {		    
		    logInvalidMessage(e.getStatusCode(), update.getMessage(), update.getLength(), 14, '\u2121');

	        return e.getStatusCode();
	    }
	     

        return StatusCode.STATUS_CODE_SUCCESS;
    }
    public static StatusCode deserializeRecordUpdate(int protocolVersion,
                                                     MessageValidator messageValidator, 
			                                         HeapMessage update, 
			                                         RecordUpdate recordUpdate)
    {
        messageValidator.initialize(update.getMessage(), update.getLength(), protocolVersion);
        try
		{
		    RecordUpdateSerializer.deserialize(messageValidator, recordUpdate);
        }
	    catch (MiddlewareException e)
	    {
	        return e.getStatusCode();
	    }
	     
        if (!messageValidator.isEndOfMessage())
			return StatusCode.STATUS_CODE_INVALID_LENGTH;

        return StatusCode.STATUS_CODE_SUCCESS;
    }
    
    public StatusCode deserializeRecordUpdate(HeapMessage update, RecordUpdate recordUpdate, StringBuilder symbolStringBuilder)
	{
		realtimeResponseMessageValidator.initialize(update.getMessage(), update.getLength(), protocolVersion);
	    try
		{
	        RecordUpdateSerializer.deserialize(realtimeResponseMessageValidator, recordUpdate, symbolStringBuilder);
	    }
	    catch (MiddlewareException e)
	    {
		    logInvalidMessage(e.getStatusCode(), update.getMessage(), update.getLength(), 14, '\u2121');
	        
		    return e.getStatusCode();
	    }
	     
	    if (!realtimeResponseMessageValidator.isEndOfMessage())
			return StatusCode.STATUS_CODE_INVALID_LENGTH;
	    
	    return StatusCode.STATUS_CODE_SUCCESS;
	}
    
    public StatusCode deserializeRecordUpdateHeader(HeapMessage update, RecordUpdate recordUpdate, StringBuilder symbolStringBuilder)
	{
		realtimeResponseMessageValidator.initialize(update.getMessage(), update.getLength(), protocolVersion);
	    try
		{
	        RecordUpdateSerializer.deserializeHeader(realtimeResponseMessageValidator, recordUpdate, symbolStringBuilder);
	    }
	    catch (MiddlewareException e)
	    {
		    logInvalidMessage(e.getStatusCode(), update.getMessage(), update.getLength(), 14, '\u2121');
	        
		    return e.getStatusCode();
	    }
	    return StatusCode.STATUS_CODE_SUCCESS;
	}
	
	public static StatusCode deserializeRecordUpdate(int protocolVersion,
                                                     MessageValidator messageValidator, 
			                                         HeapMessage update, 
			                                         RecordUpdate recordUpdate, 
                                                     StringBuilder symbolStringBuilder)
	{
        messageValidator.initialize(update.getMessage(), update.getLength(), protocolVersion);
        try
		{
		    RecordUpdateSerializer.deserialize(messageValidator, recordUpdate, symbolStringBuilder);
        }
	    catch (MiddlewareException e)
	    {
	        return e.getStatusCode();
	    }
	     
        if (!messageValidator.isEndOfMessage())
			return StatusCode.STATUS_CODE_INVALID_LENGTH;

        return StatusCode.STATUS_CODE_SUCCESS;
	}
	public StatusCode deserializeNewsUpdate(HeapMessage update, NewsUpdate newsUpdate)
	{
        realtimeResponseMessageValidator.initialize(update.getMessage(), update.getLength(), protocolVersion);
		try
		{
		    NewsUpdateSerializer.deserialize(realtimeResponseMessageValidator, newsUpdate);
        }
	    catch (MiddlewareException e)
	    {
	        return e.getStatusCode();
	    }
	     
        if (!realtimeResponseMessageValidator.isEndOfMessage())
			return StatusCode.STATUS_CODE_INVALID_LENGTH;

		return StatusCode.STATUS_CODE_SUCCESS;
	}
	
	public static boolean isValidResponse(HeapMessage message)
	{
		StatusCode statusCode = message.getStatusCode();

		return ((StatusCode.STATUS_CODE_SUCCESS == statusCode) || (StatusCode.STATUS_CODE_PENDING == statusCode));
	}

	public static boolean isCompleteResponse(HeapMessage message)
	{
		return (StatusCode.STATUS_CODE_PENDING != message.getStatusCode());
	}

    public StatusCode getSubscriptionInfo(short permissionLevel, SubscriptionInfo subscriptionInfo)
    {
        MessageBuilder messageBuilder = new MessageBuilder(0, true, protocolVersion);
        try
        {
            GetSubscriptionInfoRequest.serialize(messageBuilder, permissionLevel);

            List<HeapMessage> responses = new ArrayList<HeapMessage>();
            StatusCode statusCode = sendRequest('\u2114', messageBuilder, responses, DEFAULT_TIMEOUT);
            if (statusCode != StatusCode.STATUS_CODE_SUCCESS)
            {
                return statusCode;
            }
            
            HeapMessage response = responses.get(0);
            MessageValidator messageValidator = new MessageValidator(response.getMessage(), response.getLength(), protocolVersion);
            GetSubscriptionInfoResponse.deserialize(messageValidator, subscriptionInfo);
        }
        catch (MiddlewareException e)
        {
            return e.getStatusCode();
        }
        
        return StatusCode.STATUS_CODE_SUCCESS;
    }

    public StatusCode getUserStats(UserStats userStats)
    {
        MessageBuilder messageBuilder = new MessageBuilder(0, true, protocolVersion);
        try
        {
            List<HeapMessage> responses = new ArrayList<HeapMessage>();
            StatusCode statusCode = sendRequest('\u2123', messageBuilder, responses, DEFAULT_TIMEOUT);
            if (statusCode != StatusCode.STATUS_CODE_SUCCESS)
            {
                return statusCode;
            }
            HeapMessage response = responses.get(0);
            MessageValidator messageValidator = new MessageValidator(response.getMessage(), response.getLength(), protocolVersion);
            UserStatsMessageSerializer.deserialize(messageValidator, userStats);
        }
        catch (MiddlewareException e)
        {
            return e.getStatusCode();
        }
        
        return StatusCode.STATUS_CODE_SUCCESS;
    }

    /**
     * Get the metadata of the Content Gateway.
     *
     * @param contentGatewayInfo instance of ContentGatewayInfo that is going to receive the metadata.
     * 
     * @return StatusCode.STATUS_CODE_SUCCESS, StatusCode.STATUS_CODE_NOT_CONNECTED and other statuses.
     *
     * @see StatusCode
     * @see ContentGatewayInfo
     */
    public StatusCode getContentGatewayInfo(ContentGatewayInfo contentGatewayInfo)
    {
        MessageBuilder messageBuilder = new MessageBuilder();
        try
        {
            GetContentGatewayInfoRequest.serialize(messageBuilder);
            List<HeapMessage> responses = new ArrayList<HeapMessage>();
            StatusCode statusCode = sendRequest('\u2119', messageBuilder, responses, DEFAULT_TIMEOUT);
            if (statusCode != StatusCode.STATUS_CODE_SUCCESS)
            {
                return statusCode;
            }
            HeapMessage response = responses.get(0);
            MessageValidator messageValidator = new MessageValidator(response.getMessage(), response.getLength(), protocolVersion);
            ContentGatewayInfoMessageSerializer.deserialize(messageValidator, contentGatewayInfo);
        }
        catch (MiddlewareException e)
        {
            return e.getStatusCode();
        }

        return StatusCode.STATUS_CODE_SUCCESS;
    }
    
    /**
     * Subscribe to a data distribution table in Content Gateway.
     *
     * @param subscribeTableParameters the subscribe table parameters.
     * @param subscriptionCookie receives the subscription cookie.
     * 
     * @return StatusCode.STATUS_CODE_SUCCESS, StatusCode.STATUS_CODE_NOT_CONNECTED and other statuses.
     *
     * @see StatusCode
     * @see SubscribeTableParameters
     */
    public StatusCode subscribeToTable(SubscribeTableParameters subscribeTableParameters, long[] subscriptionCookie)
    {
        MessageBuilder messageBuilder = new MessageBuilder();
        try
        {
            SubscribeTableRequest.serialize(messageBuilder, subscribeTableParameters);
            List<HeapMessage> responses = new ArrayList<HeapMessage>();
            StatusCode statusCode = sendRequest('\u2116', messageBuilder, responses, DEFAULT_TIMEOUT);
            if (statusCode != StatusCode.STATUS_CODE_SUCCESS)
            {
                return statusCode;
            }
            HeapMessage response = responses.get(0);
            MessageValidator messageValidator = new MessageValidator(response.getMessage(), response.getLength(), protocolVersion);
            SubscribeTableResponse.deserialize(messageValidator, subscriptionCookie);
        }
        catch (MiddlewareException e)
        {
            return e.getStatusCode();
        }

        return StatusCode.STATUS_CODE_SUCCESS;
    }


    /**
     * Get the build information of the API which is currently used by the client application.
     *
     * @return ApiInfo that contains the build information of the API which is currently used by the client application.
     *
     * @see ApiInfo
     */
    public ApiInfo getApiInfo()
    {
        ApiInfo apiInfo = new ApiInfo();
        try (InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream("ContentPlatformRelease.props"))
        {
            Properties properties = new Properties();
            if (in != null)
            {
                properties.load(in);
            
                apiInfo.apiBuildDateTime = (String)properties.get("build.time");
                apiInfo.apiVersion = formatReleaseVersion((String)properties.get("build.tag"));
            }
        }
        catch (IOException e)
        {
            System.err.println(e.getMessage());
        }
        
        
        try (InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream("MiddlewareRelease.props"))
        {
            Properties properties = new Properties();
            if (in != null)
            {
                properties.load(in);
            
                apiInfo.middlewareBuildDateTime = (String)properties.get("build.time");
                apiInfo.middlewareVersion = formatReleaseVersion((String)properties.get("build.tag"));
            }
        }
        catch (IOException e)
        {
            System.err.println(e.getMessage());
        }
        return apiInfo;
    }

    public static String formatReleaseVersion(String version)
    {
        // check parameters
        if (version == null)
        {
            return null;
        }

        // replace stuff to make it more readable        
        version = version.replace("RELEASE_", "");
        version = version.replace("_", ".");

        return version;
    }
 
	/* ----------------------- Implementation as ICommunicationCallback --*/

	public void onBreak() 
	{

	}

	public void onConnect()
	{								   
	}

	public void onConnectFailed(StatusCode errorCode) 
	{				   
	}


	public void onDisconnect() 
	{						 
	}



	/* --------------------Implementation as INewsResponsesCallback ---- */

	public void onGetNewsStoriesResponse(HeapMessage response) 
	{
	}

	public void onNewsUpdate(HeapMessage update) 
	{			

	}

	/* ------------------ Implementation as IRealtimeResponsesCallback ---- */

	public void onGetEqualResponse(HeapMessage response) 
	{

	}

	public void onGetFirstResponse(HeapMessage response) 
	{

	}

	public void onGetLastResponse(HeapMessage response) 
	{

	}

	public void onGetMatchResponse(HeapMessage response) 
	{

	}

    public void onGetPatternResponse(HeapMessage response) 
	{

	}

	public void onGetNextResponse(HeapMessage response) 
	{

	}

	public void onGetPreviousResponse(HeapMessage response) 
	{

	}

	public void onRecordUpdate(HeapMessage update) 
	{

	}

    /* ---------------- Implementation as ISymbolDirectoryResponsesCallback ---*/

    public void onGetSymbolsResponse(HeapMessage response) 
    {
    }

    
	/* ------------------ Implementation as ITimeSeriesResponsesCallback --- */

	public void onGetFirstHistoryResponse(HeapMessage response) 
	{

	}

	public void onGetFirstIntradayResponse(HeapMessage response) 
	{

	}

	public void onGetFirstTicksResponse(HeapMessage response) 
	{

	}

	public void onGetNextHistoryResponse(HeapMessage response) 
	{

	}

	public void onGetNextIntradayResponse(HeapMessage response) 
	{

	}

	public void onGetNextTicksResponse(HeapMessage response) 
	{

	}

	/* ----------------------------- Implementation as IHeartbeatCallback --- */

	public void onHeartbeat(DateTime dateTime) 
	{
	}

    /* ---------------------Implementation as IPermissionContextChangeCallback--*/

    public void onPermissionContextUpdate(String userId) 
    {
    }

    public void onPermissionContextDelete(String userId) 
    {
    }
    
    /* ----------------------------- Implementation as IConflationInfoCallback --- */

    public void onFeedConflationChange(FeedConflationInfo feedConflationInfo) 
    {
    }
   
    public void onDynamicConflationChange(DynamicConflationInfo dynamicConflationInfo) 
    {
    }

    /* ---------------------Implementation as IContentGatewayInfoCallback--*/

    public void onContentGatewayInfoUpdate(ContentGatewayInfo contentGatewayInfo) 
    {
    }
    

	public Application getApplication()
	{
		return application;
	}
	
	private volatile UniversalFieldHelper[] universalFieldHelperList;
	private volatile Map<String, UniversalFieldHelper> codeIdToUniversalFieldHelperMap;
	private volatile Map<String, ExchangeInfo> exchangeInfoMap;

	UniversalFieldHelper[] getUniversalFieldHelperArray()
	{
		return universalFieldHelperList;
	}

	void setUniversalFieldHelperArray(UniversalFieldHelper[] list)
	{
		universalFieldHelperList = list;
	}
	
	public Map<String, UniversalFieldHelper> getCodeIdToUniversalFieldHelperMap()
	{
		return codeIdToUniversalFieldHelperMap;
	}

	public void setCodeIdToUniversalFieldHelperMap(Map<String, UniversalFieldHelper> codeIdToUniversalFieldHelperMap)
	{
		this.codeIdToUniversalFieldHelperMap = codeIdToUniversalFieldHelperMap;
	}

	boolean hasLoadedUniversalFieldHelperList()
	{
		return !(codeIdToUniversalFieldHelperMap == null || 
				 codeIdToUniversalFieldHelperMap.isEmpty());
	}

	Map<String, ExchangeInfo> getExchangeInfoMap()
	{
		return exchangeInfoMap;
	}

	void setExchangeInfoMap(Map<String, ExchangeInfo> exchangeInfoMap)
	{
		this.exchangeInfoMap = exchangeInfoMap;
	}

	boolean hasLoadedExchangeInfoMap()
	{
		return !(exchangeInfoMap == null || 
				 exchangeInfoMap.isEmpty());
	}
	
	private AtomicInteger fieldListValidatorConstructorCount = new AtomicInteger();
    void incrementFieldListValidatorConstructorCount()
    {
        if (fieldListValidatorConstructorCount.incrementAndGet() > 10000)
        {
            log.warning(new StringBuilder()
                                            .append("You have created ")
                                            .append(fieldListValidatorConstructorCount.get())
                                            .append(" instances of FieldListValidator.\n")
                                            .append("You are constructing a new FieldListValidator per update that is expensive.\n")
                                            .append("Please change your code to make FieldListValidator a class member as discribed in FAQ http://support.example/modules/smartfaq/faq.php?faqid=37 and demonstrated in samples.")
                                                   .toString());
        }
    }
	
    private AtomicInteger numberOfDeserializeFailures = new AtomicInteger();
    private AtomicInteger numberOfDeserializeFailuresInLastLogPeriod = new AtomicInteger();
    void logInvalidMessage(StatusCode statusCode, byte[] data, int dataLength, int minimumProtocolVersion, char messageType)
    {
    	numberOfDeserializeFailures.incrementAndGet();
    	// at most two invalid messages are reported per log period
    	if (numberOfDeserializeFailuresInLastLogPeriod.getAndIncrement() >= 2)
    	{
    		return;
    	}
    	
    	if (getProtocolVersion() < minimumProtocolVersion)
    	{
    		return;
    	}
    	
    	HeapMessage heapMessage = new HeapMessage(data, dataLength, RequestId.generateEmptyRequestId(), messageType);           
        heapMessage.setStatusCode( statusCode);
        sendMessageToRouter(heapMessage);
    }

	/**
	 * The PermissionContext cache
	 */
    private PermissioningCache permissioningCache = new PermissioningCache();


	private IReconnectPolicy reconnectPolicy;
	private ReconnectManager reconnectManager;

	public void setReconnectPolicy(IReconnectPolicy reconnectPolicy)
    {
	    if (reconnectPolicy != null)
	    {
	        this.reconnectPolicy = reconnectPolicy;
            reconnectManager = new ReconnectManager(this.reconnectPolicy, this.reconnectPolicy.getBreakReconnectTimeout(), this.reconnectPolicy.getConnectFailedReconnectTimeout());  
	    }
	    else
	    {
	        this.reconnectPolicy = null;
            reconnectManager = null;
	    }
    }
	
	public IReconnectPolicy getReconnectPolicy()
    {
	    return reconnectPolicy;
    }
	
	private void autoReconnectAfterBreak()
	{
	    if (reconnectManager != null)
	    {
            reconnectManager.onBreak(this);
	    }
	}

	private void autoReconnectAfterConnectFailed(final StatusCode statusCode)
	{
        if (reconnectManager != null)
        {
            reconnectManager.onConnectFailed(this, statusCode);
        }
    }

	private void autoReconnectConnectNotify()
    {
        if (reconnectManager != null)
        {
            reconnectManager.onConnect(this);
        }
    }

    PermissionContext getPermissionContext(String userId) throws MiddlewareException
    {
        if (getProtocolVersion() < 11)
        {
            // permissioning API is supported by protocol version 11 and later.
            throw new MiddlewareException(StatusCode.STATUS_CODE_NOT_SUPPORTED);
        }
        
        String actualUserId = userId.equals("") ? permissioningUserId : userId;
                
        for (int i = 0; i <= 1; ++i)
        {
            PermissionContext permissionContext = permissioningCache.userPermissionContextMap.get(actualUserId);
            if (permissionContext != null)
            {
                return permissionContext;
            }

            if (0 == i)
            {
                // an empty permission entry list is treated as an old service
                boolean oldService = permissioningCache.permissionEntryList.size() == 0;
                
                permissioningCache.getUserInfo(this, oldService, actualUserId);
            }
        }
        
        throw new MiddlewareException(StatusCode.STATUS_CODE_INVALID_USER);
    }
}
