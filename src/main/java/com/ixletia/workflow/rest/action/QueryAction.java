package com.ixletia.workflow.rest.action;

import com.ixletia.workflow.exception.WorkflowException;
import com.ixletia.workflow.model.BaseProcessVariables;
import com.ixletia.workflow.model.TodoInfo;
import com.ixletia.workflow.rest.RemoteRuntimeEngineWrapper;
import com.ixletia.workflow.util.MultiThreadHandler;
import com.ixletia.workflow.util.VariablesConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import org.apache.commons.collections.map.LRUMap;
import org.jbpm.process.audit.AuditLogService;
import org.jbpm.process.audit.ProcessInstanceLog;
import org.kie.api.runtime.manager.audit.VariableInstanceLog;
import org.kie.api.task.model.TaskSummary;
import org.picketbox.util.StringUtil;

public class QueryAction extends BaseAction {
    
    // 根据taskId缓存taskVariables的LRUMap, 多线程共享, 需同步访问.
    private static final Map<Long, Map<String, Object>> taskLRUCacheMap = Collections.synchronizedMap(new LRUMap());

    public QueryAction(RemoteRuntimeEngineWrapper engine) {
        super(engine);
    }

    public ProcessInstanceLog findProcessInstanceLog(long processInstanceId) {
        return getAuditLogService().findProcessInstance(processInstanceId);
    }

    public List<? extends org.kie.api.runtime.manager.audit.ProcessInstanceLog> findProcessInstanceLogs() {
        return getAuditLogService().findProcessInstances();
    }

    public List<ProcessInstanceLog> findActiveProcessInstances(String processId) {
        return getAuditLogService().findActiveProcessInstances(processId);
    }

    /**
     * Follows parent links upward until an instance has no parent or its parent's log is not
     * found, returning the topmost id reached. Example: 7 with parent 3, whose parent 1 has none,
     * gives 1; if the log for 3 is absent, 7 is returned. A log must exist for processInstanceId
     * itself, since its parent is read without a check.
     */
    public long findRootProcessInstanceId(long processInstanceId) {
        AuditLogService auditLogService = getAuditLogService();

        ProcessInstanceLog process = auditLogService.findProcessInstance(processInstanceId);
        Long parentInstanceId = process.getParentProcessInstanceId();
        if(parentInstanceId == null) {
            return processInstanceId;
        } else {
            Long rootProcessInstanceId = process.getProcessInstanceId();
            while(parentInstanceId != null) {
                process = auditLogService.findProcessInstance(parentInstanceId);
                if (process == null) {
                    break;
                }

                rootProcessInstanceId = process.getProcessInstanceId();
                parentInstanceId = process.getParentProcessInstanceId();
            }

            return rootProcessInstanceId;
        }
    }

    /**
     * Returns every instance in the hierarchy containing processInstanceId: the root plus all of
     * its descendants, deduplicated through a set, so list order is not defined.
     */
    public List<Long> findAllRelationProcessInstanceIds(long processInstanceId) {
        long rootProcessInstanceId = findRootProcessInstanceId(processInstanceId);

        Set<Long> result = new HashSet<>(findAllSubProcessInstanceIds(rootProcessInstanceId));

        result.add(rootProcessInstanceId);

        return new ArrayList<>(result);
    }

    /**
     * Collects ancestors only, not the instance itself. Example: 7 under 3 under 1 gives 3 and 1
     * in set order. The contains check ends the walk if parent links loop back to an id already
     * seen.
     */
    public List<Long> findAllParentProcessInstanceIds(long processInstanceId) {
        AuditLogService auditLogService = getAuditLogService();

        ProcessInstanceLog process = auditLogService.findProcessInstance(processInstanceId);
        Long parent = process.getParentProcessInstanceId();

        Set<Long> result = new HashSet<>();
        while(parent != null && !result.contains(parent)) {
            result.add(parent);

            process = auditLogService.findProcessInstance(parent);
            if (process == null) {
                break;
            }

            parent = process.getParentProcessInstanceId();
        }

        return new ArrayList<>(result);
    }

    public List<Long> findAllSubProcessInstanceIds(long processInstanceId) {
        AuditLogService auditLogService = getAuditLogService();

        Set<Long> result = new HashSet<>();
        List<ProcessInstanceLog> nextSubProcesses;
        // Breadth-first walk: each pass handles one level of sub-processes and gathers the next
        // level, ending when a level is empty. The starting id is not added unless it turns up as
        // a descendant.
        for(List<ProcessInstanceLog> subProcesses = auditLogService.findSubProcessInstances(processInstanceId); !subProcesses.isEmpty(); subProcesses = nextSubProcesses) {
            nextSubProcesses = new ArrayList<>();

            for (ProcessInstanceLog subProcess : subProcesses) {
                long id = subProcess.getProcessInstanceId();
                // Skipping ids already recorded keeps each instance queried once and stops the
                // loop if sub-process links form a cycle.
                if (result.contains(id)) {
                    continue;
                }

                result.add(id);

                List<ProcessInstanceLog> items = auditLogService.findSubProcessInstances(id);
                if (items != null && !items.isEmpty()) {
                    nextSubProcesses.addAll(items);
                }
            }
        }

        return new ArrayList<>(result);
    }

