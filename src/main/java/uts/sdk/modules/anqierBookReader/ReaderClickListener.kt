/*
 * Turns a button tap into a reader call by action: close, or move one page back or forward; other
 * actions do nothing.
 */
package uts.sdk.modules.anqierBookReader

import android.view.View

class ReaderClickListener(
  var reader: AndroidBookReader,
  var action: String
) : View.OnClickListener {
  override fun onClick(v: View?) {
    if (action == "close") {
      reader.close(true)
      return
    }

    if (action == "previous") {
      reader.changePage(-1)
      return
    }

    if (action == "next") {
      reader.changePage(1)
      return
    }
  }
}
