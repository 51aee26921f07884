/*
 * Base type for units of work; subclasses put their work in execute.
 */
package com.baidu.sso.task;

/**
 * A unit of background work run by TaskExecutor.
 */
public abstract class Task {
    public abstract void execute();
}
