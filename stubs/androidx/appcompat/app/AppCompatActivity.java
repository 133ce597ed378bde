/*
 * Stand-in for androidx.appcompat's AppCompatActivity, which no registry here serves:
 * a plain android.app.Activity, since MainActivity calls only Activity's members.
 */
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
