/* Stand-in for the Facebook SDK's sign-in: the signed-in account that the sign-in screen gave. */
package com.facebook;

public class AccessToken {

    private final String userId;
    final String name;
    final String email;

    public AccessToken(String userId, String name, String email) {
        this.userId = userId;
        this.name = name;
        this.email = email;
    }

    public String getUserId() {
        return userId;
    }
}
