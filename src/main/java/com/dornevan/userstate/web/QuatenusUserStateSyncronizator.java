/*
 * Declares an empty class with no fields or methods.
 */
package com.dornevan.userstate.web;

public class QuatenusUserStateSyncronizator {
}
