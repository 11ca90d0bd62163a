// Stand-in for Google Sign-In's GoogleSignInApi (play-services-auth, a sign-in service not
// available here): only the member the project calls.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public interface GoogleSignInApi {
    GoogleSignInResult getSignInResultFromIntent(Intent data);
}
