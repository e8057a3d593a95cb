package com.fenroza.app;

/**
 * Posted on the event bus when the home tab is to be shown.
 */
public class HomeEvent {
}
