/*
 * Stores a relaying error, returning a long, and returns all stored errors.
 */
package com.pelsavan.interfaces.manager;

import com.pelsavan.dos.RelayingError;

import java.util.List;

public interface IRelayingErrorManager {
    long insert(RelayingError error);
    List<RelayingError>getAll();
}
