/*
 * Opens CaptionEditorActivity with the extras a caption card passes, and separately with the
 * extras a contribution passes. The tests work its styling buttons, colour dialogs and background
 * sheet through Robolectric shadows. pickBackground() runs the whole gallery-and-crop chain by
 * hand, because Robolectric starts no activity for a result. It starts the crop activity itself,
 * then feeds that activity's result back to the editor. The saved, shared and uploaded card
 * bitmaps are each checked at the same pixel for green, which shows the background reached every
 * output.
 */
package fenvolor.com.captionplus.ui.activity.captionEditor

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.net.Uri
import android.os.SystemClock
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.Gson
import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.data.local.AppDataBase
import fenvolor.com.captionplus.model.CaptionCategory
import fenvolor.com.captionplus.model.SubcategoryData
import fenvolor.com.captionplus.ui.activity.captionEditor.imageEditor.ImageScalingEditorActivity
import fenvolor.com.captionplus.ui.activity.main.MainActivity
import fenvolor.com.captionplus.ui.activity.main.fragments.profile.ProfileFragment
import fenvolor.com.captionplus.ui.activity.main.pagesOf
import fenvolor.com.captionplus.ui.activity.main.fragments.toolbox.ToolJobTest
import fenvolor.com.captionplus.utils.Prefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.server.StandInServer
import fenvolor.com.captionplus.ui.activity.main.registeredUser

/** The caption editor, opened as a caption card opens it and as a contribution opens it. */
class CaptionEditorTest : ToolJobTest() {

    /**
     * rgb(40, 170, 60) passes isGreen below with margin on every channel: 170 > 140, 40 < 90, 60 <
     * 100.
     */
    private val green = Color.rgb(40, 170, 60)

    /**
     * Uses thresholds rather than equality, so a pixel whose channels drift a little during
     * scaling or encoding still counts as green.
     */
    private fun Bitmap.isGreen(x: Int, y: Int) = getPixel(x, y).let { Color.green(it) > 140 && Color.red(it) < 90 && Color.blue(it) < 100 }

    /**
     * Returns the whole view tree depth-first, root first. The colour picker's square has no id
     * and is found in this list by its class name.
     */
    private fun views(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else emptyList()

    /** Opens the editor for the seed caption the way a caption card does. */
    private fun editor(): CaptionEditorActivity {
        // single throws unless exactly one seeded caption has this id. The "@" is added to
        // contributor_link because the editor shows the handle with it.
        val c = StandInServer.captions.single { it["caption_id"].asString == "cap1004" }
        return start(CaptionEditorActivity::class.java, Intent(app, CaptionEditorActivity::class.java)
            .putExtra("caption", c["caption"].asString).putExtra("caption_By", "@" + c["contributor_link"].asString)
            .putExtra("caption_oid", c["_id"].asString).putExtra("caption_id", c["caption_id"].asString)
            .putExtra("contributor", c["contributor"].asString).putExtra("category_name", c["category_name"].asString))
    }

    /** Background image: the sheet's Gallery tile, the picked photo, cropped in the scaling editor. */
    private fun CaptionEditorActivity.pickBackground() {
        // Granted before the click, since Robolectric shows no permission prompt a test could
        // answer.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        view<View>(R.id.fab_image_Btn).performClick()
        val sheet = ShadowDialog.getLatestDialog()
        val tiles = sheet.findViewById<RecyclerView>(R.id.unSplashImageRecycler)
        waitFor("the background pictures") { tiles.count() > 0 }
        // Position 0 is the Gallery tile, the same tile the offline test finds standing alone.
        tiles.layOut().findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // Answers the gallery with a 300×300 bitmap whose pixels are all green.
        pick(image("background", 300, 300) { _, _ -> green })
        // The crop screen is only requested as a result activity; the test starts it itself with
        // that same Intent.
        val crop = shadowOf(this).nextStartedActivityForResult
        val scaler = start(ImageScalingEditorActivity::class.java, crop.intent)
        waitFor("the picture to crop") { scaler.view<ImageView>(R.id.imageView).drawable != null }
        scaler.view<View>(R.id.downloadImage).performClick()
        waitFor("the cropped picture") { scaler.isFinishing }
        // Returns the crop screen's result code and data to the editor, as the platform would when
        // the crop screen finishes.
        shadowOf(this).receiveResult(crop.intent, shadowOf(scaler).resultCode, shadowOf(scaler).resultIntent)
        waitFor("the background") { view<ImageView>(R.id.caption_bg_image).drawable != null }
    }

    @Test
    fun captionIsStyledOnItsCardSavedAndShared() {
        registeredUser()
        val editor = editor()
        val text = editor.view<TextView>(R.id.caption_desc)
        assertEquals("The mountains are calling and I must go.", text.text.toString())
        assertEquals("@rohan.travels", editor.view<TextView>(R.id.contributorName).text.toString())

        editor.view<View>(R.id.fab_alignment_Btn).performClick()
        // getAbsoluteGravity under LTR turns END into RIGHT, and the mask keeps only the
        // horizontal bits. Either form therefore passes, and vertical gravity is ignored.
        assertEquals(Gravity.RIGHT, Gravity.getAbsoluteGravity(text.gravity, View.LAYOUT_DIRECTION_LTR) and Gravity.HORIZONTAL_GRAVITY_MASK)
        editor.view<View>(R.id.fab_bold_Btn).performClick()
        assertTrue(text.typeface.isBold)

        // Text colour from the colour picker: the top-right of the square is the pure hue.
        editor.view<View>(R.id.fab_text_color_Btn).performClick()
        val picker = ShadowDialog.getLatestDialog() as AlertDialog
        val square = views(picker.window!!.decorView).single { it.javaClass.simpleName == "SaturationValueView" }
        waitFor("the colour picker shown") { square.width > 0 }
        val now = SystemClock.uptimeMillis()
        // The touch lands at x = width, y = 0, the corner the comment above names. A lone
        // ACTION_DOWN sets the colour; no ACTION_UP is sent.
        square.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, square.width.toFloat(), 0f, 0))
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Lets the dialog's posted callbacks run before the text colour is read.
        idle()
        assertEquals(Color.RED, text.currentTextColor)

