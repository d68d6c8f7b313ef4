// Stand-in for the Facebook SDK's error type (the SDK is not available here).
package com.facebook;

public class FacebookException extends RuntimeException {
}
