/*
 * JSON form of a frame, which updateNativeVideoFrameByJs copies into NativeVideoFrame; reading an
 * unset lateinit field throws.
 */
package uts.sdk.modules.anqierNativeVideo

import io.dcloud.uts.UTSJSONObject

open class NativeVideoFrameJSONObject(
) : UTSJSONObject() {
    open lateinit var left: Number
    open lateinit var top: Number
    open lateinit var width: Number
    open lateinit var height: Number
}
