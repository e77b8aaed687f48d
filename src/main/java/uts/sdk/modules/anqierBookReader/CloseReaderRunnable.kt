/*
 * UI-thread task that closes the current reader, if any, passing false.
 */
package uts.sdk.modules.anqierBookReader

open class CloseReaderRunnable: Runnable {
	override fun run(): Unit {
		activeReader?.close(false)
	}
}
