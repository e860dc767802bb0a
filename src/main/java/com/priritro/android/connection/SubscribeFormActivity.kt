/*
 * Collects sign-up details, checks them locally, and sends them to LoginService.register on the IO
 * scheduler, handling the result on the main thread. Tapping the city field swaps in a
 * CitySearchFragment on the back stack and hides the form. onPlaceSelected then writes the chosen
 * address as text and stores the Place object in the field's tag, which submitForm later reads.
 * The submit button's enabled state follows the terms checkbox. Clickable spans in the terms and
 * legal texts open web pages or an email chooser. The starting checkbox states come from the
 * extras written by createIntent.
 */
package com.priritro.android.connection

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.RadioGroup
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.Toolbar

import com.google.android.material.textfield.TextInputEditText
import com.priritro.android.R
import com.priritro.android.PriritroApplication
import com.priritro.android.activities.BaseActivity
import com.priritro.android.activities.WebViewActivity
import com.priritro.android.errors.ErrorHandler
import com.priritro.android.helpers.ActivityHelper
import com.priritro.android.models.GooglePlaceSearchResult
import com.priritro.android.storage.SessionStore
import com.priritro.android.ui.search.CitySearchFragment
import com.priritro.android.ui.search.CitySelectionListener

import io.reactivex.SingleObserver

class SubscribeFormActivity : BaseActivity(), CitySelectionListener {

  /**
   * Returns true when at least one field fails, and in that case shows a single alert listing
   * every failing field. submitForm goes ahead only when this returns false.
   */
  private fun validateForm(): Boolean {
    var validationError = false
    val errorMessage = StringBuilder()
    // The message is this header line, then one " - reason" line for each failed field.
    errorMessage.append(getString(R.string.login_incomplete_form_text)).append("\n")

    val firstName = findViewById<TextInputEditText>(R.id.firstName)
    if (firstName.text.isNullOrEmpty()) {
      errorMessage
        .append(" - ")
        .append(getString(R.string.login_incomplete_form_firstname))
        .append("\n")
      validationError = true
    }

    val lastName = findViewById<TextInputEditText>(R.id.lastName)
    if (lastName.text.isNullOrEmpty()) {
      errorMessage
        .append(" - ")
        .append(getString(R.string.login_incomplete_form_lastname))
        .append("\n")
      validationError = true
    }

    val email = findViewById<AutoCompleteTextView>(R.id.email)
    if (email.text.isEmpty()) {
      errorMessage
        .append(" - ")
        .append(getString(R.string.login_incomplete_form_email))
        .append("\n")
      validationError = true
    }

    val init = PriritroApplication.instance.getInit()
    // The minimum comes from the site settings when the init data and its settings are loaded,
    // otherwise it is 5. With a minimum of 8, a 7-character password fails; null text counts as
    // length 0.
    val passwordMinLength = init?.siteSettings?.passwordMinLength ?: 5

    val password = findViewById<TextInputEditText>(R.id.password)
    if ((password.text?.length ?: 0) < passwordMinLength) {
      errorMessage
        .append(" - ")
        .append(getString(R.string.login_incomplete_form_password, passwordMinLength))
        .append("\n")
      validationError = true
    }

    val cityTxt = findViewById<EditText>(R.id.placeAutoCompleteTextView)
    if (cityTxt.text.isEmpty()) {
      errorMessage
        .append(" - ")
        .append(getString(R.string.login_incomplete_form_city))
        .append("\n")
      validationError = true
    }

    if (validationError) {
      //create an alert dialog
      val alert = AlertDialog.Builder(this)
      alert.setTitle(R.string.login_incomplete_form_title)
      // The buffer always ends in a newline here, because the header and every item end with one,
      // so this strips exactly that trailing newline.
      errorMessage.setLength(errorMessage.length - 1)
      alert.setMessage(errorMessage.toString())
      // The listener does nothing, so the button only closes the alert.
      alert.setPositiveButton(R.string.login_incomplete_form_ok, NoOpClickListener)
      alert.show()
    }
    return validationError
  }

  /**
   * Pops the city search fragment pushed by the city field's click handler and shows the form
   * again. Nothing happens once the activity is finishing or destroyed.
   */
  private fun hideSearchFragment() {
    if (!isDestroyed && !isFinishing) {
      val fm = supportFragmentManager
      fm.popBackStack()
      (findViewById<ScrollView>(R.id.scrollView)).visibility = View.VISIBLE
    }
  }

  /**
   * Maps the checked radio button id to the code sent to register. Any other id, including -1 when
   * nothing is checked, gives "OTHER".
   */
  private fun civilityCode(civility: Int): String {
    return when (civility) {
      R.id.mrRadioButton -> "MR"
      R.id.mrsRadioButton -> "MRS"
      else -> "OTHER"
    }
  }

