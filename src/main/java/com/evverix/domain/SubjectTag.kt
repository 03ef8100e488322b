package com.evverix.domain

/** A subject a focus session can be tagged with. */
data class SubjectTag(val name: String)
