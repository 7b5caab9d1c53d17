/*
 * Shows a confirmation dialog for one of two actions, chosen by the "delete" argument: deleting a
 * caption on the server through DeletePresenter, or clearing all locally stored notifications. The
 * getInstance factories write the arguments. onViewCreated reads them into fields and wires the
 * three clickable views, then onClick acts on deleteType. A caption delete reports its position
 * through the callback only after the presenter calls onCaptionDeleteSuccess. A notification clear
 * deletes the rows, pops the dialog and posts a NotificationDeleteEvent. Outside taps and cancel
 * only pop the back stack.
 */
package fenvolor.com.captionplus.ui.dialogs.delete

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import kotlinx.android.synthetic.main.dialog_delete_caption.view.*

import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.callbacks.DeleteCaptionCallback
import fenvolor.com.captionplus.data.local.AppDataBase
import fenvolor.com.captionplus.model.NotificationDeleteEvent
import fenvolor.com.captionplus.mvp.BaseMvpFragment

import org.greenrobot.eventbus.EventBus

/**
 * callback is null when the dialog is built for clearing notifications, so only caption deletes
 * report back. It is also null after the system rebuilds the dialog, for example on rotation.
 */
class DeleteDialog(private val callback: DeleteCaptionCallback? = null) : BaseMvpFragment<DeleteContract.View, DeletePresenter>(),
    DeleteContract.View, View.OnClickListener {
    override var presenter: DeletePresenter = DeletePresenter() //initializing presenter

    /**
     * Set in onViewCreated. Any value other than the two constants leaves the three views without
     * click listeners, so nothing in onClick can run.
     */
    private var deleteType: String = ""
    /**
     * Filled only for caption deletes. It is handed back unchanged to callback.onCaptionDeleted.
     */
    private var pos: Int = 0
    private var captionId: String = ""
    private var contributor: String = ""

    companion object {
        const val DELETE_CAPTION = "deleteCaption"
        const val DELETE_NOTIFICATIONS = "deleteNotifications"

        /**
         * Used for caption deletes. pos, captionId and contributor must all be stored here,
         * because onViewCreated reads the strings with !!.
         */
        fun getInstance(pos: Int, captionId: String, contributor: String, delete: String, callback: DeleteCaptionCallback): DeleteDialog {
            return DeleteDialog(callback).apply {
                arguments = Bundle().apply {
                    putInt("pos", pos)
                    putString("captionId", captionId)
                    putString("contributor", contributor)
                    putString("delete", delete)
                }
            }
        }

        /**
         * Stores only "delete", so it suits DELETE_NOTIFICATIONS. Passing DELETE_CAPTION would
         * make the !! reads of captionId and contributor throw.
         */
        fun getInstance(delete: String): DeleteDialog {
            return DeleteDialog(null).apply {
                arguments = Bundle().apply {
                    putString("delete", delete)
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.dialog_delete_caption, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.apply {
            // A bundle without "delete" throws here instead of leaving deleteType empty.
            deleteType = getString("delete")!!
            when (deleteType) {
                DELETE_CAPTION -> {
                    pos = getInt("pos")
                    captionId = getString("captionId")!!
                    contributor = getString("contributor")!!
                    requireView().deleteMessage.text = requireActivity().resources.getString(R.string.delete_body)
                    requireView().outsideLayout.setOnClickListener(this@DeleteDialog)
                    requireView().cancel.setOnClickListener(this@DeleteDialog)
                    requireView().delete.setOnClickListener(this@DeleteDialog)
                }
                DELETE_NOTIFICATIONS -> {
                    requireView().deleteMessage.text = "Do you want to clear all notifications?"
                    requireView().outsideLayout.setOnClickListener(this@DeleteDialog)
                    requireView().cancel.setOnClickListener(this@DeleteDialog)
                    requireView().delete.setOnClickListener(this@DeleteDialog)
                }
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.outsideLayout -> {
                requireFragmentManager().popBackStackImmediate()
            }
            R.id.cancel -> {
                requireFragmentManager().popBackStackImmediate()
            }
            R.id.delete -> {
                when (deleteType) {
                    // The dialog stays open until the presenter reports back. Success is handled
                    // in onCaptionDeleteSuccess, and failures only show a toast.
                    DELETE_CAPTION -> presenter.deleteCaption(requireContext(), captionId, contributor)
                    DELETE_NOTIFICATIONS -> {
                        // Order matters: the rows are deleted, the dialog is popped, then
                        // NotificationDeleteEvent(true) is posted. Subscribers therefore react
                        // after the data is already gone.
                        AppDataBase.getAppDatabase(requireContext()).captionDao().deleteAllNotification()
                        requireFragmentManager().popBackStackImmediate()
                        EventBus.getDefault().post(NotificationDeleteEvent(true))
                    }
                }

            }
        }
    }

    /**
     * Called by DeletePresenter on the main thread. With a null callback, for example after a
     * rebuild, the dialog still pops but no position is reported.
     */
    override fun onCaptionDeleteSuccess() {
        callback?.onCaptionDeleted(pos)
        requireFragmentManager().popBackStackImmediate()
    }
}
