/*
 * A plain bean: private fields with matching getters and setters, and no logic. StatusUtil fills
 * it from status JSON and writes it back out, and StatusDB stores lists of it.
 */
package com.chat.android.status.model;

/**
 * One status a user posted: a text on a colour, or a picture, kept for 24 hours.
 */
public class StatusModel {
    /**
     * docId is the key that the database calls and server events use (setViewed, setAck,
     * deleteStatus). When JSON leaves it out it is built as userId-id, for example u2-1.
     */
    private String id, docId, userId, textstatus_color_code, textstatus_caption, imageUrl;
    /**
     * Filled from time_uploaded; the posting client in StartApp sends System.currentTimeMillis(),
     * so the value is in milliseconds.
     */
    private long timeUploaded;
    /**
     * isTextstatus selects between the colour-and-caption fields and imageUrl. isUploaded defaults
     * to false until an upload or a fetch sets it.
     */
    private boolean isTextstatus, isUploaded;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getDocId() { return docId; }
    public void setDocId(String docId) { this.docId = docId; }
    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getTextstatus_color_code() { return textstatus_color_code; }
    public void setTextstatus_color_code(String colorCode) { this.textstatus_color_code = colorCode; }
    public String getTextstatus_caption() { return textstatus_caption; }
    public void setTextstatus_caption(String caption) { this.textstatus_caption = caption; }
    public String getImageUrl() { return imageUrl; }
    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
    public long getTimeUploaded() { return timeUploaded; }
    public void setTimeUploaded(long timeUploaded) { this.timeUploaded = timeUploaded; }
    public boolean isTextstatus() { return isTextstatus; }
    public void setTextstatus(boolean isTextstatus) { this.isTextstatus = isTextstatus; }
    /** Whether an own status has been sent to the server. */
    public boolean isUploaded() { return isUploaded; }
    public void setUploaded(boolean isUploaded) { this.isUploaded = isUploaded; }
}
