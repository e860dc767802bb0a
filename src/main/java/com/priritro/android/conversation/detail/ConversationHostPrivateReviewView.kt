/*
 * A scrollable form where a host reviews a private booking request: start and end times, guest
 * count, menu changes and price per seat. bind() must run first, because it sets the lateinit
 * request and event and wires every click and text listener. Both time pickers call back into
 * onTimeSet, which uses timeTarget to decide which time to update. Each guest or price change
 * redraws a local total and asks EventScheduleApi for pricing. A counter makes sure only the
 * latest reply is shown. Submit reads the current fields and hands them, with request and endsAt,
 * to the listener.
 */
package com.priritro.android.conversation.detail

import android.app.TimePickerDialog
import android.content.Context
import android.graphics.Typeface
import android.text.Editable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.format.DateFormat
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.TimePicker

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.NestedScrollView

import com.priritro.android.R
import com.priritro.android.booking.RequestData
import com.priritro.android.event.EventLight
import com.priritro.android.event.EventScheduleApi
import com.priritro.android.helpers.ActivityHelper
import com.priritro.android.models.BasePricing

import io.intercom.android.sdk.utilities.SimpleTextWatcher

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import kotlin.math.pow

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The view is its own OnTimeSetListener, so both pickers share one callback; timeTarget is set
 * just before each dialog opens to route the result.
 */
class ConversationHostPrivateReviewView : NestedScrollView, TimePickerDialog.OnTimeSetListener {
    private var submitListener: SubmitListener? = null
    private lateinit var request: RequestData
    private lateinit var event: EventLight
    private lateinit var endsAt: String
    /**
     * "BEGIN" sends the next picked time to the start; any other value, as the "END" used below,
     * sends it to the end.
     */
    private var timeTarget: String = "BEGIN"
    /**
     * Numbers each pricing call; a reply whose captured number no longer equals this counter is
     * stale and is dropped.
     */
    private var pricingRequests = 0
    /**
     * Takes the start from the request, then the date's overrides, then the event, else "19:00".
     * With the HH:mm pattern only hour and minute carry meaning. An unparseable string falls back
     * to the request's parsed date or the current time.
     */
    private val beginsAtDate: Date
        get() {
            return try {
                val sdfH = SimpleDateFormat("HH:mm", Locale.getDefault())
                sdfH.parse(request.beginsAt ?: (event.overrides?.beginsAt ?: event.beginsAt) ?: "19:00")
            } catch (ignored: ParseException) {
                request.parsedDate ?: Date()
            }
        }
    /**
     * An endsAt that cannot be parsed gives the current time, so the end picker then opens at now.
     */
    private val endsAtDate: Date
        get() {
            return try {
                val sdfH = SimpleDateFormat("HH:mm", Locale.getDefault())
                sdfH.parse(endsAt)
            } catch (ignored: ParseException) {
                Date()
            }
        }

    /**
     * The price arrives in minor units and endsAt as the "H:m" string built by this view.
     */
    interface SubmitListener {
        fun onSubmit(
            event: EventLight,
            guests: Int,
            menuChanges: String,
            price: Int,
            request: RequestData,
            endsAt: String
        )
    }

    /**
     * Minutes and hours are stored unpadded, so 9:05 becomes "9:5"; the labels are then redrawn
     * from the getters in the device's time format.
     */
    override fun onTimeSet(view: TimePicker?, hour: Int, minute: Int) {
        if (timeTarget == "BEGIN") {
            // Replacing request with a copy makes the picked start the one passed on at submit.
            request = request.copy(beginsAt = "$hour:$minute")

            val textLabel = findViewById<TextView>(R.id.textHourBeginsAt)
            textLabel.text = DateFormat.getTimeFormat(context)
                .format(beginsAtDate)
        } else {
            endsAt = "$hour:$minute"

            val textLabel = findViewById<TextView>(R.id.textHourEndsAt)
            textLabel.text = DateFormat.getTimeFormat(context)
                .format(endsAtDate)
        }
    }

    /**
     * Each constructor inflates the layout into this view, so the views that bind looks up exist
     * before it is called.
     */
    constructor(context: Context) : super(context) {
        initView(null, 0)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        initView(attrs, defStyle)
    }

    // The price typed, with a point or a comma before its decimals; null when it is not a number.
    private fun parsePrice(text: CharSequence?): Float? = text?.toString()?.replace(',', '.')?.toFloatOrNull()

    // Converts a decimal price into the currency's minor units.
    private fun toMinorUnits(price: Float, decimal: Double): Int =
        (10.0.pow(decimal).toInt() * price).toInt()

