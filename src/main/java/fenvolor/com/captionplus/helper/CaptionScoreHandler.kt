/*
 * Records a user's actions on captions, such as favouriting, up-voting, copying, sharing and
 * visiting a profile, both in the local database and on the server. updateFavouriteCaption and
 * updateUpVoteCaption first post the change to the user's own record and replace the cached user
 * row with the server's copy. Only after that succeeds do they call the upgrade or downgrade score
 * methods. Those methods keep one CaptionScoreData row per caption, which limits each kind of
 * action to one counted score change per caption on this device, and they forward counted actions
 * to updateCaptionScore. That method sends the score change and, for everything except up-votes,
 * also calls createEntryPublic. All network work runs in GlobalScope IO coroutines and reports
 * NetworkException through a toast.
 */
package fenvolor.com.captionplus.helper

import android.content.Context

import com.google.gson.JsonObject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import fenvolor.com.captionplus.customView.CustomToast
import fenvolor.com.captionplus.data.local.AppDataBase
import fenvolor.com.captionplus.data.remote.CaptionPlusClient
import fenvolor.com.captionplus.data.remote.NetworkException
import fenvolor.com.captionplus.data.remote.ResponseHandler
import fenvolor.com.captionplus.model.CaptionScoreData
import fenvolor.com.captionplus.model.Favourite
import fenvolor.com.captionplus.model.OnFavouriteItemRemoved

import org.greenrobot.eventbus.EventBus

object CaptionScoreHandler {
    const val TAG = "userScoreTag"


    /**
     * Posts an add or remove of a favourite to the user's server record and returns at once,
     * because all work happens in a background coroutine. When the server answers with a user,
     * that user replaces the local copy. If the server reports success and a contributor id is
     * given, the caption's like score is then adjusted. Nothing is sent when there is no stored
     * user or its userId is empty.
     */
    fun updateFavouriteCaption(
        context: Context,
        captionId: String,
        captionOid: String,
        optype: String,
        contributorUserGId: String?,
    ) {
        // GlobalScope is not tied to any screen's lifecycle, so the request keeps running after
        // the caller is gone.
        GlobalScope.launch(Dispatchers.IO) {
            try {
                //get user details
                val userDetails = AppDataBase.getAppDatabase(context).captionDao().userDetails
                //profile not found before
                if (userDetails == null || userDetails.userId.isEmpty()) {
                    //dont send it

                } else {
                    //make json request
                    val json = JsonObject()
                    // optype is passed through unchanged, and user_fav carries captionOid rather
                    // than captionId.
                    json.addProperty("user_id", userDetails.userId)
                    json.addProperty("optype", optype) //Add or Remove
                    json.addProperty("user_fav", captionOid)


                    //make api call to update the user
                    val client = CaptionPlusClient.getInstance(context)
                    // handleResponse returning null leaves the local user row and all scores
                    // untouched.
                    val response = client.updateUser(json)
                    //get the result from server
                    val userDetailsResponse =
                        ResponseHandler(response).handleResponse(context)
                    //if result is not null
                    if (userDetailsResponse != null) {
                        //update the local database with new details
                        AppDataBase.getAppDatabase(context).captionDao().clearUserDetails()
                        // The old row is cleared before the insert, so the table holds only the
                        // fresh server copy. Only the first entry of the returned userDetails list
                        // is stored.
                        AppDataBase.getAppDatabase(context).captionDao()
                            .insertUser(userDetailsResponse.userDetails[0])
                        // The user record is updated for any optype, but the score only changes
                        // for exactly "Add" or "Remove". Any other value, such as "add", skips it.
                        if (contributorUserGId != null && userDetailsResponse.success) {
                            if (optype == "Add") {
                                upgradeFavouriteScore(
                                    captionId,
                                    context,
                                    contributorUserGId,
                                    captionOid
                                )
                            } else if (optype == "Remove") {
                                downgradeFavouriteScore(
                                    captionId,
                                    context,
                                    contributorUserGId,
                                    captionOid
                                )

                            }
                        }
                    }
                }

            } catch (ex: NetworkException) {
                // Only NetworkException is caught here. Any other exception thrown inside the
                // coroutine is not handled by this block.
                CustomToast.getInstance().setCustomToast(context, ex.localizedMessage)
            }
        }
    }

