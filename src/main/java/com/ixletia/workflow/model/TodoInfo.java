package com.ixletia.workflow.model;

import java.util.Date;

/**
 * One entry of the todo list: the task itself, filled from its TaskSummary, and the apply data
 * read from the task's variables.
 */
public class TodoInfo {

    /* 任務資訊 */
    /**
     * 任務ID
     */
    private Long taskId;
    /**
     * 任務名稱
     */
    private String taskName;
    /**
     * 任務處理人ID
     */
    private String taskOwnerId;
    /**
     * 流程ID
     */
    private String processId;
    /**
     * 流程執行個體ID
     */
    private Long processInstanceId;
    /**
     * 任務開始時間
     */
    private Date taskStartTime;
    /**
     * 任務狀態
     */
    private String status;

    /* 申請資訊 */
    /**
     * 流程類型
     */
    private String processType;
    /**
     * 申請單號
     */
    private String applyNo;
    /**
     * 申請事由
     */
    private String applyDescription;
    /**
     * 申請人ID
     */
    private String applicantId;
    /**
     * 任務群組ID
     */
    private String taskOwnerGroupId;
    /**
     * 申請日期
     */
    private Date applyDate;
    /**
     * 使用者任務類型
     */
    private String userTaskType;
    /**
     * JSON資料
     */
    private String jsonData;

    public Long getTaskId() {
        return taskId;
    }

    public void setTaskId(Long taskId) {
        this.taskId = taskId;
    }

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    /**
     * In the tests the listing user, mary, appears here for a Ready task of her group.
     */
    public String getTaskOwnerId() {
        return taskOwnerId;
    }

    public void setTaskOwnerId(String taskOwnerId) {
        this.taskOwnerId = taskOwnerId;
    }

    public String getProcessId() {
        return processId;
    }

    public void setProcessId(String processId) {
        this.processId = processId;
    }

    /**
     * Boxed, so callers that compare it with == against a primitive long unbox it and need it set.
     */
    public Long getProcessInstanceId() {
        return processInstanceId;
    }

    public void setProcessInstanceId(Long processInstanceId) {
        this.processInstanceId = processInstanceId;
    }

    public Date getTaskStartTime() {
        return taskStartTime;
    }

    public void setTaskStartTime(Date taskStartTime) {
        this.taskStartTime = taskStartTime;
    }

    /**
     * Holds the task status as text; the tests read values such as Ready and Reserved here.
     */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getProcessType() {
        return processType;
    }

    public void setProcessType(String processType) {
        this.processType = processType;
    }

    public String getApplyNo() {
        return applyNo;
    }

    public void setApplyNo(String applyNo) {
        this.applyNo = applyNo;
    }

    /**
     * A single string, while the start variables carry the description as a String array; in the
     * tests a one-element array holding a<b&c comes back here as a<b&c, unescaped.
     */
    public String getApplyDescription() {
        return applyDescription;
    }

    public void setApplyDescription(String applyDescription) {
        this.applyDescription = applyDescription;
    }

    public String getApplicantId() {
        return applicantId;
    }

    public void setApplicantId(String applicantId) {
        this.applicantId = applicantId;
    }

    /**
     * In the tests this holds the group given as groupId at process start, e.g. approvers.
     */
    public String getTaskOwnerGroupId() {
        return taskOwnerGroupId;
    }

    public void setTaskOwnerGroupId(String taskOwnerGroupId) {
        this.taskOwnerGroupId = taskOwnerGroupId;
    }

    /**
     * The tests compare it with the start date through toString only, so precision below one
     * second is not relied on.
     */
    public Date getApplyDate() {
        return applyDate;
    }

    public void setApplyDate(Date applyDate) {
        this.applyDate = applyDate;
    }

    /**
     * The tests read NORMAL as given at start, and COUNTERSIGN or NOTIFY for follow-up tasks.
     */
    public String getUserTaskType() {
        return userTaskType;
    }

    public void setUserTaskType(String userTaskType) {
        this.userTaskType = userTaskType;
    }

    /**
     * A single string, filled in the tests from the one-element jsonData array given at start.
     */
    public String getJsonData() {
        return jsonData;
    }

    public void setJsonData(String jsonData) {
        this.jsonData = jsonData;
    }

}
