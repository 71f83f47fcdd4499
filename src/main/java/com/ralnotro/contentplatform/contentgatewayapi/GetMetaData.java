package com.ralnotro.contentplatform.contentgatewayapi;

import com.ralnotro.contentplatform.contentgatewayapi.common.GetPermissionInfoRequest;
import com.ralnotro.contentplatform.contentgatewayapi.common.GetRelationshipInfoListRequest;
import com.ralnotro.contentplatform.contentgatewayapi.common.GetRelationshipInfoListResponse;
import com.ralnotro.contentplatform.contentgatewayapi.common.GetTableInfoListRequest;
import com.ralnotro.contentplatform.contentgatewayapi.common.GetTableInfoListResponse;
import com.ralnotro.contentplatform.contentgatewayapi.common.GetTableSpecificationRequest;
import com.ralnotro.contentplatform.contentgatewayapi.common.GetTableSpecificationResponse;
import com.ralnotro.contentplatform.contentgatewayapi.common.GetUniversalFieldHelperMapRequest;
import com.ralnotro.contentplatform.contentgatewayapi.common.PermissionInfo;
import com.ralnotro.contentplatform.contentgatewayapi.common.PermissionInfoExMessageSerializer;
import com.ralnotro.contentplatform.contentgatewayapi.common.PermissionInfoMessage;
import com.ralnotro.contentplatform.contentgatewayapi.common.RelationshipInfo;
import com.ralnotro.contentplatform.contentgatewayapi.common.RequestBlock;
import com.ralnotro.contentplatform.contentgatewayapi.common.ResponseBlock;
import com.ralnotro.contentplatform.contentgatewayapi.common.SymbolId;
import com.ralnotro.contentplatform.contentgatewayapi.common.TableInfo;
import com.ralnotro.contentplatform.contentgatewayapi.common.TableSpecification;
import com.ralnotro.contentplatform.contentgatewayapi.common.UniversalFieldHelper;
import com.ralnotro.contentplatform.contentgatewayapi.common.UniversalFieldHelperMapSerializer;
import com.ralnotro.contentplatform.contentgatewayapi.common.detail.FieldListValidator.Field;
import com.ralnotro.contentplatform.contentgatewayapi.consts.Exchange;
import com.ralnotro.contentplatform.contentgatewayapi.consts.TableTypes;
import com.ralnotro.contentplatform.contentgatewayapi.permission.IPermissionContext;
import com.ralnotro.middleware.StatusCode;
import com.ralnotro.middleware.activbase.MessageBuilder;
import com.ralnotro.middleware.activbase.MessageValidator;
import com.ralnotro.middleware.activbase.MiddlewareException;
import com.ralnotro.middleware.misc.StringUtils;
import com.ralnotro.middleware.system.HeapMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 *  Helper for retrieving various types of Metadata from the
 *  ContentGateway.  The universal field helper list and the exchange info map are
 *  lazily loaded per ContentGatewayClient and cached on the client.  Use the
 *  reset methods to force them to be reloaded from CG.
 * 
 *  Example usage:
 *  
 *     <code>
        GetMetaData getMetaData = new GetMetaData();
    
        String timeZone_IBM = getMetaData.getExchangeTimeZone(client, "IBM");
     
        UniversalFieldHelper field_1001 = getMetaData.getUniversalFieldHelper(client, "1001");
     </code>
 *     
 * @see ContentGatewayClient
 *  
 */
public class GetMetaData {
	/**
	 * <p>
	 * Retrieves the PermissionInfo from CG.
	 * </p>
	 * 
	 * <b>Note for older versions of ActivContent.  Superseded by getPermissionContext()</b>
	 * 
	 * @param client client
	 * @param permissionInfo - Permission information
	 * @return StatusCode.STATUS_CODE_SUCCESS if successful otherwise the cause of failure
	 */
	public StatusCode getPermissionInfo(ContentGatewayClient client, PermissionInfo permissionInfo) {
		// Only this overload checks the logon state. The overload that takes a timeout sends its
		// request or reads the permission context without checking first.
		if (client.getState() != ContentGatewayClient.State.STATE_LOGGED_ON) {
			return StatusCode.STATUS_CODE_NOT_CONNECTED;
		}
		// Same 30-second default wait used by every overload in this class that has no timeout
		// parameter.
		return getPermissionInfo(client, permissionInfo, ContentGatewayClient.DEFAULT_TIMEOUT);
	}

