package com.fenroza.app;

/**
 * Languages the GIF API serves content in. The name is sent as the lang parameter and keys the
 * cached category lists.
 */
public enum Language {
    hindi, marathi, bengali, gujarati, telugu, tamil, malayalam, kannada
}
