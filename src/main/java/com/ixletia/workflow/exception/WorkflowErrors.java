/*
 * Names the workflow layer's failure kinds: remote engine creation, a missing connection URL, an
 * unknown process instance ID, and task completion refused because of checkout state.
 */
package com.ixletia.workflow.exception;

public enum WorkflowErrors {

    /**
     * 建立遠端連線時失敗
     */
    REMOTE_ENGINE_CREATE_FAIL,
    
    /**
     * 未輸入連線URL
     */
    REMOTE_ENGINE_URL_NOT_FOUND,
    
    /**
     * 流程執行個體ID未找到
     */
    PROCESS_INSTANCE_ID_NOT_FOUND,
    
    /**
     * 未領取任務，無權完成
     */
    TASK_CHECK_OUT_NO_PERMISSION,
    
    /**
     * 任務已領取，但領取人非您，無權完成
     */
    TASK_CHECK_OUT_NO_PERMISSION_IN_PROGRESS,
    
    /**
     * 任務已領取，但保留人非您，無權完成
     */
    TASK_CHECK_OUT_NO_PERMISSION_RESERVED;
}
