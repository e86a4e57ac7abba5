/*
 * Describes one task entry for this package's MytaskBean: id, explanation, completion flag, gains,
 * name and nature, each a String that starts null.
 */
package com.lorlaro.model.user;

public class MytaskDetail {
    /**
     * This class has the same fields as com.lorlaro.model.task.MytaskDetail but is a separate
     * type.
     */
    private String taskId;
    private String taskExplain;
    /**
     * The completion flag is text, so callers test it by string comparison and must treat null as
     * unset.
     */
    private String isOk;
    private String gains;
    private String tname;
    /**
     * taskNature is free text too, and nothing here restricts it to a fixed set of values.
     */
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
