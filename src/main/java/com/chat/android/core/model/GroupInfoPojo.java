/*
 * Carries a single flag, which stays false until setLiveGroup is called.
 */
package com.chat.android.core.model;

/**
 * What the app knows of a group it is in.
 */
public class GroupInfoPojo {
    private boolean isLiveGroup;

    /**
     * False once this user has left or been removed from the group.
     */
    public boolean isLiveGroup() { return isLiveGroup; }
    public void setLiveGroup(boolean isLiveGroup) { this.isLiveGroup = isLiveGroup; }
}
