/*
 * UI-thread task that calls completeReturnWhenHostReady on the current reader, if any.
 */
package uts.sdk.modules.anqierBookReader

open class CompleteReaderReturnRunnable: Runnable {
	override fun run(): Unit {
		activeReader?.completeReturnWhenHostReady()
	}
}