    public List<Long> findProcessInstanceIdsByProcessTypeAndApplyNo(String processType, String applyNo) {
        Set<Long> processInstanceIdsByProcessType = new HashSet<>(findProcessInstanceIdsByProcessType(processType));

        Set<Long> processInstanceIdsByApplyNo = new HashSet<>(findProcessInstanceIdsByApplyNo(applyNo));

        // Keeps ids that match both variables. Example: processType ids {1, 2, 3} and applyNo ids
        // {2, 3, 4} give {2, 3}.
        processInstanceIdsByApplyNo.retainAll(processInstanceIdsByProcessType);

        return new ArrayList<>(processInstanceIdsByApplyNo);
    }

    /**
     * Same intersection as above, but both sides are active-only; the inactive variant below
     * follows the same pattern.
     */
    public List<Long> findActiveProcessInstanceIdsByProcessTypeAndApplyNo(String processType, String applyNo) {
        Set<Long> processInstanceIdsByProcessType = new HashSet<>(findActiveProcessInstanceIdsByProcessType(processType));

        Set<Long> processInstanceIdsByApplyNo = new HashSet<>(findActiveProcessInstanceIdsByApplyNo(applyNo));

        processInstanceIdsByApplyNo.retainAll(processInstanceIdsByProcessType);

        return new ArrayList<>(processInstanceIdsByApplyNo);
    }

    public List<Long> findInactiveProcessInstanceIdsByProcessTypeAndApplyNo(String processType, String applyNo) {
        Set<Long> processInstanceIdsByProcessType = new HashSet<>(findInactiveProcessInstanceIdsByProcessType(processType));

        Set<Long> processInstanceIdsByApplyNo = new HashSet<>(findInactiveProcessInstanceIdsByApplyNo(applyNo));

        processInstanceIdsByApplyNo.retainAll(processInstanceIdsByProcessType);

        return new ArrayList<>(processInstanceIdsByApplyNo);
    }

    /**
     * Union of active and inactive matches; the set removes ids that appear in both lookups.
     */
    public List<Long> findProcessInstanceIdsByApplyNo(String applyNo) {
        Set<Long> processInstanceIds = new HashSet<>(findActiveProcessInstanceIdsByApplyNo(applyNo));

        List<Long> inactiveProcessInstanceIds = findInactiveProcessInstanceIdsByApplyNo(applyNo);

        processInstanceIds.addAll(inactiveProcessInstanceIds);

        return new ArrayList<>(processInstanceIds);
    }

    public List<Long> findActiveProcessInstanceIdsByApplyNo(String applyNo) {
        return findProcessInstanceIdsByVariable("applyNo", applyNo, true);
    }

    public List<Long> findInactiveProcessInstanceIdsByApplyNo(String applyNo) {
        return findProcessInstanceIdsByVariable("applyNo", applyNo, false);
    }

    public List<Long> findProcessInstanceIdsByProcessType(String processType) {
        Set<Long> processInstanceIds = new HashSet<>(findActiveProcessInstanceIdsByProcessType(processType));

        List<Long> inactiveProcessInstanceIds = findInactiveProcessInstanceIdsByProcessType(processType);

        processInstanceIds.addAll(inactiveProcessInstanceIds);

        return new ArrayList<>(processInstanceIds);
    }

    public List<Long> findActiveProcessInstanceIdsByProcessType(String processType) {
        return findProcessInstanceIdsByVariable("processType", processType, true);
    }

    public List<Long> findInactiveProcessInstanceIdsByProcessType(String processType) {
        return findProcessInstanceIdsByVariable("processType", processType, false);
    }

    /**
     * Returns the process instance ids of audit variable logs whose variable key has the given
     * value; a null or empty key or value returns an empty list without querying. Ids are not
     * deduplicated here, so an instance with several matching log rows appears several times, and
     * the set-based callers remove such repeats.
     */
    public List<Long> findProcessInstanceIdsByVariable(String key, String value, boolean isActive) {
        List<Long> result = new ArrayList<>(0);
        AuditLogService auditLogService = getAuditLogService();

        if (StringUtil.isNullOrEmpty(key) || StringUtil.isNullOrEmpty(value)) {
            return result;
        } else {
            List<? extends VariableInstanceLog> variableInstanceLogList = auditLogService.findVariableInstancesByNameAndValue(key, value, isActive);

            if (variableInstanceLogList != null && !variableInstanceLogList.isEmpty()) {
                Iterator<? extends VariableInstanceLog> iterator = variableInstanceLogList.iterator();

                while(iterator.hasNext()) {
                    VariableInstanceLog variableInstanceLog = iterator.next();
                    result.add(variableInstanceLog.getProcessInstanceId());
                }

                // The engine's flag only narrows to active instances, so false gives them all.
                if (!isActive) {
                    // Example: all matches 5, 6, 8 and active matches 6 leave 5 and 8; removeAll
                    // drops every copy of an active id.
                    result.removeAll(findProcessInstanceIdsByVariable(key, value, true));
                }
                return result;
            } else {
                return new ArrayList<>(0);
            }
        }
    }

