/*
 * Runs a conversation screen for a guest or host subclass. onCreate picks the layout, builds the
 * view model and the subclass's adapter around the same Conversation, and reloads it from the
 * server. refreshConversation swaps in the loaded copy and titles the screen with the other
 * person's first name. The adapter's action buttons call the open click hooks, which do nothing
 * here, and subclasses reach the request calls through getRequestRepository. Network work runs on
 * the io scheduler and is disposed in onDestroy.
 */
package com.priritro.android.conversation.detail

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import com.google.android.material.bottomsheet.BottomSheetBehavior
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.priritro.android.R
import com.priritro.android.activities.BaseActivity
import com.priritro.android.booking.BookingLight
import com.priritro.android.booking.RequestData
import com.priritro.android.booking.RequestRepository
import com.priritro.android.conversation.Conversation
import com.priritro.android.errors.ErrorHandler
import com.priritro.android.event.EventLight
import com.priritro.android.helpers.SessionHelper
import com.priritro.android.user.UserLight
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * A conversation between a guest and a host: its booking or request with the actions on it (the
 * subclass's side), its messages, and a message to send. It comes as "extra_conversation", or by
 * "extra_conversation_id"; it is loaded from the API unless a full one came without
 * "extra_booking_created".
 */
abstract class BaseConversationActivity : BaseActivity() {
    protected lateinit var mViewModel: ConversationViewModel
    protected lateinit var mAdapter: ConversationAdapter
    private val requestRepository = RequestRepository()
    private val disposables = CompositeDisposable()

    protected abstract fun createAdapter(userLight: UserLight): ConversationAdapter

    /**
     * Decides the layout: returning false selects the host layout.
     */
    open fun isGuestConversation() = true

    open fun onEventUpdateClicked(data: RequestData, event: EventLight) {}
    open fun onReviewClicked(b: BookingLight) {}
    open fun onRequestCancelClicked(b: RequestData) {}
    open fun onBookingCancelClicked(b: BookingLight) {}
    open fun onBookingConfirmClicked(b: BookingLight) {}
    open fun onBookClicked(booking: Conversation, withProtection: Boolean) {}
    open fun onOpenDatesClicked(light: EventLight) {}
    open fun onPrivateRequestClicked(data: RequestData, event: EventLight) {}
    open fun onShareInviteClicked(b: EventLight, email: String, data: RequestData) {}

    /** The host's private request sheet. */
    fun getBottomSheetBehavior(): BottomSheetBehavior<*> = BottomSheetBehavior.from(findViewById<View>(R.id.bottomSheet))

    fun getRequestRepository() = requestRepository

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(if (isGuestConversation()) R.layout.activity_conversation else R.layout.activity_conversation_host)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The navigation arrow ends the screen.
        toolbar.setNavigationOnClickListener { finish() }

        val user = SessionHelper.getUser(this)
        // Without either extra, the id defaults to 0.
        val conversation = intent.getParcelableExtra<Conversation>("extra_conversation")
            ?: Conversation(intent.getLongExtra("extra_conversation_id", 0))
        // Returns before mViewModel and mAdapter are set; onDestroy reads neither of them.
        if (user == null) {
            finish()
            return
        }
        mViewModel = ConversationViewModel(conversation)
        mAdapter = createAdapter(user)
        val list = findViewById<RecyclerView>(R.id.recyclerView)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = mAdapter
        findViewById<View>(R.id.sendReply).setOnClickListener { sendReply() }

        // A full conversation is shown at once while the reload runs. After a booking was just
        // created, the passed copy is skipped and the rows wait for the server.
        if (intent.hasExtra("extra_conversation") && !intent.getBooleanExtra("extra_booking_created", false)) {
            mAdapter.setConversation(conversation)
        }
        forceCompleteReloadFromServer()
    }

    override fun onDestroy() {
        // Disposing stops pending loads and sends from reaching the destroyed screen.
        disposables.clear()
        super.onDestroy()
    }

    /** Loads the conversation again and shows it. */
    fun refreshConversation() {
        // Shows no loader itself but hides it on success and on failure, pairing with the
        // showLoader call in forceCompleteReloadFromServer.
        disposables.add(mViewModel.load()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ conversation ->
                hideLoader()
                // The title becomes the other person's first name, or nothing when getInterlocutor
                // gives null.
                supportActionBar?.title = conversation.getInterlocutor(this)?.firstname
                mAdapter.setConversation(conversation)
            }, { error ->
                hideLoader()
                ErrorHandler.handle(this, error)
            }))
    }

    fun forceCompleteReloadFromServer() {
        showLoader()
        refreshConversation()
    }

    fun showLoader() {
        findViewById<View>(R.id.loader).visibility = View.VISIBLE
    }

    fun hideLoader() {
        findViewById<View>(R.id.loader).visibility = View.GONE
    }

    fun showMessage(message: String) = Toast.makeText(this, message, Toast.LENGTH_LONG).show()

    private fun sendReply() {
        val field = findViewById<EditText>(R.id.replyText)
        val message = field.text.toString().trim()
        // A blank or spaces-only reply is ignored.
        if (message.isEmpty()) return
        disposables.add(mViewModel.send(message)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // A redraw is enough because send adds the reply to the view model's Conversation,
                // which is the object handed to the adapter.
                field.setText("")
                mAdapter.notifyDataSetChanged()
            }, { error -> ErrorHandler.handle(this, error) }))
    }
}
