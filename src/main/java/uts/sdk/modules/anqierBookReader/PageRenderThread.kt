/*
 * Renders one PDF page off the UI thread. run reads the reader's shared PdfRenderer, opens the
 * page, and scales it to fit the screen minus margins. It then draws the page into a white ARGB
 * bitmap and posts ApplyRenderedPageRunnable. If any step fails, it posts RenderFailureRunnable
 * with the exception text instead.
 */
package uts.sdk.modules.anqierBookReader

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.pdf.PdfRenderer

import io.dcloud.uts.Math
import io.dcloud.uts.times

import kotlin.properties.Delegates

open class PageRenderThread(reader: AndroidBookReader, index: Number, notify: Boolean): Thread() {
	lateinit var reader: AndroidBookReader
	lateinit var index: Number
	var notify: Boolean by Delegates.notNull()
	
	init {
		this.reader = reader
		this.index = index
		this.notify = notify
	}
	
	override fun run(): Unit {
		val renderer: PdfRenderer? = this.reader.renderer
		// With no renderer there is nothing to draw, and the thread ends without reporting
		// anything.
		if (renderer == null) {
			return
		}
		val page: PdfRenderer.Page
		try {
			page = renderer.openPage(this.index.toInt())
		}
		catch (e: Exception) {
			this.reader.activity.runOnUiThread(
				RenderFailureRunnable(reader = this.reader, message = e.toString())
			)
			return
		}
		val bitmap: Bitmap
		try {
			val metrics = this.reader.activity.getResources().getDisplayMetrics()
			// The target is the screen size minus margins, but at least 320x240 dp; at density 2
			// on a 1080x1920 screen, targetWidth is max(640, 1032) = 1032 and targetHeight is
			// max(480, 1676) = 1676.
			val targetWidth: Number = Math.max(dp(this.reader.activity, 320), metrics.widthPixels - dp(this.reader.activity, 24))
			val targetHeight: Number = Math.max(dp(this.reader.activity, 240), metrics.heightPixels - dp(this.reader.activity, 122))
			// The smaller ratio keeps the aspect ratio. For a 612x792 page, min(1.686, 2.116) is
			// 1.686, which gives a 1032x1336 bitmap.
			val scale: Number = Math.min(targetWidth.toDouble() / page.getWidth(), targetHeight.toDouble() / page.getHeight())
			val outputWidth: Int = Math.max(1, Math.round(page.getWidth() * scale)).toInt()
			val outputHeight: Int = Math.max(1, Math.round(page.getHeight() * scale)).toInt()
			bitmap = Bitmap.createBitmap(outputWidth, outputHeight, Bitmap.Config.ARGB_8888)
			// The page is drawn over white rather than over transparent pixels.
			bitmap.eraseColor(Color.WHITE)
			page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
			page.close()
		}
		catch (e: Exception) {
			// PdfRenderer allows only one open page at a time, so the page is closed before
			// failing; errors from close are ignored so that the original error is the one
			// reported.
			try {
				page.close()
			}
			catch (ignored: Exception) {
			}
			this.reader.activity.runOnUiThread(
				RenderFailureRunnable(reader = this.reader, message = e.toString())
			)
			return
		}
		// If posting the result throws, a failure task is posted instead.
		try {
			this.reader.activity.runOnUiThread(
				ApplyRenderedPageRunnable(reader = this.reader, index = this.index, bitmap = bitmap, notify = this.notify)
			)
		}
		catch (e: Exception) {
			this.reader.activity.runOnUiThread(
				RenderFailureRunnable(reader = this.reader, message = e.toString())
			)
		}
	}
}