    // Ends three hours after the start, or at 23:00 when that would pass midnight.
    private fun initDefaultEndsAt() {
        // For example, a start of 20:30 gives "23:30", while 22:00 plus three hours is hour 1.
        // Hour 1 is not above 22, so the end becomes "23:00". Minutes stay unpadded: 18:05 gives
        // "21:5".
        endsAt = if (request.beginsAt == null) {
            "23:00"
        } else {
            val calBegins = Calendar.getInstance()
            calBegins.time = beginsAtDate

            val calEnds = calBegins.clone() as Calendar
            calEnds.add(Calendar.HOUR_OF_DAY, 3)

            if (calEnds.get(Calendar.HOUR_OF_DAY) > calBegins.get(Calendar.HOUR_OF_DAY)) {
                "${calEnds.get(Calendar.HOUR_OF_DAY)}:${calBegins.get(Calendar.MINUTE)}"
            } else {
                "23:00"
            }
        }
    }

    /**
     * attrs and defStyle are not read; only the layout is inflated.
     */
    private fun initView(attrs: AttributeSet?, defStyle: Int) {
        View.inflate(context, R.layout.host_conversation_private_review, this)
    }

    /**
     * After this, a submit click still runs but reaches no listener.
     */
    fun clearListener() {
        submitListener = null
    }

    fun bind(
        listener: SubmitListener,
        data: RequestData,
        light: EventLight
    ) {
        submitListener = listener

        // Starts from the date's minimum seats, then the request's seats, then 2. The local var is
        // captured by the plus, minus, watcher and submit closures, so it keeps its value between
        // clicks for this binding.
        var guestCount = light.overrides?.minSeats
            ?: (data.seats ?: 2)
        request = data
        event = light

        initDefaultEndsAt()
        // An end time set for the event on this date is the one shown and submitted.
        light.overrides?.endsAt?.let { endsAt = it }

        val beginsAtDisplayable: TextView = findViewById(R.id.textHourBeginsAt)
        // At bind the raw stored strings are shown; only after a pick do the labels use the
        // device's time format.
        beginsAtDisplayable.text =
            data.beginsAt ?: light.overrides?.beginsAt ?: light.beginsAt
        val endsAtDisplayable: TextView = findViewById(R.id.textHourEndsAt)
        endsAtDisplayable.text = this@ConversationHostPrivateReviewView.endsAt

        findViewById<TextView>(R.id.guestsNumber).text =
            context.resources.getQuantityString(
                R.plurals.booking_dietary_guests_count,
                guestCount,
                guestCount
            )

        // Decimal places for the currency, default 2. With 2, a typed 12.5 becomes 100 × 12.5 =
        // 1250 minor units.
        val decimal = light.eventCurrency?.decimalPoint?.toDouble() ?: 2.0

        findViewById<ImageView>(R.id.imageMinus).setOnClickListener {
            // The count stops at zero, which makes the total zero.
            if (guestCount == 0)
                return@setOnClickListener else guestCount--

            findViewById<TextView>(R.id.guestsNumber).text =
                context.resources.getQuantityString(
                    R.plurals.booking_dietary_guests_count,
                    guestCount,
                    guestCount
                )

            parsePrice(findViewById<AppCompatEditText>(R.id.textPricePerSeat).text)?.let {
                updateTotal(light, guestCount, toMinorUnits(it, decimal))
            }
        }

        findViewById<ImageView>(R.id.imagePlus).setOnClickListener {
            // No upper bound is applied to the guest count.
            guestCount++

            findViewById<TextView>(R.id.guestsNumber).text =
                context.resources.getQuantityString(
                    R.plurals.booking_dietary_guests_count,
                    guestCount,
                    guestCount
                )

            parsePrice(findViewById<AppCompatEditText>(R.id.textPricePerSeat).text)?.let {
                updateTotal(light, guestCount, toMinorUnits(it, decimal))
            }
        }

        // The menu-changes field is filled from the event's properties and then hidden, yet submit
        // still reads its text, so the filled value is what gets sent.
        findViewById<AppCompatEditText>(R.id.editMenuChanges).setText(
            light.properties?.get("menu_changes") ?: ""
        )
        findViewById<AppCompatEditText>(R.id.editMenuChanges).visibility = View.GONE

        // Shows the date's override price, else the event price, formatted with the currency's
        // decimals so that parsePrice can read it back.
        findViewById<AppCompatEditText>(R.id.textPricePerSeat).setText(
            ActivityHelper.formatPrice(
                light.overrides?.eventPrice ?: light.eventPrice,
                light.eventCurrency?.decimalPoint ?: 2
            )
        )
        // With no currency, setText receives null.
        findViewById<AppCompatTextView>(R.id.textPriceCurrency).setText(light.eventCurrency?.stringValue)

        findViewById<AppCompatEditText>(R.id.textPricePerSeat).addTextChangedListener(object :
            SimpleTextWatcher() {
            override fun afterTextChanged(text: Editable?) {
                text?.let { textEdit ->
                    // An empty field, or one that is not yet a number, is skipped, so the last
                    // total stays shown.
                    parsePrice(textEdit)?.let {
                        updateTotal(light, guestCount, toMinorUnits(it, decimal))
                    }
                }
            }
        })

        // Draws the first total once at bind, before any edit.
        parsePrice(findViewById<AppCompatEditText>(R.id.textPricePerSeat).text)?.let {
            updateTotal(light, guestCount, toMinorUnits(it, decimal))
        }

        val submitButton: AppCompatButton = findViewById(R.id.buttonSubmit)
        submitButton.setOnClickListener {
            // The price is read from the field as it stands at click time; without one, nothing
            // is sent.
            val pricePerSeat = toMinorUnits(parsePrice(findViewById<AppCompatEditText>(R.id.textPricePerSeat).text)
                                                ?: return@setOnClickListener, decimal)

            submitListener?.onSubmit(
                light,
                guestCount,
                findViewById<AppCompatEditText>(R.id.editMenuChanges).text.toString(),
                pricePerSeat,
                request,
                endsAt
            )
        }

        // The start picker opens at the current start, in 24-hour mode.
        val beginsAt: TextView = findViewById(R.id.textHourBeginsAt)
        beginsAt.setOnClickListener {
            timeTarget = "BEGIN"
            val begins = beginsAtDate
            val cal = Calendar.getInstance()
            cal.time = begins

            val timePickerDialog = TimePickerDialog(
                context, this@ConversationHostPrivateReviewView,
                cal.get(Calendar.HOUR_OF_DAY),
                cal.get(Calendar.MINUTE),
                true
            )
            timePickerDialog.show()
        }

        // This local shadows the endsAt property, which is why the property is reached through
        // this@ elsewhere.
        val endsAt: TextView = findViewById(R.id.textHourEndsAt)
        // The end picker opens at the current end; an end that cannot be parsed opens at now.
        endsAt.setOnClickListener {
            timeTarget = "END"
            val begins = endsAtDate
            val cal = Calendar.getInstance()
            cal.time = begins

            val timePickerDialog = TimePickerDialog(
                context, this@ConversationHostPrivateReviewView,
                cal.get(Calendar.HOUR_OF_DAY),
                cal.get(Calendar.MINUTE),
                true
            )
            timePickerDialog.show()
        }
    }

