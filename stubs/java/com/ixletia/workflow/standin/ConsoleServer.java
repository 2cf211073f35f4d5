/*
 * Starts one embedded engine per JVM, kept in static fields that every server instance shares,
 * then answers posted JAXB command batches. The handler deserializes the request and runs each
 * command in order through a synchronized execute, which sends task, audit and session commands to
 * their own services. It records each command's result, or a FAILURE exception, under that
 * command's index, then marshals the whole response as XML with status 200.
 */
package com.ixletia.workflow.standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

import org.jbpm.process.audit.JPAAuditLogService;
import org.jbpm.process.audit.command.AuditCommand;
import org.jbpm.services.task.commands.GetTaskContentCommand;
import org.jbpm.services.task.commands.TaskCommand;
import org.jbpm.services.task.identity.JBossUserGroupCallbackImpl;
import org.jbpm.services.task.impl.model.xml.JaxbContent;
import org.jbpm.services.task.impl.model.xml.JaxbTask;
import org.kie.api.command.Command;
import org.kie.api.io.ResourceType;
import org.kie.api.runtime.KieSession;
import org.kie.api.runtime.manager.RuntimeEngine;
import org.kie.api.runtime.manager.RuntimeEnvironment;
import org.kie.api.runtime.manager.RuntimeEnvironmentBuilder;
import org.kie.api.runtime.manager.RuntimeManagerFactory;
import org.kie.api.task.model.Task;
import org.kie.internal.io.ResourceFactory;
import org.kie.internal.runtime.manager.context.EmptyContext;
import org.kie.internal.task.api.InternalTaskService;
import org.kie.services.client.serialization.JaxbSerializationProvider;
import org.kie.services.client.serialization.jaxb.impl.JaxbCommandsRequest;
import org.kie.services.client.serialization.jaxb.impl.JaxbCommandsResponse;
import org.kie.services.client.serialization.jaxb.rest.JaxbRequestStatus;

