package com.fenroza.app;

/**
 * Posted on the event bus when the user created a first hashtag.
 */
public class FirstHashtagCreatedEvent {
}
