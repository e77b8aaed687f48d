/*
 * Public entry points of the reader module. Each action that touches a reader is posted to the
 * host activity's UI thread as a Runnable, and the module-level activeReader is the one reader
 * that open, close and complete-return act on. readerEventCallback holds a single listener:
 * registering again replaces it, and emitReaderEvent forwards events to it. The ByJs functions
 * adapt JS-side options and callbacks to the Kotlin API.
 */
package uts.sdk.modules.anqierBookReader

import android.app.Activity
import android.net.Uri

import io.dcloud.uts.Math
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.times

/**
 * OpenReaderRunnable sets this after closing the previous reader, so at most one reader is tracked
 * here.
 */
var activeReader: AndroidBookReader? = null

var readerEventCallback: ((event: BookReaderEvent) -> Unit)? = null

val openBookReader: (options: OpenBookReaderOptions) -> Unit = fun(options: OpenBookReaderOptions): Unit {
	val activity: Activity? = UTSAndroid.getUniActivity()
	// Without an activity there is no UI thread to post to, so fail and then complete get an
	// ACTIVITY_UNAVAILABLE error at once, on the caller's thread.
	if (activity == null) {
		val event: BookReaderEvent = BookReaderEvent(type = "error", page = 0, totalPages = 0, code = "ACTIVITY_UNAVAILABLE", message = "当前页面不可用，请返回后重试")
		options.fail?.invoke(event)
		options.complete?.invoke(event)
		return
	}
	activity.runOnUiThread(
		OpenReaderRunnable(options = options)
	)
}

val onBookReaderEvent: (callback: ((event: BookReaderEvent) -> Unit)?) -> Unit = fun(callback: ((event: BookReaderEvent) -> Unit)?): Unit {
	readerEventCallback = callback
}

val offBookReaderEvent: () -> Unit = fun(): Unit {
	readerEventCallback = null
}

val closeBookReader: () -> Unit = fun(): Unit {
	val activity = UTSAndroid.getUniActivity()
	if (activity != null) {
		activity.runOnUiThread(
			CloseReaderRunnable()
		)
	}
}

val completeBookReaderReturn: () -> Unit = fun(): Unit {
	val activity = UTSAndroid.getUniActivity()
	if (activity != null) {
		activity.runOnUiThread(
			CompleteReaderReturnRunnable()
		)
	}
}

/**
 * Has an empty body, so calling it changes nothing.
 */
val clearBookReaderCache: () -> Unit = fun(): Unit {}

fun emitReaderEvent(event: BookReaderEvent) {
	// When no listener is set, for example after offBookReaderEvent, the event is dropped without
	// error.
	if (readerEventCallback != null) {
		readerEventCallback!!(event)
	}
}

fun normalizeFilePath(path: String): String {
	var value = path.trim()
	if (value.startsWith("file://")) {
		value = value.substring(7)
	}
	return Uri.decode(value)
}

/**
 * Converts dp to pixels by rounding, with a minimum of 1; at density 2.5, a value of 24 gives 60
 * and a value of 0.1 gives 1.
 */
fun dp(activity: Activity, value: Number): Int {
	return Math.max(1, Math.round(value * activity.getResources().getDisplayMetrics().density)).toInt()
}

fun openBookReaderByJs(options: OpenBookReaderOptionsJSONObject): Unit {
	// Each wrapper reads the JS callback when it fires, so a missing success, fail or complete is
	// simply skipped.
	openBookReader(OpenBookReaderOptions(
		path = options.path,
		title = options.title,
		initialPage = options.initialPage,
		success = fun(res: BookReaderEvent): Unit {
			options.success?.invoke(res)
		},
		fail = fun(res: BookReaderEvent): Unit {
			options.fail?.invoke(res)
		},
		complete = fun(res: BookReaderEvent): Unit {
			options.complete?.invoke(res)
		}
	))
}

fun onBookReaderEventByJs(callback: UTSCallback): Unit {
	// Reuse the JS-side wrapper so the same callback keeps one identity
	onBookReaderEvent((callback.fnJS ?: run {
		callback.fnJS = fun(event: BookReaderEvent) {
			callback.invoke(event)
		}
		callback.fnJS
	}) as (event: BookReaderEvent) -> Unit)
}

fun offBookReaderEventByJs(): Unit {
	offBookReaderEvent()
}

fun closeBookReaderByJs(): Unit {
	closeBookReader()
}

fun completeBookReaderReturnByJs(): Unit {
	completeBookReaderReturn()
}

fun clearBookReaderCacheByJs(): Unit {
	clearBookReaderCache()
}
