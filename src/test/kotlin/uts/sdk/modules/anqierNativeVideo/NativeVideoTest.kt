/*
 * Checks AndroidNativeVideo through its JS-facing calls under Robolectric at hdpi, density 1.5.
 * ShadowMediaPlayer plays only the two sources registered here: a.mp4 lasting 10 s and b.mp4
 * lasting 5 s. Each event is logged as "type time/duration [code] [full] resourceId pushId", with
 * times in seconds. mount places a 160x90 frame at 10,20, which is 240x135 at 15,30 in px, then
 * drains due work. tearDown destroys the video and removes the listener.
 */
package uts.sdk.modules.anqierNativeVideo

import android.app.Activity
import android.os.Looper
import android.view.ViewGroup
import android.widget.FrameLayout
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSCallback
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "hdpi")
class NativeVideoTest {
	val events = ArrayList<String>()
	/**
	 * The activity's content view, which the video container is expected to join.
	 */
	lateinit var content: ViewGroup

	@Before
	fun setUp() {
		val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
		content = activity.findViewById(android.R.id.content)!!
		UTSAndroid.setUniActivity(activity)
		// The device's part: the player plays only what it is told of.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/a.mp4"), ShadowMediaPlayer.MediaInfo(10000, 0))
		// MediaInfo's first argument is the duration in ms.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/b.mp4"), ShadowMediaPlayer.MediaInfo(5000, 0))
		onNativeVideoEventByJs(UTSCallback { args ->
			val e = args[0] as NativeVideoEvent
			events.add(e.type + " " + e.currentTime + "/" + e.duration + (if (e.code != null) " " + e.code else "") + (if (e.fullScreen) " full" else "") + " " + e.resourceId + " " + e.pushId)
		})
	}

	@After
	fun tearDown() {
		destroyNativeVideoByJs()
		idle(0)
		offNativeVideoEventByJs()
	}

	fun idle(millis: Long) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
	}

	fun mount(source: String = "/sdcard/a.mp4", autoplay: Boolean? = null, initialTime: Number? = null) {
		mountNativeVideoByJs(MountNativeVideoOptionsJSONObject().apply {
			left = 10
			top = 20
			width = 160
			height = 90
			this.source = source
			this.autoplay = autoplay
			this.initialTime = initialTime
			resourceId = "r1"
			pushId = "p1"
		})
		idle(0)
		// Only a ready at time 0 for r1 is dropped. A ready at another time, such as after an
		// initialTime seek, stays in the log.
		events.remove("ready 0/10 r1 p1")
	}

	fun frame(): String {
		// Gives the container's layout as "left,top widthxheight" in px. Full screen shows as
		// -1x-1, which is MATCH_PARENT.
		val params = activeVideo!!.container!!.getLayoutParams() as FrameLayout.LayoutParams
		return "" + params.leftMargin + "," + params.topMargin + " " + params.width + "x" + params.height
	}

	@Test
	fun mountsAtFrameAndAutoplaysFromInitialTime() {
		// initialTime 3 seeks to 3000 ms before ready, and autoplay starts playback after it. The
		// frame 10,20 160x90 times 1.5 gives 15,30 240x135.
		mount(autoplay = true, initialTime = 3)
		assertEquals(listOf("ready 3/10 r1 p1", "play 3/10 r1 p1"), events)
		assertEquals("15,30 240x135", frame())
		assertTrue(activeVideo!!.container!!.getParent() === content)
	}

	@Test
	fun updatesFrame() {
		mount()
		// 0,100 320x180 times 1.5 gives 0,150 480x270.
		updateNativeVideoFrameByJs(NativeVideoFrameJSONObject().apply { left = 0; top = 100; width = 320; height = 180 })
		idle(0)
		assertEquals("0,150 480x270", frame())
	}

	@Test
	fun loadsSecondResource() {
		mount()
		// The durations and ids now come from b.mp4 and r2/p2.
		loadNativeVideoByJs(NativeVideoResourceJSONObject().apply { source = "/sdcard/b.mp4"; autoplay = true; resourceId = "r2"; pushId = "p2" })
		idle(0)
		assertEquals(listOf("ready 0/5 r2 p2", "play 0/5 r2 p2"), events)
	}

	@Test
	fun playsPausesTicksAndEnds() {
		mount()
		assertEquals(listOf<String>(), events)
		playNativeVideoByJs()
		// Over 600 ms of play the ticker fires at 250 and 500 ms.
		idle(600)
		pauseNativeVideoByJs()
		// Pausing at 600 ms cancels the pending tick, so another 1000 ms adds nothing.
		idle(1000)
		assertEquals(listOf("play 0/10 r1 p1", "timeupdate 0.25/10 r1 p1", "timeupdate 0.5/10 r1 p1", "pause 0.6/10 r1 p1"), events)
		events.clear()
		playNativeVideoByJs()
		// Playing to the 10 s end emits ended. No timeupdate reports 10 s, because run emits only
		// while the player is playing, and completion also removes the ticker.
		idle(10000)
		assertEquals("ended 10/10 r1 p1", events.last())
		assertTrue(events.none { it.startsWith("timeupdate 10") })
	}

	@Test
	fun seeksAndStops() {
		mount()
		// Seeking while paused emits seeked at 4.5 s.
		seekNativeVideoByJs(4.5)
		idle(0)
		playNativeVideoByJs()
		// Play then ticks once, at 4.75 s.
		idle(250)
		// stop pauses and seeks to 0, so its event reports 0 s.
		stopNativeVideoByJs()
		idle(1000)
		assertEquals(listOf("seeked 4.5/10 r1 p1", "play 4.5/10 r1 p1", "timeupdate 4.75/10 r1 p1", "stop 0/10 r1 p1"), events)
		assertTrue(!activeVideo!!.player!!.isPlaying())
	}

	@Test
	fun fullScreenKeepsFrameForTheWayBack() {
		mount()
		enterNativeVideoFullscreenByJs()
		// An update while full screen leaves the view at MATCH_PARENT but stores the frame.
		// Leaving full screen then lays it out at 0,0 150x75, which is 100x50 times 1.5.
		updateNativeVideoFrameByJs(NativeVideoFrameJSONObject().apply { left = 0; top = 0; width = 100; height = 50 })
		idle(0)
		assertEquals("0,0 -1x-1", frame())
		exitNativeVideoFullscreenByJs()
		idle(0)
		assertEquals("0,0 150x75", frame())
		assertEquals(listOf("fullscreenchange 0/10 full r1 p1", "fullscreenchange 0/10 r1 p1"), events)
	}

	@Test
	fun destroyRemovesViewAndEndsEvents() {
		mount(autoplay = true)
		val container = activeVideo!!.container!!
		destroyNativeVideoByJs()
		idle(0)
		events.clear()
		// After destroy, play does nothing and no event arrives.
		playNativeVideoByJs()
		idle(1000)
		assertNull(container.getParent())
		assertNull(activeVideo)
		assertEquals(listOf<String>(), events)
	}

	@Test
	fun unknownSourceAndMissingActivityReportErrors() {
		// An unregistered source fails to prepare. The error carries LOAD_FAILED and 0/0, since
		// nothing was prepared.
		mount(source = "/sdcard/unknown.mp4")
		assertEquals(1, events.size)
		assertTrue(events[0], events[0].startsWith("error 0/0 LOAD_FAILED r1 p1"))
		UTSAndroid.setUniActivity(null)
		// With no activity, mount reports ACTIVITY_UNAVAILABLE but still carries the ids from its
		// options.
		mount()
		assertEquals("error 0/0 ACTIVITY_UNAVAILABLE r1 p1", events[1])
	}
}
