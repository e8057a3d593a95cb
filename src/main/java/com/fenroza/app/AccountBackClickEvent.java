package com.fenroza.app;

/**
 * Posted on the event bus when the back button was pressed on the account tab.
 */
public class AccountBackClickEvent {
}
