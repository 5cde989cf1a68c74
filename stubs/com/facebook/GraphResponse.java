/* Stand-in for the Facebook SDK's sign-in: the response that comes with a "me" request's answer. */
package com.facebook;

public class GraphResponse {
}
