/*
 * Plain field holder; besides the request, each row carries an Id, an UpdateId, the action date
 * and an operation status and message.
 */
package com.valtarex.sync;

/**
 * One row of the offline upload queue (table Updates): UpdateType 200 attachment, 201 work package,
 * 202 task; UpdateAction the kind of change; UpdateParam the request body as JSON.
 */
public class EnqueueData {
    public Long Id;
    public String UpdateId;
    public Integer UpdateType;
    public Integer UpdateAction;
    public String UpdateParam;
    public String ActionDate;
    public String OperationMessage;
    public Integer OperationStatus;
}
