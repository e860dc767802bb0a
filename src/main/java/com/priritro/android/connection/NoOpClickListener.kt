/*
 * Dialog click listener with an empty body, shared as one object.
 */
package com.priritro.android.connection

import android.content.DialogInterface

internal object NoOpClickListener : DialogInterface.OnClickListener {
  override fun onClick(dialog: DialogInterface, which: Int) = Unit
}
