/*
 * Posted task that starts the reader's host-ready return when run.
 */
package uts.sdk.modules.anqierBookReader

class ReaderHostReadyRunnable(
  var reader: AndroidBookReader
) : Runnable {
  override fun run() {
    reader.beginHostReadyReturn()
  }
}
