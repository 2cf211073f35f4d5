package com.ixletia.workflow.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.ixletia.workflow.StandIn;
import com.ixletia.workflow.exception.WorkflowException;
import com.ixletia.workflow.model.BaseProcessVariables;
import com.ixletia.workflow.model.TodoInfo;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.kie.api.runtime.manager.audit.VariableInstanceLog;
import org.kie.api.runtime.process.ProcessInstance;
import org.kie.api.task.model.Status;
import org.kie.api.task.model.TaskData;

public class TaskJobsTest {

    private final WorkflowRestFacade mary = StandIn.engine("mary");
    private final WorkflowRestFacade john = StandIn.engine("john");

    /**
     * Starts an approval as mary with a unique apply number and returns the newest task of that
     * instance.
     */
    private long newTask() {
        return StandIn.taskOf(mary, StandIn.start(mary, "approval", "leave", StandIn.unique("T")));
    }

    private TaskData data(long taskId) {
        return mary.getTaskService().getTaskById(taskId).getTaskData();
    }

    private List<Object> statusAndOwner(long taskId) {
        TaskData data = data(taskId);
        // A task no one holds has no actual owner, so the owner id is null then instead of a
        // failed call.
        return Arrays.asList(data.getStatus(), data.getActualOwner() == null ? null : data.getActualOwner().getId());
    }

    private static TodoInfo todoOf(WorkflowRestFacade engine, long processInstanceId) {
        for (TodoInfo todo : engine.findTodoList()) {
            if (todo.getProcessInstanceId() == processInstanceId) {
                return todo;
            }
        }
        return null;
    }

    private static void refused(Runnable call) {
        try {
            call.run();
            // Only a WorkflowException counts as refusal; any other exception escapes and fails
            // the test as an error.
            fail("not refused");
        } catch (WorkflowException expected) {
            // refused as it should be
        }
    }

    private String lastResult(long processInstanceId) {
        List<? extends VariableInstanceLog> logs = mary.getAuditLogService().findVariableInstances(processInstanceId, "result");
        // Expects at least one logged value of result; the last entry of the list is the one
        // compared.
        return logs.get(logs.size() - 1).getValue();
    }

    @Test
    public void todoListIsFilledFromTheTaskVariables() {
        Date applyDate = new Date();
        BaseProcessVariables variables = new BaseProcessVariables();
        variables.setProcessType("trip");
        variables.setApplyNo(StandIn.unique("TODO"));
        variables.setApplicantId("anne");
        variables.setGroupId("approvers");
        variables.setApplyDate(applyDate);
        variables.setApplyDescription(new String[] { "a<b&c" });
        variables.setJsonData(new String[] { "{\"days\":2}" });
        variables.setUserTaskType("NORMAL");
        long processInstanceId = mary.startProcess("approval", variables.toVariables()).getId();

        TodoInfo todo = todoOf(mary, processInstanceId);
        // For mary the new group task is Ready and lists her as task owner.
        assertEquals(Arrays.asList("Approve", "Ready", "mary", "approval"),
                Arrays.asList(todo.getTaskName(), todo.getStatus(), todo.getTaskOwnerId(), todo.getProcessId()));
        assertEquals(Arrays.asList("trip", variables.getApplyNo(), "anne", "approvers", "a<b&c", "{\"days\":2}", "NORMAL"),
                Arrays.asList(todo.getProcessType(), todo.getApplyNo(), todo.getApplicantId(), todo.getTaskOwnerGroupId(),
                        todo.getApplyDescription(), todo.getJsonData(), todo.getUserTaskType()));
        // Compared through toString because the text form keeps whole seconds only, while new
        // Date() above carries milliseconds.
        assertEquals(applyDate.toString(), todo.getApplyDate().toString());
        assertEquals("approvers", mary.getTaskVariables(todo.getTaskId()).get("groupId"));
        // anne applied but is not given the task, so it is missing from her list.
        assertEquals(null, todoOf(StandIn.engine("anne"), processInstanceId));
    }

