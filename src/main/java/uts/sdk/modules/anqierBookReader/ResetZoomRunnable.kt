/*
 * Posted task that refits the zoom view's page to its size.
 */
package uts.sdk.modules.anqierBookReader

class ResetZoomRunnable(
  var imageView: ZoomImageView
) : Runnable {
  override fun run() {
    imageView.resetZoom()
  }
}