	/**
	 * Retrieves the PermissionContext of the specified user from CG.
	 * 
	 * @param contentGatewayClient client
	 * @param userId User ID
	 * @return The PermissionContext
	 * @throws MiddlewareException if the client is not logged on or the context cannot be retrieved
	 * @see ContentGatewayClient#getPermissionContext(String)
	 */
	public IPermissionContext getPermissionContext(ContentGatewayClient contentGatewayClient,
			String userId) throws MiddlewareException {
		if (contentGatewayClient.getState() != ContentGatewayClient.State.STATE_LOGGED_ON) {
			throw new MiddlewareException(StatusCode.STATUS_CODE_NOT_CONNECTED);
		}
		return contentGatewayClient.getPermissionContext(userId);
	}

	/**
	 * <p>
	 * Retrieves the PermissionInfo from CG.
	 * </p>
	 * 
	 * <b>Note for older versions of ActivContent.  Superseded by getPermissionContext()</b>
	 * 
	 * @param client client
	 * @param permissionInfo - Permission information
     * @param timeoutPeriod - The period to wait for all the data to be received from Content Gateway before returning. Specified in milliseconds.
     * @return StatusCode.STATUS_CODE_SUCCESS if successful otherwise the cause of failure
	 */
    public StatusCode getPermissionInfo(ContentGatewayClient client, PermissionInfo permissionInfo, long timeoutPeriod) {
        // Protocol versions below 11 fetch permission info with explicit request messages. Version
        // 11 and above copy it from the client's permission context instead.
        if (client.getProtocolVersion() < 11) {
            MessageBuilder messageBuilder = new MessageBuilder();
            try {
                GetPermissionInfoRequest.serialize(messageBuilder);

                List<HeapMessage> genericMessageResponses = new ArrayList<HeapMessage>();
                StatusCode genericMessageStatusCode = client.sendRequest(
                    '\u2122', messageBuilder, genericMessageResponses,
                    timeoutPeriod);
                // The first request type is tried first. Any status other than success or
                // unrecognized is returned as-is, with no fallback.
                if (genericMessageStatusCode == StatusCode.STATUS_CODE_SUCCESS) {
                    // Only the first response message is read. Any further messages in the list
                    // are ignored.
                    HeapMessage genericMessageResponse = genericMessageResponses.get(0);
                    MessageValidator messageValidator = new MessageValidator(genericMessageResponse.getMessage(),
                            genericMessageResponse.getLength(), client.getProtocolVersion());
                    PermissionInfoExMessageSerializer.deserialize(messageValidator, permissionInfo);
                } else if (genericMessageStatusCode == StatusCode.STATUS_CODE_UNRECOGNIZED) {
                    // Fall back to the older permission info request
                    List<HeapMessage> responses = new ArrayList<HeapMessage>();
                    // The same builder is passed again, so the already serialized request body is
                    // resent under the second message type.
                    StatusCode statusCode = client.sendRequest('\u211a',
                        messageBuilder, responses, timeoutPeriod);
                    // A failure of the fallback request is returned. The first request's
                    // unrecognized status is not reported.
                    if (statusCode != StatusCode.STATUS_CODE_SUCCESS) {
                        return statusCode;
                    }
                    HeapMessage response = responses.get(0);
                    MessageValidator messageValidator = new MessageValidator(response.getMessage(),
                            response.getLength(), client.getProtocolVersion());
                    PermissionInfoMessage.deserialize(messageValidator, permissionInfo);
                } else {
                    return genericMessageStatusCode;
                }
            } catch (MiddlewareException e) {
                // Serialization, transport or deserialization failures all come back as the
                // exception's status code. permissionInfo may then be partly filled.
                return e.getStatusCode();
            }
        } else {
        	PermissionContext permissionContext = null;
        	try {
            	permissionContext = client.getPermissionContext("");
            } catch (MiddlewareException e) {
            	return e.getStatusCode();
            }
            // The quota is copied explicitly, and populatePermissionInfo then fills the rest of
            // the structure.
            permissionInfo.symbolSubscriptionQuota = permissionContext.getSymbolSubscriptionQuota();
            permissionContext.populatePermissionInfo(permissionInfo);
        }
        return StatusCode.STATUS_CODE_SUCCESS;
    }

