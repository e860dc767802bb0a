/*
 * Runs the log-in screen and, through SubscribeActivity, the sign-up choice screen. Each sign-in
 * path (e-mail form, Facebook, Google, WeChat, Weibo) turns its credentials into a LoginService
 * Single and hands it to login. For a new account on the sign-up screen, login first saves the
 * news-by-e-mail choice; it then tells the application, sets the result and finishes. On the
 * sign-up screen the sign-up view is shown and the social buttons are disabled. Pending log-ins
 * are held in disposables, which onDestroy clears.
 */
package com.priritro.android.connection

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import com.facebook.FacebookCallback
import com.facebook.login.LoginManager
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.priritro.android.PriritroApplication
import com.priritro.android.R
import com.priritro.android.activities.BaseActivity
import com.priritro.android.databinding.ActivityConnectBinding
import com.priritro.android.errors.ErrorHandler
import com.priritro.android.user.UserService
import com.sina.weibo.sdk.auth.WbAuthHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import com.facebook.login.LoginResult as FacebookLoginResult

/**
 * The shared connect screen of the log-in (LoginActivity) and sign-up choice (SubscribeActivity)
 * screens: Facebook, Google, WeChat and Weibo sign-in, and for the log-in the e-mail form and
 * the lost password. A success logs the user in and ends the screen with resultLoggedIn, or
 * resultSignedUp when the account was just created.
 */
open class ConnectActivity : BaseActivity() {
    lateinit var binding: ActivityConnectBinding
    private val disposables = CompositeDisposable()
    /**
     * Set by onAcceptMailsChanged; it is read only for an account just created from the sign-up
     * screen.
     */
    private var acceptMails = false

    open fun getTitleResource(): Int = R.string.login_screen_title

    /** The sign-up by e-mail button; only the sign-up choice screen offers it. */
    open fun subscribeByMail(view: View) {
    }

    fun onAcceptMailsChanged(accept: Boolean) {
        acceptMails = accept
    }

    /**
     * The sign-up choice screen is the SubscribeActivity subclass; every other instance counts as
     * the log-in screen.
     */
    private fun isSignUp() = this is SubscribeActivity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityConnectBinding.inflate(layoutInflater)
        setContentView(binding.root)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setTitle(getTitleResource())
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        findViewById<View>(R.id.signUpView).visibility = if (isSignUp()) View.VISIBLE else View.GONE
        for (id in intArrayOf(R.id.loginFacebook, R.id.loginGoogle, R.id.wechatConnect, R.id.weiboButton)) {
            findViewById<View>(id).isEnabled = !isSignUp()
        }

        binding.loginButton.setOnClickListener { loginWithEmail() }
        binding.lostPasswordButton.setOnClickListener { requestPasswordRenewal() }
        // Facebook's result goes through this callback on LoginManager. A token starts a log-in, a
        // cancel does nothing, and an error is shown.
        LoginManager.getInstance().registerCallback(object : FacebookCallback<FacebookLoginResult> {
            override fun onSuccess(result: FacebookLoginResult) = login(LoginService.loginWithFacebook(null, result.accessToken))
            override fun onCancel() {}
            override fun onError(error: Exception) = ErrorHandler.handle(this@ConnectActivity, error)
        })
        findViewById<View>(R.id.loginFacebook).setOnClickListener {
            LoginManager.getInstance().logInWithReadPermissions(this, listOf("email", "public_profile"))
        }
        findViewById<View>(R.id.loginGoogle).setOnClickListener {
            val options = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build()
            // The account comes back in onActivityResult under GOOGLE_SIGN_IN.
            startActivityForResult(GoogleSignIn.getClient(this, options).signInIntent, GOOGLE_SIGN_IN)
        }
        findViewById<View>(R.id.wechatConnect).setOnClickListener {
            // The code WeChat returns for the userinfo scope is passed to loginWithWeChat.
            WXAPIFactory.createWXAPI(this, getString(R.string.wechat_app_id))
                .sendAuthReq("snsapi_userinfo") { code -> login(LoginService.loginWithWeChat(null, code)) }
        }
        findViewById<View>(R.id.weiboButton).setOnClickListener {
            WbAuthHandler(this).authorize { token -> login(LoginService.loginWithWeibo(null, token)) }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other request codes are left to the superclass, and a null token starts nothing.
        if (requestCode == GOOGLE_SIGN_IN) {
            GoogleSignIn.getIdTokenFromIntent(data)?.let { login(LoginService.loginWithGoogle(it)) }
        }
    }

