package de.tellavio

import android.content.Context
import android.text.InputType
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.input.input
import com.afollestad.materialdialogs.list.checkAllItems
import com.afollestad.materialdialogs.list.listItemsMultiChoice
import com.afollestad.materialdialogs.list.uncheckAllItems

/**
 * Holds no state. Every method builds and shows a fresh dialog, with an optional icon, and sends
 * results through the callback interfaces.
 */
class DialogHelper {

    /**
     * displays a dialog with just an ok button
     *
     * @param ctx - the context that should handle the dialog
     * @param title - the title in the dialog box, positioned on the top
     * @param iconRes - the icon reference to the icons in the resources with an #ic icon on top
     * @param message - the message displayed in the dialog box
     * @param positiveText - the text you want to set for your positive result button
     * @param positiveCallback - the function you want to call on positive result
     *
     * example:
     *  val btn_single = findViewById<Button>(R.id.btn_single)
     *  val dHelper = DialogHelper()
     *
     *         btn_single.setOnClickListener {
     *             dHelper.showSingle(
     *                 this, getString(R.string.congratulations), R.drawable.ic_sad, "Single Choice", "gba.label.ok"
     *             ) { this.openMainActivity() }
     *         }
     */
    fun showSingle (
        ctx: Context, title: String, iconRes: Int? = null, message: String?,
        positiveText: String, positiveCallback: DialogClickCallback
    ) {
        // A new dialog is built on every call, so nothing is shared or reused between calls.
        val dialog = MaterialDialog(ctx)

        if (iconRes != null) {
            dialog.icon(iconRes)
        }
        // Every MaterialDialog in this class uses the same 16f corner radius.
        dialog.cornerRadius(16f)
        dialog.title(text = title)

        if (message != null) dialog.message(text = message)
        // The dialog passes itself to the callback, so the handler can read from it or act on it.
        dialog.positiveButton(text = positiveText, click = { positiveCallback.onClick(it) })
        dialog.show()

    }



    /**
     * displays a dialog with a single select for different options
     *
     * @param ctx - the context that should handle the dialog
     * @param title - the title in the dialog box, positioned on the top
     * @param iconRes - the icon reference to the icons in the resources with an #ic icon on top
     * @param message - not displayed by this dialog
     * @param items - the List of CharSequence object together they represent the different options
     * @param singleSelectCallback - the function which is called, when an option will be selected in the dialog
     *
     */
    fun showSingleChoiceDialogClassic(
        ctx: Context, title: String, iconRes: Int? = null,
        message: String?, items: List<CharSequence>,
        singleSelectCallback: SingleSelectCallback
    ) {


        // Unlike the other helpers, this one uses a plain AlertDialog, so no corner radius is
        // applied and the message argument is never shown.
        val singleChoiceAlert = AlertDialog.Builder(ctx).apply {
            setTitle(title)

            if (iconRes != null) {
                setIcon(iconRes)
            }

            // Starting index -1 leaves no option checked. Every tap calls the callback at once and
            // the dialog stays open, since no button is set to dismiss it.
            setSingleChoiceItems(
                items.toTypedArray(), -1
            ) { dialogInterface, i ->
                singleSelectCallback.selected(dialogInterface, i, items.toTypedArray()[i].toString())
            }
        }

        singleChoiceAlert.show()

    }



    /**
     * displays a dialog with a List of options and a my ok button
     *
     * @param ctx - the context that should handle the dialog
     * @param title - the title in the dialog box, positioned on the top
     * @param iconRes - the icon reference to the icons in the resources with an #ic icon on top
     * @param message - the message displayed in the dialog box
     * @param items - the List of CharSequence object together they represent the different options
     * @param initialSelection - a List of indexes which will be already selected when presenting the dialog
     * @param buttonText - displayed on the bottom wright corner
     * @param multiSelectCallback - the callback which will be called if an option will be selected/deselected
     *
     */
    fun showMultiChoiceDialog(
        ctx: Context, title: String, iconRes: Int? = null,
        message: String?, items: List<CharSequence>, initialSelection: List<Int>, buttonText: String,
        multiSelectCallback: MultiSelectCallback
    ) {
        // Each value in initialSelection is an index into items and is passed on as an IntArray.
        var initialSelectionInts = initialSelection.toIntArray()
        var multiChoiceDialog = MaterialDialog(ctx)

        if (iconRes != null) {
            multiChoiceDialog.icon(iconRes)
        }
        multiChoiceDialog.cornerRadius(16f)

        // Taps on buttons do not close this dialog, so "Alle" and "Keine" can check or uncheck
        // every item while it stays open. Closing it is left to the handler that receives the
        // dialog.
        multiChoiceDialog.noAutoDismiss()
        multiChoiceDialog.title(text = title)

        if (message != null) multiChoiceDialog.message(text = message)
        // The selection lambda receives the dialog, the checked indices and the matching items,
        // and forwards all three unchanged.
        multiChoiceDialog.listItemsMultiChoice(items = items, initialSelection =
        initialSelectionInts, selection =
        { dialog, indices, selectedItems -> multiSelectCallback.selected(dialog, indices, selectedItems) })
        multiChoiceDialog.neutralButton(text="Alle", click = { it.checkAllItems() })
        multiChoiceDialog.negativeButton(text="Keine", click = { it.uncheckAllItems() })
        // The positive button has no click handler of its own, so with auto dismiss turned off,
        // pressing it alone does not close the dialog.
        multiChoiceDialog.positiveButton(text = buttonText)

        multiChoiceDialog.show()
    }



