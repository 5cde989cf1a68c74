/*
 * Stand-in for the Facebook SDK's sign-in (a sign-in service, not rebuilt here): hands the result
 * of the sign-in screen to what LoginManager registered for its request code.
 */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
