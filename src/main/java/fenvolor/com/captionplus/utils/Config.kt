/*
 * Stateless helpers used across the app's screens. They check and request permissions, add or
 * dismiss fragments and dialogs over the activity's views, and open share, view, email and
 * custom-tab intents. They also capture bitmaps from views or a URL, build GradientDrawable
 * backgrounds, and format language lists and times. Nothing is kept between calls: each method
 * works only on its arguments, system services, resources and, in a few methods, the user record
 * read from the local database. The methods that launch on Dispatchers.Main queue their fragment
 * work on the main thread, so it runs after the caller returns rather than inside the call.
 */
package fenvolor.com.captionplus.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.drawable.GradientDrawable
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.telephony.TelephonyManager
import android.text.format.DateUtils
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

import com.google.firebase.dynamiclinks.FirebaseDynamicLinks

import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.callbacks.OnHighlightCancelListener
import fenvolor.com.captionplus.customView.CustomSnackbar
import fenvolor.com.captionplus.customView.CustomToast
import fenvolor.com.captionplus.data.local.AppDataBase
import fenvolor.com.captionplus.firebase.DynamicLinkCreator
import fenvolor.com.captionplus.model.Language

import smartdevelop.ir.eram.showcaseviewlib.GuideView
import smartdevelop.ir.eram.showcaseviewlib.config.DismissType
import smartdevelop.ir.eram.showcaseviewlib.config.Gravity

object Config {

    /**
     * Returns false while the request is pending; the answer arrives in the activity's
     * onRequestPermissionsResult with request code Constants.STORAGE_PERMISSION_INT.
     */
    fun haveStoragePermission(context :Activity): Boolean {
        // Below API 23 permissions are granted at install time, so the else branch reports success
        // without asking.
        return if (Build.VERSION.SDK_INT >= 23) {
            if (context.checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                Log.e("Permission error", "You have permission")
                true
            } else {
                context.requestPermissions(
                    arrayOf(
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    ),
                    Constants.STORAGE_PERMISSION_INT
                )
                false
            }
        } else { //you dont need to worry about these stuff below api level 23
            Log.e("Permission error", "You already have the permission")
            true
        }
    }

