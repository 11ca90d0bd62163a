// Stand-in for Google Sign-In's sign-in screen (play-services-auth, a sign-in service not
// available here): started for a result, it finishes at once with RESULT_OK and an account. The
// account's id, names and email are made from what was passed (the app's package and the web
// client id the options name), so the same app always signs in as the same player; the ID token
// and server auth code carry a counter, so each sign-in gets new ones.
package com.google.android.gms.auth.api.signin.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

import java.util.concurrent.atomic.AtomicInteger;

public class SignInHubActivity extends Activity {
    public static final String EXTRA_OPTIONS = "config";

    private static final AtomicInteger signIns = new AtomicInteger();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GoogleSignInOptions options = (GoogleSignInOptions) getIntent().getSerializableExtra(EXTRA_OPTIONS);
        if (options == null) {
            options = GoogleSignInOptions.DEFAULT_SIGN_IN;
        }
        int n = signIns.incrementAndGet();
        String clientId = options.idTokenClientId != null ? options.idTokenClientId : options.serverAuthClientId;
        String number = Long.toString((getPackageName() + "/" + clientId).hashCode() & 0xffffffffL);

        GoogleSignInAccount account = new GoogleSignInAccount(
                "1" + number,
                options.idTokenClientId == null ? null : "idtoken." + options.idTokenClientId + "." + number + "." + n,
                options.email ? "player" + number + "@example.com" : null,
                options.serverAuthClientId == null ? null : "authcode." + number + "." + n,
                "Player " + number,
                "Player",
                number,
                null,
                options.email ? new String[] {"openid", "profile", "email"} : new String[] {"openid", "profile"});
        Intent data = new Intent();
        data.putExtra(GoogleSignInAccount.EXTRA_ACCOUNT, account);
        setResult(RESULT_OK, data);
        finish();
    }
}
