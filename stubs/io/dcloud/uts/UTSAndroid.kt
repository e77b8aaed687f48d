/*
 * Stands in for the uni-app runtime's UTSAndroid (io.dcloud.uts), which on a device hands a plug-in
 * the page's current activity. Here the host (the example, or a test) hands it in with
 * setUniActivity; null means no page is showing.
 */
package io.dcloud.uts

import android.app.Activity

object UTSAndroid {
	private var uniActivity: Activity? = null

	fun getUniActivity(): Activity? {
		return uniActivity
	}

	fun setUniActivity(activity: Activity?) {
		uniActivity = activity
	}
}
