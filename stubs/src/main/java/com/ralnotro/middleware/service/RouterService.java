// Stands in for the messaging framework's RouterService: carries an application's messages to and from servers over TCP connections.
package com.ralnotro.middleware.service;

import com.ralnotro.middleware.StatusCode;
import com.ralnotro.middleware.activbase.MessageBuilder;
import com.ralnotro.middleware.activbase.MessageHandler;
import com.ralnotro.middleware.activbase.MessageValidator;
import com.ralnotro.middleware.activbase.MiddlewareException;
import com.ralnotro.middleware.application.Application;
import com.ralnotro.middleware.system.ActivSystem;
import com.ralnotro.middleware.system.Address;
import com.ralnotro.middleware.system.EndPoint;
import com.ralnotro.middleware.system.HeapMessage;
import com.ralnotro.middleware.system.RequestId;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A connection starts when the client posts the cookie that preInitialize returned, as an
 * INITIALIZE message. The router then connects to the url (host:port), answers INITIALIZE with
 * SUCCESS (or NOT_CONNECTED), and sends the OpenServiceRequest as a LOGON message. The server's
 * LOGON answer goes to the request's return end point, with the router's RouterResponseSyn after
 * its body; a refused logon ends the connection. From then on, messages posted to the router's
 * end point with the connection (the circuit) as destination go to the server, and the server's
 * messages come back: a reply to the end point of its request id, anything else to the client.
 * When the connection ends, the client gets CONNECTION_CLOSED if it asked for it with DISCONNECT,
 * else CONNECTION_LOST; RELEASE and terminateConnection end it without telling the client.
 */
public class RouterService
{
    public static final char CONNECTION_LOST = '\u0406';
    public static final char LOGON = '\u0407';
    public static final char CONNECTION_CLOSED = '\u0407';
    public static final char INITIALIZE = '\u0409';
    public static final char RELEASE = '\u0412';
    public static final char DISCONNECT = '\u0413';

    private static final int DEFAULT_CONNECT_TIMEOUT = 30000;

    private final Application application;
    private final EndPoint endPoint = new EndPoint(this::handle, true);
    private final AtomicInteger nextCookie = new AtomicInteger(1);
    private final Map<Integer, Connection> pendingConnections = new ConcurrentHashMap<Integer, Connection>();
    private final Map<Integer, Connection> circuits = new ConcurrentHashMap<Integer, Connection>();

    public RouterService(Application application)
    {
        this.application = application;
    }

    public EndPoint getEndPoint()
    {
        return endPoint;
    }

    /**
     * Registers a connection to open later.
     *
     * @return the cookie that the INITIALIZE message names it by.
     */
    public int preInitialize(String url, OpenServiceRequest request, OpenServiceResponse response, Address clientAddress, int timeoutPeriod)
    {
        int cookie = nextCookie.getAndIncrement();
        pendingConnections.put(cookie, new Connection(cookie, url, request, response, clientAddress, timeoutPeriod));
        return cookie;
    }

    /** Ends the client's connection without telling it. */
    public void terminateConnection(Address clientAddress)
    {
        pendingConnections.values().removeIf(connection -> connection.clientAddress.equals(clientAddress));
        for (Connection connection : circuits.values())
        {
            if (connection.clientAddress.equals(clientAddress))
                connection.close(true);
        }
    }

    private void handle(HeapMessage message)
    {
        if (message.getDestinationEndPointId() == endPoint.getId())
        {
            Connection connection = circuits.get(message.getDestinationPortId());
            if (connection != null)
                connection.send(message);
            return;
        }
        switch (message.getMessageType())
        {
        case INITIALIZE:
            try
            {
                int cookie = (int) new MessageValidator(message.getMessage(), message.getLength()).validateUnsignedBinaryIntegralInt(MessageHandler.Endian.ENDIAN_LITTLE);
                Connection connection = pendingConnections.remove(cookie);
                if (connection != null)
                {
                    Thread thread = new Thread(() -> connection.run(message.getRequestId()), "RouterService-" + cookie);
                    thread.setDaemon(true);
                    thread.start();
                }
            }
            catch (MiddlewareException e)
            {
                reply(message.getRequestId(), INITIALIZE, e.getStatusCode());
            }
            break;
        case RELEASE:
        case DISCONNECT:
            for (Connection connection : circuits.values())
            {
                if (!connection.clientAddress.equals(new Address(message.getSourceEndPointId(), message.getSourcePortId())))
                    continue;
                if (message.getMessageType() == DISCONNECT)
                    connection.closeType = CONNECTION_CLOSED;
                connection.close(message.getMessageType() == RELEASE);
            }
            break;
        }
    }

