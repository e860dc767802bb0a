/*
 * Collects what a booking still needs before it can be paid: a phone number that is formatted
 * while typing and tied to a country, acceptance of the terms, and a chosen means of payment
 * (Google Pay or a saved or newly added card). Payment methods and countries load at the same
 * time, and the screen is built only when both have finished, successful or not. Submitting goes
 * through PaymentPresenter. That presenter may call back into requestGooglePayment or
 * authenticatePayment, and their results come back through onActivityResult. The meanOfPayments
 * list and the children of cards_layout are kept in the same order, so an index in one matches the
 * other.
 */
package com.priritro.android.payment

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.wallet.AutoResolveHelper
import com.google.android.gms.wallet.IsReadyToPayRequest
import com.google.android.gms.wallet.PaymentData
import com.google.android.gms.wallet.PaymentDataRequest
import com.google.android.gms.wallet.Wallet
import com.google.android.gms.wallet.WalletConstants
import com.google.i18n.phonenumbers.AsYouTypeFormatter
import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.stripe.android.ApiResultCallback
import com.stripe.android.PaymentConfiguration
import com.stripe.android.PaymentIntentResult
import com.stripe.android.Stripe
import com.stripe.android.model.PaymentMethodCreateParams
import com.stripe.android.model.StripeIntent
import com.priritro.android.R
import com.priritro.android.PriritroApplication
import com.priritro.android.activities.BaseActivity
import com.priritro.android.activities.WebViewActivity
import com.priritro.android.adapters.CountryAdapter
import com.priritro.android.analytics.tracking.AnalyticsTracker
import com.priritro.android.booking.BookingRequest
import com.priritro.android.booking.BookingService
import com.priritro.android.data.CountriesService
import com.priritro.android.helpers.ListUtils
import com.priritro.android.helpers.SessionHelper
import com.priritro.android.errors.ErrorLogger
import com.priritro.android.payment.cards.AddCardDialogs
import com.priritro.android.payment.cards.PaymentMethod
import com.priritro.android.payment.cards.PaymentMethodService
import com.priritro.android.payment.cards.PaymentMethodsResult
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_payment.*
import java.lang.ref.WeakReference
import java.util.HashMap
import java.util.LinkedList
import java.util.Locale
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Acts as the listener for its own clicks, for selection in the payment-method views, and for the
 * add-card dialog.
 */
class PaymentActivity : BaseActivity(), PaymentView, View.OnClickListener, MeanOfPaymentView.Listener, AddCardDialogs.OnPaymentMethodAddedListener {
    companion object {
        private val extraBookingRequestKey = "extra_booking_request"

        private val defaultCountryCode = "US"

        /**
         * Key under which createIntent stores the BookingRequest and under which bookingRequest
         * reads it back.
         */
        protected val BOOKING_REQUEST_KEY: String
            get() = extraBookingRequestKey

        fun createIntent(context: Context, request: BookingRequest): Intent = Intent(context, PaymentActivity::class.java).apply {
            putExtra(BOOKING_REQUEST_KEY, request)
        }
    }

    private val phoneUtil by lazy { PhoneNumberUtil.getInstance() }

    private val inputMethodManager by lazy {
        getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    }

    private val bookingRequest by lazy {
        // The cast fails if the activity was started without the extra, so start it through
        // createIntent.
        intent.getParcelableExtra(BOOKING_REQUEST_KEY) as BookingRequest
    }

    private val paymentsClient by lazy {
        // Both comparisons are between equal literals, so this branch picks
        // ENVIRONMENT_PRODUCTION.
        val environment = if ("prodWorldwide" == "prodWorldwide" && "release" == "release") {
            WalletConstants.ENVIRONMENT_PRODUCTION
        } else {
            WalletConstants.ENVIRONMENT_TEST
        }
        Log.w("Payment", "Google Pay Environment : $environment")
        val walletOptions = Wallet.WalletOptions.Builder().setEnvironment(environment).build()
        Wallet.getPaymentsClient(this, walletOptions)
    }

    /**
     * Set only by authenticatePayment and read when the Stripe result says RequiresConfirmation;
     * it is lateinit, so it must be stored before authentication starts.
     */
    private lateinit var bookingPending: BookingService.NewBookingResult
    /**
     * Index refers to the countries list given to CountryAdapter in onClick, so the list must not
     * change while the dialog is open.
     */
    private val countryPickerListener = DialogInterface.OnClickListener { di, index ->
        di.dismiss()
        applyCountry(countries[index])
    }
    private val paymentMethodsApi = PaymentMethodService()

