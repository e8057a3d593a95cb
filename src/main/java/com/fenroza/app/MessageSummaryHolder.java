/*
 * Wraps one ChatSummary that the constructor sets and the getter returns; nothing here changes it
 * afterwards.
 */
package com.fenroza.app;

public final class MessageSummaryHolder {
    private ChatSummary messageSummaryModel;

    public final ChatSummary getMessageSummaryModel() {
        return this.messageSummaryModel;
    }

    public MessageSummaryHolder(ChatSummary messageSummaryModel) {
        this.messageSummaryModel = messageSummaryModel;
    }
}
