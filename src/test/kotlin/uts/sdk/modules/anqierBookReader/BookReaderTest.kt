/*
 * Drives the book reader through its JS-facing calls under Robolectric at hdpi, opening real PDFs
 * built with PDFBox. Each test checks both the listener's event log and the success, fail and
 * complete callbacks. setUp installs a fresh activity and logs every listener event as "type
 * page/total [code]". open logs each callback the same way, prefixed by its name, and then
 * settles. settle joins the render threads and drains the main looper until the reader stops
 * rendering, which makes page turns deterministic. tearDown closes any reader and removes the
 * listener.
 */
package uts.sdk.modules.anqierBookReader

import android.app.Activity
import android.graphics.Matrix
import android.os.Looper
import android.os.SystemClock
import android.view.KeyEvent
import android.view.MotionEvent
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSCallback
import java.io.File
import java.time.Duration
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "hdpi")
class BookReaderTest {
	/**
	 * Listener events in arrival order, compared as whole lists.
	 */
	val events = ArrayList<String>()
	/**
	 * Callback results from every open in arrival order, so each open normally adds two entries:
	 * fail or success, then complete.
	 */
	val results = ArrayList<String>()

	@Before
	fun setUp() {
		UTSAndroid.setUniActivity(Robolectric.buildActivity(Activity::class.java).setup().get())
		onBookReaderEventByJs(UTSCallback { args -> events.add(describe(args[0])) })
	}

	@After
	fun tearDown() {
		// Closes first and settles, so the close's posted work runs before the listener is
		// removed.
		closeBookReaderByJs()
		settle()
		offBookReaderEventByJs()
	}

	fun describe(event: Any?): String {
		val e = event as BookReaderEvent
		return e.type + " " + e.page + "/" + e.totalPages + (if (e.code != null) " " + e.code else "")
	}

	/**
	 * Writes a PDF with the given number of blank pages to a temp file that is deleted on JVM
	 * exit, and returns its path. Passing 0 gives a document with no pages.
	 */
	fun pdf(pages: Int): String {
		val file = File.createTempFile("book", ".pdf")
		file.deleteOnExit()
		PDDocument().use { document ->
			repeat(pages) { document.addPage(PDPage()) }
			document.save(file)
		}
		return file.path
	}

	fun open(path: String, initialPage: Number? = null) {
		openBookReaderByJs(OpenBookReaderOptionsJSONObject().apply {
			this.path = path
			this.initialPage = initialPage
			success = UTSCallback { args -> results.add("success " + describe(args[0])) }
			fail = UTSCallback { args -> results.add("fail " + describe(args[0])) }
			complete = UTSCallback { args -> results.add("complete " + describe(args[0])) }
		})
		settle()
	}

	/** Lets each render thread finish, then runs what it posted, as the device would. */
	fun settle() {
		do {
			Thread.getAllStackTraces().keys.filterIsInstance<PageRenderThread>().forEach { it.join() }
			// idle runs only work that is already due and does not advance the clock, so delayed
			// work stays pending.
			shadowOf(Looper.getMainLooper()).idle()
		} while (activeReader?.rendering == true)
	}

	fun reader(): AndroidBookReader {
		return activeReader!!
	}

	@Test
	fun noActivityFailsAndCompletes() {
		UTSAndroid.setUniActivity(null)
		// With no activity, the open fails at once. fail and then complete each get an error at
		// page 0 of 0, and the listener gets nothing.
		open(pdf(1))
		assertEquals(listOf("fail error 0/0 ACTIVITY_UNAVAILABLE", "complete error 0/0 ACTIVITY_UNAVAILABLE"), results)
		assertEquals(listOf<String>(), events)
	}