    /**
     * The total is guests times per-seat minor units, e.g. 4 × 1250 = 5000, formatted for the
     * currency. The colour and bold spans run from where that amount first appears to the end of
     * the text.
     */
    private fun updateTotal(eventLight: EventLight, guestCount: Int, priceMinor: Int) {
        val totalAmountString = ActivityHelper.formatPrice(guestCount * priceMinor, eventLight.eventCurrency)

        val builder = SpannableStringBuilder()
        builder.append(resources.getString(R.string.booking_guest_amount, totalAmountString))

        var start = builder.indexOf(totalAmountString)
        builder.setSpan(
            ForegroundColorSpan(resources.getColor(R.color.charcoal_grey)), start,
            builder.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        builder.setSpan(
            StyleSpan(Typeface.BOLD), start, builder.length,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )

        findViewById<TextView>(R.id.textTotal).text = builder

        // This runs on every guest change and every non-empty price edit; only the latest reply
        // is shown.
        val pricingRequest = ++pricingRequests
        // Only the per-seat minor-unit price is sent; the guest count plays no part in this
        // request.
        EventScheduleApi.fetchPricing(priceMinor, object : Callback<BasePricing?> {
            override fun onResponse(call: Call<BasePricing?>?, response: Response<BasePricing?>?) {
                // The captured number is compared at reply time, so a slower earlier reply cannot
                // overwrite a newer one.
                if (response!!.isSuccessful && pricingRequest == pricingRequests) {
                    // Stops when the per-guest label is not found in this view.
                    if (findViewById<TextView>(R.id.textPricePerGuest) == null)
                        return

                    response.body()?.unitPrice?.let { unitPrice ->
                        findViewById<TextView>(R.id.textPricePerGuest).text =
                            String.format(
                                context.getString(R.string.host_event_edition_full_price_per_guest),
                                ActivityHelper.formatPrice(unitPrice, eventLight.currency)
                            )
                    }
                }
            }

            // A failed call changes nothing, so the per-guest label keeps its last value.
            override fun onFailure(call: Call<BasePricing?>?, t: Throwable?) {

            }
        })
    }
}
