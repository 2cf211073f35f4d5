/*
 * Completes human tasks on the remote engine. Every single-task path ends in checkIn(taskId,
 * executorId, variables), which checks the task out through the engine and then completes it with
 * the variables converted for REST. The result and comment overloads, countersign and notify each
 * add fixed keys to a copy of the caller's extra data. batchCheckIn runs single check-ins in
 * parallel on cloned engines and collects an outcome for each task.
 */
package com.ixletia.workflow.rest.action;

import com.ixletia.workflow.exception.WorkflowException;
import com.ixletia.workflow.rest.RemoteRuntimeEngineWrapper;
import com.ixletia.workflow.rest.WorkflowRestFacade;
import com.ixletia.workflow.util.MultiThreadHandler;
import com.ixletia.workflow.util.VariablesConverter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import org.kie.api.task.TaskService;

public class CheckInAction extends BaseAction {

	public CheckInAction(RemoteRuntimeEngineWrapper wrapper) {
		super(wrapper);
	}

	public boolean checkIn(long taskId, String executorId, String result, String comment) throws WorkflowException {
		return checkIn(taskId, executorId, result, comment, new HashMap<String, Object>(0));
	}

	public boolean checkIn(long taskId, String executorId, String result, String comment,
			Map<String, Object> extraData) throws WorkflowException {
		// Copying first leaves the caller's map unchanged. The fixed keys then overwrite any
		// entries of the same name the caller passed. The comment goes in a one-element array,
		// while the result stays a plain string.
		Map<String, Object> variables = new HashMap<>(extraData);
		variables.put("comment", new String[] { comment });
		variables.put("result", result);
		return checkIn(taskId, executorId, variables);
	}

	public boolean checkIn(long taskId, String executorId, Map<String, Object> extraData) throws WorkflowException {
		// The task is checked out before it is completed. If checkout throws, complete is never
		// attempted and the WorkflowException reaches the caller.
		getEngine().checkOut(taskId, executorId);
		TaskService taskService = getTaskService();
		// The method returns true whenever complete returns, so a failure shows up only as an
		// exception and false is never returned.
		taskService.complete(taskId, executorId, VariablesConverter.processRestFlowMap(extraData));
		return true;
	}

	public Map<Long, Boolean> batchCheckIn(Collection<Long> taskIds, String executorId, String result, String comment) {

		return batchCheckIn(taskIds, executorId, result, comment, new HashMap<String, Object>(0));
	}

	public Map<Long, Boolean> batchCheckIn(Collection<Long> taskIds, String executorId, String result, String comment,
			Map<String, Object> extraData) {

		// several worker threads put into it at once
		final Map<Long, Boolean> resultMap = new ConcurrentHashMap<>(taskIds.size());
		final List<Callable<Boolean>> callableList = new ArrayList<>(taskIds.size());

		for (final Long taskId : taskIds) {
			callableList.add(new Callable<Boolean>() {
				public Boolean call() throws Exception {
					// each task is checked in on its own engine copy
					WorkflowRestFacade engine = getEngine().cloneEngine();
					// A task whose check-in throws leaves call() before the put, so it gets no map
					// entry. For example, three ids where the second throws give a map with at
					// most two keys, and callers can spot the failure by the missing key.
					Boolean checkedIn = engine.checkIn(taskId, executorId, result, comment, extraData);
					resultMap.put(taskId, checkedIn);
					return true;
				}
			});
		}
		try {
			MultiThreadHandler.executeMultiThread(5, callableList);
		} catch (Exception e) {
			// Failures from the handler are logged, not rethrown, so the caller still receives
			// whatever entries were put.
			log.error(new WorkflowException(e).getLocalizedMessage());
		}

		return resultMap;
	}

	public boolean countersign(long taskId, String executorId, String[] countersignExecutorIds, String result,
			String comment) throws WorkflowException {
		return countersign(taskId, executorId, countersignExecutorIds, result, comment, new HashMap<String, Object>(0));
	}

	public boolean countersign(long taskId, String executorId, String[] countersignExecutorIds, String result,
			String comment, Map<String, Object> extraData) throws WorkflowException {

		Map<String, Object> variables = new HashMap<>(extraData);

		// The countersign ids go in as the array the caller passed. Only the comment is wrapped in
		// a new array.
		variables.put("countersigns", countersignExecutorIds);
		variables.put("comment", new String[] { comment });
		variables.put("result", result);
		return checkIn(taskId, executorId, variables);
	}

	public boolean notify(long taskId, String executorId, String[] notifyExecutorIds, String result, String comment)
			throws WorkflowException {
		return notify(taskId, executorId, notifyExecutorIds, result, comment, new HashMap<String, Object>(0));
	}

	public boolean notify(long taskId, String executorId, String[] notifyExecutorIds, String result, String comment,
			Map<String, Object> extraData) throws WorkflowException {
		Map<String, Object> variables = new HashMap<>(extraData);

		// This builds the same variables as countersign, except that the target ids go under
		// "notifys".
		variables.put("notifys", notifyExecutorIds);
		variables.put("comment", new String[] { comment });
		variables.put("result", result);
		return checkIn(taskId, executorId, variables);
	}

}