    /**
     * Retrieve the UniversalFieldHelper Array from CG.  The UFH information is loaded from CG
     * only if it has not already been loaded for the connection.
     * 
     * @param client - ContentGatewayClient connection
     * @return UniversalFieldHelper[] loaded from CG, or the built-in list if none was loaded
     */
	public UniversalFieldHelper[] getUniversalFieldHelperArray(ContentGatewayClient client) {
		// Uses the same 30-second default as the other overloads.
		return getUniversalFieldHelperArray(client, ContentGatewayClient.DEFAULT_TIMEOUT);
	}

	/**
	 * Retrieve the UniversalFieldHelper Array from CG.  The UFH information is loaded from CG
	 * only if it has not already been loaded for the connection.
	 * 
     * @param client - ContentGatewayClient connection
     * @param timeoutPeriod - The period to wait for all the data to be received from Content Gateway before returning. Specified in milliseconds.
	 * @return UniversalFieldHelper[] loaded from CG, or the built-in list if none was loaded
	 */
	public UniversalFieldHelper[] getUniversalFieldHelperArray(ContentGatewayClient client, long timeoutPeriod) {
		
		// The load's status is not looked at. If nothing ends up on the client (not logged on,
		// request failed, or empty response), the built-in list is returned below.
		if (!client.hasLoadedUniversalFieldHelperList()) {
			loadCGUniversalFieldHelperList(client, timeoutPeriod);
		}

		UniversalFieldHelper[] cgUniversalFieldHelperList = client.getUniversalFieldHelperArray();
		if (null != cgUniversalFieldHelperList) {
			return cgUniversalFieldHelperList;
		}
		return UniversalFieldHelper.g_universalFieldHelperList;

	}

	/**
	 * Retrieve the UniversalFieldHelper for the universal field id from CG.
	 * The UFH information is loaded from CG only if it has not already been loaded for the connection.
	 * 
     * @param client - ContentGatewayClient connection
     * @param universalFieldId integer universal field Id
	 * @return UniversalFieldHelper returns unfilled UniversalFieldHelper object if nothing found.
	 */
	public UniversalFieldHelper getUniversalFieldHelper2(ContentGatewayClient client, int universalFieldId) {
		return getUniversalFieldHelper2(client, universalFieldId, ContentGatewayClient.DEFAULT_TIMEOUT);
	}

	/**
	 * Retrieve the UniversalFieldHelper for the universal field id from CG.
	 * The UFH information is loaded from CG only if it has not already been loaded for the connection.
	 * 
     * @param client - ContentGatewayClient connection
     * @param universalFieldId integer universal field Id
     * @param timeoutPeriod - The period to wait for all the data to be received from Content Gateway before returning. Specified in milliseconds.
	 * @return UniversalFieldHelper returns unfilled UniversalFieldHelper object if nothing found.
	 */
	public UniversalFieldHelper getUniversalFieldHelper2(ContentGatewayClient client, int universalFieldId, long timeoutPeriod) {		
		// Lazy load on first use per client. Later calls reuse the cached array until
		// resetLoadUniversalFieldHelper clears it.
		if (!client.hasLoadedUniversalFieldHelperList()) {
			loadCGUniversalFieldHelperList(client, timeoutPeriod);
		}

		
		UniversalFieldHelper[] cgUniversalFieldHelperList = client.getUniversalFieldHelperArray();
		
		if (null != cgUniversalFieldHelperList) {
			// The array is indexed directly by field id, so ids at or beyond its length, and ids
			// the gateway did not send, fall through to the placeholder. When the gateway array
			// exists, the built-in list is never consulted, even for ids it would cover.
			if (cgUniversalFieldHelperList.length > universalFieldId && cgUniversalFieldHelperList[universalFieldId] != null) {
				return cgUniversalFieldHelperList[universalFieldId];
			}
		} else if(UniversalFieldHelper.g_universalFieldHelperList.length > universalFieldId) {
			return UniversalFieldHelper.g_universalFieldHelperList[universalFieldId];
		}

		// return unfilled UniversalFieldHelper with unknown type. 
		UniversalFieldHelper unknownUniversalFieldHelper = new UniversalFieldHelper();
		// The placeholder carries the requested id, and its name is that id in decimal; for
		// example, 1001 gives the name "1001".
		unknownUniversalFieldHelper.fieldId = universalFieldId;
		unknownUniversalFieldHelper.name = Integer.toString(universalFieldId);
		unknownUniversalFieldHelper.type = 255;
		return unknownUniversalFieldHelper;
	}

