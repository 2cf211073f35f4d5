/*
 * Checks that each factory form yields an engine that answers, that a clone keeps the server, user
 * and password and reaches the same server, and that a null or malformed server address is refused
 * with a WorkflowException at creation.
 */
package com.ixletia.workflow.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.ixletia.workflow.StandIn;
import com.ixletia.workflow.exception.WorkflowException;

import java.util.Arrays;

import org.junit.Test;

public class RestEngineFactoryTest {

    @Test
    public void everyFactoryFormAndCloneGiveAWorkingEngine() {
        String server = StandIn.address();
        for (WorkflowRestFacade engine : Arrays.asList(
                RestEngineFactory.createRemoteEngine(server, StandIn.DEPLOYMENT, "mary", "pw"),
                RestEngineFactory.createRemoteEngine("http://" + server, StandIn.DEPLOYMENT, 10, "mary", "pw"),
                RestEngineFactory.createRemoteEngineSSL(StandIn.sslAddress(), StandIn.DEPLOYMENT, "mary", "pw"),
                RestEngineFactory.createRemoteEngineSSL(StandIn.sslAddress(), StandIn.DEPLOYMENT, 10, "mary", "pw"))) {
            assertNotNull(engine.findProcessInstances());
        }

        WorkflowRestFacade engine = RestEngineFactory.createRemoteEngine(server, StandIn.DEPLOYMENT, "john", "pw");
        WorkflowRestFacade clone = engine.cloneEngine();
        // The clone reports the address as given, without a scheme.
        assertEquals(Arrays.asList(server, "john", "pw"), Arrays.asList(clone.getServerIp(), clone.getUserId(), clone.getPassword()));
        long processInstanceId = StandIn.start(clone, "approval", "leave", StandIn.unique("A"));
        assertEquals(processInstanceId, engine.findProcessInstanceLog(processInstanceId).getProcessInstanceId());
    }

    @Test(expected = WorkflowException.class)
    public void nullServerIpIsRefused() {
        RestEngineFactory.createRemoteEngine(null, StandIn.DEPLOYMENT, "mary", "pw");
    }

    @Test(expected = WorkflowException.class)
    public void urlThatCannotBeBuiltIsRefused() {
        // A port that is not a number cannot form a URL, so creation itself fails, before any
        // request.
        RestEngineFactory.createRemoteEngine("127.0.0.1:port", StandIn.DEPLOYMENT, "mary", "pw");
    }
}
