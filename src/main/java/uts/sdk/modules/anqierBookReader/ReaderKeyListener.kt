/*
 * Closes the reader when back is released on its dialog; other keys pass through.
 */
package uts.sdk.modules.anqierBookReader

import android.content.DialogInterface
import android.view.KeyEvent

class ReaderKeyListener(
  var reader: AndroidBookReader
) : DialogInterface.OnKeyListener {
  override fun onKey(dialogInterface: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
    if (keyCode != KeyEvent.KEYCODE_BACK) {
      return false
    }

    // Down is also consumed, so a press closes once.
    if (event.action == KeyEvent.ACTION_UP) {
      reader.close(true)
    }

    return true
  }
}
