/*
 * Membership states, each storing in value a string matching its constant name.
 */
package com.fenroza.app;

public enum MembershipStatus {

    REQUESTED("REQUESTED"),

    APPROVED("APPROVED"),

    REVOKED("REVOKED"),

    REJECT("REJECT"),

    LEFT("LEFT");

    public String value;

    MembershipStatus(String value) {
        this.value = value;
    }
}
