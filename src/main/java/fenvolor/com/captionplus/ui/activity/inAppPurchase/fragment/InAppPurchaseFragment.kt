/*
 * Runs the subscription purchase screen: a featured-image strip that scrolls by itself, and a list
 * of Play Billing subscription products the user picks from before buying. On view creation the
 * fragment asks the presenter for featured tools and builds a BillingClient. Only after the
 * connection reports OK does the presenter read the plans. queryAvaliableProducts turns plan
 * details into SKU queries, and the results fill the subscription adapter. A picked plan is kept
 * in skuDetails, or in tempSkuDetails for an anonymous login, and the buy button launches the
 * billing flow with skuDetails. Successful purchases are acknowledged and then passed to the
 * presenter. Sticky EventBus events, received between onStart and onStop, resume a purchase after
 * login or redraw the plan list.
 */
package fenvolor.com.captionplus.ui.activity.inAppPurchase.fragment

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Toast

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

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

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.customView.CustomToast
import fenvolor.com.captionplus.firebase.FirebaseAnalyticsHelper
import fenvolor.com.captionplus.model.CustomisedGenreList
import fenvolor.com.captionplus.model.InAppLoginCheckPlanPurchaseUpdateEvent
import fenvolor.com.captionplus.model.InAppLoginUpdateEvent
import fenvolor.com.captionplus.model.ReadPlan
import fenvolor.com.captionplus.mvp.BaseMvpFragment
import fenvolor.com.captionplus.ui.activity.inAppPurchase.IapFeatureImageAdapter
import fenvolor.com.captionplus.ui.activity.inAppPurchase.InAppSubscriptionAdapter
import fenvolor.com.captionplus.ui.dialogs.login.LoginDialog
import fenvolor.com.captionplus.utils.Config
import fenvolor.com.captionplus.utils.Constants
import fenvolor.com.captionplus.utils.CustomLinearLayoutManager
import fenvolor.com.captionplus.utils.Prefs
import fenvolor.com.captionplus.utils.webView.WebViewerDialogFrgament

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