    private static void post(int endPointId, HeapMessage message)
    {
        EndPoint target = ActivSystem.getInstance().getEndPoint(endPointId);
        if (target != null)
            target.postMessage(message);
    }

    private static void reply(RequestId requestId, char messageType, StatusCode statusCode)
    {
        if (requestId.isEmpty())
            return;
        HeapMessage message = new HeapMessage(new byte[0], 0, requestId, messageType);
        message.setStatusCode(statusCode);
        post(requestId.getEndPointAddress(), message);
    }

    /**
     * Writes a message as a frame: the byte count of the rest as an unsigned int, the type as an
     * unsigned short, the status id, 1 for a request else 0, the request id, then the body.
     */
    public static void writeMessage(OutputStream out, HeapMessage message) throws IOException
    {
        try
        {
            MessageBuilder messageBuilder = new MessageBuilder(32 + message.getLength(), true, MessageHandler.CURRENT_MESSAGE_VERSION);
            messageBuilder.appendUInt(0, MessageHandler.Endian.ENDIAN_LITTLE);
            messageBuilder.appendUShort(message.getMessageType(), MessageHandler.Endian.ENDIAN_LITTLE);
            messageBuilder.appendUByte(message.getStatusCode().getId());
            messageBuilder.appendBoolean(message.isRequest());
            message.getRequestId().serialize(messageBuilder);
            messageBuilder.appendBytes(message.getMessage(), 0, message.getLength());
            byte[] frame = messageBuilder.getMessage();
            int length = messageBuilder.getLength() - 4;
            for (int i = 0; i < 4; ++i)
                frame[i] = (byte) (length >>> (8 * i));
            synchronized (out)
            {
                out.write(frame, 0, messageBuilder.getLength());
                out.flush();
            }
        }
        catch (MiddlewareException e)
        {
            throw new IOException(e);
        }
    }

    /**
     * Reads one frame that writeMessage wrote, into a message taken from the application's heap
     * message factory when there is one.
     *
     * @throws EOFException when the stream ends.
     */
    public static HeapMessage readMessage(DataInputStream in, Application application) throws IOException
    {
        byte[] lengthBytes = new byte[4];
        in.readFully(lengthBytes);
        try
        {
            byte[] frame = new byte[(int) new MessageValidator(lengthBytes, 4).validateUnsignedBinaryIntegralInt(MessageHandler.Endian.ENDIAN_LITTLE)];
            in.readFully(frame);
            MessageValidator messageValidator = new MessageValidator(frame, frame.length);
            char messageType = messageValidator.validateUnsignedBinaryIntegralShort(MessageHandler.Endian.ENDIAN_LITTLE);
            StatusCode statusCode = StatusCode.idToStatusCode(messageValidator.validateUnsignedBinaryIntegralByte());
            boolean isRequest = messageValidator.validateBoolean();
            RequestId requestId = new RequestId();
            requestId.deserialize(messageValidator);
            int headerLength = 2 + 1 + 1 + 17;
            HeapMessage message = application == null ? new HeapMessage(frame.length - headerLength, false)
                                                      : application.createHeapMessage(messageType, frame.length - headerLength);
            message.setMessageType(messageType);
            message.setStatusCode(statusCode);
            message.setRequest(isRequest);
            message.setRequestId(requestId);
            message.append(frame, headerLength, frame.length - headerLength);
            return message;
        }
        catch (MiddlewareException e)
        {
            throw new IOException(e);
        }
    }

    /** One connection to a server, for one client. */
    private class Connection
    {
        private final int circuitPortId;
        private final String url;
        private final OpenServiceRequest request;
        private final OpenServiceResponse response;
        private final Address clientAddress;
        private final int timeoutPeriod;
        private volatile Socket socket;
        private volatile boolean isAnswered;
        private volatile boolean isQuiet;
        private volatile char closeType = CONNECTION_LOST;

        Connection(int circuitPortId, String url, OpenServiceRequest request, OpenServiceResponse response, Address clientAddress, int timeoutPeriod)
        {
            this.circuitPortId = circuitPortId;
            this.url = url;
            this.request = request;
            this.response = response;
            this.clientAddress = clientAddress;
            this.timeoutPeriod = timeoutPeriod;
        }

