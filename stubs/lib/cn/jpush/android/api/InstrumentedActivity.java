// Stand-in for the JPush client's base activity (the push client is not available here): a plain Activity.
package cn.jpush.android.api;

import android.app.Activity;

public class InstrumentedActivity extends Activity {
}
