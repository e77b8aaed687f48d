/*
 * Runs on the UI thread and replaces any open reader with a new one built from the given options.
 */
package uts.sdk.modules.anqierBookReader

import android.app.Activity

import io.dcloud.uts.UTSAndroid

open class OpenReaderRunnable(options: OpenBookReaderOptions): Runnable {
	lateinit var options: OpenBookReaderOptions
	
	init {
		this.options = options
	}
	override fun run(): Unit {
		// Closing first means at most one reader is alive at a time.
		activeReader?.close(false)
		val activity: Activity? = UTSAndroid.getUniActivity()
		// The activity is looked up again because it can be null by the time this runs; in that
		// case only the callbacks report the failure.
		if (activity == null) {
			val event = BookReaderEvent(type = "error", page = 0, totalPages = 0, code = "ACTIVITY_UNAVAILABLE", message = "当前页面不可用，请返回后重试")
			this.options.fail?.invoke(event)
			this.options.complete?.invoke(event)
			return
		}
		val reader: AndroidBookReader = AndroidBookReader(activity = activity, options = this.options)
		// Set before open is called, so close and complete-return requests reach this reader from
		// this point on.
		activeReader = reader
		reader.open()
	}
}