	/**
	 * Retrieve the UniversalFieldHelper for the code identifier specified.  The UFH information is
	 * loaded from CG only if it has not already been loaded for the connection.
	 * 
     * @param client - ContentGatewayClient connection
	 * @param codeId - Code identifier.
	 * @return UniversalFieldHelper or null if it doesn't exist.
	 */
	public UniversalFieldHelper getUniversalFieldHelper(ContentGatewayClient client, String codeId) {
		return getUniversalFieldHelper(client, codeId, ContentGatewayClient.DEFAULT_TIMEOUT);
	}

	/**
	 * Retrieve the UniversalFieldHelper for the code identifier specified.  The UFH information is
	 * loaded from CG only if it has not already been loaded for the connection.
	 * 
     * @param client - ContentGatewayClient connection
	 * @param codeId - Code identifier.
     * @param timeoutPeriod - The period to wait for all the data to be received from Content Gateway before returning. Specified in milliseconds.
	 * @return UniversalFieldHelper or null if it doesn't exist.
	 */
	public UniversalFieldHelper getUniversalFieldHelper(ContentGatewayClient client, String codeId, long timeoutPeriod) {
		
		if (!client.hasLoadedUniversalFieldHelperList()) {
			loadCGUniversalFieldHelperList(client, timeoutPeriod);
		}
		
		Map<String, UniversalFieldHelper> cgCodeIdToUniversalFieldHelperMap = client.getCodeIdToUniversalFieldHelperMap();
		
		// Once the gateway map exists, a miss returns null. The built-in map is only the fallback
		// when nothing was loaded.
		if (cgCodeIdToUniversalFieldHelperMap != null)
		{
			return cgCodeIdToUniversalFieldHelperMap.get(codeId);
		}
		
		return UniversalFieldHelper.g_codeIdToUniversalFieldHelperMap.get(codeId);
	}

	/**
	 * Resets the UFH map for the connection.  It will be reloaded on the next method invocation that requires the UFH 
	 * map. 
	 * 
     * @param client - ContentGatewayClient connection
	 */
	public void resetLoadUniversalFieldHelper(ContentGatewayClient client) {
		// This locks the same object as the loaders, so a reset through this GetMetaData cannot
		// interleave with a load through it. Both fields are cleared together so the array and map
		// never come from different loads.
		synchronized (this) {
			client.setUniversalFieldHelperArray(null);
			client.setCodeIdToUniversalFieldHelperMap(null);
		}
	}	

	/**
	 * Resets the exchange info map for the connection. It will be reloaded on the next method invocation that 
	 * requires the exchange info map.
	 * 
     * @param client - ContentGatewayClient connection
	 */
	public void resetLoadExchangeInfoMap(ContentGatewayClient client) {
		// Holds the same lock as loadExchangeInfoMap, so the map is not cleared in the middle of a
		// reload by this instance.
		synchronized (this) {
			client.setExchangeInfoMap(null);
		}	
	}

