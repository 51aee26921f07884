/*
 * Mutable record that EventDatabase maps to and from one row of its events table. The id is filled
 * in by insert or query and is the key deleteEvents uses; status and type are the columns its
 * queries filter on.
 */
package com.baidu.sso.model;

/**
 * One stored stats record: its row id, type, JSON content and upload status.
 */
public class StatEvent {
    private long id;
    private int eventType;
    private String content;
    private int status;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getEventType() {
        return eventType;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
