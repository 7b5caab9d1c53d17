/*
 * Lists languages as checkable rows inside a bottom sheet. Every bind rebuilds that row's own
 * selection from the "lang" entries of the applied filters and sets the check from it. A click
 * then edits that selection and posts a sticky EventBus AppliedFilters event with the comma-joined
 * result. After that it dismisses the sheet.
 */
package fenvolor.com.captionplus.ui.dialogs.filters

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.layout_language.view.*
import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.model.AppliedFilters
import fenvolor.com.captionplus.model.Language
import org.greenrobot.eventbus.EventBus

/**
 * The three constructor values are handed unchanged to every ViewHolder on bind, so all rows read
 * the same applied filters.
 */
class LanguageAdapter(
    private val languageList: List<Language>,
    private val bottomSheetDialogFragment: BottomSheetDialogFragment,
    private val appliedFilters: List<AppliedFilters>
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Passing false leaves the inflated row unattached, because the RecyclerView adds it itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var holder: RecyclerView.ViewHolder =
            ViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.layout_language, parent, false)
            )
        return holder
    }

    override fun getItemCount(): Int {
        return languageList.size
    }

    /**
     * The cast holds because onCreateViewHolder only ever creates this ViewHolder type.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ViewHolder).bindData(
            languageList[position],
            bottomSheetDialogFragment,
            appliedFilters
        )

    }

    class ViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView),
        LayoutContainer {
        fun bindData(
            repository: Language,
            bottomSheetDialogFragment: BottomSheetDialogFragment,
            appliedFilters: List<AppliedFilters>
        ) {
            containerView.language.text = repository.langName
            // Each bind gets a fresh list, so rows share no selection state. For example,
            // filterValue "English,Hindi" yields [English, Hindi], and duplicates across several
            // "lang" entries are all kept.
            var selectedFilter = ArrayList<String>()
            for (j in 0..appliedFilters.size-1){
                if (appliedFilters[j].filterKey== "lang") {
                    var items =appliedFilters[j].filterValue.split(',').toTypedArray()
                    selectedFilter.addAll(items)
                }
            }
            containerView.language.isChecked=selectedFilter.contains(repository.langName)
            // The click reads isChecked at click time to choose between adding and removing the
            // name. It edits only the list captured by this bind.
            containerView.language.setOnClickListener(View.OnClickListener {
                if (containerView.language.isChecked){
                    if (!selectedFilter.contains(repository.langName))
                         selectedFilter.add(repository.langName)
                }else {
                    if(selectedFilter.contains(repository.langName))
                         // indexOf finds the first match, so only one occurrence of a duplicated
                         // name is removed.
                         selectedFilter.removeAt(selectedFilter.indexOf(repository.langName))
                }
                // A non-empty list posts "Add" with the joined names, and an empty one posts
                // "Remove" with an empty string. For example, unchecking "Hindi" when the list is
                // [Hindi] leaves [], so it posts "Remove".
                if (selectedFilter.isNotEmpty())
                EventBus.getDefault()
                    .postSticky(
                        AppliedFilters(
                            "lang",
                            TextUtils.join(",", selectedFilter),
                        TextUtils.join(",", selectedFilter),
                            "Add"
                        )
                    )
                else
                    EventBus.getDefault()
                        .postSticky(
                            AppliedFilters(
                                "lang",
                                TextUtils.join(",", selectedFilter),
                            TextUtils.join(",", selectedFilter),
                                "Remove"
                            )
                        )
                // The sheet closes after every click, so each opening applies at most one change.
                bottomSheetDialogFragment.dismiss()
            })
        }
    }
}
