/*
 * Activity that hosts the Capacitor bridge; all behavior comes from BridgeActivity.
 */
package com.evdanor.app;

import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {
}
