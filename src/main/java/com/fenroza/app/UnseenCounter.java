/*
 * Carries either an unseen-message count or a refresh flag; whichever constructor is used, the
 * other field keeps its default of 0 or false.
 */
package com.fenroza.app;

public final class UnseenCounter {
    public int unseenMessages = 0;
    public boolean refreshFlag = false;

    public UnseenCounter(int unseenMessages) {
        this.unseenMessages = unseenMessages;
    }

    public UnseenCounter(boolean refreshFlag) {
        this.refreshFlag = refreshFlag;
    }
}