    private lateinit var formatter: AsYouTypeFormatter
    private lateinit var countries: List<CountriesService.Country>
    private lateinit var currentCountry: CountriesService.Country
    private lateinit var languageCode: String
    /**
     * paymentMethodsLoaded and countriesLoaded are set to true on success and on failure, so the
     * loader never waits forever on a failed request.
     */
    private var paymentMethodsLoaded = false
    private var paymentMethodsLoading: Disposable? = null
    private var countriesLoaded = false

    /**
     * Filled from country_iso once countries load; while it is empty, phone-based country
     * detection and initLanguageCode lookups find nothing.
     */
    private val countryMap = HashMap<String, CountriesService.Country>()

    /**
     * Google Pay, if ready, is added at the front and cards at the back, matching the order of
     * views in cards_layout.
     */
    private val meanOfPayments = LinkedList<MeanOfPayment>()

    private fun showLoader() {
        loader.visibility = View.VISIBLE
        validate.isEnabled = false
    }

    private fun onDataLoaded() {
        // Passes only when both flags are true, so whichever load finishes second builds the
        // screen.
        if (paymentMethodsLoaded && paymentMethodsLoaded == countriesLoaded) {
            loader.visibility = View.INVISIBLE
            // Runs before the cards are shown because it needs countryMap to pick the phone
            // country.
            initLanguageCode()
            showPaymentMethods()
            updateValidateButton()
        }
    }

    private fun showPaymentMethods() {
        if (ListUtils.isNotEmpty(meanOfPayments)) {
            meanOfPayments.filter { it is PaymentMethod }.forEach { addCardView(it as PaymentMethod) }

            // Google Pay can be inserted at child 0 before this runs, and in that case it stays
            // selected together with meanOfPayments[0].
            val firstCardLayout = cards_layout.getChildAt(0)
            if (firstCardLayout is GooglePayView) {
                firstCardLayout.isSelected = true
                bookingRequest.setMeanOfPayment(meanOfPayments[0])
            } else {
                // Otherwise the last card is preselected; with three saved cards, child 2 and
                // meanOfPayments[2] are chosen.
                val lastIndex = meanOfPayments.size - 1
                val lastCardLayout = cards_layout.getChildAt(lastIndex)
                lastCardLayout.isSelected = true
                bookingRequest.setMeanOfPayment(meanOfPayments[lastIndex])
            }
        }
    }

    private fun formatPhoneNumber() {
        val phoneText = phone.text
        val length = phoneText?.length ?: 0
        // Skipped until applyCountry has created a formatter for a country.
        if (::formatter.isInitialized && length > 0) {
            formatter.clear()
            var following: String? = null
            var last: Char

            // The formatter is cleared and every '+' or digit is fed to it again from the start,
            // so the last returned string is the whole number formatted; spaces, dashes and other
            // characters are dropped first.
            for (i in 0 until length) {
                last = phoneText.toString()[i]
                if (last == '+' || Character.isDigit(last)) {
                    following = formatter.inputDigit(last)
                }
            }
            following?.let {
                // setText fires afterTextChanged again, which calls this method again; the trimmed
                // comparison makes that second pass leave the text alone, so the loop stops.
                if (phone.text.toString().trim() != it.trim()) {
                    phone.setText(it)
                    // Puts the cursor at the end, because the formatted text can be longer or
                    // shorter than what was typed.
                    phone.setSelection(it.length)
                }
            }
        }
    }

