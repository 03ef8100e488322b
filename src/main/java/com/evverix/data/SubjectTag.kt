package com.evverix.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One row per subject; the name is the key, so adding a name again keeps one row.
 */
@Entity(tableName = "subject_tags")
data class SubjectTag(@PrimaryKey val name: String)
