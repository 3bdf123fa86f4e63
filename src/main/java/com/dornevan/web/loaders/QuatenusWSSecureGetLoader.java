package com.dornevan.web.loaders;

import com.dornevan.xml.QuatenusDefaultHandler;
import com.dornevan.xml.QuatenusEncryptedResult;

/**
 * A {@link QuatenusWSGetLoader} whose exchange is announced to the listener
 * (secureConnectStarted / secureConnectFinished) and whose handler receives the
 * {@link QuatenusEncryptedResult} describing the reply. Replies are plain XML.
 */
public abstract class QuatenusWSSecureGetLoader<T> extends QuatenusWSGetLoader<T> {

    protected QuatenusWSSecureGetLoader() {
    }

    /**
     * A new handler for one reply, filling {@link #collection}; res describes that reply.
     */
    protected abstract QuatenusDefaultHandler getXMLParser(QuatenusEncryptedResult res);

    @Override
    protected final QuatenusDefaultHandler getXMLParser() {
        return getXMLParser(new QuatenusEncryptedResult());
    }

    @Override
    protected boolean notifySecureConnection() {
        return true;
    }
}
