/*
 * Shows one event's details screen. It works out which event to show from a deep link, a list of
 * ids, a parcelled event or a single id, loads it through the Koin-injected view model, then binds
 * the header, photos, tabs, menus, reviews, host, map and related events in one pass of bindEvent.
 * Every bind step reads viewModel.event, so setEvent stores the event before bindEvent runs.
 * Reviews start from the list embedded in the event and then page in from offset 2 through an
 * endless horizontal scroll listener. Tabs and the nested scroll view drive each other, and each
 * side's listener is detached during programmatic changes so they don't trigger one another.
 */
package com.priritro.android.event

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.text.Html
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.util.Log
import android.util.Pair
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewTreeObserver
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.databinding.DataBindingUtil
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapFragment
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.CircleOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.tabs.TabLayout
import com.google.android.gms.tagmanager.ContainerHolder
import com.viewpagerindicator.CirclePageIndicator
import com.priritro.android.R
import com.priritro.android.PriritroApplication
import com.priritro.android.activities.OnBoardingActivity
import com.priritro.android.activities.PicturesGalleryActivity
import com.priritro.android.activities.PriritroActivity
import com.priritro.android.adapters.EventsAdapter
import com.priritro.android.adapters.HostEventsAdapter
import com.priritro.android.adapters.NeighbourhoodAdapter
import com.priritro.android.adapters.ReviewsAdapter
import com.priritro.android.analytics.tracking.AnalyticsTracker
import com.priritro.android.booking.BookingActivity
import com.priritro.android.booking.BookingEvent
import com.priritro.android.booking.BookingLight
import com.priritro.android.services.InitService
import com.priritro.android.conversation.Conversation
import com.priritro.android.conversation.detail.ConversationGuestActivity
import com.priritro.android.data.ApiUtils
import com.priritro.android.data.image.ImageService
import com.priritro.android.data.TranslationApi
import com.priritro.android.databinding.ActivityEventDetailsBinding
import com.priritro.android.event.search.filters.date.DateFilter
import com.priritro.android.gallery.PicturePagerAdapter
import com.priritro.android.helpers.ListUtils
import com.priritro.android.helpers.EndlessScrollListener
import com.priritro.android.helpers.BindingHelper
import com.priritro.android.helpers.ActivityHelper
import com.priritro.android.helpers.SessionHelper
import com.priritro.android.host.planning.Planning
import com.priritro.android.models.Init
import com.priritro.android.models.Review
import com.priritro.android.models.ReviewsResponse
import com.priritro.android.errors.ErrorHandler
import com.priritro.android.errors.ErrorLogger
import com.priritro.android.user.UserService
import com.priritro.android.user.UserLight
import com.priritro.android.user.profile.HostProfileActivity
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.util.ArrayList
import java.util.Calendar

/**
 * Implements OnMapReadyCallback so that setupMapFragment can pass the activity itself to
 * getMapAsync and receive the map in onMapReady.
 */
class EventDetailsActivity : PriritroActivity(), OnMapReadyCallback {

    /* Menu tabs */
    private lateinit var mTabLayout: TabLayout
    /**
     * Labelled with the reviews string and added second, so in practice it stands for the reviews
     * section at tab position 1.
     */
    private lateinit var mTabHost: TabLayout.Tab
    private lateinit var mTabEvent: TabLayout.Tab
    private lateinit var mTabLocation: TabLayout.Tab


    /* Translations */
    private var mealTranslated: Boolean = false
    /**
     * Each flag records whether the matching text currently shows its translation; the toggle
     * handlers read it to choose between restoring the original and translating.
     */
    private var hostTranslated: Boolean = false
    private var reviewsTranslated: Boolean = false
    /**
     * Cached translation results. A null or empty value makes the next toggle call the translation
     * service, while a present value is shown again without a request. showCurrentEvent sets both
     * back to null.
     */
    internal var mealTranslation: String? = null
    internal var hostTranslation: String? = null


    /**
     * Id of the shown event. It stays 0 when the intent carries none of the expected extras, and
     * getScreenName reports it.
     */
    private var eventId: Long = 0
    /**
     * Null means not yet checked; checkPlayServices fills it once and onDestroy clears it.
     */
    private var hasPlayServices: Boolean? = null
    /**
     * Kept in a field because scrollToView detaches the scroll listener during its animation and
     * must reattach the same instance.
     */
    private var scrollListener: NestedScrollView.OnScrollChangeListener? = null
    /**
     * Kept so that selectTab can remove it and add it back around programmatic tab selections.
     */
    private var tabSelectedListener: TabLayout.OnTabSelectedListener? = null

    // Navigation between the events of a list
    private var eventIds: LongArray? = null
    /**
     * Index into eventIds; onNextEvent and onPreviousEvent clamp it to the array bounds.
     */
    private var currentIndex: Int = 0

    // Deeplinking
    private var deepLinkToken: String? = null

    /**
     * Assigned in onCreate before any other method reaches views through it.
     */
    lateinit var binding: ActivityEventDetailsBinding

    /**
     * Held so that setupPhotoGallery can pass it as the second shared element of the gallery
     * transition.
     */
    private var indicator: CirclePageIndicator? = null

    /**
     * Found by setupMapFragment; onMapReady uses its view to wait for layout before drawing.
     */
    private var mapFragment: MapFragment? = null
    /**
     * Stays null until onMapReady, and showLocationOnMap does nothing while it is null.
     */
    private var googleMap: GoogleMap? = null

    /**
     * True while the app bar is fully collapsed; the offset listener in setupAppBar writes it and
     * collapseAppBar reads it.
     */
    private var collapsed: Boolean = false

    /**
     * Injected with Koin's viewModel delegate. It holds the current event, invite, overrides and
     * share link that every bind method reads.
     */
    private val viewModel: EventDetailsViewModel by viewModel()

    // Pagination
    private var reviewsOffset = 2
    /**
     * reviewsOffset starts at 2 because paging continues after the reviews embedded in the event.
     * Each successful page adds reviewsPageSize, so requests ask for offsets 2, 12, 22 and so on.
     */
    private var reviewsPageSize = 10

    /**
     * Adapter positions whose review currently shows its translation. The scroll listener checks
     * the first visible position against this list to keep the translate button in step.
     */
    private val expandedReviewPositions: MutableList<Int> = ArrayList()

    /**
     * Created on first use; the maximum number of lines per review comes from an integer resource.
     */
    private val reviewsAdapter: ReviewsAdapter by lazy {
        ReviewsAdapter(maxLines = resources.getInteger(R.integer.event_details_reviews_max_lines))
    }

    /**
     * A single horizontal manager shared by the reviews list and getFirstVisibleReviewPosition, so
     * both see the same positions.
     */
    private val reviewsLayoutManager: LinearLayoutManager by lazy {
        LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
    }

    /*
     * View pager
     */
    private val pageSelectedReceiver = object : BroadcastReceiver() {
        // Moves the header pager to the position in the POSITION extra; a missing extra keeps the
        // current page. registerPageReceiver subscribes it to a local broadcast and onDestroy
        // unregisters it.
        override fun onReceive(context: Context?, intent: Intent?) {
            intent?.let {
                val position = it.getIntExtra("POSITION", binding.photoGallery.currentItem)
                binding.photoGallery.currentItem = position
            }
        }
    }

    /**
     * A click in the neighbourhood or other-events lists opens a new details screen for the
     * clicked event, using the parcelled-event intent.
     */
    private val eventClickListener = EventsAdapter.OnEventClickListener { _, item, _ ->
        startActivity(createIntent(this@EventDetailsActivity, item))
    }

