/*
 * Shows a local PDF full screen in a dialog, one page at a time, with a header, a page label and
 * previous/next controls. open() checks the file, opens a PdfRenderer, builds the dialog and
 * requests the first page. showPage and changePage store each request in pendingPage, and
 * startPendingRender hands one page at a time to a PageRenderThread, so only one render runs and
 * the latest request wins. Results return through applyRenderedPage or handleRenderFailure, which
 * report ready, pageChanged and error events through the options callbacks and emitReaderEvent.
 * Closing is either immediate, via close(false), or a return handshake that emits a close event
 * and may fade the view out before closing.
 */
package uts.sdk.modules.anqierBookReader

import android.app.Activity
import android.app.Dialog
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import io.dcloud.uts.Math
import io.dcloud.uts.compareTo
import io.dcloud.uts.minus
import io.dcloud.uts.numberEquals
import io.dcloud.uts.plus
import io.dcloud.uts.toString

import java.io.File

class AndroidBookReader(activity : Activity, options : OpenBookReaderOptions) {
	lateinit var activity : Activity
	lateinit var options : OpenBookReaderOptions
	var descriptor : ParcelFileDescriptor? = null
	var renderer : PdfRenderer? = null
	var dialog : Dialog? = null
	var rootView : View? = null
	var imageView : ZoomImageView? = null
	var progressView : ProgressBar? = null
	var pageLabel : TextView? = null
	var previousButton : TextView? = null
	var nextButton : TextView? = null
	/**
	 * 0-based index of the page on screen; the label shows it plus one.
	 */
	var currentPage : Number = 0
	/**
	 * 0-based index most recently asked for. It can run ahead of currentPage while a render is in
	 * flight, and it drives button dimming and changePage offsets.
	 */
	var requestedPage : Number = 0
	/**
	 * Page waiting to be rendered, or -1 for none. Each new request overwrites it, so intermediate
	 * pages are skipped.
	 */
	var pendingPage : Number = -1
	var pendingNotify : Boolean = false
	/**
	 * True from startPendingRender until applyRenderedPage or handleRenderFailure. It keeps a
	 * second render from starting and makes close defer the native release.
	 */
	var rendering : Boolean = false
	var bitmap : Bitmap? = null
	var closed : Boolean = false
	/**
	 * Set by the first successful page, so success and complete fire only once.
	 */
	var ready : Boolean = false
	var totalPages : Number = 0
	/**
	 * Set by requestReturn. It blocks repeated return requests and enables finishPendingReturn and
	 * the host-ready path.
	 */
	var returnPending : Boolean = false
	var returnFallback : ReaderReturnFallbackRunnable? = null
	var hostReadyReturn : ReaderHostReadyRunnable? = null
	var hostFadeStarted : Boolean = false
	
	init {
		this.activity = activity
		this.options = options
	}
	
	/**
	 * Missing, non-file or zero-length paths are rejected before PdfRenderer sees them. Any
	 * exception while opening ends in fail("OPEN_FAILED"), which also closes the reader.
	 */
	fun open() {
		try {
			val filePath = normalizeFilePath(this.options.path)
			val file = File(filePath)
			if (!file.exists() || !file.isFile || file.length() <= 0) {
				this.fail("FILE_UNAVAILABLE", "\u672C\u5730\u9605\u8BFB\u6587\u4EF6\u4E0D\u5B58\u5728\u6216\u4E0D\u53EF\u8BFB\u53D6")
				return
			}
			
			this.descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
			this.renderer = PdfRenderer(this.descriptor!!)
			this.totalPages = this.renderer!!.getPageCount()
			if (this.totalPages <= 0) {
				this.fail("EMPTY_PDF", "\u9605\u8BFB\u4E2D\u6CA1\u6709\u53EF\u663E\u793A\u7684\u9875\u9762")
				return
			}
			
			this.buildDialog()
			// initialPage is 1-based; clamp it into the valid 0-based page range
			val initialPage = Math.round(if (this.options.initialPage != null) this.options.initialPage!! else 1)
			// Example: with 10 pages, initialPage 99 becomes index 9 and initialPage 0 becomes
			// index 0. The first page is shown with notify false.
			this.showPage(Math.max(0, Math.min(this.totalPages - 1, initialPage - 1)), false)
		} catch (e : Exception) {
			this.fail("OPEN_FAILED", e.toString())
		}
	}
	
