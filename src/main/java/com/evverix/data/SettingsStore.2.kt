package com.evverix.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.core.handlers.ReplaceFileCorruptionHandler
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.PreferencesFactory
import androidx.datastore.preferences.preferencesDataStore

// A corrupted preferences file is replaced with an empty one.
/** Persisted app settings. */
val Context.regainStore: DataStore<Preferences> by preferencesDataStore(
    name = "regain_settings",
    corruptionHandler = ReplaceFileCorruptionHandler { PreferencesFactory.createEmpty() },
)
