package com.selvoro;

import android.app.Activity;

public class CustomCameraActivity extends Activity {
}
