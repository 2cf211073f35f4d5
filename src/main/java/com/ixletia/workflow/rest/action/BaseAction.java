/*
 * Base for the action classes. Each action holds the engine wrapper passed to its constructor and
 * reaches the task service, KIE session, audit log service and user id only through that wrapper.
 * The logger is named after the concrete subclass, because getClass() is resolved on the runtime
 * object.
 */
package com.ixletia.workflow.rest.action;

import com.ixletia.workflow.rest.RemoteRuntimeEngineWrapper;

import org.jbpm.process.audit.AuditLogService;
import org.kie.api.runtime.KieSession;
import org.kie.api.task.TaskService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseAction {
	
	protected final Logger log = LoggerFactory.getLogger(getClass());

	private RemoteRuntimeEngineWrapper engine;

	public BaseAction(RemoteRuntimeEngineWrapper engine) {
		this.engine = engine;
	}
	
	public RemoteRuntimeEngineWrapper getEngine() {
		return this.engine;
	}

	protected TaskService getTaskService() {
		return getEngine().getTaskService();
	}

	protected KieSession getKieSession() {
		return getEngine().getKieSession();
	}

	protected AuditLogService getAuditLogService() {
		return getEngine().getAuditLogService();
	}
	
	protected String getUserId() {
		return getEngine().getUserId();
	}

}
