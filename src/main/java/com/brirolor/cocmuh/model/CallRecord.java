/*
 * A mutable bean for one call. It is filled by setters and written by CallRecordsDB.insert, whose
 * columns map one to one onto these fields.
 */
package com.brirolor.cocmuh.model;

/**
 * One door-station call as written to the call records database.
 * type: "0" incoming, "1" outgoing; status: "0" not answered, "1" answered;
 * unlock: "1" when the door was opened during the call; callDuration in milliseconds.
 */
public class CallRecord {

    /**
     * Null until set; ContentValues then stores a SQL NULL for the account column.
     */
    private String account;
    private String client;
    private String callName;
    private String callTime;
    /**
     * The text codes default to "0", so a record that is never updated is saved as an incoming,
     * unanswered call with no unlock.
     */
    private String type = "0";
    private String status = "0";
    /**
     * Stays 0 until set, so a record saved without a duration shows zero milliseconds.
     */
    private long callDuration;
    private String unlock = "0";

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getClient() {
        return client;
    }

    public void setClient(String client) {
        this.client = client;
    }

    public String getCallName() {
        return callName;
    }

    public void setCallName(String callName) {
        this.callName = callName;
    }

    public String getCallTime() {
        return callTime;
    }

    public void setCallTime(String callTime) {
        this.callTime = callTime;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public long getCallDuration() {
        return callDuration;
    }

    public void setCallDuration(long callDuration) {
        this.callDuration = callDuration;
    }

    public String getUnlock() {
        return unlock;
    }

    public void setUnlock(String unlock) {
        this.unlock = unlock;
    }
}
