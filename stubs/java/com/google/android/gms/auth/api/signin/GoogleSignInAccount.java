// Stand-in for Google Sign-In's GoogleSignInAccount (play-services-auth, a sign-in service not
// available here): the signed-in account the stand-in sign-in screen made. Fields the sign-in
// options did not ask for are null.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

import com.google.android.gms.common.api.Scope;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * Passed between screens as a Serializable here, whereas the library's account class is
 * Parcelable.
 */
public class GoogleSignInAccount implements Serializable {
    /** The result extra the sign-in screen puts the account under. */
    public static final String EXTRA_ACCOUNT = "googleSignInAccount";

    private final String id;
    private final String idToken;
    private final String email;
    private final String serverAuthCode;
    private final String displayName;
    private final String givenName;
    private final String familyName;
    private final String photoUrl;
    private final String[] scopes;

    public GoogleSignInAccount(String id, String idToken, String email, String serverAuthCode,
            String displayName, String givenName, String familyName, String photoUrl, String[] scopes) {
        this.id = id;
        this.idToken = idToken;
        this.email = email;
        this.serverAuthCode = serverAuthCode;
        this.displayName = displayName;
        this.givenName = givenName;
        this.familyName = familyName;
        this.photoUrl = photoUrl;
        this.scopes = scopes;
    }

    public String getId() {
        return id;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getEmail() {
        return email;
    }

    public String getServerAuthCode() {
        return serverAuthCode;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getGivenName() {
        return givenName;
    }

    public String getFamilyName() {
        return familyName;
    }

    public Uri getPhotoUrl() {
        return photoUrl == null ? null : Uri.parse(photoUrl);
    }

    public Set<Scope> getGrantedScopes() {
        Set<Scope> granted = new HashSet<Scope>();
        for (String scope : scopes) {
            granted.add(new Scope(scope));
        }
        return granted;
    }
}
