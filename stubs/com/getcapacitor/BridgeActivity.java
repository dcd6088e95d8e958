// Stand-in for Capacitor's BridgeActivity, whose Android library is served only as source that
// needs the Android Gradle build and the web layer. A plain Activity, nothing more.
package com.getcapacitor;

import android.app.Activity;

/**
 * Empty body, so unlike Capacitor's BridgeActivity, no WebView bridge is built on create.
 */
public class BridgeActivity extends Activity {
}
