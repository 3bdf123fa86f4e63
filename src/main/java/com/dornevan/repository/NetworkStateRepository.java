/*
 * Tracks connectivity and publishes it through three LiveData streams: network type, a bit mask of
 * connectivity levels, and the last server ping. While register calls outnumber unregister calls,
 * platform events are debounced by one second on mHandler; they come from a default network
 * callback from Android N on and from a connectivity broadcast before that. Each event then reads
 * the network, sets the in-network bit, and runs an internet check and a server ping, which repeat
 * every 29 and 60 seconds while registered. The server bit follows the ping stream through an
 * observer, and every bit change goes through synchronized setters that post the whole mask.
 */
package com.dornevan.repository;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import androidx.lifecycle.LiveData;

import com.dornevan.QuatenusBaseApplication;
import com.dornevan.deamons.HandlerProvider;
import com.dornevan.lifecycle.ProxyLiveData;
import com.dornevan.preferences.AppPrefs;
import com.dornevan.utils.NetworkUtils;

public class NetworkStateRepository {

    //==============================================================================================

    public static final int NETWORK_TYPE_NONE = 0;
    /**
     * The NETWORK_TYPE values are exclusive codes posted to the type stream, not bits.
     */
    public static final int NETWORK_TYPE_MOBILE = 1;
    public static final int NETWORK_TYPE_WIFI = 2;

    /**
     * The CONNECTIVITY values are bit flags combined in one mask: a network with internet but no
     * server reply is 1 | 2 = 3, and all three levels give 7.
     */
    public static final int CONNECTIVITY_NONE = 0;
    public static final int CONNECTIVITY_TO_NETWORK = 1;
    public static final int CONNECTIVITY_TO_INTERNET = 1 << 1;
    public static final int CONNECTIVITY_TO_APP_SERVER = 1 << 2;

    /**
     * Created on the first get call from the application context, so the instance never holds an
     * Activity.
     */
    private static NetworkStateRepository INSTANCE;

    public static NetworkStateRepository get() {
        if (INSTANCE == null) {
            synchronized (NetworkStateRepository.class) {
                if (INSTANCE == null) {
                    INSTANCE = new NetworkStateRepository(QuatenusBaseApplication.get().getApplicationContext());
                }
            }
        }
        return INSTANCE;
    }

    //==============================================================================================

    private final String CONNECTIVITY_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";

    private final Context mContext;

    /**
     * Below Android N only the receiver is used, and from N on only the callback; each stays for
     * the life of the instance so the same object can be unregistered.
     */
    private NetworkChangeReceiver mNetworkChangeReceiver;
    private NetworkChangeCallback mNetworkChangeCallback;
    private ProxyLiveData<Integer> mActiveNetworkTypeLive;
    private ProxyLiveData<Integer> mConnectivityMaskLive;
    private ProxyLiveData<Long> mServerLastPingLive;
    /**
     * Holds register calls minus unregister calls, kept at zero or above; the platform listener
     * exists only while it is positive.
     */
    private int registerCounter = 0;
    /**
     * Working copy of the connectivity bits; the LiveData receives snapshots of it.
     */
    private int mConnectivityMask = CONNECTIVITY_NONE;
    /**
     * Set on the first register so the logging observers are added once and outlast later
     * unregister and register cycles.
     */
    private boolean mLogObserversAdded = false;

    /**
     * One reusable Runnable per job, so removeCallbacks can find and cancel a pending run before a
     * new one is posted.
     */
    private UpdateDataFromReceiverRun mUpdateDataFromReceiverRun;
    private UpdateDataFromCallbackRun mUpdateDataFromCallbackRun;
    private UpdateInternetStateRun mUpdateInternetStateRun;
    private UpdateConnectionToServerStateRun mUpdateConnectionToServerStateRun;

    private Handler mHandler;

    //==============================================================================================

