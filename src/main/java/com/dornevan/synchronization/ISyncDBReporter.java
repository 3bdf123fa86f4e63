package com.dornevan.synchronization;

import com.dornevan.web.QuatenusWSUtils;

/**
 * A web service listener that also keeps a log of what a synchronization did. Each report method
 * stores one message with its severity and returns the id of the stored row (-1 when it could not
 * be stored).
 */
public interface ISyncDBReporter extends QuatenusWSUtils.onWebServiceResult {

    long report(String message);

    long reportError(String message);

    long reportDebug(String message);

    long reportInformation(String message);

    long reportWarning(String message);
}
