/*
 * Exposes the native-video module to JS: each ByJs function unpacks its JSON-object argument into
 * the matching typed class and forwards it to the function-typed val with the same base name,
 * returning Unit. Calls without arguments forward directly. Event registration wraps the
 * UTSCallback in a Kotlin function and caches that wrapper on the callback, so registering the
 * same callback again passes the same function instance.
 */
package uts.sdk.modules.anqierNativeVideo

import android.app.Activity

import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSCallback

/**
 * The one mounted video that the calls below act on; mounting again destroys the previous one.
 */
var activeVideo: AndroidNativeVideo? = null

var videoEventCallback: ((event: NativeVideoEvent) -> Unit)? = null

/**
 * The ByJs functions below call these vals, so the vals alone decide what each call does.
 */
val mountNativeVideo: (options: MountNativeVideoOptions) -> Unit =
    { options ->
        val activity: Activity? = UTSAndroid.getUniActivity()
        // Without an activity there is no page to mount on, so the listener gets the error at once.
        if (activity == null) {
            emitVideoEvent(NativeVideoEvent(type = "error", currentTime = 0, duration = 0, code = "ACTIVITY_UNAVAILABLE", message = "当前页面不可用，请返回后重试", resourceId = options.resourceId ?: "", pushId = options.pushId ?: ""))
        } else {
            activity.runOnUiThread(Runnable {
                activeVideo?.destroy()
                val video = AndroidNativeVideo(activity)
                activeVideo = video
                video.mount(options)
            })
        }
    };
val updateNativeVideoFrame: (frame: NativeVideoFrame) -> Unit =
    { frame -> runOnActiveVideo { video -> video.updateFrame(frame) } };
val loadNativeVideo: (options: NativeVideoResource) -> Unit =
    { options -> runOnActiveVideo { video -> video.load(options) } };
val onNativeVideoEvent: ((event: NativeVideoEvent) -> Unit) -> Unit =
    { callback -> videoEventCallback = callback };
val offNativeVideoEvent: () -> Unit =
    { videoEventCallback = null };
val playNativeVideo: () -> Unit =
    { runOnActiveVideo { video -> video.play() } };
val pauseNativeVideo: () -> Unit =
    { runOnActiveVideo { video -> video.pause() } };
val seekNativeVideo: (time: Number) -> Unit =
    { time -> runOnActiveVideo { video -> video.seek(time) } };
val stopNativeVideo: () -> Unit =
    { runOnActiveVideo { video -> video.stop() } };
val enterNativeVideoFullscreen: () -> Unit =
    { runOnActiveVideo { video -> video.changeFullScreen(true) } };
val exitNativeVideoFullscreen: () -> Unit =
    { runOnActiveVideo { video -> video.changeFullScreen(false) } };
val destroyNativeVideo: () -> Unit =
    { runOnActiveVideo { video -> video.destroy() } };

/**
 * Posts the action to the UI thread for the mounted video; with no activity or nothing mounted
 * the call does nothing.
 */
fun runOnActiveVideo(action: (video: AndroidNativeVideo) -> Unit) {
    val activity = UTSAndroid.getUniActivity()
    if (activity != null) {
        activity.runOnUiThread(Runnable {
            val video = activeVideo
            if (video != null) {
                action(video)
            }
        })
    }
}

fun emitVideoEvent(event: NativeVideoEvent) {
    // With no listener the event is dropped.
    val callback = videoEventCallback
    if (callback != null) {
        callback(event)
    }
}

fun mountNativeVideoByJs(
    options: MountNativeVideoOptionsJSONObject
): Unit {
    // Arguments are positional and must keep the constructor's order, because same-typed Number or
    // String slots would swap silently; reading a missing lateinit field such as left or source
    // throws before the handler runs.
    return mountNativeVideo(
        MountNativeVideoOptions(
            options.left, options.top, options.width, options.height, options.source, options.initialTime, options.autoplay, options.resourceId, options.pushId
        )
    )
}
fun updateNativeVideoFrameByJs(
    frame: NativeVideoFrameJSONObject
): Unit {
    // Field order must match NativeVideoFrame's constructor: left, top, width, height.
    return updateNativeVideoFrame(
        NativeVideoFrame(
            frame.left, frame.top, frame.width, frame.height
        )
    )
}
fun loadNativeVideoByJs(
    resource: NativeVideoResourceJSONObject
): Unit {
    return loadNativeVideo(
        NativeVideoResource(
            resource.source, resource.initialTime, resource.autoplay, resource.resourceId, resource.pushId
        )
    )
}
fun onNativeVideoEventByJs(
    callback: UTSCallback
): Unit {
    // Reuse the JS-side wrapper if one was already created for this callback
    return onNativeVideoEvent(
        if (callback.fnJS != null) callback.fnJS as ((event: NativeVideoEvent) -> Unit) else {
            val fn = fun(event: NativeVideoEvent){ 
                callback.invoke(event)
            }
            // Storing the wrapper here is what makes the fnJS check above succeed on later calls
            // with this callback.
            callback.fnJS = fn
            fn
        }
    )
}
fun offNativeVideoEventByJs(): Unit {
    return offNativeVideoEvent()
}
fun playNativeVideoByJs(): Unit {
    return playNativeVideo()
}
fun pauseNativeVideoByJs(): Unit {
    return pauseNativeVideo()
}
fun seekNativeVideoByJs(
    time: Number
): Unit {
    // time is passed as a Number, unconverted, so an Int or a Double from JS reaches the handler
    // as it is.
    return seekNativeVideo(time)
}
fun stopNativeVideoByJs(): Unit {
    return stopNativeVideo()
}
fun enterNativeVideoFullscreenByJs(): Unit {
    return enterNativeVideoFullscreen()
}
fun exitNativeVideoFullscreenByJs(): Unit {
    return exitNativeVideoFullscreen()
}
fun destroyNativeVideoByJs(): Unit {
    return destroyNativeVideo()
}
