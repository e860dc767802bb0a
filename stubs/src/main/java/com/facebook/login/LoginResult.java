/* Stand-in for the Facebook SDK's login result: the access token (see LoginManager). */
package com.facebook.login;

public class LoginResult {
    private final String accessToken;

    LoginResult(String accessToken) {
        this.accessToken = accessToken;
    }

    /**
     * The real SDK returns an AccessToken object, not a String.
     */
    public String getAccessToken() {
        return accessToken;
    }
}
