/*
 * These Robolectric tests cover the suggestions page, which labels a picked photo and turns the
 * labels into caption and hashtag suggestions. Each test starts from a returning user's main
 * screen and finds the AutoMagicFragment inside the single ContentsFragment. A tap on its image
 * opens a chooser that wraps an image GET_CONTENT request. The PickedImages shadow decodes the
 * picked file's real pixels, so the generated two-colour PNG reaches the labeller as drawn. The
 * first test seeds the StandInServer, returns the photo as the picker's result and follows the
 * labels into the server requests and both suggestion lists. Because EventBus is one process-wide
 * instance, every subscriber is dropped after each test.
 */
package fenvolor.com.captionplus.ui.activity.main.fragments.autoMagic

import android.Manifest
import android.app.Activity
import android.content.ContentResolver
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import fenvolor.com.captionplus.AppTest
import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.ui.activity.main.MainActivity
import fenvolor.com.captionplus.ui.activity.main.fragments.contents.ContentsFragment
import fenvolor.com.captionplus.ui.activity.main.fragments.contents.fragments.captionCategories.CaptionCategoryFragment
import fenvolor.com.captionplus.ui.activity.search.fragment.caption.CaptionFragment
import fenvolor.com.captionplus.ui.activity.search.fragment.hashtag.HashtagFragment
import fenvolor.com.captionplus.utils.Constants
import fenvolor.com.captionplus.utils.Prefs
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import standin.server.StandInServer
import standin.server.jobj
import java.io.File
import fenvolor.com.captionplus.ui.activity.main.returningLaunch

/**
 * The platform's MediaStore.Images.Media.getBitmap (open the picked image's stream and decode it),
 * in place of Robolectric's, which hands back a blank 100x100 bitmap whatever the image holds.
 */
@Implements(MediaStore.Images.Media::class)
class PickedImages {
    companion object {
        /**
         * JvmStatic gives the shadow a real static method to match the static platform getBitmap.
         * A null stream from the resolver, or bytes that BitmapFactory cannot decode, both yield
         * null rather than a bitmap.
         */
        @JvmStatic
        @Implementation
        fun getBitmap(resolver: ContentResolver, uri: Uri): Bitmap? = resolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
    }
}

