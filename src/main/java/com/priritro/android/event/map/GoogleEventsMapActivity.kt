/*
 * Shows the inherited event results as round, price-labelled markers on a Google map and keeps the
 * highlighted marker in step with the events pager. Once the map is ready, a marker is added for
 * each result that has a place, their positions are gathered into bounds, and the camera fits
 * those bounds after the map view has been laid out. Tapping a marker moves the pager, and a page
 * change swaps the selected and unselected icons, so selectedIndex is state shared by both paths.
 * Icons are drawn on a background dispatcher and attached on the main thread, stored by event id
 * in markers. Moving the camera reveals a button that searches the visible region again and
 * replaces all results and markers.
 */
package com.priritro.android.event.map

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Marker
import com.priritro.android.R
import com.priritro.android.analytics.tracking.AnalyticsTracker
import com.priritro.android.errors.ErrorHandler
import com.priritro.android.event.search.SearchRequest
import com.priritro.android.event.search.SearchViewModel
import com.priritro.android.helpers.ListUtils
import com.priritro.android.helpers.Utils
import com.priritro.android.models.EventSearchResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.androidx.viewmodel.ext.android.viewModel

class GoogleEventsMapActivity : BaseMapActivity(), OnMapReadyCallback, ViewPager.OnPageChangeListener, GoogleMap.OnCameraIdleListener,
        GoogleMap.OnMarkerClickListener {
    /**
     * Bounds of all placed results, built in updateMarkersAndBounds and applied to the camera once
     * the map view has a size.
     */
    private var markerBounds: LatLngBounds? = null
    /**
     * Pixel radius of the filled circle, and below it the width of the white ring on selected
     * markers, both read from dimens in initPaints.
     */
    private var markerRadius: Int = 0
    private var markerBorderWidth: Int = 0
    /**
     * Position in eventResults of the highlighted event; it is reset to 0 whenever the results are
     * replaced.
     */
    private var selectedIndex: Int = 0
    /**
     * All paints are created in initPaints during onCreate and shared by every icon-drawing call.
     */
    private lateinit var selectedPaint: Paint
    private lateinit var selectedBorderPaint: Paint
    private lateinit var unselectedPaint: Paint
    private lateinit var textPaint: Paint

    private lateinit var map: GoogleMap

    override val layoutResId: Int
        get() = R.layout.activity_map

    override val screenName: String
        get() = "EventsMap"

    override fun finishActivity() {
        finish()
    }

    /**
     * Markers on the map keyed by event id; an entry appears only after the background drawing of
     * that event's icon finishes.
     */
    private val markers = mutableMapOf<Long, Marker>()
    private lateinit var redoSearchButton: AppCompatButton
    private lateinit var mapFragment: SupportMapFragment
    private val viewModel: SearchViewModel by viewModel()
    private var isFirstUpdate = true

    override fun onCameraIdle() {
        // The first camera callback is ignored; later ones offer to search the visible area again
        if (isFirstUpdate)
            isFirstUpdate = false
        else
            redoSearchButton.visibility = View.VISIBLE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        selectedIndex = 0
        markers.putAll(HashMap(eventResults.size))
        initPaints()

        applyStatusBarColor()

        // The map arrives later in onMapReady, so map must not be used before then; selectEvent
        // checks isInitialized for this reason.
        mapFragment = supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        mapFragment.getMapAsync(this)

        setupRedoSearchButton()
    }

    private fun applyStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = ContextCompat.getColor(this, R.color.colorPrimaryDark)
        }
    }

    private fun setupRedoSearchButton() {
        redoSearchButton = findViewById(R.id.redoSearchButton)
        // Searches again within the region now on screen, hiding the button until the camera next
        // goes idle.
        redoSearchButton.setOnClickListener {
            redoSearchButton.visibility = View.GONE
            val latLngBounds = map.projection.visibleRegion.latLngBounds
            viewModel.search(SearchRequest(searchType, latLngBounds), isReloading) { response ->
                val searchResults = response.result
                // On success the old markers and results are replaced; otherwise the error's
                // throwable, which may be null, goes to ErrorHandler.
                if (searchResults != null) {
                    replaceEvents(searchResults.events)
                } else {
                    ErrorHandler.handle(this@GoogleEventsMapActivity, response.error?.throwable)
                }
            }
        }
    }

    override fun onPageScrollStateChanged(state: Int) {
        // Nothing to handle
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        // Nothing to handle
    }

    override fun onPageSelected(position: Int) {
        // Skips re-selecting the current page, which would launch both a select and an unselect of
        // the same marker.
        if (selectedIndex != position) {
            selectEvent(position)
        }
    }

    /**
     * newLatLngBounds with padding needs the map view to have a size, so the move waits for the
     * next global layout, and the listener removes itself so it runs only once; the padding is 50
     * pixels on each side.
     */
    private fun moveCameraToBounds() {
        mapFragment.view?.apply {
            if (viewTreeObserver?.isAlive == true) {
                viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    @SuppressLint("NewApi")
                    override fun onGlobalLayout() {
                        viewTreeObserver.removeOnGlobalLayoutListener(this)
                        markerBounds?.let {
                            map.moveCamera(CameraUpdateFactory.newLatLngBounds(it, 50))
                        }
                    }
                })
            }
        }
    }

    /**
     * Listeners are set before markers are added, and markers can only be built here because
     * addMarker needs map.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        map = googleMap
        map.uiSettings.isMapToolbarEnabled = false
        map.setOnCameraIdleListener(this)
        map.setOnMarkerClickListener(this)
        updateMarkersAndBounds()
        moveCameraToBounds()
    }

    /**
     * The tag is the result's index set in addMarker; jumping the pager without animation leaves
     * the icon swap to onPageSelected. Returning true consumes the click, so the map skips its
     * default of centring on the marker and showing an info window.
     */
    override fun onMarkerClick(marker: Marker): Boolean {
        val index = marker.tag as Int
        eventsPager.setCurrentItem(index, false)
        return true
    }

    private fun initPaints() {
        // Sizes are in pixels; the selected icon's bitmap grows by markerBorderWidth so its ring
        // fits.
        markerRadius = resources.getDimensionPixelSize(R.dimen.marker_radius)
        markerBorderWidth = resources.getDimensionPixelSize(R.dimen.marker_border_width)
        val textSize = resources.getDimension(R.dimen.marker_price_size)

        val selectedColor = ContextCompat.getColor(this, R.color.map_marker_selected)
        val unselectedColor = ContextCompat.getColor(this, R.color.map_marker_unselected)

        selectedPaint = Paint()
        selectedPaint.isAntiAlias = true
        selectedPaint.style = Paint.Style.FILL
        selectedPaint.color = selectedColor

        // The border is a white stroke drawn over the fill on the same circle.
        selectedBorderPaint = Paint()
        selectedBorderPaint.isAntiAlias = true
        selectedBorderPaint.style = Paint.Style.STROKE
        selectedBorderPaint.color = Color.WHITE
        selectedBorderPaint.strokeWidth = markerBorderWidth.toFloat()

        unselectedPaint = Paint()
        unselectedPaint.isAntiAlias = true
        unselectedPaint.style = Paint.Style.FILL
        unselectedPaint.color = unselectedColor

        textPaint = Paint()
        textPaint.isAntiAlias = true
        textPaint.color = Color.WHITE
        textPaint.textSize = textSize
    }

    private fun updateMarkersAndBounds() {
        val latLngBoundsBuilder = LatLngBounds.builder()
        if (ListUtils.isNotEmpty(eventResults)) {
            // A result's index in eventResults becomes its marker tag and is compared with
            // selectedIndex to pick the first icon; results without a place get no marker but keep
            // their index.
            eventResults.forEachIndexed { index, result ->
                result.place?.apply {
                    val position = LatLng(coordinates.latitude, coordinates.longitude)
                    addMarker(result, position, index, index ==  selectedIndex)
                    latLngBoundsBuilder.include(position)
                }
            }
            // With no placed result markerBounds keeps its previous value, and the camera move
            // in moveCameraToBounds does nothing when it is null.
            if (eventResults.any { it.place != null }) markerBounds = latLngBoundsBuilder.build()
        }
    }

    private fun replaceEvents(events: List<EventSearchResult>) {
        // Selection restarts at index 0, so the first new event is drawn as selected.
        selectedIndex = 0

        // Old markers must be removed before eventResults is cleared, because their ids are only
        // known from the old results.
        eventResults.forEach { (_, id) ->
            markers[id]?.remove()
        }
        eventResults.clear()
        eventResults.addAll(events)
        notifyEventsChanged()
        updateMarkersAndBounds()
        AnalyticsTracker.trackSearch(this, searchType)
    }

    private fun selectEvent(position: Int) {
        // Before the map is ready only selectedIndex is recorded, and updateMarkersAndBounds later
        // draws that index as selected.
        if (::map.isInitialized) {
            eventResults[position].apply {
                // The marker is still null while its icon is being drawn; then the zIndex change
                // is skipped and the icon swap does nothing.
                val marker = markers[id]
                selectMarker(this, marker)
                // A higher zIndex draws the selected marker above overlapping ones.
                marker?.zIndex = 1.0f
            }

            // selectedIndex still holds the previous position here, so it may only be updated
            // after this block.
            eventResults[selectedIndex].apply {
                val marker = markers[id]
                unselectMarker(this, marker)
                marker?.zIndex = 0.0f
            }
        }
        selectedIndex = position
    }

    private fun createUnselectedMarkerIcon(price: String): BitmapDescriptor {
        // The circle fills the whole bitmap: with markerRadius 20 the bitmap is 40 by 40 and the
        // circle is centred at 20 with radius 20.
        val bitmapSize = markerRadius *2
        val bitmap = Bitmap.createBitmap(bitmapSize, bitmapSize, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // Icons are drawn on several worker threads at once, so each has its own text bounds.
        val textBounds = Rect()
        val center = bitmapSize / 2
        canvas.drawCircle(center.toFloat(), center.toFloat(), center.toFloat(), unselectedPaint)
        textPaint.getTextBounds(price, 0, price.length, textBounds)
        // Text is centred using its measured bounds: for bounds 24 wide and 10 high around centre
        // 20, it starts at x 8 with its baseline at y 30.
        canvas.drawText(price, 0, price.length,
                (center - textBounds.width() / 2).toFloat(),
                (center + textBounds.height() / 2).toFloat(),
                textPaint)
        // The descriptor keeps using the bitmap, so it is not recycled.
        val descriptor = BitmapDescriptorFactory.fromBitmap(bitmap)
        return descriptor
    }

    private fun createSelectedMarkerIcon(price: String): BitmapDescriptor {
        // The bitmap is padded by the border width because a stroke is centred on the circle's
        // edge: with radius 20 and border 4 the bitmap is 48 square, the centre is 24, and the
        // ring covers radii 18 to 22.
        val bitmapSize = (markerRadius + markerBorderWidth) * 2
        val bitmap = Bitmap.createBitmap(bitmapSize, bitmapSize, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // Icons are drawn on several worker threads at once, so each has its own text bounds.
        val textBounds = Rect()
        val center = markerRadius + markerBorderWidth
        // Fill and ring share one radius, so the ring overlaps the outer edge of the fill by half
        // its width.
        canvas.drawCircle(center.toFloat(), center.toFloat(), markerRadius.toFloat(), selectedPaint)
        canvas.drawCircle(center.toFloat(), center.toFloat(), markerRadius.toFloat(), selectedBorderPaint)
        textPaint.getTextBounds(price, 0, price.length, textBounds)
        canvas.drawText(price, 0, price.length,
                (center - textBounds.width() / 2).toFloat(),
                (center + textBounds.height() / 2).toFloat(),
                textPaint)
        // The descriptor keeps using the bitmap, so it is not recycled.
        val descriptor = BitmapDescriptorFactory.fromBitmap(bitmap)
        return descriptor
    }

    @SuppressLint("StaticFieldLeak")
    private fun addMarker(result: EventSearchResult, position: LatLng, index: Int, isSelected: Boolean) {
        // The icon is drawn on the Default dispatcher, and the marker is added back on Main, where
        // the map object is used.
        GlobalScope.launch(Dispatchers.Main) {
            val markerIcon = withContext(Dispatchers.Default) {
                val currencySign = Utils.getRoundedPrice(result.price, result.currency)
                if (isSelected)
                    createSelectedMarkerIcon(currencySign)
                else
                    createUnselectedMarkerIcon(currencySign)
            }
            val marker = map.addMarker(
                    MarkerOptions()
                            .position(position)
                            .title(result.title)
                            .snippet(null)
                            .icon(markerIcon))
            // The starting zIndex matches what selectEvent sets, so a marker added as selected is
            // drawn on top.
            if (isSelected)
                marker.zIndex = 1.0f
            else
                marker.zIndex = 0.0f
            // The tag carries the index that onMarkerClick hands to the pager, and the id key lets
            // replaceEvents and selectEvent find the marker.
            marker.tag = index
            markers[result.id] = marker
        }
    }

    private fun unselectMarker(result: EventSearchResult, marker: Marker?) {
        // Redraws the icon off the main thread and applies it on Main; a null marker, one not yet
        // added, leaves nothing to change.
        GlobalScope.launch(Dispatchers.Main) {
            val markerIcon = withContext(Dispatchers.Default) {
                val currencySign = Utils.getRoundedPrice(result.price, result.currency)
                createUnselectedMarkerIcon(currencySign)
            }
            marker?.setIcon(markerIcon)
        }
    }

    private fun selectMarker(result: EventSearchResult, marker: Marker?) {
        // Same pattern as unselectMarker, but with the larger bordered icon.
        GlobalScope.launch(Dispatchers.Main) {
            val markerIcon = withContext(Dispatchers.Default) {
                val currencySign = Utils.getRoundedPrice(result.price, result.currency)
                createSelectedMarkerIcon(currencySign)
            }
            marker?.setIcon(markerIcon)
        }
    }
}
