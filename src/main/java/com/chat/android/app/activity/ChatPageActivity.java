package com.chat.android.app.activity;

import com.chat.android.core.CoreActivity;

/**
 * A plain screen: its own work is not part of these files.
 */
public class ChatPageActivity extends CoreActivity {}
