/*
 * Shows a list of image Uris in a three-span grid inside a dialog, with a banner ad and a close
 * button. Callers build it through getInstance, which packs the grid type string and the Uri list
 * into the fragment arguments. onViewCreated reads them back, reverses a copy of the list and
 * picks the grid orientation from the type. The close button routes through onClick, which
 * dismisses the dialog.
 */
package fenvolor.com.captionplus.ui.dialogs

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.adHelpers.BannerAdHelper
import fenvolor.com.captionplus.ui.activity.gridConverter.GridViewAdapter

class GridViewDialog : DialogFragment(), View.OnClickListener {
    
    /**
     * Grid type keys passed as the gridType argument; onViewCreated matches them by exact string
     * equality.
     */
    companion object {

        const val GRID3X1 = "grid3x1"
        const val GRID3X2 = "grid3x2"
        const val GRID3X3 = "grid3x3"
        const val GRID2X3 = "grid2x3"
        const val GRID1X3 = "grid1x3"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.dialog_grid_view, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        BannerAdHelper.loadAd(requireContext(), requireView().findViewById<RelativeLayout>(R.id.adLayout))
        requireView().findViewById<AppCompatImageView>(R.id.close).setOnClickListener(this)

        // Without arguments nothing is bound and the grid stays empty.
        arguments?.let {
            // Copying the serialized list means the reversal below acts on the copy, not the list
            // held in the arguments; for example, [a, b, c] is shown as c, b, a.
            val list = ArrayList(it.getSerializable("imageList") as ArrayList<Uri>)
            val type = it.getString("gridType")
            // A null or unknown type matches no branch, so no layout manager or adapter is set.
            when (type) {
                GRID3X1 -> {
                    list.reverse()
                    // Vertical with span 3 gives three columns, with rows added as items grow.
                    requireView().findViewById<RecyclerView>(R.id.gridList).layoutManager = GridLayoutManager(requireContext(), 3, GridLayoutManager.VERTICAL, false)
                    requireView().findViewById<RecyclerView>(R.id.gridList).adapter = GridViewAdapter(list, requireActivity())
                }
                GRID3X2 -> {
                    list.reverse()
                    requireView().findViewById<RecyclerView>(R.id.gridList).layoutManager = GridLayoutManager(requireContext(), 3, GridLayoutManager.VERTICAL, false)
                    requireView().findViewById<RecyclerView>(R.id.gridList).adapter = GridViewAdapter(list, requireActivity())
                }
                GRID3X3 -> {
                    list.reverse()
                    requireView().findViewById<RecyclerView>(R.id.gridList).layoutManager = GridLayoutManager(requireContext(), 3, GridLayoutManager.VERTICAL, false)
                    requireView().findViewById<RecyclerView>(R.id.gridList).adapter = GridViewAdapter(list, requireActivity())
                }
                GRID2X3 -> {
                    list.reverse()
                    // Horizontal with span 3 gives three rows, filled column by column and
                    // scrolled sideways.
                    requireView().findViewById<RecyclerView>(R.id.gridList).layoutManager = GridLayoutManager(requireContext(), 3, GridLayoutManager.HORIZONTAL, false)
                    requireView().findViewById<RecyclerView>(R.id.gridList).adapter = GridViewAdapter(list, requireActivity())
                }
                GRID1X3 -> {
                    list.reverse()
                    requireView().findViewById<RecyclerView>(R.id.gridList).layoutManager = GridLayoutManager(requireContext(), 3, GridLayoutManager.HORIZONTAL, false)
                    requireView().findViewById<RecyclerView>(R.id.gridList).adapter = GridViewAdapter(list, requireActivity())
                }

            }
        }
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.close) {
            dismiss()
        }
    }

    /**
     * Builds a new dialog with its arguments set; as an instance method it has to be called on an
     * existing GridViewDialog.
     */
    fun getInstance(gridType: String, imageList: ArrayList<Uri>): GridViewDialog {
        return GridViewDialog().also {
            val bundle = Bundle()
            bundle.putString("gridType", gridType)
            bundle.putSerializable("imageList", imageList)
            it.arguments = bundle
        }
    }
}
