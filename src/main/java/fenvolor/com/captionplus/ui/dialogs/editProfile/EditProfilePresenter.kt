/*
 * Sends an edited user profile to the server on a background coroutine and, on success, replaces
 * the locally stored user with the record the server returns. It then posts sticky refresh events
 * and pops the back stack. On any failure it calls the button callback and shows a toast on the
 * main thread.
 */
package fenvolor.com.captionplus.ui.dialogs.editProfile

import androidx.fragment.app.FragmentActivity
import com.google.gson.JsonObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import fenvolor.com.captionplus.callbacks.ButtonCallback
import fenvolor.com.captionplus.customView.CustomToast
import fenvolor.com.captionplus.data.local.AppDataBase
import fenvolor.com.captionplus.data.remote.CaptionPlusClient
import fenvolor.com.captionplus.data.remote.NetworkException
import fenvolor.com.captionplus.data.remote.ResponseHandler
import fenvolor.com.captionplus.model.InstaNameUpdatedEvent
import fenvolor.com.captionplus.model.ProfileUpdateEvent
import fenvolor.com.captionplus.model.SubmissionUpdateEvent
import fenvolor.com.captionplus.model.UserModel
import fenvolor.com.captionplus.model.UserPojo
import fenvolor.com.captionplus.mvp.BaseMvpPresenterImpl
import org.greenrobot.eventbus.EventBus

class EditProfilePresenter : BaseMvpPresenterImpl<EditProfileContract.View>(),EditProfileContract.Presenter {



    override fun updateProfile(context: FragmentActivity, userPojo: UserModel, callback: ButtonCallback) {
        // Runs on the IO dispatcher because both the network request and the database writes
        // block.
        GlobalScope.launch(Dispatchers.IO){
            try {
                val param = JsonObject().apply {
                    addProperty("user_id",userPojo.userId)
                    addProperty("user_name",userPojo.userName)
                    addProperty("user_gender",userPojo.userGender)
                    addProperty("user_name_insta",userPojo.userNameInsta)
                }
                val response = CaptionPlusClient.getInstance(context).updateUser(param)
                // A null result and a false success flag both go to the failure branch below.
                val pojo = ResponseHandler(response).handleResponse(context)
                if (pojo != null && pojo.success){
                    // Clearing before inserting leaves only the server's returned record stored
                    // locally. If userDetails is empty, get(0) throws and the generic Exception
                    // handler reports "Failed to update".
                    AppDataBase.getAppDatabase(context!!).captionDao()
                        .clearUserDetails()
                    AppDataBase.getAppDatabase(context!!).captionDao()
                        .insertUser(pojo.userDetails.get(0))
                    // The events are sticky, so subscribers that register after this point still
                    // receive the latest value.
                    EventBus.getDefault().postSticky(ProfileUpdateEvent(true))
                    EventBus.getDefault().postSticky(SubmissionUpdateEvent(true))
                    EventBus.getDefault().postSticky(InstaNameUpdatedEvent(true));
                    // Fragment transactions have to run on the main thread, so this switches back
                    // from IO.
                    GlobalScope.launch(Dispatchers.Main) {
                        try {
                            context.supportFragmentManager?.popBackStackImmediate()
                        }catch (e:Exception){
                            e.printStackTrace()
                        }

                    }
                }else{
                    // The callback runs on the main thread so the button can be reset there.
                    GlobalScope.launch(Dispatchers.Main) {
                        callback.onTaskComplete()
                        mView?.showToast("Failed to update")
                    }

                }
            }catch (e:NetworkException){
                CustomToast.getInstance().setCustomToast(context,e.localizedMessage)
                GlobalScope.launch(Dispatchers.Main) {
                    callback.onTaskComplete()
                }
            }catch (e:Exception){
                e.printStackTrace()
                GlobalScope.launch(Dispatchers.Main) {
                    callback.onTaskComplete()
                    mView?.showToast("Failed to update")
                }
            }
        }

    }
}
