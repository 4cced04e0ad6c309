/*
 * The screen that the login screen's register button opens; it adds nothing to Activity.
 */
package com.dorlevia;

import android.app.Activity;

public class RegisterActivity extends Activity {
}
