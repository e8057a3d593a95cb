package com.fenroza.app;

/**
 * Posted on the event bus when a chat request arrived.
 */
public class ChatRequestEvent {
}
