package com.ixletia.workflow.util;

public enum UserTaskType {
    /** 正常, 无会签/传阅 */
    NORMAL,
    /** 会签 */
    COUNTERSIGN,
    /** 传阅 */
    NOTIFY
}
