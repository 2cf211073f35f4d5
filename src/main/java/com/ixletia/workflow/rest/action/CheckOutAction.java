/*
 * Claims, releases and delegates human tasks through the task service. checkOut reads the task's
 * status and actual owner, then either starts the task for the executor or confirms that the
 * executor already owns it. In every other case it throws WorkflowException. release and delegate
 * pass straight through to the task service and return true whenever that call does not throw.
 */
package com.ixletia.workflow.rest.action;

import com.ixletia.workflow.exception.WorkflowException;
import com.ixletia.workflow.rest.RemoteRuntimeEngineWrapper;

import org.kie.api.task.TaskService;
import org.kie.api.task.model.Status;
import org.kie.api.task.model.Task;
import org.kie.api.task.model.TaskData;

public class CheckOutAction extends BaseAction {
	
	public CheckOutAction(RemoteRuntimeEngineWrapper wrapper) {
		super(wrapper);
	}

	public boolean release(long taskId, String executorId){
		TaskService taskService = getTaskService();
		taskService.release(taskId, executorId);
		return true;
	}

	public boolean delegate(long taskId, String executorId, String targetExecutorId) {
		TaskService taskService = getTaskService();
		taskService.delegate(taskId, executorId, targetExecutorId);
		return true;
	}
	
	public Task checkOut(long taskId, String executorId) throws WorkflowException {
		TaskService taskService = getTaskService();
		Task task = taskService.getTaskById(taskId);
		if (task == null) {
			log.error("Task[" + taskId + "] not found, please check task id.");
			// A null task means the server has no task with this id. The message tells the user
			// the task may already be done and asks them to reload the pending list.
			throw new WorkflowException("該工作已被完成，請重新讀取待簽工作");
		}
		TaskData taskData = task.getTaskData();
		Status status = taskData.getStatus();
		// a Ready task has no actual owner yet
		String ownerId = taskData.getActualOwner() == null ? null : taskData.getActualOwner().getId();

		switch (status) {
		case Reserved:
			if (executorId.equals(ownerId)) {
				taskService.start(taskId, executorId);
			} else {
				log.error("executorId : " + executorId + " no permission to checkout. owner is " + ownerId);
				throw new WorkflowException("無權限處理該工作");
			}
			break;
		case Ready:
			taskService.start(taskId, executorId);
			break;
		// An InProgress task is not started again. Its owner can check it out repeatedly and gets
		// the same task back, which is why checkIn can call checkOut on a task that is already
		// started.
		case InProgress:
			if (!executorId.equals(ownerId)) {
				log.error("This task ownerId is " + ownerId + ".");
				throw new WorkflowException("無權限處理該工作");
			}
			break;
		// Any other status, such as Completed, Suspended or Exited, is refused for every executor.
		default:
			log.error("executorId : " + executorId + " no permission to checkout.");
			throw new WorkflowException("無權限處理該工作");
		}
		return task;
	}
}
