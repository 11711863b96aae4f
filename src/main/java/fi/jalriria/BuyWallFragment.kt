/*
 * Supplies the concrete buy wall screen. It wires a cancel button to registered listeners, reads
 * subscription status and SKU details from the app's Google Play store object, and launches
 * purchases through a shared intent factory. Subscription status merges two transaction streams,
 * weekly and yearly, into one LiveData. Each stream's observer stores its latest value in a local
 * variable that the state callback reads, then asks the callback to recompute the state.
 */
package fi.jalriria

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.anjlab.android.iab.v3.SkuDetails
import com.anjlab.android.iab.v3.TransactionDetails
import fi.jalriria.ads.AdActivity
import fi.jalriria.play_iap.R
import fi.jalriria.intents.IntentFactoryHolder
import fi.jalriria.play_iap.GooglePlayShopIAPInterface

class BuyWallFragment : fi.jalriria.buywall.BuyWallFragment() {
  /**
   * Callbacks run in insertion order on each click of the cancel view; the list is read at click
   * time, so listeners added after the view is created still run.
   */
  val cancelListeners: MutableList<() -> Unit> = mutableListOf()

  companion object Factory {
    fun create() = BuyWallFragment()
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
    return super.onCreateView(inflater, container, savedInstanceState).also { view ->
      view.findViewById<View?>(R.id.cancel)?.setOnClickListener {
        cancelListeners.forEach { it() }
      }
    }
  }

  override fun observeSubscription(subscriptionTypeDetails: BuyWallConfig): LiveData<SubscriptionState> {
    // Requires the host activity to be an AdActivity whose store is the Google Play
    // implementation; otherwise the cast throws.
    val store = (activity as AdActivity).adApp.store as GooglePlayShopIAPInterface
    val result = MediatorLiveData<SubscriptionState>()

    // Null means that stream has not emitted yet, while an Optional wrapping null means it emitted
    // with no transaction; the callback relies on this difference to tell loading from not
    // subscribed.
    var weeklyDetails: Optional<TransactionDetails>? = null
    var yearlyDetails: Optional<TransactionDetails>? = null

    val updateUi = SubscriptionStateCallback(
      { weeklyDetails },
      { yearlyDetails },
      result
    )

    // The mediator observes its sources only while it has active observers, so no state is set
    // until the caller observes the returned LiveData.
    result.addSource<TransactionDetails?>(
      store.observeTransaction(subscriptionTypeDetails.weeklySkuId),
      WeeklyTransactionObserver({ weeklyDetails = it }, updateUi)
    )
    result.addSource<TransactionDetails?>(
      store.observeTransaction(subscriptionTypeDetails.yearlySkuId),
      YearlyTransactionObserver({ yearlyDetails = it }, updateUi)
    )
    return result
  }

  override fun observeSkuDetails(sku: String): LiveData<SkuDetails> {
    val store = (activity as AdActivity).adApp.store as GooglePlayShopIAPInterface
    return store.observeSkuDetails(sku)
  }

  override fun purchaseSku(productId: String) {
    // Does nothing when the fragment is not attached to an activity.
    activity?.let { activity ->
      val intent = IntentFactoryHolder.getInstance().createPurchaseIntent(activity, productId)
      startActivity(intent)
    }
  }

  override val config: BuyWallConfig get() = PremiumProducts

  object PremiumProducts : BuyWallConfig {
    override val weeklySkuId: String get() = "premium_weekly"
    override val yearlySkuId: String get() = "premium_yearly"
    override val titleRes: Int get() = R.string.go_premium_and_remove_ads
    override val heroImageRes: Int get() = R.drawable.ic_heritage_hero
    override val perks: List<Pair<Int, Int>> get() = listOf(
      R.drawable.ic_dice_multiple to R.string.access_to_all_features,
      R.drawable.ic_hanger to R.string.access_to_all_clothes
    )
  }

  override val termsOfServiceUrl: String
    get() = "https://studio.example/terms_and_conditions.html"

  override val privacyPolicyUrl: String
    get() = "https://studio.example/privacy_policy.html"

  private class WeeklyTransactionObserver(
    private val setDetails: (Optional<TransactionDetails>) -> Unit,
    private val onChange: () -> Unit
  ): Observer<TransactionDetails?> {
    override fun onChanged(value: TransactionDetails?) {
      // Stores the value before triggering the recompute, so the callback sees this emission.
      setDetails(Optional(value))
      Log.d("BuyWall", "weeklyTransactionDetails updated to $value")
      onChange()
    }
  }

  private class YearlyTransactionObserver(
    private val setDetails: (Optional<TransactionDetails>) -> Unit,
    private val onChange: () -> Unit
  ): Observer<TransactionDetails?> {
    override fun onChanged(value: TransactionDetails?) {
      setDetails(Optional(value))
      Log.d("BuyWall", "yearlyTransactionDetails updated to $value")
      onChange()
    }
  }

  private class SubscriptionStateCallback(
    private val weeklyDetails: () -> Optional<*>?,
    private val yearlyDetails: () -> Optional<*>?,
    private val liveData: MutableLiveData<SubscriptionState>
  ): () -> Unit {
    override fun invoke() {
      onWeeklyPremiumOptionalChanged()
    }

    /**
     * A transaction on either stream gives SUBSCRIBED, and both streams having emitted without one
     * gives NOT_SUBSCRIBED; anything else is LOADING. For example, if weekly emitted null and
     * yearly has not emitted yet, weeklyPremium is false and yearlyPremium is null, so the state
     * is LOADING.
     */
    fun onWeeklyPremiumOptionalChanged() {
      val weeklyPremium = weeklyDetails()?.let { it.value != null }
      val yearlyPremium = yearlyDetails()?.let { it.value != null }
      if (weeklyPremium == true)
        liveData.value = SubscriptionState.SUBSCRIBED
      else if (yearlyPremium == true)
        liveData.value = SubscriptionState.SUBSCRIBED
      else if (yearlyPremium != null && weeklyPremium != null)
        liveData.value = SubscriptionState.NOT_SUBSCRIBED
      else
        liveData.value = SubscriptionState.LOADING
    }
  }
}