    /**
     * Only WRITE_CALENDAR is checked, but both WRITE_CALENDAR and READ_CALENDAR are requested. It
     * returns false while the request is pending, and the answer arrives in
     * onRequestPermissionsResult with Constants.READ_CALENDAR_PERMISSION_INT.
     */
    fun haveCalenderPermission(context: Activity): Boolean {
        return if (Build.VERSION.SDK_INT >= 23) {
            if (context.checkSelfPermission(android.Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
                Log.e("Permission error", "You have permission")
                true
            } else {
                context.requestPermissions(
                    arrayOf(
                        android.Manifest.permission.WRITE_CALENDAR,
                        android.Manifest.permission.READ_CALENDAR
                    ),
                    Constants.READ_CALENDAR_PERMISSION_INT
                )
                false
            }
        } else { //you dont need to worry about these stuff below api level 23
            Log.e("Permission error", "You already have the permission")
            true
        }
    }

    /**
     * Returns true only when there is an active network and it reports itself connected; with no
     * active network activeNetworkInfo is null and the result is false.
     */
    fun checkInternetConnection(context: Context): Boolean {
        val conMgr = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = conMgr.activeNetworkInfo
        return activeNetworkInfo != null && activeNetworkInfo.isConnected
    }


    /**
     * Replaces whatever fragment is registered under tag with dialogFragment in one transaction.
     * An old DialogFragment is dismissed and then removed, and the new one is added under the same
     * tag with a back-stack entry of that name, so back pops it.
     */
    fun showDialogFragment(fragmentActivity: FragmentActivity, dialogFragment: DialogFragment, tag: String) {

        // Fragment transactions run on the main thread
        GlobalScope.launch(Dispatchers.Main) {
            Log.e("Tag", tag)

            val fragmentManager = fragmentActivity.supportFragmentManager

            val oldFragment = fragmentManager.findFragmentByTag(tag)

            val ft = fragmentManager.beginTransaction()

            if (oldFragment != null) {
                if (oldFragment is DialogFragment)
                    // dismissAllowingStateLoss does not throw when the activity's state has
                    // already been saved.
                    oldFragment.dismissAllowingStateLoss()
                ft.remove(oldFragment)

            }

            // Because a container id is given, the DialogFragment's view is placed inside the
            // activity's content view like an ordinary fragment rather than in its own dialog
            // window.
            ft.add(android.R.id.content, dialogFragment, tag)
            ft.addToBackStack(tag)
            // Unlike the dismiss above, commit() throws IllegalStateException if the activity has
            // already saved its state, so this must be queued while the activity is active.
            ft.commit()
        }

    }

    /**
     * Adds fragment over the content view with no tag; the back-stack entry is named name, and
     * back pops it.
     */
    fun showFragment(supportFragmentManager: FragmentManager, fragment: Fragment, name: String) {
        supportFragmentManager.beginTransaction().run {
            add(android.R.id.content, fragment)
            setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            addToBackStack(name)
            commit()
        }
    }

    /**
     * Dismisses the fragment under tag only when it is a DialogFragment; a missing tag or any
     * other fragment type leaves everything as it is.
     */
    fun dismissFragment(fragmentActivity: FragmentActivity, tag: String) {

        // Fragment transactions run on the main thread
        GlobalScope.launch(Dispatchers.Main) {
            fragmentActivity.supportFragmentManager.beginTransaction().run {
                (fragmentActivity.supportFragmentManager.findFragmentByTag(tag) as? DialogFragment)?.dismissAllowingStateLoss()

                commit()
            }
        }

    }

    /**
     * Adds dialogFragment over the whole content view with an open transition and an unnamed
     * back-stack entry. It has no tag, so showDialogFragment's tag lookup will not find it.
     */
    fun showDialogFullscreen(fragmentActivity: FragmentActivity, dialogFragment: DialogFragment) {
        val ft =
            fragmentActivity.supportFragmentManager.beginTransaction()

        ft.run {
            setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            add(android.R.id.content, dialogFragment).addToBackStack(null).commit()
        }
    }

    /**
     * Same as showDialogFullscreen but into the container id below, which must exist in the
     * current view hierarchy or the transaction fails when it executes.
     */
    fun showDialogFullscreenWithParentLayoutId(fragmentActivity: FragmentActivity, dialogFragment: DialogFragment) {
        val ft =
            fragmentActivity.supportFragmentManager.beginTransaction()

        ft.run {
            setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            // Parent layout container id
            add(2131362152, dialogFragment).addToBackStack(null).commit()
        }
    }

    /**
     * Same as showDialogFullscreen but inside R.id.frmContainer, which the hosting activity's
     * layout must contain.
     */
    fun showDialogFullscreenForInAppFragmentWithInActivity(fragmentActivity: FragmentActivity, dialogFragment: DialogFragment) {
        val ft =
            fragmentActivity.supportFragmentManager.beginTransaction()

        ft.run {
            setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            add(R.id.frmContainer, dialogFragment).addToBackStack(null).commit()
        }
    }

    /**
     * Adds a plain Fragment into R.id.parent_in_app_ll with a back-stack entry, so back removes it
     * again.
     */
    fun showFragmentForInAppPurchaseScreen(fragmentActivity: FragmentActivity, fragment: Fragment) {
        val ft =
            fragmentActivity.supportFragmentManager.beginTransaction()

        ft.run {
            setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            add(R.id.parent_in_app_ll, fragment).addToBackStack(null).commit()
        }
    }

    /**
     * Shows a guide overlay pointing at view, with title and body in the gotham font. A tap
     * anywhere dismisses it, and when callback is given, onCancelled runs from the guide listener.
     */
    fun highlightView(context: Context, view: View, title: String, body: String, callback: OnHighlightCancelListener?) {
        GuideView.Builder(context)
                .setTitle(title)
                .setContentText(body)
                .setContentTypeFace(ResourcesCompat.getFont(context, R.font.gotham))
                .setTitleTypeFace(ResourcesCompat.getFont(context, R.font.gotham))
                .setGravity(Gravity.center)
                .setDismissType(DismissType.anywhere)
                .setTargetView(view)
                .setContentTextSize(14)
                .setTitleTextSize(16)
                .setGuideListener { _ ->
                    if (callback != null)
                        callback.onCancelled()
                }
                .build()
                .show()
    }

    fun openInstagramProfile(context: Context, username: String) {
        if (username != "Anonymous") {
            val uri: Uri = Uri.parse("http://instagram.com/_u/" + username.replace("@", ""))
            var likeIng = Intent(Intent.ACTION_VIEW, uri)

            // Pinning the package makes the Instagram app, not a browser, handle the link;
            // ActivityNotFoundException means the app is not installed, and the same URI is then
            // opened by any viewer.
            likeIng.setPackage("com.instagram.android")

            try {
                context.startActivity(likeIng)
            } catch (e: ActivityNotFoundException) {
                context.startActivity(Intent(Intent.ACTION_VIEW,
                        uri))
            }
        } else
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/")))

    }

    /**
     * Sends imageUri to the Instagram app only. If the app is missing, a snackbar offers an
     * Install action that opens its store page; any other exception is printed and swallowed.
     */
    fun shareImageOnInstagram(context: Activity, imageUri: Uri) {
        try {
            var intent = Intent(Intent.ACTION_SEND).apply {
                type = "image/*"
                setPackage("com.instagram.android")
                putExtra(Intent.EXTRA_STREAM, imageUri)
            }



            try {
                context.startActivity(intent)
                // The fade transition is applied only after the launch succeeded.
                context.overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
            } catch (e: ActivityNotFoundException) {
                CustomSnackbar.dynamicSnackbar("Instagram have not been installed", context, "Install") {
                    val appPackageName = "com.instagram.android"
                    context.startActivity(Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName&hl=en_IN&gl=US")))
                }
            }
        } catch(ex : Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Works asynchronously. Firebase shortens the caption's dynamic link, and the completion
     * listener then opens a chooser with the image plus text holding the short link; if shortening
     * fails, the same chooser carries the long link instead. context must be an Activity or the
     * cast throws ClassCastException, and because the listener is bound to that activity it is
     * dropped if the activity stops first.
     */
    fun shareVia(context: Context, captionID: String, imageUri: Uri, packageName: String?) {

        FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLongLink(Uri.parse(DynamicLinkCreator().buildDynamicLinkForCaptions(captionID)))
                .buildShortDynamicLink()
                .addOnCompleteListener(context as Activity) { task ->
                    if (task.isSuccessful) {
                        // Short link created
                        val shortLink = task.result!!.shortLink


                        val shareIntent = Intent(Intent.ACTION_SEND)
                        shareIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        // The read grant lets the receiving app open imageUri when it is a content
                        // URI owned by this app.
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

                        // A null packageName leaves the chooser open to every app that accepts the
                        // image.
                        if (packageName != null)
                            shareIntent.setPackage(packageName)

                        shareIntent.type = "image/png"
                        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri)
                        shareIntent.putExtra(Intent.EXTRA_TEXT, "\n\nDownload caption plus\n" + shortLink.toString())
                        context.startActivity(Intent.createChooser(shareIntent, "Share via"))

                    } else {
                            val shareIntent = Intent(Intent.ACTION_SEND)
                            shareIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

                            if (packageName != null)
                                shareIntent.setPackage(packageName)

                            shareIntent.type = "image/png"
                            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri)
                            shareIntent.putExtra(Intent.EXTRA_TEXT, "\n\nDownload caption plus\n" + DynamicLinkCreator().buildDynamicLinkForCaptions(captionID))
                            context.startActivity(Intent.createChooser(shareIntent, "Share via"))


                    }
                }
    }

    /**
     * Same chooser as shareVia without any dynamic link: the text points at this app's own store
     * page, built from context.packageName, and no target package is fixed.
     */
    fun shareCard(context: Context, imageUri: Uri) {
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        shareIntent.type = "image/png"
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri)
        shareIntent.putExtra(Intent.EXTRA_TEXT, "\n\nDownload caption plus\nhttps://play.google.com/store/apps/details?id=${context.packageName}")
        context.startActivity(Intent.createChooser(shareIntent, "Share via"))
    }

    /**
     * Copies text as plain text with the label "simple text" and shows toastMessage only when a
     * ClipboardManager was obtained. Exceptions are printed and swallowed, so the caller gets no
     * sign of failure.
     */
    fun copyString(context: Context, text: String, toastMessage: String) {
        try {
            val clipboardManager = context.getSystemService(Context.CLIPBOARD_SERVICE)
            val clipboardManagerReal: ClipboardManager? = if (clipboardManager is ClipboardManager) clipboardManager else null
            val clipData = ClipData.newPlainText("simple text", text)

            if (clipboardManagerReal != null && clipData != null) {
                clipboardManagerReal.setPrimaryClip(clipData)
                CustomToast.getInstance().setCustomToast(context, toastMessage)
            }

        } catch (ex: Exception) {
            ex.printStackTrace()
        }

    }

    /**
     * Draws view into a new ARGB_8888 bitmap of its current size. The view must already be laid
     * out, because a width or height of 0 makes createBitmap throw IllegalArgumentException.
     */
    fun viewToBitmap(view: View): Bitmap {
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        view.draw(canvas)
        return bitmap
    }


    /**
     * Cuts the region (x, y, width, height) out of the view's drawing cache turned by orientation
     * degrees about its centre, as the view shows it. The region must lie inside the view, or
     * createBitmap throws IllegalArgumentException.
     */
    fun viewToRotatedBitmap(view: View, x: Int, y: Int, width: Int, height: Int, orientation: Float): Bitmap? {
        val matrix = Matrix()
        // Pivots on the view's centre, e.g. a 100x60 view rotates about (50, 30).
        matrix.postRotate(orientation, view.width / 2f, view.height / 2f)

        view.isDrawingCacheEnabled = true
        view.drawingCacheQuality = View.DRAWING_CACHE_QUALITY_LOW

        view.buildDrawingCache()
        // When no cache could be built, caching is switched back off and null is returned before
        // any bitmap is created.
        if (view.getDrawingCache() == null) {
            view.isDrawingCacheEnabled = false
            return null
        }

        // The cache is drawn through the matrix onto a canvas of the view's size, so corners
        // rotated outside are clipped and uncovered areas stay transparent.
        val shown = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        Canvas(shown).drawBitmap(view.drawingCache, matrix, null)
        var bitmap = Bitmap.createBitmap(shown, x, y, width, height)

        // The cache is released only after shown holds its own pixels, so destroying it does not
        // affect the returned bitmap.
        view.isDrawingCacheEnabled = false
        view.destroyDrawingCache()
        return bitmap
    }

    fun setDynamicBackground(view: View, bgColor: Int, borderColor: Int, stroke: Int, radius: Float) {
        val shape = GradientDrawable()
        shape.setShape(GradientDrawable.RECTANGLE)
        // Eight values, one x/y pair per corner, all equal, so every corner gets the same circular
        // radius in pixels; stroke is a width in pixels.
        shape.setCornerRadii(floatArrayOf(radius, radius, radius, radius, radius, radius, radius, radius))
        shape.setColor(bgColor)
        shape.setStroke(stroke, borderColor)
        view.background = shape
    }

    /* To Create background drawable in code */
    fun setShapeBackground(view: View, bgColor: Int, borderColor: Int, stroke: Int, shape: Int) {
        // shape must be a GradientDrawable shape constant such as RECTANGLE or OVAL; no corner
        // radius is set here.
        val gradientDrawable = GradientDrawable()

        gradientDrawable.shape = shape

        gradientDrawable.setColor(bgColor)

        gradientDrawable.setStroke(stroke, borderColor)

        view.background = gradientDrawable

    }

    /**
     * Horizontal two-colour gradient from color1 on the left to color2 on the right, with every
     * corner rounded by radius.
     */
    fun createGradient(radius: Float, color1: Int, color2: Int): GradientDrawable {
        val gradient = GradientDrawable(

            GradientDrawable.Orientation.LEFT_RIGHT,
            intArrayOf(color1, color2)
        )


        gradient.cornerRadius = radius

        return gradient
    }
    /**
     * Vertical gradient with color1 at the top, color2 in the middle and color3 at the bottom,
     * spread evenly, with square corners.
     */
    fun createGradient(color1: Int, color2: Int, color3: Int): GradientDrawable {
        val gradient = GradientDrawable(

            GradientDrawable.Orientation.TOP_BOTTOM,
            intArrayOf(color1, color2, color3)
        )


        return gradient
    }

    /**
     * Reads the stored user details from the local database on the calling thread. Only the exact
     * string "Female" selects the first colour pair; any other value, including other casing,
     * selects the second.
     */
    fun createGenderBg(context: Context): GradientDrawable {
        val userDetails = AppDataBase.getAppDatabase(context).captionDao().userDetails

        return if (userDetails.userGender == "Female" )
            Config.createGradient(30f, -0xaa6c, -0xb48a)
        else
            Config.createGradient(30f, -0xbd5902, -0xbd2c01)

    }


    /**
     * Same colour choice as above, taken from a gender passed in instead of from the database.
     */
    fun createGenderBg(context: Context,gender:String): GradientDrawable {
        return if (gender == "Female" )
            Config.createGradient(30f, -0xaa6c, -0xb48a)
        else
            Config.createGradient(30f, -0xbd5902, -0xbd2c01)

    }

    /**
     * Maps the SIM's ISO country code to a name through R.array.CountryName, whose entries are
     * "name,code". For example, the entry "India, IN" with SIM code "in" gives "India". Each entry
     * must contain a comma or indexing [1] throws; when nothing matches, the result is "".
     */
    fun getCountryName(context : Context): String {
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // Get the SIM country ISO code
        var country = ""
        val iso = telephonyManager.simCountryIso
        val upperCaseIso = iso.uppercase(Locale.getDefault())
        var countrySeparation: Array<String>
        val sCountries = context.resources.getStringArray(R.array.CountryName)
        for (countryList in sCountries) {
            countrySeparation = countryList.split(",").toTypedArray()
            if (countrySeparation[1].trim() == upperCaseIso.trim()) {
                country = countrySeparation[0]
                break
            }
        }
        return country
    }

    /**
     * Opens this app's store page through a web URL, so any app that handles the link may open it.
     */
    fun openPlaystore(activity: Activity) {
        val appPackageName =
            activity.applicationContext.packageName
        activity.startActivity(
            Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")
            )
        )
    }