	/**
	 * Fills the client's field-id array and code-id map from one gateway response. Callers in this
	 * class ignore the returned status.
	 */
	private StatusCode loadCGUniversalFieldHelperList(ContentGatewayClient client, long timeoutPeriod) {
		
		// The logon check is made before taking the lock, so the state can change between this
		// check and the request.
		if (client.getState() != ContentGatewayClient.State.STATE_LOGGED_ON) {
			return StatusCode.STATUS_CODE_NOT_CONNECTED;
		}

		// The lock is this GetMetaData instance. Loads through separate GetMetaData objects on the
		// same client do not exclude each other.
		synchronized (this) {

			MessageBuilder messageBuilder = new MessageBuilder();
			try {
				GetUniversalFieldHelperMapRequest.serialize(messageBuilder);

				List<HeapMessage> responses = new ArrayList<HeapMessage>();
				StatusCode statusCode = client.sendRequest('\u211e', messageBuilder, responses, timeoutPeriod);

				if (statusCode != StatusCode.STATUS_CODE_SUCCESS) {
					return statusCode;
				}

				HeapMessage response = responses.get(0);

				MessageValidator messageValidator = new MessageValidator(response.getMessage(), response.getLength(), client.getProtocolVersion());

				TreeMap<Integer, UniversalFieldHelper> universalFieldHelperMap = new TreeMap<Integer, UniversalFieldHelper>();
	
				// A TreeMap keeps the keys sorted, so lastKey below is the highest field id
				// received.
				UniversalFieldHelperMapSerializer.deserialize(messageValidator, universalFieldHelperMap, true);

				// Build the field id indexed array and the code id map for the client
				if (universalFieldHelperMap.size() > 0) {
					// Reached only for a non-empty response. An empty one leaves the client's
					// existing array and map unchanged.
					Map<String, UniversalFieldHelper> codeIdToUniversalFieldHelperMap = new HashMap<String, UniversalFieldHelper>();

					Integer highestFieldId = universalFieldHelperMap.lastKey();				
					// The array is sized to the highest id plus one. For example, ids {1, 5, 1001}
					// give length 1002, and every slot without a received id stays null.
					UniversalFieldHelper[] universalFieldHelperArray = new UniversalFieldHelper[highestFieldId+1];
				
					for (Integer key : universalFieldHelperMap.keySet()) {
						UniversalFieldHelper fh = universalFieldHelperMap.get(key);
						universalFieldHelperArray[key] = fh;
						// Keys are visited in ascending order. If two helpers share a code
						// identifier, the one with the higher field id wins.
						codeIdToUniversalFieldHelperMap.put(fh.codeIdentifier, fh);
					}
					client.setUniversalFieldHelperArray(universalFieldHelperArray);
					client.setCodeIdToUniversalFieldHelperMap(codeIdToUniversalFieldHelperMap);
				}
			} catch (MiddlewareException e) {
				return e.getStatusCode();
			}

			return StatusCode.STATUS_CODE_SUCCESS;
		}
	}
	
	/**
	 * Retrieves the TableInfoList from CG.
	 *  
	 * @param client - ContentGatewayClient connection
	 * @param permissionLevel - Optional cutoff for access to RestrictedTableList (use zero to exclude all access to restricted tables)
	 * @param tableInfoList - TableInfoList that will be returned from CG
	 * @return STATUS_CODE_SUCCESS if successful otherwise the cause of failure
	 */
	public StatusCode getTableInfoList(ContentGatewayClient client, short permissionLevel, List<TableInfo> tableInfoList) {
		return getTableInfoList(client, permissionLevel, tableInfoList, ContentGatewayClient.DEFAULT_TIMEOUT);
	 }

	/**
	 * Retrieves the TableInfoList from CG.
	 *  
	 * @param client - ContentGatewayClient connection
	 * @param permissionLevel - Optional cutoff for access to RestrictedTableList (use zero to exclude all access to restricted tables)
	 * @param tableInfoList - TableInfoList that will be returned from CG
     * @param timeoutPeriod - The period to wait for all the data to be received from Content Gateway before returning. Specified in milliseconds.
	 * @return STATUS_CODE_SUCCESS if successful otherwise the cause of failure
	 */
	public StatusCode getTableInfoList(ContentGatewayClient client, short permissionLevel, List<TableInfo> tableInfoList, long timeoutPeriod) {
		
		if (client.getState() != ContentGatewayClient.State.STATE_LOGGED_ON) {
			return StatusCode.STATUS_CODE_NOT_CONNECTED;
		}

		MessageBuilder messageBuilder = new MessageBuilder();
		try {
			// permissionLevel is sent as-is. Per the parameter doc, zero excludes all restricted
			// tables.
			GetTableInfoListRequest.serialize(messageBuilder, permissionLevel);

			List<HeapMessage> responses = new ArrayList<HeapMessage>();
			StatusCode statusCode = client.sendRequest('\u211c', messageBuilder, responses, timeoutPeriod);

			if (statusCode != StatusCode.STATUS_CODE_SUCCESS) {
				return statusCode;
			}

			HeapMessage response = responses.get(0);

			MessageValidator messageValidator = new MessageValidator(response.getMessage(), response.getLength(), client.getProtocolVersion());

			// Entries are deserialized into the caller's list. Nothing here clears the list first.
			GetTableInfoListResponse.deserialize(messageValidator, tableInfoList);
		} catch (MiddlewareException e) {
			return e.getStatusCode();
		}

		return StatusCode.STATUS_CODE_SUCCESS;
	}

