/*
 * Join request states, each storing in value the same text as its constant name.
 */
package com.fenroza.app;

public enum JoinRequestStatus {

    BLANK("BLANK"),

    REQUESTED("REQUESTED"),

    REQUEST_RECEIVED("REQUEST_RECEIVED"),

    APPROVED("APPROVED"),

    REJECT("REJECT");

    public String value;

    JoinRequestStatus(String value) {
        this.value = value;
    }
}
