// Stand-in for the Facebook SDK's session states (the SDK is not available here).
package com.facebook;

public enum SessionState {
	CREATED, OPENED
}
