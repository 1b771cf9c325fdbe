package org.apache.cordova;

import android.app.Activity;

/**
 * Stand-in for Apache Cordova 3.x's CordovaInterface (not served by any registry): what a
 * Cordova web view needs of the activity that holds it.
 */
public interface CordovaInterface {
	Activity getActivity();
}
