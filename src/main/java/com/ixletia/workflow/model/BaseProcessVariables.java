/*
 * Holds the variables a workflow instance carries: applicant and apply number, mail subjects and
 * contents for each outcome, countersign and notify user lists, the result, and REST callback URLs
 * and credentials. It can be built empty and filled through setters, or built from a map, in which
 * case the inherited setVariables passes the map to VariablesConverter to fill the fields. The
 * inherited toVariables goes the other way. Every field starts as null, and the getters and
 * setters neither check nor copy values.
 */
package com.ixletia.workflow.model;

import java.util.Date;
import java.util.Map;

/**
 * Extending the converter base lets instances move to and from a plain Map<String, Object> without
 * any per-field code in this class.
 */
public class BaseProcessVariables extends AbstractVariablesModelConverter {

    /* 基本參數 */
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
    private String[] applyDescription;
    /**
     * 申請人ID
     */
    private String applicantId;
    /**
     * 群組ID
     */
    private String groupId;
    /**
     * 申請日期
     */
    private Date applyDate;
    /**
     * JSON資料
     */
    private String[] jsonData;

    /* 格式訊息相關 */
    /**
     * 郵件主旨
     */
    private String[] mailSubject;
    /**
     * 郵件內容
     */
    private String[] mailContent;
    /**
     * 曾經駁回郵件主旨
     */
    private String[] everVerifyRejectMailSubject;
    /**
     * 曾經駁回郵件內容
     */
    private String[] everVerifyRejectMailContent;
    /**
     * 審核通過主旨
     */
    private String[] finalApprovalMailSubject;
    /**
     * 審核通過內容
     */
    private String[] finalApprovalMailContent;
    /**
     * 審核駁回主旨
     */
    private String[] finalRejectMailSubject;
    /**
     * 審核駁回內容
     */
    private String[] finalRejectMailContent;
    /**
     * 寄件失敗信件收件人
     */
    private String failMailTo;
    /**
     * 寄件失敗信件副本收件人
     */
    private String failMailCc;
    /**
     * 寄件失敗信件主旨
     */
    private String[] failMailSubject;
    /**
     * 寄件失敗信件內容
     */
    private String[] failMailContent;

    /* 流程變數相關 */
    /**
     * 加簽人員
     */
    private String[] countersigns;
    /**
     * 會簽人員
     */
    private String[] notifys;
    /**
     * 流程結果
     */
    private String result;
    /**
     * 使用者任務類型
     */
    private String userTaskType;

    /**
     * RestService失敗處理方式
     */
    private String restFailHandler;
    /**
     * RestService失敗處理任務名稱
     */
    private String restFailHandlerTaskName;
    /**
     * restFail發信主旨
     */
    private String[] restFailMailSubject;
    /**
     * restFail發信內容
     */
    private String[] restFailMailContent;

    /**
     * REST Service審核通過任務
     */
    private String restApprovalUrl;
    /**
     * REST Service審核退件任務
     */
    private String restRejectUrl;

    /**
     * REST Service 登入帳號
     */
    private String restUserName;
    /**
     * REST Service 登入密碼
     */
    private String restUserPassword;

    /**
     * Constructor
     */
    public BaseProcessVariables() {
    }

