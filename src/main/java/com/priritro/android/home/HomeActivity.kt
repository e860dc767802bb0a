/*
 * Runs the home screen. On creation it may launch on-boarding, stretches the toolbar under the
 * status bar, then sets up the search button, rating prompt, tracking, push registration,
 * host-status check and bottom navigation. The bottom navigation swaps HomeFragment,
 * ConversationsFragment or a BookingFragment into the frame, and each swap passes a fixed offset
 * to onAppBarOffsetChanged. That method turns an offset into a 0..1 fraction, which sets the
 * toolbar background alpha, the title's alpha through the shared titleSpan, and whether the search
 * button shows. Geofencing starts only after the on-boarding result returns or when the activity
 * restarts.
 */
package com.priritro.android.home

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.priritro.android.R
import com.priritro.android.PriritroApplication
import com.priritro.android.activities.BaseDrawerActivity
import com.priritro.android.activities.OnBoardingActivity
import com.priritro.android.analytics.events.EventTracker
import com.priritro.android.booking.BookingFragment
import com.priritro.android.conversation.ui.ConversationsFragment
import com.priritro.android.errors.ErrorLogger
import com.priritro.android.event.geo.BaseSearchActivity
import com.priritro.android.geofencing.GeofenceManager
import com.priritro.android.helpers.ActivityHelper
import com.priritro.android.helpers.SessionHelper
import com.priritro.android.push.PushRegistrar
import com.priritro.android.analytics.tracking.AnalyticsTracker
import com.priritro.android.user.User
import com.priritro.android.user.UserDetailsResult
import com.priritro.android.user.UserService
import android.view.animation.AccelerateInterpolator
import android.view.animation.OvershootInterpolator
import com.kobakei.ratethisapp.RateThisApp
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.UUID

/**
 * Also listens to ViewPager page changes and to app-bar offsets reported by HomeFragment.
 * Subclasses can change the rating switch, the flag reset, tab handling and button setup through
 * the open members.
 */