	/**
	 * Retrieves the TableSpecification for the specified table.
	 * @param client - ContentGatewayClient connection
	 * @param permissionLevel - Optional cutoff for access to RestrictedTableList (use zero to exclude all access to restricted tables)
	 * @param tableNumber - Number of the table
	 * @param tableSpecification - TableSpecification that will be returned from CG
	 * @return STATUS_CODE_SUCCESS if successful otherwise the cause of failure
	 */
	public StatusCode getTableSpecification(ContentGatewayClient client, short permissionLevel, char tableNumber, TableSpecification tableSpecification) {
		return getTableSpecification(client, permissionLevel, tableNumber, tableSpecification, ContentGatewayClient.DEFAULT_TIMEOUT);
	 }

	/**
	 * Retrieves the TableSpecification for the specified table.
	 * @param client - ContentGatewayClient connection
	 * @param permissionLevel - Optional cutoff for access to RestrictedTableList (use zero to exclude all access to restricted tables)
	 * @param tableNumber - Number of the table
	 * @param tableSpecification - TableSpecification that will be returned from CG
     * @param timeoutPeriod - The period to wait for all the data to be received from Content Gateway before returning. Specified in milliseconds.
	 * @return STATUS_CODE_SUCCESS if successful otherwise the cause of failure
	 */
	public StatusCode getTableSpecification(ContentGatewayClient client, short permissionLevel, char tableNumber, TableSpecification tableSpecification, long timeoutPeriod) {
		
		if (client.getState() != ContentGatewayClient.State.STATE_LOGGED_ON) {
			return StatusCode.STATUS_CODE_NOT_CONNECTED;
		}

		MessageBuilder messageBuilder = new MessageBuilder();
		try {
			GetTableSpecificationRequest.serialize(messageBuilder, permissionLevel, tableNumber, 1);

			List<HeapMessage> responses = new ArrayList<HeapMessage>();
			StatusCode statusCode = client.sendRequest('\u211d', messageBuilder, responses, timeoutPeriod);

			if (statusCode != StatusCode.STATUS_CODE_SUCCESS) {
				return statusCode;
			}

			HeapMessage response = responses.get(0);
			// These are assigned before deserializing. They remain as set here unless the response
			// overwrites them.
			tableSpecification.tableNumber = tableNumber;
			tableSpecification.tableType = TableTypes.TABLE_TYPE_UNKNOWN.getId();

			MessageValidator messageValidator = new MessageValidator(response.getMessage(), response.getLength(), client.getProtocolVersion());

			GetTableSpecificationResponse.deserialize(messageValidator, tableSpecification);
		} catch (MiddlewareException e) {
			return e.getStatusCode();
		}

		return StatusCode.STATUS_CODE_SUCCESS;
	}

	/**
	 * Retrieves the RelationshipInfoList for the specified table.
	 * @param client - ContentGatewayClient connection
	 * @param tableNumber - The table number (zero retrieves the realtime table RelationshipInfo list)
	 * @param relationshipInfoList - RelationshipInfoList that will be returned from CG
	 * @return STATUS_CODE_SUCCESS if successful otherwise the cause of failure
	 */
	public StatusCode getRelationshipInfoList(ContentGatewayClient client, char tableNumber, List<RelationshipInfo> relationshipInfoList) {
		return getRelationshipInfoList(client, tableNumber, relationshipInfoList, ContentGatewayClient.DEFAULT_TIMEOUT);
	 }

