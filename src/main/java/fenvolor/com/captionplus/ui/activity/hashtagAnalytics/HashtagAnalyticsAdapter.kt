/*
 * Backs the analytics list: every bound row shows its hashtag at once and then starts its own
 * background request for that tag's public post count. While the request runs, a shimmer
 * placeholder stands in for the count. When a result or a network error comes back, it is posted
 * to the main thread and written into the row, unless the row has since been bound to another tag.
 */
package fenvolor.com.captionplus.ui.activity.hashtagAnalytics

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.facebook.shimmer.ShimmerFrameLayout

import kotlinx.android.extensions.LayoutContainer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.data.remote.InstagramApiClient
import fenvolor.com.captionplus.data.remote.NetworkException
import fenvolor.com.captionplus.data.remote.ResponseHandler

class HashtagAnalyticsAdapter(private val hashtagList: List<String>, private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val rootView = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_hashtag_analytics, parent, false)
        return ViewHolder(rootView)
    }

    override fun getItemCount(): Int {
        return hashtagList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val mHolder = holder as ViewHolder
        // The tag text set here is what the stale-result checks in loadCount compare against.
        mHolder.tag.text = hashtagList[mHolder.adapterPosition]
        mHolder.loadCount(hashtagList[mHolder.adapterPosition],context)
    }


    class ViewHolder(
        override val containerView: View
    ) :
        RecyclerView.ViewHolder(containerView), LayoutContainer {
        val tag: TextView = containerView.findViewById(R.id.tag)
        val count: TextView = containerView.findViewById(R.id.count)
        val progress: ShimmerFrameLayout = containerView.findViewById(R.id.progress)


        // Fetches the public post count on the IO dispatcher and shows it on the main thread.
        fun loadCount(tag: String, context: Context) {
            // Reset both views on every bind, since a recycled holder may still show the previous
            // tag's count.
            progress.visibility = View.VISIBLE
            count.visibility = View.GONE
            GlobalScope.launch(Dispatchers.IO) {
               try {
                   val response = ResponseHandler(InstagramApiClient(context).getHashtagDetails(tag)).handleResponse(context)
                   // A null response leaves the shimmer running and the count hidden.
                   if (response != null){
                       GlobalScope.launch (Dispatchers.Main){
                           // Holders are recycled, so a slow reply can land on a row that now
                           // shows another tag. For example, a row bound to "cats" and then
                           // rebound to "dogs" ignores the late "cats" result because "dogs" !=
                           // "cats".
                           if (this@ViewHolder.tag.text.toString() != tag) return@launch
                           progress.visibility = View.GONE
                           count.visibility = View.VISIBLE
                           count.text = "${response.graphql.hashtag.edgeHashtagToMedia.count} public posts"
                       }
                   }
               }catch (e: NetworkException){
                   // Only NetworkException is handled; its message takes the place of the count in
                   // the same row.
                   GlobalScope.launch (Dispatchers.Main){
                       if (this@ViewHolder.tag.text.toString() != tag) return@launch
                       progress.visibility = View.GONE
                       count.visibility = View.VISIBLE
                       count.text = e.localizedMessage
                   }
               }
            }
        }


    }



}
