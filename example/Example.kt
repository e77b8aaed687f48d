/*
 * The start: plays the host's part for both modules, as the device and a JS page would, and prints
 * what the page is told. Robolectric is the Android host; each run is started by a README command:
 *   mvn -q test -Dtest=Example#reader -Dpdf=/path/book.pdf [-Dpage=2] [-Dtitle=Title]
 *   mvn -q test -Dtest=Example#video -Dvideo=/path/clip.mp4 -Dseconds=10
 */
package example

import android.app.Activity
import android.os.Looper
import android.view.KeyEvent
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSCallback
import java.time.Duration
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import uts.sdk.modules.anqierBookReader.BookReaderEvent
import uts.sdk.modules.anqierBookReader.OpenBookReaderOptionsJSONObject
import uts.sdk.modules.anqierBookReader.PageRenderThread
import uts.sdk.modules.anqierBookReader.activeReader
import uts.sdk.modules.anqierBookReader.completeBookReaderReturnByJs
import uts.sdk.modules.anqierBookReader.onBookReaderEventByJs
import uts.sdk.modules.anqierBookReader.openBookReaderByJs
import uts.sdk.modules.anqierNativeVideo.MountNativeVideoOptionsJSONObject
import uts.sdk.modules.anqierNativeVideo.NativeVideoEvent
import uts.sdk.modules.anqierNativeVideo.NativeVideoFrameJSONObject
import uts.sdk.modules.anqierNativeVideo.NativeVideoResourceJSONObject
import uts.sdk.modules.anqierNativeVideo.activeVideo
import uts.sdk.modules.anqierNativeVideo.destroyNativeVideoByJs
import uts.sdk.modules.anqierNativeVideo.enterNativeVideoFullscreenByJs
import uts.sdk.modules.anqierNativeVideo.exitNativeVideoFullscreenByJs
import uts.sdk.modules.anqierNativeVideo.loadNativeVideoByJs
import uts.sdk.modules.anqierNativeVideo.mountNativeVideoByJs
import uts.sdk.modules.anqierNativeVideo.onNativeVideoEventByJs
import uts.sdk.modules.anqierNativeVideo.pauseNativeVideoByJs
import uts.sdk.modules.anqierNativeVideo.playNativeVideoByJs
import uts.sdk.modules.anqierNativeVideo.seekNativeVideoByJs
import uts.sdk.modules.anqierNativeVideo.stopNativeVideoByJs
import uts.sdk.modules.anqierNativeVideo.updateNativeVideoFrameByJs

/**
 * Each test plays both the device and the page for one module: it calls the module's JS-facing
 * functions and prints every event and callback so that a run can be read. It asserts nothing.
 */
@RunWith(RobolectricTestRunner::class)
class Example {
	@Before
	fun startHost() {
		// Runs before each test. It builds and sets up a plain Activity and hands it to UTSAndroid
		// as the host activity for both modules. NativeVideoTest shows that with no activity,
		// mount reports ACTIVITY_UNAVAILABLE.
		UTSAndroid.setUniActivity(Robolectric.buildActivity(Activity::class.java).setup().get())
	}

	/**
	 * Casts the first callback argument to BookReaderEvent, which throws for any other type, and
	 * formats it as one line. The code and message are added only when code is set, so a success
	 * reads like "ready page 2 of 3".
	 */
	fun readerEvent(args: Array<out Any?>): String {
		val e = args[0] as BookReaderEvent
		return e.type + " page " + e.page + " of " + e.totalPages + (if (e.code != null) " " + e.code + ": " + e.message else "")
	}

	/** Lets the render thread finish, then runs what it and the page posted to the UI thread. */
	fun settle(millis: Long = 0) {
		// Loops because running posted work can start another render. Each pass joins every live
		// PageRenderThread and then runs the main looper. The loop repeats while the active reader
		// still reports rendering.
		do {
			Thread.getAllStackTraces().keys.filterIsInstance<PageRenderThread>().forEach { it.join() }
			// idleFor advances the looper clock by millis and runs everything that is due by then.
			// With the default 0 it runs only work that is already due.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
		} while (activeReader?.rendering == true)
		val reader = activeReader
		// Once settled, prints the page label, or "reader closed" when activeReader has become
		// null.
		println(if (reader != null) "  label " + reader.pageLabel!!.getText() else "  reader closed")
	}

