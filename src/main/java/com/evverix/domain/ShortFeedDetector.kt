/*
 * Decides whether a view ID inside the YouTube or Instagram app belongs to a known short-video
 * feed screen.
 */
package com.evverix.domain

object ShortFeedDetector {
    private val youtube = setOf("reel_recycler", "reel_watch_fragment_root", "reel_player_page_container", "shorts_player_view")
    private val instagram = setOf("clips_viewer_view_pager", "clips_viewer_view_pager_container", "clips_video_container", "clips_viewer_root")

    fun matches(pkg: String, id: String?): Boolean {
        // Only the part after ":id/" is compared, so "pkg:id/reel_recycler" matches; a null ID
        // becomes empty and never matches.
        val local = id?.substringAfter(":id/").orEmpty()
        return when (pkg) {
            "com.google.android.youtube" -> local in youtube
            "com.instagram.android" -> local in instagram
            else -> false
        }
    }
}
