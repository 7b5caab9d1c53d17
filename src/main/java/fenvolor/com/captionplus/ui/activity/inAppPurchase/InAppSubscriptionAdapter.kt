/*
 * Builds the subscription plan list shown on the in-app purchase screen, one card per SkuDetails
 * item. Each bind derives the title, billing line, price suffix and trial text from the item's
 * title and ISO 8601 period strings. The card's selection state lives in the shared map
 * Constants.planTypeList, so tapping a card rewrites that map and rebinds every row, which
 * repaints the chosen card and all the others. Prefs flags then apply an automatic Yearly
 * preselection and, once a plan is bought, a purchased highlight.
 */
package fenvolor.com.captionplus.ui.activity.inAppPurchase

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails

import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.utils.Constants
import fenvolor.com.captionplus.utils.Prefs

class InAppSubscriptionAdapter(private val interaction: Interaction? = null) : ListAdapter<SkuDetails, InAppSubscriptionAdapter.ViewHolder>(SkuDetailsDC()) {

    private var purchasesResult: Purchase.PurchasesResult? = null
    private var lastCheckedRadioGroup: RadioGroup? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_new_subscription, parent, false),
                interaction
            )
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    /**
     * Submits a copy of the list to the differ, then forces a full rebind, so rows redraw even
     * when DiffUtil finds nothing changed.
     */
    fun swapData(data: List<SkuDetails>) {
        submitList(data.toMutableList())
        notifyDataSetChanged()
    }

    /**
     * Stores the result and rebinds every row.
     */
    fun setPurchasesResult(purchasesResult: Purchase.PurchasesResult?){
        this.purchasesResult = purchasesResult
        this.notifyDataSetChanged()
    }

    inner class ViewHolder(itemView: View, private val interaction: Interaction?) : RecyclerView.ViewHolder(itemView) {
        @SuppressLint("SetTextI18n")
        fun bind(item: SkuDetails) {
            val adapter = this@InAppSubscriptionAdapter
            itemView.apply {
                // This check is case-sensitive, so any title without "Monthly" is shown as "
                // Yearly". The replace swaps the whole title, so the text is exactly the literal.
                if (item.title.contains("Monthly")) {
                    findViewById<AppCompatTextView>(R.id.tv_subscription_product_title).text =
                        item.title.replace(item.title, " Monthly")
                } else {
                    findViewById<AppCompatTextView>(R.id.tv_subscription_product_title).text =
                        item.title.replace(item.title, " Yearly")
                }

                // The billing line is overwritten further down when a known free-trial period
                // matches.
                if (item.title.contains("Monthly", true)) {
                    findViewById<AppCompatTextView>(R.id.miniDes).text = "Billed Monthly"
                }

                if (item.title.contains("Yearly", true)) {
                    findViewById<AppCompatTextView>(R.id.miniDes).text = "Billed Yearly"
                }

                // subscriptionPeriod is an ISO 8601 duration such as "P1W", "P1M" or "P3M". Only
                // the first matching branch sets the price; for "P1M" and "P1Y" it is the price
                // followed by a space. Any other period leaves the recycled view's previous text.
                if (item.subscriptionPeriod.contains("1W", true)) {
                    findViewById<TextView>(R.id.tv_subscription_product_price).text =
                        item.price + "/week"
                } else if (item.subscriptionPeriod.contains("1M")) {
                    findViewById<TextView>(R.id.tv_subscription_product_price).text =
                        item.price + " "
                } else if (item.subscriptionPeriod.contains("1Y")) {
                    findViewById<TextView>(R.id.tv_subscription_product_price).text =
                        item.price + " "
                } else if (item.subscriptionPeriod.contains("3M")) {
                    findViewById<TextView>(R.id.tv_subscription_product_price).text =
                        item.price + " every 3 months"
                } else if (item.subscriptionPeriod.contains("6M")) {
                    findViewById<TextView>(R.id.tv_subscription_product_price).text =
                        item.price + " every 6 months"
                }

                // A 3-day trial ("P3D") or a trial of one week and three days ("P1W3D") replaces
                // the billing line with trial text.
                if (item.freeTrialPeriod.contains("P3D", true)) {
                    findViewById<AppCompatTextView>(R.id.miniDes).text = "Try 3 Days Free"
                } else if (item.freeTrialPeriod.contains("P1W3D", true)) {
                    findViewById<AppCompatTextView>(R.id.miniDes).text = "Try 1 Week and 3 Days Free"
                }

                // Only one plan is kept selected at a time
                findViewById<CardView>(R.id.clicked_card).setOnClickListener {
                    // Clearing the map first keeps at most one plan selected. Because the map is
                    // now empty, the containsKey test below is always false, so a tap always
                    // selects this card.
                    Constants.planTypeList.clear()
                    if (!Constants.planTypeList.containsKey(item.title)) {
                        Constants.planTypeList.put(item.title, "")
                        findViewById<CardView>(R.id.clicked_card).setBackgroundResource(R.drawable.bg_border_inapp)
                        findViewById<ImageView>(R.id.checked).setImageResource(R.drawable.ic_circle_checked)
                    } else {
                        Constants.planTypeList.remove(item.title)
                        findViewById<CardView>(R.id.clicked_card).setBackgroundResource(R.drawable.bg_grey_round)
                        findViewById<ImageView>(R.id.checked).setImageResource(R.drawable.ic_circle_unchecked)
                    }
                    // The listener is told of the choice before the full rebind repaints every
                    // card from the map.
                    interaction?.onSubscribeTextClicked(item)
                    adapter.notifyDataSetChanged()
                }

                // Repaints from the shared map on every bind, because recycled views may still
                // show another row's selection.
                if (Constants.planTypeList.containsKey(item.title)) {
                    findViewById<CardView>(R.id.clicked_card).setBackgroundResource(R.drawable.bg_border_inapp)
                    findViewById<ImageView>(R.id.checked).setImageResource(R.drawable.ic_circle_checked)
                } else {
                    findViewById<CardView>(R.id.clicked_card).setBackgroundResource(R.drawable.bg_grey_round)
                    findViewById<ImageView>(R.id.checked).setImageResource(R.drawable.ic_circle_unchecked)
                    findViewById<AppCompatTextView>(R.id.discountTxt).visibility = View.GONE
                }

                // This applies only while "autoSelectedPlan" is set, nothing is purchased and no
                // plan is chosen. Each bound Yearly row is then highlighted and reported to the
                // listener without being added to the map.
                if (Prefs.getBoolean("autoSelectedPlan", false)) {
                    if (item.title.contains("Yearly", true) && !Prefs.getBoolean(
                            "isPlanPurchased",
                            false
                        ) && Constants.planTypeList.isEmpty()
                    ) {
                        findViewById<CardView>(R.id.clicked_card).setBackgroundResource(R.drawable.bg_border_inapp)
                        findViewById<ImageView>(R.id.checked).setImageResource(R.drawable.ic_circle_checked)
                        interaction?.onSubscribeTextClicked(item)
                        if (Prefs.getBoolean("isPlanPurchased", false)) {
                            Prefs.putBoolean("autoSelectedPlan", false)
                        } else {
                            Prefs.putBoolean("autoSelectedPlan", true)
                        }
                    }
                }

                // This runs last, so it overrides the styling above. After a purchase, a row whose
                // title contains any trimmed name from planNameTypeList (case-sensitive) gets the
                // purchased border, a check and the visible discount text.
                for (s in Constants.planNameTypeList) {
                    if (Prefs.getBoolean("isPlanPurchased", false)) {
                        if (item.title.contains(s.trim(), false)) {
                            findViewById<CardView>(R.id.clicked_card).setBackgroundResource(R.drawable.bg_border_inapp_purchased)
                            findViewById<ImageView>(R.id.checked).setImageResource(R.drawable.ic_circle_checked)
                            findViewById<AppCompatTextView>(R.id.discountTxt).visibility = View.VISIBLE
                        }
                    }
                }
            }
        }
    }

    /**
     * Item identity is reference equality, so each new list's objects count as new items. Contents
     * count as equal when the SKU ids match.
     */
    private class SkuDetailsDC : DiffUtil.ItemCallback<SkuDetails>() {

        override fun areItemsTheSame(oldItem: SkuDetails, newItem: SkuDetails) = oldItem === newItem

        override fun areContentsTheSame(oldItem: SkuDetails, newItem: SkuDetails) = (oldItem.sku == newItem.sku)
    }

    /**
     * Callbacks from the cards to the hosting screen. In this adapter, onSubscribeTextClicked
     * fires on a tap and on the Yearly auto-selection.
     */
    interface Interaction {
        fun onSubscribeTextClicked(item: SkuDetails)
        fun onUnsubscribeTextClicked(position: Int, item: SkuDetails)
    }
}