import bitronix.tm.TransactionManagerServices;
import bitronix.tm.resource.jdbc.PoolingDataSource;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * Stand-in, written for this project, for the REST command API of a jBPM 6.1 console server
 * (no console server can be had here). It serves {@code /jbpm-console/rest/task/execute} and
 * {@code /jbpm-console/rest/runtime/{deploymentId}/execute} on 127.0.0.1 and runs each received
 * command on a real embedded jBPM 6.1 engine (H2 in memory, state lives as long as the process)
 * that holds one sample deployment: {@code sample/approval.bpmn2} and {@code sample/parent.bpmn2}.
 * Sign-in is not rebuilt: no password is checked. {@link #startSsl} serves the same over HTTPS.
 */
public class ConsoleServer {

    public static final String DEFAULT_DEPLOYMENT_ID = "com.ixletia:approval:1.0";

    public static final String KEY_STORE_PASSWORD = "changeit";

    private static KieSession kieSession;
    private static InternalTaskService taskService;
    private static JPAAuditLogService auditLogService;

    private final JaxbSerializationProvider provider = new JaxbSerializationProvider();
    private final HttpServer server;
    private final String deploymentId;

    private ConsoleServer(int port, String deploymentId, SSLContext sslContext) throws IOException {
        this.deploymentId = deploymentId;
        InetSocketAddress address = new InetSocketAddress("127.0.0.1", port);
        if (sslContext == null) {
            server = HttpServer.create(address, 0);
        } else {
            HttpsServer httpsServer = HttpsServer.create(address, 0);
            httpsServer.setHttpsConfigurator(new HttpsConfigurator(sslContext));
            server = httpsServer;
        }
        server.createContext("/jbpm-console/rest/", this::handle);
        server.setExecutor(Executors.newFixedThreadPool(8));
    }

    /**
     * Starts the engine (once per JVM) and a server for the deployment on the port (0 for a free
     * one).
     */
    public static ConsoleServer start(int port, String deploymentId) throws IOException {
        return start(port, deploymentId, null);
    }

    /**
     * Like start, but over HTTPS with the key of a key store made by {@link #createKeyStore}.
     */
    public static ConsoleServer startSsl(int port, String deploymentId, File keyStore) throws IOException {
        try (InputStream in = new FileInputStream(keyStore)) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, KEY_STORE_PASSWORD.toCharArray());
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keys, KEY_STORE_PASSWORD.toCharArray());
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(keyManagers.getKeyManagers(), null, null);
            return start(port, deploymentId, sslContext);
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    private static synchronized ConsoleServer start(int port, String deploymentId, SSLContext sslContext) throws IOException {
        if (kieSession == null) {
            startEngine(deploymentId);
        }
        ConsoleServer console = new ConsoleServer(port, deploymentId, sslContext);
        console.server.start();
        return console;
    }

    /**
     * A new PKCS12 key store (password {@link #KEY_STORE_PASSWORD}) in a temporary folder, with a
     * self-signed certificate for 127.0.0.1 made by the JDK's keytool. A client trusts the HTTPS
     * server by using it as its trust store.
     */
    public static File createKeyStore() throws IOException {
        File keyStore = new File(Files.createTempDirectory("jbpm-console-tls").toFile(), "console.p12");
        Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                "-genkeypair", "-alias", "console", "-keyalg", "RSA", "-dname", "CN=127.0.0.1",
                "-ext", "SAN=ip:127.0.0.1", "-validity", "30", "-storetype", "PKCS12",
                "-keystore", keyStore.getPath(), "-storepass", KEY_STORE_PASSWORD).inheritIO().start();
        try {
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool failed with exit code " + keytool.exitValue());
            }
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        return keyStore;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /**
     * Used by the sample process: the users of a countersign or notify list, comma-separated, or
     * "" when none were given.
     */
    public static String actors(Object users) {
        return users instanceof String[] ? String.join(",", (String[]) users) : "";
    }

    private static void startEngine(String deploymentId) throws IOException {
        File dataDir = Files.createTempDirectory("jbpm-console").toFile();
        System.setProperty("jbpm.data.dir", dataDir.getPath());
        System.setProperty("org.jboss.logging.provider", "slf4j");
        TransactionManagerServices.getConfiguration().setLogPart1Filename(new File(dataDir, "btm1.tlog").getPath());
        TransactionManagerServices.getConfiguration().setLogPart2Filename(new File(dataDir, "btm2.tlog").getPath());

        PoolingDataSource dataSource = new PoolingDataSource();
        dataSource.setUniqueName("jdbc/jbpm-ds");
        dataSource.setClassName("bitronix.tm.resource.jdbc.lrc.LrcXADataSource");
        dataSource.setMaxPoolSize(10);
        dataSource.setAllowLocalTransactions(true);
        dataSource.getDriverProperties().put("driverClassName", "org.h2.Driver");
        dataSource.getDriverProperties().put("url", "jdbc:h2:mem:jbpm;DB_CLOSE_DELAY=-1");
        dataSource.getDriverProperties().put("user", "sa");
        dataSource.getDriverProperties().put("password", "");
        dataSource.init();

        EntityManagerFactory emf = Persistence.createEntityManagerFactory("org.jbpm.persistence.jpa");
        Properties users = new Properties();
        try (InputStream in = ConsoleServer.class.getResourceAsStream("/users.properties")) {
            users.load(in);
        }
        RuntimeEnvironment environment = RuntimeEnvironmentBuilder.Factory.get().newDefaultBuilder()
                .entityManagerFactory(emf)
                .userGroupCallback(new JBossUserGroupCallbackImpl(users))
                .addAsset(ResourceFactory.newClassPathResource("sample/approval.bpmn2"), ResourceType.BPMN2)
                .addAsset(ResourceFactory.newClassPathResource("sample/parent.bpmn2"), ResourceType.BPMN2)
                .get();
        RuntimeEngine engine = RuntimeManagerFactory.Factory.get()
                .newSingletonRuntimeManager(environment, deploymentId).getRuntimeEngine(EmptyContext.get());
        kieSession = engine.getKieSession();
        taskService = (InternalTaskService) engine.getTaskService();
        auditLogService = new JPAAuditLogService(emf);
    }

    @SuppressWarnings("rawtypes")
    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/jbpm-console/rest/".length());
        JaxbCommandsRequest request = (JaxbCommandsRequest) provider.deserialize(
                new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
        JaxbCommandsResponse response = new JaxbCommandsResponse(request);
        String unknownDeployment = null;
        if (path.startsWith("runtime/") && !path.equals("runtime/" + deploymentId + "/execute")) {
            unknownDeployment = "No deployment " + path.substring("runtime/".length(), path.lastIndexOf('/'));
        }
        List<Command> commands = request.getCommands();
        for (int i = 0; i < commands.size(); i++) {
            Command<?> command = commands.get(i);
            try {
                if (unknownDeployment != null) {
                    throw new IllegalArgumentException(unknownDeployment);
                }
                addResult(response, execute(command), i, command);
            } catch (Exception e) {
                response.addException(e, i, command, JaxbRequestStatus.FAILURE);
            }
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            provider.getJaxbContext().createMarshaller().marshal(response, body);
        } catch (javax.xml.bind.JAXBException e) {
            throw new IOException(e);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/xml");
        exchange.sendResponseHeaders(200, body.size());
        try (OutputStream out = exchange.getResponseBody()) {
            body.writeTo(out);
        }
    }

    private static synchronized Object execute(Command<?> command) {
        if (command instanceof TaskCommand) {
            return taskService.execute(command);
        }
        if (command instanceof AuditCommand) {
            // run outside the session's transaction: the audit service opens its own
            ((AuditCommand<?>) command).setAuditLogService(auditLogService);
            return ((AuditCommand<?>) command).execute(null);
        }
        return kieSession.execute(command);
    }

    @SuppressWarnings("unchecked")
    private static void addResult(JaxbCommandsResponse response, Object result, int index, Command<?> command) {
        if (result instanceof Task) {
            result = new JaxbTask((Task) result);
        } else if (command instanceof GetTaskContentCommand) {
            JaxbContent content = new JaxbContent();
            // id -1 marks the content of a task's variables, which the client reads as a map
            content.setId(-1L);
            content.setContentMap((Map<String, Object>) result);
            result = content;
        }
        if (result != null) {
            response.addResult(result, index, command);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0;) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        String deploymentId = args.length > 1 ? args[1] : DEFAULT_DEPLOYMENT_ID;
        ConsoleServer console = start(port, deploymentId);
        System.out.println("Stand-in jBPM console at http://127.0.0.1:" + console.getPort()
                + "/jbpm-console/ with deployment " + deploymentId + " (Ctrl-C stops it)");
    }
}
