package com.fenroza.app;

/**
 * Posted on the event bus when a group chat message arrived.
 */
public class MeetupMessageNotificationEvent {
}
