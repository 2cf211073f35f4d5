/*
 * Exercises the process-instance side of the REST engine against the shared in-process server:
 * starting, history look-ups, parent and sub-process relations, look-ups by business keys and the
 * abort calls on single instances, lists and whole trees. Each test starts its own instances with
 * unique apply numbers, so tests sharing the server do not see each other's matches. Every parent
 * instance used here must have exactly one sub-process, which subOf asserts, and the abort checks
 * read statuses back from the instance logs.
 */
package com.ixletia.workflow.rest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ixletia.workflow.StandIn;
import com.ixletia.workflow.exception.WorkflowException;
import com.ixletia.workflow.model.BaseProcessVariables;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.kie.api.runtime.manager.audit.ProcessInstanceLog;
import org.kie.api.runtime.process.ProcessInstance;

public class ProcessJobsTest {

    private static final int ACTIVE = ProcessInstance.STATE_ACTIVE;
    private static final int ABORTED = ProcessInstance.STATE_ABORTED;

    /**
     * JUnit makes a new test object per test method, so each test gets its own engine for mary,
     * all pointing at the one server StandIn starts.
     */
    private final WorkflowRestFacade engine = StandIn.engine("mary");

    private int status(long processInstanceId) {
        // The log holds the status as an Integer; it is unboxed here to compare with the
        // ProcessInstance state constants.
        return engine.findProcessInstanceLog(processInstanceId).getStatus();
    }

    private long subOf(long parentId) {
        // Fails the test unless the parent has exactly one sub-process instance, so later checks
        // can take it as the only one.
        List<Long> subs = engine.findAllSubProcessInstanceIds(parentId);
        assertEquals(1, subs.size());
        return subs.get(0);
    }

    private static <T> Set<T> set(T... values) {
        return new HashSet<>(Arrays.asList(values));
    }

    @Test
    public void startProcessSendsEscapedStrings() {
        BaseProcessVariables variables = new BaseProcessVariables();
        variables.setGroupId("approvers");
        variables.setApplyNo("A<1>");
        variables.setApplyDescription(new String[] { "a<b&c" });

        ProcessInstance started = engine.startProcess("approval", variables.toVariables());
        assertEquals("approval", engine.findProcessInstanceLog(started.getId()).getProcessId());
        // The apply number A<1> and the description a<b&c come back from the task variables as
        // they were given, whatever escaping happens on the way.
        Map<String, Object> taskVariables = engine.getTaskVariables(StandIn.taskOf(engine, started.getId()));
        assertEquals("A<1>", taskVariables.get("applyNo"));
        assertArrayEquals(new String[] { "a<b&c" }, (String[]) taskVariables.get("applyDescription"));
    }

    @Test
    public void historyListsStartedInstances() {
        long id = StandIn.start(engine, "approval", "leave", StandIn.unique("H"));

        ProcessInstanceLog log = engine.findProcessInstanceLog(id);
        // Just after the start the instance is active, and it shows up in all three listings
        // below, the last one filtered by the process id approval.
        assertEquals(ACTIVE, log.getStatus().intValue());
        assertTrue(engine.findProcessInstances().stream().anyMatch(l -> l.getProcessInstanceId() == id));
        assertTrue(engine.findProcessInstanceLogs().stream().anyMatch(l -> l.getProcessInstanceId() == id));
        assertTrue(engine.findActiveProcessInstances("approval").stream().anyMatch(l -> l.getProcessInstanceId() == id));
    }

    @Test
    public void relationsOfAParentAndItsSubProcess() {
        long parent = StandIn.start(engine, "parent", "leave", StandIn.unique("R"));
        long sub = subOf(parent);

        assertEquals("approval", engine.findProcessInstanceLog(sub).getProcessId());
        // The root of a sub-process is its parent and a root instance is its own root; the parent
        // list of a root is empty, and the relation set holds the whole tree.
        assertEquals(parent, engine.findRootProcessInstanceId(sub));
        assertEquals(parent, engine.findRootProcessInstanceId(parent));
        assertEquals(Collections.singletonList(parent), engine.findAllParentProcessInstanceIds(sub));
        assertEquals(Collections.emptyList(), engine.findAllParentProcessInstanceIds(parent));
        assertEquals(set(parent, sub), new HashSet<>(engine.findAllRelationProcessInstanceIds(sub)));
        assertEquals(Collections.emptyList(), engine.findAllSubProcessInstanceIds(sub));
    }

