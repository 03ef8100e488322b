/*
 * Reads and writes app settings in a Preferences DataStore. The settings flow turns every stored
 * snapshot into a Settings value, using a default for each missing key, so collectors see a new
 * value after each edit. Each writer function changes one key in its own edit transaction. Calls
 * need no particular order.
 */
package com.evverix.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.core.handlers.ReplaceFileCorruptionHandler
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.IOException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map

// A corrupted preferences file is replaced with an empty one.
/** Persisted app settings. */
val Context.regainStore: DataStore<Preferences> by preferencesDataStore(
    name = "regain_settings",
    corruptionHandler = ReplaceFileCorruptionHandler { emptyPreferences() },
)

@Singleton
class SettingsStore @Inject constructor(@ApplicationContext context: Context) {
    private val store = context.regainStore
    // Catching before map sends the empty preferences through the same mapping, so an IOException
    // yields an all-defaults Settings instead of ending the flow; other errors are rethrown.
    val settings: Flow<Settings> = store.data.catch { if (it is IOException) emit(emptyPreferences()) else throw it }.map { p ->
        Settings(
            onboarded = p[booleanPreferencesKey("onboarded")] ?: false,
            consent = p[booleanPreferencesKey("consent")] ?: false,
            strict = p[booleanPreferencesKey("strict")] ?: false,
            focusMinutes = p[intPreferencesKey("focus")] ?: 25,
            breakMinutes = p[intPreferencesKey("break")] ?: 5,
            sound = p[stringPreferencesKey("sound")] ?: "Off",
            timer = p[stringPreferencesKey("timer")] ?: "",
            introSeen = p[booleanPreferencesKey("introSeen")] ?: false,
            accountChoiceMade = p[booleanPreferencesKey("accountChoiceMade")] ?: false
        )
    }
    // The key is a raw name, so the flag is read back only under one of the five boolean names
    // above, such as "strict".
    suspend fun flag(key: String, value: Boolean) { store.edit { it[booleanPreferencesKey(key)] = value } }
    // Only writes are clamped, and the key must be "focus" or "break" to be read back; for
    // example, 0 is stored as 1 and 240 as 180.
    suspend fun minutes(key: String, value: Int) { store.edit { it[intPreferencesKey(key)] = value.coerceIn(1, 180) } }
    suspend fun sound(value: String) { store.edit { it[stringPreferencesKey("sound")] = value } }
    // The value is stored as given; an empty string reads back the same as the default.
    suspend fun timer(value: String) { store.edit { it[stringPreferencesKey("timer")] = value } }
}