	/**
	 * Builds a vertical layout: a header with close, title and page label; a weighted content
	 * frame holding the zoom image and a centred spinner; and a footer with previous, hint and
	 * next. Label, buttons, image and spinner are kept in fields that later methods null-check.
	 */
	fun buildDialog() {
		val activity = this.activity
		val dialogInstance = Dialog(activity, android.R.style.Theme_Material_Light_NoActionBar_Fullscreen)
		// The dialog is not cancelable, so back keys and outside touches reach the reader only
		// through ReaderKeyListener.
		dialogInstance.setCancelable(false)
		dialogInstance.setOnKeyListener(ReaderKeyListener(this))
		
		val root = LinearLayout(activity)
		root.setOrientation(LinearLayout.VERTICAL)
		root.setBackgroundColor(Color.WHITE)
		this.rootView = root
		
		val header = LinearLayout(activity)
		header.setOrientation(LinearLayout.HORIZONTAL)
		header.setGravity(Gravity.CENTER_VERTICAL)
		header.setPadding(dp(activity, 12), 0, dp(activity, 16), 0)
		header.setBackgroundColor(Color.rgb(248, 251, 255))
		val headerParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(activity, 54))
		root.addView(header, headerParams)
		
		val closeButton = this.createControl("\u2039", 38.0, Color.rgb(83, 97, 119))
		closeButton.setContentDescription("\u8FD4\u56DE")
		closeButton.setOnClickListener(ReaderClickListener(this, "close"))
		val closeParams = LinearLayout.LayoutParams(dp(activity, 64), ViewGroup.LayoutParams.MATCH_PARENT)
		header.addView(closeButton, closeParams)
		