        // Card colour from the RGB seek bars.
        editor.view<View>(R.id.fab_bck_color_Btn).performClick()
        val rgb = ShadowDialog.getLatestDialog()
        // Setting progress fires each bar's listener, so the txt_ labels follow. With all three
        // bars at 255 the card becomes white.
        listOf(R.id.seekbar_red to 255, R.id.seekbar_green to 255, R.id.seekbar_blue to 255).forEach { (bar, value) ->
            rgb.findViewById<AppCompatSeekBar>(bar).progress = value
        }
        assertEquals("255", rgb.findViewById<TextView>(R.id.txt_green).text.toString())
        rgb.findViewById<View>(R.id.bt_ok).performClick()
        assertEquals(Color.WHITE, (editor.view<CardView>(R.id.cardLayout).background as ColorDrawable).color)
        // On the white card the contributor name is expected in black, a contrast rule the editor
        // applies when the card colour changes.
        assertEquals(Color.BLACK, editor.view<TextView>(R.id.contributorName).currentTextColor)

        editor.pickBackground()

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        editor.view<View>(R.id.fab_save_Btn).performClick()
        // Save needs the write permission granted above, and exactly one image must reach the
        // gallery.
        waitFor("the card saved") { gallery.saved().size == 1 }
        val card = gallery.images().single()
        assertEquals(card.width, card.height)
        // The point (width/4, 4·height/5) lies in the lower-left of the square card. Green there
        // shows the picked background was drawn into the saved bitmap.
        assertTrue(card.isGreen(card.width / 4, card.height * 4 / 5))