  private fun setupTermsCheckbox() {
    val termsOfUse = getString(R.string.login_creation_terms_of_use)
    val privacyPolicy = getString(R.string.login_creation_privacy_policy)

    // Each link word is inserted into its sentence through the format string, so it appears in the
    // final text where indexOf can find it.
    val termsText = SpannableStringBuilder(
      String.format(getString(R.string.login_creation_terms_of_use_sentence), termsOfUse)
    ).append(" ").append(
      String.format(getString(R.string.login_creation_privacy_policy_sentence), privacyPolicy)
    )

    // Only the first occurrence gets a span. For example, if privacyPolicy starts at 40 and is 14
    // characters long, the span covers 40 to 54. If the word is not found, indexOf gives -1 and no
    // link is added.
    var position = termsText.indexOf(privacyPolicy)

    if (position >= 0) {
      termsText
        .setSpan(object : ClickableSpan() {
          override fun onClick(view: View) {
            val init = PriritroApplication.instance.getInit()
            // The URL is null if the init data or its page URLs are not loaded, and it is passed
            // on unchanged.
            val privacyPoliciesUrl = init?.webPagesUrl?.privacyPolicies

            startActivity(
              WebViewActivity.createIntent(
                this@SubscribeFormActivity,
                privacyPoliciesUrl,
                getString(R.string.privacy_policy_title)
              )
            )
          }
        }, position, position + privacyPolicy.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    position = termsText.indexOf(termsOfUse)
    if (position >= 0) {
      termsText
        .setSpan(object : ClickableSpan() {
          override fun onClick(view: View) {
            val init = PriritroApplication.instance.getInit()
            val termsOfUseUrl = init?.webPagesUrl?.termsOfUse

            startActivity(
              WebViewActivity.createIntent(
                this@SubscribeFormActivity,
                termsOfUseUrl,
                getString(R.string.terms_of_use_title)
              )
            )
          }
        }, position, position + termsOfUse.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    with(findViewById<AppCompatCheckBox>(R.id.acceptTerms)) {
      text = termsText
      // Without LinkMovementMethod, taps on the text would not reach the ClickableSpan handlers.
      movementMethod = LinkMovementMethod.getInstance()
    }

    findViewById<AppCompatCheckBox>(R.id.acceptTerms).apply {
      // Runs on every change, keeping the submit button's enabled state equal to the checkbox
      // state.
      setOnCheckedChangeListener { _, isCheck ->
        this@SubscribeFormActivity.findViewById<Button>(R.id.connectButton).isEnabled = isCheck
      }
    }
  }

  private fun setupLegalMentions() {
    val mentionsText = SpannableString(getString(R.string.opt_in_legal_mention))

    val privacy = getString(R.string.opt_in_legal_mentions_privacy)
    // The mail text is both the text searched for and the recipient address of the email intent.
    val mail = getString(R.string.opt_in_legal_mentions_mail)
    var position = mentionsText.indexOf(privacy)

    if (position >= 0) {
      mentionsText.setSpan(object : ClickableSpan() {
        override fun onClick(view: View) {
          val init = PriritroApplication.instance.getInit()
          val privacyPoliciesUrl = init?.webPagesUrl?.privacyPolicies

          startActivity(
            WebViewActivity.createIntent(
              this@SubscribeFormActivity,
              privacyPoliciesUrl,
              getString(R.string.privacy_policy_title)
            )
          )
        }
      }, position, position + privacy.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    position = mentionsText.indexOf(mail)
    if (position >= 0) {
      mentionsText.setSpan(object : ClickableSpan() {
        override fun onClick(view: View) {
          // ACTION_SEND with the message/rfc822 type offers apps that handle email. If none can
          // take it, the ActivityNotFoundException is caught below and a toast is shown.
          val emailIntent = Intent(android.content.Intent.ACTION_SEND)
          emailIntent.type = "message/rfc822"
          emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, arrayOf<String>(mail))
          try {
            startActivity(Intent.createChooser(emailIntent, null))
          } catch (ex: ActivityNotFoundException) {
            Toast.makeText(this@SubscribeFormActivity, "No email clients found", Toast.LENGTH_SHORT).show()
          }
        }
      }, position, position + mail.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    with(findViewById<TextView>(R.id.legalMentions))
    {
      text = mentionsText
      movementMethod = LinkMovementMethod.getInstance()
    }
  }

  private fun setupClickableTexts() {
    setupTermsCheckbox()
    setupLegalMentions()
  }

  /**
   * The toolbar is installed as the action bar before the !! calls, which rely on supportActionBar
   * being set by that call.
   */
  private fun setupToolbar(title: String) {
    findViewById<Toolbar>(R.id.toolbar).title = title
    setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
    supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    supportActionBar!!.setDisplayShowTitleEnabled(true)
    ActivityHelper.setStatusBarColor(this, Color.BLACK)
  }

  private fun submitForm() {
    // The request is made only when validation reports no errors.
    if (!validateForm()) {
      // The loader stays up until success finishes the activity or onError hides it again.
      showLoader(true)

      val radioGroup = findViewById<RadioGroup>(R.id.civilityRadioGroup)
      val selectedId = radioGroup.checkedRadioButtonId

      LoginService()
        .register(
          this@SubscribeFormActivity,
          civilityCode(selectedId),
          findViewById<TextInputEditText>(R.id.firstName).text.toString(),
          findViewById<TextInputEditText>(R.id.lastName).text.toString(),
          findViewById<EditText>(R.id.placeAutoCompleteTextView).tag as LoginService.RegisterBody.Place,
          findViewById<AutoCompleteTextView>(R.id.email).text.toString(),
          findViewById<TextInputEditText>(R.id.password).text.toString(),
          findViewById<AppCompatCheckBox>(R.id.acceptMails).isChecked,
          true,
          findViewById<TextInputEditText>(R.id.code).text.toString()
        )
        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        .subscribe(object : SingleObserver<LoginService.LoginResult> {
          // Stores the token, reports the logged-in user, sets the success result code for the
          // calling screen, notifies SessionStore, then closes this screen.
          override fun onSuccess(loginResult: LoginService.LoginResult) {
            PriritroApplication.instance.setSessionToken(loginResult.token)
            PriritroApplication.instance.onUserLoggedIn(loginResult.user)
            setResult(ConnectActivity.loginSuccessResultCode())
            SessionStore
              .onUserRegistered(this@SubscribeFormActivity)
            finish()

          }

          override fun onSubscribe(disposable: io.reactivex.disposables.Disposable) {

          }

          // The handler reports the error, and the form is shown again so the user can edit it and
          // resubmit.
          override fun onError(e: Throwable) {
            ErrorHandler.handle(this@SubscribeFormActivity, e)
            showLoader(false)
          }


        })
    }
  }

  /**
   * When showing, the form is made INVISIBLE and keeps its layout space; when hiding, the loader
   * is made GONE and the form visible.
   */
  private fun showLoader(b: Boolean) {
    if (b) {
      findViewById<FrameLayout>(R.id.loader).visibility = View.VISIBLE
      findViewById<ScrollView>(R.id.scrollView).visibility = View.INVISIBLE
    } else {
      findViewById<FrameLayout>(R.id.loader).visibility = View.GONE
      findViewById<ScrollView>(R.id.scrollView).visibility = View.VISIBLE
    }
  }

  override fun getScreenName(): String {
    return "SubscribePririTro"
  }

  override fun onBackPressed() {
    val fm = supportFragmentManager
    // A back stack entry means the city search fragment is open, so back closes it instead of
    // leaving the screen.
    if (fm.backStackEntryCount > 0) {
      hideSearchFragment()
    } else {
      super.onBackPressed()
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_subscribe_form)
    val title = getString(R.string.subscribe_screen_title)
    setupToolbar(title)
    setupClickableTexts()
    // If the extras are missing, both boxes start unchecked. These are set after
    // setupClickableTexts, so a change to acceptTerms also updates the button.
    findViewById<AppCompatCheckBox>(R.id.acceptMails).isChecked = intent.extras?.getBoolean("newsletter") ?: false
    findViewById<AppCompatCheckBox>(R.id.acceptTerms).isChecked = intent.extras?.getBoolean("tos") ?: false
    // Pressing the keyboard's Done action on the code field submits the form just as the button
    // does.
    findViewById<TextInputEditText>(R.id.code).setOnEditorActionListener { _, actionId, _ ->
      return@setOnEditorActionListener if (actionId == EditorInfo.IME_ACTION_DONE) {
        submitForm()
        true
      } else {
        false
      }
    }
    findViewById<Button>(R.id.connectButton).setOnClickListener {
      submitForm()
    }
    findViewById<EditText>(R.id.placeAutoCompleteTextView).setOnClickListener {
      val manager = supportFragmentManager
      val transaction = manager.beginTransaction()
      // Uses the tag "ADDRESS" and is added to the back stack, so onBackPressed and
      // hideSearchFragment can pop it.
      transaction.replace(R.id.fragment_search_city, CitySearchFragment.newInstance(), "ADDRESS")
      transaction.addToBackStack(null)
      transaction.commit()
      (findViewById<ScrollView>(R.id.scrollView)).visibility = View.GONE
    }

  }

  /**
   * Callback from the search fragment. The visible text is the formatted address, while the tag
   * holds the Place that submitForm sends.
   */
  override fun onPlaceSelected(placeFromGP: GooglePlaceSearchResult, place: LoginService.RegisterBody.Place) {
    findViewById<EditText>(R.id.placeAutoCompleteTextView).setText(placeFromGP.formatted_address)
    findViewById<EditText>(R.id.placeAutoCompleteTextView).tag = place
    hideSearchFragment()
  }

  companion object IntentFactory {
    @JvmStatic
    fun createIntent(context: Context, newsletter: Boolean, tos: Boolean): Intent {
      // The extra keys here must match the ones onCreate reads for the two checkboxes.
      return android.content.Intent(context, SubscribeFormActivity::class.java).apply {
        putExtra("newsletter", newsletter)
        putExtra("tos", tos)
      }
    }

  }
}
