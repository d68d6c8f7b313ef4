// Stand-in for the Facebook SDK's cancel error (the SDK is not available here).
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException {
}
