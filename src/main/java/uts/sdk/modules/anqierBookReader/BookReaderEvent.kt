/*
 * Payload passed to the open callbacks and the global event listener; code and message default to
 * null.
 */
package uts.sdk.modules.anqierBookReader

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class BookReaderEvent (
	@JsonNotNull
	public var type: String,
	@JsonNotNull
	public var page: Number,
	@JsonNotNull
	public var totalPages: Number,
	public var code: String? = null,
	public var message: String? = null,
): UTSObject()
