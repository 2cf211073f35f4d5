/*
 * Adapts a KIE remote runtime engine to the WorkflowRestFacade interface. The constructor passes
 * the configuration to RemoteRuntimeEngine and then builds four action objects, each given this
 * engine. Every facade call is forwarded unchanged to one of them: process start and abort, task
 * check-out, task check-in, or queries. The connection settings sit in write-once fields that
 * RestEngineFactory fills right after construction, and cloneEngine reads them back to build a new
 * engine with the same settings.
 */
package com.ixletia.workflow.rest;

import com.ixletia.workflow.exception.WorkflowException;
import com.ixletia.workflow.model.TodoInfo;
import com.ixletia.workflow.rest.action.CheckInAction;
import com.ixletia.workflow.rest.action.CheckOutAction;
import com.ixletia.workflow.rest.action.ProcessAction;
import com.ixletia.workflow.rest.action.QueryAction;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.kie.api.runtime.manager.audit.ProcessInstanceLog;
import org.kie.api.runtime.process.ProcessInstance;
import org.kie.api.task.model.Task;
import org.kie.services.client.api.command.RemoteConfiguration;
import org.kie.services.client.api.command.RemoteRuntimeEngine;

/**
 * Because it is both a RemoteRuntimeEngine and the facade, one object is passed to the actions and
 * also handed back to callers.
 */
public class RemoteRuntimeEngineWrapper extends RemoteRuntimeEngine implements WorkflowRestFacade {

    /**
     * These six fields keep the factory's arguments so that cloneEngine and the getters can read
     * them back; serverIp is the raw value, not the built URL.
     */
    private String serverIp;
    private String deploymentId;
    private String userId;
    private String password;
    private Integer timeout;
    private Boolean isRestSSL;

    /**
     * Built in initialize; each facade method below delegates to one of these four.
     */
    private ProcessAction process;
    private CheckInAction checkIn;
    private CheckOutAction checkOut;
    private QueryAction query;

    /**
     * initialize runs after super, so the base engine is configured before the actions receive
     * this, while the six setting fields are still null.
     */
    public RemoteRuntimeEngineWrapper(RemoteConfiguration configuration) {
        super(configuration);
        this.initialize();
    }

    /**
     * Because it is protected and called from the constructor, an override runs before a
     * subclass's own field initializers.
     */
    protected void initialize() {
        process = new ProcessAction(this);
        checkIn = new CheckInAction(this);
        checkOut = new CheckOutAction(this);
        query = new QueryAction(this);
    }

    /**
     * Write-once: the value is taken only while the field is still null, so a second call is
     * ignored, while passing null leaves the field open for a later call. The other five setters
     * follow the same rule.
     */
    protected void setServerIp(String serverIp) {
        if (this.serverIp == null) {
            this.serverIp = serverIp;
        }
    }

    protected void setDeploymentId(String deploymentId) {
        if (this.deploymentId == null) {
            this.deploymentId = deploymentId;
        }
    }

    protected void setUserId(String userId) {
        if (this.userId == null) {
            this.userId = userId;
        }
    }

    protected void setPassword(String password) {
        if (this.password == null) {
            this.password = password;
        }
    }

    protected void setTimeout(Integer timeout) {
        if (this.timeout == null) {
            this.timeout = timeout;
        }
    }

    protected void setIsRestSSL(Boolean isRestSSL) {
        if (this.isRestSSL == null) {
            this.isRestSSL = isRestSSL;
        }
    }

    /**
     * Reads the stored settings, so timeout and isRestSSL must already be set; an engine built
     * through the constructor without the setters would throw NullPointerException when unboxing
     * them. The result is a separate engine built from these values.
     */
    @Override
    public WorkflowRestFacade cloneEngine() throws WorkflowException {
        return RestEngineFactory.createRemoteEngine(serverIp, deploymentId, timeout.intValue(), isRestSSL.booleanValue(), this.getUserId(), this.getPassword());
    }

    /**
     * Returns the stored login instead of reading it from the remote configuration.
     */
    @Override
    public String getUserId() {
        return this.userId;
    }

    @Override
    public String getPassword() {
        return this.password;
    }

    /**
     * Returns serverIp as the caller gave it, with or without a scheme, not the URL built from it.
     */
    @Override
    public String getServerIp() {
        return this.serverIp;
    }

    /* Process */
    @Override
    public ProcessInstance startProcess(String processType, Map<String, Object> variables) {
        // Forwards to the process action; as with every facade method below, no checks or logging
        // are added here.
        return process.startProcess(processType, variables);
    }

    @Override
    public boolean abortProcessInstance(long processInstanceId) throws WorkflowException {
        return process.abortProcessInstance(processInstanceId);
    }

