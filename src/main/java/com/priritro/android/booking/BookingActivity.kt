/*
 * Drives the screen where a guest sets up a booking for an event. onCreate builds a BookingRequest
 * in the view model from intent extras and picks a BookingState. That state, together with
 * previousState, decides which form sections updateViewsForState shows and where submitBooking
 * sends the request: the payment screen, or the view model's submit and edit calls. Guest count,
 * date and promo changes each start a Retrofit pricing call whose callbacks land in onResponse and
 * onFailure. Results from the date picker and the dietary screen come back through
 * onActivityResult. The view model's submit result is observed in setupViews, which opens the
 * conversation on success.
 */
package com.priritro.android.booking

import android.annotation.SuppressLint
import android.app.Activity
import android.app.TimePickerDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.format.DateFormat
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.TimePicker
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.priritro.android.R
import com.priritro.android.PriritroApplication
import com.priritro.android.activities.BaseActivity
import com.priritro.android.activities.OnBoardingActivity
import com.priritro.android.adapters.CountryAdapter
import com.priritro.android.analytics.tracking.AnalyticsTracker
import com.priritro.android.conversation.Conversation
import com.priritro.android.conversation.detail.ConversationGuestActivity
import com.priritro.android.data.ApiUtils
import com.priritro.android.data.CountriesService
import com.priritro.android.errors.ErrorHandler
import com.priritro.android.errors.ErrorLogger
import com.priritro.android.event.EventLight
import com.priritro.android.event.EventOverrides
import com.priritro.android.event.EventScheduleApi
import com.priritro.android.event.search.filters.date.DateFilter
import com.priritro.android.helpers.ActivityHelper
import com.priritro.android.helpers.ListUtils
import com.priritro.android.helpers.SessionHelper
import com.priritro.android.livedata.observers.ResultObserver
import com.priritro.android.models.PricingResult
import com.priritro.android.payment.PaymentActivity
import com.priritro.android.payment.PaymentPresenter
import kotlinx.android.synthetic.main.activity_booking.*
import kotlinx.android.synthetic.main.item_occasion.view.*
import org.koin.androidx.viewmodel.ext.android.viewModel
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.lang.ref.WeakReference
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.math.max
import kotlin.math.min

/**
 * Serves as its own click listener, pricing callback, message text watcher and time-set listener,
 * so those interface methods are entry points that the framework or Retrofit calls.
 */