    private NetworkStateRepository(Context context) {
        mContext = context;
        mActiveNetworkTypeLive = new ProxyLiveData<>();
        // Every LiveData gets a starting value, so observers that unbox the value never meet
        // null.
        mActiveNetworkTypeLive.setValue(NETWORK_TYPE_NONE);
        mConnectivityMaskLive = new ProxyLiveData<>();
        mConnectivityMaskLive.setValue(CONNECTIVITY_NONE);
        mServerLastPingLive = new ProxyLiveData<>();
        mServerLastPingLive.setValue((long) -1);
        // The server bit is driven only from here: a posted ping above 0 sets
        // CONNECTIVITY_TO_APP_SERVER, and -1 or 0 clears it; observeForever needs no lifecycle
        // owner.
        mServerLastPingLive.observeForever(aLong -> setReachesAppServer(aLong > 0));
        mNetworkChangeReceiver = new NetworkChangeReceiver(this);
        mNetworkChangeCallback = new NetworkChangeCallback(this);
        mUpdateDataFromReceiverRun = new UpdateDataFromReceiverRun(this);
        mUpdateDataFromCallbackRun = new UpdateDataFromCallbackRun(this);
        mUpdateInternetStateRun = new UpdateInternetStateRun(this);
        mUpdateConnectionToServerStateRun = new UpdateConnectionToServerStateRun(this);
        mHandler = HandlerProvider.get().getHandler(NetworkStateRepository.class);
    }

    //==============================================================================================

    public boolean isRegistered() {
        return registerCounter > 0;
    }

    //==============================================================================================

    public LiveData<Integer> getActiveNetworkTypeLive() {
        return mActiveNetworkTypeLive;
    }

    public LiveData<Integer> getConnectivityMaskLive() {
        return mConnectivityMaskLive;
    }

    public LiveData<Long> getServerLastPingLive() {
        return mServerLastPingLive;
    }

    //==============================================================================================

    public void register() {
        // Only the first active registration installs the platform listener. Example: register,
        // register, unregister leaves the count at 1 and the listener in place.
        if (!isRegistered()) {
            // registerDefaultNetworkCallback arrived in Android N (API 24), so older versions fall
            // back to the connectivity broadcast.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (cm != null) {
                    cm.registerDefaultNetworkCallback(mNetworkChangeCallback);
                }
            } else {
                IntentFilter intentFilter = new IntentFilter(CONNECTIVITY_CHANGE);
                mContext.registerReceiver(mNetworkChangeReceiver, intentFilter);
            }

