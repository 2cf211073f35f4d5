/*
 * Declares the operations a client runs against a remote process engine: starting and aborting
 * process instances, claiming and completing human tasks, and querying audit logs and the links
 * between parent, sub and root instances. Per the type comment, task work is meant to follow a
 * fixed order: read the to-do list, check a task out by its id, then check it in, optionally
 * sending it on to countersigners or notify targets. The abort methods differ only in how they
 * find their targets, either by id, by process type and apply number, by apply number alone, or by
 * walking parent, sub or related instances from one id. The accessors expose the login details and
 * the session, task and audit services behind these operations.
 */
package com.ixletia.workflow.rest;

import com.ixletia.workflow.exception.WorkflowException;
import com.ixletia.workflow.model.TodoInfo;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.jbpm.process.audit.AuditLogService;
import org.kie.api.runtime.KieSession;
import org.kie.api.runtime.manager.audit.ProcessInstanceLog;
import org.kie.api.runtime.process.ProcessInstance;
import org.kie.api.task.TaskService;
import org.kie.api.task.model.Task;

/**
 * RemoteRuntimeEngine 並非單純的 KieSession + TaskService, 在restful API中無法管理會話，
 * 所以這裡面的所有方法都將建立在 checkout、checkin作為標準以確保 KieSession、TaskService 與服務器
 * 的數據相保持同步。<br>
 * 最簡單的方法就是查詢待辦清單($todoList$)，然後根據$todoItem$的id去接待辦事項($checkOut$)。<br>
 * <hr>
 * <li>接件: checkOut - 檢視待辦事項並接下該件簽核</li><br/>
 * <li>退件: release - 我接件之後又不想做了，退給給大家</li><br/>
 * <li>代理: delegate - 委伴給別人處理</li><br/>
 * <li>簽核: checkIn - 某事項進行良好的簽核，並結束該事項</li><br/>
 * <li>會辦: countersign - 簽核完畢後將會辦給某人再簽</li><br/>
 * <li>通知: notify - 簽核完畢後通知給某些人</li><br/>
 *
 */
public interface WorkflowRestFacade {
	
	/**
	 * CheckInAction.batchCheckIn calls a method of this name on its engine once per task, inside
	 * each worker thread, so every concurrent check-in runs on its own instance instead of sharing
	 * one.
	 */
	WorkflowRestFacade cloneEngine() throws WorkflowException;
	
	/**
	 * 取得登入用戶資訊
	 */
	public String getUserId();

	public String getPassword();

	public String getServerIp();

	/**
	 * The three service getters are what BaseAction's protected getters read from its engine, so
	 * every action class reaches the session, the task service and the audit log through these.
	 */
	public KieSession getKieSession();

	public TaskService getTaskService();

	public AuditLogService getAuditLogService();

	/**
	 * 以$processId$啟動流程，變數會先轉換成 rest 可傳送的格式
	 */
	public ProcessInstance startProcess(String processId, Map<String, Object> variables);

	/**
	 * 流程結束
	 */
	public boolean abortProcessInstance(long processInstanceId) throws WorkflowException;

	/**
	 * 大量流程結束
	 */
	public Map<Long, Boolean> abortProcessInstances(Collection<Long> processInstanceIds) throws WorkflowException;
	
	/**
	 *  流程結束，以流程類型+申請根號去尋找實體
	 */
	public boolean abortRootProcessInstanceByProcessTypeAndApplyNo(String processType, String applyNo)
			throws WorkflowException;

	/**
	 * 大量流程結束，以流程類型+申請根號去尋找實體
	 */
	public Map<Long, Boolean> abortProcessInstancesByProcessTypeAndApplyNo(String processType,
			String applyNo) throws WorkflowException;

	/**
	 * 大量流程結束，以流程類型+申請根號去尋找實體，並順便把衍生的子流程也一並殺掉
	 */
	public Map<Long, Map<Long, Boolean>> abortRelatedProcessInstancesByProcessTypeAndApplyNo(String processType,
			String applyNo) throws WorkflowException;

