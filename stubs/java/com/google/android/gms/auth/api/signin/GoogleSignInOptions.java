// Stand-in for Google Sign-In's GoogleSignInOptions (play-services-auth, a sign-in service not
// available here): what the sign-in asks for, handed to the stand-in sign-in screen.
package com.google.android.gms.auth.api.signin;

import java.io.Serializable;

public class GoogleSignInOptions implements Serializable {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(null, null, false);

    /** The web client id the ID token is for, or null when none was asked for. */
    public final String idTokenClientId;
    /** The web client id the server auth code is for, or null when none was asked for. */
    public final String serverAuthClientId;
    public final boolean email;

    private GoogleSignInOptions(String idTokenClientId, String serverAuthClientId, boolean email) {
        this.idTokenClientId = idTokenClientId;
        this.serverAuthClientId = serverAuthClientId;
        this.email = email;
    }

    public static final class Builder {
        private String idTokenClientId;
        private String serverAuthClientId;
        private boolean email;

        public Builder(GoogleSignInOptions options) {
            idTokenClientId = options.idTokenClientId;
            serverAuthClientId = options.serverAuthClientId;
            email = options.email;
        }

        public Builder requestIdToken(String serverClientId) {
            idTokenClientId = serverClientId;
            return this;
        }

        public Builder requestServerAuthCode(String serverClientId) {
            serverAuthClientId = serverClientId;
            return this;
        }

        public Builder requestEmail() {
            email = true;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(idTokenClientId, serverAuthClientId, email);
        }
    }
}
