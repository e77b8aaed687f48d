package uts.sdk.modules.anqierNativeVideo

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

/**
 * Payload sent to handlers registered through onNativeVideoEventByJs; code and message are the
 * only nullable fields, fullScreen defaults to false, and resourceId and pushId are always
 * required.
 */
open class NativeVideoEvent(
    @JsonNotNull
    open var type: String,
    @JsonNotNull
    open var currentTime: Number,
    @JsonNotNull
    open var duration: Number,
    open var code: String? = null,
    open var message: String? = null,
    @JsonNotNull
    open var fullScreen: Boolean = false,
    @JsonNotNull
    open var resourceId: String,
    @JsonNotNull
    open var pushId: String
) : UTSObject()
