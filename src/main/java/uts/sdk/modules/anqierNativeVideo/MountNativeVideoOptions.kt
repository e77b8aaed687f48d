package uts.sdk.modules.anqierNativeVideo

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

/**
 * Typed mount request built by mountNativeVideoByJs: the frame position, size and source are
 * required, while initialTime, autoplay, resourceId and pushId default to null when omitted.
 */
open class MountNativeVideoOptions(
    @JsonNotNull
    open var left: Number,
    @JsonNotNull
    open var top: Number,
    @JsonNotNull
    open var width: Number,
    @JsonNotNull
    open var height: Number,
    @JsonNotNull
    open var source: String,
    open var initialTime: Number? = null,
    open var autoplay: Boolean? = null,
    open var resourceId: String? = null,
    open var pushId: String? = null
) : UTSObject()