	@Test
	fun unreadableFilesFailToCallbacksAndListener() {
		val notPdf = File.createTempFile("book", ".pdf")
		notPdf.writeText("not a pdf")
		// Three failing opens follow: text that is not a PDF, a PDF with no pages, and a missing
		// path. Each reaches the listener as an error at page 1 of 0 carrying its own code.
		open(notPdf.path)
		open(pdf(0))
		open("/no/such/book.pdf")
		assertEquals(listOf("error 1/0 OPEN_FAILED", "error 1/0 EMPTY_PDF", "error 1/0 FILE_UNAVAILABLE"), events)
		// Every open adds a fail and a complete entry, so entries 4 and 5 belong to the third
		// open.
		assertEquals(listOf("fail error 1/0 FILE_UNAVAILABLE", "complete error 1/0 FILE_UNAVAILABLE"), results.subList(4, 6))
		assertNull(activeReader)
		offBookReaderEventByJs()
		// The listener has been removed, so this fourth failing open leaves the event count at
		// three.
		open("/no/such/book.pdf")
		assertEquals(3, events.size)
	}

	@Test
	fun pathsAndDp() {
		assertEquals("/sdcard/My Book.pdf", normalizeFilePath(" file:///sdcard/My%20Book.pdf "))
		val activity = UTSAndroid.getUniActivity()!!
		// hdpi density is 1.5. 24 gives 36. 1 gives 1.5, which rounds up to 2. 0.1 gives 0.15, yet
		// the result is expected to be 1, so small positive sizes do not vanish.
		assertEquals(36, dp(activity, 24))
		assertEquals(2, dp(activity, 1))
		assertEquals(1, dp(activity, 0.1))
	}

	@Test
	fun opensOnClampedPage() {
		// Asking for page 99 of three opens page 3, and success and complete both carry "ready
		// 3/3".
		open(pdf(3), 99)
		assertEquals(listOf("success ready 3/3", "complete ready 3/3"), results)
		assertEquals("3 / 3", reader().pageLabel!!.getText().toString())
		assertTrue(reader().dialog!!.isShowing())
		// On the last page the next button is dimmed to 0.3 alpha while previous stays at 1.0.
		assertEquals(0.3f, reader().nextButton!!.getAlpha())
		assertEquals(1.0f, reader().previousButton!!.getAlpha())
	}

	@Test
	fun footerTurnsPagesAndLatestRequestWins() {
		open(pdf(3), 1)
		assertEquals(0.3f, reader().previousButton!!.getAlpha())
		events.clear()
		// Two taps before any settle: the log shows only one pageChanged, for page 3, so the
		// earlier request's page is never reported.
		reader().nextButton!!.performClick()
		reader().nextButton!!.performClick()
		settle()
		assertEquals(listOf("pageChanged 3/3"), events)
		assertEquals("3 / 3", reader().pageLabel!!.getText().toString())
		assertEquals(0.3f, reader().nextButton!!.getAlpha())
		reader().previousButton!!.performClick()
		settle()
		assertEquals(listOf("pageChanged 3/3", "pageChanged 2/3"), events)
	}

