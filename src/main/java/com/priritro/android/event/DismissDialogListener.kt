/*
 * A shared singleton dialog button handler that closes the dialog whichever button was pressed.
 */
package com.priritro.android.event

import android.content.DialogInterface

internal object DismissDialogListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, id: Int) {
        dialog.dismiss()
    }
}