    @Test
    public void lookUpsByBusinessKeys() {
        String type = StandIn.unique("type");
        String applyNo = StandIn.unique("K");
        long kept = StandIn.start(engine, "approval", type, applyNo);
        // Same apply number under another process type, then aborted: it must show only in the
        // apply-number look-ups and, there, only among the inactive ones.
        long ended = StandIn.start(engine, "approval", "other", applyNo);
        engine.abortProcessInstance(ended);

        assertEquals(Arrays.asList(kept), engine.findProcessInstanceIdsByProcessTypeAndApplyNo(type, applyNo));
        assertEquals(Arrays.asList(kept), engine.findActiveProcessInstanceIdsByProcessTypeAndApplyNo(type, applyNo));
        assertEquals(Collections.emptyList(), engine.findInactiveProcessInstanceIdsByProcessTypeAndApplyNo(type, applyNo));
        assertEquals(set(kept, ended), new HashSet<>(engine.findProcessInstanceIdsByApplyNo(applyNo)));
        assertEquals(Arrays.asList(kept), engine.findActiveProcessInstanceIdsByApplyNo(applyNo));
        assertEquals(Arrays.asList(ended), engine.findInactiveProcessInstanceIdsByApplyNo(applyNo));
        assertEquals(Arrays.asList(kept), engine.findProcessInstanceIdsByProcessType(type));
        assertEquals(Arrays.asList(kept), engine.findActiveProcessInstanceIdsByProcessType(type));
        assertEquals(Collections.emptyList(), engine.findInactiveProcessInstanceIdsByProcessType(type));
        // Both instances carry the same applyNo variable, but with true the aborted one is left
        // out of the answer.
        assertEquals(Arrays.asList(kept), engine.findProcessInstanceIdsByVariable("applyNo", applyNo, true));
    }

    @Test
    public void emptyLookUpKeysGiveEmptyLists() {
        WorkflowRestFacade unreachable = RestEngineFactory.createRemoteEngine("127.0.0.1:1", StandIn.DEPLOYMENT, "mary", "pw");
        // This engine points at a port nothing listens on, yet an empty variable name or a null
        // value is answered with an empty list.
        assertEquals(Collections.emptyList(), unreachable.findProcessInstanceIdsByVariable("", "x", true));
        assertEquals(Collections.emptyList(), unreachable.findProcessInstanceIdsByVariable("applyNo", null, false));
    }

    @Test
    public void abortByIds() {
        long one = StandIn.start(engine, "approval", "leave", StandIn.unique("B"));
        long two = StandIn.start(engine, "approval", "leave", StandIn.unique("B"));
        long three = StandIn.start(engine, "approval", "leave", StandIn.unique("B"));

        assertTrue(engine.abortProcessInstance(one));
        assertEquals(ABORTED, status(one));
        Map<Long, Boolean> expected = new HashMap<>();
        expected.put(two, true);
        expected.put(three, true);
        // The batch abort returns one entry per id with its outcome, here true for both.
        assertEquals(expected, engine.abortProcessInstances(Arrays.asList(two, three)));
        assertEquals(ABORTED, status(three));
    }

    @Test
    public void unknownProcessInstanceEndsInWorkflowException() {
        long id = StandIn.start(engine, "approval", "leave", StandIn.unique("U"));
        engine.abortProcessInstance(id);
        try {
            // A second abort of the same, already aborted instance ends in a WorkflowException
            // carrying the message asserted below.
            engine.abortProcessInstance(id);
            fail();
        } catch (WorkflowException e) {
            assertEquals("該流程未找到", e.getMessage());
        }
    }

