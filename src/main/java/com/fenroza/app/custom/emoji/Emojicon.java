/*
 * Parcelable value holding an emoji as a string, built from a Unicode code point, a single char or
 * a string. Equality and hashing use only that string, so instances built in different ways are
 * equal when their text matches. The parcel constructor reads the fields in the order
 * writeToParcel writes them: int, char as an int, then the string.
 */
package com.fenroza.app.custom.emoji;

import android.os.Parcel;
import android.os.Parcelable;

public class Emojicon implements Parcelable{
    
    private int codePoint;
    private char character;
    public String emoji;

    public static Emojicon fromCodePoint(int codePoint) {
        Emojicon emoji = new Emojicon();
        // A code point in the Basic Multilingual Plane fits in one char and is cast directly. One
        // above it, such as U+1F600, needs the surrogate pair from toChars.
        if(Character.charCount(codePoint) == 1)
            emoji.emoji = String.valueOf((char) codePoint);
        else
            emoji.emoji = new String(Character.toChars(codePoint));
        return emoji;
    }

    public static Emojicon fromChar(char ch) {
        Emojicon emoji = new Emojicon();
        emoji.emoji = Character.toString(ch);
        return emoji;
    }

    public Emojicon(Parcel source) {
        codePoint = source.readInt();
        character = (char)source.readInt();
        emoji = source.readString();
    }

    private Emojicon() {
    }

    public Emojicon(String emoji) {
        this.emoji = emoji;
    }

    public static final Creator<Emojicon> CREATOR = new Creator<Emojicon>() {
        @Override
        public Emojicon createFromParcel(Parcel source) {
            return new Emojicon(source);
        }

        @Override
        public Emojicon[] newArray(int size) {
            return new Emojicon[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(codePoint);
        dest.writeInt(character);
        dest.writeString(emoji);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Emojicon && emoji.equals(((Emojicon)o).emoji);
    }

    @Override
    public int hashCode() {
        return emoji.hashCode();
    }
}
