/*
 * Callback contract with one no-argument notification, onChanged, for change events.
 */
package com.dramenia.client.ui.widget;

public interface LiveEventListener {
    void onChanged();
}
