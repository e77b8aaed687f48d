/*
 * JSON input for loadNativeVideoByJs; reading source unset throws, while the four optional fields
 * default to null.
 */
package uts.sdk.modules.anqierNativeVideo

import io.dcloud.uts.UTSJSONObject

open class NativeVideoResourceJSONObject(
) : UTSJSONObject() {
    open lateinit var source: String
    open var initialTime: Number? = null
    open var autoplay: Boolean? = null
    open var resourceId: String? = null
    open var pushId: String? = null
}
