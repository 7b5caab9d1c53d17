/*
 * Shows one contest: blurred banner image, name, collapsible body, a take-challenge button and a
 * tabbed pager of entries. The contest comes either as a serialized "contest" extra, read by
 * showContestDetails, or as a "contest_id" extra that the presenter loads and returns through
 * showLoadedContest. Both paths fill the same views and end in showEntries, which picks the
 * starting tab. The options menu is created on its own schedule, so both the menu callback and the
 * fill code check whether to hide the info item. onResume reruns the fill when a stored submission
 * flag is set.
 */
package fenvolor.com.captionplus.ui.activity.contestDetails

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.Menu
import android.view.MenuItem
import android.view.View

import androidx.core.content.ContextCompat

import kotlinx.android.synthetic.main.activity_contest_details.*

import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.firebase.FirebaseAnalyticsHelper
import fenvolor.com.captionplus.helper.ImageLoadingHelper
import fenvolor.com.captionplus.model.Contest
import fenvolor.com.captionplus.mvp.BaseMvpActivity
import fenvolor.com.captionplus.ui.activity.completeContest.CompleteContestActivity
import fenvolor.com.captionplus.ui.dialogs.contribution.ContributionDialog
import fenvolor.com.captionplus.ui.dialogs.info.InfoDialog
import fenvolor.com.captionplus.ui.dialogs.login.LoginDialog
import fenvolor.com.captionplus.utils.Config
import fenvolor.com.captionplus.utils.Prefs
import fenvolor.com.captionplus.utils.ToolbarHelper

