// Stands in for the Content Gateway server: answers a ContentGatewayClient's requests from the plain text data in stubs/data.
package com.ralnotro.contentplatform.standin;

import com.ralnotro.middleware.StatusCode;
import com.ralnotro.middleware.activbase.MessageBuilder;
import com.ralnotro.middleware.activbase.MessageValidator;
import com.ralnotro.middleware.activbase.MiddlewareException;
import com.ralnotro.middleware.genericmessage.Field;
import com.ralnotro.middleware.genericmessage.FieldTraits;
import com.ralnotro.middleware.genericmessage.FieldType;
import com.ralnotro.middleware.genericmessage.MessageStorage;
import com.ralnotro.middleware.service.RouterService;
import com.ralnotro.middleware.system.HeapMessage;
import com.ralnotro.middleware.system.RequestId;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Listens on a loopback port. Each connection opens with a logon, checked against users.txt;
 * then every request is handed to the handler registered for its type, and a type without one is
 * answered UNRECOGNIZED. Changes to the data come as lines on the standard input (see
 * {@link #command(String)}), and tests call the same methods.
 */
public class ContentGatewayStandIn
{
    public static final int PROTOCOL_VERSION = 14;
    public static final int SYMBOL_DIRECTORY_PROTOCOL_VERSION = 2;
    /** The time series layouts the stand-in writes; a client whose minimum is higher is refused at its requests. */
    public static final int TIME_SERIES_PROTOCOL_VERSION = 4;

    /** Answers one request of a session. */
    public interface Handler
    {
        void handle(Session session, HeapMessage request) throws MiddlewareException;
    }

    /** Carries out one kind of standard input line: its words, the first being the command. */
    public interface Command
    {
        void run(String[] words) throws MiddlewareException;
    }

    private final Path dataDirectory;
    private final ServerSocket serverSocket;
    private final Thread acceptThread;
    private final Map<String, String[]> users = new HashMap<String, String[]>();
    private final Map<Character, Handler> handlers = new ConcurrentHashMap<Character, Handler>();
    private final Map<String, Command> commands = new ConcurrentHashMap<String, Command>();
    private final List<Session> sessions = new CopyOnWriteArrayList<Session>();
    private final AtomicLong nextCookie = new AtomicLong(1);
    /** The tables of records, which other services read too. */
    public final RealtimeService realtime;
    /** The news stories and their subscriptions, which the metadata service counts. */
    public final NewsService news;

    public ContentGatewayStandIn(int port, Path dataDirectory) throws IOException
    {
        this.dataDirectory = dataDirectory;
        for (String[] user : readTable("users.txt"))
            users.put(user[0], user);
        handlers.put('\u210b', (session, request) -> session.clientStatistics = new ClientStatistics(request));
        handlers.put('\u0c07', (session, request) -> session.endPointStatistics = request);
        realtime = new RealtimeService(this);
        new TimeSeriesService(this);
        new PermissionService(this);
        news = new NewsService(this);
        new SymbolDirectoryService(this);
        new MetaDataService(this);
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        acceptThread = new Thread(this::accept, "ContentGatewayStandIn");
        acceptThread.setDaemon(true);
        acceptThread.start();
    }

    public static void main(String[] args) throws IOException
    {
        ContentGatewayStandIn standIn = new ContentGatewayStandIn(Integer.parseInt(args[0]), Paths.get(args.length > 1 ? args[1] : "stubs/data"));
        System.out.println("Content Gateway stand-in listening on localhost:" + standIn.getPort());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; )
        {
            try
            {
                standIn.command(line);
            }
            catch (MiddlewareException | RuntimeException e)
            {
                System.out.println("failed: " + e);
            }
        }
        standIn.close();
    }

    public int getPort()
    {
        return serverSocket.getLocalPort();
    }

    public List<Session> getSessions()
    {
        return sessions;
    }

    public boolean isClosed()
    {
        return serverSocket.isClosed();
    }

    /** Stops listening and drops every connection. */
    public void close() throws IOException
    {
        serverSocket.close();
        // the port is free only once the accept under way has ended
        try
        {
            acceptThread.join();
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }
        for (Session session : sessions)
            session.close();
    }

    /** A new subscription cookie, unique among the realtime and the news subscriptions. */
    public long nextCookie()
    {
        return nextCookie.getAndIncrement();
    }

    public void register(char messageType, Handler handler)
    {
        handlers.put(messageType, handler);
    }

    public void register(String name, Command command)
    {
        commands.put(name, command);
    }

    /** Carries out one line of the standard input: a command word and its arguments. */
    public void command(String line) throws MiddlewareException
    {
        String[] words = line.trim().split("\\s+");
        Command command = commands.get(words[0]);
        if (command == null)
            throw new MiddlewareException(StatusCode.STATUS_CODE_UNRECOGNIZED, "unknown command " + words[0]);
        command.run(words);
    }

    /** The lines of a data file split into words, without blank lines and # comments. */
    public List<String[]> readTable(String fileName) throws IOException
    {
        List<String[]> rows = new ArrayList<String[]>();
        for (String line : Files.readAllLines(dataDirectory.resolve(fileName), StandardCharsets.UTF_8))
        {
            if (!line.isBlank() && !line.startsWith("#"))
                rows.add(line.trim().split("\\s+"));
        }
        return rows;
    }

    /** Sends a message nobody asked for to every logged on session. */
    public void push(char messageType, MessageBuilder body)
    {
        for (Session session : sessions)
            session.push(messageType, body);
    }

    private void accept()
    {
        while (!serverSocket.isClosed())
        {
            try
            {
                Socket socket = serverSocket.accept();
                // an accept under way when close() is called can still hand over a connection
                if (serverSocket.isClosed())
                {
                    socket.close();
                    return;
                }
                Session session = new Session(socket);
                Thread thread = new Thread(session::run, "ContentGatewayStandIn-session");
                thread.setDaemon(true);
                thread.start();
            }
            catch (IOException e)
            {
                return;
            }
        }
    }

    /** The statistics a client sent with '\u210b'. */
    public static class ClientStatistics
    {
        static final Field constructorCount = new Field((short) 1, FieldType.UINT64, FieldTraits.NonDefaultedOptionalTraits);
        static final Field failureCount = new Field((short) 2, FieldType.UINT64, FieldTraits.NonDefaultedOptionalTraits);

        public final long fieldListValidatorConstructorCount;
        public final Long fieldListValidatorFailureCount;

        ClientStatistics(HeapMessage message) throws MiddlewareException
        {
            MessageStorage messageStorage = new MessageStorage();
            messageStorage.deserialize(new MessageValidator(message.getMessage(), message.getLength()), Map.of((short) 1, constructorCount, (short) 2, failureCount));
            fieldListValidatorConstructorCount = (Long) messageStorage.get(constructorCount);
            fieldListValidatorFailureCount = (Long) messageStorage.get(failureCount);
        }
    }

    /** The fields of the logon that are checked; the others are read past. */
    static class Logon
    {
        static final Field timeSeriesProtocolVersion = new Field((short) 2, FieldType.UINT8, FieldTraits.MandatoryTraits);
        static final Field userId = new Field((short) 4, FieldType.STRING, FieldTraits.MandatoryTraits);
        static final Field password = new Field((short) 5, FieldType.STRING, FieldTraits.MandatoryTraits);
        static final Field logonFlags = new Field((short) 12, FieldType.UINT32, FieldTraits.MandatoryTraits);
        static final Map<Short, Field> fieldsMap = Map.of((short) 2, timeSeriesProtocolVersion, (short) 4, userId, (short) 5, password, (short) 12, logonFlags);
    }

    /** One client connection. */
    public class Session
    {
        private final Socket socket;
        public String userId;
        public int timeSeriesProtocolVersion;
        public volatile boolean isLoggedOn;
        public volatile ClientStatistics clientStatistics;
        public volatile HeapMessage endPointStatistics;
        /** Reports of messages that the client failed to decode. */
        public final List<HeapMessage> reports = new CopyOnWriteArrayList<HeapMessage>();

        Session(Socket socket)
        {
            this.socket = socket;
        }

        void run()
        {
            try
            {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                logon(RouterService.readMessage(in, null));
                while (isLoggedOn)
                    handle(RouterService.readMessage(in, null));
            }
            catch (IOException e)
            {
                // the client went away
            }
            finally
            {
                sessions.remove(this);
                close();
            }
        }

        /** The service id, the logon version, then the logon as a generic message (logon version 5 and 6). */
        private void logon(HeapMessage request) throws IOException
        {
            StatusCode statusCode;
            MessageBuilder body = new MessageBuilder();
            try
            {
                MessageValidator messageValidator = new MessageValidator(request.getMessage(), request.getLength());
                messageValidator.validateString();
                messageValidator.validateUnsignedBinaryIntegralByte(5, 6);
                MessageStorage logon = new MessageStorage();
                logon.deserialize(messageValidator, Logon.fieldsMap);
                userId = (String) logon.get(Logon.userId);
                timeSeriesProtocolVersion = Math.max(TIME_SERIES_PROTOCOL_VERSION, (Short) logon.get(Logon.timeSeriesProtocolVersion));
                String[] user = users.get(userId);
                if (user == null)
                    statusCode = StatusCode.STATUS_CODE_INVALID_USER;
                else if (!passwordOf(user[1], (Long) logon.get(Logon.logonFlags)).equals(logon.get(Logon.password)))
                    statusCode = StatusCode.STATUS_CODE_INVALID_PASSWORD;
                else
                {
                    statusCode = StatusCode.STATUS_CODE_SUCCESS;
                    body.appendUByte((short) PROTOCOL_VERSION);
                    body.appendUByte((short) timeSeriesProtocolVersion);
                    body.appendUByte((short) SYMBOL_DIRECTORY_PROTOCOL_VERSION);
                    body.appendString(user[2]);
                }
            }
            catch (MiddlewareException e)
            {
                statusCode = e.getStatusCode();
            }
            isLoggedOn = statusCode == StatusCode.STATUS_CODE_SUCCESS;
            if (isLoggedOn)
                sessions.add(this);
            send(request.getMessageType(), request.getRequestId(), statusCode, body);
        }

        /** The password as the client sends it: from logon flag 8 on, Base64 of its SHA-1. */
        private String passwordOf(String password, long logonFlags) throws MiddlewareException
        {
            if ((logonFlags & 8) == 0)
                return password;
            try
            {
                return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA1").digest(password.getBytes()));
            }
            catch (NoSuchAlgorithmException e)
            {
                throw new MiddlewareException(StatusCode.STATUS_CODE_FUNCTION_NOT_AVAILABLE);
            }
        }

        private void handle(HeapMessage request)
        {
            // a failure status with no request id reports a message the client could not decode
            if (request.getRequestId().isEmpty() && request.getStatusCode() != StatusCode.STATUS_CODE_SUCCESS)
            {
                reports.add(request);
                return;
            }
            Handler handler = handlers.get(request.getMessageType());
            try
            {
                if (handler == null)
                    throw new MiddlewareException(StatusCode.STATUS_CODE_UNRECOGNIZED);
                handler.handle(this, request);
            }
            catch (MiddlewareException e)
            {
                reply(request, e.getStatusCode(), new MessageBuilder());
            }
        }

        /** Answers a request, unless it asked for no answer. */
        public void reply(HeapMessage request, StatusCode statusCode, MessageBuilder body)
        {
            if (!request.getRequestId().isEmpty())
                send(request.getMessageType(), request.getRequestId(), statusCode, body);
        }

        public void push(char messageType, MessageBuilder body)
        {
            send(messageType, RequestId.generateEmptyRequestId(), StatusCode.STATUS_CODE_SUCCESS, body);
        }

        private void send(char messageType, RequestId requestId, StatusCode statusCode, MessageBuilder body)
        {
            HeapMessage message = new HeapMessage(body.getMessage(), body.getLength(), requestId, messageType);
            message.setStatusCode(statusCode);
            try
            {
                RouterService.writeMessage(socket.getOutputStream(), message);
            }
            catch (IOException e)
            {
                close();
            }
        }

        void close()
        {
            isLoggedOn = false;
            try
            {
                socket.close();
            }
            catch (IOException ignored)
            {
            }
        }
    }
}
