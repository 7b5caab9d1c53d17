/*
 * Shows games in a RecyclerView, one layout_game card per entry. Each card binds a blurred cover
 * image, the English name and a play button. Tapping play starts GameActivity with the game's URL
 * in the "game_url" extra. The adapter is given the list and the context at construction, and it
 * only reads them.
 */
package fenvolor.com.captionplus.ui.activity.main.fragments.feed.game

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.extensions.LayoutContainer

import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.helper.ImageLoadingHelper
import fenvolor.com.captionplus.model.Game
import fenvolor.com.captionplus.ui.activity.game.GameActivity

class GameAdapter(private val games: List<Game>, private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    public override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The view is not attached here, because RecyclerView attaches each holder's view itself.
        val v: View = LayoutInflater.from(parent.context).inflate(R.layout.layout_game, parent, false)
        return ViewHolder(v)
    }

    override fun getItemCount(): Int {
        return games.size
    }

    /**
     * This cast holds because onCreateViewHolder creates only this ViewHolder type.
     */
    public override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ViewHolder).bindData(games[position], context)
    }

    /**
     * The card's views are looked up through containerView each time bindData runs.
     */
    class ViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {

        fun bindData(repository: Game, context: Context) {
            // The cover uses the game's square asset, loaded with a blur effect.
            ImageLoadingHelper.loadImageWithBlurEffect(
                    containerView.findViewById<AppCompatImageView>(R.id.game_cover_image),
                    repository.assets.square,
                    context
            )
            containerView.findViewById<AppCompatTextView>(R.id.gameText).text = repository.name.en
            // A new listener is set on every bind and replaces the old one, so a recycled card
            // opens the game it currently shows.
            containerView.findViewById<LinearLayout>(R.id.play).setOnClickListener {
                val intent = Intent(context, GameActivity::class.java)
                intent.putExtra("game_url", repository.url)
                context.startActivity(intent)
            }
        }

    }
}
