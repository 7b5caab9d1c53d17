/*
 * Shows subscription plans and sells them through Google Play Billing. onCreate attaches the
 * presenter, asks it to load featured images, and opens the billing connection. Once setup
 * succeeds, the presenter is asked to read plans. queryAvaliableProducts turns plan product IDs
 * into subscription SkuDetails that fill the plan list. A tapped plan is held in skuDetails, or in
 * tempSkuDetails for anonymous users until a sticky login event arrives, and the buy button
 * launches the billing flow with it. Purchases delivered to purchaseUpdateListener are
 * acknowledged and then reported to the presenter.
 */
package fenvolor.com.captionplus.ui.activity.inAppPurchase.activity

import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import kotlinx.android.synthetic.main.activity_new_iap.*
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.customView.CustomToast
import fenvolor.com.captionplus.model.CustomisedGenreList
import fenvolor.com.captionplus.model.InAppLoginUpdateEvent
import fenvolor.com.captionplus.model.ReadPlan
import fenvolor.com.captionplus.mvp.BaseMvpActivity
import fenvolor.com.captionplus.ui.activity.inAppPurchase.IapFeatureImageAdapter
import fenvolor.com.captionplus.ui.activity.inAppPurchase.InAppSubscriptionAdapter
import fenvolor.com.captionplus.ui.dialogs.login.LoginDialog
import fenvolor.com.captionplus.utils.Config
import fenvolor.com.captionplus.utils.Constants
import fenvolor.com.captionplus.utils.CustomLinearLayoutManager
import fenvolor.com.captionplus.utils.Prefs
import fenvolor.com.captionplus.utils.ToolbarHelper
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

