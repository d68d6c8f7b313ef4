/*
 * Both checks return false for null.
 */
package com.selvoro.Utility;

import android.util.Patterns;

/**
 * The checks the forms make on email addresses and phone numbers.
 */
public class Validation {

	public boolean IsValidEmail(String email) {
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	public boolean IsValidPhoneNumber(String phone) {
		// Optional leading plus, then 6 to 15 digits only: "+123456" passes, "12 3456" fails.
		return phone != null && phone.matches("\\+?[0-9]{6,15}");
	}
}