class BookingActivity : BaseActivity(), View.OnClickListener, Callback<PricingResult>, TextWatcher,
        TimePickerDialog.OnTimeSetListener {

    /**
     * Supplied by Koin's viewModel delegate. Every booking and form value the screen reads or
     * writes goes through bookingRequest() and requestForm() on it.
     */
    private val viewModel: BookingViewModel by viewModel()

    /**
     * Resolved in setupViews. updateDatesDisplay uses it once a date is chosen. It stays 0 until
     * then.
     */
    private var normalTextColor: Int = 0
    /**
     * Colour of the date prompt while no date is selected. It is also set in setupViews.
     */
    private var primaryColor: Int = 0
    /**
     * The most recently shown promo dialog. onResponse dismisses it after a successful price, and
     * the layout listener skips scrolling while it is showing.
     */
    private var promoCodeDialog: AlertDialog? = null
    // Set when the promo code dialog closes, so the next layout pass does not scroll
    private var keyboardVisible: Boolean = false
    /**
     * The pricing request in flight. Both refresh methods cancel it before starting a new one, so
     * only the newest answer updates the screen.
     */
    private var pricingCall: Call<PricingResult>? = null
    /**
     * Built once in setupViews from the occasion list. applyOccasion hides it after each pick.
     */
    private var occasionSheet: BottomSheetDialog? = null
    /**
     * Selects the visibilities in updateViewsForState and the branch in submitBooking. It stays
     * UNKNOWN unless onCreate or a date result sets it.
     */
    private var state = BookingState.UNKNOWN
    /**
     * The state to go back to when the private switch is turned off. setStateAndRefresh stores the
     * outgoing state here, and a date result received during a private state is parked here.
     */
    private var previousState = state

    override fun getScreenName() = "BookingSetup"

    override fun onBackAction() {
        finish()
    }

    /**
     * Registered on messageEdit in setupViews, so each edit recomputes the remaining-characters
     * hint.
     */
    override fun afterTextChanged(editable: Editable) {
        updateRemainingChars(editable)
    }

    /**
     * Handles request code 1 from the date picker and 42 from the dietary screen. A null data
     * intent skips both branches, so a cancelled picker that returns no data changes nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        intent?.let {

            when (requestCode) {
                1 -> {
                    if (resultCode == Activity.RESULT_OK) {
                        // The picked date replaces any date that came from the launching intent.
                        viewModel.bookingRequest().dateSelected =
                                intent.getParcelableExtra("SELECTED_DATE")

                        val seatsId =
                                intent.getIntegerArrayListExtra("BOOKED_SEATS")

                        // Only the first seat id is kept. An empty or absent list leaves the
                        // previous bookedSeats untouched.
                        if (seatsId != null && seatsId.size > 0) {
                            viewModel.bookingRequest().bookedSeats = seatsId[0]
                        }

                        val isRequestable =
                                intent.getBooleanExtra("EXTRA_REQUESTABLE", false)

                        // The state comes from the requestable flag and from whether an existing
                        // booking is being edited (bookingId > 0). For example, requestable with
                        // id 0 gives REQUESTABLE_DATE, and not requestable with id 12 gives
                        // EDIT_OPENED_DATE. Any case left unmatched, such as requestable with a
                        // negative id, gives OPENED_DATE.
                        val newState = when {
                            isRequestable && viewModel.bookingRequest().bookingId > 0 ->
                                BookingState.EDIT_REQUESTABLE
                            isRequestable && viewModel.bookingRequest().bookingId == 0L ->
                                BookingState.REQUESTABLE_DATE
                            !isRequestable && viewModel.bookingRequest().bookingId > 0 ->
                                BookingState.EDIT_OPENED_DATE
                            else ->
                                BookingState.OPENED_DATE
                        }
                        // A private request keeps its state; the new one is restored when privacy is switched off
                        if (state != BookingState.REQUESTABLE_PRIVATE
                            && state != BookingState.EDIT_REQUESTABLE_PRIVATE
                        ) {
                            // Outside the private states, the new state takes effect at once and
                            // the old one becomes previousState.
                            setStateAndRefresh(newState)
                        } else {
                            // The switch listener later restores this value when privacy is turned
                            // off.
                            previousState = newState
                        }


                        // Keeps the first returned override. An empty list leaves override null.
                        viewModel.bookingRequest().override =
                                intent.getParcelableArrayListExtra<EventOverrides>("BOOKING_OVERRIDES")
                                        .firstOrNull()

                        // Scrolls only when the count is within the maximum. A larger count is
                        // clamped, with a dialog, by updateGuestCount below.
                        if (viewModel.bookingRequest().nbGuests <= viewModel.maxGuests()) {
                            scrollToBottom()
                        }


                        // For a new requestable date the event is fetched again, passing along the
                        // form's current message and details.
                        if (state == BookingState.REQUESTABLE_DATE) {
                            viewModel.fetchEvent(
                                    viewModel.bookingRequest().event.id,
                                    viewModel.requestForm().message,
                                    viewModel.requestForm().details
                            )
                        }

                        // Guest clamping runs before refreshPricing, so the pricing call uses the
                        // corrected nbGuests.
                        updateDatesDisplay()
                        updateGuestCount()
                        refreshPricing()
                    }
                }
                // Request code 42 matches the dietary screen launched in setupViews.
                42 -> {
                    if (resultCode == Activity.RESULT_OK) {
                        // The returned "diets" list replaces the stored profiles entirely rather
                        // than merging with them.
                        viewModel.bookingRequest().dietProfiles.clear()
                        viewModel.bookingRequest().dietProfiles.addAll(
                                intent.getParcelableArrayListExtra("diets")
                        )
                        updateDietaryText()
                    }
                }
            }
        }
    }

    /**
     * Receives taps from chooseDates, resumeBookingButton and promoCode, the three views given
     * this listener in setupViews.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.chooseDates -> {
                // The date picker opens in every state except CONFIRMED_REQUESTABLE. Its result
                // returns under request code 1.
                if (state.isDateSelectable()) {
                    startActivityForResult(
                            SelectBookingDatesActivity.createIntent(this,
                                    viewModel.bookingRequest().dateSelected,
                                    viewModel.bookingRequest().event), 1
                    )
                }
            }
            R.id.resumeBookingButton -> {
                // Without a session token the user is sent to onboarding and "NeedLogin" is
                // tracked. Nothing is submitted, so the button has to be pressed again later.
                if (!PriritroApplication.getInstanceOrThrow().hasSessionToken()) {
                    startActivity(OnBoardingActivity.createIntent(this, false))
                    AnalyticsTracker.trackEvent(this, "NeedLogin")
                } else {
                    submitBooking()
                }
            }

            // A single button both adds and removes a code. With a code set it clears the code and
            // reprices, otherwise it opens the entry dialog. showPricing swaps the label to match.
            R.id.promoCode -> {
                if (!TextUtils.isEmpty(viewModel.bookingRequest().promoCode)) {
                    viewModel.bookingRequest().promoCode = null
                    refreshPricing()
                } else {
                    showPromoCodeDialog()
                }
            }
        }
    }

    /**
     * The order here matters. "extra_event" must be present because the !! calls throw without it.
     * Optional extras then overwrite BookingRequest fields, the state is chosen, and setupViews
     * reads all of this last.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_booking)
        ActivityHelper.setup(this)

        toolbar.setTitle(R.string.booking_title)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Every later step reads this request, so it has to be set before anything else touches
        // the view model.
        viewModel.setBookingRequest(BookingRequest(intent.extras!!.getParcelable<EventLight>("extra_event")!!))
        val extras = intent.extras!!
        if (extras.containsKey("extra_conversation_request_information")) {
            val conversation = extras.getParcelable<Conversation>("extra_conversation_request_information")!!
            viewModel.bookingRequest().conversationId = conversation.id
        }
        if (intent.hasExtra("SELECTED_DATE")) {
            viewModel.bookingRequest().dateSelected =
                    intent.getParcelableExtra("SELECTED_DATE")
        }
        if (intent.hasExtra("BOOKED_SEATS")) {
            // As in onActivityResult, only the first seat id is used.
            viewModel.bookingRequest().bookedSeats =
                    intent.getIntegerArrayListExtra("BOOKED_SEATS")[0]
        }
        if (intent.hasExtra("extra_number_guests")) {
            // The default of 2 is never used here, because hasExtra already guarantees the value
            // exists.
            viewModel.bookingRequest().nbGuests = intent.getIntExtra("extra_number_guests", 2)
        }
        if (intent.hasExtra("extra_booking_id")) {
            viewModel.bookingRequest().bookingId = intent.getLongExtra("extra_booking_id", 0)
        }
        if (intent.hasExtra("extra_overrides")) {
            viewModel.bookingRequest().override =
                    intent.extras!!.getParcelable<EventOverrides>("extra_overrides")
        }
        if (intent.hasExtra("extra_invite_token")) {
            viewModel.bookingRequest().inviteToken = intent.extras!!.getString("extra_invite_token")
        }
        // An "extra_request" extra means an existing request is being edited. The view model
        // fetches it and its id is kept on the booking request.
        if (intent.hasExtra("extra_request")) {
            val requestData = intent.getParcelableExtra<RequestData>("extra_request")
            viewModel.fetchRequest(viewModel.bookingRequest().event.id, requestData)
            viewModel.bookingRequest().request_id = requestData.id

            if (requestData.privatizedAt != null){
                // The edit state becomes the previous state of the private one
                state = BookingState.EDIT_REQUESTABLE
                setStateAndRefresh(BookingState.EDIT_REQUESTABLE_PRIVATE)

                // The switch listener is only attached later in setupViews, so checking the switch
                // here changes its look without calling setStateAndRefresh again.
                switchPrivateEvent.isChecked = true
            } else {
                // With state still UNKNOWN, previousState becomes UNKNOWN.
                setStateAndRefresh(BookingState.EDIT_REQUESTABLE)
            }
        } else {
            // This runs before setupViews fills messageEdit with the introduction template, so the
            // text passed is whatever the layout holds.
            viewModel.fetchEvent(viewModel.bookingRequest().event.id, messageEdit.text.toString(), null)
        }

        // The confirm flag overrides any state chosen above, and that earlier state becomes
        // previousState.
        if (intent.getBooleanExtra("extra_confirm_requestable", false)) {
            setStateAndRefresh(BookingState.CONFIRMED_REQUESTABLE)
        }

        setupViews()
        // Opens the calendar straight away when the launcher asks for it. The result is handled
        // under request code 1.
        if (intent.getBooleanExtra("extra_display_calendar", false)) {
            startActivityForResult(
                    SelectBookingDatesActivity.createIntent(
                            this,
                            viewModel.bookingRequest().dateSelected,
                            viewModel.bookingRequest().event
                    ), 1
            )
        }
    }

    /**
     * A call cancelled by a newer refresh also arrives here. It is ignored so that the loader
     * keeps showing for the newer call.
     */
    override fun onFailure(call: Call<PricingResult>, t: Throwable) {
        if (!call.isCanceled) {
            ErrorHandler.handle(this, t)
            setLoading(false)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * A body is used only when its payer seat count equals the current nbGuests. For example, an
     * answer priced for 3 seats that arrives after the count moved to 4 is dropped. The loader is
     * cleared in every case.
     */
    override fun onResponse(call: Call<PricingResult>,
                            response: Response<PricingResult>
    ) {
        if (response.isSuccessful) {
            val result = response.body()
            if (result != null
                    && result.pricing?.payer?.seats == viewModel.bookingRequest().nbGuests) {
                // A campaign applied by the server replaces promoCode, so the code shown is the
                // one the server accepted.
                if (result.campaign != null) {
                    viewModel.bookingRequest().promoCode = result.campaign!!.code
                }
                // The payer's total is stored as a Long. A missing total is stored as 0.
                viewModel.bookingRequest().totalPrice = result.pricing?.payer?.totalPaid?.toLong() ?: 0L
                showPricing(result)
                // Setting keyboardVisible first makes the next layout pass, caused by the keyboard
                // closing, skip its own scroll. That leaves only the explicit scroll below.
                if (promoCodeDialog != null && promoCodeDialog!!.isShowing) {
                    keyboardVisible = true
                    hideKeyboard()
                    promoCodeDialog!!.dismiss()
                    scrollToBottom()
                }
            }
        } else {
            // Non-2xx replies are reported as an HttpException built from the response.
            ErrorHandler.handle(this, retrofit2.HttpException(response))
        }
        setLoading(false)
    }

    /**
     * Reapplies the visibilities for the current state each time the screen comes back to the
     * front.
     */
    override fun onResume() {
        super.onResume()
        updateViewsForState()
    }

    override fun onTimeSet(timePicker: TimePicker, hourOfDay: Int, minute: Int) {
        // The picked time is normalized to HH:mm and stored on the form. The label then shows it
        // in the device's time format.
        viewModel.requestForm().beginsAt = normalizeTime("$hourOfDay:$minute")
        hourBeginsAt.text = DateFormat.getTimeFormat(applicationContext).format(getBeginsAtDate())
    }

    /**
     * Unused. Only afterTextChanged reacts to message edits.
     */
    override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {

    }

    /**
     * Builds the promo entry dialog. The OK listener is attached after show() because AlertDialog
     * creates its buttons only then. Attaching it this way also keeps the dialog open on OK until
     * onResponse dismisses it.
     */
    private fun showPromoCodeDialog() {
        val alertDialogBuilder = AlertDialog.Builder(this)
        alertDialogBuilder.setTitle(R.string.booking_promo_code_title)
        alertDialogBuilder.setMessage(R.string.booking_promo_code_message)
        alertDialogBuilder.setNegativeButton(R.string.booking_promo_code_cancel, null)
        alertDialogBuilder.setPositiveButton(R.string.booking_promo_code_ok, null)
        alertDialogBuilder.setView(R.layout.alert_dialog_edit_text_promo_code)
        val dialog = alertDialogBuilder.create()
        dialog.setOnShowListener { dialog.findViewById<View>(R.id.code)?.requestFocus() }
        // Asks for the soft keyboard as soon as the dialog opens. The show listener also focuses
        // the code field.
        dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        dialog.show()
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener { refreshPricingWithPromo((dialog.findViewById<View>(R.id.code) as TextView).text.toString()) }
        promoCodeDialog = dialog
    }

    /**
     * Same as refreshPricing, but sends the typed code. The code is stored only if onResponse sees
     * a campaign in the result.
     */
    private fun refreshPricingWithPromo(promoCode: String) {
        val dateSelected = viewModel.bookingRequest().dateSelected
        val formatted = ApiUtils.formatDate(dateSelected?.date)
        pricingCall?.cancel()
        pricingCall = EventScheduleApi.fetchPricing(
                this,
                viewModel.bookingRequest().event.id, formatted,
                viewModel.bookingRequest().nbGuests, promoCode
        )
        setLoading(true)
    }

    /**
     * Wires the country picker and phone auto-detection, prefills the phone of the signed-in user,
     * and seeds the country ISO from the language_code resource.
     */
    private fun setupForm() {
        // Hands the view model a callback that picks the country matching the language_code
        // resource.
        viewModel.setOnDefaultCountry { selectCountryByLanguage() }

        val util = PhoneNumberUtil.getInstance()

        flagContainer.setOnClickListener(View.OnClickListener {
            // The picker opens only once the country list is non-empty. Taps before that do
            // nothing.
            if (ListUtils.isNotEmpty(viewModel.countries())) {
                val builder = AlertDialog.Builder(this)
                builder.setTitle(R.string.country_phone_selection_title)
                builder.setSingleChoiceItems(
                        CountryAdapter(viewModel.countries()),
                        -1
                ) { dialog, which ->
                    dialog.dismiss()
                    // The chosen row index is looked up in the same countries() list the adapter
                    // shows.
                    selectCountry(viewModel.countries()?.get(which))
                }
                builder.show()
                AnalyticsTracker.trackEvent(this, "CountryPicker")
            }
        })

        val currentUser = SessionHelper.getUser(this)
        if (currentUser != null) {
            phone.setText(currentUser.phone)
        }
        viewModel.setCountryIso(getString(R.string.language_code))

        // Parses the typed number with the current ISO as the default region. If the number's
        // region differs from the selected country and is in countryMap, the country switches. For
        // example, with FR selected, typing a +44 number moves the selection to GB.
        phone.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable) {
                if (viewModel.countryIso().length > 0 && viewModel.selectedCountry() != null) {
                    val number = editable.toString()
                    try {
                        val phoneNumber = util.parse(number, viewModel.countryIso())
                        val countryCode = util.getRegionCodeForNumber(phoneNumber)
                        if (viewModel.countryMap().size != 0) {
                            val country = viewModel.countryMap()[countryCode]
                            if (country != null) {
                                if (country.country_iso != viewModel.selectedCountry()?.country_iso) {
                                    selectCountry(country)
                                }
                            }
                        }
                    } catch (npe: NumberParseException) {
                        // Partial or invalid input is only logged. Formatting still runs below.
                        ErrorLogger.log(this@BookingActivity, "Error while parse phone number: $number", npe)
                    }
                }
                // formatPhoneNumber can call setText, which fires this watcher again. The loop
                // ends because it only sets text when the trimmed output differs.
                formatPhoneNumber()
            }

            override fun beforeTextChanged(
                    charSequence: CharSequence,
                    start: Int,
                    count: Int,
                    after: Int
            ) {
            }

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {

            }
        })
    }

    /**
     * Builds one row per entry in the init data's privateEventOccasions. The row shows the value,
     * keeps the key as its tag, and applies that pair when tapped. If the init data or the list is
     * null, the layout is empty.
     */
    private fun buildOccasionView(): View {
        val list = LinearLayout(applicationContext)
        list.orientation = LinearLayout.VERTICAL
        list.setBackgroundColor(Color.WHITE)
        list.removeAllViews()

        PriritroApplication.getInstanceOrThrow().getInit()?.staticLists?.privateEventOccasions?.forEach {
            val layout = LayoutInflater.from(applicationContext).inflate(R.layout.item_occasion, list, false)
            layout.textOccasion.text = it.value
            layout.textOccasion.tag = it.key

            layout.setOnClickListener { _ ->
                applyOccasion(it.key, it.value)
            }

            list.addView(layout)
        }

        return list
    }

    /**
     * The occasion is stored only when both key and value are present. The sheet closes either
     * way.
     */
    private fun applyOccasion(key: String?, value: String?) {
        if (key != null && value != null) {
            viewModel.requestForm().occasion = key
            occasion.text = value
        }
        occasionSheet?.hide()
    }

    /**
     * For a non-null country: stores it with an upper-case ISO, shows its flag, swaps in an
     * as-you-type formatter for that country, and reformats the current text. A null country
     * changes nothing.
     */
    private fun selectCountry(country: CountriesService.Country?) {
        if (country != null) {
            viewModel.setCountry(country)
            viewModel.setCountryIso(country.country_iso.toUpperCase())
            val selected = viewModel.selectedCountry()
            if (selected != null) {
                flag.setImageResource(selected.getDrawableId(this))
            }
            viewModel.setPhoneFormatter(PhoneNumberUtil.getInstance().getAsYouTypeFormatter(country.country_iso))
            formatPhoneNumber()
        }
    }

    // Runs the typed digits through the country's as-you-type formatter
    private fun formatPhoneNumber() {
        // The formatter is cleared first, then fed every '+' and digit in order, and its last
        // output is the full formatted number. Spaces and dashes are dropped before feeding. For
        // example, "06 12" feeds 0, 6, 1 and 2.
        val text = phone.text
        viewModel.phoneFormatter()?.clear()
        val length = text?.length ?: 0
        var formatted: String? = null
        for (i in 0 until length) {
            val element = text.toString()[i]
            if (element == '+' || Character.isDigit(element)) {
                formatted = viewModel.phoneFormatter()?.inputDigit(element)
            }
        }
        // With no formatter, or no digits typed, formatted stays null and the field is left
        // unchanged.
        formatted?.let { value ->

            if (phone.text.toString().trim { it <= ' ' } != value.trim { it <= ' ' }) {
                phone.setText(value)
                // Puts the cursor at the end, since setText would otherwise reset it.
                phone.setSelection(value.length)
            }
        }
    }

    /**
     * Parses "HH:mm" from the form's time, or else from the booking's beginsAt(). The date part is
     * the formatter's default, and only hour and minute are used by the time picker. Unparseable
     * text falls back to the selected date or to now.
     */
    private fun getBeginsAtDate(): Date {
        try {
            val format = SimpleDateFormat("HH:mm", Locale.getDefault())
            return format.parse(
                    viewModel.requestForm().beginsAt
                            ?: viewModel.bookingRequest().beginsAt()
            )
        } catch (parsingException: ParseException) {
            return viewModel.bookingRequest().dateSelected?.date ?: Date()
        }
    }

    /**
     * Fills the total, a per-guest line such as "unit price x 3 guests", and the subtotal. The
     * promo line appears only when a code is set and the pricing carries a discount.
     */
    @SuppressLint("SetTextI18n")
    private fun showPricing(result: PricingResult) {
        val pricing = result.pricing
        if (pricing != null) {

            totalPrice.text = ActivityHelper.formatPrice(pricing.payer.totalPaid, pricing.payer.currency)
            guestsInfo.text = ActivityHelper.formatPrice(
                    pricing.payer.unit_price_with_fees,
                    pricing.payer.currency
            ) + " x " + resources.getQuantityString(
                    R.plurals.booking_guests_count,
                    pricing.payer?.seats ?: 0,
                    pricing.payer?.seats ?: 0
            )

            feesPrice.text = ActivityHelper.formatPrice(pricing.fees.total, pricing.payer.currency)

            // The fees row stays hidden even though its amount was just set.
            feesPrice.visibility = View.GONE
            feesInfo.visibility = View.GONE
            priceGuests.text = ActivityHelper.formatPrice(
                    pricing.payer.subTotalWithFees,
                    pricing.payer.currency
            )

            if (!TextUtils.isEmpty(viewModel.bookingRequest().promoCode) && pricing.discount != null) {
                promoCodeLine.visibility = View.VISIBLE
                promoCodeInfo.text = viewModel.bookingRequest().promoCode
                // The discount appears as a negative amount in the payer's currency.
                promoCodePrice.text = "-" + ActivityHelper.formatPrice(
                        pricing.discount.amount_in_guest_currency,
                        pricing.payer.currency
                )
                promoCode.setText(R.string.booking_remove_promo_code)
            } else {
                promoCodeLine.visibility = View.GONE
                promoCode.setText(R.string.booking_promo_code)
            }
        }
    }

    /**
     * Any view of the activity window supplies the token needed to close the keyboard. promoCode
     * is used here.
     */
    private fun hideKeyboard() {
        val manager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        manager.hideSoftInputFromWindow(promoCode.windowToken, 0)
    }

    /**
     * The minimum length comes from the site settings, or 50 without them. For example, with a
     * minimum of 50 and 38 typed characters, the hint shows the plural for 12. At or above the
     * minimum the hint is INVISIBLE, so it keeps its space.
     */
    private fun updateRemainingChars(textView: Editable) {
        val init = PriritroApplication.getInstanceOrThrow().getInit()
        val siteSettings = init?.siteSettings
        var minChars = 50

        if (init!= null && siteSettings != null) {
            minChars = siteSettings.firstMessageMinLength
        }

        if (textView.length >= minChars) {
            remainingCharacters.visibility = View.INVISIBLE
        } else {
            remainingCharacters.visibility = View.VISIBLE
            val remainingChars = minChars - textView.length
            val text = resources.getQuantityString(
                    R.plurals.booking_message_remaining_chars,
                    remainingChars,
                    remainingChars
            )
            remainingCharacters.text = text
        }
    }

    /**
     * Builds a Conversation from the request's conversation id and the event's host, then opens
     * the guest conversation screen.
     */
    private fun openConversation(requestData: RequestData) {
        val conversation = Conversation(
                id = requestData.conversationId,
                recipient = viewModel.bookingRequest().event.user,
                request = requestData
        )
        startActivity(ConversationGuestActivity.createIntent(applicationContext, conversation, true))
    }

    /**
     * Scrolls to the height of the scroll view's first child. That is at least the maximum scroll,
     * so the view ends at its bottom.
     */
    private fun scrollToBottom() {
        val lastChild = scrollView.getChildAt(0)
        scrollView.smoothScrollTo(0, lastChild.height)
    }

    private fun refreshGuestsAndDates() {
        updateGuestCount()
        updateDatesDisplay()

    }

    /**
     * Cancels any call in flight and requests pricing for the selected date, guest count and
     * stored promo code. The activity is passed as the callback.
     */
    private fun refreshPricing() {
        val dateSelected = viewModel.bookingRequest().dateSelected
        val formatted = ApiUtils.formatDate(dateSelected?.date)

        pricingCall?.cancel()
        pricingCall = EventScheduleApi.fetchPricing(
                this,
                viewModel.bookingRequest()
                        .event.id, formatted,
                viewModel.bookingRequest().nbGuests, viewModel.bookingRequest().promoCode
        )

        setLoading(true)
    }

    /**
     * INVISIBLE rather than GONE keeps the layout from shifting when loading toggles.
     */
    private fun setLoading(loading: Boolean) {
        if (loading) {
            loader.visibility = View.VISIBLE
        } else {
            loader.visibility = View.INVISIBLE
        }

    }

    /**
     * Looks up countryMap by the upper-cased language_code resource. A missing entry yields null,
     * which selectCountry ignores.
     */
    private fun selectCountryByLanguage() {
        val country = viewModel.countryMap()[getString(R.string.language_code).toUpperCase()]
        selectCountry(country)
    }

    /**
     * Clamps nbGuests into the min..max range. Going over the maximum also shows a dialog titled
     * with the new count. For example, with a maximum of 6, a count of 8 becomes 6. The upper
     * check runs first, so if the minimum exceeds the maximum, the minimum wins.
     */
    private fun updateGuestCount() {
        if (viewModel.bookingRequest().nbGuests > viewModel.maxGuests()) {
            viewModel.bookingRequest().nbGuests = viewModel.maxGuests()
            val dialog = AlertDialog.Builder(this)
                    .setTitle(
                            resources.getQuantityString(
                                    R.plurals.dialog_title_guest_too_many, viewModel.bookingRequest().nbGuests, viewModel.bookingRequest().nbGuests
                            )
                    ).setPositiveButton(R.string.close) { dialogInterface, _ -> dialogInterface.dismiss() }
                    .create()
            dialog.show()
        }

        if (viewModel.bookingRequest().nbGuests < viewModel.minGuests()) {
            viewModel.bookingRequest().nbGuests = viewModel.minGuests()
        }

        // The guest label uses plural resources, so its wording follows the count.
        invites.text = resources.getQuantityString(
                R.plurals.booking_guests_count,
                viewModel.bookingRequest().nbGuests,
                viewModel.bookingRequest().nbGuests
        )

        // At either bound the matching button becomes INVISIBLE, which keeps the row layout
        // steady.
        if (viewModel.bookingRequest().nbGuests == viewModel.minGuests()) {
            decreaseGuestButton.visibility = View.INVISIBLE
        } else {
            decreaseGuestButton.visibility = View.VISIBLE
        }

        if (viewModel.bookingRequest().nbGuests == viewModel.maxGuests()) {
            increaseGuestButton.visibility = View.INVISIBLE
        } else {
            increaseGuestButton.visibility = View.VISIBLE
        }
    }

    /**
     * Formats the selected date with its year. In every state but EDIT_REQUESTABLE_PRIVATE, the
     * booking_date_pattern also adds the start time. With no date, the prompt text is shown in the
     * primary colour.
     */
    private fun updateDatesDisplay() {
        val dateSelected = viewModel.bookingRequest().dateSelected
        if (dateSelected != null) {
            chooseDates.setTextColor(normalTextColor)
            val date = dateSelected.date
            var stringTime = DateUtils.formatDateTime(
                    this,
                    date.time,
                    DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_YEAR
            )
            val formats = if (state != BookingState.EDIT_REQUESTABLE_PRIVATE) {
                val pattern =
                        getString(R.string.booking_date_pattern)
                String.format(pattern, stringTime, viewModel.bookingRequest().beginsAt())
            } else {
                stringTime
            }
            chooseDates.text = formats
            hourEvent.text = viewModel.bookingRequest().beginsAt()
        } else {
            chooseDates.setText(R.string.booking_date_selection_title)
            chooseDates.setTextColor(primaryColor)
        }
    }

    /**
     * Maps each BookingState predicate to a visibility. This has to run after every state change,
     * which setStateAndRefresh and the privacy switch both do. It also refreshes the time and
     * occasion labels, using the form value or a default.
     */
    private fun updateViewsForState() {
        selectDietaryRestrictions.visibility = if (state.isDietaryEditable()) View.VISIBLE else View.GONE
        priceLayout.visibility = if (state.isPriceVisible()) View.VISIBLE else View.GONE
        messageInfo.visibility = if (state.isMessageRequired()) View.VISIBLE else View.GONE
        messageEdit.visibility = if (state.isMessageRequired()) View.VISIBLE else View.GONE
        phoneLayout.visibility = if (state.isPhoneEditable()) View.VISIBLE else View.GONE
        selectOccasion.visibility = if (state.isOccasionEditable()) View.VISIBLE else View.GONE
        selectBeginsAt.visibility = if (state.isTimeSelectable()) View.VISIBLE else View.GONE
        // The private section needs both a state that allows it and an event marked privatizable.
        layoutPrivateEvent.visibility =
                if (state.isPrivateEventAvailable() && viewModel.bookingRequest().event.privatizable) View.VISIBLE
                else View.GONE
        textPrivateEventInfo.visibility = if (state.isPrivateEventInfoVisible()) View.VISIBLE else View.GONE
        remainingCharacters.visibility = if (state.isMessageRequired()) View.VISIBLE else View.GONE

        // Guest buttons are INVISIBLE at a limit and GONE only when the state disallows guest
        // selection.
        increaseGuestButton.visibility = when {
            state.isGuestSelectable() && viewModel.bookingRequest().nbGuests < viewModel.maxGuests() -> View.VISIBLE
            state.isGuestSelectable() && viewModel.bookingRequest().nbGuests >= viewModel.maxGuests() -> View.INVISIBLE
            else -> View.GONE
        }
        decreaseGuestButton.visibility = when {
            state.isGuestSelectable() && viewModel.bookingRequest().nbGuests > viewModel.minGuests() -> View.VISIBLE
            state.isGuestSelectable() && viewModel.bookingRequest().nbGuests <= viewModel.minGuests() -> View.INVISIBLE
            else -> View.GONE
        }

        resumeBookingButton.text = state.getButtonText(applicationContext)
        textTitleRequestable.visibility = if (state.isRequestable()) View.VISIBLE else View.GONE
        textBodyRequestable.visibility = if (state.isRequestable()) View.VISIBLE else View.GONE
        // A time chosen in the form takes precedence over the booking's own start time.
        hourBeginsAt.text = viewModel.requestForm().beginsAt ?: viewModel.bookingRequest().beginsAt()
        occasion.text = viewModel.requestForm().occasion ?: getString(R.string.booking_occasion_default_value)
    }

    /**
     * Sets up the form in order: defaults, click listeners, phone form, colours, guest and date
     * labels, event header, message template, switches and pickers, then the first pricing call
     * and the result observer.
     */
    private fun setupViews() {
        viewModel.loadDefaults()
        chooseDates.setOnClickListener(this)

        setupForm()

        normalTextColor = ContextCompat.getColor(this, R.color.black_two)
        primaryColor = ContextCompat.getColor(this, R.color.colorPrimary)

        val format = SimpleDateFormat(
                getString(R.string.booking_guests_dates_format),
                Locale.getDefault()
        )

        // Runs after the colours above are resolved, because updateDatesDisplay uses them.
        refreshGuestsAndDates()

        titleEvent.setText(viewModel.bookingRequest().event.title)
        hourEvent.setText(viewModel.bookingRequest().beginsAt())

        ActivityHelper.loadEventAvatar(viewModel.bookingRequest().event, profileAvatar)

        resumeBookingButton.setOnClickListener(this)

        val currentUser = SessionHelper.getUser(
                this
        )
        if (currentUser != null) {
            // A signed-in user gets a template with their first name and the event title. Anyone
            // else gets a template with the title only.
            val messageTemplate = getString(R.string.introuduction_booking_message)
            val formattedMessage = String.format(
                    messageTemplate, currentUser.firstname, viewModel.bookingRequest().event.title
            )
            messageEdit.setText(formattedMessage)
        } else {
            val messageTemplate =
                    getString(R.string.introuduction_booking_message_anonymous)
            val formattedMessage = String.format(messageTemplate, viewModel.bookingRequest().event.title)
            messageEdit.setText(formattedMessage)
        }
        val messageInfoTemplate = getString(R.string.booking_send_message_title)
        val formattedMessageInfo = String.format(
                messageInfoTemplate,
                viewModel.bookingRequest().event.user.firstname
        )
        messageInfo.setText(formattedMessageInfo)

        // The watcher is added after the template is set, so prefilling does not trigger it. The
        // focus listener shows the hint on first focus instead.
        messageEdit.addTextChangedListener(this)
        messageEdit.setOnFocusChangeListener { _, isFocused ->
            if (isFocused) {
                updateRemainingChars(messageEdit.text)
            }
        }

        increaseGuestButton.setOnClickListener { increaseGuests() }
        decreaseGuestButton.setOnClickListener { decreaseGuests() }

        // Checking the switch moves to REQUESTABLE_PRIVATE and saves the current state. Unchecking
        // restores previousState only from a private state, and sets state directly so
        // previousState is not overwritten.
        switchPrivateEvent.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                setStateAndRefresh(BookingState.REQUESTABLE_PRIVATE)
            } else if (state == BookingState.REQUESTABLE_PRIVATE
                    || state == BookingState.EDIT_REQUESTABLE_PRIVATE
            ) {
                state = previousState
                updateViewsForState()
            }
        }

        // Opens a 24-hour time picker at the current start time. onTimeSet receives the choice.
        selectBeginsAt.setOnClickListener { _ ->
            val calendar = Calendar.getInstance()
            calendar.time = getBeginsAtDate()

            val timePickerDialog = TimePickerDialog(
                    this,
                    this,
                    calendar.get(Calendar.HOUR_OF_DAY),
                    calendar.get(Calendar.MINUTE), true
            )

            timePickerDialog.show()
        }

        promoCode.setOnClickListener(this)

        // Scrolls to the bottom when the soft keyboard opens
        root.viewTreeObserver.addOnGlobalLayoutListener(ViewTreeObserver.OnGlobalLayoutListener {

            // While the promo dialog is open, layout passes are ignored and the skip flag is
            // cleared.
            if (promoCodeDialog != null && promoCodeDialog!!.isShowing) {
                keyboardVisible = false

                return@OnGlobalLayoutListener
            }

            // A true flag, set by onResponse, suppresses exactly one pass. That covers the
            // keyboard closing after a promo is accepted.
            if (!keyboardVisible) {
                // The keyboard is taken as open when the window is taller than the root by more
                // than ActivityHelper.dpToPx(200f). For example, a 2000 px window over a 1200 px root
                // gives 800, which exceeds the threshold at common densities and scrolls.
                val heightDiff = root.rootView.height - root.height
                val contentViewTop = ActivityHelper.dpToPx(this, 200f)

                if (heightDiff > contentViewTop) {

                    scrollToBottom()
                }
            }

            // Resetting on every pass keeps the skip to a single layout.
            keyboardVisible = false
        })

        // The sheet and its occasion rows are built once, from the init data available at this
        // point.
        occasionSheet = BottomSheetDialog(this)
        occasionSheet?.setContentView(buildOccasionView())


        selectOccasion.setOnClickListener { _ ->

            occasionSheet?.show()

        }

        // Request code 42 matches the onActivityResult branch. The screen receives a copy of the
        // current profiles.
        selectDietaryRestrictions.setOnClickListener {
            startActivityForResult(
                    DietRestrictionsProfilesActivity.createIntent(applicationContext,
                            ArrayList(viewModel.bookingRequest().dietProfiles)),
                    42
            )
        }

        // The first pricing call for the initial guest count and date.
        refreshPricing()
        updateDietaryText()

        // Watches the view model's submit result. Success opens the conversation and closes this
        // screen. Failure restores the button, hides the loader and reports the error, which
        // requires the error and its throwable to be non-null whenever result is null.
        ResultObserver.observe(
                ResultObserver.map(viewModel.lastResult()), this
        ) { output ->
            if (output.result != null) {
                openConversation(output.result)
                finish()
            } else {
                loaderRequest.visibility = View.INVISIBLE
                resumeBookingButton.visibility = View.VISIBLE
                ErrorHandler.handle(this@BookingActivity, output.error!!.throwable!!)
            }
        }
    }

    /**
     * Stops at the maximum: pressing at 6 with a maximum of 6 keeps 6. Pricing is still refreshed.
     */
    private fun increaseGuests() {
        viewModel.bookingRequest().nbGuests =
                min(viewModel.maxGuests(), viewModel.bookingRequest().nbGuests + 1)
        updateGuestCount()
        refreshPricing()
    }

    /**
     * Stops at the minimum, then refreshes labels and pricing.
     */
    private fun decreaseGuests() {
        viewModel.bookingRequest().nbGuests =
                max(viewModel.minGuests(), viewModel.bookingRequest().nbGuests - 1)
        updateGuestCount()
        refreshPricing()
    }

    /**
     * With no profiles a fixed "none" text is shown. Otherwise a plural for the profile count is
     * used.
     */
    private fun updateDietaryText() {
        if (viewModel.bookingRequest().dietProfiles.isEmpty()) {
            numberGuestDietaryRestrictions.text = getString(R.string.booking_dietary_guests_count_none)
        } else {
            numberGuestDietaryRestrictions.text = resources.getQuantityString(
                    R.plurals.booking_dietary_guests_count,viewModel.bookingRequest().dietProfiles.size, viewModel.bookingRequest().dietProfiles.size
            )

        }
    }

    /**
     * Round-trips the text through HH:mm to pad it. For example, hour 9 and minute 5 arrive as
     * "9:5" and come out as "09:05". Unparseable text is returned unchanged.
     */
    private fun normalizeTime(s: String): String {
        return try {
            val format = SimpleDateFormat("HH:mm", Locale.getDefault())
            format.format(format.parse(s))
        } catch (e: ParseException) {
            s
        }
    }

    /**
     * Requires an occasion first, then a phone number, and the dialog names only the first missing
     * field. When both are present, the phone goes to PaymentPresenter.validatePhone with the
     * upper-case ISO, and the request is marked private and sent as an edit or as a new request.
     */
    private fun validateAndSubmit(isEdit: Boolean) {
        if (viewModel.requestForm().occasion.isNullOrEmpty()) {
            val builder = AlertDialog.Builder(this)
            builder.setTitle(R.string.booking_invalid_title)
            var message = getString(R.string.booking_invalid_text) + "\n"
            message += " - " + getString(R.string.booking_occasion_field_mandatory)
            builder.setMessage(message)
            builder.setPositiveButton(R.string.booking_invalid_ok_button, null)
            builder.show()
        } else if (phone.text.toString().isEmpty()) {
            val builder = AlertDialog.Builder(this)
            builder.setTitle(R.string.booking_invalid_title)
            var message = getString(R.string.booking_invalid_text) + "\n"
            message += " - " + getString(R.string.booking_phone_field_mandatory)
            builder.setMessage(message)
            builder.setPositiveButton(R.string.booking_invalid_ok_button, null)
            builder.show()
        } else {
            var presenter = PaymentPresenter(WeakReference(this))
            presenter.validatePhone(phone.text.toString(), viewModel.countryIso().toUpperCase())

            loaderRequest.visibility = View.VISIBLE
            resumeBookingButton.visibility = View.INVISIBLE
            viewModel.requestForm().isPrivate = true
            viewModel.bookingRequest().phone = phone.text.toString()
            if (isEdit) {
                viewModel.submitEdit()
            } else {
                viewModel.submitRequest()
            }
        }
    }

    /**
     * Sends an edit of a non-private request, with the loader shown in place of the button until
     * the observer reacts.
     */
    private fun submitEditRequest() {
        loaderRequest.visibility = View.VISIBLE
        resumeBookingButton.visibility = View.INVISIBLE
        viewModel.requestForm().isPrivate = false
        viewModel.submitEdit()
    }

    /**
     * Sends a new non-private request, with the loader replacing the button.
     */
    private fun sendRequestableBooking() {
        loaderRequest.visibility = View.VISIBLE
        resumeBookingButton.visibility = View.INVISIBLE
        viewModel.requestForm().isPrivate = false
        viewModel.submitRequest()
    }

    /**
     * A date is required in every state. The message minimum applies only where isMessageRequired,
     * and the dialog lists each failing item. When both checks pass, the message is copied if
     * required and the state picks the route.
     */
    private fun submitBooking() {
        val init = PriritroApplication.getInstanceOrThrow().getInit()
        val siteSettings = init?.siteSettings

        // Same rule as updateRemainingChars: the site settings value, or 50.
        val MIN_INTRODUCTION_LENGTH = if(init != null && siteSettings!= null){
            siteSettings.firstMessageMinLength
        }else {
            50
        }

        if (viewModel.bookingRequest().dateSelected == null
                || (messageEdit.text.length < MIN_INTRODUCTION_LENGTH
                        && state.isMessageRequired())) {
            val builder = AlertDialog.Builder(this)
            builder.setTitle(R.string.booking_invalid_title)
            var message = getString(R.string.booking_invalid_text)
            if (viewModel.bookingRequest().dateSelected == null) {
                message += "\n"
                message += " - "
                message += getString(R.string.booking_invalid_item_date)
            }
            if (messageEdit.text.length < MIN_INTRODUCTION_LENGTH && state.isMessageRequired()) {
                message += "\n"
                message += " - "
                message += getString(R.string.booking_invalid_item_message, MIN_INTRODUCTION_LENGTH)
            }
            builder.setMessage(message)
            builder.setPositiveButton(R.string.booking_invalid_ok_button, null)
            builder.show()
        } else {
            if (state.isMessageRequired()) {
                viewModel.bookingRequest().message = messageEdit.text.toString()
            }
            // Four states go to the payment screen: UNKNOWN, OPENED_DATE, EDIT_OPENED_DATE and
            // CONFIRMED_REQUESTABLE. The requestable and edit states go to the view model, and the
            // private ones pass through validateAndSubmit first.
            when (state) {
                BookingState.UNKNOWN -> {
                    startActivity(
                        PaymentActivity.createIntent(
                            this,
                            viewModel.bookingRequest()
                        )
                    )
                }
                BookingState.OPENED_DATE -> {
                    startActivity(
                        PaymentActivity.createIntent(
                            this,
                            viewModel.bookingRequest()
                        )
                    )
                }
                BookingState.EDIT_OPENED_DATE -> {
                    startActivity(
                        PaymentActivity.createIntent(
                            this,
                            viewModel.bookingRequest()
                        )
                    )
                }
                BookingState.CONFIRMED_REQUESTABLE -> {
                    startActivity(
                        PaymentActivity.createIntent(
                            this,
                            viewModel.bookingRequest()
                        )
                    )
                }
                BookingState.REQUESTABLE_DATE -> {
                    sendRequestableBooking()
                }
                BookingState.EDIT_REQUESTABLE -> {
                    submitEditRequest()
                }
                BookingState.REQUESTABLE_PRIVATE -> {
                    validateAndSubmit(false)
                }
                BookingState.EDIT_REQUESTABLE_PRIVATE -> {
                    validateAndSubmit(true)
                }
            }

        }
    }

    /**
     * Saves the outgoing state before switching. Calling it with the current state makes
     * previousState equal to state.
     */
    private fun setStateAndRefresh(s: BookingState) {
        previousState = state

        state = s

        updateViewsForState()
    }

    companion object BookingIntents {

        /**
         * Writes only the optionals that are not null, using the keys onCreate reads. The explicit
         * overrides take precedence over the event's own. inviteToken is written after the
         * request's token, so it wins when both are given. The confirm flag is always written.
         */
        @JvmStatic
        @JvmOverloads
        fun createIntent(
                context: Context,
                eventLight: EventLight,
                conversationRequestInformation: Conversation?,
                displayCalendar: Boolean = false,
                selectedDate: DateFilter? = null,
                bookingIds: ArrayList<Int>? = null,
                confirmRequestable: Boolean = false,
                numberOfGuests: Int? = null,
                bookingId: Long? = null,
                request: RequestData? = null,
                privateRequest: String? = null,
                overrides: EventOverrides? = null,
                inviteToken: String? = null
        ): Intent {
            val intent = Intent(context, BookingActivity::class.java)

            intent.putExtra("extra_event", eventLight)
            intent.putExtra("extra_display_calendar", displayCalendar)


            conversationRequestInformation?.let {
                intent.putExtra("extra_conversation_request_information", conversationRequestInformation)
            }

            selectedDate?.let {
                intent.putExtra("SELECTED_DATE", selectedDate)
            }

            bookingIds?.let {
                intent.putIntegerArrayListExtra("BOOKED_SEATS", bookingIds)
            }

            numberOfGuests?.let {
                intent.putExtra("extra_number_guests", numberOfGuests)
            }

            bookingId?.let {
                intent.putExtra("extra_booking_id", bookingId)
            }

            privateRequest?.let {
                intent.putExtra("extra_private_request", privateRequest)
            }

            if (overrides != null || eventLight.overrides != null) {
                intent.putExtra("extra_overrides", overrides ?: eventLight.overrides)
            }

            request?.let {
                intent.putExtra("extra_request", request)

                if (request.inviteToken != null) {
                    intent.putExtra("extra_invite_token", request.inviteToken)
                }
            }

            inviteToken?.let {
                intent.putExtra("extra_invite_token", inviteToken)
            }

            intent.putExtra(
                    "extra_confirm_requestable",
                    confirmRequestable
            )

            return intent
        }

    }

    /**
     * Each predicate is a when over the states, and getButtonText covers all eight states.
     * updateViewsForState and submitBooking are the callers.
     */
    enum class BookingState {
        OPENED_DATE,
        REQUESTABLE_DATE,
        EDIT_REQUESTABLE,
        EDIT_OPENED_DATE,
        CONFIRMED_REQUESTABLE,
        REQUESTABLE_PRIVATE,
        EDIT_REQUESTABLE_PRIVATE,
        UNKNOWN;

        fun getButtonText(context: Context): String {
            return when (this) {
                OPENED_DATE, CONFIRMED_REQUESTABLE, EDIT_OPENED_DATE, UNKNOWN -> context.getString(R.string.booking_confirm_button)
                REQUESTABLE_DATE, REQUESTABLE_PRIVATE -> context.getString(R.string.button_requestable)
                EDIT_REQUESTABLE, EDIT_REQUESTABLE_PRIVATE -> context.getString(R.string.button_edit_request)
            }
        }

        fun isDateSelectable() = when (this) {
            CONFIRMED_REQUESTABLE -> false
            else -> true
        }

        /**
         * Always true, so the guest buttons are never GONE.
         */
        fun isGuestSelectable() = true

        fun isTimeSelectable() = when (this) {
            REQUESTABLE_PRIVATE, EDIT_REQUESTABLE_PRIVATE -> true
            else -> false
        }

        /**
         * The dietary picker is offered only for OPENED_DATE, CONFIRMED_REQUESTABLE and
         * REQUESTABLE_PRIVATE.
         */
        fun isDietaryEditable() = when (this) {
            OPENED_DATE, CONFIRMED_REQUESTABLE, REQUESTABLE_PRIVATE -> true
            else -> false
        }

        fun isOccasionEditable() = when (this) {
            REQUESTABLE_PRIVATE, EDIT_REQUESTABLE_PRIVATE -> true
            else -> false
        }


        fun isPhoneEditable() = when (this) {
            REQUESTABLE_PRIVATE, EDIT_REQUESTABLE_PRIVATE -> true
            else -> false
        }


        /**
         * These four states are exactly the ones submitBooking sends to the payment screen.
         */
        fun isPriceVisible() = when (this) {
            OPENED_DATE, CONFIRMED_REQUESTABLE, UNKNOWN, EDIT_OPENED_DATE -> true
            else -> false
        }


        fun isPrivateEventInfoVisible() = when (this) {
            REQUESTABLE_PRIVATE, EDIT_REQUESTABLE_PRIVATE -> true
            else -> false
        }


        fun isPrivateEventAvailable() = when (this) {
            CONFIRMED_REQUESTABLE -> false
            else -> true
        }

        /**
         * The requestable title and body appear only for non-private requests, whether new or
         * edited.
         */
        fun isRequestable() = when (this) {
            REQUESTABLE_DATE, EDIT_REQUESTABLE -> true
            else -> false
        }

        /**
         * True except for CONFIRMED_REQUESTABLE, EDIT_OPENED_DATE and EDIT_REQUESTABLE. It
         * controls both the message fields and the length check in submitBooking.
         */
        fun isMessageRequired() = when (this) {
            CONFIRMED_REQUESTABLE, EDIT_OPENED_DATE, EDIT_REQUESTABLE -> false
            else -> true
        }
    }
}
