/*
 * Posted task that, when run, finishes the reader's pending return.
 */
package uts.sdk.modules.anqierBookReader

class ReaderHostFadeCompleteRunnable(
  var reader: AndroidBookReader
) : Runnable {
  override fun run() {
    reader.finishPendingReturn()
  }
}
