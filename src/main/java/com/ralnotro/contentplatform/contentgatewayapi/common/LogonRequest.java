package com.ralnotro.contentplatform.contentgatewayapi.common;

import com.ralnotro.contentplatform.contentgatewayapi.ContentGatewayClient;
import com.ralnotro.middleware.StatusCode;
import com.ralnotro.middleware.activbase.MessageBuilder;
import com.ralnotro.middleware.activbase.MessageHandler;
import com.ralnotro.middleware.activbase.MiddlewareException;
import com.ralnotro.middleware.activbase.Uuid;
import com.ralnotro.middleware.genericmessage.Field;
import com.ralnotro.middleware.genericmessage.FieldContainer;
import com.ralnotro.middleware.genericmessage.FieldTraits;
import com.ralnotro.middleware.genericmessage.FieldType;
import com.ralnotro.middleware.genericmessage.MessageReference;
import com.ralnotro.middleware.genericmessage.contenttypehelpers.SystemInfoContentTypeHelper;
import com.ralnotro.middleware.service.OpenServiceRequest;
import com.ralnotro.middleware.service.SystemInfo;
import com.ralnotro.middleware.system.Address;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.xml.bind.DatatypeConverter;

/**
 * Logon request for the ContentGatewayAPI.
 * <p>
 * All client applications must provide login credentials to the
 * {@link ContentGatewayClient} so that the application can receive authorized
 * content. The attributes of this class provide the login credentials.
 * </p>
 *
 * @see ContentGatewayClient
 *
 */
public class LogonRequest extends OpenServiceRequest {
    /**
     * Denotes that no flags have been set for the logon.
     */
    public static final long LOGON_FLAG_NONE = 0x00000000;

    /**
     * Ensures that all other connections belonging to the same user are
     * disconnected upon connecting. This is useful if your operating
     * environment does not permit a user to have multiple logons.
     * <p>
     * By default, this flag is not set and multiple simultaneous connections
     * from the same user is permitted.
     * </p>
     */
    public static final long LOGON_FLAG_DISCONNECT_EXISTING = 0x00000001;

    /**
     * Specifies that the user ID and session ID are to be validated when the
     * client connects.
     * <p>
     * By default, the user ID and session ID are not validated.
     * </p>
     */
    public static final long LOGON_FLAG_VALIDATE_SESSION_ID = 0x00000002;

    /**
     * Specifies that a particular client connection must be disconnected when
     * there is a feed failure in the endpoint.
     */
    public static final long LOGON_FLAG_DISCONNECT_ON_FEED_FAILURE = 0x00000004;

    public static final long LOGON_FLAG_RESERVED = 0x00000008;

    /**
     * Specifies that the password specified should be a SHA1 encoded string.
     * <p>
     * Set automatically when the logon version is 6 or newer.
     * </p>
     */
    private static final long LOGON_FLAG_SHA1_PASSWORD = 0x00000008;

    /**
     * Specifies the type of end user executable that is logging on to the Content Gateway.
     */
    public UserType userType;

    private SystemInfo clientSystemInfo;

    /**
     * <b><i>Required</i></b>
     * <p>
     * Specifies the UserId passed to the Content Gateway API Endpoint in order to gain access to content.
     * </p>
     */
    public String userId = "";

    /**
     * <b><i>Required</i></b>
     * <p>
     * Specifies the password passed to the Content Gateway API Endpoint.
     * </p>
     */
    public String password = "";

    // Password as sent on the wire; may be the SHA1 hashed password (logon 6 and above)
    private String transmittedPassword = password;

    /**
     * <b><i>Optional</i></b>
     * <p>
     * Specifies the string sent to the Content Gateway API Endpoint for informational purposes only.
     * </p>
     */
    public static String apiInfo = "";

    /**
     * <b><i>Required</i></b>
     * <p>
     * Specifies the uuid to be passed to the Content Gateway API Endpoint in order to complete the login process.
     * </p>
     */

    public Uuid uuid;

    /**
     * <b><i>Optional</i></b>
     * <p>
     * Specifies the actions which the Content Gateway API Endpoint needs to perform upon execution of the login request.
     * </p>
     */
    public long logonFlags = 0;

    /**
     * <b><i>Optional</i></b>
     * <p>
     * Specifies custom key value string sent to the Content Gateway API Endpoint for optional further processing.
     * </p>
     */
    public String userContext = "";

    /**
     * Denotes the unique 'application id' for the content consumer.
     */
    public String applicationId = "";


