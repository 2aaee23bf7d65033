package mivavo.lib.base;

import android.app.Activity;

/**
 * Base of the splash screen; it adds nothing to Activity.
 */
public class BaseSplashActivity extends Activity {
}
