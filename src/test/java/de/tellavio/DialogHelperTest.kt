/*
 * Robolectric tests of DialogHelper's dialogs, each shown over a real MainActivity4 and driven by
 * clicking its buttons or list items. Every callback appends to calls, so a single comparison at
 * the end checks which callbacks ran and in what order. shown() reads the latest dialog that
 * Robolectric recorded, so tests that open several dialogs look it up again after each show.
 */
package de.tellavio

import android.text.InputType
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.customview.getCustomView
import com.afollestad.materialdialogs.input.getInputField
import com.afollestad.materialdialogs.list.isItemChecked
import de.vmapit.gba.navigation.MainActivity4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class DialogHelperTest {
    private val activity = Robolectric.setupActivity(MainActivity4::class.java)
    private val helper = DialogHelper()
    private val calls = mutableListOf<Any>()

    /**
     * The cast fails for the classic single-choice dialog, which is an AppCompat AlertDialog, so
     * that test reads the dialog itself.
     */
    private fun shown() = ShadowDialog.getLatestDialog() as MaterialDialog
    private fun MaterialDialog.press(which: WhichButton) = getActionButton(which).performClick()

    @Test
    fun singleButtonCallsBackWithTheDialog() {
        helper.showSingle(activity, "Titel", null, "Nachricht", "OK") { calls.add(it) }
        shown().press(WhichButton.POSITIVE)
        // The callback must receive the very dialog that was shown.
        assertEquals(listOf(shown()), calls)
    }

    @Test
    fun singleChoiceCallsBackWithIndexAndLabel() {
        helper.showSingleChoiceDialogClassic(activity, "Titel", null, null, listOf("rot", "grün")) { _, i, label -> calls.add("$i $label") }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Clicking position 1 picks "grün"; the callback gets the index and the label as "1 grün",
        // and the dialog stays open after the pick.
        dialog.listView.performItemClick(null, 1, 1)
        assertEquals(listOf("1 grün"), calls)
        assertTrue(dialog.isShowing)
    }

    @Test
    fun multiChoiceShowsTheSelectionAndAllOrNone() {
        // listOf(1) pre-checks index 1, as the check two lines below shows with false, true,
        // false.
        helper.showMultiChoiceDialog(activity, "Titel", null, null, listOf("a", "b", "c"), listOf(1), "OK") { _, indices, items ->
            calls.add(indices.toSet()); calls.add(items.toSet())
        }
        val dialog = shown()
        assertEquals(listOf(false, true, false), (0..2).map { dialog.isItemChecked(it) })
        // Judging by the asserts, neutral checks every item, so positive then reports all three
        // indices and labels; negative then unchecks them all, and the dialog stays open
        // throughout.
        dialog.press(WhichButton.NEUTRAL)
        dialog.press(WhichButton.POSITIVE)
        assertEquals(listOf(setOf(0, 1, 2), setOf("a", "b", "c")), calls)
        dialog.press(WhichButton.NEGATIVE)
        assertEquals(listOf(false, false, false), (0..2).map { dialog.isItemChecked(it) })
        assertTrue(dialog.isShowing)
    }

    @Test
    fun yesAndNoCallTheirOwnCallbacks() {
        for (button in listOf(WhichButton.POSITIVE, WhichButton.NEGATIVE)) {
            // A fresh dialog for each button: the yes callback may run only on positive and the no
            // callback only on negative, which gives exactly "ja" then "nein".
            helper.showYesNoDialog(activity, "Titel", null, null, "Ja", "Nein", { calls.add("ja") }, { calls.add("nein") })
            shown().press(button)
        }
        assertEquals(listOf("ja", "nein"), calls)
    }

    @Test
    fun customViewIsShownAndButtonsCallBack() {
        val view = TextView(activity)
        for (button in listOf(WhichButton.NEGATIVE, WhichButton.POSITIVE)) {
            // The same view goes into both dialogs, so after each press it is detached from its
            // parent, because an Android view can have only one parent at a time.
            helper.showCustomViewDialog(activity, "Titel", null, null, view, "OK", "Abbrechen", { calls.add("ok") }, { calls.add("abbrechen") })
            assertSame(view, shown().getCustomView())
            shown().press(button)
            (view.parent as android.view.ViewGroup).removeView(view)
        }
        assertEquals(listOf("abbrechen", "ok"), calls)
        // Passing a null view must still give a dialog that shows.
        helper.showCustomViewDialog(activity, "Ohne Ansicht", null, null, null, "OK", "Abbrechen", {}, {})
        assertTrue(shown().isShowing)
    }

    @Test
    fun pinIsMaskedAndReachesTheCallback() {
        helper.showPinDialog(activity, "PIN", null, "Bitte gib eine PIN ein") { _, text -> calls.add(text.toString()) }
        val field = shown().getInputField()
        // Only the variation bits are compared, because the input type also carries the class
        // bits.
        assertEquals(InputType.TYPE_TEXT_VARIATION_PASSWORD, field.inputType and InputType.TYPE_MASK_VARIATION)
        field.setText("4711")
        shown().press(WhichButton.POSITIVE)
        assertEquals(listOf("4711"), calls)
        // Without a message, the input field must still be shown.
        helper.showPinDialog(activity, "PIN ohne Text", null, null) { _, _ -> }
        assertTrue(shown().getInputField().isShown)
    }
}
