/*
 * Exposes the native-video module to JS: each ByJs function unpacks its JSON-object argument into
 * the matching typed class and forwards it to the function-typed val with the same base name,
 * returning Unit. Calls without arguments forward directly. Event registration wraps the
 * UTSCallback in a Kotlin function and caches that wrapper on the callback, so registering the
 * same callback again passes the same function instance.
 */
package uts.sdk.modules.anqierNativeVideo

import io.dcloud.uts.UTSCallback

/**
 * The ByJs functions below call these vals, so the vals alone decide what each call does.
 */
val mountNativeVideo: (options: MountNativeVideoOptions) -> Unit =
    { _ -> };
val updateNativeVideoFrame: (frame: NativeVideoFrame) -> Unit =
    { _ -> };
val loadNativeVideo: (options: NativeVideoResource) -> Unit =
    { _ -> };
val onNativeVideoEvent: ((event: NativeVideoEvent) -> Unit) -> Unit =
    { _ -> };
val offNativeVideoEvent: () -> Unit =
    {};
val playNativeVideo: () -> Unit =
    {};
val pauseNativeVideo: () -> Unit =
    {};
val seekNativeVideo: (time: Number) -> Unit =
    { _ -> };
val stopNativeVideo: () -> Unit =
    {};
val enterNativeVideoFullscreen: () -> Unit =
    {};
val exitNativeVideoFullscreen: () -> Unit =
    {};
val destroyNativeVideo: () -> Unit =
    {};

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
    ) as Unit
}
fun updateNativeVideoFrameByJs(
    frame: NativeVideoFrameJSONObject
): Unit {
    // Field order must match NativeVideoFrame's constructor: left, top, width, height.
    return updateNativeVideoFrame(
        NativeVideoFrame(
            frame.left, frame.top, frame.width, frame.height
        )
    ) as Unit
}
fun loadNativeVideoByJs(
    resource: NativeVideoResourceJSONObject
): Unit {
    return loadNativeVideo(
        NativeVideoResource(
            resource.source, resource.initialTime, resource.autoplay, resource.resourceId, resource.pushId
        )
    ) as Unit
}
fun onNativeVideoEventByJs(
    callback: UTSCallback
): Unit {
    // Reuse the JS-side wrapper if one was already created for this callback
    return onNativeVideoEvent(
        if (callback.fnJS != null) callback.fnJS as ((event: NativeVideoEvent) -> Unit) else {
            val fn = fun(event: NativeVideoEvent){ 
                callback!!.invoke(event)
            }
            // Storing the wrapper here is what makes the fnJS check above succeed on later calls
            // with this callback.
            callback.fnJS = (fn as Function<*>)
            fn
        }
    ) as Unit
}
fun offNativeVideoEventByJs(): Unit {
    return offNativeVideoEvent() as Unit
}
fun playNativeVideoByJs(): Unit {
    return playNativeVideo() as Unit
}
fun pauseNativeVideoByJs(): Unit {
    return pauseNativeVideo() as Unit
}
fun seekNativeVideoByJs(
    time: Number
): Unit {
    // time is passed as a Number, unconverted, so an Int or a Double from JS reaches the handler
    // as it is.
    return seekNativeVideo(time) as Unit
}
fun stopNativeVideoByJs(): Unit {
    return stopNativeVideo() as Unit
}
fun enterNativeVideoFullscreenByJs(): Unit {
    return enterNativeVideoFullscreen() as Unit
}
fun exitNativeVideoFullscreenByJs(): Unit {
    return exitNativeVideoFullscreen() as Unit
}
fun destroyNativeVideoByJs(): Unit {
    return destroyNativeVideo() as Unit
}