	/**
	 * Retrieves the RelationshipInfoList for the specified table.
	 * @param client - ContentGatewayClient connection
	 * @param tableNumber - The table number (zero retrieves the realtime table RelationshipInfo list)
	 * @param relationshipInfoList - RelationshipInfoList that will be returned from CG
     * @param timeoutPeriod - The period to wait for all the data to be received from Content Gateway before returning. Specified in milliseconds.
	 * @return STATUS_CODE_SUCCESS if successful otherwise the cause of failure
	 */
	public StatusCode getRelationshipInfoList(ContentGatewayClient client, char tableNumber, List<RelationshipInfo> relationshipInfoList, long timeoutPeriod) {
		
		if (client.getState() != ContentGatewayClient.State.STATE_LOGGED_ON) {
			return StatusCode.STATUS_CODE_NOT_CONNECTED;
		}

		MessageBuilder messageBuilder = new MessageBuilder();
		try {
			// Per the parameter doc, table number zero asks for the realtime table's relationship
			// list.
			GetRelationshipInfoListRequest.serialize(messageBuilder, tableNumber);

			List<HeapMessage> responses = new ArrayList<HeapMessage>();
			StatusCode statusCode = client.sendRequest('\u211f', messageBuilder, responses, timeoutPeriod);

			if (statusCode != StatusCode.STATUS_CODE_SUCCESS) {
				return statusCode;
			}

			HeapMessage response = responses.get(0);

			MessageValidator messageValidator = new MessageValidator(response.getMessage(), response.getLength(), client.getProtocolVersion());

			GetRelationshipInfoListResponse.deserialize(messageValidator, relationshipInfoList, true);
		} catch (MiddlewareException e) {
			return e.getStatusCode();
		}

		return StatusCode.STATUS_CODE_SUCCESS;
	}
		
	/**
	 * Retrieves the time zone for the exchange related to the specified symbol.
	 * 
	 * @param client connection
	 * @param symbol - The symbol to find the time zone for
	 * @return time zone for the exchange
	 * @throws MiddlewareException
	 */
	public String getExchangeTimeZone(ContentGatewayClient client, String symbol) throws MiddlewareException {

		return getExchangeTimeZone(client, symbol, ContentGatewayClient.DEFAULT_TIMEOUT);

	}

	/**
	 * Retrieves the time zone for the exchange related to the specified symbol.
	 * 
	 * @param client connection
	 * @param symbol - The symbol to find the time zone for
     * @param timeoutPeriod - The period to wait for all the data to be received from Content Gateway before returning. Specified in milliseconds.
	 * @return time zone for the exchange
	 * @throws MiddlewareException
	 */
	public String getExchangeTimeZone(ContentGatewayClient client, String symbol, long timeoutPeriod) throws MiddlewareException {

		// Unlike the field-helper load, a failed exchange load is surfaced here as an exception
		// carrying its status.
		if (!client.hasLoadedExchangeInfoMap()) {
			StatusCode statusCode = loadExchangeInfoMap(client, timeoutPeriod);
			if (statusCode != StatusCode.STATUS_CODE_SUCCESS) {
				throw new MiddlewareException(statusCode);
			}
		}

		// Extract the exchange from the symbol; symbols without an exchange part map to "US"
		String exchange;
		// A null or empty symbol is looked up as exchange "US".
		if (symbol == null || symbol.length() == 0) {
			exchange = "US";
		}
		else {
			// The exchange is the text after the last exchange separator, up to the first level-2
			// separator after it, or to the end if there is none.
			int exchangeIndex = StringUtils.findLastOf(symbol, Exchange.g_exchangeSeparatorList);
			if (-1 == exchangeIndex) {
				// With no exchange separator, the symbol is looked up as exchange "US".
				exchange = "US";
			} else {
				int level2Index = StringUtils.findFirstOf(symbol, Exchange.g_level2SeparatorList, exchangeIndex + 1);
				if (-1 == level2Index) {
					exchange = symbol.substring(exchangeIndex + 1);
				} else {
					exchange = symbol.substring(exchangeIndex + 1, level2Index);
				}
				// A separator with nothing after it (or immediately followed by a level-2
				// separator) also maps to "US".
				if (exchange.length() == 0) {
					exchange = "US";
				}
			}
		}
		Map<String, ExchangeInfo> exchangeInfoMap = client.getExchangeInfoMap();
		if (exchangeInfoMap != null) {
			ExchangeInfo exchangeInfo = exchangeInfoMap.get(exchange.equals("") ? symbol : exchange);
			if (exchangeInfo != null) {
				// A known exchange with a null or empty time zone gives UNDEFINED_FIELD. An
				// unknown exchange gives NOT_FOUND.
				if ((exchangeInfo.timeZone != null) && (exchangeInfo.timeZone.equals("") == false)) {
					return exchangeInfo.timeZone;
				} else {
					throw new MiddlewareException(StatusCode.STATUS_CODE_UNDEFINED_FIELD);
				}
			} else {
				throw new MiddlewareException(StatusCode.STATUS_CODE_NOT_FOUND);
			}
		} else {
			// The map can be null here if resetLoadExchangeInfoMap ran between the load above and
			// this read.
			throw new MiddlewareException(StatusCode.STATUS_CODE_NOT_FOUND);
		}
	}

