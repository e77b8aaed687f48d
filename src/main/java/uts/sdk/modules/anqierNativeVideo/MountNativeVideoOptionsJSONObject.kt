/*
 * JSON-side mirror of MountNativeVideoOptions, which mountNativeVideoByJs reads field by field.
 */
package uts.sdk.modules.anqierNativeVideo

import io.dcloud.uts.UTSJSONObject

open class MountNativeVideoOptionsJSONObject(
) : UTSJSONObject() {
    /**
     * The required fields are lateinit, so reading one that was never set throws instead of
     * yielding null.
     */
    open lateinit var left: Number
    open lateinit var top: Number
    open lateinit var width: Number
    open lateinit var height: Number
    open lateinit var source: String
    open var initialTime: Number? = null
    open var autoplay: Boolean? = null
    open var resourceId: String? = null
    open var pushId: String? = null
}
