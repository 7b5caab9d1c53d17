/*
 * Drives the Creative Fonts and Space Adder tools opened from the Toolbox. "ab" is styled into
 * twelve rows, each styled text is checked, the paid marker is checked on two rows, and one style
 * is copied to the clipboard. The Space Adder copy must keep blank lines exactly. The limit test
 * starts captionCopyCount at the free limit and checks that the next copy goes through and the one
 * after is refused with an InfoDialog.
 */
package fenvolor.com.captionplus.ui.activity.creativeFonts

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.ui.activity.main.fragments.toolbox.ToolJobTest
import fenvolor.com.captionplus.ui.activity.spaceAdder.SpaceAdderActivity
import fenvolor.com.captionplus.ui.dialogs.info.InfoDialog
import fenvolor.com.captionplus.utils.Constants
import fenvolor.com.captionplus.utils.Prefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Creative fonts and the space adder, from the Toolbox; the paid-style copy limit. */
class TextToolsTest : ToolJobTest() {

    /**
     * Sets the input, idles so the styled list can update, and returns the list after layout.
     */
    private fun CreativeFontsActivity.styled(text: String): RecyclerView {
        view<EditText>(R.id.normalText).setText(text)
        idle()
        return view<RecyclerView>(R.id.fancyText).layOut()
    }

    /**
     * The !! fails the test if the position has no laid-out holder.
     */
    private fun RecyclerView.row(position: Int) = findViewHolderForAdapterPosition(position)!!.itemView

    private fun RecyclerView.shown(position: Int) = row(position).findViewById<TextView>(R.id.styledText).text.toString()

    private fun RecyclerView.copy(position: Int) {
        row(position).findViewById<View>(R.id.copyText).performClick()
        idle()
    }

    @Test
    fun creativeFontsShowTheTextInEachStyleAndCopyOne() {
        val rows = openTool("Creative Fonts", CreativeFontsActivity::class.java).styled("ab")
        assertEquals(12, rows.count())
        assertEquals(listOf("dɒ", "ɐq", "𝕒𝕓", "𝔞𝔟", "αв", "a̶b̶", "𝐚𝐛", "ⓐⓑ", "🄰🄱", "𝒶𝒷", "𝖆𝖇", "𝓪𝓫"), (0 until 12).map { rows.shown(it) })
        // Row 5 has no paid marker and row 6 has one.
        assertEquals(listOf(View.GONE, View.VISIBLE), listOf(5, 6).map { rows.row(it).findViewById<View>(R.id.paid_Img).visibility })

        rows.copy(2)
        assertEquals("𝕒𝕓", clipboardText())
    }

    @Test
    fun spaceAdderCopiesTheTextWithItsLineBreaks() {
        val screen = openTool("Space Adder", SpaceAdderActivity::class.java)
        // Blank lines, a lone dot and a hashtag, all of which the copy must keep.
        val caption = "Sunday pages.\n\n\nMonsoon window.\n.\n#chai"
        screen.view<EditText>(R.id.spaceAdderTxt).setText(caption)
        screen.view<View>(R.id.copySpaceAdderText).performClick()
        assertEquals(caption, clipboardText())
        // The copy button's label changes to "Copied!" after copying.
        assertEquals("Copied!", screen.view<TextView>(R.id.copySpaceAdderText).text.toString())
    }

    @Test
    fun paidStylesAreCopiedUntilTheFreeCopiesRunOut() {
        val rows = openTool("Creative Fonts", CreativeFontsActivity::class.java).styled("ab")
        val screen = rows.context as CreativeFontsActivity
        assertTrue(Constants.SHOW_COPY_REWARDED_AD)
        // Starting at the limit means the next copy still goes through and the one after is
        // refused.
        Prefs.putInt("captionCopyCount", Constants.COPY_REWARDED_AD_COUNT)

        rows.copy(6)
        assertEquals("𝐚𝐛", clipboardText())
        assertEquals(Constants.COPY_REWARDED_AD_COUNT + 1, Prefs.getInt("captionCopyCount", 0))

        (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(ClipData.newPlainText("", "before"))
        // Row 7 is refused: the clipboard and the counter stay unchanged and one InfoDialog is
        // shown.
        rows.copy(7)
        assertEquals("before", clipboardText())
        assertEquals(Constants.COPY_REWARDED_AD_COUNT + 1, Prefs.getInt("captionCopyCount", 0))
        assertEquals(1, screen.supportFragmentManager.fragments.filterIsInstance<InfoDialog>().size)

        // Row 0's style still copies after the refusal.
        rows.copy(0)
        assertEquals("dɒ", clipboardText())
    }
}
