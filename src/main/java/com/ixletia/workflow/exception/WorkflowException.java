/*
 * Unchecked exception for workflow failures. Besides the usual message and cause forms, it can
 * carry an error code and message pair, and because it extends RuntimeException callers need not
 * declare it.
 */
package com.ixletia.workflow.exception;

public class WorkflowException extends RuntimeException {

    private static final long serialVersionUID = -401309542152156314L;

    /**
     * Only the (errCode, errMsg) constructor or the setters fill these two fields; every other
     * constructor leaves both null.
     */
    private String errCode;
    private String errMsg;

    public WorkflowException() {
        super();
    }

    public WorkflowException(String message, Throwable cause,
                    boolean enableSuppression,
                    boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }

    public WorkflowException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * errMsg also becomes the exception message, so getMessage and getErrMsg agree until setErrMsg
     * changes one of them.
     */
    public WorkflowException(String errCode, String errMsg) {
        super(errMsg);
        this.errCode = errCode;
        this.errMsg = errMsg;
    }

    public WorkflowException(String message) {
        super(message);
    }

    public WorkflowException(Throwable cause) {
        super(cause);
    }

    public String getErrCode() {
        return errCode;
    }

    public void setErrCode(String errCode) {
        this.errCode = errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }
}