    @Test
    public void abortRelatives() {
        long parent = StandIn.start(engine, "parent", "leave", StandIn.unique("P"));
        long sub = subOf(parent);
        // Aborting the root from the sub-process ends only the parent; the sub-process stays
        // active and can still be aborted through the parent afterwards.
        assertTrue(engine.abortRootProcessInstance(sub));
        assertEquals(Arrays.asList(ABORTED, ACTIVE), Arrays.asList(status(parent), status(sub)));
        assertEquals(Collections.singletonMap(sub, true), engine.abortSubProcessInstances(parent));
        assertEquals(ABORTED, status(sub));

        parent = StandIn.start(engine, "parent", "leave", StandIn.unique("P"));
        sub = subOf(parent);
        // The map is keyed by the parent that was aborted, and again the sub-process itself stays
        // active.
        assertEquals(Collections.singletonMap(parent, true), engine.abortParentProcessInstances(sub));
        assertEquals(Arrays.asList(ABORTED, ACTIVE), Arrays.asList(status(parent), status(sub)));

        parent = StandIn.start(engine, "parent", "leave", StandIn.unique("P"));
        sub = subOf(parent);
        assertEquals(set(parent, sub), engine.abortRelatedProcessInstances(sub).keySet());
        assertEquals(Arrays.asList(ABORTED, ABORTED), Arrays.asList(status(parent), status(sub)));

        parent = StandIn.start(engine, "parent", "leave", StandIn.unique("P"));
        sub = subOf(parent);
        // The list names the same tree three times, twice through the parent; the answer has a
        // single entry keyed by the parent, holding both instances' outcomes.
        Map<Long, Map<Long, Boolean>> related = engine.abortRelatedProcessInstances(Arrays.asList(parent, sub, parent));
        assertEquals(set(parent), related.keySet());
        assertEquals(set(parent, sub), related.get(parent).keySet());
        assertEquals(ABORTED, status(sub));

        parent = StandIn.start(engine, "parent", "leave", StandIn.unique("P"));
        sub = subOf(parent);
        // Listing the sub-process before its parent still aborts both, with one entry each.
        assertEquals(set(parent, sub), engine.abortProcessInstances(Arrays.asList(sub, parent)).keySet());
        assertEquals(Arrays.asList(ABORTED, ABORTED), Arrays.asList(status(parent), status(sub)));

        // an instance of the tree that has already ended is left out, not aborted again
        parent = StandIn.start(engine, "parent", "leave", StandIn.unique("P"));
        sub = subOf(parent);
        engine.abortRootProcessInstance(sub);
        // With the parent already aborted there is nothing left to abort upward, so the map is
        // empty, and the related abort lists the sub-process alone.
        assertEquals(Collections.emptyMap(), engine.abortParentProcessInstances(sub));
        assertEquals(Collections.singletonMap(sub, true), engine.abortRelatedProcessInstances(sub));
        assertEquals(ABORTED, status(sub));
    }

    /** The parent and its sub-process carry the same keys, so the look-up gives both: one tree entry. */
    private void assertOneTreeAborted(Map<Long, Map<Long, Boolean>> related, long parent, long sub) {
        // Only the number of entries is checked, not which id keys the tree, so the values are
        // read through the iterator.
        assertEquals(1, related.size());
        assertEquals(set(parent, sub), related.values().iterator().next().keySet());
        assertEquals(Arrays.asList(ABORTED, ABORTED), Arrays.asList(status(parent), status(sub)));
    }

    @Test
    public void abortByBusinessKeys() {
        String type = StandIn.unique("type");
        String applyNo = StandIn.unique("Q");
        long parent = StandIn.start(engine, "parent", type, applyNo);
        long sub = subOf(parent);
        // Aborts the root of the matching instances, the parent; the sub-process carrying the same
        // keys stays active.
        assertTrue(engine.abortRootProcessInstanceByProcessTypeAndApplyNo(type, applyNo));
        assertEquals(Arrays.asList(ABORTED, ACTIVE), Arrays.asList(status(parent), status(sub)));

        long single = StandIn.start(engine, "approval", type, applyNo);
        // Only the still active matches are aborted: the sub-process left over above and the new
        // single instance, not the parent aborted before.
        assertEquals(set(sub, single), engine.abortProcessInstancesByProcessTypeAndApplyNo(type, applyNo).keySet());
        assertEquals(ABORTED, status(sub));

        parent = StandIn.start(engine, "parent", type, applyNo);
        sub = subOf(parent);
        assertOneTreeAborted(engine.abortRelatedProcessInstancesByProcessTypeAndApplyNo(type, applyNo), parent, sub);

        single = StandIn.start(engine, "approval", "leave", applyNo);
        // Every earlier instance with this apply number is aborted by now, so the only entry is
        // the new leave instance.
        assertEquals(Collections.singletonMap(single, true), engine.abortProcessInstancesByApplyNo(applyNo));

        parent = StandIn.start(engine, "parent", "leave", applyNo);
        sub = subOf(parent);
        assertOneTreeAborted(engine.abortRelatedProcessInstancesByApplyNo(applyNo), parent, sub);
    }
}
