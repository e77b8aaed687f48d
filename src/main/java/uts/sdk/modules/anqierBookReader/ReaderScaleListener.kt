/*
 * Forwards pinch updates from a scale gesture detector to the zoom view, which applies them to its
 * matrix.
 */
package uts.sdk.modules.anqierBookReader

import android.view.ScaleGestureDetector

class ReaderScaleListener(
  var imageView: ZoomImageView
) : ScaleGestureDetector.OnScaleGestureListener {
  override fun onScale(detector: ScaleGestureDetector): Boolean {
    return imageView.applyScale(detector)
  }

  /**
   * Accepting each start keeps scale updates coming.
   */
  override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
    return true
  }

  override fun onScaleEnd(detector: ScaleGestureDetector) {
    // Keep the final transformed matrix as-is.
  }
}