class ContestDetailsActivity : BaseMvpActivity<ContestDetailsContract.View, ContestDetailsPresenter>(),
    ContestDetailsContract.View, View.OnClickListener {
     var writtenCaption = ""
    /**
     * Set from the "contest" extra or from the first loaded contest; the menu and click handlers
     * dereference it with !!.
     */
    var contest: Contest? = null
    /**
     * Kept from onCreateOptionsMenu so code that fills the contest later can hide the info item;
     * null until the menu exists.
     */
    var menu: Menu? = null
    /**
     * Set by onResume when the stored flag is on, and consumed once by showEntries, which then
     * opens tab 1 instead of tab 0.
     */
    var captionSubmitted = false;

    override  var presenter: ContestDetailsPresenter = ContestDetailsPresenter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contest_details)
        // Attached before loadContestById so the presenter has a view to call back into.
        if (!presenter.isViewAttached()) {
            presenter.attachView(this)
        }
        if (intent != null && intent.getStringExtra("contest_id") != null && intent.getStringExtra(
                "contest_id"
            )!!.length > 0
        ) {
            presenter.loadContestById(this, intent.getStringExtra("contest_id")!!)
            // Removing the id means a later onResume does not fetch by id again; it falls through
            // to showContestDetails, which reads the "contest" extra that showLoadedContest
            // stored.
            intent.removeExtra("contest_id")
        } else {
            showContestDetails()
        }
    };

    override fun showContestDetails() {
        // Reads the Contest put under "contest" by the launching intent or by showLoadedContest;
        // this cast runs outside the try below.
        contest = intent.getSerializableExtra("contest") as Contest
        ToolbarHelper.setToolbar(this, contest!!.contestName, true)
        ImageLoadingHelper.loadImageWithBlurEffect(
            contestImage,
            contest!!.contestImgApp,
            this
        )

        contestName.text = contest!!.contestName
        // The body collapses to three lines with tappable "read more" / "read less" text in the
        // primary colour.
        contestBody.setShowingLine(3)
        contestBody.addShowMoreText("...read more")
        contestBody.addShowLessText("...read less")
        contestBody.setShowMoreColor(ContextCompat.getColor(this, R.color.colorPrimary))
        contestBody.setShowLessTextColor(ContextCompat.getColor(this, R.color.colorPrimary))
        contestBody.text = contest!!.contestBody
        try {
            // Only "approved" contests take entries; any other status hides both the button and
            // gradLayout.
            if (contest!!.status == "approved") {
                takeChallenge.visibility = View.VISIBLE
                takeChallenge.setOnClickListener(this)
            } else {
                takeChallenge.visibility = View.GONE
                gradLayout.visibility = View.GONE
            }
           showEntries(contest!!)

            // The info item is hidden only when both instructions and instructionImg are null. A
            // menu not yet created is skipped; onCreateOptionsMenu hides the item then.
            if (contest!!.instructionImg == null && contest!!.instructions == null) {
                menu?.findItem(R.id.information)?.isVisible = false
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.menu_contest_details, menu)
        this.menu = menu
        // Covers a contest filled in before the menu existed; while contest is still null, the
        // fill code hides the item later instead.
        if (contest != null && contest!!.instructionImg == null && contest!!.instructions == null) {
            menu.findItem(R.id.information).isVisible = false
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle item selection
        return when (item.itemId) {
            R.id.information -> {
                FirebaseAnalyticsHelper.logEvent(
                    "contest info",
                    "contest info",
                    "contest",
                    this
                )
                // The dialog gets the contest name, instructions and instruction image, any of
                // which may be null.
                Config.showFragment(
                    supportFragmentManager,
                    InfoDialog.getInstance(
                        "contest",
                        contest!!.contestName,
                        contest!!.instructions,
                        contest!!.instructionImg
                    ),
                    "infoDialog"
                )
                true
            }
            R.id.share -> {
                // Sharing is delegated to the presenter with the current contest.
                presenter.shareContest(this, contest!!)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.takeChallenge -> {
                // Caption contests are entered through a dialog on this screen; any other category
                // opens CompleteContestActivity with the contest id and, under "contest_body", the
                // contest name.
                if (contest!!.contestCategory.contentEquals("Caption Contest")) {
                    FirebaseAnalyticsHelper.logEvent(
                        "Take challenge",
                        "Take challenge",
                        "contest",
                        this
                    )
                    showRequiredDialog()
                } else {
                    val intent = Intent(this, CompleteContestActivity::class.java)
                    intent.putExtra("contest_id", contest?.id)
                    intent.putExtra("contest_body", contest?.contestName)
                    startActivity(intent)

                }
            }
        }
    }

    override fun showRequiredDialog() {
        // A stored loginMethod of "loginAnonymous" gets the login dialog instead of the
        // contribution dialog.
        if (Prefs.getString("loginMethod") != "loginAnonymous") {
            Config.showFragment(
                supportFragmentManager,
                ContributionDialog.getInstance(contest!!),
                "captionContestFragment"
            )
        } else {
            Config.showFragment(
                supportFragmentManager,
                LoginDialog(),
                LoginDialog.TAG
            )
        }
    }

    override fun showEntries(contest: Contest) {
        viewpager.adapter = ContestEntriesPager(supportFragmentManager, contest)
        tabLayout.setupWithViewPager(viewpager)
        // Example: a completed contest opened with openContestWinner true starts on tab 0,
        // otherwise on tab 1. For other statuses, tab 1 is shown once after a submitted caption,
        // else tab 0. Completed contests keep 3 offscreen pages, others 2.
        if (contest.status == "completed") {
            if (intent.getBooleanExtra("openContestWinner", false))
                viewpager.currentItem = 0
            else
                viewpager.currentItem = 1
            viewpager.offscreenPageLimit = 3
        } else {
            if (captionSubmitted) {
                captionSubmitted = false
                viewpager.currentItem = 1
                viewpager.offscreenPageLimit = 2
            } else {
                viewpager.currentItem = 0
                viewpager.offscreenPageLimit = 2
            }
        }
    }

    override fun showLoadedContest(contestList: List<Contest>) {
        // Only the first contest in the list is used, and an empty list throws here. Storing it
        // under "contest" lets showContestDetails rebuild from it on a later resume.
        contest = contestList[0]
        intent.putExtra("contest", contest)
        ToolbarHelper.setToolbar(this, contestList[0].contestName, true)
        ImageLoadingHelper.loadImageWithBlurEffect(
            contestImage, contestList[0].contestImgApp, this
        )
        contestName.text = contestList[0].contestName
        contestBody.setShowingLine(3)
        contestBody.addShowMoreText("...read more")
        contestBody.addShowLessText("...read less")
        contestBody.setShowMoreColor(ContextCompat.getColor(this, R.color.colorPrimary))
        contestBody.setShowLessTextColor(ContextCompat.getColor(this, R.color.colorPrimary))
        contestBody.text = contestList[0].contestBody
        // Unlike showContestDetails, this status check and the view updates run outside any try.
        if (contestList[0].status == "approved") {
            takeChallenge.visibility = View.VISIBLE
            takeChallenge.setOnClickListener(this)
        } else {
            takeChallenge.visibility = View.GONE
            gradLayout.visibility = View.GONE
        }
        showEntries(contestList[0])
        try {
            // Delayed so the options menu has been created before hiding the info item
            Handler().postDelayed(Runnable {
                if (contestList[0].instructionImg == null && contestList[0].instructions == null) {
                    menu!!.findItem(R.id.information).isVisible = false
                }
            }, 500)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onResume() {
        super.onResume()
        try {
            // When the key was never written, the default true applies, so the first resume also
            // refills. The flag is written false at once, so later resumes skip the refill until
            // it is set to true again.
            if (Prefs.getBoolean("contestCaptionSubmitted", true)) {
                captionSubmitted = true
                Prefs.putBoolean("contestCaptionSubmitted", false)
                // Same branch as onCreate: load by id if one is still present, otherwise rebuild
                // from the "contest" extra.
                if (intent != null && intent.getStringExtra("contest_id") != null && intent.getStringExtra(
                        "contest_id"
                    )!!.length > 0
                ) {
                    presenter.loadContestById(this, intent.getStringExtra("contest_id")!!)
                    intent.removeExtra("contest_id")
                } else {
                    showContestDetails()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
