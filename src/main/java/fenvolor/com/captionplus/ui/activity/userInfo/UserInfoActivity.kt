/*
 * Shows a user card with picture, name, gender-based background and score for a UserModel passed
 * as the serializable "user" extra. The "use_leaderBoard_model" extra decides whether that model
 * is kept in userLeaderBoard or user and which show method runs. Both paths ask the presenter for
 * the user's rank, which returns through showUserRank. If the shown user has the same userId as
 * the user stored in the local database, the card offers sharing as an image. Otherwise it offers
 * a button that opens the user's Instagram profile.
 */
package fenvolor.com.captionplus.ui.activity.userInfo

import android.net.Uri
import android.os.Bundle
import android.view.View
import kotlinx.android.synthetic.main.activity_user_info.*
import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.callbacks.SaveImageCallback
import fenvolor.com.captionplus.customView.CustomToast
import fenvolor.com.captionplus.data.local.AppDataBase
import fenvolor.com.captionplus.helper.ImageLoadingHelper
import fenvolor.com.captionplus.helper.SaveImageHelper
import fenvolor.com.captionplus.model.UserModel
import fenvolor.com.captionplus.mvp.BaseMvpActivity
import fenvolor.com.captionplus.utils.Config
import fenvolor.com.captionplus.utils.NumberFormatter

class UserInfoActivity : BaseMvpActivity<UserInfoContract.View, UserInfoPresenter>(),
        UserInfoContract.View, View.OnClickListener {

    override var presenter: UserInfoPresenter = UserInfoPresenter()

    /**
     * Only one of these two is assigned in onCreate, chosen by the "use_leaderBoard_model" extra;
     * onClick reads the same extra to pick the one that was set.
     */
    private lateinit var userLeaderBoard: UserModel
    private lateinit var user: UserModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_info)
        // A transparent window background plus no finish-on-outside-touch makes the activity act
        // as a dialog that closes only through back.
        window.setBackgroundDrawableResource(android.R.color.transparent)
        setFinishOnTouchOutside(false)
        if (intent != null) {
            val fromLeaderBoard = intent.getBooleanExtra("use_leaderBoard_model", false)
            if (fromLeaderBoard) {
                userLeaderBoard = intent.getSerializableExtra("user") as UserModel
                presenter.loadRank(this, userLeaderBoard.userId)
                showUserLeaderBoardDetails(userModel = userLeaderBoard)
            } else {
                user = intent.getSerializableExtra("user") as UserModel
                presenter.loadRank(this, user.userId)
                showUserDetails(user)
            }
        }
    }

    override fun showUserLeaderBoardDetails(userModel: UserModel) {
        // Looks up the locally stored user to decide whether the card shows the current user's own
        // score.
        val user = AppDataBase.getAppDatabase(this@UserInfoActivity).captionDao().getUserDetails()
        ImageLoadingHelper.loadRound(userDp, userModel.userDp, this@UserInfoActivity)
        userName.text = userModel.userName
        cardBg.background = Config.createGenderBg(this@UserInfoActivity, userModel.userGender)
        // With no stored user the card is treated as someone else's, so only the visit-profile
        // button appears.
        if (user != null && userModel.userId == user.userId) {
            share.visibility = View.VISIBLE
            shareTxt.visibility = View.VISIBLE
            score.text = "Congratulations! you have earned ${userModel.userScore} points. Keep writing..."
            share.setOnClickListener(this)
            shareLayout.visibility = View.VISIBLE
        } else {
            score.text = "${userModel.userName} have earned ${userModel.userScore} points."
            visitProfile.visibility = View.VISIBLE
            visitProfile.setOnClickListener(this)
        }
    }

    override fun showUserDetails(userModel: UserModel) {
        // Same logic as showUserLeaderBoardDetails, applied to the model from the non-leaderboard
        // path.
        val user = AppDataBase.getAppDatabase(this@UserInfoActivity).captionDao().getUserDetails()
        ImageLoadingHelper.loadRound(userDp, userModel.userDp, this@UserInfoActivity)
        userName.text = userModel.userName
        cardBg.background = Config.createGenderBg(this@UserInfoActivity, userModel.userGender)
        if (user != null && userModel.userId == user.userId) {
            share.visibility = View.VISIBLE
            shareTxt.visibility = View.VISIBLE
            score.text = "Congratulations! you have earned ${userModel.userScore} points. Keep writing..."
            share.setOnClickListener(this)
            shareLayout.visibility = View.VISIBLE
        } else {
            score.text = "${userModel.userName} have earned ${userModel.userScore} points."
            visitProfile.visibility = View.VISIBLE
            visitProfile.setOnClickListener(this)
        }
    }

    override fun showUserRank(rankNum: Long) {
        // NumberFormatter turns the raw rank into its display text.
        rank.text = NumberFormatter.formatNumber(rankNum)
    }

    override fun onClick(v: View?) {
        when(v!!.id) {
            R.id.share -> {
                CustomToast.getInstance().setCustomToast(this@UserInfoActivity, "Sharing...")
                // Captures cardBg as a bitmap, saves it, then shares the saved file.
                SaveImageHelper.saveCroppedImage(object : SaveImageCallback{
                    override fun onFailure() {

                    }

                    override fun onImageSave(images: List<Uri>) {
                        // Only one bitmap is passed in, so the first Uri is the saved card.
                        Config.shareCard(this@UserInfoActivity, images[0])
                    }
                }, this@UserInfoActivity, listOf(Config.viewToBitmap(cardBg)))
            }
            R.id.visitProfile -> {
                // Reads the flag again so it uses whichever UserModel property onCreate
                // initialized.
                val fromLeaderBoard = intent.getBooleanExtra("use_leaderBoard_model", false)
                if (fromLeaderBoard) {
                    Config.openInstagramProfile(this@UserInfoActivity, userLeaderBoard.userNameInsta)
                } else {
                    Config.openInstagramProfile(this@UserInfoActivity, user.userNameInsta)
                }
            }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        supportFinishAfterTransition()
    }
}
