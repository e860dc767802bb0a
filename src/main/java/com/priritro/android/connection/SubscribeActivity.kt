/*
 * Sign-up screen built on ConnectActivity. onCreate hides the inherited mail connect view, turns
 * two texts into tappable links and shows the mail opt-in checkbox. The terms checkbox sets
 * whether the four social sign-up buttons are enabled, so they change only when it is toggled.
 * Mail sign-up opens SubscribeFormActivity with request code 1 and hides the scroll view.
 * onActivityResult then either passes the success code back and closes, or shows the scroll view
 * again.
 */
package com.priritro.android.connection

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.Button
import android.widget.CompoundButton
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatCheckBox
import com.priritro.android.R
import com.priritro.android.PriritroApplication
import com.priritro.android.activities.WebViewActivity
import com.priritro.android.tracking.events.SignUpMethod
import com.priritro.android.tracking.events.PriritroEventsMgr

class SubscribeActivity : ConnectActivity() {

    /**
     * Each link span is placed where indexOf first finds its phrase in the full text. For example,
     * "See our privacy policy" with the phrase "privacy policy" gets a span over 8 to 22. If a
     * phrase is absent, no link is added but the text still shows.
     */
    private fun setupLegalMentions() {
        val legalMentionsText = SpannableString(getString(R.string.opt_in_legal_mention))
        val mail = getString(R.string.opt_in_legal_mentions_mail)
        val privacyPolicy = getString(R.string.opt_in_legal_mentions_privacy)
        val privacyPolicyIndex = legalMentionsText.indexOf(privacyPolicy)
        if (privacyPolicyIndex >= 0) {
            legalMentionsText.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    // The URL is null when the init data or its web page URLs are missing; it is
                    // passed to createIntent as is.
                    val url = PriritroApplication.instance.getInit()?.webPagesUrl?.privacyPolicies
                    startActivity(WebViewActivity.createIntent(this@SubscribeActivity, url, getString(R.string.privacy_policy_title)))
                }
            }, privacyPolicyIndex, privacyPolicyIndex + privacyPolicy.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        val mailIndex = legalMentionsText.indexOf(mail)
        if (mailIndex >= 0) {
            legalMentionsText.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    // The message/rfc822 type limits the chooser to mail apps, and EXTRA_EMAIL
                    // takes an array of addresses, here holding only the one address.
                    val sendEmailIntent = Intent(Intent.ACTION_SEND)
                    sendEmailIntent.type = "message/rfc822"
                    sendEmailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf(mail))
                    try {
                        // The chooser has no title. If no app can handle the intent, the
                        // ActivityNotFoundException is caught and a toast is shown instead of a
                        // crash.
                        startActivity(Intent.createChooser(sendEmailIntent, null))
                    } catch (ex: ActivityNotFoundException) {
                        Toast.makeText(this@SubscribeActivity, "No email clients found", Toast.LENGTH_SHORT).show()
                    }
                }
            }, mailIndex, mailIndex + mail.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        }

        // LinkMovementMethod is what lets taps reach the ClickableSpan handlers; without it the
        // spans would not respond.
        findViewById<TextView>(R.id.legalMentions).text = legalMentionsText
        findViewById<TextView>(R.id.legalMentions).movementMethod = LinkMovementMethod.getInstance()
        findViewById<TextView>(R.id.legalMentions).visibility = View.VISIBLE
    }

    /**
     * Joins the two formatted sentences with a space in one builder, so both indexOf searches run
     * over the whole combined text and each one links only the first match.
     */
    private fun setupTermsText() {
        val termsOfUse: String = getString(R.string.login_creation_terms_of_use)
        val privacyPolicy: String = getString(R.string.login_creation_privacy_policy)
        val termsOfUseText: String = String.format(getString(R.string.login_creation_terms_of_use_sentence), termsOfUse)
        val builder: SpannableStringBuilder = SpannableStringBuilder(termsOfUseText)
        val privacyPolicyText: String = String.format(getString(R.string.login_creation_privacy_policy_sentence), privacyPolicy)
        builder.append(" $privacyPolicyText")

        val privacyPolicyIndex = builder.indexOf(privacyPolicy)
        if (privacyPolicyIndex >= 0) {
            builder.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    val url = PriritroApplication.instance.getInit()?.webPagesUrl?.privacyPolicies
                    startActivity(WebViewActivity.createIntent(this@SubscribeActivity, url, getString(R.string.privacy_policy_title)))
                }
            }, privacyPolicyIndex, privacyPolicyIndex + privacyPolicy.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        val termsOfUseIndex = builder.indexOf(termsOfUse)
        if (termsOfUseIndex >= 0) {
            builder.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    val url = PriritroApplication.instance.getInit()?.webPagesUrl?.termsOfUse
                    startActivity(WebViewActivity.createIntent(this@SubscribeActivity, url, getString(R.string.terms_of_use_title)))
                }
            }, termsOfUseIndex, termsOfUseIndex + termsOfUse.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        findViewById<AppCompatCheckBox>(R.id.acceptTerms).text = builder
        findViewById<AppCompatCheckBox>(R.id.acceptTerms).movementMethod = LinkMovementMethod.getInstance()
        // Every toggle copies the checked state to the Facebook, Google, WeChat and Weibo buttons.
        findViewById<AppCompatCheckBox>(R.id.acceptTerms).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                findViewById<Button>(R.id.loginFacebook).isEnabled = isChecked
                findViewById<Button>(R.id.loginGoogle).isEnabled = isChecked
                findViewById<Button>(R.id.wechatConnect).isEnabled = isChecked
                findViewById<Button>(R.id.weiboButton).isEnabled = isChecked
            }
        })
    }

    /**
     * Request code 1 matches the one used in subscribeByMail.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1) {
            // On success the same result code is handed back to whoever started this screen before
            // it closes. Any other result, including a cancel, shows the scroll view that
            // subscribeByMail hid.
            if (resultCode == ConnectActivity.getSuccessResultCode()) {
                setResult(resultCode)
                finish()
            } else {
                binding.scrollView.visibility = View.VISIBLE
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Hides the inherited mail connect view.
        binding.connectByMailView.visibility = View.GONE

        setupLegalMentions()
        setupTermsText()

        // Each change of the mail opt-in checkbox is passed to the inherited onAcceptMailsChanged.
        findViewById<AppCompatCheckBox>(R.id.acceptMails).visibility = View.VISIBLE
        findViewById<AppCompatCheckBox>(R.id.acceptMails).setOnCheckedChangeListener { _, isChecked ->
            onAcceptMailsChanged(isChecked)
        }
    }

    override fun getTitleResource(): Int {
        return R.string.subscribe_screen_title
    }

    /**
     * Passes the current mail opt-in and terms checkbox states to the form.
     */
    override fun subscribeByMail(view: View) {
        startActivityForResult(SubscribeFormActivity.createIntent(
                this,
                findViewById<AppCompatCheckBox>(R.id.acceptMails).isChecked,
                findViewById<AppCompatCheckBox>(R.id.acceptTerms).isChecked
        ), 1)
        // Stays hidden until onActivityResult handles request code 1.
        binding.scrollView.visibility = View.INVISIBLE
        PriritroEventsMgr.trackScreenOnSubscribePage(this, SignUpMethod.PRIRITRO)
    }

    /*------------------------------------------------ COMPANION OBJECT ------------------------------------------------*/
    companion object {

        /**
         * JvmStatic lets Java callers use SubscribeActivity.createIntent directly.
         */
        @JvmStatic
        fun createIntent(context: Context) = Intent(context, SubscribeActivity::class.java)

    }

}
