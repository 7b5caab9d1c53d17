/*
 * Checks the smart camera tool end to end, for a gallery pick and for a camera capture. In each
 * case a photo of one flat colour is labelled, the label is sent to the caption search, and the
 * matching approved caption appears on the pager's first page. captionFor seeds StandInServer with
 * an approved caption tagged with the expected label before the tool opens. texts walks a page's
 * view tree and collects EditText contents, which is how the shown captions are read. The third
 * test drives the permission callback by hand to show that a camera grant alone starts the capture
 * intent.
 */
package fenvolor.com.captionplus.ui.activity.smartCameraWithViewPager

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.viewpager.widget.ViewPager
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.ui.activity.main.fragments.toolbox.ToolJobTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import standin.server.StandInServer
import java.io.File

/** The smart camera labels a picked photo and shows captions for the labels from the server. */
class SmartCameraTest : ToolJobTest() {

    /**
     * Collects text depth first, in child order. Only EditText views contribute, so any other text
     * on the page is left out.
     */
    private fun texts(view: View): List<String> = when (view) {
        is EditText -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Inserts the caption through StandInServer.edit with status approved and a one-element tags
     * array. The tag is the label the photo is expected to get.
     */
    private fun captionFor(tag: String, caption: String) = StandInServer.edit {
        it.insert("captions", JsonObject().apply {
            addProperty("caption", caption)
            addProperty("status", "approved")
            add("tags", JsonArray().apply { add(tag) })
        })
    }

    @Test
    fun pickedPhotoIsLabelledAndCaptionedFromTheServer() {
        captionFor("blue", "Out of the blue, into the sea.")
        val screen = openTool("Smart Camera", NewSmartCameraActivity::class.java)
        // Read permission is granted before the gallery item is tapped.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        shadowOf(screen).clickMenuItem(R.id.menu_gallery)
        // A 120 by 90 image filled with a single blue colour; the search body checked below
        // expects it to be labelled blue.
        screen.pick(image("sea", 120, 90) { _, _ -> Color.rgb(30, 60, 220) })

        val pages = screen.view<ViewPager>(R.id.viewPager)
        // Pages are tagged myview plus their index. The first page appearing marks that the
        // captions have arrived.
        waitFor("the captioned photo") { pages.findViewWithTag<View>("myview0") != null }
        // The last caption search request is the one for this photo. Its body carries the label
        // and offset 0.
        val search = StandInServer.requests.last { it.path.endsWith("search_caption_suggestions") }
        assertEquals("search_term=blue&offset=0", search.body)
        // Exactly one page is expected, for the one picked photo.
        assertEquals(1, pages.adapter!!.count)
        // Blank EditTexts are filtered out so only the shown caption is compared.
        assertEquals(listOf("Out of the blue, into the sea."), texts(pages.findViewWithTag("myview0")).filter { it.isNotBlank() })
    }

    @Test
    fun photoTakenWithTheCameraIsLabelledAndCaptioned() {
        captionFor("green", "Green days ahead.")
        val screen = openTool("Smart Camera", NewSmartCameraActivity::class.java)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Registers a camera app for the capture intent, so the screen finds a handler to start.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(MediaStore.ACTION_IMAGE_CAPTURE), ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "camera"; name = "Camera"; applicationInfo = ApplicationInfo().apply { packageName = "camera" } }
        })
        shadowOf(screen).clickMenuItem(R.id.menu_camera)
        // The capture is started for result. Its intent carries the EXTRA_OUTPUT uri that the
        // screen chose.
        val capture = shadowOf(screen).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.action)
        // The camera writes its photo where the screen asked (a file the app's FileProvider names).
        val output = capture.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // Writes a 160 by 120 green JPEG into the app's external Pictures directory, named by the
        // uri's last path segment, as the camera would.
        File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.lastPathSegment!!).outputStream().use {
            Bitmap.createBitmap(IntArray(160 * 120) { Color.rgb(40, 180, 60) }, 160, 120, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it)
        }
        // Returns RESULT_OK with null data, so the screen has to read the photo from the file it
        // named.
        shadowOf(screen).receiveResult(capture.intent, Activity.RESULT_OK, null)

        val pages = screen.view<ViewPager>(R.id.viewPager)
        waitFor("the captioned photo") { pages.findViewWithTag<View>("myview0") != null }
        // The green photo must be searched for as green, at offset 0.
        assertEquals("search_term=green&offset=0", StandInServer.requests.last { it.path.endsWith("search_caption_suggestions") }.body)
        assertEquals(listOf("Green days ahead."), texts(pages.findViewWithTag("myview0")).filter { it.isNotBlank() })
    }

    @Test
    fun cameraOpensOnceTheCameraIsAllowedThoughStorageIsNot() {
        val screen = openTool("Smart Camera", NewSmartCameraActivity::class.java)
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(MediaStore.ACTION_IMAGE_CAPTURE), ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "camera"; name = "Camera"; applicationInfo = ApplicationInfo().apply { packageName = "camera" } }
        })
        shadowOf(screen).clickMenuItem(R.id.menu_camera)
        // The request the screen made when the camera item was tapped without permissions. Its
        // code and permission list are echoed back below.
        val asked = shadowOf(screen).lastRequestedPermission
        // The user allows the camera; storage stays refused, as recent Android never grants it.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // Grants only CAMERA and denies every other permission asked for, keeping the request's
        // order.
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, asked.requestedPermissions
            .map { if (it == Manifest.permission.CAMERA) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED }.toIntArray())
        // Collects every started-for-result action until the queue is empty, so the check passes
        // wherever the capture sits among them.
        val started = generateSequence { shadowOf(screen).nextStartedActivityForResult?.intent?.action }.toList()
        assertTrue("started: $started", MediaStore.ACTION_IMAGE_CAPTURE in started)
    }
}
