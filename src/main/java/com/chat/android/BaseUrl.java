/*
 * Holds the chat server's base address as one shared constant.
 */
package com.chat.android;

public class BaseUrl {
     public static final String BASE_IP = "https://www.chatserver.example";
}
