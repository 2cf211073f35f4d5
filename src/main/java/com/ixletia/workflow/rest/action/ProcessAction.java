/*
 * Starts and aborts process instances on the remote engine. Every abort runs through
 * abortProcessInstance, which turns a missing instance into WorkflowException. The bulk forms
 * first collect ids through the engine's finders, by type and apply number, by apply number, by
 * type, or by walking related, parent or sub instances. Walked ids are filtered to drop instances
 * that have ended, and the rest are aborted in ascending id order. The nested-map forms key each
 * starting id to the per-instance results for its related tree.
 */
package com.ixletia.workflow.rest.action;

import com.ixletia.workflow.exception.WorkflowException;
import com.ixletia.workflow.rest.RemoteRuntimeEngineWrapper;
import com.ixletia.workflow.util.VariablesConverter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.kie.api.runtime.KieSession;
import org.kie.api.runtime.manager.audit.ProcessInstanceLog;
import org.kie.api.runtime.process.ProcessInstance;
import org.kie.services.client.api.command.exception.RemoteApiException;

public class ProcessAction extends BaseAction {

	public ProcessAction(RemoteRuntimeEngineWrapper wrapper) {
		super(wrapper);
	}

	public ProcessInstance startProcess(String processId, Map<String, Object> variables) {
		KieSession kieSession = getKieSession();
		// Variables are converted by VariablesConverter before the start command is sent, just as
		// CheckInAction converts them before completing a task.
		return kieSession.startProcess(processId, VariablesConverter.processRestFlowMap(variables));
	}

	public boolean abortProcessInstance(long processInstanceId) throws WorkflowException {
		try {
			KieSession kieSession = getKieSession();
			kieSession.abortProcessInstance(processInstanceId);
			return true;
		} catch (IllegalArgumentException | RemoteApiException e) {
			log.error("Process instance id[" + processInstanceId + "] not found");
			throw new WorkflowException("該流程未找到");
		}
	}

	/**
	 * Ids are aborted in ascending order: a sub-process is started after its parent, so the parent
	 * is aborted before its sub-processes. Every value put is true. The first failure throws out
	 * of the loop, so earlier aborts stay done but the partial map is never returned. An empty
	 * collection gives an empty map.
	 */
	public Map<Long, Boolean> abortProcessInstances(Collection<Long> processInstanceIds) throws WorkflowException {
		Map<Long, Boolean> resultMap = new HashMap<>();
		List<Long> sortedProcessInstanceIds = new ArrayList<Long>(processInstanceIds);
		Collections.sort(sortedProcessInstanceIds);
		for (Long processInstanceId : sortedProcessInstanceIds) {
			resultMap.put(processInstanceId, abortProcessInstance(processInstanceId));
		}
		return resultMap;
	}
		
	public boolean abortRootProcessInstanceByProcessTypeAndApplyNo(String processType, String applyNo) throws WorkflowException {
		List<Long> activeProcessInstanceIds = getEngine().findActiveProcessInstanceIdsByProcessTypeAndApplyNo(processType, applyNo);
		// only the first active instance is used to locate the root
		for( Long processInstanceId : activeProcessInstanceIds ){
			return abortProcessInstance(getEngine().findRootProcessInstanceId(processInstanceId));
		}
		// When the finder returns no ids there is nothing to abort, and true is still returned.
		return true;
	}	
	
	public Map<Long, Boolean> abortProcessInstancesByProcessTypeAndApplyNo(String processType, String applyNo) throws WorkflowException {
		// Exactly the ids the finder returns are aborted, without following any relations. The
		// Related variant below also reaches linked instances.
		List<Long> processInstanceIds = getEngine().findActiveProcessInstanceIdsByProcessTypeAndApplyNo(processType, applyNo);
		return abortProcessInstances(processInstanceIds);
	}
	
	public Map<Long, Map<Long, Boolean>>  abortRelatedProcessInstancesByProcessTypeAndApplyNo(String processType, String applyNo) throws WorkflowException{
		List<Long> processInstanceIds = getEngine().findActiveProcessInstanceIdsByProcessTypeAndApplyNo(processType, applyNo);
		return abortRelatedProcessInstances(processInstanceIds);
	}
	
