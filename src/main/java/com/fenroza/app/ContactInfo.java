/*
 * Mutable pair of a contact's name and number, set in the constructor and replaceable with
 * setters; neither value is checked.
 */
package com.fenroza.app;

public final class ContactInfo {
    private String name;
    private String number;

    public ContactInfo(String name, String number) {
        this.name = name;
        this.number = number;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }
}
