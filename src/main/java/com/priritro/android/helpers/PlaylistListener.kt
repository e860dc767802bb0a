/*
 * Callback for a playlist pick, with the playlist's position in the list.
 */
package com.priritro.android.helpers

import com.priritro.android.models.Playlist

/** Told which playlist of a list was picked. */
interface PlaylistListener {
    fun onPlaylistSelected(playlist: Playlist, position: Int)
}
