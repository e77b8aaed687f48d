/*
 * JS-facing form of the open options, with UTSCallback callbacks; openBookReaderByJs copies it
 * into OpenBookReaderOptions and wraps each callback.
 */
package uts.sdk.modules.anqierBookReader

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class OpenBookReaderOptionsJSONObject : UTSJSONObject() {
	public lateinit var path: String
	public var title: String? = null
	public var initialPage: Number? = null
	public var success: UTSCallback? = null
	public var fail: UTSCallback? = null
	public var complete: UTSCallback? = null
}
