package uts.sdk.modules.anqierNativeVideo

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

/**
 * Resource loaded through loadNativeVideoByJs: the playback fields of MountNativeVideoOptions
 * without the frame, with only source required.
 */
open class NativeVideoResource(
    @JsonNotNull
    open var source: String,
    open var initialTime: Number? = null,
    open var autoplay: Boolean? = null,
    open var resourceId: String? = null,
    open var pushId: String? = null
) : UTSObject()