    /**
     * displays a dialog with a <b>yes</b> / <b>no</b> button
     *
     * @param ctx - the context that should handle the dialog
     * @param title - the title in the dialog box, positioned on the top
     * @param iconRes - the icon reference to the icons in the resources with an #ic icon on top
     * @param message - the message displayed in the dialog box
     * @param positiveText - the text you want to set for your positive result button
     * @param negativeText - the text you want to set for your negative result button
     * @param positiveCallback - the function you want to call on positive result
     * @param negativeCallback - the function you want to call on negative result
     *
     * example:
     *  val btn_yes_no = findViewById<Button>(R.id.btn_yes_no)
     *  val dHelper = DialogHelper()
     *
     *         btn_yes_no.setOnClickListener {
     *             dHelper.showYesNoDialog(
     *                 this, getString(R.string.devil), R.drawable.ic_sad, "YesNo Dialog", "gba.label.yes", "gba.label.no",
     *                 { this.openMainActivity() },{ Toast("")}
     *              )
     *         }
     */
    fun showYesNoDialog(
        ctx: Context, title: String, iconRes: Int? = null, message: String?,
        positiveText: String, negativeText: String,
        positiveCallback: DialogClickCallback, negativeCallback: DialogClickCallback
    ) {
        val dialog = MaterialDialog(ctx)

        if (iconRes != null) {
            dialog.icon(iconRes)
        }
        dialog.cornerRadius(16f)
        dialog.title(text = title)

        if (message != null) dialog.message(text = message)

        dialog.positiveButton(text = positiveText, click = { positiveCallback.onClick(it) })
        // Each button forwards the dialog to its own callback, and the two callbacks are kept
        // separate.
        dialog.negativeButton(text = negativeText, click = { negativeCallback.onClick(it) })

        dialog.show()

    }



    /**
     * displays a dialog with a customized view can be used here
     *
     * @param ctx - the context that should handle the dialog
     * @param title - the title in the dialog box, positioned on the top
     * @param iconRes - the icon reference to the icons in the resources with an #ic icon on top
     * @param message - the message displayed in the dialog box
     * @param view - the custom view which should be used
     * @param positiveText - the text you want to set for your positive result button
     * @param negativeText - the text you want to set for your negative result button
     * @param positiveCallback - the function you want to call on positive result
     * @param negativeCallback - the function you want to call on negative result
     *
     */
    fun showCustomViewDialog(
        ctx: Context, title: String ,iconRes: Int? = null, message: String?,
        view: View? = null, positiveText: String, negativeText: String,
        positiveCallback: DialogClickCallback, negativeCallback: DialogClickCallback
    ) {
        val dialog = MaterialDialog(ctx)

        if (iconRes != null) {
            dialog.icon(iconRes)
        }
        dialog.cornerRadius(16f)
        dialog.title(text = title)

        if (message != null) dialog.message(text = message)

        if (view != null) dialog.customView(view = view)
        dialog.positiveButton(text = positiveText, click = { positiveCallback.onClick(it) })
        dialog.negativeButton(text = negativeText, click = { negativeCallback.onClick(it) })

        dialog.show()
    }



    /**
     * displays a dialog with a input field
     *
     * @param ctx - the context that should handle the dialog
     * @param title - the title in the dialog box, positioned on the top
     * @param iconRes - the icon reference to the icons in the resources with an #ic icon on top
     * @param message - the message displayed in the dialog box
     * @param inputCallback - handles the entered input
     *
     * example:
     *  val btn_input = findViewById<Button>(R.id.btn_input)
     *  val dHelper = DialogHelper()
     *
     *         btn_input.setOnClickListener {
     *              dHelper.showPinDialog(this, "PIN", null, "Bitte gib eine PIN ein",
     *                  { Toast("Pin-Code ist $pinCode") })
     *         }
     */
    fun showPinDialog(
        ctx: Context, title: String, iconRes: Int? = null, message: String?,
        inputCallback: InputCallback
    ) {
        val dialog = MaterialDialog(ctx)

        if (iconRes != null) {
            dialog.icon(iconRes)
        }
        dialog.cornerRadius(16f)
        dialog.title(text = title)
        if (message != null) dialog.message(text = message)
        // masked text input
        dialog.input(inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD,
            callback = { materialDialog, text -> inputCallback.onInput(materialDialog, text) })
        dialog.show()

    }

}