	private StatusCode loadExchangeInfoMap(ContentGatewayClient client, long timeoutPeriod) {
		// As with the field-helper load, the logon check is made outside the lock.
		if (client.getState() != ContentGatewayClient.State.STATE_LOGGED_ON) {
			return StatusCode.STATUS_CODE_NOT_CONNECTED;
		}

		synchronized (this) {

			// One pattern request for every symbol matching SymbolId('%', "*"), asking only for
			// fields 311 and 1293. The loop below copies these into name and timeZone.
			GetPattern.RequestParameters requestParameters = new GetPattern.RequestParameters();
			requestParameters.symbolPatternList.add(new SymbolId('%',"*"));
			RequestBlock requestBlock = new RequestBlock();
			requestBlock.relationshipId = '\0';
			requestBlock.fieldIdList.add(311);
			requestBlock.fieldIdList.add(1293);
			requestParameters.requestBlockList.add(requestBlock);

			GetPattern.ResponseParameters responseParameters = new GetPattern.ResponseParameters();

			// This goes through the shared GetPattern helper from ContentGatewayClient rather than
			// a raw sendRequest, so a multi-block result comes back as responseBlockList.
			StatusCode statusCode = ContentGatewayClient.getPattern().sendRequest(client, requestParameters, responseParameters, timeoutPeriod);

			if (statusCode != StatusCode.STATUS_CODE_SUCCESS) {
				return statusCode;
			}

			FieldListValidator fieldListValidator = new FieldListValidator(client);
			Map<String, ExchangeInfo> exchangeInfoMap = new HashMap<String, ExchangeInfo>();
			int size = responseParameters.responseBlockList.size();
			for (int i = 0; i < size; i++) {
				ResponseBlock responseBlock = responseParameters.responseBlockList.get(i);
				try {
					// One malformed block aborts the whole load. The new map is then never stored,
					// and the client keeps whatever map it had.
					fieldListValidator.initialize(responseBlock.fieldData);
				} catch (MiddlewareException e) {
					return e.getStatusCode();
				}
				ExchangeInfo exchangeInfo = new ExchangeInfo();
				// The response symbol becomes the map key below. getExchangeTimeZone looks
				// exchanges up by that string.
				exchangeInfo.symbol = responseBlock.responseKey.symbol;
				
				for (Field field : fieldListValidator) {
					// Only fields with status 0 are copied. Otherwise name or timeZone stays null,
					// which getExchangeTimeZone reports as UNDEFINED_FIELD.
					switch (field.fieldStatus) {
					case 0:
					{
						switch (field.fieldId) {
						case 311:
						{
							// The field's value is stored in its string form.
							exchangeInfo.name = field.fieldType.toString();
						}
						break;
						case 1293:
						{
							exchangeInfo.timeZone = field.fieldType.toString();
						}
						break;
						default:
							break;
						}
					}
					break;
					default:
						break;
					}
				}
				
				// If two blocks carry the same symbol, the later block replaces the earlier entry.
				exchangeInfoMap.put(responseBlock.responseKey.symbol, exchangeInfo);
			}
			// The client's map is replaced only after every block has been parsed.
			client.setExchangeInfoMap(exchangeInfoMap);
		}
		return StatusCode.STATUS_CODE_SUCCESS;
	}

}