        editor.view<View>(R.id.fab_share_Btn).performClick()
        // nextStartedActivity removes one intent per call, so each poll below drops one earlier
        // start until the share chooser comes up.
        var shared: Intent? = null
        // Skips the pickers started before (their choosers wrap ACTION_GET_CONTENT).
        waitFor("the card shared") { shared = shadowOf(app).nextStartedActivity; shared?.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)?.action == Intent.ACTION_SEND }
        assertEquals(Intent.ACTION_CHOOSER, shared!!.action)
        val send = shared!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        val image = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // Reads the shared Uri back through the content resolver and checks the same pixel as the
        // saved card.
        assertTrue(BitmapFactory.decodeStream(app.contentResolver.openInputStream(image)).isGreen(card.width / 4, card.height * 4 / 5))
        waitFor("the share counted") { StandInServer.captions.single { it["caption_id"].asString == "cap1004" }["shares"].asInt == 22 }
    }

    @Test
    fun contributionIsUploadedWithItsCardImage() {
        registeredUser()
        launchApp()
        val main = follow(MainActivity::class.java)
        // Signed in with Google from the profile tab's login, as a contributor must be.
        val profile = pagesOf(main).let { fragmentsOf(main).filterIsInstance<ProfileFragment>().single() }
        main.view<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.menu_profile
        waitFor("the profile's login screen") { profile.childFragmentManager.findFragmentByTag("loginFragment")?.view != null }
        profile.childFragmentManager.findFragmentByTag("loginFragment")!!.requireView().findViewById<View>(R.id.signinGoogle).performClick()
        val signIn = shadowOf(main).nextStartedActivityForResult
        shadowOf(main).receiveResult(signIn.intent, Activity.RESULT_OK, Intent())
        // The sign-in counts as done once the local user has a non-empty userGid. That id must
        // then appear as the entry's contributor.
        waitFor("the Google sign-in") { AppDataBase.getAppDatabase(app).captionDao().userDetails?.userGid?.isNotEmpty() == true }
        val gid = AppDataBase.getAppDatabase(app).captionDao().userDetails.userGid

        // The contribution dialog's Intent: caption, language, category and subcategory, no contest.
        val category = Gson().fromJson(StandInServer.rows("categories")[0], CaptionCategory::class.java)
        val subcategory = Gson().fromJson(StandInServer.rows("subcategories")[0], SubcategoryData::class.java)
        // The cast selects the Serializable overload of putExtra, so the "contest" key is present
        // but null.
        val editor = start(CaptionEditorActivity::class.java, Intent(app, CaptionEditorActivity::class.java)
            .putExtra("contest", null as java.io.Serializable?).putExtra("caption", "Love is a quiet Sunday.")
            .putExtra("languageSelected", "English").putExtra("categorySelected", category)
            .putExtra("subcategorySelected", subcategory).putExtra("userName", "@asha.writes")
            .putExtra("isFromContribution", true))
        assertEquals(View.VISIBLE, editor.view<View>(R.id.contribution_btns_ll).visibility)
        editor.pickBackground()

        editor.view<View>(R.id.contribution_saveBtn).performClick()
        // A 20 000 ms limit, because the card image is uploaded as well as the caption created.
        waitFor("the contribution", 20_000) { StandInServer.captions.any { it["caption"].asString == "Love is a quiet Sunday." } }
        val entry = StandInServer.captions.single { it["caption"].asString == "Love is a quiet Sunday." }
        // The entry is saved as pending and as an imageCaption. contributor holds the Google id,
        // and contributor_link holds the handle without the "@" the userName extra carries.
        assertEquals(listOf("pending", "imageCaption", "Love", gid, "asha.writes"),
            listOf("status", "card_type", "category_name", "contributor", "contributor_link").map { entry[it].asString })
        val upload = StandInServer.rows("uploads").single()
        // Only one upload may exist, and the entry's image URL is baseUrl + "media/" + that
        // upload's name.
        assertEquals(StandInServer.baseUrl + "media/" + upload["name"].asString, entry["image_url_app"].asString)
        // Reads the stored bytes inside edit; second of the uploads map's pair is the uploaded
        // file.
        val uploaded = StandInServer.edit { it.uploads[upload["name"].asString]!!.second }
        val card = BitmapFactory.decodeByteArray(uploaded, 0, uploaded.size)
        assertTrue(card.isGreen(card.width / 4, card.height * 4 / 5))
        // After a successful contribution the editor finishes itself.
        waitFor("the editor closed") { editor.isFinishing }
    }

    @Test
    fun theBackgroundSheetOfflineStillOffersTheGallery() {
        registeredUser()
        val editor = editor()
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Saved so it can be restored below, since a null active network is how the test makes the
        // device offline. The restore is skipped if an assertion throws first.
        val network = cm.activeNetworkInfo
        shadowOf(cm).setActiveNetworkInfo(null)
        editor.view<View>(R.id.fab_image_Btn).performClick()
        val sheet = ShadowDialog.getLatestDialog()
        val tiles = sheet.findViewById<RecyclerView>(R.id.unSplashImageRecycler)
        // Offline, the sheet must hold only the Gallery tile, with its loading bar hidden.
        waitFor("the Gallery tile") { tiles.count() == 1 }
        assertEquals(View.GONE, sheet.findViewById<ProgressBar>(R.id.progressBar_unSplash).visibility)
        assertEquals("Gallery", tiles.layOut().findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.unSplashGallery).text.toString())
        shadowOf(cm).setActiveNetworkInfo(network)
    }
}
