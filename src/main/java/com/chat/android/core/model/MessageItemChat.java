/*
 * A plain mutable holder for one chat message: its ids, text, sender and receiver, delivery state,
 * and the paths and counters of any file transfer. Nothing is checked or derived. Every field
 * starts as null, false or 0 and holds whatever the last setter gave it. TextMessage fills the
 * ids, text and timestamp of an outgoing message, and FileUploadDownloadManager reads the message
 * id and both paths to start a download.
 */
package com.chat.android.core.model;

/**
 * One chat message as the chat list and the message DB hold it. The type is the chat type
 * ("single" or "group") the row is stored under.
 */
public class MessageItemChat {
    /**
     * When TextMessage builds the item, docId has the form from-to and messageId the form
     * docId-timestamp.
     */
    private String messageId, docId, type, receiverId, textMessage, deliveryStatus, senderName, senderMsisdn,
            groupName, chatFileServerPath, downloadingPath;
    /**
     * All three are false until set, and TextMessage sets only isSelf.
     */
    private boolean isSelf, isBlocked, isSecretChat;
    /**
     * Milliseconds, as taken from System.currentTimeMillis by TextMessage.
     */
    private long timeStamp;
    /**
     * Plain ints with no range check, so a value of 0 is also what an item that was never set
     * holds.
     */
    private int uploadDownloadProgress, uploadStatus, downloadStatus, downloadId;

    public String getMessageId() { return messageId; }
    public void setMessageId(String messageId) { this.messageId = messageId; }
    public String getDocId() { return docId; }
    public void setDocId(String docId) { this.docId = docId; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getReceiverId() { return receiverId; }
    public void setReceiverId(String receiverId) { this.receiverId = receiverId; }
    public String getTextMessage() { return textMessage; }
    public void setTextMessage(String textMessage) { this.textMessage = textMessage; }
    public String getDeliveryStatus() { return deliveryStatus; }
    public void setDeliveryStatus(String deliveryStatus) { this.deliveryStatus = deliveryStatus; }
    public String getSenderName() { return senderName; }
    public void setSenderName(String senderName) { this.senderName = senderName; }
    public String getSenderMsisdn() { return senderMsisdn; }
    public void setSenderMsisdn(String senderMsisdn) { this.senderMsisdn = senderMsisdn; }
    public String getGroupName() { return groupName; }
    public void setGroupName(String groupName) { this.groupName = groupName; }
    public String getChatFileServerPath() { return chatFileServerPath; }
    public void setChatFileServerPath(String chatFileServerPath) { this.chatFileServerPath = chatFileServerPath; }
    public String getDownloadingPath() { return downloadingPath; }
    public void setDownloadingPath(String downloadingPath) { this.downloadingPath = downloadingPath; }
    public boolean isSelf() { return isSelf; }
    public void setIsSelf(boolean isSelf) { this.isSelf = isSelf; }
    public boolean isBlocked() { return isBlocked; }
    public void setisBlocked(boolean isBlocked) { this.isBlocked = isBlocked; }
    public boolean isSecretChat() { return isSecretChat; }
    public void setSecretChat(boolean isSecretChat) { this.isSecretChat = isSecretChat; }
    public long getTimeStamp() { return timeStamp; }
    public void setTimeStamp(long timeStamp) { this.timeStamp = timeStamp; }
    public int getUploadDownloadProgress() { return uploadDownloadProgress; }
    public void setUploadDownloadProgress(int progress) { this.uploadDownloadProgress = progress; }
    public int getUploadStatus() { return uploadStatus; }
    public void setUploadStatus(int uploadStatus) { this.uploadStatus = uploadStatus; }
    public int getDownloadStatus() { return downloadStatus; }
    public void setDownloadStatus(int downloadStatus) { this.downloadStatus = downloadStatus; }
    public int getDownloadId() { return downloadId; }
    public void setDownloadId(int downloadId) { this.downloadId = downloadId; }

    @Override
    public String toString() {
        // Shows only the id, type and receiver, for example MessageItemChat{u1-u2-1000, single, to
        // u2}; the text is left out.
        return "MessageItemChat{" + messageId + ", " + type + ", to " + receiverId + "}";
    }
}
