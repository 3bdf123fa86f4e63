/*
 * Storage for RelayingError records with only the operations of IBaseDB.
 */
package com.pelsavan.interfaces.db;

import com.dornevan.basedb.interfaces.IBaseDB;
import com.pelsavan.dos.RelayingError;

public interface IRelayingErrorDB extends IBaseDB<RelayingError> {
}
