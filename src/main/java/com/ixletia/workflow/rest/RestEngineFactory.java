/*
 * Builds RemoteRuntimeEngineWrapper instances from connection settings. The shorter overloads fill
 * in a timeout of 5 and the SSL flag, and all of them end in the six-argument method. That method
 * turns the server address into a /jbpm-console/ URL, creates the remote configuration, and
 * records the raw settings on the wrapper so it can clone itself later.
 */
package com.ixletia.workflow.rest;

import com.ixletia.workflow.exception.WorkflowException;

import java.net.MalformedURLException;
import java.net.URL;

import org.kie.services.client.api.command.RemoteConfiguration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RestEngineFactory {

    private static final Logger log = LoggerFactory.getLogger(RestEngineFactory.class);

    /**
     * Private constructor, since only the static methods are used.
     */
    private RestEngineFactory() {
    }

    public static WorkflowRestFacade createRemoteEngine(String serverIp, String deploymentId, String userId, String password) throws WorkflowException {
        // Defaults the timeout to 5, which the main method's javadoc gives in seconds, and leaves
        // SSL off.
        return createRemoteEngine(serverIp, deploymentId, 5, userId, password);
    }

    public static WorkflowRestFacade createRemoteEngine(String serverIp, String deploymentId, int timeout, String userId, String password) throws WorkflowException {
        return createRemoteEngine(serverIp, deploymentId, timeout, false, userId, password);
    }

    public static WorkflowRestFacade createRemoteEngineSSL(String serverIp, String deploymentId, String userId, String password) throws WorkflowException {
        return createRemoteEngineSSL(serverIp, deploymentId, 5, userId, password);
    }

    public static WorkflowRestFacade createRemoteEngineSSL(String serverIp, String deploymentId, int timeout, String userId, String password) throws WorkflowException {
        return createRemoteEngine(serverIp, deploymentId, timeout, true, userId, password);
    }

    /**
     * 於遠端建立 RemoteRuntimeEngine
     * 
     * @param serverIp Server IP 或 URL
     * @param deploymentId 部屬id
     * @param timeout 逾時秒數
     * @param isRestSSL 是否使用SSL
     * @param userId 登入使用者
     * @param password 登入使用者密碼
     * @return runtimeEngine
     * @throws WorkflowException
     */
    public static WorkflowRestFacade createRemoteEngine(String serverIp, String deploymentId, int timeout, boolean isRestSSL, String userId, String password) throws WorkflowException {

        URL url = null;
        RemoteRuntimeEngineWrapper engine = null;
        try {
            if (serverIp != null) {
                if (serverIp.contains("http://") || serverIp.contains("https://")) {
                    url = new URL(serverIp + "/jbpm-console/");
                } else {
                    // Without a scheme, isRestSSL chooses https or http.
                    url = new URL((isRestSSL ? "https://" : "http://") + serverIp + "/jbpm-console/");

                }
            } else {
                // Only null is rejected here; the message is wrapped into a WorkflowException that
                // carries no error code.
                log.error("Server ip can not blank");
                throw new WorkflowException("Server IP 不能為空值");
            }
        } catch (MalformedURLException e) {
            log.error(e.getLocalizedMessage());
            // The malformed-URL cause is kept so callers can see what failed to parse.
            throw new WorkflowException("請檢查連線Url是否正確", e);
        }

        RemoteConfiguration configuration = new RemoteConfiguration(deploymentId, url, userId, password, timeout, false);
        // The SSL flag is set on the configuration as well, apart from any https scheme in the
        // URL.
        configuration.setUseSsl(isRestSSL);
        engine = new RemoteRuntimeEngineWrapper(configuration);
        // The raw serverIp is stored rather than the built URL, so cloneEngine sends it back
        // through this method and gets the same URL. Each setter finds its field still null, so
        // all six values take effect.
        engine.setServerIp(serverIp);
        engine.setDeploymentId(deploymentId);
        engine.setUserId(userId);
        engine.setPassword(password);
        engine.setTimeout(timeout);
        engine.setIsRestSSL(isRestSSL);

        return engine;
    }

}