    private fun setupPhoneField() {
        flagContainer.setOnClickListener(this)

        SessionHelper.getUser(this)?.let {
            // Prefilled before the watcher is attached, so this text does not trigger country
            // detection.
            phone.setText(it.phone)
            // The newsletter opt-in row is offered only to users not already subscribed;
            // submitPayment reads this visibility.
            layoutAcceptMails.visibility = if (!it.newsletter) View.VISIBLE else View.GONE
        }

        phone.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(sequence: CharSequence, start: Int, before: Int, count: Int) {}
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(editable: Editable) {
                if (!TextUtils.isEmpty(languageCode) && ::currentCountry.isInitialized) {
                    val phoneNumberString = editable.toString()
                    try {
                        // languageCode is the default region, used when the number has no leading
                        // '+'; a number with a '+' prefix names its own region.
                        val phoneNumber = phoneUtil.parse(phoneNumberString, languageCode)
                        val countryCode = phoneUtil.getRegionCodeForNumber(phoneNumber)
                        if (countryMap.isNotEmpty()) {
                            // A number whose region is missing from the loaded countries leaves
                            // the current country unchanged.
                            countryMap[countryCode]?.let { newCountry ->

                                if (newCountry.country_iso != currentCountry.country_iso) {
                                    applyCountry(newCountry)
                                }
                            }
                        }
                    } catch (e: NumberParseException) {
                        // Partial input that cannot be parsed lands here on each keystroke;
                        // formatting and the button check below still run.
                        ErrorLogger.log(this@PaymentActivity, "Error while parse phone number: $phoneNumberString", e)
                    }
                }
                formatPhoneNumber()
                updateValidateButton()
            }
        })
    }

    private fun setupTermsCheckbox() {
        terms_conditions_checkbox.setOnCheckedChangeListener { _, _ -> updateValidateButton() }
        terms_conditions_checkbox.setOnClickListener(this)

        val fulltext = getString(R.string.booking_accept_terms_of_use)
        val subtext = getString(R.string.booking_terms_of_use)

        val builder = SpannableStringBuilder(fulltext)
        val fcs = ForegroundColorSpan(ContextCompat.getColor(this, R.color.colorPrimary))

        // When the translated text does not contain the link text, the checkbox shows plain text
        // with no link.
        val index = fulltext.indexOf(subtext)

        if (index >= 0) {
            builder.setSpan(fcs, index, index + subtext.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
            builder.setSpan(object : ClickableSpan() {
                override fun onClick(view: View) {
                    // Nothing opens when the application has no init data.
                    PriritroApplication.getInstanceOrThrow().getInit()?.let { init ->
                        val url = init.webPagesUrl.help
                        startActivity(WebViewActivity.createIntent(this@PaymentActivity, url, getString(R.string.menu_help)))
                        AnalyticsTracker.trackEvent(this@PaymentActivity, "TermsOfUse")
                    }
                }
            }, index, index + subtext.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            terms_conditions_checkbox.text = builder
        } else {
            terms_conditions_checkbox.text = fulltext
        }
    }

    private fun setupValidateButton() {
        validate.setOnClickListener(this)
        validate.isEnabled = false
    }

    private fun setupGooglePay() {

        // Asks whether the device can pay with either plain or tokenized cards.
        val isReadyToPayJson = IsReadyToPayRequest.newBuilder().run {
            addAllowedPaymentMethod(WalletConstants.PAYMENT_METHOD_CARD)
            addAllowedPaymentMethod(WalletConstants.PAYMENT_METHOD_TOKENIZED_CARD)
            build()
        }

        val request = paymentsClient.isReadyToPay(isReadyToPayJson)
        // On success Google Pay goes into meanOfPayments and its view is inserted at child 0,
        // selected alone, even when saved cards are already shown. When Google Pay is not ready,
        // or an ApiException is thrown, nothing is added.
        request.addOnCompleteListener { task ->
            try {
                if (task.getResult(ApiException::class.java) == true) {
                    val googlePayment = GooglePayPayment()
                    meanOfPayments.addFirst(googlePayment)
                    val cardView = GooglePayView(this, this, googlePayment)
                    val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    cards_layout.addView(cardView, 0, layoutParams)
                    onMeanOfPaymentSelected(cardView, googlePayment)
                }
            } catch (exception: ApiException) {
                Log.e("GooglePlay", "Error init Google Play " + exception.message, exception)
            }

        }
    }

    private fun loadPaymentMethods() {
        // The request runs on the IO scheduler, and the result is delivered on the main thread
        // because it touches views.
        paymentMethodsApi.getPaymentMethods()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleObserver<PaymentMethodsResult> {
                    override fun onSubscribe(disposable: Disposable) {
                        // Kept so onDestroy can dispose it if the activity closes before the
                        // result arrives.
                        paymentMethodsLoading = disposable
                    }

                    override fun onSuccess(paymentMethodResult: PaymentMethodsResult) {
                        // A null list counts as no saved cards.
                        meanOfPayments.addAll(paymentMethodResult.paymentMethods ?: emptyList())
                        paymentMethodsLoaded = true
                        onDataLoaded()
                    }

                    override fun onError(throwable: Throwable) {
                        paymentMethodsLoaded = true
                        onDataLoaded()
                        ErrorLogger.log(this@PaymentActivity, "Problem while getting user's credit cards. ", throwable)
                    }
                })
    }

    private fun loadCountries() {
        CountriesService.loadCountries(object : Callback<CountriesService.CountriesResults> {
            override fun onResponse(call: Call<CountriesService.CountriesResults>, response: Response<CountriesService.CountriesResults>) {
                if (response.isSuccessful) {
                    // A successful response with no body throws here; a failed response leaves
                    // countries uninitialized, which is why onClick checks isInitialized.
                    countries = response.body()!!.countries
                    if (ListUtils.isNotEmpty(countries)) {
                        for (country in countries) {
                            countryMap[country.country_iso] = country
                        }
                    }
                }
                // Set after the map is filled so that onDataLoaded sees the countries.
                countriesLoaded = true
                onDataLoaded()
            }

            override fun onFailure(call: Call<CountriesService.CountriesResults>, throwable: Throwable) {
                countriesLoaded = true
                onDataLoaded()
                ErrorLogger.log(this@PaymentActivity, "Problem while getting the countries. ", throwable)
            }
        })
    }

    private fun submitPayment() {
        showLoader()
        // Only counts the opt-in when its row was shown, that is, when the user was not subscribed
        // already.
        val acceptMail = layoutAcceptMails.visibility == View.VISIBLE && acceptMails.isChecked
        // The newsletter call and the booking use separate presenter instances, and neither waits
        // for the other.
        if (acceptMail) PaymentPresenter(WeakReference(this)).subscribeToNewsletter()
        val spendProcess = PaymentPresenter(WeakReference(this))
        spendProcess.createBooking(bookingRequest, phone.text.toString(), languageCode)
    }

    /**
     * Fallback chain: the current code, then the device locale country if it is empty, then the
     * uppercased language_code resource, then "US". For example, an empty code on a device in "DE"
     * keeps "DE" if countryMap has it; otherwise it tries the resource and then "US".
     */
    private fun initLanguageCode() {
        if (TextUtils.isEmpty(languageCode)) {
            languageCode = Locale.getDefault().country.toUpperCase()
        }

        if (!countryMap.containsKey(languageCode)) {
            languageCode = getString(R.string.language_code).toUpperCase()
        }

        if (!countryMap.containsKey(languageCode)) {
            languageCode = defaultCountryCode
        }

        // If even "US" is missing, as when countries failed to load, the lookup is null and
        // applyCountry does nothing.
        applyCountry(countryMap[languageCode])
    }

    private fun updateValidateButton() {
        // All three must hold: terms checked, a payment method id on the request, and a non-empty
        // phone field.
        val isValid = terms_conditions_checkbox.isChecked && !TextUtils.isEmpty(bookingRequest.paymentMethodId) && !TextUtils.isEmpty(phone.text)
        validate.isEnabled = isValid
    }

    private fun hideKeyboard() {
        inputMethodManager.hideSoftInputFromWindow(phone.windowToken, 0)
    }

    /**
     * Turns the button back on without rechecking the conditions in updateValidateButton; it is
     * used after a failed or cancelled payment step.
     */
    override fun resetValidateButton() {
        loader.visibility = View.INVISIBLE
        validate.isEnabled = true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A fresh Stripe client is built for each result, using the key set up in onCreate.
        val publishableKey = PaymentConfiguration.getInstance().publishableKey
        val stripe = Stripe(applicationContext, publishableKey)

        // Handles the result of the Stripe authentication started in authenticatePayment. Only
        // RequiresConfirmation goes on to confirm the stored bookingPending.
        stripe.onPaymentResult(requestCode, data, object : ApiResultCallback<PaymentIntentResult> {
            override fun onSuccess(result: PaymentIntentResult) {
                val paymentIntent = result.intent
                if (paymentIntent.status == StripeIntent.Status.RequiresConfirmation) {
                    // The booking stored by authenticatePayment is confirmed only after Stripe
                    // reports that authentication finished.
                    PaymentPresenter(WeakReference(this@PaymentActivity)).confirmBooking(bookingPending)
                } else {
                    ErrorLogger.log("Error")
                    resetValidateButton()
                }
            }

            override fun onError(e: Exception) {
                ErrorLogger.log("Error")
                resetValidateButton()
            }
        })
        // A cancelled sheet or screen with no data lands here and re-enables the button.
        if (data == null) {
            resetValidateButton()
            return
        }

        // Result of the Google Pay sheet started in requestGooglePayment
        if (requestCode == 422) {
            when (resultCode) {
                Activity.RESULT_OK -> {
                    val paymentData = PaymentData.getFromIntent(data)
                    val json = paymentData?.toJson()

                    // Turns the Google Pay payment data into a Stripe payment method; its id
                    // becomes the booking's payment method.
                    val paymentMethodCreateParams = PaymentMethodCreateParams.createFromGooglePay(JSONObject(json))
                    stripe.createPaymentMethod(paymentMethodCreateParams, object : ApiResultCallback<com.stripe.android.model.PaymentMethod> {
                        override fun onSuccess(result: com.stripe.android.model.PaymentMethod) {
                            bookingRequest.paymentMethodId = result.id
                            PaymentPresenter(WeakReference(this@PaymentActivity)).bookWithPaymentMethod(bookingRequest)
                        }

                        override fun onError(e: Exception) {
                            ErrorLogger.log("Google Pay failed : " + e.message)
                            resetValidateButton()
                        }
                    })

                }
                AutoResolveHelper.RESULT_ERROR -> {
                    val status = AutoResolveHelper.getStatusFromIntent(data)
                    ErrorLogger.log("Google Pay failed with status $status")
                    resetValidateButton()
                }
                else -> {
                    resetValidateButton()
                }
            }

        }
    }

    override fun onClick(view: View) {
        // Runs for every click handled here, before the view-specific action.
        hideKeyboard()

        when (view.id) {

            R.id.flagContainer -> {
                if (::countries.isInitialized && ListUtils.isNotEmpty(countries)) {
                    val builder = AlertDialog.Builder(this)
                            .setTitle(R.string.country_phone_selection_title)
                            .setSingleChoiceItems(CountryAdapter(countries), -1, countryPickerListener)

                    builder.show()

                    AnalyticsTracker.trackEvent(this, "CountryPicker")
                }
            }

            R.id.validate -> submitPayment()
            R.id.add_credit_card -> AddCardDialogs.show(supportFragmentManager, this)

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment)

        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
        }

        // Stripe is configured here, before authenticatePayment and onActivityResult read the
        // publishable key.
        PriritroApplication.getInstanceOrThrow().getInit()?.let { init ->
            PaymentConfiguration.init(init.thirdPartyIds.stripePublishableKey)
        }

        // Must be assigned before setupPhoneField, because the phone watcher reads this lateinit
        // field.
        languageCode = getString(R.string.language_code)

        setupValidateButton()
        setupTermsCheckbox()
        setupPhoneField()
        // Google Pay is checked while the other loads run, so its view can appear before or after
        // the saved cards.
        setupGooglePay()
        add_credit_card.setOnClickListener(this)

        loadPaymentMethods()
        loadCountries()
    }

    override fun onDestroy() {
        paymentMethodsLoading?.dispose()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onMeanOfPaymentSelected(view: View, meanOfPayment: MeanOfPayment) {
        // Clears every child first, so at most one view stays selected.
        for (i in 0 until cards_layout.childCount) {
            cards_layout.getChildAt(i).isSelected = false
        }

        bookingRequest.setMeanOfPayment(meanOfPayment)
        view.isSelected = true
        hideKeyboard()
    }

    override fun onPaymentMethodAdded(card: PaymentMethod) {
        meanOfPayments.add(card)
        addCardView(card)
        // The new view was appended last, so its child index is size - 1; with Google Pay and two
        // cards, the third card added lands at child 3.
        val paymentMethodLayout = cards_layout.getChildAt(meanOfPayments.size - 1)
        onMeanOfPaymentSelected(paymentMethodLayout, card)
        updateValidateButton()
    }

    private fun addCardView(paymentMethod: PaymentMethod) {
        val meanOfPaymentView: MeanOfPaymentView = CardView(this, this, paymentMethod)
        val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        cards_layout.addView(meanOfPaymentView, params)
    }

    private fun applyCountry(country: CountriesService.Country?) {
        // A null country, such as a missing map entry, leaves the current country, flag and
        // formatter unchanged.
        if (country != null) {
            currentCountry = country
            // Replaces languageCode with the ISO code, so later parsing and the booking use this
            // country.
            languageCode = currentCountry.country_iso

            flag.setImageResource(currentCountry.getDrawableId(this))

            // A new formatter is needed because each AsYouTypeFormatter is bound to one region;
            // the current text is then reformatted with it.
            formatter = phoneUtil.getAsYouTypeFormatter(currentCountry.country_iso)
            formatPhoneNumber()
        }
    }

    fun requestGooglePayment(request: PaymentDataRequest) {
        // Opens the Google Pay sheet; its result comes back to onActivityResult under request code
        // 422.
        AutoResolveHelper.resolveTask(
                paymentsClient.loadPaymentData(request),
                this,
                422)
    }

    fun authenticatePayment(bookingResult: BookingService.NewBookingResult, returnUrl: String) {
        // Stored before authentication starts, so the result handler in onActivityResult can
        // confirm this booking.
        bookingPending = bookingResult

        val publishableKey = PaymentConfiguration.getInstance().publishableKey
        val stripe = Stripe(applicationContext, publishableKey)
        // Starts Stripe's authentication with the booking's client secret; the outcome arrives
        // through onActivityResult and stripe.onPaymentResult.
        stripe.authenticatePayment(this, bookingResult.clientSecret)
    }

    override fun getScreenName(): String? = "BookingConfirmation"
}
