// Stand-in for Firebase's app and exception classes, which the package registries here don't serve:
// a plain local replacement with only the members the app calls. One app per application context.
package com.google.firebase

import android.content.Context
import com.google.firebase.auth.FirebaseAuth
import java.util.WeakHashMap

class FirebaseApp private constructor() {
    internal val auth = FirebaseAuth()

    companion object {
        private val apps = WeakHashMap<Context, FirebaseApp>()

        @JvmStatic fun getApps(context: Context): List<FirebaseApp> = synchronized(apps) { listOfNotNull(apps[context.applicationContext]) }

        @JvmStatic fun initializeApp(context: Context): FirebaseApp? = synchronized(apps) { apps.getOrPut(context.applicationContext) { FirebaseApp() } }
    }
}

open class FirebaseException(message: String) : Exception(message)

class FirebaseNetworkException(message: String) : FirebaseException(message)
