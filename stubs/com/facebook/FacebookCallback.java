/* Stand-in for the Facebook SDK's sign-in: what a sign-in ends in. */
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
