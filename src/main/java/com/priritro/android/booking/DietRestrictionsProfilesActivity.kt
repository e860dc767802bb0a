/*
 * Lists the diet profiles passed in under the "diets" extra and opens
 * DietRestrictionsProfilesDetailsActivity with request code 42 to edit a profile or add one. When
 * a details result comes back, the returned profile replaces, removes or is appended to the local
 * list. The whole list is then set as this activity's result and handed to the adapter again. If
 * it starts with no profiles it goes straight to the details screen, and if that screen is
 * canceled while the adapter still shows nothing, this activity finishes.
 */
package com.priritro.android.booking

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.recyclerview.widget.LinearLayoutManager
import com.priritro.android.R
import com.priritro.android.activities.BaseActivity
import com.priritro.android.helpers.ActivityHelper
import kotlinx.android.synthetic.main.activity_diet_restrictions_profiles.*
import kotlin.jvm.JvmStatic

class DietRestrictionsProfilesActivity : BaseActivity() {
    /**
     * Built on first use; tapping a row opens that profile's details.
     */
    private val adapter: DietProfileAdapter by lazy {
        DietProfileAdapter { openDetails(it) }
    }

    /**
     * Assigned in onCreate from the intent extras and changed in place by onActivityResult.
     */
    private lateinit var diets: ArrayList<DietProfile>

    override fun getScreenName(): String = "DietRestrictionsProfiles"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_diet_restrictions_profiles)

        ActivityHelper.setup(this)

        toolbar.setTitle(R.string.booking_dietary_profiles_title)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        diets = intent.extras.getParcelableArrayList<DietProfile>("diets")

        // Start with details if there is no profile yet.
        if (diets.isEmpty()) {
            // The third argument here is the adapter's current profile count, taken before
            // submitDiets has run.
            startActivityForResult(DietRestrictionsProfilesDetailsActivity.createIntent(applicationContext, null, adapter.currentProfiles().size), 42)
        }

        recyclerView.layoutManager = LinearLayoutManager(applicationContext)
        recyclerView.adapter = adapter

        submitDiets()

        addDietProfile.setOnClickListener {
            // A new profile takes an id past every id in use.
            startActivityForResult(DietRestrictionsProfilesDetailsActivity.createIntent(applicationContext, null,
                    adapter.currentProfiles().maxOfOrNull { it.id + 1 } ?: 0), 42)
        }
    }

    private fun submitDiets() {
        adapter.submitProfiles(diets)
    }

    /**
     * The toolbar's up arrow simply closes the screen; other items go to the base class.
     */
    override fun onOptionsItemSelected(item: MenuItem?) = if (item != null && item.itemId == android.R.id.home) {
        finish()
        true
    }
    else {
        super.onOptionsItemSelected(item)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when {
            requestCode == 42 && resultCode == Activity.RESULT_OK && data != null -> {
                val newDiet = data.getParcelableExtra<DietProfile>("diet")
                // Profiles are matched by id, so an edited profile must keep the id it was opened
                // with.
                val index = diets.indexOfFirst { it.id == newDiet?.id }
                if (index > -1 && newDiet != null) {
                    // A returned profile with no diets counts as a deletion; if its id is new, it
                    // is not added at all.
                    if (newDiet.diets.isEmpty()) {
                        diets.removeAt(index)
                    }
                    else {
                        diets[index] = newDiet
                    }
                }
                else if (newDiet != null && !newDiet.diets.isEmpty()) {
                    diets.add(newDiet)
                }
                // The full list is set as the result after every change, so the caller gets the
                // latest state even after several edits.
                val result = Intent()
                result.putParcelableArrayListExtra("diets", diets)
                setResult(Activity.RESULT_OK, result)
                submitDiets()
            }
            requestCode == 42 && resultCode == Activity.RESULT_CANCELED && adapter.currentProfiles().isEmpty() ->
                finish() // If the user canceled the details view without adding a first item, return.
        }
    }

    private fun openDetails(dietProfile: DietProfile) {
        // An existing profile is passed along with the adapter's current profile count.
        startActivityForResult(DietRestrictionsProfilesDetailsActivity.createIntent(applicationContext, dietProfile, adapter.currentProfiles().size), 42)
    }

    companion object ListNavigator {
        @JvmStatic
        fun createIntent(context: Context, diets: ArrayList<DietProfile>?) =
                Intent(context, DietRestrictionsProfilesActivity::class.java).apply { putParcelableArrayListExtra("diets", diets) }
    }
}