    @Override
    public Map<Long, Boolean> abortProcessInstances(Collection<Long> processInstanceIds) throws WorkflowException {
        return process.abortProcessInstances(processInstanceIds);
    }

    /**
     * The apply-number aborts come in root, all and related forms; which instances each one picks
     * is decided in the process action.
     */
    @Override
    public boolean abortRootProcessInstanceByProcessTypeAndApplyNo(String processType, String applyNo) throws WorkflowException {
        return process.abortRootProcessInstanceByProcessTypeAndApplyNo(processType, applyNo);
    }

    @Override
    public Map<Long, Boolean> abortProcessInstancesByProcessTypeAndApplyNo(String processType, String applyNo) throws WorkflowException {
        return process.abortProcessInstancesByProcessTypeAndApplyNo(processType, applyNo);
    }

    /**
     * Returns a nested map keyed by an outer instance ID; how that outer key is chosen is left to
     * the process action.
     */
    @Override
    public Map<Long, Map<Long, Boolean>> abortRelatedProcessInstancesByProcessTypeAndApplyNo(String processType, String applyNo) throws WorkflowException {
        return process.abortRelatedProcessInstancesByProcessTypeAndApplyNo(processType, applyNo);
    }

    @Override
    public Map<Long, Boolean> abortProcessInstancesByApplyNo(String applyNo) throws WorkflowException {
        return process.abortProcessInstancesByApplyNo(applyNo);
    }

    @Override
    public Map<Long, Map<Long, Boolean>> abortRelatedProcessInstancesByApplyNo(String applyNo) throws WorkflowException {
        return process.abortRelatedProcessInstancesByApplyNo(applyNo);
    }

    @Override
    public Map<Long, Map<Long, Boolean>> abortRelatedProcessInstances(Collection<Long> processInstanceIds) throws WorkflowException {
        return process.abortRelatedProcessInstances(processInstanceIds);
    }

    @Override
    public Map<Long, Boolean> abortRelatedProcessInstances(long processInstanceId) throws WorkflowException {
        return process.abortRelatedProcessInstances(processInstanceId);
    }

    @Override
    public Map<Long, Boolean> abortParentProcessInstances(long processInstanceId) throws WorkflowException {
        return process.abortParentProcessInstances(processInstanceId);
    }

    @Override
    public Map<Long, Boolean> abortSubProcessInstances(long processInstanceId) throws WorkflowException {
        return process.abortSubProcessInstances(processInstanceId);
    }

    @Override
    public Boolean abortRootProcessInstance(long processInstanceId) throws WorkflowException {
        return process.abortRootProcessInstance(processInstanceId);
    }

    /* CheckOut */
    @Override
    public boolean release(long taskId, String userId) {
        // release, delegate and checkOut all go to the same CheckOutAction instance.
        return checkOut.release(taskId, userId);
    }

    @Override
    public boolean delegate(long taskId, String userId, String targetUserId) {
        return checkOut.delegate(taskId, userId, targetUserId);
    }

    /**
     * WorkflowException is unchecked, so these throws clauses document which calls raise it rather
     * than enforce it.
     */
    @Override
    public Task checkOut(long taskId, String userId) throws WorkflowException {
        return checkOut.checkOut(taskId, userId);
    }

    /* CheckIn */
    @Override
    public boolean checkIn(long taskId, String userId, String result, String remark) throws WorkflowException {
        // The three checkIn overloads differ only in whether result, remark and extra variables
        // are passed, and all reach the same CheckInAction.
        return checkIn.checkIn(taskId, userId, result, remark);
    }

    @Override
    public boolean checkIn(long taskId, String userId, String result, String remark, Map<String, Object> variables) throws WorkflowException {
        return checkIn.checkIn(taskId, userId, result, remark, variables);
    }

    @Override
    public boolean checkIn(long taskId, String userId, Map<String, Object> variables) throws WorkflowException {
        return checkIn.checkIn(taskId, userId, variables);
    }

    /**
     * The batch forms take a collection of task IDs and return a Long-to-Boolean map built by the
     * check-in action.
     */
    @Override
    public Map<Long, Boolean> batchCheckIn(Collection<Long> taskIds, String userId, String result, String remark) {
        return checkIn.batchCheckIn(taskIds, userId, result, remark);
    }

    @Override
    public Map<Long, Boolean> batchCheckIn(Collection<Long> taskIds, String userId, String result, String remark, Map<String, Object> variables) {
        return checkIn.batchCheckIn(taskIds, userId, result, remark, variables);
    }

    @Override
    public boolean countersign(long taskId, String userId, String[] countersignUsers, String result, String remark) throws WorkflowException {
        // countersign and notify also go through the check-in action, passing the extra user array
        // along with result and remark.
        return checkIn.countersign(taskId, userId, countersignUsers, result, remark);
    }

