/*
 * Describes one entry in the task list held by this package's MytaskBean: id, explanation,
 * completion flag, gains, name and nature, all stored as Strings.
 */
package com.lorlaro.model.task;

public class MytaskDetail {
    /**
     * This class has the same fields as com.lorlaro.model.user.MytaskDetail but is a distinct type
     * and cannot be swapped for it.
     */
    private String taskId;
    private String taskExplain;
    /**
     * isOk is text, not a boolean, so callers compare it against whatever values the server sends;
     * null means it was never set.
     */
    private String isOk;
    /**
     * gains is text as well, so summing rewards needs parsing first.
     */
    private String gains;
    private String tname;
    private String taskNature;

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getTaskExplain() {
        return taskExplain;
    }

    public void setTaskExplain(String taskExplain) {
        this.taskExplain = taskExplain;
    }

    public String getIsOk() {
        return isOk;
    }

    public void setIsOk(String isOk) {
        this.isOk = isOk;
    }

    public String getGains() {
        return gains;
    }

    public void setGains(String gains) {
        this.gains = gains;
    }

    public String getTname() {
        return tname;
    }

    public void setTname(String tname) {
        this.tname = tname;
    }

    public String getTaskNature() {
        return taskNature;
    }

    public void setTaskNature(String taskNature) {
        this.taskNature = taskNature;
    }
}