    /**
     * Constructs a LogonRequest.
     */
    public LogonRequest() {
        // The static apiInfo is loaded once from the release properties resource and shared by all
        // instances. If the result stays empty, the next construction tries again.
        userType = UserType.USER_TYPE_JAVA_API;
        clientSystemInfo = new SystemInfo();
        clientSystemInfo.populate();
        if (apiInfo == null || apiInfo.equals("")) {
            // The resource is looked up through the thread's context class loader. When it is
            // absent, apiInfo stays empty and no error is reported.
            try (InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream("ContentPlatformRelease.props")) {
                Properties properties = new Properties();
                if (in != null) {
                    properties.load(in);
                    apiInfo = ContentGatewayClient.formatReleaseVersion((String)properties.get("build.tag"));
                    // formatReleaseVersion may return null; it is normalised to "" so
                    // serialization always has a string.
                    if (apiInfo == null)
                        apiInfo = "";
                }
            } catch (IOException e) {
                // A failed read is only printed, and construction still completes with an empty
                // apiInfo.
                System.err.println(e.getMessage());
            }
        }
    }

    /**
     * Default logon version, used when the system property is absent, unparsable or above
     * serverLogonVersion.
     */
    private static final short clientLogonVersion = 5;
    /**
     * Highest logon version accepted from the system property. It is also the version from which
     * the password is sent SHA1 hashed.
     */
    private static final short serverLogonVersion = 6;

    /**
     * Sent right after the protocol version. In the generic layout it fills the
     * timeSeriesProtocolVersion field.
     */
    private static final short minimumProtocolVersion = 3;
    private static final short clientProtocolVersion = 14;

    /**
     * The file name of the bottom stack frame of the thread that loads this class. getFileName may
     * return null, so the value is normalised to "".
     */
    private static String processName;
    static {
        processName = "";
        try {
            StackTraceElement elements[] = Thread.currentThread().getStackTrace();
            if (elements.length > 0)
                processName = elements[elements.length-1].getFileName();
        } catch (Throwable ignored) {}

        if (null == processName)
            processName = "";
    }

    @Override
    public void serialize(MessageBuilder messageBuilder) throws MiddlewareException {

        // Null strings are replaced with "" so that every serialized string field has a value.
        if (null == userId)
            userId = "";

        if (null == password || 0 == password.length())
            password = "";

        if (null == userContext)
            userContext = "";

        if (null == applicationId)
            applicationId = "";

        // Example: property "6" selects version 6 and SHA1 hashing, "7" or "abc" fall back to 5,
        // and "4" selects the versioned layout. Any value up to 6, including 0 or negative ones,
        // is used as given.
        short logonVersion = clientLogonVersion;
        String requestVersionStr = System.getProperty("activ.contentgatewayapi.LogonVersion");
        if (null == requestVersionStr)
            logonVersion = clientLogonVersion;
        else {
            try {
                logonVersion = Short.parseShort(requestVersionStr);
                if (logonVersion > serverLogonVersion)
                    logonVersion = clientLogonVersion;
            }
            catch (NumberFormatException nfe) {
                logonVersion = clientLogonVersion;
            }
        }

        // From logon version 6 on, the password is sent SHA1 hashed
        if (logonVersion >= serverLogonVersion) {
            // The password is hashed on every call, whether or not the flag (which shares its bit
            // with LOGON_FLAG_RESERVED) is already set, so the hash follows the current password.
            try {
                MessageDigest digest = MessageDigest.getInstance("SHA1");
                // The 20-byte SHA1 digest of the password's bytes in the platform default
                // charset is sent as a 28-character Base64 string.
                transmittedPassword = DatatypeConverter.printBase64Binary(digest.digest(password.getBytes()));
            } catch (NoSuchAlgorithmException nsae) {
                // An unavailable digest algorithm surfaces as
                // STATUS_CODE_FUNCTION_NOT_AVAILABLE instead of sending the plain password.
                throw new MiddlewareException(StatusCode.STATUS_CODE_FUNCTION_NOT_AVAILABLE);
            }
            logonFlags |= LOGON_FLAG_SHA1_PASSWORD;
        } else
            transmittedPassword = password;

        // The base request fields come first, then one unsigned byte carrying the logon version,
        // then the version-specific body.
        super.serialize(messageBuilder);
        messageBuilder.appendUByte(logonVersion);

        // Logon versions below 5 use the versioned layout, later ones the generic message
        if (logonVersion < 5)
            serializeVersioned(messageBuilder, logonVersion);
        else
            serializeGeneric(messageBuilder);
    }

