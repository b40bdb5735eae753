/*
 * A mutable int and boolean pair, both public fields, that a task receives as its message.
 */
package com.selnedor.lib.model;

/**
 * What a background task is asked to do: type selects the work, flag is its option (for
 * AppListTask, whether system apps are included).
 */
public class TaskMessage {
    public int type;
    public boolean flag;

    public TaskMessage(int type, boolean flag) {
        this.type = type;
        this.flag = flag;
    }
}