class InAppPurchaseFragment :
    BaseMvpFragment<InAppPurchaseFragmentContract.View, InAppPurchaseFragmentPresenter>(),
    InAppPurchaseFragmentContract.View, InAppSubscriptionAdapter.Interaction {


    /**
     * Created with the fragment; onViewCreated attaches this view only when the presenter is not
     * already attached.
     */
    override var presenter = InAppPurchaseFragmentPresenter()
    private var isCallingFromActivity: Boolean = false
    private var billingClient: BillingClient? = null
    private var skuDetails: SkuDetails? = null
    private var tempSkuDetails: SkuDetails? = null  // using this temp to hold the skuDetails when user login and it is anonymous.

    private lateinit var iapFeaturedImageListAdapter: IapFeatureImageAdapter
    internal lateinit var iapSubscriptionsListAdapter: InAppSubscriptionAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_in_app_purchase, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (!presenter.isViewAttached()) {
            presenter.attachView(this)
        }

        arguments?.let {
            // The flag is written by newInstance; without an arguments bundle it keeps its default
            // of false.
            isCallingFromActivity  = it.getSerializable("isCallingFromActivity") as Boolean
        }
        // The progress overlay stays visible until updateUI receives a SKU list and hides it, so a
        // failed setup or query leaves it showing.
        requireView().findViewById<LinearLayout>(R.id.progressContainer).visibility = View.VISIBLE
        presenter.loadTools(requireContext())
        // Billing setup is asynchronous, so plans are read only later, from the setup callback,
        // not here.
        setUpBillingClient()
        initListeners()

        // Both legal links open the same kind of web dialog; isCallingFromActivity only picks
        // which Config helper hosts it.
        requireView().findViewById<AppCompatTextView>(R.id.trmOfService).setOnClickListener {
            if(isCallingFromActivity)
                Config.showDialogFullscreenForInAppFragmentWithInActivity(requireActivity(), WebViewerDialogFrgament("https://app.example/terms"))
            else
                Config.showDialogFullscreenWithParentLayoutId(requireActivity(),WebViewerDialogFrgament("https://app.example/terms"))
        }

        requireView().findViewById<AppCompatTextView>(R.id.prvPolicy).setOnClickListener {
            if(isCallingFromActivity)
                Config.showDialogFullscreenForInAppFragmentWithInActivity(requireActivity(), WebViewerDialogFrgament("https://app.example/privacy"))
            else
                Config.showDialogFullscreenWithParentLayoutId(requireActivity(),WebViewerDialogFrgament("https://app.example/privacy"))
        }
    }

    private fun initListeners() {
        val buyButton = requireView().findViewById<Button>(R.id.btn_buy)
        // Buying uses skuDetails alone, which onSubscribeTextClicked sets only for non-anonymous
        // logins. For an anonymous user it stays null until the login event copies tempSkuDetails
        // in, so the click falls through to noSKUMessage.
        buyButton.setOnClickListener {
            Log.v("TAG_INAPP", "btn_buy clicked $skuDetails")
            skuDetails?.let { skuDetails ->
                val billingParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetails)
                    .build()

                // The outcome of the purchase arrives later through purchaseUpdateListener, not
                // from this call.
                billingClient?.launchBillingFlow(requireActivity(), billingParams)?.responseCode
            } ?: noSKUMessage()
        }
    }

    /**
     * For example, an anonymous user taps a plan: it goes to tempSkuDetails, the buy button then
     * asks for login, and onInAppLoginStateChanged later moves it into skuDetails.
     */
    override fun onSubscribeTextClicked(item: SkuDetails) {
        val loginMethod = Prefs.getString("loginMethod")
        if (loginMethod != "loginAnonymous") {
            skuDetails = item
        } else {
            tempSkuDetails = item
        }
    }

    override fun onUnsubscribeTextClicked(position: Int, item: SkuDetails) {
        Log.d("onUnsubscribe ", "clicked")
    }

    /**
     * The same null skuDetails means different things: a logged-in user has not picked a plan,
     * while an anonymous user is sent to the login dialog.
     */
    private fun noSKUMessage() {
        val loginMethod = Prefs.getString("loginMethod")
        if (loginMethod != "loginAnonymous") {
            CustomToast.getInstance().setCustomToast(
                requireContext(),
                "Please select any subscription plan."
            )
        } else {
            val loginDialog = LoginDialog()
            Config.showFragmentForInAppPurchaseScreen(requireActivity(),loginDialog)
        }
    }


    /*
     * function to set up the billingClient
     * */
    private fun setUpBillingClient() {
        // purchaseUpdateListener is declared further down but is initialised at construction,
        // before onViewCreated calls this. Play Billing requires enablePendingPurchases before
        // build().
        billingClient = BillingClient.newBuilder(requireContext())
            .setListener(purchaseUpdateListener)
            .enablePendingPurchases()
            .build()
        startConnection()
    }


    /*
     * Start connection with billingClient
     * */
    private fun startConnection() {
        // Only an OK setup result loads plans. Other codes and disconnects do nothing, so no retry
        // or reconnect is attempted here.
        billingClient?.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                val responseCode = billingResult.responseCode
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    Log.v("TAG_INAPP", "Setup Billing Done")
                    presenter.readPlans(this@InAppPurchaseFragment)
                }
            }

            override fun onBillingServiceDisconnected() {
            }
        })
    }

    /*
     * Fetching the SKU details from Google play for the product ids of the plans
     * and showing them in the subscriptions list.
     * */
    fun queryAvaliableProducts(details: List<ReadPlan.Detail>) {
        // Each plan contributes its productID in order; an empty details list gives an empty
        // query.
        val skuList = mutableListOf<String>()
        for (detail in details) {
            skuList.add(detail.productID)
        }
        val params = SkuDetailsParams.newBuilder()
        params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS)

        // Only an OK result with a non-empty list reaches updateUI. An error or an empty result
        // leaves the progress overlay up and the list unfilled.
        billingClient?.querySkuDetailsAsync(params.build()) {
                billingResult, skuDetailsList ->
            // Process the result.
            val responseCode = billingResult.responseCode
            if (responseCode == BillingClient.BillingResponseCode.OK) {
                if (skuDetailsList.isNullOrEmpty().not()) {
                    updateUI(skuDetailsList)
                    for (skuDataList in skuDetailsList!!) {
                        Log.v("TAG_INAPP", "skuDetailsList : $skuDetailsList")
                    }
                }
            }
        }
    }

    /**
     * When called from queryAvaliableProducts the list is already known to be non-empty, so only
     * the else branch runs there.
     */
    private fun updateUI(skuDetails: List<SkuDetails>?) {
        if (skuDetails == null) {
            Toast.makeText(requireContext(), "external error", Toast.LENGTH_SHORT).show()
        } else {
            Log.d("TAG_INAPP", "product list size: " + skuDetails.size)
            handleProgressBar(false)
            setupAdapters(skuDetails)
        }
    }

    /**
     * Posted to the UI thread because callers include billing callbacks. The view is looked up at
     * run time, so the fragment must still have a view.
     */
    fun handleProgressBar(showProgressBar: Boolean) {
        requireActivity().runOnUiThread {
            Log.v("TAG_INAPP", "handleProgressBar")
            val rootProgressContainer = requireView().findViewById<LinearLayout>(R.id.progressContainer)
            if (showProgressBar) {
                rootProgressContainer?.visibility = View.VISIBLE
            } else {
                rootProgressContainer?.visibility = View.GONE
            }
        }
    }


    /**
     * Only an OK result with a purchase list is processed; a user cancel and every other code
     * leave the screen unchanged.
     */
    private val purchaseUpdateListener =
        PurchasesUpdatedListener { billingResult, purchaseList ->
            Log.v("TAG_INAPP", "billingResult responseCode : " + billingResult.responseCode)
            when (billingResult.responseCode) {
                BillingClient.BillingResponseCode.OK -> {
                    if (purchaseList != null) {
                        for (purchase in purchaseList) {
                            handleNonConcumablePurchase(purchase)
                        }
                    }
                }

                BillingClient.BillingResponseCode.USER_CANCELED -> {
                }
                // Handle an error caused by a user cancelling the purchase flow.
                else -> {
                    // Handle any other error codes.
                }
            }
        }

    /**
     * Consuming by purchase token lets the same product be bought again; the result is only
     * logged.
     */
    private fun handleConsumedPurchases(purchase: Purchase) {
        Log.d("TAG_INAPP", "handleConsumablePurchasesAsync foreach it is ${purchase.orderId}")
        val params =
            ConsumeParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
        billingClient?.consumeAsync(
            params
        ) { billingResult, _ ->
            when (billingResult.responseCode) {
                BillingClient.BillingResponseCode.OK -> {
                    // Update the appropriate tables/databases to grant user the items
                    Log.d("TAG_INAPP", " Update the appropriate tables/databases to grant user the items")
                }

                else -> {
                    Log.w("TAG_INAPP", billingResult.debugMessage)
                }
            }
        }
    }

    /**
     * Only purchases that are PURCHASED and not yet acknowledged are handled. Pending purchases
     * and ones already acknowledged pass through without action.
     */
    private fun handleNonConcumablePurchase(purchase: Purchase) {
        Log.v("TAG_INAPP", "handlePurchase : ${purchase.orderId}")
        when (purchase.purchaseState) {
            Purchase.PurchaseState.PURCHASED ->
                if (!purchase.isAcknowledged) {
                    val acknowledgePurchaseParams = AcknowledgePurchaseParams
                        .newBuilder()
                        .setPurchaseToken(purchase.purchaseToken)
                    // The purchase is recorded with the presenter only after Play confirms the
                    // acknowledgement; a failed acknowledgement is just logged.
                    billingClient?.acknowledgePurchase(
                        acknowledgePurchaseParams.build()
                    ) { billingResult ->
                        val response = billingResult.responseCode
                        val debugMessage = billingResult.debugMessage
                        Log.v("TAG_INAPP", "response code: $response")
                        Log.v("TAG_INAPP", "debugMessage : $debugMessage")
                        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                            Log.d("TAG_INAPP", " Update the appropriate tables/databases to grant user the items")
                            // The overlay is shown while the presenter records the purchase.
                            handleProgressBar(true)
                            // The product id comes from the purchase's original JSON. getString
                            // throws JSONException if the productId key is missing.
                            val purchasedObject = JSONObject(purchase.originalJson)

                            purchasedObject.apply {
                                val orderId = purchase.orderId
                                val skuId = getString("productId")
                                val purchaseToken = purchase.purchaseToken
                                // The first argument is passed as an empty string; the order id,
                                // product id and token come from the purchase.
                                presenter.createUserPurchase(this@InAppPurchaseFragment, "",orderId,skuId,purchaseToken)
                            }
                        } else {
                            Log.w("TAG_INAPP", billingResult.debugMessage)
                        }
                    }
                }
            else -> {
            }
        }
    }

    /**
     * Sets the horizontal layout and adapter, loads the tools, then starts the endless scroll
     * loop. That loop is tied to no fragment scope and stops only when the view is gone.
     */
    override fun showFeaturedImgListData(tools: List<CustomisedGenreList>) {
        iapFeaturedImageListAdapter = IapFeatureImageAdapter(requireActivity())
        requireView().findViewById<RecyclerView>(R.id.rv_iap_featured_items).apply {
            layoutManager =
                CustomLinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        }
        requireView().findViewById<RecyclerView>(R.id.rv_iap_featured_items).apply {
            adapter = iapFeaturedImageListAdapter
        }
        iapFeaturedImageListAdapter.swapData(tools)
        val featuredRecycler = requireView().findViewById<RecyclerView>(R.id.rv_iap_featured_items)
        GlobalScope.launch {
            autoScrollFeaturesList(featuredRecycler)
        }
    }

    /**
     * Runs on the UI thread and only while attached. Each call builds a new adapter, replacing the
     * old list and any selection state it held.
     */
    private fun setupAdapters(skuDetails: List<SkuDetails>) {
        requireActivity().runOnUiThread {
            checkIfFragmentAttached {
                iapSubscriptionsListAdapter = InAppSubscriptionAdapter(this@InAppPurchaseFragment)
                requireView().findViewById<RecyclerView>(R.id.rv_iap_subscriptions_list).apply {
                    layoutManager = LinearLayoutManager(requireContext())
                    adapter = iapSubscriptionsListAdapter
                }
                iapSubscriptionsListAdapter.swapData(skuDetails)
            }
        }
    }

    /**
     * The operation gets the context as its receiver and is skipped silently once the fragment is
     * detached.
     */
    private fun checkIfFragmentAttached(operation: Context.() -> Unit) {
        if (isAdded && context != null) operation(requireContext())
    }


    /**
     * Rebinds the existing rows with the same data so their bound state is redrawn.
     */
    fun updateAdapterAfterPurchase() {
        requireView().findViewById<RecyclerView>(R.id.rv_iap_subscriptions_list).adapter?.notifyDataSetChanged()
    }

    override fun onPause() {
        super.onPause()
        // The shared plan type list is emptied on pause and again on destroy, so it is rebuilt
        // each time the screen comes back.
        Constants.planTypeList.clear()
    }

    override fun onResume() {
        super.onResume()
        // Plan expiry is re-checked on every resume, for example after returning from the billing
        // flow.
        presenter.checkPlanExpiry(requireContext())
        FirebaseAnalyticsHelper.logEvent("inAppScreen_proIcon", "ProIcon", "pro_icon_screen",requireContext())
    }



    override fun onDestroy() {
        super.onDestroy()
        billingClient?.endConnection()
        Constants.planTypeList.clear()
    }

    override fun onStart() {
        super.onStart()
        // Events posted while the fragment is stopped are sticky, so they are delivered when
        // registration resumes in onStart.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onInAppLoginStateChanged(event: InAppLoginUpdateEvent) {
        // removeStickyEvent returns the removed event or null. Acting only on a non-null result
        // handles each sticky event once, even if it is delivered again.
        if (EventBus.getDefault().removeStickyEvent(InAppLoginUpdateEvent::class.java) != null) {
            if (event.isLogin) {
                // The purchase resumes only while this screen is resumed and visible. It copies
                // the plan chosen before login and replays the buy click, which falls back to
                // noSKUMessage if no plan was chosen.
                if ((this@InAppPurchaseFragment.isResumed) && (this@InAppPurchaseFragment.isHidden.not())) {
                    skuDetails = tempSkuDetails
                    requireView().findViewById<Button>(R.id.btn_buy).performClick()
                }
            } else {
                val loginDialog = LoginDialog()
                Config.showFragmentForInAppPurchaseScreen(requireActivity(),loginDialog)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onAppLoggedInCheckPlanPurchaseState(event: InAppLoginCheckPlanPurchaseUpdateEvent) {
        // Like the login event, this is consumed on first delivery; only a login result redraws
        // the plan list.
        if (EventBus.getDefault().removeStickyEvent(InAppLoginCheckPlanPurchaseUpdateEvent::class.java) != null) {
            if (event.isLogin) {
                updateAdapterAfterPurchase()
            }
        }
    }

    /**
     * With a 25 ms delay and a 5 px step, the strip moves about 200 px per second (5 × 1000 / 25).
     */
    private val DELAY_BETWEEN_SCROLL_MS = 25L
    private val SCROLL_DX = 5
    private val DIRECTION_RIGHT = 1
    val speedScroll = 1200
    /**
     * Built at construction, so the constructing thread must have a Looper.
     */
    val handler = Handler(Looper.myLooper()!!)

    // Keeps the featured list scrolling; at the end the already passed items are moved behind the rest.
    private suspend fun autoScrollFeaturesList(rvIapFeaturedItemsRecycler: RecyclerView) {
        // The RecyclerView is looked up again after every pause, so a recreated view is picked up
        // and a destroyed one ends the loop.
        var recycler = rvIapFeaturedItemsRecycler
        while (true) {
            try {
                // Only the wait runs on this thread; the list is scrolled and changed on the main thread.
                withContext(Dispatchers.Main) {
                // While the strip can scroll right it moves 5 px. At the end it rotates the data:
                // with [A, B, C, D, E] and C as first visible item (position 2), the list becomes
                // [C, D, E, A, B], so the scrolling can continue.
                when (recycler.canScrollHorizontally(DIRECTION_RIGHT)) {
                    true -> recycler.smoothScrollBy(SCROLL_DX, 0)
                    false -> {
                        val firstItemPos =
                            (
                                    recycler
                                        .layoutManager as LinearLayoutManager
                                    )
                                .findFirstVisibleItemPosition()
                        // NO_POSITION means nothing is laid out yet; the list is left as is and
                        // the check repeats after the delay.
                        if (firstItemPos != RecyclerView.NO_POSITION) {
                            val currentList = iapFeaturedImageListAdapter.currentList
                            // Both subList calls are views of the current list; the + builds a new
                            // list before it is swapped in.
                            val firstPortionOfListToExchange =
                                currentList.subList(0, firstItemPos)
                            val secondPortionOfListToExchange =
                                currentList.subList(firstItemPos, currentList.size)

                            iapFeaturedImageListAdapter.swapData(
                                secondPortionOfListToExchange + firstPortionOfListToExchange
                            )
                        }
                    }
                }
                }
            } catch (e: Exception) {
                // Any failure in one step is printed and the loop carries on with the next step.
                e.printStackTrace()
            }
            delay(DELAY_BETWEEN_SCROLL_MS)
            // When the fragment has no view the lookup gives null and the loop ends, which is the
            // only way out of it.
            recycler = view?.findViewById(R.id.rv_iap_featured_items) ?: break
        }
    }

    companion object {
        /**
         * The flag goes into the arguments bundle so onViewCreated can read it back, including
         * after the fragment is recreated.
         */
        fun newInstance(isCallingFromActivity:Boolean)= InAppPurchaseFragment().apply{
            arguments = Bundle().apply {
                putSerializable("isCallingFromActivity",isCallingFromActivity)
            }
        }
    }

}