    /**
     * Works like updateFavouriteCaption but for up-votes, and it leads to the upVote and downVote
     * score paths. Unlike the favourite method, it only stops when there is no stored user row. A
     * row with an empty userId is still sent.
     */
    fun updateUpVoteCaption(
        context: Context,
        captionId: String,
        captionOid: String,
        optype: String,
        contributorUserGId: String?,
    ) {
        GlobalScope.launch(Dispatchers.IO) {
            try {
                //get user details
                val userDetails = AppDataBase.getAppDatabase(context).captionDao().userDetails
                    ?: return@launch

                //make json request
                val json = JsonObject()
                // The up-vote list on the server record is addressed by the user_upVote key, with
                // captionOid as its value.
                json.addProperty("user_id", userDetails.userId)
                json.addProperty("optype", optype) //Add or Remove
                json.addProperty("user_upVote", captionOid)


                //make api call to update the user
                val client = CaptionPlusClient.getInstance(context)
                val response = client.updateUser(json)
                //get the result from server
                val userDetailsResponse =
                    ResponseHandler(response).handleResponse(context)
                //if result is not null
                if (userDetailsResponse != null) {
                    //update the local database with new details
                    AppDataBase.getAppDatabase(context).captionDao().clearUserDetails()
                    AppDataBase.getAppDatabase(context).captionDao()
                        .insertUser(userDetailsResponse.userDetails[0])
                    // "Remove" here leads to downgradeUpVoteScore, which counts a down-vote rather
                    // than clearing the earlier up-vote flag.
                    if (contributorUserGId != null && userDetailsResponse.success) {
                        if (optype == "Add") {
                            upgradeUpVoteScore(
                                captionId,
                                context,
                                contributorUserGId,
                                captionOid
                            )
                        } else if (optype == "Remove") {
                            downgradeUpVoteScore(
                                captionId,
                                context,
                                contributorUserGId,
                                captionOid
                            )
                        }
                    }
                }
            } catch (ex: NetworkException) {
                CustomToast.getInstance().setCustomToast(context, ex.localizedMessage);
            }
        }
    }

