// Stand-in for Google Sign-In's Auth entry point (play-services-auth, a sign-in service not
// available here): GoogleSignInApi reads the result the stand-in sign-in screen hands back.
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Status;

public final class Auth {
    /** Google Sign-In's status code for a cancelled sign-in. */
    private static final int SIGN_IN_CANCELLED = 12501;

    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi() {
        /**
         * The account the sign-in screen put into its result; without one (the screen was left
         * with back, or no data came) the sign-in counts as cancelled.
         */
        @Override
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            GoogleSignInAccount account = data == null ? null
                    : (GoogleSignInAccount) data.getSerializableExtra(GoogleSignInAccount.EXTRA_ACCOUNT);
            if (account == null) {
                return new GoogleSignInResult(null, new Status(SIGN_IN_CANCELLED, "sign-in cancelled"));
            }
            return new GoogleSignInResult(account, Status.RESULT_SUCCESS);
        }
    };

    private Auth() {
    }
}
