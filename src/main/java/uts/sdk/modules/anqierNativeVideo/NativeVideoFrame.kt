package uts.sdk.modules.anqierNativeVideo

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

/**
 * Position and size passed on by updateNativeVideoFrameByJs; all four Numbers are required and
 * have no defaults.
 */
open class NativeVideoFrame(
    @JsonNotNull
    open var left: Number,
    @JsonNotNull
    open var top: Number,
    @JsonNotNull
    open var width: Number,
    @JsonNotNull
    open var height: Number
) : UTSObject()
