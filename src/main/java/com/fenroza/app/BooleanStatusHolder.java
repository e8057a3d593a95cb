/*
 * Wraps one Boolean status, which may be null; only the constructor sets it, and nothing here
 * changes it afterwards.
 */
package com.fenroza.app;

public final class BooleanStatusHolder {
    private Boolean status;

    public final Boolean getStatus() {
        return this.status;
    }

    public BooleanStatusHolder(Boolean status) {
        this.status = status;
    }
}
