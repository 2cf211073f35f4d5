package com.ixletia.workflow;

import com.ixletia.workflow.model.BaseProcessVariables;
import com.ixletia.workflow.rest.RestEngineFactory;
import com.ixletia.workflow.rest.WorkflowRestFacade;
import com.ixletia.workflow.standin.ConsoleServer;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The stand-in console server of stubs/, started in-process once per JVM on a free port, and
 * engines made against it the way callers make them.
 */
public final class StandIn {

    public static final String DEPLOYMENT = ConsoleServer.DEFAULT_DEPLOYMENT_ID;

    private static final AtomicInteger COUNTER = new AtomicInteger();

    private static String address;

    private static String sslAddress;

    private StandIn() {
    }

    public static synchronized String address() {
        if (address == null) {
            try {
                address = "127.0.0.1:" + ConsoleServer.start(0, DEPLOYMENT).getPort();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return address;
    }

    /** The same engine served over HTTPS as well; this JVM trusts its self-signed certificate. */
    public static synchronized String sslAddress() {
        if (sslAddress == null) {
            try {
                File keyStore = ConsoleServer.createKeyStore();
                System.setProperty("javax.net.ssl.trustStore", keyStore.getPath());
                System.setProperty("javax.net.ssl.trustStorePassword", ConsoleServer.KEY_STORE_PASSWORD);
                sslAddress = "127.0.0.1:" + ConsoleServer.startSsl(0, DEPLOYMENT, keyStore).getPort();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return sslAddress;
    }

    public static WorkflowRestFacade engine(String userId) {
        return RestEngineFactory.createRemoteEngine(address(), DEPLOYMENT, userId, "secret");
    }

    /** A value no other test uses, for apply numbers and process types. */
    public static String unique(String prefix) {
        return prefix + "-" + COUNTER.incrementAndGet();
    }

    /** Starts the approval (or parent) process for the group approvers, as a caller does. */
    public static long start(WorkflowRestFacade engine, String processId, String processType, String applyNo) {
        BaseProcessVariables variables = new BaseProcessVariables();
        variables.setProcessType(processType);
        variables.setApplyNo(applyNo);
        variables.setApplicantId("anne");
        variables.setGroupId("approvers");
        return engine.startProcess(processId, variables.toVariables()).getId();
    }

    /** The newest task of the process instance. */
    public static long taskOf(WorkflowRestFacade engine, long processInstanceId) {
        List<Long> taskIds = engine.getTaskService().getTasksByProcessInstanceId(processInstanceId);
        return Collections.max(taskIds);
    }
}
