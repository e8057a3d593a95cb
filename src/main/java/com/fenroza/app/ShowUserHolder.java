/*
 * Holds one showUser flag, set by the constructor and changeable later through setShowUser.
 */
package com.fenroza.app;

public final class ShowUserHolder {
    boolean showUser;

    public final boolean isShowUser() {
        return this.showUser;
    }

    public final void setShowUser(boolean showUser) {
        this.showUser = showUser;
    }

    public ShowUserHolder(boolean showUser) {
        this.showUser = showUser;
    }
}
