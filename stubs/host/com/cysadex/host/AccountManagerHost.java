/*
 * Routes addAccount and confirmCredentials through request, which calls the app's authenticator
 * service directly. If the answer names an intent and an Activity was given, it starts that
 * activity; otherwise it completes a future that does not block, and posts the callback to the
 * given handler or the main looper.
 */
package com.cysadex.host;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAccountManager;

import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the account manager's system side, which Robolectric leaves out: addAccount and
 * confirmCredentials reach the app's authenticator service, start the activity it answers with,
 * and complete with that activity's answer. Accounts themselves stay Robolectric's.
 */
@Implements(AccountManager.class)
public class AccountManagerHost extends ShadowAccountManager {
    interface Call {
        void run(IAccountAuthenticator authenticator, IAccountAuthenticatorResponse response) throws RemoteException;
    }

    @Implementation
    protected AccountManagerFuture<Bundle> addAccount(String accountType, String authTokenType, String[] features,
            Bundle options, Activity activity, AccountManagerCallback<Bundle> callback, Handler handler) {
        return request(activity, callback, handler,
                (auth, response) -> auth.addAccount(response, accountType, authTokenType, features, options != null ? options : new Bundle()));
    }

    @Implementation
    protected AccountManagerFuture<Bundle> confirmCredentials(Account account, Bundle options, Activity activity,
            AccountManagerCallback<Bundle> callback, Handler handler) {
        return request(activity, callback, handler,
                (auth, response) -> auth.confirmCredentials(response, account, options != null ? options : new Bundle()));
    }

    static AccountManagerFuture<Bundle> request(Activity activity, AccountManagerCallback<Bundle> callback, Handler handler, Call call) {
        Result future = new Result(callback, handler != null ? handler : new Handler(Looper.getMainLooper()));
        IAccountAuthenticatorResponse response = new IAccountAuthenticatorResponse.Stub() {
            @Override
            public void onResult(Bundle result) {
                Intent intent = result.getParcelable(AccountManager.KEY_INTENT);
                if (intent != null && activity != null) {
                    activity.startActivity(intent);
                } else {
                    future.complete(result, null);
                }
            }

            @Override
            public void onRequestContinued() {
            }

            @Override
            public void onError(int code, String message) {
                future.complete(null, code == AccountManager.ERROR_CODE_CANCELED
                        ? new OperationCanceledException(message) : new AuthenticatorException(message));
            }
        };
        try {
            call.run(authenticator(), response);
        } catch (RemoteException e) {
            future.complete(null, new AuthenticatorException(e));
        }
        return future;
    }

    /** The authenticator of the app's service that answers android.accounts.AccountAuthenticator. */
    static IAccountAuthenticator authenticator() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().queryIntentServices(intent, 0).get(0);
        try {
            Class<? extends Service> type = Class.forName(info.serviceInfo.name).asSubclass(Service.class);
            return IAccountAuthenticator.Stub.asInterface(Robolectric.buildService(type, intent).create().get().onBind(intent));
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A request's result, handed to its callback on its handler once complete. */
    static final class Result implements AccountManagerFuture<Bundle> {
        final AccountManagerCallback<Bundle> callback;
        final Handler handler;
        Bundle result;
        Exception error;
        boolean done;

        Result(AccountManagerCallback<Bundle> callback, Handler handler) {
            this.callback = callback;
            this.handler = handler;
        }

        void complete(Bundle result, Exception error) {
            this.result = result;
            this.error = error;
            done = true;
            if (callback != null) {
                handler.post(() -> callback.run(this));
            }
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            // Cancelling has no effect here and isCancelled stays false, unlike AccountManager's
            // own future, which can be cancelled.
            return false;
        }

        @Override
        public boolean isCancelled() {
            return false;
        }

        @Override
        public boolean isDone() {
            return done;
        }

        @Override
        public Bundle getResult() throws OperationCanceledException, AuthenticatorException {
            // Unlike AccountManager's future, which waits for the result when called off the main
            // thread, this one throws IllegalStateException while the request is pending.
            if (!done) {
                throw new IllegalStateException("the account request has not completed");
            }
            if (error instanceof OperationCanceledException) {
                throw (OperationCanceledException) error;
            }
            if (error != null) {
                throw (AuthenticatorException) error;
            }
            return result;
        }

        @Override
        public Bundle getResult(long timeout, TimeUnit unit) throws OperationCanceledException, AuthenticatorException {
            // The timeout is ignored: this returns or throws at once, just as getResult does.
            return getResult();
        }
    }
}
