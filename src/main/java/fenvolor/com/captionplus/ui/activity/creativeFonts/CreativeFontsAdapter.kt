/*
 * Shows one list row for each style name from CreativeFontsModel.fancyTextTypes(), with the same
 * input text converted character by character into that style and a copy button. onBindViewHolder
 * passes the shared text and the row's style name to ViewHolder.bind, which builds the styled
 * string and sets up the copy click. Rows at positions 6 to 11 count their copies in Prefs under
 * captionCopyCount. Once that count passes a limit, these rows show an info dialog instead of
 * copying.
 */
package fenvolor.com.captionplus.ui.activity.creativeFonts

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.layout_fancy_text.view.*

import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.model.CreativeFontsModel
import fenvolor.com.captionplus.ui.dialogs.info.InfoDialog
import fenvolor.com.captionplus.utils.Config
import fenvolor.com.captionplus.utils.Constants
import fenvolor.com.captionplus.utils.Prefs

/**
 * text is never reassigned here, and the activity creates a new adapter when the input changes.
 * context is used for clipboard copies and fragmentActivity supplies the fragment manager for the
 * dialog.
 */
class CreativeFontsAdapter(
    private var text: String,
    private val context: Context,
    private val fragmentActivity: FragmentActivity
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.layout_fancy_text, parent, false
            )
        )

    /**
     * The row count follows the style list, so row positions and style indices match one to one.
     */
    override fun getItemCount(): Int = CreativeFontsModel.fancyTextTypes().size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder creates only this ViewHolder type.
        holder as ViewHolder
        holder.bind(
            context,
            fragmentActivity,
            text,
            CreativeFontsModel.fancyTextTypes()[position]
        )
    }

    class ViewHolder(override val containerView: View) :
        RecyclerView.ViewHolder(containerView), LayoutContainer {
        fun bind(
            context: Context,
            fragmentActivity: FragmentActivity,
            text: String,
            fancyTextType: String
        ) {
            // styledText collects the converted characters. It is local, so every bind starts from
            // an empty string.
            var styledText = ""
            val textLength = text.length
            // For each character, this finds the CreativeFontsModel.fancyText() entry whose text
            // equals that one character and appends the chosen style's field. If no entry matches,
            // it appends the original character. The TextView is rewritten after every character,
            // so it ends up showing the full result. A style name outside the twelve handled here
            // never sets the text.
            fun stylishText(fontProperty: String) {
                for (index in 0 until textLength) {
                    val item =
                        CreativeFontsModel.fancyText().firstOrNull { it.text == "${text[index]}" }
                    when (fontProperty) {
                        "boldText" -> {
                            styledText += item?.boldText ?: text[index]
                            containerView.styledText.text = styledText
                        }
                        "cursiveText" -> {
                            styledText += item?.cursiveTxt ?: text[index]
                            containerView.styledText.text = styledText
                        }
                        "reversedText" -> {
                            styledText += item?.reverseText ?: text[index]
                            // Only the displayed value is reversed, and the collected string stays
                            // in forward order. For example, input "ab" mapped to a'b' shows b'a'.
                            containerView.styledText.text = styledText.reversed()
                        }
                        "circledText" -> {
                            styledText += item?.circledTxt ?: text[index]
                            containerView.styledText.text = styledText
                        }
                        "roundedText" -> {
                            styledText += item?.roundedText ?: text[index]
                            containerView.styledText.text = styledText
                        }
                        "squaredText" -> {
                            styledText += item?.squaredTxt ?: text[index]
                            containerView.styledText.text = styledText
                        }
                        "doubleStrokeText" -> {
                            styledText += item?.doubleStrokeText ?: text[index]
                            containerView.styledText.text = styledText
                        }
                        "verticallyReversedText" -> {
                            styledText += item?.verticallyReverseTxt ?: text[index]
                            containerView.styledText.text = styledText
                        }
                        "strikeThroughText" -> {
                            styledText += item?.strikeThroughText ?: text[index]
                            containerView.styledText.text = styledText
                        }
                        "spikedText" -> {
                            styledText += item?.spikedText ?: text[index]
                            containerView.styledText.text = styledText
                        }
                        "spikedBoldText" -> {
                            styledText += item?.spikedBoldText ?: text[index]
                            containerView.styledText.text = styledText
                        }
                        "boldScriptText" -> {
                            styledText += item?.boldScriptText ?: text[index]
                            containerView.styledText.text = styledText
                        }
                    }
                }
            }

            stylishText(fancyTextType)

            // Positions 6 to 11 are paid styles
            if (adapterPosition == 6 || adapterPosition == 7 || adapterPosition == 8
                || adapterPosition == 9 || adapterPosition == 10 || adapterPosition == 11
            )
                containerView.paid_Img.visibility = View.VISIBLE

            containerView.copyText.setOnClickListener {
                // The position is read again when the button is clicked, so the check uses the
                // row's current index.
                if (adapterPosition == 6 || adapterPosition == 7 || adapterPosition == 8
                    || adapterPosition == 9 || adapterPosition == 10 || adapterPosition == 11
                ) {
                    // The copy is blocked only when the flag is on and the stored count is
                    // strictly above COPY_REWARDED_AD_COUNT. Starting from 0, copies made at
                    // counts 0 through the limit succeed, so limit + 1 paid copies go through
                    // before the dialog appears.
                    if (Constants.SHOW_COPY_REWARDED_AD &&
                        Prefs.getInt(
                            "captionCopyCount",
                            0
                        ) > Constants.COPY_REWARDED_AD_COUNT
                    ) {
                        Config.showFragment(
                            fragmentActivity.supportFragmentManager,
                            InfoDialog.getInstance(
                                "copyStylishFont", "Limit exhausted",
                                Constants.COPY_STYLISH_FONT_REWARDED_AD_PROMPT_TEXT, ""
                            ),
                            "infoDialog"
                        )
                    } else {
                        // The count goes up only for paid rows and only when the copy succeeds.
                        // Nothing here resets it.
                        Prefs.putInt(
                            "captionCopyCount",
                            Prefs.getInt("captionCopyCount", 0) + 1
                        )
                        // This copies whatever the TextView shows, so the reversed style copies
                        // the reversed string.
                        Config.copyString(
                            context,
                            containerView.styledText.text.toString(),
                            "Copied to clipboard"
                        )
                    }
                } else Config.copyString(
                    context,
                    containerView.styledText.text.toString(),
                    "Copied to clipboard"
                )
            }
        }
    }
}