    /**
     * 將Map型態的參數轉換成物件本身
     * @param variables
     */
    public BaseProcessVariables(Map<String, Object> variables) {
        // Field initializers have already run before this call, so any field the conversion does
        // not set keeps its default null.
        this.setVariables(variables);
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
     * Returns the stored array itself, so a caller writing into it changes this object; the same
     * holds for every String[] getter below.
     */
    public String[] getApplyDescription() {
        return applyDescription;
    }

    /**
     * Keeps the caller's array by reference instead of copying it, so later changes to that array
     * show up here.
     */
    public void setApplyDescription(String[] applyDescription) {
        this.applyDescription = applyDescription;
    }

    public String getApplicantId() {
        return applicantId;
    }

    public void setApplicantId(String applicantId) {
        this.applicantId = applicantId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    /**
     * Date is mutable and is returned without copying, so calling setTime on the result alters the
     * stored apply date.
     */
    public Date getApplyDate() {
        return applyDate;
    }

    /**
     * Stores the given Date reference; null is accepted and clears the value.
     */
    public void setApplyDate(Date applyDate) {
        this.applyDate = applyDate;
    }

    /**
     * Holds JSON text as a String array; nothing in this class parses or validates it.
     */
    public String[] getJsonData() {
        return jsonData;
    }

    public void setJsonData(String[] jsonData) {
        this.jsonData = jsonData;
    }

    /**
     * Mail subject and content are separate arrays; nothing here checks that their lengths match
     * or that either is non-null.
     */
    public String[] getMailSubject() {
        return mailSubject;
    }

    public void setMailSubject(String[] mailSubject) {
        this.mailSubject = mailSubject;
    }

    public String[] getMailContent() {
        return mailContent;
    }

    public void setMailContent(String[] mailContent) {
        this.mailContent = mailContent;
    }

    public String[] getEverVerifyRejectMailSubject() {
        return everVerifyRejectMailSubject;
    }

    public void setEverVerifyRejectMailSubject(String[] everVerifyRejectMailSubject) {
        this.everVerifyRejectMailSubject = everVerifyRejectMailSubject;
    }

    public String[] getEverVerifyRejectMailContent() {
        return everVerifyRejectMailContent;
    }

    public void setEverVerifyRejectMailContent(String[] everVerifyRejectMailContent) {
        this.everVerifyRejectMailContent = everVerifyRejectMailContent;
    }

    public String[] getFinalApprovalMailSubject() {
        return finalApprovalMailSubject;
    }

    public void setFinalApprovalMailSubject(String[] finalApprovalMailSubject) {
        this.finalApprovalMailSubject = finalApprovalMailSubject;
    }

    public String[] getFinalApprovalMailContent() {
        return finalApprovalMailContent;
    }

    public void setFinalApprovalMailContent(String[] finalApprovalMailContent) {
        this.finalApprovalMailContent = finalApprovalMailContent;
    }

    public String[] getFinalRejectMailSubject() {
        return finalRejectMailSubject;
    }

    public void setFinalRejectMailSubject(String[] finalRejectMailSubject) {
        this.finalRejectMailSubject = finalRejectMailSubject;
    }

    public String[] getFinalRejectMailContent() {
        return finalRejectMailContent;
    }

    public void setFinalRejectMailContent(String[] finalRejectMailContent) {
        this.finalRejectMailContent = finalRejectMailContent;
    }

    /**
     * Fail-mail recipients are single Strings, unlike the subject and content arrays; this class
     * does not split several addresses.
     */
    public String getFailMailTo() {
        return failMailTo;
    }

    public void setFailMailTo(String failMailTo) {
        this.failMailTo = failMailTo;
    }

    public String getFailMailCc() {
        return failMailCc;
    }

    public void setFailMailCc(String failMailCc) {
        this.failMailCc = failMailCc;
    }

    public String[] getFailMailSubject() {
        return failMailSubject;
    }

    public void setFailMailSubject(String[] failMailSubject) {
        this.failMailSubject = failMailSubject;
    }

    public String[] getFailMailContent() {
        return failMailContent;
    }

    public void setFailMailContent(String[] failMailContent) {
        this.failMailContent = failMailContent;
    }

    /**
     * Countersign and notify user IDs are plain arrays; duplicates or null entries pass through
     * unchanged.
     */
    public String[] getCountersigns() {
        return countersigns;
    }

    public void setCountersigns(String[] countersigns) {
        this.countersigns = countersigns;
    }

    public String[] getNotifys() {
        return notifys;
    }

    public void setNotifys(String[] notifys) {
        this.notifys = notifys;
    }

    /**
     * The result is a free-form String; this class does not restrict it to any set of values.
     */
    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getUserTaskType() {
        return userTaskType;
    }

    public void setUserTaskType(String userTaskType) {
        this.userTaskType = userTaskType;
    }

    /**
     * restFailHandler and restFailHandlerTaskName are stored independently; nothing here requires
     * a task name when a handler is set.
     */
    public String getRestFailHandler() {
        return restFailHandler;
    }

    public void setRestFailHandler(String restFailHandler) {
        this.restFailHandler = restFailHandler;
    }

    public String getRestFailHandlerTaskName() {
        return restFailHandlerTaskName;
    }

    public void setRestFailHandlerTaskName(String restFailHandlerTaskName) {
        this.restFailHandlerTaskName = restFailHandlerTaskName;
    }

    /**
     * The restFail mail arrays are separate from failMailSubject and failMailContent, and each
     * pair is read and written on its own.
     */
    public String[] getRestFailMailSubject() {
        return restFailMailSubject;
    }

    public void setRestFailMailSubject(String[] restFailMailSubject) {
        this.restFailMailSubject = restFailMailSubject;
    }

    public String[] getRestFailMailContent() {
        return restFailMailContent;
    }

    public void setRestFailMailContent(String[] restFailMailContent) {
        this.restFailMailContent = restFailMailContent;
    }

    /**
     * The approval and reject URLs are stored as plain Strings and are not parsed as URLs here.
     */
    public String getRestApprovalUrl() {
        return restApprovalUrl;
    }

    public void setRestApprovalUrl(String restApprovalUrl) {
        this.restApprovalUrl = restApprovalUrl;
    }

    public String getRestRejectUrl() {
        return restRejectUrl;
    }

    public void setRestRejectUrl(String restRejectUrl) {
        this.restRejectUrl = restRejectUrl;
    }

    /**
     * The REST login name pairs with restUserPassword below; each setter updates only its own
     * field.
     */
    public String getRestUserName() {
        return restUserName;
    }

    public void setRestUserName(String restUserName) {
        this.restUserName = restUserName;
    }

    /**
     * The password is held and returned as plain text, with no masking in this class.
     */
    public String getRestUserPassword() {
        return restUserPassword;
    }

    public void setRestUserPassword(String restUserPassword) {
        this.restUserPassword = restUserPassword;
    }

}