    @Override
    public boolean countersign(long taskId, String userId, String[] countersignUsers, String result, String remark, Map<String, Object> variables) throws WorkflowException {
        return checkIn.countersign(taskId, userId, countersignUsers, result, remark, variables);
    }

    @Override
    public boolean notify(long taskId, String userId, String[] notifyUsers, String result, String remark) throws WorkflowException {
        return checkIn.notify(taskId, userId, notifyUsers, result, remark);
    }

    @Override
    public boolean notify(long taskId, String userId, String[] notifyUsers, String result, String remark, Map<String, Object> variables) throws WorkflowException {
        return checkIn.notify(taskId, userId, notifyUsers, result, remark, variables);
    }

    /* Query */
    @Override
    public List<? extends ProcessInstanceLog> findProcessInstances() {
        // Calls the same query method as findProcessInstanceLogs below, so the two differ only in
        // name.
        return query.findProcessInstanceLogs();
    }

    @Override
    public List<TodoInfo> findTodoList() {
        return query.findTodoList();
    }

    @Override
    public Map<String, Object> getTaskVariables(long taskId) {
        return query.getTaskVariables(taskId);
    }

    @Override
    public List<? extends ProcessInstanceLog> findProcessInstanceLogs() {
        return query.findProcessInstanceLogs();
    }

    /**
     * Unlike the other queries, this returns the concrete org.jbpm audit log type, which is why it
     * is fully qualified next to the imported interface.
     */
    @Override
    public List<org.jbpm.process.audit.ProcessInstanceLog> findActiveProcessInstances(String processType) {
        return query.findActiveProcessInstances(processType);
    }

    @Override
    public ProcessInstanceLog findProcessInstanceLog(long processInstanceId) {
        return query.findProcessInstanceLog(processInstanceId);
    }

    @Override
    public long findRootProcessInstanceId(long processInstanceId) {
        return query.findRootProcessInstanceId(processInstanceId);
    }

    @Override
    public List<Long> findAllRelationProcessInstanceIds(long processInstanceId) {
        // The relation, parent and sub ID lookups share their names with the process action's
        // abort methods.
        return query.findAllRelationProcessInstanceIds(processInstanceId);
    }

    @Override
    public List<Long> findAllParentProcessInstanceIds(long processInstanceId) {
        return query.findAllParentProcessInstanceIds(processInstanceId);
    }

    @Override
    public List<Long> findAllSubProcessInstanceIds(long processInstanceId) {
        return query.findAllSubProcessInstanceIds(processInstanceId);
    }

    @Override
    public List<Long> findProcessInstanceIdsByProcessTypeAndApplyNo(String processType, String applyNo) {
        return query.findProcessInstanceIdsByProcessTypeAndApplyNo(processType, applyNo);
    }

    @Override
    public List<Long> findActiveProcessInstanceIdsByProcessTypeAndApplyNo(String processType, String applyNo) {
        return query.findActiveProcessInstanceIdsByProcessTypeAndApplyNo(processType, applyNo);
    }

    @Override
    public List<Long> findInactiveProcessInstanceIdsByProcessTypeAndApplyNo(String processType, String applyNo) {
        return query.findInactiveProcessInstanceIdsByProcessTypeAndApplyNo(processType, applyNo);
    }

    @Override
    public List<Long> findProcessInstanceIdsByApplyNo(String applyNo) {
        return query.findProcessInstanceIdsByApplyNo(applyNo);
    }

    @Override
    public List<Long> findActiveProcessInstanceIdsByApplyNo(String applyNo) {
        return query.findActiveProcessInstanceIdsByApplyNo(applyNo);
    }

    @Override
    public List<Long> findInactiveProcessInstanceIdsByApplyNo(String applyNo) {
        return query.findInactiveProcessInstanceIdsByApplyNo(applyNo);
    }

    @Override
    public List<Long> findProcessInstanceIdsByProcessType(String processType) {
        return query.findProcessInstanceIdsByProcessType(processType);
    }

    @Override
    public List<Long> findActiveProcessInstanceIdsByProcessType(String processType) {
        return query.findActiveProcessInstanceIdsByProcessType(processType);
    }

    @Override
    public List<Long> findInactiveProcessInstanceIdsByProcessType(String processType) {
        return query.findInactiveProcessInstanceIdsByProcessType(processType);
    }

    @Override
    public List<Long> findProcessInstanceIdsByVariable(String variableName, String variableValue, boolean active) {
        // The active flag is passed straight through; the separate Active and Inactive methods
        // above fix that choice by name instead.
        return query.findProcessInstanceIdsByVariable(variableName, variableValue, active);
    }

}
