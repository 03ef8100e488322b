package com.evverix

import android.app.Application
import dagger.hilt.android.HiltAndroidApp

/** Application entry point; bootstraps Hilt's dependency injection graph. */
@HiltAndroidApp(Application::class)
class RegainApp : Hilt_RegainApp()