/** A picked photo is labelled and its labels fetch caption and hashtag suggestions. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [PickedImages::class])
class SuggestionsTest : AppTest() {

    /** The event bus is static: the pages an earlier test left open would take this test's (sticky) events. */
    @After
    fun unregisterScreens() {
        // typesBySubscriber is a private field of EventBus, read by reflection; its keys are the
        // registered subscriber objects.
        val bus = EventBus.getDefault()
        val subscribers = EventBus::class.java.getDeclaredField("typesBySubscriber").apply { isAccessible = true }.get(bus) as Map<*, *>
        // The keys are copied with toList first, because unregister removes entries from the map
        // being walked.
        subscribers.keys.toList().forEach { bus.unregister(it) }
    }

    /** A photo whose upper half is blue and lower half green, as the picker hands it back. */
    private fun photo(): Uri {
        // The photo is 120 by 120 pixels: rows 0 to 59 are one colour, rows 60 to 119 the other.
        // The first test expects the labeller to name them blue and green.
        val bitmap = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888)
        for (y in 0 until 120) for (x in 0 until 120) bitmap.setPixel(x, y, if (y < 60) Color.rgb(30, 80, 220) else Color.rgb(40, 180, 60))
        // Uri.fromFile gives a file URI, which the resolver opens as a stream inside the
        // PickedImages shadow. The quality argument of 100 has no effect on PNG output.
        val file = File(app.cacheDir, "picked.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return Uri.fromFile(file)
    }

    /**
     * single() throws unless exactly one child fragment of type F exists, so callers see a missing
     * or duplicated page as an error.
     */
    private inline fun <reified F : Fragment> Fragment.child(): F = childFragmentManager.fragments.filterIsInstance<F>().single()

    /**
     * All positions are laid out before reading; the !! fails the test if any position has no
     * bound holder.
     */
    private fun RecyclerView.texts(id: Int) = layOut().let { rv ->
        (0 until rv.count()).map { rv.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(id).text.toString() }
    }

    /** A returning user's main screen. */
    private fun mainScreen(): MainActivity {
        // returningLaunch runs onboarding once, launches the app again and follows it to
        // MainActivity.
        return returningLaunch()
    }

    /** The Suggestions page of the first tab. */
    private fun MainActivity.suggestions(): AutoMagicFragment {
        var page: AutoMagicFragment? = null
        // The block's only condition is that both single() lookups get through; it then keeps the
        // page and returns true.
        waitFor("the suggestions page") {
            page = supportFragmentManager.fragments.filterIsInstance<ContentsFragment>().single().child()
            true
        }
        return page!!
    }

    /** The image picker the screen asked the system for, if any. */
    private fun MainActivity.picker(): Intent? =
            generateSequence { shadowOf(this).nextStartedActivityForResult?.intent }.firstOrNull { it.action == Intent.ACTION_CHOOSER }

    @Test
    fun aPickedPhotoIsLabelledAndItsLabelsBringCaptionsAndHashtags() {
        // Two approved Travel captions and two approved tag groups, Sky (blue, sky) and Nature
        // (green, nature), with country all. These match the labels the photo should produce.
        StandInServer.edit {
            it.insert("captions", jobj("caption" to "Blue skies and a bluer sea.", "status" to "approved", "category_name" to "Travel"))
            it.insert("captions", jobj("caption" to "Green is my calm.", "status" to "approved", "category_name" to "Travel"))
            it.table("tag_groups").add(jobj("_id" to "60c2e3f4a5b6c7d8e9fa0b09", "tag_category_name" to "Travel", "tag_subcategory_name" to "Sky",
                    "tags" to listOf("blue", "sky"), "tag_status" to "approved", "tag_country" to "all"))
            it.table("tag_groups").add(jobj("_id" to "60c2e3f4a5b6c7d8e9fa0b0a", "tag_category_name" to "Travel", "tag_subcategory_name" to "Nature",
                    "tags" to listOf("green", "nature"), "tag_status" to "approved", "tag_country" to "all"))
        }
        // The permission is granted before the tap, so the picker opens at once; the last test
        // covers the request path.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        val main = mainScreen()
        val suggestions = main.suggestions()

        suggestions.requireView().findViewById<View>(R.id.imageView).performClick()
        val picker = main.picker()!!
        val pick = picker.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_GET_CONTENT to "image/*", pick.action to pick.type)

        val uri = photo()
        // The photo URI is delivered as a RESULT_OK answer to that chooser, as though the user had
        // picked it.
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, Intent().setData(uri))
        val pager = suggestions.requireView().findViewById<ViewPager>(R.id.viewpager)
        waitFor("the suggestion pages") { pager.adapter != null }
        // The picked URI is kept in Prefs under SUGGESTION_PREVIEW_IMAGE, and the reset control
        // appears.
        assertEquals(uri.toString(), Prefs.getString(Constants.SUGGESTION_PREVIEW_IMAGE))
        assertEquals(View.VISIBLE, suggestions.requireView().findViewById<View>(R.id.reset).visibility)

        val captions = suggestions.child<CaptionFragment>().requireView().findViewById<RecyclerView>(R.id.captionRecycler)
        waitFor("the suggested captions") { captions.count() > 0 }
        // single() asserts the caption search ran exactly once. %2C is the form-encoded comma, so
        // the labels are sent as the term "blue,green".
        assertTrue(StandInServer.requests.single { it.path == "/search_caption_suggestions" }.body.contains("search_term=blue%2Cgreen"))
        assertEquals(setOf("Blue skies and a bluer sea.", "Green is my calm."), captions.texts(R.id.caption_desc).toSet())

        val tags = suggestions.child<HashtagFragment>().requireView().findViewById<RecyclerView>(R.id.suggestedHashtags)
        waitFor("the suggested hashtags") { tags.count() == 2 }
        assertEquals(setOf("#sky", "#nature"), tags.texts(R.id.tag).toSet())
    }

    /**
     * Position 0 of the caption category grid is the upload card. Tapping it should move the
     * contents pager to page 1, the suggestions page, and open the picker. The categories count is
     * waited past 1 so real categories have loaded.
     */
    @Test
    fun theUploadCardOfTheCaptionsPageTurnsToTheSuggestionsPageAndOpensThePicker() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        val main = mainScreen()
        val contents = main.suggestions().requireParentFragment()
        var grid: RecyclerView? = null
        waitFor("the categories") {
            grid = contents.child<CaptionCategoryFragment>().requireView().findViewById(R.id.caption_category_recycler)
            grid!!.count() > 1
        }
        grid!!.layOut().findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.background).performClick()
        // idle runs the queued page change and picker start before they are checked.
        idle()
        assertEquals(1, contents.requireView().findViewById<ViewPager>(R.id.viewpager).currentItem)
        assertEquals(Intent.ACTION_GET_CONTENT, main.picker()?.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)?.action)
    }

    /**
     * No permission is granted here, so the tap must only ask for storage access. The picker may
     * open only after the request's result comes back.
     */
    @Test
    fun withoutStorageAccessTheTapAsksForItAndOpensThePickerOnceGranted() {
        val main = mainScreen()
        main.suggestions().requireView().findViewById<View>(R.id.imageView).performClick()
        val asked = shadowOf(main).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.READ_EXTERNAL_STORAGE), asked.requestedPermissions.toList())
        assertNull(main.picker())

        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        // The result is passed to the activity by hand with the request code it used. Permission
        // is granted first so any re-check inside the handler also passes.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals(Intent.ACTION_GET_CONTENT, main.picker()?.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)?.action)
    }
}
