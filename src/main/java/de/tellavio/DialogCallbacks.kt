package de.tellavio

import android.content.DialogInterface
import com.afollestad.materialdialogs.MaterialDialog

/** Called with the dialog whose button was pressed. */
fun interface DialogClickCallback {
    fun onClick(dialog: MaterialDialog)
}

/** Called with the dialog, the index and the label of the tapped item. */
fun interface SingleSelectCallback {
    /**
     * Takes a DialogInterface rather than a MaterialDialog, so the classic list dialog, an
     * AlertDialog, can call it too.
     */
    fun selected(dialog: DialogInterface, index: Int, item: String)
}

/** Called with the dialog, the checked indices and their items. */
fun interface MultiSelectCallback {
    fun selected(dialog: MaterialDialog, indices: IntArray, items: List<CharSequence>)
}

/** Called with the dialog and the entered text. */
fun interface InputCallback {
    fun onInput(dialog: MaterialDialog, text: CharSequence)
}
