/*
 * Edits or creates one diet profile. It takes an optional DietProfile and a position from the
 * intent built by createIntent. Each time the screen resumes it fetches the diet list and shows it
 * in a RecyclerView through DietDetailAdapter, which is built with the incoming profile. On
 * confirm, the name field and adapter.selectedDiets() form the returned profile. Every exit
 * through confirm or delete calls setResult with RESULT_OK and a "diet" extra. The up button
 * returns RESULT_CANCELED. A failed or empty fetch switches to the empty-state layout.
 */
package com.priritro.android.booking

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.priritro.android.R
import com.priritro.android.activities.BaseActivity
import com.priritro.android.event.search.filters.diet.DietsApi
import com.priritro.android.event.search.filters.diet.DietsResponse
import com.priritro.android.helpers.ActivityHelper

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DietRestrictionsProfilesDetailsActivity : BaseActivity() {

    companion object {
        /**
         * The "diet" and "position" keys must match the ones the lazy properties read back. A null
         * profile makes onConfirmClick build a new DietProfile for the given position.
         */
        fun createIntent(context: Context, dietProfile: DietProfile?, position: Int): Intent {
            val intent = Intent(context, DietRestrictionsProfilesDetailsActivity::class.java)
            intent.putExtra("diet", dietProfile)
            intent.putExtra("position", position)
            return intent
        }
    }

    private val dietProfile: DietProfile? by lazy {
        intent.extras?.getParcelable<DietProfile>("diet")
    }

    private val position: Int by lazy {
        // The !! throws when the intent carries no extras at all. Only onConfirmClick reads this,
        // and only when no profile was passed.
        intent.extras!!.getInt("position")
    }

    /**
     * Created on first access in onCreate, so the incoming profile is resolved before the list is
     * attached.
     */
    private val adapter: DietDetailAdapter by lazy {
        DietDetailAdapter(dietProfile = dietProfile)
    }

    override fun getScreenName(): String {
        return "DietRestrictionsProfilesDetails"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_diet_restrications_profiles_details)
        ActivityHelper.setup(this)
        findViewById<Toolbar>(R.id.toolbar).setTitle(R.string.booking_dietary_profile_title)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(applicationContext)

        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

        findViewById<AppCompatEditText>(R.id.editName).setText(dietProfile?.name)
        findViewById<Button>(R.id.buttonAdd).setOnClickListener {
            onConfirmClick()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.diet_restrictions, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when {
            item?.itemId == android.R.id.home -> {
                setResult(RESULT_CANCELED)
                finish()
                true
            }
            // Delete is reported as RESULT_OK with the profile's diets replaced by an empty list,
            // not as a separate result code. With no incoming profile, the extra is null.
            item?.itemId == R.id.action_delete -> {
                val intent = Intent()
                intent.putExtra("diet", dietProfile?.copy(diets = arrayListOf()))
                setResult(RESULT_OK, intent)
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Fetching here rather than in onCreate reloads the list whenever the screen returns to the
     * foreground. updateDiets then gets the fresh list each time.
     */
    override fun onResume() {
        super.onResume()
        loadDiets()
    }

    private fun showEmptyState() {
        findViewById<LinearLayout>(R.id.noResultsLayout).visibility = View.VISIBLE
        findViewById<RecyclerView>(R.id.recyclerView).visibility = View.INVISIBLE
    }

    private fun loadDiets() {
        DietsApi.fetchDiets(object : Callback<DietsResponse> {
            override fun onFailure(call: Call<DietsResponse>?, error: Throwable?) {
                findViewById<ProgressBar>(R.id.loader).visibility = View.GONE
                showEmptyState()
            }

            override fun onResponse(call: Call<DietsResponse>?, response: Response<DietsResponse>?) {
                findViewById<ProgressBar>(R.id.loader).visibility = View.GONE
                // Success needs a non-null, successful response with a non-empty diets list. A
                // successful reply with an empty list falls to the empty state exactly like a
                // network failure.
                if (response != null && response.isSuccessful && response.body()?.diets?.isNotEmpty() == true) {
                    response.body()?.diets?.let {
                        // The form views and the confirm button are made visible only here, once
                        // there are diets to choose from.
                        findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
                        findViewById<AppCompatEditText>(R.id.editName).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.titleSectionDiets).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.titleSectionGuest).visibility = View.VISIBLE
                        findViewById<Button>(R.id.buttonAdd).visibility = View.VISIBLE
                        adapter.updateDiets(it)
                    }
                } else {
                    showEmptyState()
                }
            }
        })
    }

    private fun onConfirmClick() {
        // Returns without a result if the layout has no name field.
        if (findViewById<AppCompatEditText>(R.id.editName) == null) {
            return
        }
        // An empty name shows the placeholder text as a field error and keeps the screen open, so
        // no result is sent.
        if (findViewById<AppCompatEditText>(R.id.editName).text.isNullOrEmpty()) {
            findViewById<AppCompatEditText>(R.id.editName).error = getString(R.string.booking_dietary_profiles_guest_name_placeholder)
        } else {
            // Updates the edited profile, or creates a new one for this position
            val dietProfile = dietProfile?.copy(name = findViewById<AppCompatEditText>(R.id.editName).text.toString(),
                    diets = adapter.selectedDiets())
                    ?: DietProfile(position, findViewById<AppCompatEditText>(R.id.editName).text.toString(), adapter.selectedDiets())

            // The same "diet" key is used for confirm and delete, so the caller reads both from
            // one extra.
            val intent = Intent()
            intent.putExtra("diet", dietProfile)
            setResult(RESULT_OK, intent)
            finish()
        }
    }
}
