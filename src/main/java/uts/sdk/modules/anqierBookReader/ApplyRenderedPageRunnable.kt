/*
 * Carries one finished page bitmap from the render thread onto the UI thread, where run passes the
 * index, bitmap and notify flag to the reader's applyRenderedPage.
 */
package uts.sdk.modules.anqierBookReader

import android.graphics.Bitmap

import kotlin.properties.Delegates

open class ApplyRenderedPageRunnable(reader: AndroidBookReader, index: Number, bitmap: Bitmap, notify: Boolean): Runnable {
	lateinit var reader: AndroidBookReader
	lateinit var index: Number
	lateinit var bitmap: Bitmap
	var notify: Boolean by Delegates.notNull()
	
	init {
		this.reader = reader
		this.index = index
		this.bitmap = bitmap
		this.notify = notify
	}
	override fun run(): Unit {
		this.reader.applyRenderedPage(this.index, this.bitmap, this.notify)
	}
}
