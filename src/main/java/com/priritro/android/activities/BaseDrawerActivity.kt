/*
 * Builds each drawer screen from one shared shell layout. onCreate inflates the subclass's
 * layoutId into the content container, looks up the toolbar and makes it the action bar, then
 * wires the navigation drawer and finally calls hookLifecycle. The subclass hooks (layoutId,
 * navigationItemId, toolbarSubtitle, isDrawerEnabled, setDefaultTitle) are all read during
 * onCreate. Drawer taps go through onDrawerItemSelected, which either keeps the current screen or
 * starts another one.
 */
package com.priritro.android.activities

import android.os.Bundle
import android.view.MenuItem
import android.view.ViewGroup
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.navigation.NavigationView
import com.priritro.android.R
import com.priritro.android.helpers.SessionHelper
import com.priritro.android.user.preferences.PreferencesActivity
import com.priritro.android.user.profile.ProfilEditionActivity

/**
 * The shell of the main screens: the screen's layout (layoutId, holding a toolbar) inside the
 * navigation drawer. Subclasses give their layout, drawer item and title through the hooks.
 */
abstract class BaseDrawerActivity : BaseActivity() {
    /**
     * Set in onCreate; reading it before then throws.
     */
    lateinit var drawerLayout: DrawerLayout
    protected lateinit var toolbar: Toolbar

    /**
     * Inflated before the toolbar lookup, so a toolbar placed inside this layout is found.
     */
    abstract val layoutId: Int

    /** The drawer item of this screen. */
    open val navigationItemId: Int = 0

    /**
     * Applied only when it is not null; null leaves the toolbar's subtitle as it is.
     */
    open val toolbarSubtitle: String? = null

    /** A fixed toolbar does not scroll away with the content. */
    open val isToolbarFixed: Boolean = true

    /**
     * When false, the drawer is locked closed and the toolbar's navigation button finishes the
     * screen instead of opening the drawer.
     */
    protected open fun isDrawerEnabled(): Boolean = true

    protected open fun setDefaultTitle() {}

    /** Runs at the end of onCreate, once the shell is set up. */
    protected open fun hookLifecycle() {}

    protected open fun exitToGuestMode() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_base_drawer)
        drawerLayout = findViewById(R.id.drawerLayout)
        // With attachToRoot set to true, the inflated layout is added straight into the shell's
        // content container.
        layoutInflater.inflate(layoutId, findViewById<ViewGroup>(R.id.content), true)
        toolbar = findViewById(R.id.toolbar)
        // The title is set first: a toolbar that already has one keeps it over the activity's label.
        setDefaultTitle()
        setSupportActionBar(toolbar)
        toolbarSubtitle?.let { toolbar.subtitle = it }

        val navigation = findViewById<NavigationView>(R.id.navigationView)
        // 0 means the screen has no drawer item, so no item is checked.
        if (navigationItemId != 0) navigation.setCheckedItem(navigationItemId)
        navigation.setNavigationItemSelectedListener { item -> onDrawerItemSelected(item) }
        // Hosts switch between their host and guest screens.
        navigation.menu.findItem(R.id.nav_switch_mode).isVisible = SessionHelper.getUser(this)?.isHost == true
        if (isDrawerEnabled()) {
            // The toggle shows the drawer icon on the toolbar and opens or closes the drawer when
            // it is tapped; syncState makes the icon match the drawer's current state.
            val toggle = ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close)
            drawerLayout.addDrawerListener(toggle)
            toggle.syncState()
        } else {
            // LOCKED_CLOSED also blocks opening the drawer by swiping from the edge.
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            toolbar.setNavigationOnClickListener { finish() }
        }
        // Called last, so a subclass's hook finds the toolbar, the drawer and the action bar
        // already in place.
        hookLifecycle()
    }

    /**
     * The drawer closes on every selection. Returning true marks the item as selected, and tapping
     * the current screen's own item does not restart that screen. An id not handled here returns
     * false, so that item is not highlighted.
     */
    private fun onDrawerItemSelected(item: MenuItem): Boolean {
        drawerLayout.closeDrawer(GravityCompat.START)
        if (item.itemId == navigationItemId) return true
        when (item.itemId) {
            R.id.nav_mon_profil -> startActivity(ProfilEditionActivity.createIntent(this))
            R.id.nav_settings -> startActivityForResult(PreferencesActivity.newIntent(this), 42)
            R.id.nav_switch_mode ->
                if (SessionHelper.isHostMode(this)) exitToGuestMode() else {
                    startActivity(SplashHostModeActivity.createIntent(this))
                    finish()
                }
            else -> return false
        }
        return true
    }
}
