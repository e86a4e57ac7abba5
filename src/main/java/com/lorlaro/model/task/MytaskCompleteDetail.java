/*
 * Holds what one completed task yields: its id, gains, name and a separate Tid, all as Strings
 * that default to null.
 */
package com.lorlaro.model.task;

public class MytaskCompleteDetail {
    private String taskId;
    private String gains;
    private String tname;
    /**
     * Tid is kept apart from taskId, and nothing here links or compares the two values.
     */
    private String Tid;

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setGains(String gains) {
        this.gains = gains;
    }

    public String getGains() {
        return gains;
    }

    public void setTname(String tname) {
        this.tname = tname;
    }

    public String getTname() {
        return tname;
    }

    public void setTid(String Tid) {
        this.Tid = Tid;
    }

    public String getTid() {
        return Tid;
    }
}
