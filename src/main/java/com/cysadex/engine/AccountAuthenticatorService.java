/*
 * Creates the account authenticator when the service starts, publishes it as the shared instance,
 * and returns its binder to whoever binds.
 */
package com.cysadex.engine;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import max.AccountAuthenticator;

/** Hands the account manager the app's authenticator (res/xml/authenticator.xml). */
public class AccountAuthenticatorService extends Service {
    public AccountAuthenticator authenticator;

    @Override
    public void onCreate() {
        super.onCreate();
        authenticator = new AccountAuthenticator(this, null);
        AccountAuthenticator.instance = authenticator;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // onCreate runs before onBind, so authenticator is already set here.
        return authenticator.getIBinder();
    }
}
