package com.dornevan.broker;

/**
 * Receives the messages published on the topics it was added to through Broker.addSubscriber.
 */
public interface ISubscriber {

    /**
     * Called on the publisher's thread, once per publish on a topic this subscriber is added to.
     * The topic is the same object given to publish, so subscribers may compare it by reference.
     */
    void processMessage(Object topic, Object message);
}
