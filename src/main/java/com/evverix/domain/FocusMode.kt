package com.evverix.domain

/** Focus timer modes. */
enum class FocusMode {
    POMODORO,
    OPEN,
}
