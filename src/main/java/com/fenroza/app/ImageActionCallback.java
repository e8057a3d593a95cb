/*
 * Callback for selecting or removing an item by position, or resetting.
 */
package com.fenroza.app;

public interface ImageActionCallback
{
    void onSelected(int position);

    void onRemoved(int position);
    void onReset();
}