    @Test
    public void checkOutReleaseAndDelegateFollowTheRules() {
        long task = newTask();
        john.checkOut(task, "john");
        assertEquals(Status.InProgress, data(task).getStatus());
        // A second check-out by the user who holds the task is accepted, while another user is
        // refused.
        john.checkOut(task, "john");
        refused(() -> mary.checkOut(task, "mary"));

        assertEquals(true, john.release(task, "john"));
        assertEquals(Status.Ready, data(task).getStatus());

        // Delegation hands the task to john as Reserved; mary cannot take it back, and john's
        // check-out moves it to InProgress.
        assertEquals(true, mary.delegate(task, "mary", "john"));
        assertEquals(Arrays.asList(Status.Reserved, "john"), statusAndOwner(task));
        refused(() -> mary.checkOut(task, "mary"));
        john.checkOut(task, "john");
        assertEquals(Arrays.asList(Status.InProgress, "john"), statusAndOwner(task));

        john.checkIn(task, "john", "approved", "done");
        // A completed task and an unknown id, Long.MAX_VALUE, cannot be checked out.
        refused(() -> john.checkOut(task, "john"));
        refused(() -> mary.checkOut(Long.MAX_VALUE, "mary"));
    }

    @Test
    public void checkInCompletesWithResultAndComment() {
        long first = newTask();
        long second = newTask();
        long third = newTask();
        mary.checkIn(first, "mary", "approved", "fine");
        // Three check-in forms: result and comment, the same plus extra variables, and a variables
        // map that carries the result itself.
        mary.checkIn(second, "mary", "rejected", "no", Collections.singletonMap("extra", (Object) "x"));
        Map<String, Object> variables = new HashMap<>();
        variables.put("result", "later");
        mary.checkIn(third, "mary", variables);

        long firstProcess = data(first).getProcessInstanceId();
        // One check-in completes the whole approval instance, and result and comment are logged as
        // process variables.
        assertEquals(ProcessInstance.STATE_COMPLETED, mary.findProcessInstanceLog(firstProcess).getStatus().intValue());
        assertEquals("approved", lastResult(firstProcess));
        assertFalse(mary.getAuditLogService().findVariableInstances(firstProcess, "comment").isEmpty());
        assertEquals("rejected", lastResult(data(second).getProcessInstanceId()));
        assertEquals("later", lastResult(data(third).getProcessInstanceId()));
    }

    @Test
    public void checkInOfATaskHeldBySomeoneElseIsRefused() {
        long task = newTask();
        john.checkOut(task, "john");
        refused(() -> mary.checkIn(task, "mary", "approved", "mine"));
        // The refused check-in leaves john's hold as it was.
        assertEquals(Arrays.asList(Status.InProgress, "john"), statusAndOwner(task));
    }

    @Test
    public void countersignAndNotifyUsersGetAFollowUpTask() {
        long task = newTask();
        long processInstanceId = data(task).getProcessInstanceId();
        mary.countersign(task, "mary", new String[] { "anne", "bob" }, "approved", "please sign");
        // The countersign task waits Ready in bob's list, while the notify task below comes to him
        // Reserved.
        TodoInfo countersign = todoOf(StandIn.engine("bob"), processInstanceId);
        assertEquals(Arrays.asList("Countersign", "COUNTERSIGN", "Ready"),
                Arrays.asList(countersign.getTaskName(), countersign.getUserTaskType(), countersign.getStatus()));

        task = newTask();
        processInstanceId = data(task).getProcessInstanceId();
        mary.notify(task, "mary", new String[] { "bob" }, "approved", "for your information");
        TodoInfo notify = todoOf(StandIn.engine("bob"), processInstanceId);
        assertEquals(Arrays.asList("Notify", "NOTIFY", "Reserved"),
                Arrays.asList(notify.getTaskName(), notify.getUserTaskType(), notify.getStatus()));
    }

    @Test
    public void batchCheckInReportsTheTasksCheckedIn() {
        long first = newTask();
        long second = newTask();
        long heldByJohn = newTask();
        john.checkOut(heldByJohn, "john");

        Map<Long, Boolean> expected = new HashMap<>();
        expected.put(first, true);
        expected.put(second, true);
        // The result map lists only the tasks checked in; the task john holds is absent, not
        // false, and stays InProgress.
        assertEquals(expected, mary.batchCheckIn(Arrays.asList(first, second, heldByJohn), "mary", "approved", "batch"));
        assertEquals(Status.Completed, data(second).getStatus());
        assertEquals(Status.InProgress, data(heldByJohn).getStatus());
    }
}