        /** Connects, logs on and carries the server's messages until the connection ends. */
        void run(RequestId initializeRequestId)
        {
            try
            {
                String address = url.replaceFirst("^\\w+://", "").replaceFirst("/.*", "");
                int colon = address.lastIndexOf(':');
                socket = new Socket();
                circuits.put(circuitPortId, this);
                socket.connect(new InetSocketAddress(address.substring(0, colon), Integer.parseInt(address.substring(colon + 1))),
                               timeoutPeriod > 0 ? timeoutPeriod : DEFAULT_CONNECT_TIMEOUT);
            }
            catch (IOException | RuntimeException e)
            {
                circuits.remove(circuitPortId);
                if (initializeRequestId.isEmpty())
                    lost();
                else
                    reply(initializeRequestId, INITIALIZE, StatusCode.STATUS_CODE_NOT_CONNECTED);
                return;
            }
            reply(initializeRequestId, INITIALIZE, StatusCode.STATUS_CODE_SUCCESS);
            try
            {
                MessageBuilder messageBuilder = new MessageBuilder();
                request.serialize(messageBuilder);
                send(new HeapMessage(messageBuilder.getMessage(), messageBuilder.getLength(), RequestId.generateEmptyRequestId(), LOGON, true));
                DataInputStream in = new DataInputStream(socket.getInputStream());
                while (true)
                    receive(readMessage(in, application));
            }
            catch (IOException | MiddlewareException e)
            {
                circuits.remove(circuitPortId);
                close(isQuiet);
                if (!isQuiet)
                    lost();
            }
        }

        private void receive(HeapMessage message) throws MiddlewareException
        {
            message.setSourceAddress(endPoint.getId(), circuitPortId);
            if (!isAnswered)
            {
                isAnswered = true;
                answerLogon(message);
            }
            else if (message.isRequest() || message.getRequestId().isEmpty())
            {
                message.setDestinationAddress(clientAddress.getEndPointId(), clientAddress.getPortId());
                post(clientAddress.getEndPointId(), message);
            }
            else
                post(message.getRequestId().getEndPointAddress(), message);
        }

        /** Checks the service's answer, adds the router's part and hands it to the return end point. */
        private void answerLogon(HeapMessage message) throws MiddlewareException
        {
            StatusCode statusCode = message.getStatusCode();
            if (statusCode == StatusCode.STATUS_CODE_SUCCESS)
            {
                try
                {
                    response.deserialize(new MessageValidator(message.getMessage(), message.getLength()));
                    RouterResponseSyn routerResponseSyn = new RouterResponseSyn();
                    routerResponseSyn.circuitEndPointId = endPoint.getId();
                    routerResponseSyn.circuitPortId = circuitPortId;
                    MessageBuilder messageBuilder = new MessageBuilder();
                    routerResponseSyn.serialize(messageBuilder);
                    message.append(messageBuilder.getMessage(), 0, messageBuilder.getLength());
                }
                catch (MiddlewareException e)
                {
                    statusCode = e.getStatusCode();
                }
            }
            message.setMessageType(LOGON);
            message.setStatusCode(statusCode);
            RequestId requestId = new RequestId();
            requestId.setEndPointAddress(request.getReturnEndPointAddress());
            requestId.setPortId(clientAddress.getPortId());
            requestId.setAttributes((byte) 1);
            message.setRequestId(requestId);
            if (statusCode != StatusCode.STATUS_CODE_SUCCESS)
                isQuiet = true;
            post(request.getReturnEndPointAddress(), message);
        }

        /** Tells the client that the connection is gone: before the logon's answer, the logon's waiter. */
        private void lost()
        {
            HeapMessage message = new HeapMessage();
            message.setMessageType(isAnswered ? closeType : CONNECTION_LOST);
            message.setSourceAddress(endPoint.getId(), circuitPortId);
            message.setDestinationAddress(clientAddress.getEndPointId(), clientAddress.getPortId());
            post(isAnswered ? clientAddress.getEndPointId() : request.getReturnEndPointAddress(), message);
        }

        void send(HeapMessage message)
        {
            try
            {
                writeMessage(socket.getOutputStream(), message);
            }
            catch (IOException e)
            {
                close(isQuiet);
            }
        }

        /** Closes the socket; quiet: the client is not told. */
        void close(boolean quiet)
        {
            isQuiet |= quiet;
            try
            {
                if (socket != null)
                    socket.close();
            }
            catch (IOException ignored)
            {
            }
        }
    }
}