    /**
     * @param messageBuilder a MessageBuilder
     * @param logonVersion the version of LogonRequest as appears on the wire
     * @throws MiddlewareException
     */
    public void serializeVersioned(MessageBuilder messageBuilder, short logonVersion) throws MiddlewareException {
        // Versioned layout order: protocol version, minimum protocol version, user id, password,
        // apiInfo, then fields added per logon version.
        messageBuilder.appendUByte(clientProtocolVersion);
        // With the current constants (14 >= 3), the minimum version byte is always written.
        if (clientProtocolVersion >= minimumProtocolVersion)
            messageBuilder.appendUByte(minimumProtocolVersion);
        messageBuilder.appendString(userId);
        messageBuilder.appendString(transmittedPassword);  // Important to use transmittedPassword, as it may be SHA1 hashed password
        messageBuilder.appendString(apiInfo);

        // Version 2 and later add user type, process name and system info. Version 1 writes a zero
        // ULong in their place.
        if (logonVersion >= 2) {
            messageBuilder.appendByte((byte)userType.getId());
            messageBuilder.appendString(processName);
            clientSystemInfo.serialize(messageBuilder);
        }
        else
            messageBuilder.appendULong(0L, MessageHandler.Endian.ENDIAN_LITTLE);

        if (logonVersion >= 3) {
            // always 0
            messageBuilder.appendUInt(0, MessageHandler.Endian.ENDIAN_LITTLE);
        }
        // Version 4 and later require uuid to be non-null. The trailing byte is the
        // symbolDirectoryProtocolVersion value sent in the generic layout.
        if (logonVersion >= 4) {
            uuid.serialize(messageBuilder);
            messageBuilder.appendUInt(logonFlags, MessageHandler.Endian.ENDIAN_LITTLE);
            messageBuilder.appendUByte(SymbolDirectoryMessage.currentVersion);
        }
    }

    /**
     * Field ids for the generic logon message. Ids 1 to 12 are mandatory and ids 13 and 14 are
     * optional.
     */
    static class Message {
        public static Map<Short, Field> fieldsMap = new HashMap<Short, Field>();


        //Fields for LogonRequest.
        static Field protocolVersion = new Field((short)1, FieldType.UINT8, FieldTraits.MandatoryTraits);
        static Field timeSeriesProtocolVersion = new Field((short)2, FieldType.UINT8, FieldTraits.MandatoryTraits);
        static Field symbolDirectoryProtocolVersion = new Field((short)3, FieldType.UINT8, FieldTraits.MandatoryTraits);
        static Field userId = new Field((short)4, FieldType.STRING, FieldTraits.MandatoryTraits);
        static Field password = new Field((short)5, FieldType.STRING, FieldTraits.MandatoryTraits);
        static Field apiInfo = new Field((short)6, FieldType.STRING, FieldTraits.MandatoryTraits);
        static Field executableName = new Field((short)7, FieldType.STRING, FieldTraits.MandatoryTraits);
        static Field userType =  new Field((short)8, FieldType.UINT8, FieldTraits.MandatoryTraits);
        static Field clientSystemInfo = new Field((short)9, new SystemInfoContentTypeHelper(), FieldTraits.MandatoryTraits);
        static Field clientAddress = new Field((short)10, FieldType.ADDRESS, FieldTraits.MandatoryTraits);
        static Field clientUuid = new Field((short)11, FieldType.UUID, FieldTraits.MandatoryTraits);
        static Field logonFlags = new Field((short)12, FieldType.UINT32, FieldTraits.MandatoryTraits);

        static Field userContext = new Field((short)13, FieldType.STRING, FieldTraits.NonDefaultedOptionalTraits);
        static Field applicationId = new Field((short)14, FieldType.STRING, FieldTraits.NonDefaultedOptionalTraits);
    }

    /**
     * Sends the same version values as the versioned layout: 14, 3 and 2. The client address is a
     * default-constructed Address.
     */
    private void serializeGeneric(MessageBuilder messageBuilder) throws MiddlewareException {
        MessageReference.serialize(messageBuilder, LogonRequest.Message.fieldsMap
            , new FieldContainer[] {
                    new Field.Reference(Message.protocolVersion, clientProtocolVersion)
                    , new Field.Reference(Message.timeSeriesProtocolVersion, minimumProtocolVersion)
                    , new Field.Reference(Message.symbolDirectoryProtocolVersion, SymbolDirectoryMessage.currentVersion)
                    , new Field.Reference(Message.userId, userId)
                    , new Field.Reference(Message.password, transmittedPassword)
                    , new Field.Reference(Message.apiInfo, apiInfo)
                    , new Field.Reference(Message.executableName, processName)
                    , new Field.Reference(Message.userType, (short)userType.getId())
                    , new Field.Reference(Message.clientSystemInfo, clientSystemInfo)
                    , new Field.Reference(Message.clientAddress, new Address())
                    , new Field.Reference(Message.clientUuid, uuid)
                    , new Field.Reference(Message.logonFlags, logonFlags)
                    , new Field.Reference(Message.userContext, userContext)
                    , new Field.Reference(Message.applicationId, applicationId)
        });
    }
}
