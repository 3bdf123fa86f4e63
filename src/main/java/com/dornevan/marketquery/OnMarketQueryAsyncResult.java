package com.dornevan.marketquery;

/**
 * Receives the outcome of a new-version check, on a background thread.
 */
public interface OnMarketQueryAsyncResult {

    /** The server answered; result says whether a newer version exists. */
    void onResultSuccess(MarketQueryResult result);

    /** The check could not be made (no server, unknown package, unreadable reply). */
    void onResultFail(String message);
}
