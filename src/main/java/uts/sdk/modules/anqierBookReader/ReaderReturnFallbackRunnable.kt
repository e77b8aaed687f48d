package uts.sdk.modules.anqierBookReader

class ReaderReturnFallbackRunnable(
  var reader: AndroidBookReader
) : Runnable {
  override fun run() {
    reader.finishPendingReturn()
  }
}