            // These observers are never removed, so adding them a second time would log each
            // change twice.
            if (!mLogObserversAdded) {
                mLogObserversAdded = true;
                mActiveNetworkTypeLive.observeForever(integer -> Log.d(NetworkChangeReceiver.TAG, "mActiveNetworkTypeLive: " + integer));
                mConnectivityMaskLive.observeForever(integer -> {
                    // Binary form shows the bits directly: 5 prints as 101, meaning network and
                    // server but no internet.
                    String binaryString = Integer.toBinaryString(integer);
                    Log.d(NetworkChangeReceiver.TAG, "mConnectivityMaskLive: " + binaryString);
                });
                mServerLastPingLive.observeForever(aLong -> Log.d(NetworkChangeReceiver.TAG, "mServerLastPingLive: " + aLong));
            }
        }
        registerCounter = Math.max(0, registerCounter + 1);
    }

    public void unregister() {
        // Only the call that takes the count from 1 to 0 removes the platform listener; calls made
        // at 0 leave it at 0 and unregister nothing.
        if (registerCounter == 1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (cm != null) {
                    cm.unregisterNetworkCallback(mNetworkChangeCallback);
                }
            } else {
                mContext.unregisterReceiver(mNetworkChangeReceiver);
            }
        }
        // Pending handler runs are not cancelled here; a run already queued still fires once and
        // then does not reschedule, because isRegistered is now false.
        registerCounter = Math.max(0, registerCounter - 1);
    }

    //==============================================================================================

    private synchronized void setHasInternet(boolean status) {
        // These setters can be reached from the ping observer and from handler runs, so
        // synchronized keeps each read-modify-write of mConnectivityMask whole, and each post
        // carries the full mask rather than only the changed bit.
        if (status) {
            mConnectivityMaskLive.postValue(mConnectivityMask |= CONNECTIVITY_TO_INTERNET);
        } else {
            // Clearing uses AND with the inverted flag: mask 3 (network and internet) losing
            // internet gives 3 & ~2 = 1.
            mConnectivityMaskLive.postValue(mConnectivityMask &= ~CONNECTIVITY_TO_INTERNET);
        }
    }

    private synchronized void setIsInNetwork(boolean inNetwork) {
        if (inNetwork) {
            mConnectivityMaskLive.postValue(mConnectivityMask |= CONNECTIVITY_TO_NETWORK);
        } else {
            mConnectivityMaskLive.postValue(mConnectivityMask &= ~CONNECTIVITY_TO_NETWORK);
        }
    }

    private synchronized void setReachesAppServer(boolean status) {
        if (status) {
            mConnectivityMaskLive.postValue(mConnectivityMask |= CONNECTIVITY_TO_APP_SERVER);
        } else {
            mConnectivityMaskLive.postValue(mConnectivityMask &= ~CONNECTIVITY_TO_APP_SERVER);
        }
    }

    private synchronized void resetConnectivityMask() {
        // Clears every bit at once, including the server bit, which the -1 ping posted afterwards
        // by the callers clears again through the observer.
        mConnectivityMask = CONNECTIVITY_NONE;
        mConnectivityMaskLive.postValue(mConnectivityMask);
    }

    //==============================================================================================

    private void updateDataFromReceiver() {
        // Debounce: any pending run is cancelled and a fresh one is posted a second out, so
        // broadcasts at 0, 400 and 900 ms produce one updateState at about 1900 ms.
        mHandler.removeCallbacks(mUpdateDataFromReceiverRun);
        mHandler.postDelayed(mUpdateDataFromReceiverRun, 1000);
    }

    private class UpdateDataFromReceiverRun implements Runnable {
        private final NetworkStateRepository rep;

        public UpdateDataFromReceiverRun(NetworkStateRepository rep) {
            this.rep = rep;
        }

        @Override
        public void run() {
            rep.updateState();
        }
    }

    private void updateState() {
        // Legacy NetworkInfo path, reached only from the broadcast receiver used below Android N.
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null) {
            int networkType;
            // Only mobile and Wi-Fi map to a type; any other type, such as Ethernet, is posted as
            // NONE and so never counts as in network.
            switch (activeNetwork.getType()) {
                case ConnectivityManager.TYPE_MOBILE:
                    mActiveNetworkTypeLive.postValue(networkType = NETWORK_TYPE_MOBILE);
                    break;
                case ConnectivityManager.TYPE_WIFI:
                    mActiveNetworkTypeLive.postValue(networkType = NETWORK_TYPE_WIFI);
                    break;
                default:
                    mActiveNetworkTypeLive.postValue(networkType = NETWORK_TYPE_NONE);
            }

            // In network needs both a known type and a connected state, so a network that is
            // present but not yet connected clears the bit.
            setIsInNetwork(networkType != NETWORK_TYPE_NONE && activeNetwork.isConnected());

            // Both checks run synchronously before this method returns, and each restarts its own
            // periodic timer.
            updateInternetState();

            updateConnectionToServerState();
        } else {
            // With no active network, every output returns to its initial value, and the -1 ping
            // keeps the server bit cleared.
            mActiveNetworkTypeLive.postValue(NETWORK_TYPE_NONE);
            resetConnectivityMask();
            mServerLastPingLive.postValue((long) -1);
        }
    }

    //==============================================================================================

    private void updateDataFromCallback(Network network) {
        // Same one-second debounce as the receiver path, but the Runnable is shared, so a later
        // call overwrites the network that a pending one carried; onAvailable followed by onLost
        // within a second yields a single run with null.
        mHandler.removeCallbacks(mUpdateDataFromCallbackRun);
        mHandler.postDelayed(mUpdateDataFromCallbackRun.with(network), 1000);
    }

    private class UpdateDataFromCallbackRun implements Runnable {
        private final NetworkStateRepository rep;
        /**
         * Set by with just before posting and cleared after each run, so the Runnable holds no
         * Network reference between events.
         */
        private Network network;

        public UpdateDataFromCallbackRun(NetworkStateRepository rep) {
            this.rep = rep;
        }

        @Override
        public void run() {
            rep.updateNetworkCapabilities(network);
            network = null;
        }

        /**
         * Returns this rather than a copy, which is why only the latest network survives a
         * debounce window.
         */
        public UpdateDataFromCallbackRun with(Network network) {
            this.network = network;
            return this;
        }
    }

    private void updateNetworkCapabilities(Network network) {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkCapabilities networkCapabilities = cm.getNetworkCapabilities(network);
            if (networkCapabilities != null) {
                // In network here means the network reports the internet capability, a different
                // test from the pre-N path, which uses the connected state.
                setIsInNetwork(networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET));

                // Wi-Fi is checked first, so a network reporting both transports is posted as
                // Wi-Fi; with neither transport the previous type value is left unchanged.
                if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    mActiveNetworkTypeLive.postValue(NETWORK_TYPE_WIFI);
                } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                    mActiveNetworkTypeLive.postValue(NETWORK_TYPE_MOBILE);
                }

                updateInternetState();

                updateConnectionToServerState();
            } else {
                // When capabilities are unavailable, the outputs reset as in updateState.
                mActiveNetworkTypeLive.postValue(NETWORK_TYPE_NONE);
                resetConnectivityMask();
                mServerLastPingLive.postValue((long) -1);
            }
        }
    }

    //==============================================================================================

    private void updateInternetState() {
        Log.d(NetworkChangeReceiver.TAG, "updateInternetState: ");
        // Removing the pending run first keeps a single timer. Example: checks at t and t+29 s; a
        // state change at t+10 s checks then and moves the next check to t+39 s.
        mHandler.removeCallbacks(mUpdateInternetStateRun);
        setHasInternet(NetworkUtils.hasInternet());
        // Rescheduling depends on isRegistered, so the cycle ends by itself after the last
        // unregister.
        if (isRegistered()) {
            mHandler.postDelayed(mUpdateInternetStateRun, 29000);
        }
    }

    private class UpdateInternetStateRun implements Runnable {
        private final NetworkStateRepository rep;

        public UpdateInternetStateRun(NetworkStateRepository rep) {
            this.rep = rep;
        }

        @Override
        public void run() {
            rep.updateInternetState();
        }
    }

    //==============================================================================================

    private void updateConnectionToServerState() {
        Log.d(NetworkChangeReceiver.TAG, "updateConnectionToServerState: ");
        mHandler.removeCallbacks(mUpdateConnectionToServerStateRun);
        // Integer division by 1,000,000: 250,000,000 becomes 250 and sets the server bit, while
        // any result below 1,000,000 ends at 0 or less and clears it.
        long aLong = NetworkUtils.pingWithTimeout(AppPrefs.get().getUrl(), 5000) / 1000000;
        mServerLastPingLive.postValue(aLong);
        // Repeats every 60 seconds while registered, independent of the 29-second internet timer.
        if (isRegistered()) {
            mHandler.postDelayed(mUpdateConnectionToServerStateRun, 60000);
        }
    }

    private class UpdateConnectionToServerStateRun implements Runnable {
        private final NetworkStateRepository rep;

        public UpdateConnectionToServerStateRun(NetworkStateRepository rep) {
            this.rep = rep;
        }

        @Override
        public void run() {
            rep.updateConnectionToServerState();
        }
    }

    //==============================================================================================

    private class NetworkChangeReceiver extends BroadcastReceiver {
        /**
         * The outer class's log lines also use this TAG.
         */
        private static final String TAG = "NetworkChangeReceiver";
        private final NetworkStateRepository rep;

        public NetworkChangeReceiver(NetworkStateRepository rep) {
            this.rep = rep;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // The action check ignores anything else delivered to this receiver.
            if (CONNECTIVITY_CHANGE.equals(action)) {
                rep.updateDataFromReceiver();
            }
        }
    }

    /**
     * Only onAvailable, onCapabilitiesChanged and onLost trigger an update; the other callbacks
     * only log.
     */
    private class NetworkChangeCallback extends ConnectivityManager.NetworkCallback {
        private static final String TAG = "NetworkChangeReceiver";
        private final NetworkStateRepository rep;

        public NetworkChangeCallback(NetworkStateRepository rep) {
            this.rep = rep;
        }

        @Override
        public void onAvailable(Network network) {
            super.onAvailable(network);
            Log.d(TAG, "NC onAvailable: " + network.toString());
            rep.updateDataFromCallback(network);
        }

        //Called when network is still connected but should be disconnected soon
        @Override
        public void onLosing(Network network, int maxMsToLive) {
            super.onLosing(network, maxMsToLive);
            Log.d(TAG, "NC onLosing: " + network.toString() + ", " + maxMsToLive);
        }

        @Override
        public void onLost(Network network) {
            super.onLost(network);
            Log.d(TAG, "NC onLost: " + network.toString());
            //No current Network - null resets the state
            rep.updateDataFromCallback(null);
        }

        @Override
        public void onUnavailable() {
            super.onUnavailable();
            Log.d(TAG, "NC onUnavailable: ");
        }

        @Override
        public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
            super.onCapabilitiesChanged(network, networkCapabilities);
            Log.d(TAG, "NC onCapabilitiesChanged: " + network.toString() + ", " + networkCapabilities.toString());
            // Capability changes go through the same debounce, so a burst of them right after
            // onAvailable collapses into one update.
            rep.updateDataFromCallback(network);
        }

        @Override
        public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
            super.onLinkPropertiesChanged(network, linkProperties);
            Log.d(TAG, "NC onLinkPropertiesChanged: " + network.toString() + ", " + linkProperties.toString());
        }
    }

    //==============================================================================================
}