    /**
     * onCreate initialises it only when Google Play services are missing, but onResume, onPause
     * and onDestroy forward to it in every case.
     */
    private val baiduConnector: BaiduEventConnector by lazy {
        BaiduEventConnector()
    }

    /*
     * Scroll listener, loading more reviews when reaching the end of horizontal list
     */
    private val reviewsScrollListener = object : EndlessScrollListener(1) {
        // Called by the base listener when the end of the list is reached; loadMoreReviews sets
        // the listener's loading flag before the request and clears it after either outcome.
        override fun onLoadMore() {
            loadMoreReviews()
        }

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            // After each scroll, the translate button is synced with the first visible review. If
            // that review is in expandedReviewPositions, the button shows its translated state;
            // otherwise it shows its original state. For example, scrolling from a translated
            // review at position 3 to an untranslated one at position 4 switches the button back.
            val firstVisibleReviewPosition = getFirstVisibleReviewPosition()
            if (expandedReviewPositions.contains(firstVisibleReviewPosition) && !reviewsTranslated) {
                showReviewsTranslated()
            } else if (!expandedReviewPositions.contains(firstVisibleReviewPosition) && reviewsTranslated) {
                hideReviewsTranslated()
            }
        }
    }


    /**
     * Built from the current id, so eventId 42 gives /events/42; before loadEventFromIntent sets
     * the id, the number is 0.
     */
    override fun getScreenName(): String {
        return "/events/$eventId"
    }

    override fun closeScreen() {
        finish()
    }

    /**
     * A guest without a session token is sent to onboarding instead of the dialog, and the missing
     * login is tracked as NeedLogin.
     */
    fun contactHost(view: View) {
        if (PriritroApplication.instance.hasSessionToken()) {
            showContactHostDialog()
        } else {
            startActivity(OnBoardingActivity.createIntent(this, false))
            AnalyticsTracker.trackEvent(this, "NeedLogin")
        }
    }

    /**
     * On return from the gallery started by setupPhotoGallery, the header pager jumps without
     * animation to the picture last viewed there. Other results, or a null intent, leave the pager
     * unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_GALLERY && resultCode == Activity.RESULT_OK && data != null) {
            val position = data.getIntExtra("POSITION", binding.photoGallery.currentItem)
            binding.photoGallery.setCurrentItem(position, false)
        }
    }

    /**
     * Booking receives a copy of the event whose user carries only the id, first name and last
     * name.
     */
    fun onBooking(view: View) {
        val user = UserLight()
        user.id = viewModel.event.user.id
        user.firstname = viewModel.event.user.firstname
        user.lastname = viewModel.event.user.lastname

        val eventLight = viewModel.event.copy(user = user)
        val conversation = viewModel.getConversation(SessionHelper.getUser(applicationContext))
        val invite = viewModel.invite
        // With an invite, booking opens on the invite's date. It also passes the schedule's
        // booked-seat total as the guest count when a schedule exists, plus the overrides and the
        // invite token. Without an invite, only the event and the conversation are passed.
        if (invite != null) {
            val date = DateFilter(ApiUtils.parseDate(invite.date))
            val guestCount = if (invite.schedule != null) arrayListOf(invite.schedule.bookedSeats.total) else null
            val intent = BookingActivity.createIntent(this, eventLight, conversation, false, date, guestCount, true,
                    overrides = viewModel.overrides, inviteToken = invite.inviteToken)
            startActivity(intent)
        } else {
            val intent = BookingActivity.createIntent(this, eventLight, conversation)
            startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The fallback map connector is initialised before the layout is inflated, and only when
        // Google Play services are unavailable.
        if (!checkPlayServices()) {
            baiduConnector.init(this)
        }

        binding = DataBindingUtil.setContentView(this, R.layout.activity_event_details)
        binding.activity = this
        binding.content.activity = this
        setupToolbar()


        // Order matters here. loadEventFromIntent sets eventId and deepLinkToken, which
        // loadEventById reads. Loading is asynchronous, so the remaining setup runs before the
        // event arrives, and bindEvent fills the views later.
        loadEventFromIntent()
        loadEventById(eventId)
        addLocationView()
        registerPageReceiver()
        setupAppBar()
        setupAppBarVisibility()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.share, menu)
        return true
    }

    override fun onDestroy() {
        // The reviews scroll listener is detached and the page receiver unregistered so that
        // neither outlives the activity. Resetting hasPlayServices forces a fresh availability
        // check next time.
        binding.content.recyclerViewReviews?.removeOnScrollListener(reviewsScrollListener)
        super.onDestroy()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(pageSelectedReceiver)
        baiduConnector.onDestroy()

        hasPlayServices = null
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
            }
            R.id.action_share -> {
                // Sharing happens only when the view model has a link, but the menu item still
                // counts as handled when it has none.
                val link = viewModel.shareUrl
                if (link != null) {
                    val shareIntent = Intent(Intent.ACTION_SEND)
                    shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_event_text, link))
                    shareIntent.type = "text/plain"
                    startActivity(Intent.createChooser(shareIntent, getString(R.string.share_text)))
                }
            }
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    override fun onPause() {
        super.onPause()
        baiduConnector.onPause()
    }

    override fun onRestart() {
        super.onRestart()
    }

    override fun onResume() {
        super.onResume()
        baiduConnector.onResume()
    }

    /**
     * Three cases. A shown translation is swapped back to the original 'event' description. With
     * no cached translation, the description is sent as HTML for translation. A cached translation
     * is shown without a request. Failures are only logged, so the flag stays false and the next
     * tap tries again.
     */
    fun onTranslateEventButtonClicked(view: View) {
        val content = binding.content
        if (mealTranslated) {
            val description = viewModel.event.descriptions?.firstOrNull { it.describes == "event" }?.items?.getOrNull(0)?.body
            BindingHelper.bindDescription(description, content.mealDescription, content.seeMoreMeal)
            content.translateEventButton.setText(R.string.translate_with_google)
            mealTranslated = false
            content.eventTranslatedByGoogleImage.visibility = View.GONE
        } else if (TextUtils.isEmpty(mealTranslation)) {
            // Html.toHtml needs the text as a Spanned buffer; when the view has no editable text,
            // the tap does nothing.
            if (binding.content.mealDescription?.editableText != null) {
                val html = Html.toHtml(content.mealDescription.editableText)
                TranslationApi.translate(html)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : SingleObserver<String> {
                            override fun onSuccess(translation: String) {
                                mealTranslation = translation
                                showMealTranslation()
                            }

                            override fun onError(e: Throwable) {
                                Log.e(TAG, "Google translation failed for: $html", e)
                            }

                            override fun onSubscribe(d: Disposable) {}
                        })
            }
        } else {
            showMealTranslation()
        }
    }

    /**
     * The same three-way toggle as the event description, except that the host text is sent as
     * plain text and the original comes from the user's description.
     */
    fun onTranslateHostButtonClicked(view: View) {
        val content = binding.content
        if (hostTranslated) {
            BindingHelper.bindDescription(viewModel.event.user.description, content.userDescription, content.seeMore)
            content.translateHostButton.setText(R.string.translate_with_google)
            hostTranslated = false
            content.hostTranslatedByGoogle.visibility = View.GONE
        } else if (TextUtils.isEmpty(hostTranslation)) {
            TranslationApi.translate(content.userDescription.text.toString())
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : SingleObserver<String> {
                        override fun onSuccess(translation: String) {
                            hostTranslation = translation
                            showHostTranslation()
                        }

                        override fun onError(e: Throwable) {
                            Log.e(TAG, "Google translation failed for: " + content.userDescription.text, e)
                        }

                        override fun onSubscribe(d: Disposable) {}
                    })
        } else {
            showHostTranslation()
        }
    }

    /**
     * Works on the first visible review. If translations are shown, that review is switched back
     * and its position removed from the list. Otherwise a cached translatedBody is shown at once,
     * or the body is translated first.
     */
    fun onTranslateReviewsButtonClicked(view: View) {
        if (reviewsTranslated) {
            reviewsAdapter.reviews[getFirstVisibleReviewPosition()].displayTranslation = false
            reviewsAdapter.notifyItemChanged(getFirstVisibleReviewPosition())
            expandedReviewPositions.remove(getFirstVisibleReviewPosition())
            hideReviewsTranslated()
        } else if (reviewsAdapter.itemCount > 0) {
            // The position is captured before the request, so the result lands on the review that
            // was visible when tapped, even if the list scrolls in the meantime.
            val position = getFirstVisibleReviewPosition()
            val review = reviewsAdapter.reviews.getOrNull(position)
            if (review?.translatedBody != null) {
                review.displayTranslation = true
                reviewsAdapter.notifyItemChanged(position)
                expandedReviewPositions.add(position)
                showReviewsTranslated()
            } else if (review != null) {
                TranslationApi.translate(review.body)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : SingleObserver<String> {
                            override fun onSuccess(translation: String) {
                                review.translatedBody = translation
                                review.displayTranslation = true
                                reviewsAdapter.notifyItemChanged(position)
                                expandedReviewPositions.add(position)
                                showReviewsTranslated()
                            }

                            override fun onError(e: Throwable) {
                                Log.e(TAG, "Google translation failed for: " + review.body, e)
                            }

                            override fun onSubscribe(d: Disposable) {}
                        })
            }
        }
    }

    /**
     * Fills the summary lines of the event section, hiding each line whose data is missing. It
     * then rebuilds the menu sections and binds the event description.
     */
    private fun bindEventInfo() {
        val guestsInfo = findViewById<TextView>(R.id.guestsInfo)
        val cuisineInfo = findViewById<TextView>(R.id.cuisineInfo)
        val hoursInfo = findViewById<TextView>(R.id.hoursInfo)
        val alcoolInfo = findViewById<TextView>(R.id.alcoolInfo)
        val menuSectionsLayout = findViewById<LinearLayout>(R.id.layoutEventMenu)

        val meal = viewModel.event.meal
        // The guest count shows only when both seat bounds are non-zero; for example, minSeats 2
        // with maxSeats 0 hides the line. With a meal name, the name plus a space is inserted and
        // bolded together with the two numbers.
        if (meal != null && viewModel.event.minSeats != 0 && viewModel.event.maxSeats != 0) {
            val template = getString(R.string.event_type_guest_count, meal + " ", viewModel.event.minSeats, viewModel.event.maxSeats)
            guestsInfo.text = spannable(template, meal, viewModel.event.minSeats.toString(), viewModel.event.maxSeats.toString())
            guestsInfo.visibility = View.VISIBLE
        } else if (viewModel.event.minSeats != 0 && viewModel.event.maxSeats != 0) {
            // Without a meal the placeholder is empty, and trim removes the whitespace left around
            // it, including any character up to a space.
            val template = getString(R.string.event_type_guest_count, "", viewModel.event.minSeats, viewModel.event.maxSeats).trim { it <= ' ' }
            guestsInfo.text = spannable(template, viewModel.event.minSeats.toString(), viewModel.event.maxSeats.toString())
            guestsInfo.visibility = View.VISIBLE
        } else {
            guestsInfo.visibility = View.GONE
        }

        val food = viewModel.event.food
        if (food != null) {
            val cuisine = food.title
            val template = getString(R.string.event_cuisine_type)
            // The cuisine and alcohol templates are filled with String.format, and spannable then
            // bolds the inserted value.
            val text = String.format(template, cuisine)
            cuisineInfo.text = spannable(text, cuisine)
            cuisineInfo.visibility = View.VISIBLE
        } else {
            cuisineInfo.visibility = View.GONE
        }

        if (!TextUtils.isEmpty(viewModel.event.beginsAt) && !TextUtils.isEmpty(viewModel.event.endsAt)) {
            val template = getString(R.string.event_begin_end_time, viewModel.event.beginsAt, viewModel.event.endsAt)
            hoursInfo.text = spannable(template, viewModel.event.beginsAt, viewModel.event.endsAt)
            hoursInfo.visibility = View.VISIBLE
        } else {
            hoursInfo.visibility = View.GONE
        }

        val alcoolsList = viewModel.event.getAlcoholsString(this)
        if (!TextUtils.isEmpty(alcoolsList)) {
            val template = getString(R.string.event_alcool)
            val text = String.format(template, alcoolsList)
            alcoolInfo.text = spannable(text, alcoolsList)
            alcoolInfo.visibility = View.VISIBLE
        } else {
            alcoolInfo.visibility = View.GONE
        }

        // Menus
        menuSectionsLayout.removeAllViews()
        // Only 'menu' descriptions that have a title and at least one item become sections, sorted
        // by ascending order. Only the final section is told it is last, which controls its
        // closing separator. The container is emptied first because bindEvent runs again for each
        // loaded event.
        viewModel.event.descriptions?.let { descriptions ->
            val menus = descriptions.filter { it.describes == "menu" && it.title != null && !it.items.isEmpty() }
                    .sortedBy { it.order }

            menus.forEachIndexed { index, menu -> addMenuSection(menuSectionsLayout, menu, index == menus.lastIndex) }
        }

        // Description
        val content = binding.content
        // Uses the body of the first item of the first 'event' description;
        // onTranslateEventButtonClicked restores this same value.
        val description = viewModel.event.descriptions?.firstOrNull { it.describes == "event" }?.items?.getOrNull(0)?.body
        BindingHelper.bindDescription(description, content.mealDescription, content.seeMoreMeal)
    }

    /**
     * Binds the host's name, description and profile lines. A missing properties object binds a
     * null profession, which BindingHelper.bindText receives like any other missing value.
     */
    private fun bindHostInfo() {
        val meetText = findViewById<TextView>(R.id.meet)
        meetText.text = getString(R.string.event_host_title, viewModel.event.user.firstname)

        val content = binding.content
        BindingHelper.bindDescription(viewModel.event.user.description, content.userDescription, content.seeMore)

        val userBirthday = findViewById<TextView>(R.id.userBirthday)
        val userLanguages = findViewById<TextView>(R.id.userLanguages)
        val userJob = findViewById<TextView>(R.id.userJob)
        val userFriends = findViewById<TextView>(R.id.userFriends)

        BindingHelper.bindText(userBirthday, viewModel.event.user.age)
        BindingHelper.bindText(userLanguages, viewModel.event.user.getLanguages())
        if (viewModel.event.user.properties != null) {
            BindingHelper.bindText(userJob, viewModel.event.user.properties.profession)
        } else {
            BindingHelper.bindText(userJob, null)
        }
        BindingHelper.bindText(userFriends, viewModel.event.hosted_with)
    }

    /**
     * When the event carries reviews, the list is wired to the shared adapter and manager, and the
     * embedded reviews are appended first, before loadMoreReviews adds later pages. An empty or
     * missing list hides the whole section.
     */
    private fun bindReviews() {
        if (ListUtils.isNotEmpty(viewModel.event.reviews)) {
            val ratingBar = findViewById<RatingBar>(R.id.rating2)
            val ratingCount2 = findViewById<TextView>(R.id.ratingCount2)
            BindingHelper.bindRating(viewModel.event.user, ratingBar, ratingCount2)

            binding.content.recyclerViewReviews?.layoutManager = reviewsLayoutManager
            binding.content.recyclerViewReviews?.adapter = reviewsAdapter
            binding.content.recyclerViewReviews?.addOnScrollListener(reviewsScrollListener)
            viewModel.event.reviews?.let { appendReviews(it) }
            binding.content.reviewsSection?.visibility = View.VISIBLE
        } else {
            binding.content.reviewsSection?.visibility = View.GONE
        }
    }

    /**
     * The neighbourhood section appears only for a non-empty list, shown horizontally with the
     * shared event click listener.
     */
    private fun bindSameBlock() {
        val sameBlockSection = findViewById<View>(R.id.sameBlockSection)
        val neighbourhood = viewModel.event.neighbourhood

        if (neighbourhood != null && !neighbourhood.isEmpty()) {
            val sameBlockRecycler = findViewById<RecyclerView>(R.id.sameBlockRecycler)
            sameBlockRecycler.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
            sameBlockRecycler.adapter = NeighbourhoodAdapter(this, viewModel.event.neighbourhood, eventClickListener)
            sameBlockSection.visibility = View.VISIBLE
        } else {
            sameBlockSection.visibility = View.GONE
        }
    }

    private fun bindOtherEvents() {
        val layout = findViewById<View>(R.id.otherEventsSection)

        val user = viewModel.event.user
        // More than one event is required because the host's list includes this one, which
        // getEventsExcept leaves out; a host with exactly one event shows no section.
        if (user.events != null && user.events.size > 1) {
            val title = findViewById<TextView>(R.id.otherEventsTitle)
            title.text = getString(R.string.other_meals_by_same_host, user.firstname)

            val mealsList = findViewById<RecyclerView>(R.id.otherMealsList)
            mealsList.setLayoutManager(LinearLayoutManager(this, RecyclerView.VERTICAL, false))
            mealsList.setAdapter(HostEventsAdapter(user.getEventsExcept(viewModel.event), eventClickListener))
            // Fixed size and disabled nested scrolling let this vertical list sit inside the outer
            // scroll view without scrolling on its own.
            mealsList.setHasFixedSize(true)
            mealsList.setNestedScrollingEnabled(false)
            layout.visibility = View.VISIBLE
        } else {
            layout.visibility = View.GONE
        }
    }

    private fun bindToolbarTitle() {
        binding.toolbarTitle.text = getString(R.string.event_at_xxx_place, viewModel.event.user.firstname)
    }

    /**
     * Queries GoogleApiAvailability once and caches the result in hasPlayServices, so the later
     * calls from onCreate, addLocationView and setupLocation all agree.
     */
    private fun checkPlayServices(): Boolean {
        if (hasPlayServices == null) {
            hasPlayServices = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(applicationContext) == ConnectionResult.SUCCESS
        }

        return hasPlayServices!!
    }

    /**
     * Without Google Play services, the connector's map view is placed in the fallback container;
     * with them, setupLocation hides that container later.
     */
    private fun addLocationView() {
        if (!checkPlayServices()) {
            binding.content.baiduMapContainer?.addView(baiduConnector.createMapView(this))
        }
    }

    private fun showReviewsTranslated() {
        reviewsTranslated = true
        binding.content.reviewsTranslatedByGoogle?.visibility = View.VISIBLE
        binding.content.translateReviewsButton?.setText(R.string.show_original)
    }

    /**
     * Prefers the first fully visible review, then the first partly visible one, then the last
     * visible one. With no visible items all three lookups give RecyclerView.NO_POSITION, so the
     * result is -1.
     */
    private fun getFirstVisibleReviewPosition(): Int {
        val position = reviewsLayoutManager.findFirstCompletelyVisibleItemPosition()
        val fallbackPosition = reviewsLayoutManager.findFirstVisibleItemPosition()
        val lastFallbackPosition = reviewsLayoutManager.findLastVisibleItemPosition()
        return if (position != RecyclerView.NO_POSITION) {
            position
        } else if (fallbackPosition != RecyclerView.NO_POSITION) {
            fallbackPosition
        } else {
            lastFallbackPosition
        }
    }

    /**
     * The sources are tried in a fixed order: deep link, id list, parcelled event, single id. If
     * none is present, eventId stays 0.
     */
    private fun loadEventFromIntent() {
        when {
            PriritroActivity.isOpenedFromDeepLink(this) -> {
                // The init request runs asynchronously. The finishing check only sees the state at
                // this moment, and a later init failure ends the screen through
                // showUnexpectedError.
                loadInit()

                if (!this.isFinishing() && !this.isDestroyed()) {
                    eventId = PriritroActivity.getEntityIdFromDeepLink(this)
                    deepLinkToken = getDeepLinkToken(this)
                }
            }
            hasEventList() -> {
                currentIndex = intent.getIntExtra(EXTRA_EVENT_LIST_POSITION, 0)
                // The list position defaults to 0; hasEventList, in the condition just above, has
                // already filled eventIds.
                eventId = eventIds!![currentIndex]
            }
            intent.hasExtra(EXTRA_EVENT) -> {
                // The parcelled event is placed in the view model at once, and loadEventById later
                // replaces it with the loaded one.
                viewModel.event = intent.getParcelableExtra<Parcelable>(EXTRA_EVENT) as EventLight
                eventId = viewModel.event.id
            }
            intent.hasExtra(EXTRA_EVENT_ID) -> {
                eventId = intent.getLongExtra(EXTRA_EVENT_ID, 0)
            }
        }
    }

    /**
     * Returns now and the first day of the month two months ahead. Calendar months count from 0,
     * so the sum can reach 13. November (10) gives 12, mapped to January (0) of next year.
     * December (11) gives 13, mapped to February (1) of next year. March (2) gives May (4) of the
     * same year.
     */
    private fun getCalendarRange(): kotlin.Pair<Calendar, Calendar> {
        val minDate = Calendar.getInstance()
        val maxDate = Calendar.getInstance()
        val computedMonth = minDate.get(Calendar.MONTH) + 2
        var computedYear = minDate.get(Calendar.YEAR)

        val month = when (computedMonth - 11) {
            1 -> {
                computedYear++
                0
            }
            2 -> {
                computedYear++
                1
            }
            else -> computedMonth
        }

        // The day is set to 1 before the month, so moving to a shorter month cannot roll over into
        // the month after it.
        maxDate.set(Calendar.DAY_OF_MONTH, 1)
        maxDate.set(Calendar.MONTH, month)
        maxDate.set(Calendar.YEAR, computedYear)

        return kotlin.Pair(minDate, maxDate)
    }

    /**
     * Shows a message whose dismissal closes the screen; any exception while building or showing
     * the dialog is logged instead of thrown.
     */
    private fun showUnexpectedError() {
        try {
            val dialog = AlertDialog.Builder(this).setMessage(R.string.unexpected_error).show()
            dialog!!.setOnDismissListener { finish() }
        } catch (e: Exception) {
            ErrorLogger.log(this, e.message, e)
        }

    }

    /**
     * An existing conversation with the host opens directly; otherwise a dialog collects a first
     * message, and empty text just closes the dialog. After a successful send, the conversation is
     * looked up again and opened if it now exists. A failure that carries a throwable goes to
     * ErrorHandler.
     */
    private fun showContactHostDialog() {
        val conversation = getConversation(this)
        if (conversation != null) {
            startActivity(ConversationGuestActivity.createIntent(this, conversation))
        } else {
            val dialogView = LayoutInflater.from(applicationContext).inflate(R.layout.view_dialog_message, null)
            AlertDialog.Builder(this).setView(dialogView)
                    .setPositiveButton(R.string.contact_host_button) { dialog, _ ->
                        val text = dialogView.findViewById<EditText>(R.id.editMessage).text.toString()
                        if (!text.isEmpty()) {
                            viewModel.sendMessage(text) {
                                if (it.result != null) {
                                    getConversation(this)?.let { newConversation ->
                                        startActivity(ConversationGuestActivity.createIntent(applicationContext, newConversation))
                                    }
                                } else {
                                    it.error?.throwable?.let { e -> ErrorHandler.handle(this, e) }
                                }
                            }
                        }
                        dialog.dismiss()
                    }
                    .setNegativeButton(android.R.string.cancel) { dialog, _ -> dialog.dismiss() }
                    .create().show()
        }
    }

    /**
     * Each section jump collapses the app bar first, then animates the scroll to the section's y
     * position.
     */
    private fun scrollToEventSection() {
        collapseAppBar()
        val eventDescriptionLayout = binding.content.eventSection
        scrollToView(eventDescriptionLayout)
    }

    private fun scrollToLocationSection() {
        collapseAppBar()
        val locationLayout = binding.content.locationSection
        scrollToView(locationLayout)
    }

    private fun scrollToReviewsSection() {
        collapseAppBar()
        val reviewsLayout = binding.content.reviewsSection
        scrollToView(reviewsLayout)
    }

    /**
     * Runs every bind step against the current viewModel.event. It is called once per loaded
     * event, so each step must cope with running again. It ends by scrolling to the event section.
     */
    private fun bindEvent() {
        bindToolbarTitle()
        bindHeader()
        setupPhotoGallery()
        setupTabs()
        bindEventInfo()
        bindReviews()
        bindHostInfo()
        setupLocation()
        showLocationOnMap()
        bindSameBlock()
        bindOtherEvents()

        val direction = binding.content.eventSection
        scrollToView(direction)
    }

    /*
     * Binding methods
     */

    private fun bindHeader() {
        // Tapping the host image opens that host's profile.
        val profileImage = findViewById<ImageView>(R.id.profile_image)
        ActivityHelper.loadHostImage(viewModel.event, profileImage)
        profileImage.setOnClickListener { startActivity(HostProfileActivity.newIntent(this@EventDetailsActivity, viewModel.event.user)) }

        val eventPlace = findViewById<TextView>(R.id.eventPlace)
        val firstName = viewModel.event.user.firstname
        val placeLabel = getString(R.string.event_at_xxx_place, firstName)

        // The first name, found at its last occurrence in the label, is coloured with the primary
        // colour on the upper-case copy of the label.
        val spannableLabel = SpannableString(placeLabel.toUpperCase())
        val firstNameStartIndex = placeLabel.lastIndexOf(firstName)
        spannableLabel.setSpan(ForegroundColorSpan(ContextCompat.getColor(this, R.color.colorPrimary)),
                firstNameStartIndex,
                firstNameStartIndex + firstName.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        eventPlace.text = spannableLabel

        val eventTitle = findViewById<TextView>(R.id.title)
        eventTitle.text = viewModel.event.title

        val eventPrice = findViewById<TextView>(R.id.price)
        // An override price, when present, replaces the event price; the currency always comes
        // from the event.
        val override = viewModel.overrides
        eventPrice.text = ActivityHelper.formatPrice(override?.price
                        ?: viewModel.event.price,
                    viewModel.event.currency)
        findViewById<View>(R.id.perGuest).visibility = View.VISIBLE
        findViewById<View>(R.id.priceFrom).visibility = View.VISIBLE
        binding.divider.visibility = View.VISIBLE
        // The instant-booking icon is drawn to the left of the price when the event allows instant
        // booking.
        if (viewModel.event.instantBooking) {
            eventPrice.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_instant_booking, 0, 0, 0)
        }

        val eventCity = findViewById<TextView>(R.id.city)
        val place = viewModel.event.place
        if (place != null) {
            // When a place exists, the city shows as the locality, a comma, then the country.
            eventCity.text = place.locality + ", " + place.country
            eventCity.visibility = View.VISIBLE
        }

        val rating = findViewById<RatingBar>(R.id.rating)
        val ratingCount = findViewById<TextView>(R.id.ratingCount)
        BindingHelper.bindRating(viewModel.event.user, rating, ratingCount)

        // Revealing the content and hiding the loader here happens once the header has its data.
        binding.content.nestedScrollView?.visibility = View.VISIBLE
        binding.bottomContainer.visibility = View.VISIBLE
        binding.loaderContainer.visibility = View.GONE
    }

    /**
     * Draws a circle around the event coordinates and centres the camera there. It is called from
     * bindEvent and again from onMapReady, because the map and the event arrive independently and
     * only the later call has both. clear removes the circle drawn for a previous event.
     */
    private fun showLocationOnMap() {
        val place = viewModel.event.place
        if (place?.coordinates != null) {
            googleMap?.let {
                it.clear()

                val position = LatLng(place.coordinates.latitude, place.coordinates.longitude)
                // The radius in metres and the zoom level come from the app's init data,
                // defaulting to 500 and 14 when that data or its map part is missing.
                val radius = PriritroApplication.instance.getInit()?.map?.radius
                        ?: 500
                val zoomLevel = PriritroApplication.instance.getInit()?.map?.zoomLevel
                        ?: 14


                it.addCircle(CircleOptions()
                        .center(position)
                        .radius(radius.toDouble())
                        .fillColor(ContextCompat.getColor(this, R.color.event_details_map_circle))
                        .strokeColor(Color.WHITE))

                it.moveCamera(CameraUpdateFactory.newLatLngZoom(position, zoomLevel.toFloat()))


                Log.d(TAG, "Camera moved")
            }
        }
    }

    /**
     * Tapping a picture opens the full gallery for a result, starting at the current page, so
     * onActivityResult can sync the page on return. On Lollipop and later, the pager and the
     * indicator are shared elements of the transition.
     */
    private fun setupPhotoGallery() {
        val adapter = PicturePagerAdapter(viewModel.event.files, View.OnClickListener { view ->
            val launch = PicturesGalleryActivity.createIntent(this@EventDetailsActivity, viewModel.event, binding.photoGallery.currentItem)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ActivityHelper.prepareTransition(binding.photoGallery)
                view.transitionName = TRANSITION_NAME_IMAGE
                val imagePair = androidx.core.util.Pair.create(binding.photoGallery as View, TRANSITION_NAME_IMAGE)
                val indicatorPair = androidx.core.util.Pair.create<View, String>(indicator, TRANSITION_NAME_PAGER_INDICATOR)

                val options = ActivityOptionsCompat
                        .makeSceneTransitionAnimation(this@EventDetailsActivity, imagePair, indicatorPair)
                ActivityCompat.startActivityForResult(this@EventDetailsActivity, launch, REQUEST_CODE_GALLERY, options.toBundle())
            } else {
                startActivityForResult(launch, REQUEST_CODE_GALLERY)
            }
        }, R.layout.item_pager_picture)
        binding.photoGallery.adapter = adapter


        // The indicator is bound after the adapter is set, so it reads the new page count.
        indicator = findViewById<CirclePageIndicator>(R.id.indicator)
        indicator!!.setViewPager(binding.photoGallery)
        indicator!!.notifyDataSetChanged()
    }


    /**
     * Shows the cached meal translation and switches the button to show-original. Both callers
     * reach it only with a non-empty mealTranslation.
     */
    internal fun showMealTranslation() {
        binding.content.mealDescription?.text = mealTranslation
        binding.content.translateEventButton?.setText(R.string.show_original)
        binding.content.eventTranslatedByGoogleImage?.visibility = View.VISIBLE
        mealTranslated = true
    }

    /**
     * Host counterpart of showMealTranslation, which sets hostTranslated.
     */
    internal fun showHostTranslation() {
        binding.content.userDescription?.text = hostTranslation
        binding.content.translateHostButton?.setText(R.string.show_original)
        binding.content.hostTranslatedByGoogle?.visibility = View.VISIBLE
        hostTranslated = true
    }


    /*
    Tabs
     */

    private fun setupTabs() {
        // bindEvent runs for every loaded event, and the tab-count check keeps tabs and listeners
        // from being added twice.
        mTabLayout = findViewById(R.id.tabLayout)

        if (mTabLayout.getTabCount() > 0) {
            return
        }

        mTabEvent = mTabLayout.newTab().setText(R.string.event_menu_meal)
        mTabLayout.addTab(mTabEvent)

        mTabHost = mTabLayout.newTab().setText(R.string.event_menu_reviews)
        mTabLayout.addTab(mTabHost)

        mTabLocation = mTabLayout.newTab().setText(R.string.event_menu_localisation)
        mTabLayout.addTab(mTabLocation)

        // Tab positions follow the order of addTab: 0 is the event, 1 the reviews, 2 the location.
        tabSelectedListener = object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                when (tab.position) {
                    0 -> scrollToEventSection()
                    1 -> scrollToReviewsSection()
                    2 -> scrollToLocationSection()
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}

            override fun onTabReselected(tab: TabLayout.Tab) {}
        }
        mTabLayout.addOnTabSelectedListener(tabSelectedListener!!)

        // Selects the tab of the section in view. Location wins once the viewport's bottom passes
        // the location section's bottom, or the top reaches the section. For example, a 1000-pixel
        // viewport at scrollY 500 reaches 1500, which is beyond a bottom at 1400. Otherwise the
        // event tab applies above the reviews section and the reviews tab from there down.
        scrollListener = NestedScrollView.OnScrollChangeListener { nestedScrollView, _, scrollY, _, _ ->
            val content = binding.content
            val scrollBottom = nestedScrollView.height + scrollY

            if (scrollBottom > content.locationSection.bottom || scrollY >= content.locationSection.y) {
                if (!mTabLocation.isSelected) {
                    selectTab(mTabLocation)
                }
                return@OnScrollChangeListener
            }


            if (scrollY < content.reviewsSection.y) {
                if (!mTabEvent.isSelected) {
                    selectTab(mTabEvent)
                }
            } else {
                if (!mTabHost.isSelected) {
                    selectTab(mTabHost)
                }
            }
        }

        binding.content.nestedScrollView?.setOnScrollChangeListener(scrollListener)
        // The city label and the rating area jump to their sections the same way the tabs do.
        findViewById<View>(R.id.city).setOnClickListener { scrollToLocationSection() }
        findViewById<View>(R.id.ratingClick).setOnClickListener {
            collapseAppBar()
            val reviewsLayout = binding.content.reviewsSection
            scrollToView(reviewsLayout)
        }
    }

    /**
     * The map screen gets the same reduced copy of the event as booking, with only the user's id
     * and names.
     */
    fun onMapClicked(view: View) {
        val user = UserLight()
        user.id = viewModel.event.user.id
        user.firstname = viewModel.event.user.firstname
        user.lastname = viewModel.event.user.lastname

        val eventLight = viewModel.event.copy(user = user)
        startActivity(EventDetailsMapActivity.createIntent(this, eventLight))
    }

    /**
     * Steps forward and clamps at the last index. With three ids at index 2, the index stays 2 and
     * the same event is reloaded.
     */
    fun onNextEvent(view: View) {
        currentIndex++
        if (currentIndex > eventIds!!.size - 1) {
            currentIndex = eventIds!!.size - 1
        }
        showCurrentEvent()
    }

    /**
     * Steps back and clamps at 0, reloading the first event when already there.
     */
    fun onPreviousEvent(view: View) {
        currentIndex--
        if (currentIndex < 0) {
            currentIndex = 0
        }
        showCurrentEvent()
    }


    /**
     * The default title is turned off; toolbarTitle, which setupAppBar fades, shows the title
     * instead.
     */
    private fun setupToolbar() {
        // Replace toolbar with support toolbar
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
    }

    /**
     * Uses the framework fragment manager because MapFragment is a platform fragment; getMapAsync
     * leads to onMapReady.
     */
    private fun setupMapFragment() {
        mapFragment = fragmentManager.findFragmentById(R.id.map) as MapFragment?
        mapFragment?.getMapAsync(this)
    }

    /**
     * Listens for the gallery's page broadcast for as long as the activity lives.
     */
    private fun registerPageReceiver() {
        LocalBroadcastManager.getInstance(this).registerReceiver(pageSelectedReceiver, IntentFilter("com.priritro.android.eventdetails.viewpager.pageselected"))
    }

    /**
     * With Google Play services, the map fragment is used and the fallback container hidden.
     * Without them, the location section is hidden and the connector shows the place.
     */
    private fun setupLocation() {
        if (checkPlayServices()) {
            // Init map
            setupMapFragment()
            binding.content.baiduMapContainer?.visibility = View.GONE
        } else {
            binding.content.locationSection?.visibility = View.GONE
            baiduConnector.showPlace(viewModel.event.place)
        }
    }

    /*
     *
     * Helpers
     *
     */


    private fun spannable(s: String, vararg subs: String): Spannable {
        // Bolds the first occurrence of each given substring in s and skips any substring that is
        // not found. In 'from 2 to 8' with subs '2' and '8', both digits become bold.
        val result = SpannableString(s)
        for (sub in subs) {
            val start = s.indexOf(sub)
            if (start != -1) {
                result.setSpan(StyleSpan(Typeface.BOLD), start, start + sub.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        return result
    }

    /**
     * Stores the map, turns off its toolbar and waits for the next global layout of the map view
     * before drawing, so the camera moves with the view's real size. The layout listener removes
     * itself, so it runs only once.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        this.googleMap = googleMap

        this.googleMap!!.uiSettings.isMapToolbarEnabled = false

        if (mapFragment != null) {
            val mapView = mapFragment!!.view!!
            //wait for layout to know its real size
            if (mapView.viewTreeObserver.isAlive) {
                mapView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    @SuppressLint("NewApi")
                    override fun onGlobalLayout() {
                        mapView.viewTreeObserver.removeOnGlobalLayoutListener(this)

                        showLocationOnMap()
                    }
                })
            }
        }
    }

    /**
     * Looks up the signed-in user's conversation through the view model; null means none exists
     * yet.
     */
    private fun getConversation(context: Context): Conversation? {
        val user = SessionHelper.getUser(context)
        return viewModel.getConversation(user)
    }

    /**
     * Builds a 160 by 160 avatar URL from the avatar id, or returns the text 'default' when the
     * booking has no user avatar.
     */
    private fun getAvatarUrl(event: BookingEvent): String {
        if (event.user?.avatar != null) {
            return ImageService.getUrlFromDimensions(event.user!!.avatar.id.toString(), 160, 160)
        } else {
            return "default"
        }
    }

    /**
     * Animates the nested scroll view's scrollY to the view's y. The tab-sync scroll listener is
     * removed during the animation, so the tabs don't change at each intermediate position, and it
     * is restored when the animation ends.
     */
    private fun scrollToView(view: View) {
        val y = view.y.toInt()
        Log.d(TAG, "scrollTo $y")
        binding.content.nestedScrollView?.setOnScrollChangeListener(null as NestedScrollView.OnScrollChangeListener?)
        val animator = ObjectAnimator.ofInt(binding.content.nestedScrollView, "scrollY", y)
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                super.onAnimationEnd(animation)
                binding.content.nestedScrollView?.setOnScrollChangeListener(scrollListener)
            }
        })
        animator.start()
    }

    /**
     * Selects a tab without triggering onTabSelected, so syncing the tab from a scroll doesn't
     * start another scroll.
     */
    private fun selectTab(tab: TabLayout.Tab) {
        mTabLayout.removeOnTabSelectedListener(tabSelectedListener!!)
        tab.select()
        mTabLayout.addOnTabSelectedListener(tabSelectedListener!!)
    }

    /**
     * Only failures are acted on: an error shows the unexpected-error dialog, which closes the
     * screen when dismissed, and success is ignored here.
     */
    private fun loadInit() {
        InitService.loadInit()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleObserver<Pair<ContainerHolder?, Init>> {
                    override fun onError(e: Throwable) {
                        showUnexpectedError()
                    }

                    override fun onSuccess(result: Pair<ContainerHolder?, Init>) {}

                    override fun onSubscribe(d: Disposable) {}
                })
    }

    /**
     * With a deep link token, the invite is loaded: its event is bound, the next-events strip is
     * hidden and reviews are paged from offset 2. A null invite leaves the screen as it is.
     * Otherwise the event is loaded by id, followed by its next dates and its reviews.
     */
    private fun loadEventById(eventId: Long) {
        val token = deepLinkToken
        if (token != null) {
            viewModel.loadInvite(token) { invite ->
                if (invite != null) {
                    setEvent(invite.event)
                    binding.layoutNextEvents.visibility = View.GONE
                    setBookings(invite.bookings)

                    reviewsOffset = 2
                    loadMoreReviews()
                }
            }
        } else {
            viewModel.loadEvent(eventId) { results ->
                setEvent(results.event)
                setBookings(results.bookings)
                loadNextEvents(eventId)

                reviewsOffset = 2
                loadMoreReviews()
            }
        }
    }

    /**
     * Requests the planning from today up to the month given by getCalendarRange. It keeps
     * schedules that are open and below maxSeats, and builds one item per schedule with the
     * avatars of bookings on that date. For example, with maxSeats 8, a schedule with 8 booked
     * seats is dropped. A failed request hides the strip.
     */
    private fun loadNextEvents(eventId: Long) {
        val (currentCalendar, endCalendar) = getCalendarRange()
        EventPlanningService.getPlanning(eventId,
                ApiUtils.DATE_FORMAT.format(currentCalendar.time),
                ApiUtils.DATE_FORMAT_MONTH.format(endCalendar.time))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleObserver<Planning> {
                    override fun onSuccess(planning: Planning) {
                        val openSchedules = planning.schedule.filter {
                            it.isOpen() && it.bookedSeats.total < viewModel.event.maxSeats
                        }
                        val bookings = planning.bookings.filter { booking ->
                            openSchedules.map { it.dateString }.contains(booking.date)
                        }
                        val items = openSchedules.map { schedule ->
                            NextEventItem(schedule.dateString,
                                    bookings.filter { it.date == schedule.dateString }.map { getAvatarUrl(it) },
                                    schedule.bookedSeats.total,
                                    viewModel.event.maxSeats,
                                    schedule.getOverride(viewModel.event))
                        }

                        binding.recyclerViewNextEvents.layoutManager = LinearLayoutManager(applicationContext, RecyclerView.HORIZONTAL, false)
                        // A tapped item opens booking on that date, with its seat count and
                        // override; a null item opens booking with the third flag set and no date.
                        binding.recyclerViewNextEvents.adapter = NextEventsAdapter(items) { item ->
                            val user = UserLight()
                            user.id = viewModel.event.user.id
                            user.firstname = viewModel.event.user.firstname
                            user.lastname = viewModel.event.user.lastname

                            val eventLight = viewModel.event.copy(user = user)
                            if (item != null) {
                                startActivity(BookingActivity.createIntent(this@EventDetailsActivity, eventLight,
                                        viewModel.getConversation(SessionHelper.getUser(applicationContext)),
                                        false, DateFilter(ApiUtils.DATE_FORMAT.parse(item.date)),
                                        arrayListOf(item.bookedSeats), overrides = item.override))
                            } else {
                                startActivity(BookingActivity.createIntent(this@EventDetailsActivity, eventLight,
                                        viewModel.getConversation(SessionHelper.getUser(applicationContext)),
                                        true))
                            }
                        }
                        binding.layoutNextEvents.visibility = View.VISIBLE
                    }

                    override fun onError(e: Throwable) {
                        binding.layoutNextEvents.visibility = View.GONE
                    }

                    override fun onSubscribe(d: Disposable) {}
                })
    }

    /**
     * Requests one page of the host's reviews at reviewsOffset. hasMore compares the end of the
     * page with the total: offset 2, size 10 and total 15 give 12 < 15, so paging continues. The
     * offset advances on every success, even when the response lists no reviews.
     */
    private fun loadMoreReviews() {
        reviewsScrollListener.setLoading(true)

        UserService.getReviews(viewModel.event.user.id, reviewsOffset, reviewsPageSize)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleObserver<ReviewsResponse> {
                    override fun onSuccess(response: ReviewsResponse) {
                        response.reviews?.let {
                            val hasMore = response.offset + response.size < response.total
                            appendReviews(it, hasMore)
                            reviewsScrollListener.setHasMore(hasMore)
                        }
                        reviewsOffset += reviewsPageSize
                        reviewsScrollListener.setLoading(false)
                    }

                    override fun onError(e: Throwable) {
                        // The next scroll to the end asks for the page again.
                        reviewsScrollListener.setLoading(false)
                    }

                    override fun onSubscribe(d: Disposable) {}
                })
    }

    /**
     * Collapses with animation only when the app bar is not already collapsed.
     */
    private fun collapseAppBar() {
        if (!collapsed) {
            binding.appBarLayout.setExpanded(false)
        }
    }

    /**
     * Tracks the collapse state and fades the toolbar title. verticalOffset runs from 0 when
     * expanded to minus the scroll range when collapsed. With a trigger of 200 (half is 100) and a
     * range of 300, offset -200 gives alpha 0, -250 gives 0.5 and -300 gives 1. When fully
     * collapsed, alpha is forced to 1 and collapsed is set.
     */
    private fun setupAppBar() {
        val collapsingToolbarLayout = findViewById<CollapsingToolbarLayout>(R.id.collapsingToolbarLayout)
        val appBarLayout = findViewById<AppBarLayout>(R.id.appBarLayout)
        appBarLayout.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            private var scrollRange = -1

            override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
                // The scroll range is read on the first call and kept from then on.
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.totalScrollRange
                }
                // The toolbar title fades in over the second half of the scrim trigger height
                val halfTrigger = collapsingToolbarLayout.scrimVisibleHeightTrigger / 2
                binding.toolbarTitle.alpha = (halfTrigger - scrollRange - verticalOffset).toFloat() / halfTrigger

                if (scrollRange + verticalOffset == 0) {
                    binding.toolbarTitle.alpha = 1.0f
                    collapsed = true
                } else if (collapsed) {
                    collapsed = false
                }
            }
        })
    }

    /**
     * Switches to the event at currentIndex in place. It clears the reviews and the expanded
     * positions, reverts shown translations through their own toggles, drops the cached
     * translations, reloads, scrolls to the top and expands the app bar without animation. An
     * index outside eventIds does nothing.
     */
    private fun showCurrentEvent() {
        eventIds?.getOrNull(currentIndex)?.let {
            eventId = it
            reviewsAdapter.reviews.clear()
            expandedReviewPositions.clear()
            // Each event of the list starts untranslated.
            if (mealTranslated) onTranslateEventButtonClicked(binding.content.translateEventButton)
            if (hostTranslated) onTranslateHostButtonClicked(binding.content.translateHostButton)
            mealTranslation = null
            hostTranslation = null
            loadEventById(it)
            binding.content.nestedScrollView?.requestChildFocus(binding.content.eventSection, binding.content.eventSection)
            binding.content.nestedScrollView?.scrollTo(0, 0)
            binding.appBarLayout.setExpanded(true, false)

            setupAppBarVisibility()
        }
    }

    /**
     * With an id list, both arrows show, except the previous arrow at index 0 and the next arrow
     * at the last index, so a single id hides both. Without a list, the whole navigation layout is
     * removed.
     */
    private fun setupAppBarVisibility() {
        if (hasEventList()) {
            binding.content.textPreviousEvent?.visibility = View.VISIBLE
            binding.content.textNextEvent?.visibility = View.VISIBLE

            if (currentIndex == 0) {
                binding.content.textPreviousEvent?.visibility = View.INVISIBLE
            }
            if (currentIndex == eventIds!!.size - 1) {
                binding.content.textNextEvent?.visibility = View.INVISIBLE
            }
        } else {
            binding.content.layoutEventNavigation?.visibility = View.GONE
        }
    }

    /**
     * Stores the event before binding because every bind method reads viewModel.event.
     */
    private fun setEvent(event: EventLight) {
        viewModel.event = event
        bindEvent()
    }

    private fun hideReviewsTranslated() {
        reviewsTranslated = false
        binding.content.translateReviewsButton?.setText(R.string.translate_with_google)
        binding.content.reviewsTranslatedByGoogle?.visibility = View.GONE
    }

    private fun appendReviews(reviews: List<Review>, hasMore: Boolean = true) {
        reviewsAdapter.addReviews(reviews, hasMore)
    }

    /**
     * Reads the id list from the intent on every call and stores it in eventIds as a side effect;
     * a null or empty array counts as no list.
     */
    private fun hasEventList(): Boolean {
        eventIds = intent.getLongArrayExtra(EXTRA_EVENT_LIST)
        return !isEmptyEventList(eventIds)
    }

    private fun isEmptyEventList(ids: LongArray?): Boolean {
        return if (ids == null) true else ids.isEmpty()
    }

    fun setBookings(bookings: List<BookingLight>?) {

    }

    /**
     * For an ACTION_VIEW intent whose data contains a question mark, takes the value after the
     * last 'token=' up to the next ampersand or the end. For a query ending in
     * '?a=1&token=abc&b=2' it returns 'abc'; the 6 skips the length of 'token='.
     */
    private fun getDeepLinkToken(activity: Activity): String? {
        val intent: Intent = activity.getIntent()
        val action = intent.action
        val data: String? = intent.dataString
        if (Intent.ACTION_VIEW == action && data != null && data.lastIndexOf("?") > -1) {
            val tokenIndex = data.lastIndexOf("token=")
            if(tokenIndex > -1) {
                val ampersandIndex = data.indexOf("&", tokenIndex)
                return data.substring(tokenIndex + 6, if(ampersandIndex > -1) ampersandIndex else data.length)
            }
        }

        return null
    }

    /**
     * Adds a header row for the section, then one body row per item in ascending order. For
     * separators, the last item of the last section hides the section separator, earlier items
     * hide it and show the body separator, and the last item of any other section keeps the
     * layout's defaults. Rows are inflated against the container without attaching, so they get
     * its layout parameters.
     */
    private fun addMenuSection(menuSectionsLayout: LinearLayout, menu: EventDescription, isLast: Boolean) {
        val inflater = LayoutInflater.from(applicationContext)
                .inflate(R.layout.content_event_menu_section, menuSectionsLayout, false) as ConstraintLayout

        inflater.findViewById<TextView>(R.id.textMenuSection).text = menu.title
        menuSectionsLayout.addView(inflater)

        val items = menu.items.sortedBy { it.order }
        items.forEachIndexed { index, item ->
            val bodyInflater = LayoutInflater.from(applicationContext)
                    .inflate(R.layout.content_event_menu_body, menuSectionsLayout, false) as ConstraintLayout

            bodyInflater.findViewById<TextView>(R.id.textMenuBodyTitle).text = item.title
            // The description line is hidden when the item has no body.
            if (item.body != null) {
                bodyInflater.findViewById<TextView>(R.id.textMenuBodyDescription).text = item.body
                bodyInflater.findViewById<TextView>(R.id.textMenuBodyDescription).visibility = View.VISIBLE
            } else {
                bodyInflater.findViewById<TextView>(R.id.textMenuBodyDescription).visibility = View.GONE
            }

            if (index == items.lastIndex && isLast) {
                bodyInflater.findViewById<View>(R.id.separatorSection).visibility = View.GONE
            } else if (index < items.lastIndex) {
                bodyInflater.findViewById<View>(R.id.separatorSection).visibility = View.GONE
                bodyInflater.findViewById<View>(R.id.separatorBody).visibility = View.VISIBLE
            }

            menuSectionsLayout.addView(bodyInflater)
        }
    }

    /**
     * Intent extra keys, transition names and the gallery request code, shared by the intent
     * builders and the handlers above.
     */
    companion object {
        val TAG: String = EventDetailsActivity::class.java.simpleName
        var EXTRA_EVENT = "EVENT"
        var EXTRA_EVENT_ID = "EVENT_ID"
        var EXTRA_EVENT_LIST = "EVENT_LIST"
        var EXTRA_EVENT_LIST_POSITION = "EVENT_LIST_POSITION"
        var TRANSITION_NAME_IMAGE = "image"
        var TRANSITION_NAME_PAGER_INDICATOR = "pager_indicator"
        var REQUEST_CODE_GALLERY = 42

        /**
         * Opens the screen for a single id, which loadEventById fetches.
         */
        fun createIntent(context: Context, eventId: Long): Intent {
            val intent = Intent(context, EventDetailsActivity::class.java)
            intent.putExtra(EXTRA_EVENT_ID, eventId)
            return intent
        }

        /**
         * Passes a parcelled event, which is shown from the view model until the loaded one
         * replaces it.
         */
        fun createIntent(context: Context, event: EventLight): Intent {
            val intent = Intent(context, EventDetailsActivity::class.java)
            intent.putExtra(EXTRA_EVENT, event)
            return intent
        }

        /**
         * Passes the ids as a LongArray plus the starting index, which enables previous and next
         * navigation; the index is used as given.
         */
        fun createIntent(context: Context, eventList: List<Long>, index: Int): Intent {
            val intent = Intent(context, EventDetailsActivity::class.java)
            intent.putExtra(EXTRA_EVENT_LIST_POSITION, index)

            val ids = LongArray(eventList.size)
            var i = 0
            for (id in eventList) {
                ids[i++] = id
            }
            intent.putExtra(EXTRA_EVENT_LIST, ids)
            return intent
        }
    }
}
