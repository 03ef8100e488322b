/*
 * Lists the three phases: IDLE, FOCUS and BREAK.
 */
package com.evverix.domain

enum class Phase { IDLE, FOCUS, BREAK }
