package com.evverix.domain

/** Whether "now" falls inside the schedule window, handling overnight wrap. */
object BlockWindow {
    fun active(enabled: Boolean, start: Int, end: Int, now: Int): Boolean {
        // Equal start and end count as an empty window, never as all day.
        if (!enabled || start == end) return false
        // End is exclusive; an overnight window of 1320 to 360 includes 1380 and 100.
        return if (start < end) now in start until end
        else now >= start || now < end
    }
}
