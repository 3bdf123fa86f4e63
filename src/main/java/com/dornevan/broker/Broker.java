package com.dornevan.broker;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Process-wide publish/subscribe hub. Subscribers register per topic (any object, usually an enum
 * constant) and receive every message later published on that topic. Subscribers registered under
 * a message instead receive that message on whichever topic it is published.
 * <p>
 * Delivery to topic subscribers is synchronous, on the thread that calls publish, in the order the
 * subscribers were added; those that touch the UI must move to the main thread themselves. Message
 * subscribers are called on the main thread, after publish returns. Subscribers are held strongly
 * until removed.
 */
public class Broker {
    private static final String LOG_TAG = "Broker";

    private static volatile Broker instance;

    private final Map<Object, CopyOnWriteArrayList<ISubscriber>> subscribers = new ConcurrentHashMap<>();

    private Broker() {
    }

    public static Broker getInstance() {
        if (instance == null) {
            synchronized (Broker.class) {
                if (instance == null) {
                    instance = new Broker();
                }
            }
        }
        return instance;
    }

    /**
     * Adding the same subscriber twice to one topic has no further effect, so it is still called
     * once per message. Null topics or subscribers are ignored.
     */
    public void addSubscriber(Object topic, ISubscriber subscriber) {
        if (topic == null || subscriber == null) {
            return;
        }
        subscribers.computeIfAbsent(topic, key -> new CopyOnWriteArrayList<>())
                .addIfAbsent(subscriber);
    }

    /**
     * Removing a subscriber that is not registered on the topic does nothing.
     */
    public void removeSubscriber(Object topic, ISubscriber subscriber) {
        if (topic == null || subscriber == null) {
            return;
        }
        List<ISubscriber> list = subscribers.get(topic);
        if (list != null) {
            list.remove(subscriber);
        }
    }

    /**
     * Delivers the message to every subscriber of the topic, then, on the main thread, to every
     * subscriber of the message. The message may be null. Subscribers
     * may add or remove subscriptions while being called; those changes apply from the next
     * publish. An exception thrown by one subscriber is logged and does not stop delivery to the
     * others.
     */
    public void publish(Object topic, Object message) {
        if (topic == null) {
            return;
        }
        deliver(subscribers.get(topic), topic, message);
        if (message != null && subscribers.containsKey(message)) {
            new Handler(Looper.getMainLooper()).post(() -> deliver(subscribers.get(message), topic, message));
        }
    }

    private void deliver(List<ISubscriber> list, Object topic, Object message) {
        if (list == null) {
            return;
        }
        for (ISubscriber subscriber : list) {
            try {
                subscriber.processMessage(topic, message);
            } catch (RuntimeException e) {
                Log.e(LOG_TAG, "Subscriber failed on topic " + topic, e);
            }
        }
    }
}
