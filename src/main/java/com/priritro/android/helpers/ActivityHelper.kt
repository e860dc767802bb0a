/*
 * Formats prices from minor units, loads event and user images through ImageLoader, shows errors
 * as a dialog or a toast, and styles windows. Both price formats use Utils.withCurrency for the
 * currency suffix.
 */
package com.priritro.android.helpers

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.priritro.android.user.UserLight
import androidx.core.content.ContextCompat
import com.priritro.android.R
import com.priritro.android.event.EventLight
import com.priritro.android.models.Currency
import java.math.BigDecimal
import java.util.Locale
import android.util.TypedValue
import android.widget.Toast
import androidx.appcompat.app.AlertDialog

/**
 * Small helpers shared by the screens.
 */
object ActivityHelper {
    /** "25.00 €": prices are in the currency's minor unit (cents for two decimals). */
    @JvmStatic
    fun formatPrice(price: Int, currency: Currency?): String {
        // With no currency there are no decimals and no suffix, so 2500 prints as "2500".
        val decimals = currency?.decimalPoint ?: 0
        // BigDecimal.valueOf(2500, 2) is 25.00, and "%.2f" in the US locale keeps a dot separator,
        // giving "25.00"; the currency's string is then appended after a space.
        return Utils.withCurrency(String.format(Locale.US, "%.${decimals}f", BigDecimal.valueOf(price.toLong(), decimals)), currency)
    }

    /** The plain amount of a price in minor units ("25.00" for 2500 with 2 decimals). */
    @JvmStatic
    fun formatPrice(price: Int, decimals: Int): String =
        BigDecimal.valueOf(price.toLong(), decimals).setScale(decimals).toPlainString()

    /** The window of a screen: the status bar in the app's dark colour. */
    @JvmStatic
    fun setup(activity: Activity) = setStatusBarColor(activity, ContextCompat.getColor(activity, R.color.colorPrimaryDark))

    /**
     * Event images are requested at 200 by 200 and cropped to fill, with the event placeholder
     * shown while they load.
     */
    @JvmStatic
    fun loadEventAvatar(event: EventLight, imageView: ImageView) {
        ImageLoader.with(imageView.context).load(event.getUrlFromDimensions(200, 200))
            .placeholder(R.drawable.img_placeholder_event).centerCrop().into(imageView)
    }

    /** The host's avatar of an event, round. */
    @JvmStatic
    fun loadHostImage(event: EventLight, imageView: ImageView) = loadUserAvatar(event.user, imageView)

    @JvmStatic
    fun loadProfilePicture(user: UserLight?, imageView: ImageView) = loadUserAvatar(user, imageView)

    /**
     * Host and profile images both end here: the user's avatar is circle-cropped over the event
     * placeholder, and a null user loads a null model.
     */
    @JvmStatic
    fun loadUserAvatar(user: UserLight?, imageView: ImageView) {
        ImageLoader.with(imageView.context).load(user?.getAvatar()).placeholder(R.drawable.img_placeholder_event)
            .circleCrop().into(imageView)
    }

    /** Lets a shared view's transition run over the whole window. */
    @JvmStatic
    fun prepareTransition(view: View) {
        (view.parent as? ViewGroup)?.clipChildren = false
    }

    /** An error the user must acknowledge. */
    @JvmStatic
    fun showErrorDialog(context: Context, title: String, message: String) {
        // The OK button has no listener, so it only dismisses the dialog.
        AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton(android.R.string.ok, null).show()
    }

    /** A passing error message. */
    @JvmStatic
    fun showErrorMessage(activity: Activity, title: String, message: String) {
        // The title and message are joined by one space into a single long toast.
        Toast.makeText(activity, "$title $message", Toast.LENGTH_LONG).show()
    }

    @JvmStatic
    fun setStatusBarColor(activity: Activity, color: Int) {
        // Takes a resolved color value, not a resource id.
        activity.window.statusBarColor = color
    }

    @JvmStatic
    fun setOnClickAction(view: View, action: () -> Unit) = view.setOnClickListener { action() }

    /**
     * At a density of 2, 8 dp gives 16 px; the result is not rounded.
     */
    @JvmStatic
    fun dpToPx(context: Context, dp: Float): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics)
}

/** The toolbar's up arrow goes back. */
fun Activity.setupHomeNavigation() =
    findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar).setNavigationOnClickListener { onBackPressed() }
