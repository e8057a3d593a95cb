package com.fenroza.app;

import com.google.gson.annotations.SerializedName;

/**
 * One @mention in a text, as the server stores it in "user_mentions": the mentioned user's id, the
 * start offset and length of the mention in the text, and its type ("USER").
 */
public class Mention {
    @SerializedName("id")
    public String userId;
    public int offset;
    public int length;
    public String type;

    public Mention(String userId, int offset, int length, String type) {
        this.userId = userId;
        this.offset = offset;
        this.length = length;
        this.type = type;
    }
}
