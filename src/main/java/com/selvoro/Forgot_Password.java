package com.selvoro;

import android.app.Activity;

public class Forgot_Password extends Activity {
}
