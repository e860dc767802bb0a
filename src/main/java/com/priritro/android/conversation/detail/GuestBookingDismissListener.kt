/*
 * Stateless singleton used as the negative button of the guest booking cancel dialog; it only
 * closes the dialog.
 */
package com.priritro.android.conversation.detail

import android.content.DialogInterface

/*
    DialogInterface.OnClickListener that dismisses the dialog
 */
internal object GuestBookingDismissListener : DialogInterface.OnClickListener {
  override fun onClick(dialog: DialogInterface, which: Int) {
    dialog.dismiss()
  }
}
