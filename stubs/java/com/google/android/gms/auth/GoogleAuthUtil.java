// Stand-in for Google Play services' GoogleAuthUtil (linked by GoogleAccountCredential): hands on to the
// framework AccountManager for "com.google" accounts.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;

import java.io.IOException;

public final class GoogleAuthUtil {
    private static final String ACCOUNT_TYPE = "com.google";

    private GoogleAuthUtil() {}

    public static String getToken(Context context, String accountName, String scope)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        try {
            // When consent is needed, this stub throws GoogleAuthException, not the
            // UserRecoverableAuthException that Play services throws.
            String token = AccountManager.get(context)
                    .blockingGetAuthToken(new Account(accountName, ACCOUNT_TYPE), scope, true);
            if (token == null) throw new GoogleAuthException("No token for " + accountName + " and " + scope);
            return token;
        } catch (OperationCanceledException | AuthenticatorException e) {
            throw new GoogleAuthException(e.toString());
        }
    }

    public static void invalidateToken(Context context, String token) {
        AccountManager.get(context).invalidateAuthToken(ACCOUNT_TYPE, token);
    }
}
