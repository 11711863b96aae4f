/*
 * Shows a subscription paywall that a subclass connects to a billing backend by supplying the
 * config, the sku detail streams, a subscription stream and a purchase action. Once attached, the
 * fragment watches the subscription state and leaves the back stack when the user is subscribed.
 * Its view shows a hero image, a perks list and two subscription options. The options stay behind
 * a loading overlay until details for both the weekly and the yearly sku have arrived through a
 * MediatorLiveData. Picking an option goes through OptionsAdapter's selection callback, which
 * rewrites the summary and disclaimer and rebinds the proceed button to that option's product id.
 */
package fi.jalriria.buywall

import android.content.Context
import android.content.res.Resources
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.anjlab.android.iab.v3.SkuDetails
import fi.jalriria.play_iap.R

abstract class BuyWallFragment : Fragment() {

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // config is read here, before any view exists, so a subclass must be able to supply it as
        // soon as the fragment attaches. If observeSubscription returns null, nothing is observed
        // and the screen never closes by itself.
        val subscriptionLiveData = observeSubscription(config)
        subscriptionLiveData?.observe(this, Observer {
            // Only SUBSCRIBED pops the screen; LOADING and NOT_SUBSCRIBED are ignored.
            if (it == BuyWallFragment.SubscriptionState.SUBSCRIBED) {
                activity?.supportFragmentManager?.popBackStack()
            }
        })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(
            R.layout.fragment_buy_wall, container, false
        ) as ViewGroup

        // updateSummary looks up its views through root, so root must be set before the selection
        // listener below is installed, because installing that listener already calls
        // updateSummary.
        root = view

        view.findViewById<View>(R.id.cancel)!!.setOnClickListener {
            activity?.supportFragmentManager?.popBackStack()
        }

        // The local copy means the abstract property is read once for the rest of this method.
        val config = config

        view.findViewById<ImageView>(R.id.hero)!!.apply {
            setImageResource(config.heroImageRes)
        }
        view.findViewById<TextView>(R.id.perks_title)!!.run {
            setText(config.titleRes)
        }
        view.findViewById<RecyclerView>(R.id.perks)!!.apply {
            adapter = PerksAdapter(config.perks)
            layoutManager =
                LinearLayoutManager(this@BuyWallFragment.context, RecyclerView.VERTICAL, false)
        }


        subscriptionOptionsAdapter = OptionsAdapter()
        // Assigning this listener runs it at once with the current selection, which is 0 at this
        // point. Every run replaces the proceed click listener. That listener fetches the details
        // only when the button is clicked, so a tap before the details load does nothing.
        subscriptionOptionsAdapter.onSelectionChanged = { index ->
            updateSummary(index)

            view.findViewById<View>(R.id.proceed)!!.setOnClickListener {
                subscriptionOptionsAdapter.getSkuDetailsAt(index)?.let {
                    purchaseSku(it.productId)
                }
            }

        }

        // These hold the latest details for each sku. Only the lambdas below capture them, and
        // they last for this one view creation.
        var weeklySkuDetails: SkuDetails? = null
        var yearlySkuDetails: SkuDetails? = null

        val mediatorData = MediatorLiveData<SubscriptionTypeSkuDetails>();

        // The pair is posted only once both details are known. For example, if weekly arrives
        // first, nothing happens; when yearly then arrives, the pair is posted and the overlay is
        // hidden. After that, any new value from either source posts a fresh pair that keeps the
        // other sku's last value.
        val postMediatorIfLoaded = {
            if (weeklySkuDetails != null && yearlySkuDetails != null) {
                Log.d("BuyWall", "got both details, posting update")
                mediatorData.value = SubscriptionTypeSkuDetails(weeklySkuDetails!!, yearlySkuDetails!!)
                view.findViewById<View>(R.id.overlay)!!
                    .apply {
                        visibility = View.GONE
                    }

            }
        }

        // If observeSkuDetails returns null, no source is added, so the pair is never posted and
        // the overlay stays up. Null values from a source are skipped rather than clearing the
        // stored details.
        observeSkuDetails(config.weeklySkuId)?.let {
            mediatorData.addSource(it) {
                Log.d("BuyWall", "weeklySkuDetails updated to $it")
                if (it != null) {
                    weeklySkuDetails = it
                    postMediatorIfLoaded()
                }
            }
        }
        observeSkuDetails(config.yearlySkuId)?.let {
            mediatorData.addSource(it) {
                Log.d("BuyWall", "yearlySkuDetails updated to $it")
                if (it != null) {
                    yearlySkuDetails = it
                    postMediatorIfLoaded()
                }
            }
        }