open class HomeActivity : BaseDrawerActivity(),
        ViewPager.OnPageChangeListener,
        HomeFragment.HomeFragmentListener {
    /**
     * Records which side of the 0.9 threshold the last offset fell on, so the show or hide
     * animation starts once per crossing instead of on every offset callback.
     */
    private var fabShown: Boolean = false

    /**
     * Mutated copy of the toolbar background, so changing its alpha does not change other views
     * sharing the same drawable state.
     */
    private lateinit var toolbarBackground: Drawable

    /**
     * One span is reused for every title update. setTitleAlpha sets its alpha and attaches it to a
     * new string.
     */
    private val titleSpan = AlphaForegroundColorSpan(Color.WHITE)

    /**
     * Item id of the visible bottom tab. Selecting that id again does nothing.
     */
    protected var selectedItemId: Int = 0

    override val layoutId: Int
        get() = R.layout.activity_home

    override val toolbarSubtitle: String?
        get() = null

    protected open val isRatingEnabled: Boolean
        get() = true

    override val navigationItemId: Int
        get() = R.id.nav_home

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        showOnboardingIfNeeded()

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbarBackground = toolbar.background.mutate()
        if (!isToolbarFixed) {
            // Extend the toolbar under the status bar.
            val attrs = theme.obtainStyledAttributes(intArrayOf(android.R.attr.actionBarSize))
            // Falls back to 56dp when the theme gives no action bar size. The height then grows by
            // the status bar height, for example 56dp plus 24dp.
            val actionBarSize = attrs.getDimension(0, ActivityHelper.dpToPx(applicationContext, 56f)).toInt()
            attrs.recycle()
            val layoutParams = toolbar.layoutParams
            layoutParams.height = actionBarSize + statusBarHeight
            toolbar.invalidate()
        }

        setupFab()

        showRatingPrompt()
        initTracking()
        resetOnboardingFlag()
        registerPushToken()
        loadHostStatus()
        setupBottomNavigation(savedInstanceState)
        trackAppLaunch()
    }

    /**
     * Clears the user flag on each creation. It is open so subclasses can change it.
     */
    protected open fun resetOnboardingFlag() {
        SessionHelper.setUserFlag(this, false)
    }

    override fun onRestart() {
        super.onRestart()
        startGeofencing()
    }

    override fun setDefaultTitle() {
        setTitle(R.string.app_name)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 12345 is the request code that showOnboardingIfNeeded uses, so geofencing waits until
        // on-boarding returns. Any other code goes to the base class.
        if (requestCode == 12345) {
            // Start geofencing once the on-boarding has been displayed.
            startGeofencing()
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    private fun trackAppLaunch() {
        // Builds a session id of the form android.<millis>.<first nine characters of a random
        // UUID>, which are eight hex digits and a hyphen. A new id is set on each creation.
        val ts = System.currentTimeMillis()
        val uuidPrefix = UUID.randomUUID().toString().substring(0, 9)
        val id = "android.$ts.$uuidPrefix"
        EventTracker.setSessionId(id)
    }

    override fun onBackPressed() {
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START)
        } else {
            super.onBackPressed()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Passes permission results to the manager that startGeofencing created.
        geofenceManager?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    private fun showRatingPrompt() {
        // Nothing is shown when rating is disabled or when the app init or its settings are not
        // loaded. The launch count threshold comes from those settings, and the Rating screen is
        // tracked only when the dialog actually appears.
        if (isRatingEnabled) {
            val init = PriritroApplication.getInstanceOrThrow().getInit()
            val appSettings = init?.appSettings
            if (appSettings != null) {
                val builder = RateThisApp.Config(7, appSettings.launchCountBeforeRating)
                builder.setTitle(R.string.rate_title)
                builder.setMessage(R.string.rate_description)
                builder.setCancelButtonText(R.string.rate_remind_me)
                builder.setNoButtonText(R.string.rate_forget)
                builder.setYesButtonText(R.string.rate_action)
                RateThisApp.init(builder)
                RateThisApp.onCreate(this)
                if (RateThisApp.showRateDialogIfNeeded(this)) {
                    EventTracker.trackScreen(this, "Rating")
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Repeats the host check on each resume. Once the tile is hidden, the check no longer
        // sends a request.
        loadHostStatus()
    }

    private val statusBarHeight: Int
        get() {
            // getIdentifier returns 0 when the platform has no status_bar_height dimension. In
            // that case 24dp is used on API 23 and above, and 25dp below.
            val sizeResourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
            return if (sizeResourceId > 0) {
                resources.getDimensionPixelSize(sizeResourceId)
            } else ActivityHelper.dpToPx(applicationContext, if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) 24f else 25f).toInt()
        }

    override val isToolbarFixed: Boolean
        get() = false

    override fun hookLifecycle() {

    }

    open fun setupBottomNavigation(savedInstanceState: Bundle?) {
        // HomeFragment is added only on first creation. After a recreation the fragment manager
        // restores the frame itself.
        if (savedInstanceState == null) {
            val fragmentManager = supportFragmentManager
            val transaction = fragmentManager.beginTransaction()
            transaction.replace(R.id.frame, HomeFragment(), "Home")
            transaction.commit()
            selectedItemId = R.id.action_home
        }
        // Offset 0 over base 100 gives fraction 0: the toolbar and title are transparent and the
        // search button stays hidden.
        onAppBarOffsetChanged(0, 100f)

        val bottomNavigationView = findViewById<BottomNavigationView>(R.id.bottomNavigation)
        bottomNavigationView.setOnNavigationItemSelectedListener(object : BottomNavigationView.OnNavigationItemSelectedListener {
            override fun onNavigationItemSelected(menuItem: MenuItem): Boolean {
                // Selecting the current tab again is consumed without a transaction.
                if (menuItem.itemId == selectedItemId) {
                    return true
                }

                val fragmentManager = supportFragmentManager
                val transaction = fragmentManager.beginTransaction()

                when (menuItem.itemId) {
                    R.id.action_home -> {
                        transaction.replace(R.id.frame, HomeFragment(), "Home")
                        onAppBarOffsetChanged(0, 100f)
                    }
                    R.id.action_messages -> {
                        transaction.replace(R.id.frame, ConversationsFragment(), "Conversations")
                        // Offset 10 over base 1 gives 10 / 0.8 = 12.5, capped at 1, so the toolbar
                        // and title become opaque.
                        onAppBarOffsetChanged(10, 1f)
                    }
                    else -> {
                        // A new BookingFragment replaces any earlier one. The field keeps it so
                        // onTabSelected can refresh it.
                        bookingFragment = BookingFragment.newInstance(false)
                        if (bookingFragment != null) {
                            transaction.replace(R.id.frame, bookingFragment!!, "Bookings")
                        }
                        onAppBarOffsetChanged(10, 1f)
                    }
                }
                // The list tabs start below the toolbar; the home tab's header stays under it.
                findViewById<View>(R.id.frame).setPadding(0, if (menuItem.itemId == R.id.action_home) 0 else toolbar.layoutParams.height, 0, 0)
                selectedItemId = menuItem.itemId
                // Runs after the offset update, so a tab switch ends by hiding the search button
                // if it is enabled.
                animateFab(false)
                // Allows the commit even after the activity has saved its state; the change may be
                // lost if the activity is later restored from that state.
                transaction.commitAllowingStateLoss()
                return true
            }
        })
    }
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    override fun onPageSelected(position: Int) {
        onTabSelected(position)
    }

    /**
     * Page 0 tracks Home, page 1 refreshes the booking fragment when one exists, and page 2 tracks
     * ConversationsGuest. Other positions do nothing.
     */
    protected open fun onTabSelected(position: Int) {
        when (position) {
            0 -> EventTracker.trackScreen(this, "Home")
            1 -> if (bookingFragment != null) {
                bookingFragment!!.refresh()
            }
            2 -> EventTracker.trackScreen(this, "ConversationsGuest")

        }
    }

    override fun onPageScrollStateChanged(state: Int) {}

    override fun onAppBarOffsetChanged(offset: Int, baseHeight: Float) {
        // Divides the absolute offset by 80% of baseHeight and caps the result at 1. For example,
        // offset 40 with base 100 gives 40 / 80 = 0.5.
        val normalizedOffset = Math.min(Math.abs(offset) / (baseHeight * 0.8f), 1f)
        setToolbarAlpha(normalizedOffset)
        setTitleAlpha(title.toString(),
                normalizedOffset)
        // The search button animates only when the fraction crosses 0.9 in either direction.
        // fabShown stops repeat calls while the fraction stays on one side.
        if (normalizedOffset >= 0.9f && !fabShown) {
            fabShown = true
            animateFab(true)
        } else if (normalizedOffset < 0.9f && fabShown) {
            fabShown = false
            animateFab(false)
        }
    }

    open fun setupFab() {

        // Tapping the button opens the search screen.
        findViewById<FloatingActionButton>(R.id.fab).setOnClickListener(
                View.OnClickListener {
                val intent = BaseSearchActivity.createIntent(this)
                startActivity(intent)
            })

        // The button starts enabled, so this call hides and disables it until the fraction reaches
        // 0.9.
        animateFab(false)
    }

    private fun registerPushToken() {
        // With a stored user, the token is registered under the user's id. Without one, it is
        // unregistered.
        if (SessionHelper.isPushRegistrationDisabled(this)) return

        val user = SessionHelper.getUser(this)
        if (user != null) {
            PushRegistrar.registerUser(applicationContext, user.id)
        } else {
            PushRegistrar.unregisterUser(applicationContext)
        }
    }

    private fun loadHostStatus() {
        val becomeHostTile = findViewById<View>(R.id.becomeHostTile)
        // The request runs only while the tile is on screen and the user is logged in.
        if (isVisible(becomeHostTile) && !needsLogin()) {
            // Fetches on the io scheduler and delivers the result on the main thread, where the
            // tile can be changed.
            UserService.currentUser()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleObserver<UserDetailsResult> {
                    override fun onSubscribe(d: Disposable) {}

                    override fun onSuccess(userDetailsResult: UserDetailsResult) {

                        // Stores the fresh profile in the session before the host check.
                        saveUser(userDetailsResult.user)
                        if (userDetailsResult.user.isHost) {
                            // Non-null here, since isVisible returns true only for a non-null
                            // view. Once the tile is GONE, later resumes skip the request.
                            becomeHostTile!!.visibility = View.GONE
                        }
                    }

                    override fun onError(e: Throwable) {
                        ErrorLogger.log(this@HomeActivity, "Failed to get the user profile", e)
                    }
                })
        }
    }

    private fun saveUser(user: User) {
        val app = PriritroApplication.getInstanceOrThrow()
        SessionHelper.saveUser(app, user)
    }

    private fun needsLogin(): Boolean {
        val user = SessionHelper.getUser(PriritroApplication.getInstanceOrThrow())
        // Login is needed when there is no session token or no stored user.
        return !PriritroApplication.getInstanceOrThrow().hasSessionToken() || user == null
    }

    private fun isVisible(view: View?): Boolean {
        return view != null && view.visibility == View.VISIBLE
    }

    private fun startGeofencing() {
        // Each call builds a new manager, which replaces the one that receives permission results.
        geofenceManager = GeofenceManager(this)
        geofenceManager.start()
    }

    private fun initTracking() {
        AnalyticsTracker.initialize()
    }

    private fun showOnboardingIfNeeded() {
        val mainActivityIsStartedJustAfterSignUp = SessionHelper.isStartedAfterSignUp(this)
        if (mainActivityIsStartedJustAfterSignUp) {
            with(OnBoardingActivity.createIntent(this, true)) {
                startActivityForResult(this, 12345)
            }
            // Set the flag to false so the on-boarding isn't displayed again.
            SessionHelper.setStartedAfterSignUp(this, false)
        }
    }

    private fun setToolbarAlpha(alpha: Float) {
        // Maps 0..1 to 0..255, truncating, so 0.5 gives 127.
        toolbarBackground.mutate().alpha = (alpha * 255).toInt()
    }

    private fun setTitleAlpha(title: String, alpha: Float) {
        // A new SpannableString lets the same span cover the whole title with the current alpha.
        // The caller's title.toString() drops the previous span first.
        val spannableString = SpannableString(title)
        titleSpan.setAlpha(alpha)
        spannableString.setSpan(titleSpan, 0, spannableString.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        this.title = spannableString
    }

    private fun animateFab(visible: Boolean) {
        // isEnabled doubles as the visibility state: showing sets it to true and hiding sets it to
        // false. A hide request on a disabled button does nothing.
        if (visible && !findViewById<FloatingActionButton>(R.id.fab).isEnabled) {
            findViewById<FloatingActionButton>(R.id.fab).setImageResource(R.drawable.ic_search_white_24dp)
            // Grows from the hidden 0.3 scale and zero alpha back to full size and full alpha over
            // 200 ms, with an overshoot.
            findViewById<FloatingActionButton>(R.id.fab).animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(200).setInterpolator(showInterpolator)
            findViewById<FloatingActionButton>(R.id.fab).isEnabled = true
        } else if (findViewById<FloatingActionButton>(R.id.fab).isEnabled) {
            findViewById<FloatingActionButton>(R.id.fab).animate().alpha(0f).scaleX(0.3f).scaleY(0.3f).setDuration(200).setInterpolator(hideInterpolator)
            findViewById<FloatingActionButton>(R.id.fab).isEnabled = false
        }
    }

    companion object {

        @JvmStatic
        fun createIntent(context: Context): Intent {
            return Intent(context, HomeActivity::class.java)
        }

        /** After a log-out, the guest home starts over. */
        @JvmStatic
        fun onUserLoggedOut() = startHome()

        @JvmStatic
        fun startHome() {
            val app = PriritroApplication.getInstanceOrThrow()
            // Clears the sign-up flag so the new home screen does not launch on-boarding.
            SessionHelper.setStartedAfterSignUp(app, false)
            val intent = Intent(app, HomeActivity::class.java)
            // Starting from the application context needs NEW_TASK. CLEAR_TASK removes every
            // activity in the task, so this home screen becomes the only one.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            app.startActivity(intent)
        }
    }

    /**
     * Set when the bookings tab is chosen; null until then.
     */
    var bookingFragment: BookingFragment? = null

    /**
     * Assigned only by startGeofencing.
     */
    private lateinit var geofenceManager: GeofenceManager
    /**
     * Overshoot is used when showing the search button and acceleration when hiding it.
     */
    private val showInterpolator = OvershootInterpolator()
    private val hideInterpolator = AccelerateInterpolator()
}
