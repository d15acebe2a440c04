/*
 * Keeps one process-wide instance; its public list of gallery picks is shared by every caller of
 * getInstance, so all status screens read and write the same list.
 */
package com.chat.android.status.controller;

import java.util.List;

/**
 * What the status screens share while the app runs.
 */
public class StatusData {

    private static final StatusData instance = new StatusData();
    /**
     * The gallery items picked for a new status, until it is posted or dropped.
     */
    public List<String> selectedGalleryItems;

    public static StatusData getInstance() {
        return instance;
    }
}
