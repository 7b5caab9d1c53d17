/*
 * Shows the stored user's profile, lets the user pick a gender and edit the instaId field, and
 * hands the changed model to the presenter. When the view is created, anonymous sessions get a
 * LoginDialog. Otherwise showUserDetails loads the user from the local database, fills the views
 * and attaches the listeners. The listeners edit the shared user field in place, and the update
 * click passes that same object to the presenter, swapping the button for a progress bar until the
 * callback swaps them back. While started, the fragment listens on EventBus for ProfileUpdateEvent
 * and reloads the details after a login.
 */
package fenvolor.com.captionplus.ui.dialogs.editProfile

import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.RadioGroup

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.appcompat.widget.AppCompatTextView

import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.callbacks.ButtonCallback
import fenvolor.com.captionplus.data.local.AppDataBase
import fenvolor.com.captionplus.helper.ImageLoadingHelper
import fenvolor.com.captionplus.model.ProfileUpdateEvent
import fenvolor.com.captionplus.model.UserModel
import fenvolor.com.captionplus.mvp.BaseMvpFragment
import fenvolor.com.captionplus.ui.dialogs.login.LoginDialog
import fenvolor.com.captionplus.utils.Config
import fenvolor.com.captionplus.utils.Prefs

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class EditProfileFragment :
    BaseMvpFragment<EditProfileContract.View, EditProfilePresenter>(),
    EditProfileContract.View, RadioGroup.OnCheckedChangeListener, TextWatcher,
    View.OnClickListener {

    override var presenter = EditProfilePresenter()
    /**
     * Assigned only in showUserDetails. The radio, text and click listeners all read or write it,
     * so it must be set before they are attached. Reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var user: UserModel
    companion object {

        val TAG: String = "EditProfileFragment"

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.activity_edit_profile, container, false)
    }

    override fun onViewCreated(
        view: android.view.View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        // Any value other than the exact string loginAnonymous shows the details. For anonymous
        // sessions, user stays unassigned until a ProfileUpdateEvent with isLogin calls
        // showUserDetails.
        if (Prefs.getString("loginMethod") != "loginAnonymous") {
            showUserDetails()
        } else{
            Config.showFragment(requireActivity().supportFragmentManager,LoginDialog(),LoginDialog.TAG)

        }
    }

      override fun showUserDetails() {
        // The query runs synchronously on the calling thread, and every view below is filled from
        // the model it returns.
        user = AppDataBase.getAppDatabase(requireContext()).captionDao().getUserDetails()
        requireView().findViewById<AppCompatTextView>(R.id.userName).text = user.userName
        requireView().findViewById<AppCompatEditText>(R.id.instaId).setText(user.userNameInsta)
        ImageLoadingHelper.loadRound(requireView().findViewById(R.id.userDp), user.userDp, requireContext())
        // Only the exact strings "Male" and "Female" get a coloured gradient; any other value,
        // including a different case, leaves both buttons grey. The same colour pairs are repeated
        // in onCheckedChanged, so a change to one place has to be made in the other too.
        when (user.userGender) {
            "Male" -> {
                requireView().findViewById<AppCompatRadioButton>(R.id.male).background =
                    Config.createGradient(30f, Color.parseColor("#42A6FE"),Color.parseColor("#42D3FF"))
                requireView().findViewById<AppCompatRadioButton>(R.id.female).background =
                    Config.createGradient(30f, Color.WHITE,Color.parseColor("#B3B3B3"))
            }
            "Female" -> {
                requireView().findViewById<AppCompatRadioButton>(R.id.female).background =
                    Config.createGradient(30f, Color.parseColor("#FE5493"),Color.parseColor("#FF4C76"))
                requireView().findViewById<AppCompatRadioButton>(R.id.male).background =
                    Config.createGradient(30f, Color.WHITE,Color.parseColor("#B3B3B3"))
            }
            else -> {
                requireView().findViewById<AppCompatRadioButton>(R.id.female).background =
                    Config.createGradient(30f, Color.WHITE,Color.parseColor("#B3B3B3"))
                requireView().findViewById<AppCompatRadioButton>(R.id.male).background =
                    Config.createGradient(30f, Color.WHITE,Color.parseColor("#B3B3B3"))
            }
        }
        // The listeners are attached only after user is assigned, because each of them touches it.
        // The text watcher is added after instaId has been filled, so that first setText does not
        // go through onTextChanged.
        requireView().findViewById<RadioGroup>(R.id.gender).setOnCheckedChangeListener(this)
        requireView().findViewById<AppCompatEditText>(R.id.instaId).addTextChangedListener(this)
        requireView().findViewById<AppCompatButton>(R.id.updateProfile).setOnClickListener(this)
    }

    /**
     * Changes only the in-memory user and the button backgrounds; nothing is sent until the update
     * button is clicked. Checked ids other than male and female are ignored.
     */
    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        when (checkedId) {
            R.id.male -> {
                user.userGender = "Male"
                requireView().findViewById<AppCompatRadioButton>(R.id.male).background =
                    Config.createGradient(30f, Color.parseColor("#42A6FE"),Color.parseColor("#42D3FF"))
                requireView().findViewById<AppCompatRadioButton>(R.id.female).background =
                    Config.createGradient(30f, Color.WHITE,Color.parseColor("#B3B3B3"))
            }
            R.id.female -> {
                user.userGender = "Female"
                requireView().findViewById<AppCompatRadioButton>(R.id.female).background =
                    Config.createGradient(30f, Color.parseColor("#FE5493"),Color.parseColor("#FF4C76"))
                requireView().findViewById<AppCompatRadioButton>(R.id.male).background =
                    Config.createGradient(30f, Color.WHITE,Color.parseColor("#B3B3B3"))
            }
        }
    }

    override fun afterTextChanged(s: Editable?) {
    }

    override fun beforeTextChanged(
        s: CharSequence?,
        start: Int,
        count: Int,
        after: Int
    ) {
    }

    override fun onTextChanged(
        s: CharSequence?,
        start: Int,
        before: Int,
        count: Int
    ) {
        // Copies the whole field text on every change, so userNameInsta always matches what is on
        // screen when the update is clicked.
        user.userNameInsta =
            requireView().findViewById<AppCompatEditText>(R.id.instaId).text.toString()
    }

    override fun onClick(v: android.view.View?) {
        // Throws if a null view is passed; only the update button registers this listener.
        val id = v!!.id
        if (id == R.id.updateProfile) {
            // The button is hidden for as long as the presenter is working, so it cannot be
            // clicked again; the callback below reverses both visibility changes.
            requireView().findViewById<AppCompatButton>(R.id.updateProfile).visibility =
                android.view.View.GONE
            requireView().findViewById<ProgressBar>(R.id.progress).visibility =
                android.view.View.VISIBLE
            presenter.updateProfile(
                requireActivity(),
                user,
                object :ButtonCallback{
                    // The presenter decides when this runs; it restores the button and hides the
                    // progress bar.
                    override fun onTaskComplete() {
                        requireView().findViewById<AppCompatButton>(R.id.updateProfile).visibility =
                            android.view.View.VISIBLE
                        requireView().findViewById<ProgressBar>(R.id.progress).visibility =
                            android.view.View.GONE
                    }
                }
            )
        }
    }


    override fun onStart() {
        super.onStart()
        // Registration lasts only from onStart to onStop, so events posted while the fragment is
        // stopped reach it only through the sticky delivery below.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }


    /**
     * Because of sticky, registering in onStart delivers the latest ProfileUpdateEvent posted with
     * postSticky straight away, so details are redrawn after a login that happened while the
     * fragment was stopped. MAIN mode keeps the view access on the UI thread.
     */
    @Subscribe(
        threadMode = ThreadMode.MAIN,
        sticky = true
    )
    fun onProfileStateChanged(
        event: ProfileUpdateEvent
    ) {
        // Events with isLogin false change nothing.
        if (event.isLogin) {
            showUserDetails()
        }
    }

}
