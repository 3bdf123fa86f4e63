/*
 * Callbacks reporting each sync step's start by label, then overall completion.
 */
package com.lorlarel.sync;

public interface ISynchronizationEventsListener {

    void onSynchronizationStarted(String item);
    void onSynchronizationFinished(boolean success);

}
