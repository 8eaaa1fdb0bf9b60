/*
 * Stand-in for the push SDK's InstrumentedActivity, which no registry here serves.
 * It is a plain Activity: the push service itself is not rebuilt.
 */
package cn.jpush.android.api;

import android.app.Activity;

public class InstrumentedActivity extends Activity {
}