    /**
     * Changes the cached user's favourites list without any network call, then writes the whole
     * user row back. It runs on the calling thread.
     */
    fun updateLocalUserData(context: Context, opType: OpType, caption: Favourite) {
        val userDetails = AppDataBase.getAppDatabase(context).captionDao().userDetails
        when (opType) {
            OpType.ADD -> {
                //add at 0th position
                try {
                    // Inserting at index 0 keeps the newest favourite first. Any exception from
                    // the insert is printed, and the row is still saved and the event still
                    // posted.
                    userDetails.userFavourites.add(0, caption)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
            OpType.REMOVE -> {
                //loop through the favourites
                for (i in 0 until userDetails.userFavourites.size) {
                    // Entries are matched by captionId, and only the first match is removed. The
                    // loop range is fixed at the starting size, so the break also stops the loop
                    // from indexing past the end of the list after it shrinks.
                    if (userDetails.userFavourites[i].captionId == caption.captionId) {
                        userDetails.userFavourites.removeAt(i)
                        break
                    }
                }
            }
        }

        //update in local database
        AppDataBase.getAppDatabase(context).captionDao().insertUser(userDetails)
        // The event is posted for both ADD and REMOVE. Because it is sticky, a subscriber that
        // registers later still receives the latest one.
        EventBus.getDefault().postSticky(OnFavouriteItemRemoved(true))
    }

    /**
     * The up-vote counterpart of updateLocalUserData. It edits userUpVotes in the same way but
     * posts no EventBus event.
     */
    fun updateLocalUserUpVoteData(context: Context, opType: OpType, caption: Favourite) {
        val userDetails = AppDataBase.getAppDatabase(context).captionDao().userDetails
        when (opType) {
            OpType.ADD -> {
                //add at 0th position
                try {
                    userDetails.userUpVotes.add(0, caption)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
            OpType.REMOVE -> {
                //loop through the upVotes
                for (i in 0 until userDetails.userUpVotes.size) {
                    if (userDetails.userUpVotes[i].captionId == caption.captionId) {
                        userDetails.userUpVotes.removeAt(i)
                        break
                    }
                }
            }
        }
        //update in local database
        AppDataBase.getAppDatabase(context).captionDao().insertUser(userDetails)
    }

    fun sendNotificationToCaptionUser(
        context: Context,
        captionId: String,
        captionOid: String,
        todo: String
    ) {
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val userDetails = AppDataBase.getAppDatabase(context).captionDao().userDetails

                //send to server
                val json = JsonObject()
                when (todo) {
                    "openCopied" -> {
                        // If reading the user id throws, for example when no user row exists, the
                        // exception is printed and this branch's two fields are left out. The
                        // request is still sent.
                        try {
                            json.addProperty("copied_by_id", userDetails.userId)
                            json.addProperty("Todo", "openCopied")
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    "openShared" -> {
                        try {
                            json.addProperty("shared_by_id", userDetails.userId)
                            json.addProperty("Todo", "openShared")
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    "openLiked" -> {
                        try {
                            json.addProperty("liked_by_id", userDetails.userId)
                            json.addProperty("Todo", "openLiked")
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
                json.addProperty("caption_oid", captionOid)
                json.addProperty("caption_id", captionId)


                //make api call
                val client = CaptionPlusClient.getInstance(context)
                // The parsed result is not used. handleResponse is called only for its own
                // handling of the response, and a NetworkException it throws ends in the toast
                // below.
                val response = client.sendLikedCaptionNotification(json)
                //get the result from server
                ResponseHandler(response).handleResponse(context)
            } catch (ex: NetworkException) {
                CustomToast.getInstance().setCustomToast(context, ex.localizedMessage);
            }
        }
    }

    /**
     * Counts a bookmark for the caption at most once per local score row, then raises its like
     * score on the server. Database reads and writes happen on the caller's thread, and only the
     * network part is moved to a coroutine. contributorUserId and captionOid may be null and are
     * then sent as JSON nulls.
     */
    fun upgradeFavouriteScore(
        captionId: String,
        context: Context,
        contributorUserId: String?,
        captionOid: String?
    ) {
        // This row is only used when the caption has no local row yet. In that case it starts with
        // bookmarked = 1 and every other counter at 0.
        val data = CaptionScoreData()
        data.captionId = captionId
        data.bookmarked = 1
        data.unBookmarked = 0
        data.copied = 0
        data.profileVisited = 0
        data.shared = 0
        data.whatsapped = 0
        data.upVote = 0
        data.downVote = 0

        // Example: the first bookmark of caption "c1" finds no row, so it inserts one and sends
        // like/Add. A later call finds the row, and sends again only if checkIsBookmarked still
        // returns 0.
        if (AppDataBase.getAppDatabase(context).captionDao().getCaptionFromId(captionId) != null) {
            //no need to insert just update
            //check whether its not bookmarked previously then update
            if (AppDataBase.getAppDatabase(context).captionDao().checkIsBookmarked(captionId) == 0) {
                //update
                AppDataBase.getAppDatabase(context).captionDao().updateIsBookmarked(captionId)
                //increase score
                updateCaptionScore(
                    captionId, "like",
                    "Add", contributorUserId, context, captionOid
                )

            }
        } else {
            //not present in local database
            //insert
            AppDataBase.getAppDatabase(context).captionDao().insertCaptionScore(data)
            //increase score
            updateCaptionScore(
                captionId, "like", "Add",
                contributorUserId, context, captionOid
            )

        }
    }

    /**
     * Mirror of upgradeFavouriteScore that sends like/Remove. It uses a separate unBookmarked
     * flag, and nothing here clears bookmarked, so an add followed by a remove leaves both flags
     * set.
     */
    fun downgradeFavouriteScore(
        captionId: String,
        context: Context,
        contributorUserId: String?,
        captionOid: String?
    ) {
        val data = CaptionScoreData()
        data.captionId = captionId
        data.bookmarked = 0
        data.unBookmarked = 1
        data.copied = 0
        data.profileVisited = 0
        data.shared = 0
        data.whatsapped = 0
        data.upVote = 0
        data.downVote = 0

        if (AppDataBase.getAppDatabase(context).captionDao()
                .getCaptionFromId(captionId) != null
        ) {
            //no need to insert just update
            //check whether its not unBookmarked previously then update
            if (AppDataBase.getAppDatabase(context).captionDao()
                    .checkIsUnBookmarked(captionId) == 0
            ) {
                //update
                AppDataBase.getAppDatabase(context).captionDao()
                    .updateIsUnBookmarked(captionId)
                //decrease score
                updateCaptionScore(
                    captionId, "like", "Remove",
                    contributorUserId, context, captionOid
                )

            }
        } else {
            //not present in local database
            //insert
            AppDataBase.getAppDatabase(context).captionDao().insertCaptionScore(data)
            //decrease score
            updateCaptionScore(
                captionId, "like", "Remove",
                contributorUserId, context, captionOid
            )

        }
    }

    /**
     * Counts an up-vote once per local row and sends attribute "upvote" with "Add".
     * updateCaptionScore routes that to the up-vote endpoint and creates no public entry.
     */
    fun upgradeUpVoteScore(
        captionId: String,
        context: Context,
        contributorUserId: String?,
        captionOid: String?
    ) {
        val data = CaptionScoreData()
        data.captionId = captionId
        data.bookmarked = 0
        data.unBookmarked = 0
        data.copied = 0
        data.profileVisited = 0
        data.shared = 0
        data.whatsapped = 0
        data.upVote = 1
        data.downVote = 0

        if (AppDataBase.getAppDatabase(context).captionDao().getCaptionFromId(captionId) != null) {
            //no need to insert just update
            //check whether its not upVoted previously then update
            if (AppDataBase.getAppDatabase(context).captionDao().checkIsUpVoted(captionId) == 0) {
                //update
                AppDataBase.getAppDatabase(context).captionDao().updateIsUpVoted(captionId)
                //increase score
                updateCaptionScore(
                    captionId, "upvote",
                    "Add", contributorUserId, context, captionOid
                )
            }
        } else {
            //not present in local database
            //insert
            AppDataBase.getAppDatabase(context).captionDao().insertCaptionScore(data)
            //increase score
            updateCaptionScore(
                captionId,
                "upvote", "Add",
                contributorUserId, context, captionOid
            )

        }
    }

    /**
     * A removal is recorded as a down-vote. It sets downVote and sends "upvote" with "Remove",
     * guarded by checkIsDownVoted instead of the upVote flag.
     */
    fun downgradeUpVoteScore(
        captionId: String,
        context: Context,
        contributorUserId: String?,
        captionOid: String?
    ) {
        val data = CaptionScoreData()
        data.captionId = captionId
        data.bookmarked = 0
        data.unBookmarked = 0
        data.copied = 0
        data.profileVisited = 0
        data.shared = 0
        data.whatsapped = 0
        data.upVote = 0
        data.downVote = 1

        if (AppDataBase.getAppDatabase(context).captionDao().getCaptionFromId(captionId) != null) {
            //no need to insert just update
            //check whether its not downVoted previously then update
            if (AppDataBase.getAppDatabase(context).captionDao().checkIsDownVoted(captionId) == 0) {
                //update
                AppDataBase.getAppDatabase(context).captionDao().updateIsDownVoted(captionId)
                //decrease score
                updateCaptionScore(
                    captionId, "upvote",
                    "Remove", contributorUserId, context, captionOid
                )
            }
        } else {
            //not present in local database
            //insert
            AppDataBase.getAppDatabase(context).captionDao().insertCaptionScore(data)
            //decrease score
            updateCaptionScore(
                captionId,
                "upvote", "Remove",
                contributorUserId, context, captionOid
            )

        }
    }

    /**
     * Counts a copy once per local row and sends attribute "copy" with "Add". Unlike most of the
     * other score methods, captionOid here cannot be null.
     */
    fun updateCopiedScore(
        captionId: String,
        context: Context,
        contributorUserId: String?,
        captionOid: String
    ) {
        val data = CaptionScoreData()
        data.captionId = captionId
        data.bookmarked = 0
        data.unBookmarked = 0
        data.copied = 1
        data.profileVisited = 0
        data.shared = 0
        data.whatsapped = 0
        data.upVote = 0
        data.downVote = 0


        if (AppDataBase.getAppDatabase(context).captionDao().getCaptionFromId(captionId) != null) {
            //no need to insert just update
            //check whether its not copied previously then update
            if (AppDataBase.getAppDatabase(context).captionDao().checkIsCopied(captionId) == 0) {
                //update
                AppDataBase.getAppDatabase(context).captionDao().updateIsCopied(captionId)
                //increase score
                updateCaptionScore(
                    captionId,
                    "copy", "Add", contributorUserId, context, captionOid
                )
            }
        } else {
            //not present in local database
            //insert
            AppDataBase.getAppDatabase(context).captionDao().insertCaptionScore(data)
            //increase score
            updateCaptionScore(
                captionId,
                "copy", "Add", contributorUserId, context, captionOid
            )
        }
    }

    /**
     * Counts a share once per local row and sends attribute "share" with "Add". No path in this
     * object sends a share removal.
     */
    fun updateSharedScore(
        captionId: String,
        context: Context,
        contributorUserGId: String?,
        captionOid: String?
    ) {
        val data = CaptionScoreData()
        data.captionId = captionId
        data.bookmarked = 0
        data.unBookmarked = 0
        data.copied = 0
        data.profileVisited = 0
        data.shared = 1
        data.whatsapped = 0
        data.upVote = 0
        data.downVote = 0


        if (AppDataBase.getAppDatabase(context).captionDao().getCaptionFromId(captionId) != null) {
            //no need to insert just update
            //check whether its not shared previously then update
            if (AppDataBase.getAppDatabase(context).captionDao().checkIsShared(captionId) == 0) {
                //update
                AppDataBase.getAppDatabase(context).captionDao().updateIsShared(captionId)
                //increase score
                updateCaptionScore(
                    captionId,
                    "share", "Add", contributorUserGId, context, captionOid
                )

            }
        } else {
            //not present in local database
            //insert
            AppDataBase.getAppDatabase(context).captionDao().insertCaptionScore(data)
            //increase score
            updateCaptionScore(
                captionId,
                "share", "Add", contributorUserGId, context, captionOid
            )
        }
    }

    /**
     * Counts a profile visit once per local row. On the server it is sent as attribute "view".
     */
    fun updateProfileVisitedScore(
        captionId: String,
        context: Context,
        contributorUserGId: String?,
        captionOid: String
    ) {
        val data = CaptionScoreData()
        data.captionId = captionId
        data.bookmarked = 0
        data.unBookmarked = 0
        data.copied = 0
        data.profileVisited = 1
        data.shared = 0
        data.whatsapped = 0
        data.upVote = 0
        data.downVote = 0


        if (AppDataBase.getAppDatabase(context).captionDao().getCaptionFromId(captionId) != null) {
            //no need to insert just update
            //check whether its not ProfileVisited previously then update
            if (AppDataBase.getAppDatabase(context).captionDao()
                    .checkIsProfileVisited(captionId) == 0
            ) {
                //update
                AppDataBase.getAppDatabase(context).captionDao()
                    .updateIsProfileVisited(captionId)
                //increase score
                updateCaptionScore(
                    captionId,
                    "view", "Add", contributorUserGId, context, captionOid
                )

            }
        } else {
            //not present in local database
            //insert
            AppDataBase.getAppDatabase(context).captionDao().insertCaptionScore(data)
            //increase score
            updateCaptionScore(
                captionId,
                "view", "Add", contributorUserGId, context, captionOid
            )
        }
    }


    /**
     * Sends one score change for a caption from an IO coroutine. Up-votes go to
     * updateUserCaptionCompletionPublic. Every other attribute goes to updateCaptionPublic and is
     * then followed by a public entry of type "caption".
     */
    private fun updateCaptionScore(
        captionId: String, attribute: String, optype: String,
        contributorUserId: String?, context: Context, captionOid: String?
    ) {
        GlobalScope.launch(Dispatchers.IO) {
            try {
                //make json request
                val json = JsonObject()
                json.addProperty("caption_id", captionId)
                json.addProperty("optype", optype) //Add or Remove
                json.addProperty("attribute", attribute) //like, copy, share, view, upvote


                // Gson stores a null contributorUserId as a JSON null, so the key is still
                // present.
                json.addProperty("user_id", contributorUserId)

                //make api call
                val client = CaptionPlusClient.getInstance(context)
                // The match is exact and case-sensitive, so "UpVote" would take the non-upvote
                // branch.
                if (attribute.contentEquals("upvote")) {
                    val response = client.updateUserCaptionCompletionPublic(json)
                    ResponseHandler(response).handleResponse(context)
                } else {
                    // createEntryPublic is only reached after handleResponse returns. A
                    // NetworkException from this call skips the public entry and shows a toast
                    // instead.
                    val response = client.updateCaptionPublic(json)
                    ResponseHandler(response).handleResponse(context)

                    //public entries are only created for non-upvote attributes
                    createEntryPublic(
                        captionId,
                        attribute,
                        optype,
                        contributorUserId,
                        context,
                        "caption",
                        captionOid
                    )
                }


            } catch (ex: NetworkException) {
                CustomToast.getInstance().setCustomToast(context, ex.localizedMessage)
            }
        }
    }

    /**
     * Posts one public entry describing an action on a caption, in its own IO coroutine. When
     * called from updateCaptionScore, it runs separately from that coroutine, and its failure only
     * shows its own toast.
     */
    fun createEntryPublic(
        captionId: String,
        attribute: String,
        optype: String,
        contributorUserId: String?,
        context: Context,
        entryType: String,
        captionOid: String?
    ) {
        GlobalScope.launch(Dispatchers.IO) {
            try {
                //make json request
                val json = JsonObject()

                // This body keys the caption by caption_oid and the contributor by user_oid,
                // whereas updateCaptionScore uses caption_id and user_id.
                json.addProperty("caption_oid", captionOid)

                json.addProperty("entry_type", entryType) //caption
                json.addProperty("optype", optype) //Add or Remove
                json.addProperty("attribute", attribute) //like, copy, share, view
                json.addProperty("user_oid", contributorUserId)


                //make api call
                val client = CaptionPlusClient.getInstance(context)
                val response = client.createEntryPublic(json)
                ResponseHandler(response).handleResponse(context)



            } catch (ex: NetworkException) {
                CustomToast.getInstance().setCustomToast(context, ex.localizedMessage)
            }
        }
    }


    /**
     * Used only by the local update methods. The network methods take the plain strings "Add" and
     * "Remove" instead.
     */
    enum class OpType {
        ADD, REMOVE
    }
}
