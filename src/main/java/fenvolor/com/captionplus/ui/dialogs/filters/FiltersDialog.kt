/*
 * Shows a bottom sheet where the user picks a contributor, a sort order and whether to filter by
 * the name from Config.getCountryName, prefilled from filters passed in at creation. Each choice
 * is posted as a sticky AppliedFilters event on the default EventBus and the sheet then closes, so
 * one choice is sent per opening. On view creation it checks the controls that match the passed
 * filters, asks FiltersPresenter for languages, and only then attaches the radio-group listeners.
 * The presenter calls back into showLanguages, which builds a LanguageAdapter and hands it this
 * dialog and the same applied-filter list.
 */
package fenvolor.com.captionplus.ui.dialogs.filters

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.io.Serializable
import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.model.AppliedFilters
import fenvolor.com.captionplus.model.Language
import fenvolor.com.captionplus.mvp.BaseMvpBottomsheetDialogFragment
import fenvolor.com.captionplus.utils.Config
import org.greenrobot.eventbus.EventBus

class FiltersDialog : BaseMvpBottomsheetDialogFragment<FiltersContract.View, FiltersPresenter>(),
    FiltersContract.View, RadioGroup.OnCheckedChangeListener, View.OnClickListener {


    /**
     * A new presenter is made for each dialog instance.
     */
    override var presenter: FiltersPresenter = FiltersPresenter()
    /**
     * Filled from the arguments in onViewCreated; the same list object is later handed to
     * LanguageAdapter in showLanguages.
     */
    private val appliedFilters = ArrayList<AppliedFilters>()

    companion object {
        // Stores the filters under the key "appliedFilters"; onViewCreated casts that value to
        // List<AppliedFilters>, so callers must pass a serializable list of that type or the cast
        // throws when the view is created.
        fun getInstance(appliedFilters: Serializable): FiltersDialog {
            val f = FiltersDialog()
            val bundle = Bundle()
            bundle.putSerializable("appliedFilters", appliedFilters)
            f.arguments = bundle
            return f
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style is set in onCreate because a DialogFragment's style must be chosen before its
        // dialog is built.
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialog)

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_filters, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        //default country
        requireView().findViewById<AppCompatCheckBox>(R.id.language).text = Config.getCountryName(requireContext())
        // Only a click on the box posts a country filter; setting isChecked in code below does not
        // trigger this OnClickListener.
        requireView().findViewById<AppCompatCheckBox>(R.id.language).setOnClickListener(this)

        //prefilled applied filters
        val args = arguments
        // With no arguments nothing is prefilled and every control keeps its initial state.
        if (args != null) {
            appliedFilters.addAll(args.getSerializable("appliedFilters") as List<AppliedFilters>)
            // Each entry checks its matching control, and unknown keys or values are ignored; for
            // example an entry with key "sort_by" and value "shares" checks sortByShare.
            for (i in 0 until appliedFilters.size) {
                when (appliedFilters[i].filterKey) {
                    "country" -> {
                        // A country entry checks the box whatever its value is.
                        requireView().findViewById<AppCompatCheckBox>(R.id.language).isChecked = true
                    }
                    "sort_by" -> {
                        when (appliedFilters[i].filterValue) {
                            "copies" -> {
                                requireView().findViewById<AppCompatRadioButton>(R.id.sortByCopy).isChecked = true
                            }
                            "shares" -> {
                                requireView().findViewById<AppCompatRadioButton>(R.id.sortByShare).isChecked = true
                            }
                            "favourites" -> {
                                requireView().findViewById<AppCompatRadioButton>(R.id.sortByLike).isChecked = true
                            }
                            "created_at" -> {
                                requireView().findViewById<AppCompatRadioButton>(R.id.sortByNew).isChecked = true
                            }
                        }
                    }
                    "contributed_by" -> {
                        when (appliedFilters[i].filterValue) {
                            "CaptionPlus" -> {
                                requireView().findViewById<AppCompatRadioButton>(R.id.contributorCaptionplus).isChecked = true
                            }
                            "ugc" -> {
                                requireView().findViewById<AppCompatRadioButton>(R.id.contributorOther).isChecked = true
                            }
                            "all" -> {
                                requireView().findViewById<AppCompatRadioButton>(R.id.contributorAll).isChecked = true
                            }
                        }
                    }
                }
            }
        }
        // Languages are requested on every view creation; the presenter answers from its cache
        // when it has one.
        presenter.loadLanguages(requireContext())
        // Listeners are attached only after prefilling, so the isChecked calls above neither post
        // events nor trigger dismiss().
        requireView().findViewById<RadioGroup>(R.id.contributor).setOnCheckedChangeListener(this)
        requireView().findViewById<RadioGroup>(R.id.sortBy).setOnCheckedChangeListener(this)
    }

    /**
     * Called by FiltersPresenter, either at once from its cache or later on the main thread after
     * a network load; the title is made visible only here.
     */
    override fun showLanguages(language: List<Language>) {
        requireView().findViewById<AppCompatTextView>(R.id.langTitle).visibility = View.VISIBLE
        requireView().findViewById<RecyclerView>(R.id.langRecycler).layoutManager = LinearLayoutManager(context)
        // A new adapter replaces any earlier one each time languages arrive.
        requireView().findViewById<RecyclerView>(R.id.langRecycler).adapter = LanguageAdapter(language, this, appliedFilters)
    }

    /**
     * Each checked button maps to an AppliedFilters with a fixed key and value, the button's
     * visible text as the third argument and "Add" as the fourth; for example checking sortByLike
     * posts ("sort_by", "favourites", its label, "Add"). postSticky keeps the latest event of this
     * type on the bus for subscribers that register later.
     */
    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        // The !! throws if the listener is ever called with a null group.
        when (group!!.id) {
            R.id.contributor -> {
                when (checkedId) {
                    R.id.contributorAll -> {
                        EventBus.getDefault().postSticky(
                            AppliedFilters(
                                "contributed_by",
                                "all",
                                requireView().findViewById<AppCompatRadioButton>(R.id.contributorAll).text.toString(),
                                "Add"
                            )
                        )
                    }
                    R.id.contributorCaptionplus -> {
                        EventBus.getDefault().postSticky(
                            AppliedFilters(
                                "contributed_by",
                                "CaptionPlus",
                                requireView().findViewById<AppCompatRadioButton>(R.id.contributorCaptionplus).text.toString(),
                                "Add"
                            )
                        )
                    }
                    R.id.contributorOther -> {
                        EventBus.getDefault().postSticky(
                            AppliedFilters(
                                "contributed_by",
                                "ugc",
                                requireView().findViewById<AppCompatRadioButton>(R.id.contributorOther).text.toString(),
                                "Add"
                            )
                        )
                    }
                }
            }
            R.id.sortBy -> {
                when (checkedId) {
                    R.id.sortByNew -> {
                        EventBus.getDefault().postSticky(
                            AppliedFilters(
                                "sort_by",
                                "created_at",
                                requireView().findViewById<AppCompatRadioButton>(R.id.sortByNew).text.toString(),
                                "Add"
                            )
                        )
                    }
                    R.id.sortByCopy -> {
                        EventBus.getDefault().postSticky(
                            AppliedFilters(
                                "sort_by",
                                "copies",
                                requireView().findViewById<AppCompatRadioButton>(R.id.sortByCopy).text.toString(),
                                "Add"
                            )
                        )
                    }
                    R.id.sortByLike -> {
                        EventBus.getDefault().postSticky(
                            AppliedFilters(
                                "sort_by",
                                "favourites",
                                requireView().findViewById<AppCompatRadioButton>(R.id.sortByLike).text.toString(),
                                "Add"
                            )
                        )
                    }
                    R.id.sortByShare -> {
                        EventBus.getDefault().postSticky(
                            AppliedFilters(
                                "sort_by",
                                "shares",
                                requireView().findViewById<AppCompatRadioButton>(R.id.sortByShare).text.toString(),
                                "Add"
                            )
                        )
                    }
                }
            }
        }
        // The sheet closes after any change in either group, including a checkedId that matches no
        // branch, which posts nothing.
        dismiss()
    }

    /**
     * Only the country box uses this listener; its state after the click decides the action:
     * checked posts "Add", unchecked posts "Remove", both with the country name as value and
     * label.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.language -> {
                if (requireView().findViewById<AppCompatCheckBox>(R.id.language).isChecked) {
                    EventBus.getDefault().postSticky(AppliedFilters("country", Config.getCountryName(requireContext()), Config.getCountryName(requireContext()), "Add"))
                } else {
                    EventBus.getDefault().postSticky(AppliedFilters("country", Config.getCountryName(requireContext()), Config.getCountryName(requireContext()), "Remove"))
                }
            }
        }
        // Closes the sheet after every click handled here.
        dismiss()
    }
}