    override fun onDestroy() {
        // Disposing pending log-ins keeps their results from reaching a destroyed screen.
        disposables.clear()
        super.onDestroy()
    }

    /**
     * The view must be an EditText; trimming makes a field holding only spaces count as empty
     * below.
     */
    private fun text(view: View) = (view as EditText).text.toString().trim()

    private fun loginWithEmail() {
        val email = text(binding.emailField)
        val password = text(binding.passwordField)
        // Both fields are required: if either is empty, a dialog says so and nothing is sent.
        if (email.isEmpty() || password.isEmpty()) {
            AlertDialog.Builder(this)
                .setTitle(R.string.login_incomplete_form_title)
                .setMessage(R.string.login_empty_fields)
                .setPositiveButton(R.string.login_incomplete_form_ok, NoOpClickListener)
                .show()
            return
        }
        login(LoginService.loginWithEmail(email, password))
    }

    private fun requestPasswordRenewal() {
        val email = text(binding.emailField)
        // The renewal needs only the e-mail field; the password is not read.
        if (email.isEmpty()) {
            Toast.makeText(this, R.string.login_incomplete_form_email, Toast.LENGTH_LONG).show()
            return
        }
        LoginService.requestPasswordRenewal(object : Callback<Void> {
            // Handling is posted to the UI thread. A non-success status is wrapped in an
            // HttpException so that ErrorHandler receives it like any other failure.
            override fun onResponse(call: Call<Void>, response: Response<Void>) = runOnUiThread {
                if (response.isSuccessful) {
                    Toast.makeText(this@ConnectActivity, R.string.password_renewal_sent, Toast.LENGTH_LONG).show()
                } else {
                    ErrorHandler.handle(this@ConnectActivity, retrofit2.HttpException(response))
                }
            }

            override fun onFailure(call: Call<Void>, error: Throwable) = runOnUiThread {
                ErrorHandler.handle(this@ConnectActivity, error)
            }
        }, email)
    }

    /**
     * subscribeOn covers the whole chain, so the user update also runs on the io scheduler.
     * Example: a result with created true on the sign-up screen updates the user with acceptMails,
     * passes the original result on and ends with resultSignedUp. The same result on the log-in
     * screen skips the update but still ends with resultSignedUp. Created false always ends with
     * resultLoggedIn.
     */
    private fun login(request: Single<LoginService.LoginResult>) {
        disposables.add(request
            // A new account made from the sign-up choice screen takes its news-by-e-mail choice.
            .flatMap { if (it.created && isSignUp()) UserService.updateUser(it.user, acceptMails).map { _ -> it } else Single.just(it) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                PriritroApplication.instance.onUserLoggedIn(result.user)
                setResult(if (result.created) resultSignedUp else resultLoggedIn)
                finish()
            }, { error -> ErrorHandler.handle(this, error) }))
    }

    /**
     * RESULT_FIRST_USER is the first result code free for app use, so neither result clashes with
     * RESULT_OK or RESULT_CANCELED. Both helper functions return resultSignedUp.
     */
    companion object {
        /**
         * Request code matched against the Google sign-in result in onActivityResult.
         */
        private const val GOOGLE_SIGN_IN = 7

        /** The screen's result after a log-in to an existing account. */
        val resultLoggedIn = Activity.RESULT_FIRST_USER

        /** The screen's result after a sign-up (a new account). */
        val resultSignedUp = Activity.RESULT_FIRST_USER + 1

        /** What the sign-up choice screen expects back from the e-mail sign-up form. */
        fun getSuccessResultCode() = resultSignedUp

        /** What the e-mail sign-up form ends with. */
        fun loginSuccessResultCode() = resultSignedUp
    }
}
