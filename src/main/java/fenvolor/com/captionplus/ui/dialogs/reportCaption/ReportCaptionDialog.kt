/*
 * Shows a bottom sheet for reporting one caption. The caption id arrives in the fragment
 * arguments, the presenter supplies the report types, and the user picks one radio button before
 * submitting. The submit button stays hidden and the progress view shows until
 * showReportCategories runs, and progress shows again while a report is in flight. selectedType
 * holds the chosen text and is sent with captionOid. A success dismisses the sheet, and a failure
 * leaves it open for another try.
 */
package fenvolor.com.captionplus.ui.dialogs.reportCaption

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup

import androidx.core.content.res.ResourcesCompat

import com.google.android.material.floatingactionbutton.FloatingActionButton

import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.mvp.BaseMvpBottomsheetDialogFragment

class ReportCaptionDialog : BaseMvpBottomsheetDialogFragment<ReportCaptionContract.View, ReportCaptionPresenter>(), ReportCaptionContract.View,
                    RadioGroup.OnCheckedChangeListener, View.OnClickListener{

    companion object {
        /**
         * Use this factory so that captionOid survives in the arguments; an instance built
         * directly has no arguments and never loads types.
         */
        fun getInstance(captionOid: String): ReportCaptionDialog {
            val dialog = ReportCaptionDialog()
            val bundle = Bundle()
            bundle.putString("captionOid", captionOid)
            dialog.arguments = bundle

            return dialog
        }
    }

    override var presenter = ReportCaptionPresenter()
    /**
     * Stays empty until a radio button is checked, and onClick refuses to submit while it is
     * empty.
     */
    private var selectedType = ""
    private var captionOid = ""

    override fun onCreate(savedInstanceState: Bundle?){
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL,R.style.BottomSheetDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): android.view.View? {
        return inflater.inflate(R.layout.dialog_report_caption, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<FloatingActionButton>(R.id.submitReport).hide()
        // With no arguments nothing below runs, so the types never load and submit stays hidden;
        // getString!! throws if the key is missing.
        arguments?.apply {
            captionOid = getString("captionOid")!!
            requireView().findViewById<View>(R.id.progress).visibility = View.VISIBLE
            presenter.loadReportTypes(context!!)
            requireView().findViewById<FloatingActionButton>(R.id.submitReport).setOnClickListener(this@ReportCaptionDialog)
        }
    }

    override fun showReportCategories(reportTypes: List<String>) {

        repeat(1){
            val rg = RadioGroup(context)
            rg.orientation = RadioGroup.VERTICAL

            // The loop is 1-based and reads back with index - 1. An empty list gives an empty
            // range, so no buttons are added, yet submit still appears.
            for (index in 1..reportTypes.size) {
                val rb = RadioButton(context)
                // Each button is full width and 100 pixels tall, because a raw LayoutParams height
                // is in pixels.
                rb.layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    100
                )
                // Fresh ids let onCheckedChanged find the checked button by its id.
                rb.id = View.generateViewId()
                rb.text = reportTypes.get(index - 1)
                rb.typeface = ResourcesCompat.getFont(context!!, R.font.gotham)
                rg.addView(rb)
            }


            requireView().findViewById<RadioGroup>(R.id.reportType).addView(rg)
            rg.setOnCheckedChangeListener(this)
        }

        // After report types have been populated
        requireView().findViewById<FloatingActionButton>(R.id.submitReport).show()
        requireView().findViewById<View>(R.id.progress).visibility = View.GONE
    }

    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        // Stores the button's label, so the report is sent as the visible text rather than an
        // index.
        var rb = group!!.findViewById<RadioButton>(checkedId)
        selectedType = rb.text.toString()
    }

    override fun onClick(v: View?) {
        when(v!!.id){
            R.id.submitReport -> {
                    if (selectedType.length>0){
                        requireView().findViewById<View>(R.id.progress).visibility = View.VISIBLE
                        presenter.submitReport(context!!, selectedType, captionOid)
                    }else
                        showToast("Please select the type of issue you are facing.")
                    }
        }
    }

    override fun onReportSuccess() {
        requireView().findViewById<View>(R.id.progress).visibility = View.GONE
        showToast("Caption has been reported.")
        // The sheet closes only after success; onReportFailed keeps it open with the selection
        // intact.
        dismiss()
    }

    override fun onReportFailed() {
        requireView().findViewById<View>(R.id.progress).visibility = View.GONE
        showToast("Failed to report.")
    }

}