    public List<TodoInfo> findTodoList() {
        List<TaskSummary> taskSummaryList = getTaskService().getTasksAssignedAsPotentialOwner(getUserId(), null);

        // 多个线程同时写入, 需同步
        final Set<TodoInfo> todoList = Collections.synchronizedSet(new HashSet<TodoInfo>());
        List<Callable<Boolean>> callableList = new ArrayList<>(taskSummaryList.size());
        for (final TaskSummary taskSummary : taskSummaryList) {

            // Each callable adds into the shared synchronized set; its Boolean result is only a
            // marker of success.
            callableList.add(new Callable<Boolean>() {

                @Override
                public Boolean call() throws Exception {
                    todoList.add(getTodoInfo(taskSummary));
                    return Boolean.TRUE;
                }

            });
        }
        try {
            MultiThreadHandler.executeMultiThread(3, callableList);
        } catch (Exception e) {
            log.error(new WorkflowException(e).getLocalizedMessage());
        }

        // Copied from a HashSet, so order does not follow taskSummaryList.
        return new ArrayList<>(todoList);

    }

    /**
     * Combines fields from the task summary with the task's process variables. Variables come from
     * the shared cache or, on a miss, from a cloned engine, and are then stored in the cache. Two
     * threads missing the same id at once both fetch, and the later put wins.
     */
    private TodoInfo getTodoInfo(TaskSummary taskSummary) throws WorkflowException {
        long taskId = taskSummary.getId();
        Map<String, Object> taskVariables = taskLRUCacheMap.get(taskId);
        if (taskVariables == null) {
            taskVariables = getEngine().cloneEngine().getTaskVariables(taskId);
            taskLRUCacheMap.put(taskId, taskVariables);
        }

        TodoInfo todo = new TodoInfo();

        todo.setTaskId(taskSummary.getId());
        todo.setTaskName(taskSummary.getName());
        // The owner is the current user rather than a value of the task, matching the
        // potential-owner query in findTodoList.
        todo.setTaskOwnerId(getUserId());
        todo.setProcessId(taskSummary.getProcessId());
        todo.setProcessInstanceId(taskSummary.getProcessInstanceId());
        todo.setTaskStartTime(taskSummary.getActivationTime());
        todo.setStatus(taskSummary.getStatus().name());

        BaseProcessVariables baseVariables = new BaseProcessVariables(taskVariables);

        // Text variables are passed through getUnescapeXmlString, reversing the entity escaping
        // that getEscapeXmlString applies; null or empty values become empty strings.
        todo.setProcessType(VariablesConverter.getUnescapeXmlString(baseVariables.getProcessType()));

        todo.setApplyNo(VariablesConverter.getUnescapeXmlString(baseVariables.getApplyNo()));

        // Multi-valued variables contribute only their first element, and a null or empty array
        // gives an empty string.
        String[] applyDescriptions = baseVariables.getApplyDescription();
        if (applyDescriptions == null || applyDescriptions.length == 0) {
            todo.setApplyDescription("");
        } else {
            todo.setApplyDescription(VariablesConverter.getUnescapeXmlString(applyDescriptions[0]));
        }

        todo.setApplicantId(VariablesConverter.getUnescapeXmlString(baseVariables.getApplicantId()));
        todo.setTaskOwnerGroupId(VariablesConverter.getUnescapeXmlString(baseVariables.getGroupId()));
        todo.setApplyDate(baseVariables.getApplyDate());
        todo.setUserTaskType(VariablesConverter.getUnescapeXmlString(baseVariables.getUserTaskType()));

        String[] jsonData = baseVariables.getJsonData();
        if (jsonData == null || jsonData.length == 0) {
            todo.setJsonData("");
        } else {
            todo.setJsonData(VariablesConverter.getUnescapeXmlString(jsonData[0]));
        }
        
        return todo;
    }
    
    /**
     * Reads task content through the task service directly, without the cache that getTodoInfo
     * uses.
     */
    public Map<String, Object> getTaskVariables(long taskId) {
        return getTaskService().getTaskContent(taskId);
    }

}