	@Test
	fun doubleTapZoomsAndRefits() {
		open(pdf(1))
		val image = reader().imageView!!
		// baseScale is the scale that fits the page after layout.
		val fit = image.baseScale.toDouble()
		assertTrue(fit > 0 && image.getWidth() > 0)
		fun tap() {
			// A down and an up at the same instant and point make one tap; two taps in a row make
			// a double tap, which doubles the scale, and the next double tap returns to fit.
			val now = SystemClock.uptimeMillis()
			image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100f, 100f, 0))
			image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100f, 100f, 0))
		}
		tap()
		tap()
		assertEquals(fit * 2, image.currentScale.toDouble(), 1e-6)
		tap()
		tap()
		assertEquals(fit, image.currentScale.toDouble(), 1e-6)
	}

	@Test
	fun dragAfterPinchPansFromWhereTheFingerIs() {
		open(pdf(1))
		val image = reader().imageView!!
		fun touch(action: Int, vararg xs: Float) {
			val properties = Array(xs.size) { MotionEvent.PointerProperties().apply { id = it } }
			val coords = Array(xs.size) { MotionEvent.PointerCoords().apply { x = xs[it]; y = 300f } }
			val now = SystemClock.uptimeMillis()
			image.dispatchTouchEvent(MotionEvent.obtain(now, now, action, xs.size, properties, coords, 0, 0, 1f, 1f, 0, 0, 0, 0))
		}
		// Reads the x translation of the image's zoom matrix.
		fun offsetX(): Float = FloatArray(9).also { image.zoomMatrix.getValues(it) }[Matrix.MTRANS_X]
		// The pinch ends when either finger lifts, or when the two come closer than the detector's
		// 255 px minimum span; the next move then pans by that move alone.
		for (ending in listOf("second lifts", "first lifts", "fingers close")) {
			// Each pass starts zoomed to 2x around 240,300.
			image.resetZoom()
			image.toggleZoom(240, 300)
			touch(MotionEvent.ACTION_DOWN, 110f)
			// The second finger joins 260 px from the first. Ten moves spread the fingers to 460
			// px apart, so scale reaches about 2 × 460 / 260 ≈ 3.5 times fit, which passes the 2.5
			// check.
			touch(MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 110f, 370f)
			for (step in 1..10) touch(MotionEvent.ACTION_MOVE, 110f - 10 * step, 370f + 10 * step)
			assertTrue(image.currentScale.toDouble() > image.baseScale.toDouble() * 2.5)
			val before: Float
			when (ending) {
				"second lifts" -> {
					touch(MotionEvent.ACTION_POINTER_UP or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10f, 470f)
					before = offsetX()
					touch(MotionEvent.ACTION_MOVE, 15f)
				}
				"first lifts" -> {
					touch(MotionEvent.ACTION_POINTER_UP, 10f, 470f)
					before = offsetX()
					touch(MotionEvent.ACTION_MOVE, 475f)
				}
				else -> {
					touch(MotionEvent.ACTION_MOVE, 60f, 420f)
					touch(MotionEvent.ACTION_MOVE, 110f, 370f)
					before = offsetX()
					touch(MotionEvent.ACTION_MOVE, 115f, 365f)
				}
			}
			// In every ending, the finger that keeps moving shifts 5 px right, and the offset must
			// grow by exactly 5. So the first move after the pinch pans by its own delta, measured
			// from where that finger is.
			assertEquals(ending, before + 5, offsetX(), 0.01f)
			// Lifting the last finger ends the gesture before the next pass resets the zoom.
			touch(MotionEvent.ACTION_UP, 0f)
		}
	}

	@Test
	fun closeReleasesAtOnce() {
		open(pdf(2))
		val reader = reader()
		val dialog = reader.dialog!!
		// Closing from the page frees everything: after settling, the dialog is hidden,
		// activeReader is null, and the reader's bitmap and renderer are null.
		closeBookReaderByJs()
		settle()
		assertFalse(dialog.isShowing())
		assertNull(activeReader)
		assertNull(reader.bitmap)
		assertNull(reader.renderer)
	}

	/**
	 * Sends back to the dialog as a key-down then a key-up.
	 */
	fun back() {
		val dialog = reader().dialog!!
		dialog.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
		dialog.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
	}

	@Test
	fun returnHandshakeClosesAfterAnswerOrFallback() {
		open(pdf(2))
		events.clear()
		back()
		// The second back press adds no event while the first close still awaits its answer.
		back()
		assertEquals(listOf("close 1/2"), events)
		completeBookReaderReturnByJs()
		// Once the page answers, 200 ms is enough for the reader to close.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
		assertNull(activeReader)

		open(pdf(2))
		back()
		// With no answer, the reader closes on its own: it is still open after 1400 ms and gone by
		// 1500 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400))
		assertTrue(activeReader != null)
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
		assertNull(activeReader)
	}

	@Test
	@Config(qualifiers = "television")
	fun televisionControlsTakeFocus() {
		open(pdf(2))
		// On a television configuration, the view that takes focus first carries the expected
		// content description.
		val focused = reader().dialog!!.getCurrentFocus()!!
		assertEquals("\u8FD4\u56DE", focused.getContentDescription())
		assertTrue(reader().previousButton!!.isFocusable() && reader().nextButton!!.isFocusable())
		// Both page buttons take focus, and moving up from next leads back to the first focused
		// view.
		assertEquals(focused.getId(), reader().nextButton!!.getNextFocusUpId())
	}
}
