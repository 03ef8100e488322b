/*
 * Hilt module for the singleton component that supplies the data layer: one Room database opened
 * from the application context, its DAO, and the Room-backed StudyRepository bound to its
 * interface.
 */
package com.evverix.data

import android.content.Context
import androidx.room.Room
import com.evverix.domain.StudyRepository
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object AppModule {
    @Provides @Singleton
    fun database(@ApplicationContext context: Context): RegainDatabase =
        Room.databaseBuilder(context, RegainDatabase::class.java, "regain.db").build()

    /**
     * Unscoped, so this binding is resolved again on each injection, but always from the one
     * singleton database.
     */
    @Provides fun dao(db: RegainDatabase): RegainDao = db.dao()

    @Provides @Singleton
    fun repository(impl: RoomStudyRepository): StudyRepository = impl
}
