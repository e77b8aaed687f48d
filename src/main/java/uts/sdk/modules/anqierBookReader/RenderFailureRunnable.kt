/*
 * Carries a render error message to the reader when the task runs.
 */
package uts.sdk.modules.anqierBookReader

class RenderFailureRunnable(
  var reader: AndroidBookReader,
  var message: String
) : Runnable {
  override fun run() {
    reader.handleRenderFailure(message)
  }
}