	public Map<Long, Boolean> abortProcessInstancesByApplyNo(String applyNo) throws WorkflowException {
		List<Long> processInstanceIds = getEngine().findActiveProcessInstanceIdsByApplyNo(applyNo);
		return abortProcessInstances(processInstanceIds);
	}
	
	public Map<Long, Map<Long, Boolean>> abortRelatedProcessInstancesByApplyNo(String applyNo) throws WorkflowException {
		List<Long> processInstanceIds = getEngine().findActiveProcessInstanceIdsByApplyNo(applyNo);
		return abortRelatedProcessInstances(processInstanceIds);
	}
	
	public Map<Long, Boolean> abortProcessInstancesByProcessType(String processType) throws WorkflowException {
		List<Long> processInstanceIds = getEngine().findActiveProcessInstanceIdsByProcessType(processType);
		return abortProcessInstances(processInstanceIds);
	}
	
	public Map<Long, Map<Long, Boolean>> abortRelatedProcessInstances(Collection<Long> processInstanceIds) throws WorkflowException {
		// LinkedHashSet drops duplicate ids and keeps input order. An id whose tree an earlier id
		// has already aborted is skipped and gets no entry, so each tree is aborted once.
		// For example, ids 7, 7, 9 give two entries, or one when 9 is 7's sub-process.
		Set<Long> uniqueProcessInstanceIds = new LinkedHashSet<Long>(processInstanceIds);
		Set<Long> abortedIds = new HashSet<Long>();
		Map<Long, Map<Long, Boolean>> resultMap = new HashMap<Long, Map<Long, Boolean>>(uniqueProcessInstanceIds.size());
		for (Long processInstanceId : uniqueProcessInstanceIds) {
			if (abortedIds.contains(processInstanceId)) {
				continue;
			}
			Map<Long, Boolean> relatedResult = abortRelatedProcessInstances(processInstanceId.longValue());
			abortedIds.addAll(relatedResult.keySet());
			resultMap.put(processInstanceId, relatedResult);
		}
		return resultMap;
	}
	
	public Map<Long, Map<Long, Boolean>> abortRelatedProcessInstancesByProcessType(String processType) throws WorkflowException {
		List<Long> processInstanceIds = getEngine().findActiveProcessInstanceIdsByProcessType(processType);
		return abortRelatedProcessInstances(processInstanceIds);
	}

	public Map<Long, Boolean> abortRelatedProcessInstances(long processInstanceId) throws WorkflowException {
		// The relation ids may include instances that have ended, and activeOnly removes them
		// before aborting. If every instance in the tree has ended, the result is an empty map.
		Collection<Long> processInstanceIds = getEngine().findAllRelationProcessInstanceIds(processInstanceId);
		return abortProcessInstances(activeOnly(processInstanceIds));
	}
	
	public Map<Long, Boolean> abortParentProcessInstances(long processInstanceId) throws WorkflowException {
		Collection<Long> processInstanceIds = getEngine().findAllParentProcessInstanceIds(processInstanceId);
		return abortProcessInstances(activeOnly(processInstanceIds));
	}
	
	public Map<Long, Boolean> abortSubProcessInstances(long processInstanceId) throws WorkflowException {
		Collection<Long> processInstanceIds = getEngine().findAllSubProcessInstanceIds(processInstanceId);
		return abortProcessInstances(activeOnly(processInstanceIds));
	}
	
	/**
	 * Leaves out the ids whose instances have ended (completed or aborted), since aborting one
	 * fails. An id without a log is kept.
	 */
	private List<Long> activeOnly(Collection<Long> processInstanceIds) {
		List<Long> activeProcessInstanceIds = new ArrayList<Long>();
		for (Long processInstanceId : processInstanceIds) {
			ProcessInstanceLog processInstanceLog = getEngine().findProcessInstanceLog(processInstanceId);
			if (processInstanceLog == null || processInstanceLog.getStatus() == ProcessInstance.STATE_ACTIVE) {
				activeProcessInstanceIds.add(processInstanceId);
			}
		}
		return activeProcessInstanceIds;
	}

	public Boolean abortRootProcessInstance(long processInstanceId) throws WorkflowException {
		// Only the root is aborted here, and unlike the parent, sub and related forms its status
		// is not checked first.
		long rootProcessInstanceId = getEngine().findRootProcessInstanceId(processInstanceId);
		return abortProcessInstance(rootProcessInstanceId);
	}
	
	
}