    /**
     * Downloads and decodes on the calling thread and blocks until done. On the main thread
     * Android throws NetworkOnMainThreadException, which the catch turns into null. The result is
     * also null when decodeStream cannot decode the bytes, and the connection is closed in finally
     * either way.
     */
    fun getBitmapfromUrl(imageUrl: String): Bitmap? {
        return try {
            val url = URL(imageUrl)
            val connection = url.openConnection() as HttpURLConnection
            try {
                connection.doInput = true
                connection.connect()
                connection.inputStream.use { input ->
                    BitmapFactory.decodeStream(input)
                }
            } finally {
                connection.disconnect()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    fun openUrl(context: Activity, url: String) {
        // add http at the beginning if it is not present
        val finalUrl = if (!url.startsWith("http")) "http://$url" else url
        try {
            var webIntent = Intent(Intent.ACTION_VIEW,
                    Uri.parse(finalUrl))
            context.startActivity(webIntent)
        }catch (ex:Exception){
            ex.printStackTrace()
        }
    }

     fun composeEmail(activity:Activity, addresses: Array<String>, subject: String) {
        val intent = Intent(Intent.ACTION_SENDTO).apply {
            data = Uri.parse("mailto:") // only email apps should handle this
            putExtra(Intent.EXTRA_EMAIL, addresses)
            putExtra(Intent.EXTRA_SUBJECT, subject)
        }
        // If no app resolves the intent, the method returns without doing anything.
        if (intent.resolveActivity(activity.packageManager) != null) {
            activity.startActivity(intent)
        }
    }

    /**
     * Turns date, in epoch milliseconds, into a localized phrase relative to now at minute
     * granularity, e.g. a time three minutes ago gives "3 minutes ago" in English.
     */
    fun formatDate(date: Long): CharSequence {

        val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
        dateFormat.timeZone = TimeZone.getTimeZone("GMT")

        return DateUtils.getRelativeTimeSpanString(
            date,
            System.currentTimeMillis(),
            DateUtils.MINUTE_IN_MILLIS
        )


    }

    /**
     * Opens uri in a Custom Tab whose URL bar hides on scroll; FLAG_ACTIVITY_NEW_TASK lets a
     * non-activity context launch it.
     */
    fun openWebView(context: Context, uri: Uri) {
        val builder = CustomTabsIntent.Builder()
                .enableUrlBarHiding()
        var customTabsIntent = builder.build()

        customTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        customTabsIntent.intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        customTabsIntent.launchUrl(context, uri)
    }

    fun openFinestWebView(context: Activity, uri:Uri) {
        // Uses a plain ACTION_VIEW intent, not a custom tab, so the user's default handler for the
        // URI opens it, followed by a fade transition.
        context.startActivity(Intent("android.intent.action.VIEW", Uri.parse(uri.toString())))
        context.overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }
    /**
     * Declared as a member extension, so callers need Config in scope, e.g. with(Config) {
     * activity.hideSoftKeyboard() } or by importing it. It does nothing when no view has focus.
     */
    fun Activity.hideSoftKeyboard() {
        currentFocus?.let {
            val inputMethodManager = ContextCompat.getSystemService(this, InputMethodManager::class.java)!!
            inputMethodManager.hideSoftInputFromWindow(it.windowToken, 0)
        }
    }

    /**
     * Joins the stored language names with commas, e.g. [English, Hindi] gives "English,Hindi". A
     * null or empty list gives "English", and a database exception is printed and yields "".
     */
    fun getUserSelectedLang(context:Context): String {
        var lang = ""
        try {

        val userLang = AppDataBase.getAppDatabase(context).captionDao().userDetails.userLang
        if (!userLang.isNullOrEmpty()) {
            for (i in userLang.indices) {
                // A comma follows every element except the last, so the result has no trailing
                // separator.
                if (i < userLang.size - 1)
                    lang += userLang[i].langName + ","
                else
                    lang += userLang[i].langName
            }
        } else
            lang = "English"
        }catch (ex:Exception){
            ex.printStackTrace()
        }

        return lang
    }
    /**
     * Joins the _id of each language with commas; an empty list yields "" with no default.
     */
    fun getCommaSeparatedLang(userLang: List<Language>): String {
        var lang = ""
        if (userLang.isNotEmpty()) {
            for (i in userLang.indices) {
                if (i < userLang.size - 1)
                    lang += userLang[i]._id + ","
                else
                    lang += userLang[i]._id
            }
        }
        return lang
    }

    /**
     * Joins the names in Constants.languageList the same way, falling back to "English" when that
     * list is null or empty.
     */
    fun getAllLanguages(): String {
        var lang = ""
        val userLang =  Constants.languageList
        if (!userLang.isNullOrEmpty()) {
            for (i in userLang.indices) {
                if (i < userLang.size - 1)
                    lang += userLang[i].langName + ","
                else
                    lang += userLang[i].langName
            }
        } else
            lang = "English"

        return lang
    }

    fun checkWriteExternalPermissionForCamera(context:Context?): Boolean {
        // Returns true only when both CAMERA and WRITE_EXTERNAL_STORAGE are granted. Otherwise it
        // toasts and returns false without requesting anything, since showPermissionDialog is the
        // method that requests these. A null context throws NullPointerException.
        if (ContextCompat.checkSelfPermission(context!!, android.Manifest.permission.CAMERA)
            != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
            != PackageManager.PERMISSION_GRANTED) {

            // Permission is not granted
            CustomToast.getInstance().setCustomToast(context, "Permission is required to upload image.")

            return false

        } else {
            return true
        }
    }

    /**
     * Yes requests CAMERA, WRITE_EXTERNAL_STORAGE and READ_EXTERNAL_STORAGE with request code 1,
     * which the activity's onRequestPermissionsResult receives; No only shows a toast. A null
     * context throws NullPointerException.
     */
    fun showPermissionDialog(context: Activity?) {
        val builder =  AlertDialog.Builder(context!!)
        builder.setTitle("Permission Required")
            .setMessage(R.string.permission_message2)
            .setPositiveButton(android.R.string.yes) { _, _ ->
                ActivityCompat.requestPermissions(context,

                    arrayOf(
                        android.Manifest.permission.CAMERA,
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        android.Manifest.permission.READ_EXTERNAL_STORAGE
                    ),
                    1)
            }
            .setNegativeButton(android.R.string.no) { _, _ ->
                CustomToast.getInstance().setCustomToast(context, "Permission is required to upload image.")
            }

        // The buttons and message view exist only after show(), so they are coloured after this
        // call.
        val dialog = builder.show()

        val messageTextView = dialog.findViewById<TextView>(android.R.id.message)
        val titleTextView = dialog.findViewById<TextView>(android.R.id.title)

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(context, R.color.ad_btn_bg))
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(context, R.color.ad_btn_bg))

        if (messageTextView != null && titleTextView != null) {

            messageTextView.setTextColor(ContextCompat.getColor(context, R.color.textColor))

        }
    }

    fun getDateTimeISO(): String {
        try {
            // Locale.US keeps the digits ASCII whatever the device locale is, and UTC makes the
            // literal Z match the actual offset. Any exception yields "".
            val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
            dateFormat.timeZone = TimeZone.getTimeZone("UTC")

            return dateFormat.format(Date())

        } catch (ex: Exception) {
            ex.printStackTrace()
            return ""
        }

    }

}
