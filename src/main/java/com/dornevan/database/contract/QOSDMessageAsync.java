package com.dornevan.database.contract;

/**
 * A message sent to the user by the back office (GetMessages), kept on the device: sender,
 * subject, body, priority (N normal, H high), when it was sent (epoch seconds) and when the user
 * read it (display text; null while unread).
 */
public class QOSDMessageAsync {

    public static final String PRIORITY_NORMAL = "N";
    public static final String PRIORITY_HIGH = "H";

    private int messageId;
    private String senderName;
    private String subject;
    private String body;
    private String priority = PRIORITY_NORMAL;
    private long sentDateEpoch;
    private String readDate;
    /** The server marked it deleted (hidden). */
    private boolean deleted;

    public int getMessageId() {
        return messageId;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getPriority() {
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public boolean isHighPriority() {
        return PRIORITY_HIGH.equalsIgnoreCase(priority);
    }

    public long getSentDateEpoch() {
        return sentDateEpoch;
    }

    public void setSentDateEpoch(long sentDateEpoch) {
        this.sentDateEpoch = sentDateEpoch;
    }

    public String getReadDate() {
        return readDate;
    }

    public void setReadDate(String readDate) {
        this.readDate = readDate;
    }

    public boolean isRead() {
        return readDate != null && !readDate.isEmpty();
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    @Override
    public String toString() {
        return subject != null && !subject.isEmpty() ? subject : body;
    }
}
