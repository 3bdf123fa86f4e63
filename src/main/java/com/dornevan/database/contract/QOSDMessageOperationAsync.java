package com.dornevan.database.contract;

/**
 * An operation on a message to be sent to the server (SetMessageOperation): R read or D deleted,
 * when it was done (epoch seconds) and its state: U unsent, S sent.
 */
public class QOSDMessageOperationAsync {

    public static final String OPERATION_READ = "R";
    public static final String OPERATION_DELETED = "D";

    public static final String STATE_UNSENT = "U";
    public static final String STATE_SENT = "S";

    private long operationId;
    private int messageId;
    private String operation;
    private long operationDateEpoch;
    private String state = STATE_UNSENT;

    public QOSDMessageOperationAsync() {
    }

    /** A new unsent operation on the message, done now. */
    public QOSDMessageOperationAsync(String operation, QOSDMessageAsync message) {
        this.operation = operation;
        this.messageId = message.getMessageId();
        this.operationDateEpoch = System.currentTimeMillis() / 1000L;
    }

    public long getOperationId() {
        return operationId;
    }

    public void setOperationId(long operationId) {
        this.operationId = operationId;
    }

    public int getMessageId() {
        return messageId;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public long getOperationDateEpoch() {
        return operationDateEpoch;
    }

    public void setOperationDateEpoch(long operationDateEpoch) {
        this.operationDateEpoch = operationDateEpoch;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