	/**
	 * 大量流程結束，以申請跟號去尋找實體
	 */
	public Map<Long, Boolean> abortProcessInstancesByApplyNo(String applyNo) throws WorkflowException;

	/**
	 * 大量流程結束，以申請跟號去尋找實體，並順便把衍生的子流程也一並殺掉
	 */
	public Map<Long, Map<Long, Boolean>> abortRelatedProcessInstancesByApplyNo(String applyNo)
			throws WorkflowException;
	
	/**
	 * 大量流程結束，並順便把衍生的子流程也一並殺掉 
	 */
	public Map<Long, Map<Long, Boolean>> abortRelatedProcessInstances(Collection<Long> processInstanceIds)
			throws WorkflowException;

	/**
	 * 流程結束，並順便把衍生的子流程也一並殺掉 
	 */
	public Map<Long, Boolean> abortRelatedProcessInstances(long processInstanceId) throws WorkflowException;
	
	/**
	 * 流程結束，連父流程也一起結束掉
	 */
	public Map<Long, Boolean> abortParentProcessInstances(long processInstanceId) throws WorkflowException;
	
	/**
	 * 流程結束，連子流程也一起結束掉
	 */
	public Map<Long, Boolean> abortSubProcessInstances(long processInstanceId) throws WorkflowException;
	
	/**
	 * 流程結束，連根流程也一起結束掉
	 */
	public Boolean abortRootProcessInstance(long processInstanceId) throws WorkflowException;

	/* 工作接件與退件 */
	public boolean release(long taskId, String executorId);

	/**
	 * 工作代理
	 */
	public boolean delegate(long taskId, String executorId, String targetExecutorId);
	
	/**
	 * 工作接件，若是parent大家都可以，若有owner就只有那個執行者能收件，接件後其他人就不能做
	 */
	public Task checkOut(long taskId, String executorId) throws WorkflowException;

	/**
	 * 單筆工作簽核，強制要求要有 $comment$ 和 $result$
	 */
	public boolean checkIn(long taskId, String executorId, String result, String comment) throws WorkflowException;

	/**
	 * 單筆工作簽核，強制要求要有 $comment$ 和 $result$
	 */
	public boolean checkIn(long taskId, String executorId, String result, String comment, Map<String, Object> extraData)
			throws WorkflowException;
	

	/**
	 * This form takes no separate result or comment. In CheckInAction the map is sent as the
	 * task's output variables after conversion, and the result and comment overloads build this
	 * map themselves before calling the matching three-argument method.
	 */
	public boolean checkIn(long taskId, String executorId, Map<String, Object> extraData)
			throws WorkflowException;

	/**
	 * 批次工作簽核，強制要求要有 $comment$ 和 $result$
	 */
	public Map<Long, Boolean> batchCheckIn(Collection<Long> taskIds, String executorId, String result, String comment);

	/**
	 * 批次工作簽核，強制要求要有 $comment$ 和 $result$
	 */
	public Map<Long, Boolean> batchCheckIn(Collection<Long> taskIds, String executorId, String result, String comment,
			Map<String, Object> extraData);

	/**
	 * 單筆工作簽核，強制要求要有 $comment$ 和 $result$ 再加上 $countersigns$
	 */
	public boolean countersign(long taskId, String executorId, String[] countersignExecutorIds, String result,
			String comment, Map<String, Object> extraData) throws WorkflowException;

	/**
	 * 單筆工作簽核，強制要求要有 $comment$ 和 $result$ 再加上 $countersigns$
	 */
	public boolean countersign(long taskId, String executorId, String[] countersignExecutorIds, String result,
			String comment) throws WorkflowException;

	/**
	 * 單筆工作簽核，強制要求要有 $comment$ 和 $result$ 再加上 $notifys$
	 */
	public boolean notify(long taskId, String executorId, String[] notifyExecutorIds, String result, String comment,
			Map<String, Object> extraData) throws WorkflowException;

