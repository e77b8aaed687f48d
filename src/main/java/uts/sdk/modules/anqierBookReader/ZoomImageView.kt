/*
 * Shows a page bitmap through the view's own matrix: fitted and centered on load, zoomed by pinch
 * or double tap, and panned by drag when zoomed. currentScale mirrors the matrix scale and stays
 * between baseScale and maxScale; pinch updates arrive through the detector's listener calling
 * applyScale.
 */
package uts.sdk.modules.anqierBookReader

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Matrix
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.widget.ImageView

import io.dcloud.uts.Math
import io.dcloud.uts.compareTo
import io.dcloud.uts.div
import io.dcloud.uts.minus
import io.dcloud.uts.plus
import io.dcloud.uts.times

class ZoomImageView(activity: Activity) : ImageView(activity) {
  var zoomMatrix: Matrix = Matrix()
  var baseScale: Number = 1
  var currentScale: Number = 1
  var maxScale: Number = 4
  var lastX: Number = 0
  var lastY: Number = 0
  var lastTapAt: Number = 0
  var touchMoved: Boolean = false
  lateinit var scaleDetector: ScaleGestureDetector

  init {
    scaleType = ImageView.ScaleType.MATRIX
    scaleDetector = ScaleGestureDetector(context, ReaderScaleListener(this))
  }

  fun setPageBitmap(bitmap: Bitmap) {
    setImageBitmap(bitmap)
    // Posting waits for layout, since resetZoom does nothing while width or height is still zero.
    post(ResetZoomRunnable(this))
  }

  fun clearPage() {
    setImageDrawable(null)
    zoomMatrix.reset()
    currentScale = 1
    baseScale = 1
  }

  fun resetZoom() {
    val drawable = getDrawable()
    if (drawable == null) {
      return
    }

    val availableWidth = width - paddingLeft - paddingRight
    val availableHeight = height - paddingTop - paddingBottom
    val drawableWidth = drawable.getIntrinsicWidth()
    val drawableHeight = drawable.getIntrinsicHeight()

    if (availableWidth <= 0 || availableHeight <= 0 || drawableWidth <= 0 || drawableHeight <= 0) {
      return
    }

    // Example: a 1000x2000 area and a 500x800 page give scales 2.0 and 2.5; the smaller fits both
    // sides, and the page is centered with offsets 0 and 200.
    val widthScale = availableWidth.toDouble() / drawableWidth
    val heightScale = availableHeight.toDouble() / drawableHeight
    val nextScale = Math.min(widthScale, heightScale)
    val offsetX = paddingLeft + (availableWidth - drawableWidth * nextScale) / 2
    val offsetY = paddingTop + (availableHeight - drawableHeight * nextScale) / 2

    baseScale = nextScale
    currentScale = nextScale
    maxScale = nextScale * 4

    zoomMatrix.reset()
    zoomMatrix.postScale(nextScale.toFloat(), nextScale.toFloat())
    zoomMatrix.postTranslate(offsetX.toFloat(), offsetY.toFloat())
    imageMatrix = zoomMatrix
  }

  fun applyScale(detector: ScaleGestureDetector): Boolean {
    // Clamps the total scale, then applies only the step to it: at 2 with max 8, a factor of 5
    // targets 10, clamps to 8, and posts 4.
    val targetScale = currentScale * detector.scaleFactor
    val nextScale = Math.max(baseScale, Math.min(maxScale, targetScale))
    val appliedScale = nextScale / currentScale

    zoomMatrix.postScale(
      appliedScale.toFloat(),
      appliedScale.toFloat(),
      detector.getFocusX(),
      detector.getFocusY()
    )
    currentScale = nextScale
    imageMatrix = zoomMatrix
    return true
  }

  fun toggleZoom(focusX: Number, focusY: Number) {
    // Past 1.1 times the fit counts as zoomed in, so a double tap refits the page; otherwise it
    // zooms around the tap.
    if (currentScale > baseScale * 1.1) {
      resetZoom()
      return
    }

    val nextScale = Math.min(maxScale, baseScale * 2)
    val appliedScale = nextScale / currentScale
    zoomMatrix.postScale(
      appliedScale.toFloat(),
      appliedScale.toFloat(),
      focusX.toFloat(),
      focusY.toFloat()
    )
    currentScale = nextScale
    imageMatrix = zoomMatrix
  }

  override fun onTouchEvent(event: MotionEvent): Boolean {
    // The detector sees every event first, alongside the pan and tap handling below.
    scaleDetector.onTouchEvent(event)

    when (event.getActionMasked()) {
      MotionEvent.ACTION_DOWN -> {
        lastX = event.getX()
        lastY = event.getY()
        touchMoved = false
        // Keeps the parent from intercepting the rest of the gesture; released on up or cancel.
        parent?.requestDisallowInterceptTouchEvent(true)
      }
      MotionEvent.ACTION_MOVE -> {
        if (scaleDetector.isInProgress()) {
          // The pinch moves the fingers too, so a pan that follows starts from here.
          lastX = event.getX()
          lastY = event.getY()
          return true
        }

        // Over 8 pixels between events on either axis marks a drag, so the release is not a tap.
        if (Math.abs(event.getX() - lastX) > 8 || Math.abs(event.getY() - lastY) > 8) {
          touchMoved = true
        }

        if (currentScale > baseScale * 1.01) {
          val dx = event.getX() - lastX
          val dy = event.getY() - lastY
          zoomMatrix.postTranslate(dx.toFloat(), dy.toFloat())
          imageMatrix = zoomMatrix
        }

        lastX = event.getX()
        lastY = event.getY()
      }
      MotionEvent.ACTION_POINTER_UP -> {
        // When a finger lifts, the pan goes on from a finger that stays down.
        val stays = if (event.getActionIndex() == 0) 1 else 0
        lastX = event.getX(stays)
        lastY = event.getY(stays)
      }
      MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
        parent?.requestDisallowInterceptTouchEvent(false)

        if (event.getActionMasked() == MotionEvent.ACTION_UP && !touchMoved) {
          val now = System.currentTimeMillis()
          // A second lone tap within 320 ms toggles zoom; resetting lastTapAt stops a third tap
          // from pairing with it.
          if (now - lastTapAt <= 320) {
            toggleZoom(event.getX(), event.getY())
            lastTapAt = 0
          } else {
            lastTapAt = now
          }
        }
      }
      else -> {
        // Ignore other touch actions.
      }
    }

    return true
  }
}
