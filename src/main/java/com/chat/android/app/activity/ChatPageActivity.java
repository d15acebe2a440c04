package com.chat.android.app.activity;

import com.chat.android.core.CoreActivity;

/**
 * The chat screen; the chat notification's reply action fills an intent for it.
 */
public class ChatPageActivity extends CoreActivity {}
