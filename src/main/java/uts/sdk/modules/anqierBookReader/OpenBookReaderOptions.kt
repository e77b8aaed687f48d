/*
 * Options for openBookReader. Only path is required; fail and complete also receive the error
 * event when no activity is available.
 */
package uts.sdk.modules.anqierBookReader

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class OpenBookReaderOptions (
	@JsonNotNull
	public var path: String,
	public var title: String? = null,
	public var initialPage: Number? = null,
	public var success: ((res: BookReaderEvent) -> Unit)? = null,
	public var fail: ((res: BookReaderEvent) -> Unit)? = null,
	public var complete: ((res: BookReaderEvent) -> Unit)? = null,
): UTSObject()
