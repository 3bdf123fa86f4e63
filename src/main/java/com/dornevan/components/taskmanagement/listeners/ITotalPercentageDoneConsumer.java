/*
 * Callback contract for receiving a completion percentage as a short.
 */
package com.dornevan.components.taskmanagement.listeners;

public interface ITotalPercentageDoneConsumer{

    void setPercentage(short percentage);
}