		val titleView = TextView(activity)
		val title = this.options.title
		// A null or empty title falls back to the default text.
		titleView.setText(if (title != null && title.length > 0) title else "\u7ED8\u672C\u9605\u8BFB")
		titleView.setTextSize(20.0f)
		titleView.setTextColor(Color.rgb(22, 31, 48))
		titleView.setGravity(Gravity.CENTER_VERTICAL)
		titleView.setSingleLine(true)
		titleView.setEllipsize(TextUtils.TruncateAt.END)
		val titleParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f)
		header.addView(titleView, titleParams)
		
		val label = TextView(activity)
		label.setTextSize(18.0f)
		label.setTextColor(Color.rgb(91, 107, 132))
		label.setGravity(Gravity.CENTER)
		val labelParams = LinearLayout.LayoutParams(dp(activity, 116), ViewGroup.LayoutParams.MATCH_PARENT)
		header.addView(label, labelParams)
		this.pageLabel = label
		
		val contentFrame = FrameLayout(activity)
		contentFrame.setBackgroundColor(Color.rgb(242, 246, 252))
		// Height 0 with weight 1 lets the content fill the space between the fixed 54dp header and
		// 58dp footer.
		val contentParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f)
		root.addView(contentFrame, contentParams)
		
		val image = ZoomImageView(activity)
		image.setBackgroundColor(Color.rgb(242, 246, 252))
		image.setPadding(dp(activity, 12), dp(activity, 8), dp(activity, 12), dp(activity, 8))
		contentFrame.addView(image, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
		this.imageView = image
		
		val progress = ProgressBar(activity)
		val progressParams = FrameLayout.LayoutParams(dp(activity, 48), dp(activity, 48))
		progressParams.gravity = Gravity.CENTER
		contentFrame.addView(progress, progressParams)
		this.progressView = progress
		
		val footer = LinearLayout(activity)
		footer.setOrientation(LinearLayout.HORIZONTAL)
		footer.setGravity(Gravity.CENTER)
		footer.setPadding(dp(activity, 12), 0, dp(activity, 12), 0)
		footer.setBackgroundColor(Color.WHITE)
		val footerParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(activity, 58))
		root.addView(footer, footerParams)
		
		val previous = this.createControl("\u2039", 40.0, Color.rgb(62, 131, 241))
		previous.setContentDescription("\u4E0A\u4E00\u9875")
		previous.setOnClickListener(ReaderClickListener(this, "previous"))
		footer.addView(previous, LinearLayout.LayoutParams(dp(activity, 104), ViewGroup.LayoutParams.MATCH_PARENT))
		this.previousButton = previous
		
		val hint = TextView(activity)
		hint.setText("\u5DE6\u53F3\u6309\u94AE\u7FFB\u9875")
		hint.setTextSize(16.0f)
		hint.setTextColor(Color.rgb(151, 165, 186))
		hint.setGravity(Gravity.CENTER)
		footer.addView(hint, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f))
		
		val next = this.createControl("\u203A", 40.0, Color.rgb(62, 131, 241))
		next.setContentDescription("\u4E0B\u4E00\u9875")
		next.setOnClickListener(ReaderClickListener(this, "next"))
		footer.addView(next, LinearLayout.LayoutParams(dp(activity, 104), ViewGroup.LayoutParams.MATCH_PARENT))
		this.nextButton = next
		
		// On TV, keep D-pad focus cycling between the three controls
		if (this.isTelevision()) {
			// nextFocus ids only work with view ids, so each control gets a generated id first. A
			// control that points at itself keeps focus from leaving in that direction.
			closeButton.setId(View.generateViewId())
			previous.setId(View.generateViewId())
			next.setId(View.generateViewId())
			closeButton.setNextFocusUpId(closeButton.getId())
			closeButton.setNextFocusLeftId(closeButton.getId())
			closeButton.setNextFocusRightId(closeButton.getId())
			closeButton.setNextFocusDownId(next.getId())
			previous.setNextFocusUpId(closeButton.getId())
			previous.setNextFocusLeftId(previous.getId())
			previous.setNextFocusRightId(next.getId())
			previous.setNextFocusDownId(previous.getId())
			next.setNextFocusUpId(closeButton.getId())
			next.setNextFocusLeftId(previous.getId())
			next.setNextFocusRightId(next.getId())
			next.setNextFocusDownId(next.getId())
		}
		
		dialogInstance.setContentView(root)
		dialogInstance.show()
		// The window gets a transparent background and full-size layout once the dialog is shown.
		val window = dialogInstance.getWindow()
		if (window != null) {
			window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
			window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
		}
		this.dialog = dialogInstance
		// On TV, the close button takes initial focus so the D-pad has a starting point.
		if (this.isTelevision()) {
			closeButton.requestFocus()
		}
	}
	
	fun isTelevision() : Boolean {
		// Masks the type bits of uiMode from the current configuration, so it is read again on
		// every call.
		return (this.activity.getResources().getConfiguration().uiMode and Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_TELEVISION
	}
	
	fun createControl(text : String, textSize : Number, color : Int) : TextView {
		val view = TextView(this.activity)
		view.setText(text)
		view.setTextSize(textSize.toFloat())
		view.setTextColor(color)
		view.setGravity(Gravity.CENTER)
		view.setBackgroundColor(Color.TRANSPARENT)
		if (this.isTelevision()) {
			// On TV, controls show a rounded amber 3dp outline only when focused. The empty state
			// set is added last because a StateListDrawable uses the first state that matches.
			val focused = GradientDrawable()
			focused.setColor(Color.TRANSPARENT)
			focused.setCornerRadius(dp(this.activity, 5).toFloat())
			focused.setStroke(dp(this.activity, 3), Color.rgb(255, 179, 0))
			val drawable = StateListDrawable()
			drawable.addState(intArrayOf(android.R.attr.state_focused), focused)
			drawable.addState(IntArray(0), ColorDrawable(Color.TRANSPARENT))
			view.setBackground(drawable)
			view.setFocusable(true)
			view.setFocusableInTouchMode(true)
		}
		return view
	}
	
	fun showPage(index : Number, notify : Boolean) {
		// Calls after close, before the dialog exists or with an out-of-range index are ignored.
		if (this.closed || this.renderer == null || this.imageView == null || index < 0 || index >= this.totalPages) {
			return
		}
		
		this.requestedPage = index
		this.pendingPage = index
		this.pendingNotify = notify
		// The spinner and button state update at once. The page itself renders now only if nothing
		// is rendering; otherwise the running render picks up pendingPage when it finishes.
		if (this.progressView != null) {
			this.progressView!!.setVisibility(View.VISIBLE)
		}
		this.updateControls()
		if (!this.rendering) {
			this.startPendingRender()
		}
	}
	
	fun changePage(offset : Number) {
		// The offset is applied to requestedPage, not currentPage, so quick taps add up. Example:
		// on page 2 while page 3 renders, next targets 4. The result is clamped to
		// 0..totalPages-1.
		val target = Math.max(0, Math.min(this.totalPages - 1, this.requestedPage + offset))
		// Skips a target that is already being rendered, or, when idle, the page already shown,
		// such as previous on the first page.
		if ((numberEquals(target, this.requestedPage) && this.rendering) || (numberEquals(target, this.currentPage) && !this.rendering)) {
			return
		}
		this.showPage(target, true)
	}
	
	fun startPendingRender() {
		if (this.closed || this.renderer == null || this.pendingPage < 0) {
			return
		}
		// The request is taken and cleared, and rendering is set before the thread starts, so
		// showPage calls made during the render only queue.
		val page = this.pendingPage
		val notify = this.pendingNotify
		this.pendingPage = -1
		this.pendingNotify = false
		this.rendering = true
		PageRenderThread(this, page, notify).start()
	}
	
	fun applyRenderedPage(index : Number, nextBitmap : Bitmap, notify : Boolean) {
		this.rendering = false
		// After close, the result is discarded. The native resources are released here because
		// close skipped that step while rendering was true.
		if (this.closed) {
			if (!nextBitmap.isRecycled()) {
				nextBitmap.recycle()
			}
			this.releaseNativeResources()
			return
		}
		
		// A different page was requested while rendering; drop this result
		if (this.pendingPage >= 0 && !numberEquals(this.pendingPage, index)) {
			// The stale bitmap is recycled and the newer pending page starts rendering.
			if (!nextBitmap.isRecycled()) {
				nextBitmap.recycle()
			}
			this.startPendingRender()
			return
		}
		// The same page was requested again during the render, so this result satisfies that
		// request and it is dropped.
		if (numberEquals(this.pendingPage, index)) {
			this.pendingPage = -1
		}
		
		// Only one page bitmap is kept; the previous one is recycled before being replaced.
		val oldBitmap = this.bitmap
		if (oldBitmap != null && !oldBitmap.isRecycled()) {
			oldBitmap.recycle()
		}
		this.bitmap = nextBitmap
		this.imageView!!.setPageBitmap(nextBitmap)
		this.currentPage = index
		this.requestedPage = index
		this.updateControls()
		if (this.progressView != null) {
			this.progressView!!.setVisibility(View.GONE)
		}
		
		// Events use 1-based pages: index 4 is reported as page 5 of totalPages.
		val event : BookReaderEvent = BookReaderEvent("pageChanged", index + 1, this.totalPages)
		if (!this.ready) {
			this.ready = true
			val readyEvent = BookReaderEvent("ready", index + 1, this.totalPages)
			val onSuccess = this.options.success
			if (onSuccess != null) {
				onSuccess(readyEvent)
			}
			val onComplete = this.options.complete
			if (onComplete != null) {
				onComplete(readyEvent)
			}
		}
		if (notify) {
			emitReaderEvent(event)
		}
		if (this.pendingPage >= 0) {
			this.startPendingRender()
		}
	}
	
	fun handleRenderFailure(message : String) {
		// Same closed handling as applyRenderedPage. Otherwise, the error closes the reader, and
		// because rendering is now false, close releases the renderer.
		this.rendering = false
		if (this.closed) {
			this.releaseNativeResources()
			return
		}
		if (this.progressView != null) {
			this.progressView!!.setVisibility(View.GONE)
		}
		this.fail("RENDER_FAILED", message)
	}
	
	fun updateControls() {
		if (this.pageLabel != null) {
			// The label follows the displayed page, for example "3 / 10". The buttons dim to 0.3
			// alpha from requestedPage at the first or last page.
			this.pageLabel!!.setText((this.currentPage + 1).toString(10) + " / " + this.totalPages.toString(10))
		}
		if (this.previousButton != null) {
			this.previousButton!!.setAlpha(if (this.requestedPage > 0) 1.0f else 0.3f)
		}
		if (this.nextButton != null) {
			this.nextButton!!.setAlpha(if (this.requestedPage < this.totalPages - 1) 1.0f else 0.3f)
		}
	}
	
	fun fail(code : String, message : String) {
		// Before any page renders, currentPage is 0, so page 1 is reported. totalPages is still 0
		// when the file check fails.
		val event : BookReaderEvent = BookReaderEvent("error", this.currentPage + 1, this.totalPages, code, message)
		val onFail = this.options.fail
		if (onFail != null) {
			onFail(event)
		}
		val onComplete = this.options.complete
		if (onComplete != null) {
			onComplete(event)
		}
		// After the fail, complete and emitReaderEvent reports, the reader closes directly,
		// without the return handshake.
		emitReaderEvent(event)
		this.close(false)
	}
	
	fun close(notify : Boolean) {
		if (this.closed) {
			return
		}
		// With notify true nothing is closed yet; the return handshake decides when close(false)
		// runs.
		if (notify) {
			this.requestReturn()
			return
		}
		
		// The closed flag makes this idempotent. Pending runnables posted on imageView are removed
		// so they cannot act on a closed reader.
		this.closed = true
		this.returnPending = false
		if (this.returnFallback != null) {
			if (this.imageView != null) {
				this.imageView!!.removeCallbacks(this.returnFallback!!)
			}
			this.returnFallback = null
		}
		if (this.hostReadyReturn != null) {
			if (this.imageView != null) {
				this.imageView!!.removeCallbacks(this.hostReadyReturn!!)
			}
			this.hostReadyReturn = null
		}
		this.pendingPage = -1
		this.pendingNotify = false
		// Cancelling the fade keeps its end action from running, because ViewPropertyAnimator runs
		// end actions only when an animation ends normally.
		if (this.rootView != null && this.rootView!!.animate() != null) {
			this.rootView!!.animate().cancel()
		}
		if (activeReader == this) {
			activeReader = null
		}
		if (this.dialog != null) {
			if (this.dialog!!.isShowing()) {
				// Dismiss errors are ignored so that cleanup below always runs.
				try {
					this.dialog!!.dismiss()
				} catch (e : Exception) {
				}
			}
		}
		if (this.imageView != null) {
			this.imageView!!.clearPage()
		}
		val oldBitmap = this.bitmap
		if (oldBitmap != null && !oldBitmap.isRecycled()) {
			oldBitmap.recycle()
		}
		this.bitmap = null
		// A running render thread releases the renderer itself when it finishes
		if (!this.rendering) {
			this.releaseNativeResources()
		}
		this.dialog = null
		this.rootView = null
	}
	
	fun requestReturn() {
		// returnPending lets a double press emit only one close event. If imageView is null, no
		// fallback is posted.
		if (this.closed || this.returnPending) {
			return
		}
		this.returnPending = true
		emitReaderEvent(BookReaderEvent("close", this.currentPage + 1, this.totalPages))
		// Close anyway if the host does not confirm the return in time
		this.returnFallback = ReaderReturnFallbackRunnable(this)
		if (this.imageView != null) {
			this.imageView!!.postDelayed(this.returnFallback!!, 1500)
		}
	}
	
	fun finishPendingReturn() {
		// Acts only while a return is pending, so a late runnable after close, or one without a
		// request, does nothing.
		if (!this.returnPending || this.closed) {
			return
		}
		this.close(false)
	}

	fun completeReturnWhenHostReady() {
		// Schedules ReaderHostReadyRunnable 32 ms later. A non-null hostReadyReturn stops it from
		// being scheduled twice.
		if (!this.returnPending || this.closed || this.hostReadyReturn != null) {
			return
		}
		this.hostReadyReturn = ReaderHostReadyRunnable(this)
		if (this.imageView != null) {
			this.imageView!!.postDelayed(this.hostReadyReturn!!, 32)
		}
	}

	fun beginHostReadyReturn() {
		// The field is cleared first so it no longer refers to a runnable that has already run.
		this.hostReadyReturn = null
		if (!this.returnPending || this.closed || this.hostFadeStarted) {
			return
		}
		this.hostFadeStarted = true
		
		if (this.rootView == null) {
			this.finishPendingReturn()
			return
		}
		
		// Fades the root to alpha 0 over 120 ms and passes ReaderHostFadeCompleteRunnable as the
		// end action. Without a root view, the return finishes at once.
		this.rootView!!.animate().alpha(0.0f).setDuration(120).withEndAction(ReaderHostFadeCompleteRunnable(this))
	}
	
	fun releaseNativeResources() {
		// The renderer is closed before the descriptor it reads from. Close errors are ignored and
		// both fields are nulled, so repeated calls do nothing.
		if (this.renderer != null) {
			try {
				this.renderer!!.close()
			} catch (e : Exception) {
			}
		}
		this.renderer = null
		if (this.descriptor != null) {
			try {
				this.descriptor!!.close()
			} catch (e : Exception) {
			}
		}
		this.descriptor = null
	}
}