class NewIapActivity : BaseMvpActivity<NewIapActivityContract.View, NewIapActivityPresenter>(),
        NewIapActivityContract.View, InAppSubscriptionAdapter.Interaction {

    /**
     * Built in setUpBillingClient. Every call goes through ?., so any call made before the client
     * is built does nothing.
     */
    private var billingClient: BillingClient? = null

    private lateinit var iapFeaturedImageListAdapter: IapFeatureImageAdapter
    private lateinit var iapSubscriptionsListAdapter: InAppSubscriptionAdapter
    /**
     * The plan the buy button purchases. While it is null, clicking buy shows noSKUMessage
     * instead.
     */
    private var skuDetails: SkuDetails? = null
    /**
     * Holds an anonymous user's choice. onInAppLoginStateChanged moves it into skuDetails after a
     * successful login.
     */
    private var tempSkuDetails: SkuDetails? = null
    override var presenter: NewIapActivityPresenter = NewIapActivityPresenter()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_iap)
        ToolbarHelper.setToolbar(this, "Buy", true)
        // Attaches only once, so a presenter that is already attached is not attached again.
        if (!presenter.isViewAttached()) {
            presenter.attachView(this)
        }
        // The progress view stays visible until updateUI hides it. If billing setup or the product
        // query fails, it is never hidden.
        progressContainer.visibility = View.VISIBLE
        presenter.loadTools(this)
        setUpBillingClient()
        initListeners()
        trmOfService.setOnClickListener {
            val uri = Uri.parse("http://policy-site.example/terms-of-use.html")
            Config.openWebView(this, uri)
        }
        prvPolicy.setOnClickListener {
            val uri = Uri.parse("http://policy-site.example/privacy-policy.html")
            Config.openWebView(this, uri)
        }
    }

    private fun initListeners() {
        btn_buy.setOnClickListener {
            Log.v("TAG_INAPP", "btn_buy clicked $skuDetails")
            // The response code of launchBillingFlow is not used. The outcome arrives later
            // through purchaseUpdateListener.
            skuDetails?.let {
                val billingParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(it)
                        .build()
                billingClient?.launchBillingFlow(this, billingParams)?.responseCode
            } ?: noSKUMessage()

        }
    }

    override fun onSubscribeTextClicked(item: SkuDetails) {
        // Anonymous users never set skuDetails here, so their buy click falls through to
        // noSKUMessage and the login dialog.
        if (Prefs.getString("loginMethod") != "loginAnonymous") {
            skuDetails = item
        } else {
            tempSkuDetails = item
        }
    }

    override fun onUnsubscribeTextClicked(position: Int, item: SkuDetails) {
        TODO("Not yet implemented")
    }

    private fun noSKUMessage() {
        // A signed-in user without a selected plan gets a toast. An anonymous user gets the login
        // dialog instead.
        if (Prefs.getString("loginMethod") != "loginAnonymous") {
            CustomToast.getInstance().setCustomToast(this, "Please select any subscription plan.")
        } else {
            Config.showFragment(this.supportFragmentManager, LoginDialog(), LoginDialog.TAG)
        }
    }

    private fun setUpBillingClient() {
        // The listener passed here receives every purchase result from flows launched by this
        // client.
        billingClient = BillingClient.newBuilder(this)
                .setListener(purchaseUpdateListener)
                .enablePendingPurchases().build()

        startConnection()
    }

    private fun startConnection() {
        billingClient?.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // Only an OK setup leads to readPlans. Any other result is ignored.
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    Log.v("TAG_INAPP", "Setup Billing Done")
                    presenter.readPlans(this@NewIapActivity)
                }
            }

            override fun onBillingServiceDisconnected() {
            }
        })
    }

    /**
     * Keeps the order of details. For example, plans with IDs "a" and "b" give skuList ["a","b"],
     * queried as the SUBS type. A non-OK result or an empty list leaves the screen unchanged.
     */
    fun queryAvaliableProducts(details: List<ReadPlan.Detail>) {
        val skuList = ArrayList<String>()
        for (d in details) {
            skuList.add(d.productID)
        }

        val params = SkuDetailsParams.newBuilder()
        params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS)
        billingClient?.querySkuDetailsAsync(params.build()) { billingResult, skuDetailsList ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                // Only a non-null, non-empty list reaches updateUI.
                if (skuDetailsList?.isNotEmpty() == true) {
                    updateUI(skuDetailsList)
                    skuDetailsList.forEach {
                        Log.v("TAG_INAPP", "skuDetailsList : $skuDetailsList")
                    }
                }
            }
        }
    }

    private val purchaseUpdateListener =
            PurchasesUpdatedListener { billingResult, purchases ->
                Log.v("TAG_INAPP", "billingResult responseCode : ${billingResult.responseCode}")

                // Errors, cancellations and a null purchase list are only logged.
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK
                        && purchases != null) {
                    for (purchase in purchases) {
                        handleNonConcumablePurchase(purchase)
                    }
                }
            }

    private fun updateUI(skuDetailsList: List<SkuDetails>?) {
        // A null list shows a toast and leaves the progress view as it is.
        if (skuDetailsList == null) {
            Toast.makeText(this, "external error", Toast.LENGTH_SHORT).show()
            return
        }
        Log.d("TAG_INAPP", "product list size: ${skuDetailsList.size}")
        handleProgressBar(false)
        setupAdapters(skuDetailsList)

    }

    fun handleProgressBar(showProgressBar: Boolean) {
        // Posts the change to the UI thread, so this can be called from billing callbacks.
        runOnUiThread {
            Log.v("TAG_INAPP", "handleProgressBar")
            if (showProgressBar) {
                progressContainer?.visibility = View.VISIBLE
            } else {
                progressContainer?.visibility = View.GONE
            }
        }
    }

    private fun handleConsumedPurchases(purchase: Purchase) {
        Log.d("TAG_INAPP", "handleConsumablePurchasesAsync foreach it is $purchase")
        val params = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.purchaseToken)
                .build()

        billingClient?.consumeAsync(params) { billingResult, _ ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                Log.d("TAG_INAPP", " Update the appropriate tables/databases to grant user the items")
            } else {
                Log.w("TAG_INAPP", billingResult.debugMessage)
            }
        }
    }

    /**
     * Handles only purchases in the PURCHASED state that are not yet acknowledged. Pending
     * purchases, and purchases already acknowledged, are not reported to the presenter.
     */
    private fun handleNonConcumablePurchase(purchases: Purchase) {
        Log.v("TAG_INAPP", "handlePurchase : ${purchases}")
        if (purchases.purchaseState == Purchase.PurchaseState.PURCHASED) {
            if (!purchases.isAcknowledged) {
                val acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchases.purchaseToken).build()
                billingClient?.acknowledgePurchase(acknowledgePurchaseParams) {
                    val responseCode = it.responseCode
                    val debugMessage = it.debugMessage

                    Log.v("TAG_INAPP", "response code: $responseCode")
                    Log.v("TAG_INAPP", "debugMessage : $debugMessage")

                    // Only after a successful acknowledgement is the progress view shown again and
                    // the purchase sent to the presenter. The presenter gets an empty first
                    // argument, the order ID, the product ID and the token. The product ID is read
                    // from originalJson, and getString throws if the key is missing.
                    if (it.responseCode == BillingClient.BillingResponseCode.OK) {
                        Log.d("TAG_INAPP", " Update the appropriate tables/databases to grant user the items")
                        handleProgressBar(true)
                        val mJsonObj = JSONObject(purchases.originalJson)
                        presenter.createUserPurchase(this, "", purchases.orderId, mJsonObj.getString("productId"), purchases.purchaseToken)
                    } else {
                        Log.w("TAG_INAPP", it.debugMessage)
                    }
                }
            }
        }
    }

    override fun showFeaturedImgListData(tools: List<CustomisedGenreList>) {
        // Builds a horizontal list for the featured images. The endless auto-scroll loop starts
        // after the data is set.
        iapFeaturedImageListAdapter = IapFeatureImageAdapter(this)
        rv_iap_featured_items.layoutManager = CustomLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        rv_iap_featured_items.adapter = iapFeaturedImageListAdapter
        iapFeaturedImageListAdapter.swapData(tools)
        GlobalScope.launch {
            autoScrollFeaturesList()
        }
    }

    private fun setupAdapters(skuDetails: List<SkuDetails>) {
        runOnUiThread {
            // Each call replaces the adapter and layout manager rather than updating the existing
            // ones.
            iapSubscriptionsListAdapter = InAppSubscriptionAdapter(this)
            rv_iap_subscriptions_list.layoutManager = LinearLayoutManager(this)
            rv_iap_subscriptions_list.adapter = iapSubscriptionsListAdapter
            iapSubscriptionsListAdapter.swapData(skuDetails)
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Closes the billing connection. It also clears the shared plan-type list and resets
        // "planType" to "all", the same reset onBackPressed does.
        billingClient?.endConnection()
        Constants.planTypeList.clear()
        Prefs.putString("planType", "all")
    }

    override fun onStart() {
        super.onStart()
        // Registered only between onStart and onStop. Because the subscription is sticky, a login
        // event posted while the screen is stopped is still delivered on the next onStart.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onInAppLoginStateChanged(event: InAppLoginUpdateEvent) {
        // removeStickyEvent returns null if the event was already removed, so each posted login
        // event is acted on at most once.
        if (EventBus.getDefault().removeStickyEvent(InAppLoginUpdateEvent::class.java) != null) {
            if (event.isLogin) {
                // Promotes the plan chosen while anonymous and replays the buy click. If no plan
                // was chosen, the click falls to noSKUMessage.
                skuDetails = tempSkuDetails
                btn_buy.performClick()
            } else {
                Config.showFragment(this.supportFragmentManager, LoginDialog(), LoginDialog.TAG)
            }
        }
    }


    val speedScroll = 1200
    val handler = Handler(Looper.myLooper()!!)
    /**
     * Scrolling 5 px every 25 ms moves the list about 200 px per second.
     */
    private val DELAY_BETWEEN_SCROLL_MS = 25L
    private val SCROLL_DX = 5
    /**
     * canScrollHorizontally treats a positive value as rightward.
     */
    private val DIRECTION_RIGHT = 1 // 1: right, -1: left scrolling

    /**
     * Runs until its coroutine is cancelled. Each pass either nudges the list right or, at the
     * right end, rotates the data so scrolling can continue.
     */
    private suspend fun autoScrollFeaturesList() {
        while (true) {
            if (rv_iap_featured_items.canScrollHorizontally(DIRECTION_RIGHT)) {
                rv_iap_featured_items.smoothScrollBy(SCROLL_DX, 0)
            } else {
                // reached the right end: rotate the list so the first visible item comes first
                val firstVisible = (rv_iap_featured_items.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
                // -1 means no item is visible, for example with an empty list, so the list is left
                // as it is. For example, [A,B,C,D,E] with firstVisible 2 splits into part2 [C,D,E]
                // and part1 [A,B]. Swapping in [C,D,E,A,B] puts C first and restores room to
                // scroll right.
                if (firstVisible != -1) {
                    val oldList = iapFeaturedImageListAdapter.getCurrentList()
                    val part1 = oldList.subList(0, firstVisible)
                    val part2 = oldList.subList(firstVisible, oldList.size)
                    iapFeaturedImageListAdapter.swapData(part2 + part1)
                }
            }
            delay(DELAY_BETWEEN_SCROLL_MS)
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Restores the default plan type when leaving by the back button.
        Prefs.putString("planType", "all")
    }

}
