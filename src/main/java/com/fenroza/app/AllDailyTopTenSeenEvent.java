package com.fenroza.app;

/**
 * Posted on the event bus when every daily top-ten story was seen.
 */
public class AllDailyTopTenSeenEvent {
}
