/*
 * Plays one video in a native view over the page: a black container added to the activity's
 * content view at the page frame (page px times the display density), holding a SurfaceView that
 * the MediaPlayer draws on once its surface exists. load resets the player onto a resource and
 * prepares it asynchronously; once prepared and at initialTime it emits ready, and starts when
 * autoplay is true. Seeks report when they complete. While playing, run emits timeupdate every
 * 250 ms. Every event goes out through emitVideoEvent with the time and duration in seconds,
 * fullScreen and the resource's ids.
 */
package uts.sdk.modules.anqierNativeVideo

import android.app.Activity
import android.graphics.Color
import android.media.MediaPlayer
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.ViewGroup
import android.widget.FrameLayout

import io.dcloud.uts.Math
import io.dcloud.uts.compareTo
import io.dcloud.uts.div
import io.dcloud.uts.times

class AndroidNativeVideo(activity: Activity) : MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnSeekCompleteListener, SurfaceHolder.Callback, Runnable {
	var activity: Activity = activity
	var container: FrameLayout? = null
	var player: MediaPlayer? = null
	lateinit var frame: NativeVideoFrame
	lateinit var resource: NativeVideoResource
	/**
	 * True once the player has prepared the current resource; until then play, pause, seek and
	 * stop do nothing, and events carry 0 for time and duration.
	 */
	var prepared: Boolean = false
	var fullScreen: Boolean = false
	/**
	 * The event that the seek in flight ends with: ready (the seek to initialTime), seeked or stop.
	 */
	var seekEvent: String = ""

	fun mount(options: MountNativeVideoOptions) {
		val container = FrameLayout(this.activity)
		container.setBackgroundColor(Color.BLACK)
		val surface = SurfaceView(this.activity)
		surface.getHolder().addCallback(this)
		container.addView(surface, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
		this.container = container
		this.frame = NativeVideoFrame(options.left, options.top, options.width, options.height)
		this.activity.findViewById<ViewGroup>(android.R.id.content)!!.addView(container, this.layoutParams())
		val player = MediaPlayer()
		player.setOnPreparedListener(this)
		player.setOnCompletionListener(this)
		player.setOnErrorListener(this)
		player.setOnSeekCompleteListener(this)
		this.player = player
		this.load(NativeVideoResource(options.source, options.initialTime, options.autoplay, options.resourceId, options.pushId))
	}

	/**
	 * Full screen fills the content view; otherwise the frame, kept while full screen for the way
	 * back.
	 */
	fun layoutParams(): FrameLayout.LayoutParams {
		if (this.fullScreen) {
			return FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
		}
		val params = FrameLayout.LayoutParams(this.px(this.frame.width), this.px(this.frame.height))
		params.leftMargin = this.px(this.frame.left)
		params.topMargin = this.px(this.frame.top)
		return params
	}

	fun px(value: Number): Int {
		return Math.round(value * this.activity.getResources().getDisplayMetrics().density).toInt()
	}

	fun updateFrame(frame: NativeVideoFrame) {
		this.frame = frame
		this.container!!.setLayoutParams(this.layoutParams())
	}

	fun load(resource: NativeVideoResource) {
		this.resource = resource
		this.prepared = false
		this.container!!.removeCallbacks(this)
		try {
			this.player!!.reset()
			this.player!!.setDataSource(resource.source)
			this.player!!.prepareAsync()
		} catch (e: Exception) {
			this.emit("error", "LOAD_FAILED", e.toString())
		}
	}

	override fun onPrepared(mp: MediaPlayer) {
		this.prepared = true
		val initialTime = this.resource.initialTime
		if (initialTime != null && initialTime > 0) {
			this.seekTo(initialTime, "ready")
		} else {
			this.announceReady()
		}
	}

	fun announceReady() {
		this.emit("ready")
		if (this.resource.autoplay == true) {
			this.play()
		}
	}

	fun seekTo(time: Number, event: String) {
		this.seekEvent = event
		this.player!!.seekTo((time * 1000).toInt())
	}

	override fun onSeekComplete(mp: MediaPlayer) {
		val event = this.seekEvent
		this.seekEvent = ""
		if (event == "ready") {
			this.announceReady()
		} else if (event != "") {
			this.emit(event)
		}
	}

	fun play() {
		if (!this.prepared) {
			return
		}
		this.player!!.start()
		this.emit("play")
		this.container!!.removeCallbacks(this)
		this.container!!.postDelayed(this, 250)
	}

	/**
	 * The timeupdate ticker: it goes on while the player plays.
	 */
	override fun run() {
		if (this.player != null && this.player!!.isPlaying()) {
			this.emit("timeupdate")
			this.container!!.postDelayed(this, 250)
		}
	}

	fun pause() {
		if (!this.prepared) {
			return
		}
		this.player!!.pause()
		this.container!!.removeCallbacks(this)
		this.emit("pause")
	}

	fun seek(time: Number) {
		if (!this.prepared) {
			return
		}
		this.seekTo(time, "seeked")
	}

	fun stop() {
		if (!this.prepared) {
			return
		}
		this.player!!.pause()
		this.container!!.removeCallbacks(this)
		this.seekTo(0, "stop")
	}

	fun changeFullScreen(fullScreen: Boolean) {
		this.fullScreen = fullScreen
		this.container!!.setLayoutParams(this.layoutParams())
		this.emit("fullscreenchange")
	}

	fun destroy() {
		if (activeVideo == this) {
			activeVideo = null
		}
		val container = this.container
		if (container != null) {
			container.removeCallbacks(this)
			(container.getParent() as ViewGroup?)?.removeView(container)
		}
		this.player?.release()
		this.player = null
		this.container = null
		this.prepared = false
	}

	override fun onCompletion(mp: MediaPlayer) {
		this.container?.removeCallbacks(this)
		this.emit("ended")
	}

	/**
	 * Before the resource is prepared the source could not be opened; after, playback failed.
	 */
	override fun onError(mp: MediaPlayer, what: Int, extra: Int): Boolean {
		val code = if (this.prepared) "PLAY_FAILED" else "LOAD_FAILED"
		this.prepared = false
		this.container?.removeCallbacks(this)
		this.emit("error", code, "MediaPlayer error " + what + ", " + extra)
		return true
	}

	override fun surfaceCreated(holder: SurfaceHolder) {
		this.player?.setDisplay(holder)
	}

	override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
	}

	override fun surfaceDestroyed(holder: SurfaceHolder) {
		this.player?.setDisplay(null)
	}

	fun emit(type: String, code: String? = null, message: String? = null) {
		val player = this.player
		var position: Number = 0
		var duration: Number = 0
		if (this.prepared && player != null) {
			position = player.getCurrentPosition()
			duration = player.getDuration()
		}
		emitVideoEvent(NativeVideoEvent(type, position / 1000, duration / 1000, code, message, this.fullScreen, this.resource.resourceId ?: "", this.resource.pushId ?: ""))
	}
}
