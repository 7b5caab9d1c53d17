/*
 * Binds each Language as a grid tile that shows its name and icon, styled with its theme colour. A
 * check mark appears when the language is in the shared selectedLang list. A tap does not change
 * that list. It flips the check mark at once and posts a sticky LanguageEvent with "Add" or
 * "Remove" on the default EventBus, so the selection itself is updated by whoever handles the
 * event.
 */
package fenvolor.com.captionplus.ui.activity.selectLanguage

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.extensions.LayoutContainer
import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.helper.ImageLoadingHelper
import fenvolor.com.captionplus.model.Language
import fenvolor.com.captionplus.model.LanguageEvent
import fenvolor.com.captionplus.utils.Config
import org.greenrobot.eventbus.EventBus

class SelectLanguageAdapter (private val languageList: MutableList<Language>,
                             private val context:Context,
                             private val selectedLang:MutableList<Language>):RecyclerView.Adapter<RecyclerView.ViewHolder>(){

     class ViewHolder(override val containerView : View):
         RecyclerView.ViewHolder(containerView),
         LayoutContainer{

         fun bindData(repository: Language, context: Context, selectedLang: MutableList<Language>) {

             containerView.findViewById<AppCompatTextView>(R.id.language)
                 .text = repository.langName

             containerView.findViewById<AppCompatTextView>(R.id.language)
                 .setTextColor(Color.parseColor(repository.themeColor))

             // The "#" is stripped and "4f" is prefixed as the alpha byte, which gives a
             // translucent version of the theme colour: "#1E88E5" becomes "#4f1E88E5".
             // Color.parseColor throws IllegalArgumentException on a colour it cannot parse.
             Config.setDynamicBackground(
                 containerView.findViewById<RelativeLayout>(R.id.langBg),
                 Color.parseColor("#4f" + repository.themeColor.replace("#", "")),
                 Color.parseColor(repository.themeColor),
                 2,
                 10f
             )

             ImageLoadingHelper.urlToImageView(
                 containerView.findViewById<AppCompatImageView>(R.id.languageIcon),
                 repository.defaultImgApp,
                 context
             )

             if(selectedLang.contains(repository)) {
                 containerView.findViewById<View>(R.id.selected).visibility = View.VISIBLE
             }
             else {
                 containerView.findViewById<View>(R.id.selected).visibility = View.GONE
             }

             containerView.findViewById<RelativeLayout>(R.id.langBg)
                 .setOnClickListener{
                     // Whether to add or remove is decided from selectedLang at tap time, not bind
                     // time. The check mark changes before the selection list itself is updated.
                     if(selectedLang.contains(repository)){
                         containerView.findViewById<View>(R.id.selected).visibility = View.GONE
                         EventBus.getDefault().postSticky(LanguageEvent(repository,"Remove"))
                     }else {
                         containerView.findViewById<View>(R.id.selected).visibility = View.VISIBLE
                         EventBus.getDefault().postSticky(LanguageEvent(repository,"Add"))
                     }
                 }
         }
     }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val view = LayoutInflater
            .from(parent.context)
            .inflate(R.layout.layout_select_language, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return languageList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ViewHolder).bindData(languageList[position],context,selectedLang)
    }
}
