/*
 * Declares an activity that adds no behaviour beyond Activity.
 */
package dalderix.mini.policeman;

import android.app.Activity;

public class AuthActivity extends Activity {
}