	@Test
	fun reader() {
		// Registered before opening, so the events from the open itself are printed too.
		onBookReaderEventByJs(UTSCallback { args ->
			println("  event " + readerEvent(args))
			// The page answers the close event, so the reader fades out and closes.
			if ((args[0] as BookReaderEvent).type == "close") {
				completeBookReaderReturnByJs()
			}
		})
		println("open " + System.getProperty("pdf"))
		// The options come from system properties. pdf falls back to an empty path and title may
		// be null. page is parsed with toInt, which throws for anything but a whole number.
		// success, fail and complete each print the event they receive.
		openBookReaderByJs(OpenBookReaderOptionsJSONObject().apply {
			path = System.getProperty("pdf", "")
			title = System.getProperty("title")
			initialPage = System.getProperty("page")?.toInt()
			success = UTSCallback { args -> println("  success " + readerEvent(args)) }
			fail = UTSCallback { args -> println("  fail " + readerEvent(args)) }
			complete = UTSCallback { args -> println("  complete " + readerEvent(args)) }
		})
		// Waits for the first page to render before any tap.
		settle()
		for (name in listOf("next", "next", "previous")) {
			// If the reader is gone, for example because the open failed, the test returns here
			// and never presses back.
			val reader = activeReader ?: return
			println("tap " + name)
			(if (name == "next") reader.nextButton else reader.previousButton)!!.performClick()
			settle()
		}
		println("press back")
		val dialog = activeReader!!.dialog!!
		// Back reaches the dialog as a key-down followed by a key-up, as a device delivers it. The
		// reader answers with a close event, which the listener above answers in turn.
		dialog.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
		dialog.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
		// BookReaderTest shows that 200 ms of looper time after the answer is enough for
		// activeReader to clear, so the label line then reads "reader closed".
		settle(200)
	}

	/**
	 * Prints the step name and runs the action. It then advances the main looper by millis, so
	 * posted and delayed work such as the 250 ms timeupdate ticker can run. Finally it prints the
	 * container's position and size in px, or "no view" once activeVideo is null.
	 */
	fun step(name: String, millis: Long = 0, action: () -> Unit) {
		println(name)
		action()
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
		val container = activeVideo?.container
		println(if (container != null) "  view at " + container.getLeft() + "," + container.getTop() + " size " + container.getWidth() + "x" + container.getHeight() else "  no view")
	}

	@Test
	fun video() {
		val source = System.getProperty("video", "")
		val seconds = System.getProperty("seconds")
		// The device's part: Robolectric's player plays only the sources it is told of.
		if (seconds != null) {
			// Without this registration Robolectric's player does not know the source, and mount
			// reports LOAD_FAILED. The duration is in ms, so "10" seconds becomes 10000.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), ShadowMediaPlayer.MediaInfo((seconds.toDouble() * 1000).toInt(), 100))
		}
		onNativeVideoEventByJs(UTSCallback { args ->
			val e = args[0] as NativeVideoEvent
			println("  event " + e.type + " at " + e.currentTime + " s of " + e.duration + " s" + (if (e.fullScreen) ", full screen" else "") + ", " + e.resourceId + "/" + e.pushId + (if (e.code != null) " " + e.code + ": " + e.message else ""))
		})
		// The 200 ms gives the asynchronous prepare time to finish and emit ready.
		step("mount " + source, 200) {
			// The frame is in page px, and AndroidNativeVideo multiplies it by the display
			// density. At hdpi's 1.5, this frame would lay out as 480x270 at 24,120. With autoplay
			// false, nothing plays until the next step.
			mountNativeVideoByJs(MountNativeVideoOptionsJSONObject().apply {
				left = 16
				top = 80
				width = 320
				height = 180
				this.source = source
				autoplay = false
				resourceId = "lesson-1"
				pushId = "push-1"
			})
		}
		// The ticker fires at 250, 500, 750 and 1000 ms within these 1200 ms, for as long as the
		// clip is still playing.
		step("play", 1200) { playNativeVideoByJs() }
		step("pause") { pauseNativeVideoByJs() }
		// The time is in seconds: the player seeks to 2500 ms, and seeked is emitted when the seek
		// completes.
		step("seek 2.5") { seekNativeVideoByJs(2.5) }
		// Full screen lays the container out as MATCH_PARENT and emits fullscreenchange. Exiting
		// restores the frame that was kept meanwhile.
		step("enter full screen") { enterNativeVideoFullscreenByJs() }
		step("exit full screen") { exitNativeVideoFullscreenByJs() }
		step("update frame") {
			// The height of 162.5 is fractional. px multiplies it by the density, then rounds with
			// JS Math.round, where halves round up.
			updateNativeVideoFrameByJs(NativeVideoFrameJSONObject().apply { left = 0; top = 40; width = 288; height = 162.5 })
		}
		step("load second resource", 200) {
			// The same source is loaded as a new resource with new ids. initialTime 1 makes the
			// player seek to 1000 ms first, ready is emitted only when that seek completes, and
			// autoplay then starts playback.
			loadNativeVideoByJs(NativeVideoResourceJSONObject().apply { this.source = source; initialTime = 1; autoplay = true; resourceId = "lesson-2"; pushId = "push-2" })
		}
		// stop pauses, cancels the ticker and seeks to 0. stop is emitted when that seek
		// completes.
		step("stop", 300) { stopNativeVideoByJs() }
		// Detaches the container, releases the player and clears activeVideo, so the step prints
		// "no view".
		step("destroy") { destroyNativeVideoByJs() }
	}
}