	/**
	 * 單筆工作簽核，強制要求要有 $comment$ 和 $result$ 再加上 $notifys$
	 */
	public boolean notify(long taskId, String executorId, String[] notifyExecutorIds, String result, String comment)
			throws WorkflowException;

	// 取得 ProcessInstance
	public List<? extends ProcessInstanceLog> findProcessInstances();

	// 取得待辦清單
	public List<TodoInfo> findTodoList();

	// 取得歷史節點資訊
	public Map<String, Object> getTaskVariables(long taskId);

	// 取得歷史流程資訊
	public ProcessInstanceLog findProcessInstanceLog(long processInstanceId);

	public List<? extends ProcessInstanceLog> findProcessInstanceLogs();

	/**
	 * Unlike the other log queries, this one returns the concrete jBPM audit log class rather than
	 * the KIE API interface, and it takes a process id string instead of an instance id.
	 */
	public List<org.jbpm.process.audit.ProcessInstanceLog> findActiveProcessInstances(String processId);

	/**
	 * 根據該事件找到這條流程的根
	 */
	public long findRootProcessInstanceId(long processInstanceId);

	/**
	 * 找到這個事件的所有衍生流程或是源頭流程
	 */
	public List<Long> findAllRelationProcessInstanceIds(long processInstanceId);

	/**
	 * 往源頭方向走去，找到所有的源頭流程
	 */
	public List<Long> findAllParentProcessInstanceIds(long processInstanceId);

	/**
	 * 往流程方向走去，找到所有的衍生流程
	 */
	public List<Long> findAllSubProcessInstanceIds(long processInstanceId);

	/**
	 * 用過執行單號跟流程類型去找到 流程的歷史資訊
	 */
	public List<Long> findProcessInstanceIdsByProcessTypeAndApplyNo(String processType, String applyNo);

	/**
	 * 用過執行單號跟流程類型去找到 流程的歷史資訊，並且只找出那些正宗、未被其他事件所緜延的流程
	 */
	public List<Long> findActiveProcessInstanceIdsByProcessTypeAndApplyNo(String processType, String applyNo);

	/**
	 * 用過執行單號跟流程類型去找到 流程的歷史資訊，並且只找出那些正宗、已被其他事件所緜延的流程
	 */
	public List<Long> findInactiveProcessInstanceIdsByProcessTypeAndApplyNo(String processType, String applyNo);

	/**
	 * 用過執行單號去找到 流程的歷史資訊
	 */
	public List<Long> findProcessInstanceIdsByApplyNo(String applyNo);

	/**
	 * 用過執行單號去找到 流程的歷史資訊，並且只找出那些正宗、未被其他事件所緜延的流程
	 */
	public List<Long> findActiveProcessInstanceIdsByApplyNo(String applyNo);

	/**
	 * 用過執行單號去找到 流程的歷史資訊，並且只找出那些正宗、已被其他事件所緜延的流程
	 */
	public List<Long> findInactiveProcessInstanceIdsByApplyNo(String applyNo);

	/**
	 * 用流程類型去找到 流程的歷史資訊
	 */
	public List<Long> findProcessInstanceIdsByProcessType(String processType);

	/**
	 * 用流程類型去找到 流程的歷史資訊，並且只找出那些正宗、未被其他事件所緜延的流程
	 */
	public List<Long> findActiveProcessInstanceIdsByProcessType(String processType);

	/**
	 * 用流程類型去找到 流程的歷史資訊，並且只找出那些正宗、已被其他事件所緜延的流程
	 */
	public List<Long> findInactiveProcessInstanceIdsByProcessType(String processType);

	/**
	 * This is the only finder that matches on a process variable's name and string value rather
	 * than on process type or apply number. The active flag takes the place of the separate Active
	 * and Inactive method pairs used by the finders above.
	 */
	public List<Long> findProcessInstanceIdsByVariable(String name, String value, boolean active);
}
