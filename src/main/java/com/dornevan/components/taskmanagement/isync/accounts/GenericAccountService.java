/*
 * Gives the system account framework a stub authenticator for the application's sync account. The
 * service builds one Authenticator when it is created and returns that authenticator's binder to
 * each bind request. GetAccount supplies the account that the sync code registers and addresses.
 * onBind relies on onCreate having run first, which the Service lifecycle guarantees.
 */
package com.dornevan.components.taskmanagement.isync.accounts;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.NetworkErrorException;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.dornevan.components.taskmanagement.isync.SyncConstants;

/**
 * The authenticator service of the sync account. The account only exists so the sync adapters can
 * run (the Quatenus credentials live in the preferences), so the authenticator supports no
 * operation: accounts are created by SyncUtils.CreateSyncAccount with addAccountExplicitly.
 */
public class GenericAccountService extends Service {

    /**
     * One per service instance: it is set in onCreate and shared by every client that binds.
     */
    private Authenticator mAuthenticator;

    /**
     * The one sync account of the application: name SyncConstants.ACCOUNT_NAME, type
     * SyncConstants.ACCOUNT_TYPE.
     */
    public static Account GetAccount() {
        // A new object on each call; Account instances with the same name and type are equal, so
        // callers can compare them with equals.
        return new Account(SyncConstants.ACCOUNT_NAME, SyncConstants.ACCOUNT_TYPE);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mAuthenticator = new Authenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The account manager reaches the authenticator's methods through this binder.
        return mAuthenticator.getIBinder();
    }

    /**
     * An authenticator that refuses every operation.
     */
    public static class Authenticator extends AbstractAccountAuthenticator {

        public Authenticator(Context context) {
            super(context);
        }

        @Override
        public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
                                 String[] requiredFeatures, Bundle options) throws NetworkErrorException {
            // addAccount and confirmCredentials return null instead of throwing, unlike the other
            // operations of this authenticator.
            return null;
        }

        @Override
        public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options)
                throws NetworkErrorException {
            return null;
        }

        @Override
        public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
                                   Bundle options) throws NetworkErrorException {
            throw new UnsupportedOperationException();
        }

        @Override
        public String getAuthTokenLabel(String authTokenType) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
                                        Bundle options) throws NetworkErrorException {
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features)
                throws NetworkErrorException {
            throw new UnsupportedOperationException();
        }
    }
}
