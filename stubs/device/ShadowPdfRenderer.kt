/*
 * Stands in for the device's PDF renderer. android.graphics.pdf.PdfRenderer calls pdfium natives
 * that the Robolectric host lacks, so these two Robolectric shadows (registered with shadows= in
 * src/test/resources/robolectric.properties) hand the members the reader calls on to Apache
 * PDFBox: page count and page size in points come from the document, render draws the page over
 * the bitmap's pixels, scaled to fill it (the reader passes no clip or transform), and a file that
 * is not a PDF throws IOException, as on the device.
 */
package device

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor

import java.awt.image.BufferedImage
import java.io.FileInputStream

import org.apache.pdfbox.Loader
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.rendering.PDFRenderer
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

@Implements(PdfRenderer::class)
class ShadowPdfRenderer {
	@field:RealObject
	lateinit var renderer: PdfRenderer
	lateinit var document: PDDocument

	@Implementation
	fun __constructor__(input: ParcelFileDescriptor) {
		// The stream is left open: closing it would close the descriptor, which the caller owns.
		this.document = Loader.loadPDF(FileInputStream(input.getFileDescriptor()).readBytes())
	}

	@Implementation
	fun getPageCount(): Int {
		return this.document.getNumberOfPages()
	}

	@Implementation
	fun openPage(index: Int): PdfRenderer.Page {
		return ReflectionHelpers.callConstructor(PdfRenderer.Page::class.java, ClassParameter.from(PdfRenderer::class.java, this.renderer), ClassParameter.from(Int::class.javaPrimitiveType, index))
	}

	@Implementation
	fun close() {
		this.document.close()
	}
}

@Implements(PdfRenderer.Page::class)
class ShadowPdfRendererPage {
	lateinit var document: PDDocument
	var index: Int = 0

	@Implementation
	fun __constructor__(renderer: PdfRenderer, index: Int) {
		this.document = Shadow.extract<ShadowPdfRenderer>(renderer).document
		this.index = index
	}

	@Implementation
	fun getWidth(): Int {
		return this.document.getPage(this.index).getCropBox().getWidth().toInt()
	}

	@Implementation
	fun getHeight(): Int {
		return this.document.getPage(this.index).getCropBox().getHeight().toInt()
	}

	@Implementation
	fun render(destination: Bitmap, destClip: Rect?, transform: Matrix?, renderMode: Int) {
		val width = destination.getWidth()
		val height = destination.getHeight()
		// PDFBox clears to the graphics' background first, so the page is drawn on a transparent
		// image, and that over the bitmap's pixels.
		val page = BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB)
		val graphics = page.createGraphics()
		graphics.setBackground(java.awt.Color(0, 0, 0, 0))
		graphics.scale(width.toDouble() / this.getWidth(), height.toDouble() / this.getHeight())
		PDFRenderer(this.document).renderPageToGraphics(this.index, graphics)
		graphics.dispose()
		val pixels = IntArray(width * height)
		destination.getPixels(pixels, 0, width, 0, 0, width, height)
		val image = BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB)
		image.setRGB(0, 0, width, height, pixels, 0, width)
		image.createGraphics().drawImage(page, 0, 0, null)
		image.getRGB(0, 0, width, height, pixels, 0, width)
		destination.setPixels(pixels, 0, width, 0, 0, width, height)
	}

	@Implementation
	fun close() {
	}
}
