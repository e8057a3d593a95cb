/*
 * Holds one mutable int position, initially the constructor's value.
 */
package com.fenroza.app;

public final class ListPosition {

    int positon = 0;

    public final int getPositon() {
        return positon;
    }

    public final void setPositon(int positon) {
        this.positon = positon;
    }

    public ListPosition(int positon) {
        this.positon = positon;
    }
}
