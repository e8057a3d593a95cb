/*
 * Callback that receives the new on or off state after a toggle.
 */
package com.fenroza.app;

public interface ToggleListener {
    void onToggle(boolean on);
}
