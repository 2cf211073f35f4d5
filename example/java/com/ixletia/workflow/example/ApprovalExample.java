package com.ixletia.workflow.example;

import com.ixletia.workflow.model.BaseProcessVariables;
import com.ixletia.workflow.model.TodoInfo;
import com.ixletia.workflow.rest.RestEngineFactory;
import com.ixletia.workflow.rest.WorkflowRestFacade;

import java.util.Date;

import org.kie.api.runtime.manager.audit.ProcessInstanceLog;

/**
 * Example: starts an approval on a running console (by default the stand-in of the README),
 * prints the todo list of mary, a member of its group, checks her task in and prints the log of
 * the process instance. Arguments: [server address] [deployment id].
 */
public class ApprovalExample {

    public static void main(String[] args) {
        // With no arguments the local address and the default deployment id are used; a single
        // argument replaces only the address.
        String server = args.length > 0 ? args[0] : "127.0.0.1:8080";
        String deploymentId = args.length > 1 ? args[1] : "com.ixletia:approval:1.0";
        WorkflowRestFacade engine = RestEngineFactory.createRemoteEngine(server, deploymentId, "mary", "mary");

        BaseProcessVariables variables = new BaseProcessVariables();
        variables.setProcessType("leave");
        // The current time in milliseconds keeps each run's apply number apart, e.g.
        // LEAVE-1700000000000.
        variables.setApplyNo("LEAVE-" + System.currentTimeMillis());
        variables.setApplicantId("anne");
        variables.setGroupId("approvers");
        variables.setApplyDate(new Date());
        variables.setApplyDescription(new String[] { "Two days off <family>" });
        long processInstanceId = engine.startProcess("approval", variables.toVariables()).getId();
        System.out.println("Started approval, process instance " + processInstanceId);

        TodoInfo ours = null;
        System.out.println("Todo list of mary:");
        for (TodoInfo todo : engine.findTodoList()) {
            System.out.println("  task " + todo.getTaskId() + " " + todo.getTaskName() + " [" + todo.getStatus() + "] "
                    + todo.getApplyNo() + " by " + todo.getApplicantId() + ": " + todo.getApplyDescription());
            // The entry's Long id is unboxed for this comparison; the loop prints every entry and
            // keeps the last match.
            if (todo.getProcessInstanceId() == processInstanceId) {
                ours = todo;
            }
        }

        // Relies on the new instance's task being in mary's list; if it is not, ours is still null
        // here.
        engine.checkIn(ours.getTaskId(), "mary", "approved", "Enjoy your days off");
        System.out.println("Checked in task " + ours.getTaskId());

        ProcessInstanceLog log = engine.findProcessInstanceLog(processInstanceId);
        System.out.println("Process instance " + log.getProcessInstanceId() + " (" + log.getProcessId() + "): status "
                + log.getStatus() + ", started " + log.getStart() + ", ended " + log.getEnd());
    }
}
