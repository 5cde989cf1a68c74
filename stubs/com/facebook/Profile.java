/* Stand-in for the Facebook SDK's sign-in: this stand-in loads no profile, so there is none. */
package com.facebook;

public class Profile {

    public static Profile getCurrentProfile() {
        return null;
    }
}
