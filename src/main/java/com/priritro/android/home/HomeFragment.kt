/*
 * Inflates the home layout and reports each scroll position, with the header's height, to a
 * hosting activity that implements HomeFragmentListener. Tapping the search view opens search.
 */
package com.priritro.android.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import com.priritro.android.R
import com.priritro.android.event.geo.BaseSearchActivity

/**
 * The guest's home: a header and the search entry; as it scrolls, the screen is told how far the
 * header has gone (its toolbar and search button follow).
 */
class HomeFragment : Fragment() {
    /**
     * Implemented by the hosting activity to follow the header; it receives the raw scrollY and
     * the header's current height in pixels.
     */
    interface HomeFragmentListener {
        fun onAppBarOffsetChanged(offset: Int, baseHeight: Float)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_home, container, false)
        val header = view.findViewById<View>(R.id.homeHeader)
        view.findViewById<NestedScrollView>(R.id.homeScroll).setOnScrollChangeListener { _: NestedScrollView, _, scrollY, _, _ ->
            (activity as? HomeFragmentListener)?.onAppBarOffsetChanged(scrollY, header.height.toFloat())
        }
        // Search opens as a new activity started from the fragment's context.
        view.findViewById<View>(R.id.homeSearch).setOnClickListener { startActivity(BaseSearchActivity.createIntent(requireContext())) }
        return view
    }
}
