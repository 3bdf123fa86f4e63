package com.dornevan.web.retrofit.xml;

import android.content.Context;

import com.dornevan.QuatenusBaseApplication;
import com.dornevan.preferences.AppPrefs;
import com.dornevan.preferences.ApplicationPreferences;
import com.dornevan.utils.LogUtils;
import com.dornevan.web.QuatenusWSUtils;

/**
 * Base of the XML (SOAP) web services. Calls are run through an Executor, which reports failures
 * to its listener instead of throwing them.
 */
public abstract class BaseXMLWebServices {

    private static final String LOG_TAG = "BaseXMLWebServices";

    /**
     * What a call may need to reach the server.
     */
    public static class ConnectionInfo {
        private final Context context;
        private final ApplicationPreferences preferences;

        public ConnectionInfo(Context context, ApplicationPreferences preferences) {
            this.context = context;
            this.preferences = preferences;
        }

        public Context getContext() {
            return context;
        }

        public ApplicationPreferences getPreferences() {
            return preferences;
        }
    }

    /**
     * One call to the server; returns the parsed reply.
     */
    public interface XMLCall {
        Object call(ConnectionInfo connectionInfo) throws Exception;
    }

    /**
     * Runs calls and reports their failures to the listener.
     */
    public static class Executor {

        private final QuatenusWSUtils.onWebServiceResult listener;

        private Executor(QuatenusWSUtils.onWebServiceResult listener) {
            this.listener = listener;
        }

        /**
         * Runs the call on the calling thread. A failure is reported through the listener's
         * onError and gives null.
         */
        public Object exec(XMLCall call) {
            Context context = QuatenusBaseApplication.get().getApplicationContext();
            if (listener != null) {
                listener.secureConnectStarted();
            }
            try {
                return call.call(new ConnectionInfo(context, AppPrefs.get(context)));
            } catch (Exception e) {
                LogUtils.d(LOG_TAG, e.toString());
                if (listener != null) {
                    listener.onError(e.getMessage() != null ? e.getMessage() : e.toString());
                }
                return null;
            } finally {
                if (listener != null) {
                    listener.secureConnectFinished();
                }
            }
        }

        public static class Builder {

            private QuatenusWSUtils.onWebServiceResult listener;

            public Builder setWSListener(QuatenusWSUtils.onWebServiceResult listener) {
                this.listener = listener;
                return this;
            }

            public Executor build() {
                return new Executor(listener);
            }
        }
    }
}