        // The mediator only pulls from its sources while it has an active observer, so this
        // observe call is what starts the sku streams. The observation is tied to the fragment's
        // lifecycle.
        mediatorData.observe(this, Observer {
            subscriptionOptionsAdapter.skuPair = it
        })

        // Index 1 maps to the weekly sku in getSkuDetailsAt, so weekly is both marked popular and
        // selected by default. Changing selectedIndex from 0 to 1 fires the selection listener
        // again.
        subscriptionOptionsAdapter.popularIndex = 1
        subscriptionOptionsAdapter.selectedIndex = 1

        view.findViewById<RecyclerView>(R.id.options)!!.apply {
            adapter = subscriptionOptionsAdapter
            layoutManager = LinearLayoutManager(this@BuyWallFragment.context, RecyclerView.VERTICAL, false)
        }

        view.findViewById<View>(R.id.button_arrow)!!.apply {
            startAnimation(
                AnimationUtils.loadAnimation(
                    view.context,
                    R.anim.button_arrow
                )
            )
        }

        return view

    }


    /**
     * The option is read through the adapter, so until skuPair is set this returns early and
     * leaves the layout's own texts in place.
     */
    private fun updateSummary(selectedIndex: Int) {


        Log.d("BuyWall", "onOptionChanged selectedIndex: $selectedIndex")
        val selectedOption: SkuDetails? = subscriptionOptionsAdapter.getSkuDetailsAt(selectedIndex)
        Log.d("BuyWall", "selectedOption: $selectedOption")
        if (selectedOption == null) return


        // An empty trial period counts as no trial. With a trial, the free_s_trial text gets a
        // trailing " - " and is placed into s_cancel_anytime; without one, an empty string is
        // placed there instead.
        val trialText = selectedOption.subscriptionFreeTrialPeriod?.let {
            if (it.isNotEmpty())
                getString(
                    R.string.free_s_trial,
                    PeriodUnit.format(resources, it)
                )
            else
                null
        }

        val maybeTrialText = trialText?.let { "$it - " }

        root.findViewById<TextView>(R.id.proceed_description)!!.text =
            getString(R.string.s_cancel_anytime, maybeTrialText ?: "")

        val disclaimerView = root.findViewById<TextView>(R.id.disclaimer)!!

        // The introductory price is shown only when both its price text and its period are
        // non-empty. In that case it comes first, followed by the followed_by text, and the
        // regular renewal sentence is always appended.
        val introductoryText =
            if (!selectedOption.introductoryPriceText.isNullOrEmpty() &&
                !selectedOption.introductoryPricePeriod.isNullOrEmpty()
            )
                resources.getString(
                    R.string.s_per_s,
                    selectedOption.introductoryPriceText,
                    PeriodUnit.format(resources, selectedOption.introductoryPricePeriod)
                )
            else
                ""

        var disclaimerText =
            if (introductoryText.isNotEmpty()) introductoryText + getString(R.string.followed_by) else ""

        disclaimerText += resources.getString(
            R.string.subscription_renewing_each_s_for_s,
            PeriodUnit.format(resources, selectedOption.subscriptionPeriod),
            formatRenewal(resources, selectedOption)
        )

        // Integer.toHexString keeps the alpha byte of the ARGB int, so an opaque 0xFF3366CC
        // becomes "#ff3366cc". This color string is passed twice, once before each link url, into
        // the HTML template.
        val accentRes = ContextCompat.getColor(disclaimerView.context, R.color.paywallColorAccent)
        val accentRgbHex = "#${Integer.toHexString(accentRes)}"
        disclaimerView.text = Html.fromHtml(
            resources.getString(
                R.string.by_proceeding_you_accept_our_privacy_policy_and_terms_of_service_s_s_s,
                disclaimerText, accentRgbHex, privacyPolicyUrl, accentRgbHex, termsOfServiceUrl
            )
        )
        // LinkMovementMethod lets taps on the links built by Html.fromHtml open them.
        disclaimerView.movementMethod = LinkMovementMethod()
        disclaimerView.linksClickable = true

    }

    /**
     * These are the hooks a subclass implements to connect a billing backend. The skus passed to
     * observeSkuDetails come from config, and purchaseSku receives the productId of the selected
     * option.
     */
    abstract fun observeSubscription(config: BuyWallConfig): LiveData<BuyWallFragment.SubscriptionState>?
    abstract fun observeSkuDetails(sku: String): LiveData<SkuDetails>?
    abstract fun purchaseSku(sku: String)
    abstract val privacyPolicyUrl: String
    abstract val termsOfServiceUrl: String
    abstract val config: BuyWallConfig

    /**
     * root is set in onCreateView; reading it earlier throws because it is lateinit.
     */
    lateinit var root: ViewGroup
    lateinit var subscriptionOptionsAdapter: OptionsAdapter

    enum class SubscriptionState {
        LOADING,
        SUBSCRIBED,
        NOT_SUBSCRIBED,
    }

    interface BuyWallConfig {
        val heroImageRes: Int
        val titleRes: Int
        /**
         * Each pair holds an image resource shown as the icon and a text resource shown as the
         * label, as PerkViewHolder binds them.
         */
        val perks: List<Pair<Int, Int>>

        val weeklySkuId: String
        val yearlySkuId: String

    }

    /**
     * This is emitted only once both details are present, so neither field is null.
     */
    data class SubscriptionTypeSkuDetails(val weeklySkuDetails: SkuDetails, val yearlySkuDetails: SkuDetails)

    data class Optional<T>(val value: T?)

    class OptionViewHolder(val root: ViewGroup) : RecyclerView.ViewHolder(root) {

        /**
         * A selected row's title shows the free-trial text when a non-empty trial period exists,
         * and the renewal price otherwise. An unselected row shows the tenure of the first parsed
         * period unit and the price, as "<tenure>: <price>". That branch needs the period to parse
         * into at least one entry, because first() throws on an empty list.
         */
        fun bind(subscriptionDetails: SkuDetails, isSelected: Boolean, isPopular: Boolean) {
            val resources = itemView.resources
            val priceString = formatRenewal(resources, subscriptionDetails)
            itemView.findViewById<TextView>(R.id.options_title)!!.text = if (isSelected) {
                subscriptionDetails.subscriptionFreeTrialPeriod?.let {
                    if (it.isNotEmpty())
                        String.format(
                            resources.getString(R.string.s_trial),
                            PeriodUnit.format(resources, it)
                        )
                    else null
                } ?: priceString
            } else {
                val renewalPeriod = subscriptionDetails.subscriptionPeriod
                val tenure = PeriodUnit.parse(renewalPeriod)
                    .first()
                    .first
                    .multipleRes
                String.format(
                    "%s: %s",
                    resources.getString(tenure),
                    subscriptionDetails.priceText
                )
            }

            // Rows are recycled, so each visual state is set for both the selected and the
            // unselected case; setBackgroundResource(0) removes the pill.
            itemView.findViewById<View>(R.id.option)!!
                .apply {
                    if (isSelected) {
                        setBackgroundResource(R.drawable.option_pill_background)
                    } else
                        setBackgroundResource(0)
                }

            // Setting isChecked triggers the adapter's checked listener. For the selected row,
            // that listener assigns the same index again, which the selectedIndex setter ignores.
            itemView.findViewById<RadioButton>(R.id.radio)!!.isChecked = isSelected

            // A selected title wraps its text to leave room for the description below it; an
            // unselected title fills the row.
            itemView.findViewById<TextView>(R.id.options_title)!!.run {
                layoutParams = LinearLayout.LayoutParams(
                    MATCH_PARENT,
                    if (isSelected) WRAP_CONTENT else MATCH_PARENT
                )
            }

            itemView.findViewById<TextView>(R.id.description)!!.run {
                visibility = if (isSelected) View.VISIBLE else View.GONE
                text = resources.getString(
                    R.string.option_explanation_s_s,
                    PeriodUnit.parse(subscriptionDetails.subscriptionPeriod).firstOrNull()?.first?.let {
                        resources.getString(it.multipleRes)
                    } ?: "",
                    priceString
                )

            }


            // The animation is cleared for non-popular rows so that a recycled holder does not
            // keep the badge animating.
            itemView.findViewById<LinearLayout>(R.id.most_popular_wrapper)!!.run {
                visibility = if (isPopular) View.VISIBLE else View.GONE

                if (isPopular) {
                    startAnimation(
                        AnimationUtils.loadAnimation(
                            itemView.context,
                            R.anim.popular
                        )
                    )
                } else
                    clearAnimation()
            }

        }

        companion object {
            fun create(parent: ViewGroup): OptionViewHolder {
                val itemView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.view_buywall_option, parent, false) as ViewGroup
                return OptionViewHolder(itemView)
            }
        }
    }

    class OptionsAdapter : RecyclerView.Adapter<OptionViewHolder>() {

        /**
         * The equality check breaks the rebind loop: binding checks the radio, which assigns the
         * same index again and is ignored here. A real change reports the index to
         * onSelectionChanged before refreshing every row.
         */
        var selectedIndex = 0
            set(value) {
                if (field != value) {
                    field = value
                    select(field)
                    notifyDataSetChanged()
                }
            }

        var popularIndex: Int = 0
            set(value) {
                if (field != value) {
                    field = value
                    notifyDataSetChanged()
                }
            }

        /**
         * There is no equality check here, so every assignment, even of the same pair, reruns the
         * selection callback and the summary shows the new prices.
         */
        var skuPair: SubscriptionTypeSkuDetails? = null
            set(value) {
                field = value

                select(selectedIndex)
                notifyDataSetChanged()
            }

        /**
         * Position 0 is the yearly sku and position 1 is the weekly one; any other index throws.
         * Both positions return null while skuPair is unset.
         */
        fun getSkuDetailsAt(index: Int): SkuDetails? = when (index) {
            0 -> skuPair?.yearlySkuDetails
            1 -> skuPair?.weeklySkuDetails
            else -> throw RuntimeException("Unsupported position $index")
        }

        private fun select(index: Int) {
            onSelectionChanged?.invoke(index)
        }

        // Setting a listener reports the current selection to it right away
        var onSelectionChanged: ((Int) -> Unit)? = null
            set(value) {
                field = value
                select(selectedIndex)
            }

        /**
         * Both row clicks and radio checks select by the holder's current adapter position.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OptionViewHolder {
            val holder = OptionViewHolder.create(parent)
            holder.root.setOnClickListener {
                selectedIndex = holder.adapterPosition
            }

            holder.root.findViewById<RadioButton>(R.id.radio)!!.setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) selectedIndex = holder.adapterPosition
            }
            return holder
        }

        /**
         * Before skuPair is set, nothing is bound, so both rows keep their inflated layout.
         */
        override fun onBindViewHolder(viewHolder: OptionViewHolder, position: Int) {
            getSkuDetailsAt(position)?.also {
                viewHolder.bind(it, position == selectedIndex, position == popularIndex)
            }
        }

        /**
         * The count is fixed at two to match the two positions getSkuDetailsAt accepts.
         */
        override fun getItemCount() = 2
    }

    class PerkViewHolder(itemView: ViewGroup) : RecyclerView.ViewHolder(itemView) {
        fun bind(perk: Pair<Int, Int>) {
            itemView.findViewById<ImageView>(R.id.icon_view)!!
                .setImageResource(perk.first)

            itemView.findViewById<TextView>(R.id.label_view)!!
                .text = itemView.resources.getText(perk.second)
        }

        companion object {
            fun create(parent: ViewGroup): PerkViewHolder {
                val itemView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.view_buywall_perk, parent, false) as ViewGroup

                return PerkViewHolder(itemView)
            }
        }
    }

    class PerksAdapter(private val perks: List<Pair<Int, Int>>) :
        RecyclerView.Adapter<PerkViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PerkViewHolder {
            return PerkViewHolder.create(parent)
        }


        override fun getItemCount(): Int {
            return perks.size
        }

        override fun onBindViewHolder(viewHolder: PerkViewHolder, position: Int) {
            viewHolder.bind(perks[position])
        }
    }

    companion object {
        /**
         * Joins the price text and the formatted subscription period through s_per_s. Both the
         * option rows and the disclaimer use it.
         */
        private fun formatRenewal(resources: Resources, skuDetails: SkuDetails): String {
            return resources.getString(
                R.string.s_per_s,
                skuDetails.priceText,
                skuDetails.subscriptionPeriod.let {
                    PeriodUnit.format(resources, it)
                }
            )
        }
    }
}
