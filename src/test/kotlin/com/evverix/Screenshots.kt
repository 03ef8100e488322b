package com.evverix

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Handler
import android.os.Looper
import android.view.PixelCopy
import java.io.File
import org.robolectric.Shadows.shadowOf

/**
 * Screenshot of an activity window under Robolectric NATIVE graphics.
 * compose-ui-test's captureToImage() hangs in forceRedraw() under Robolectric (it waits for a frame-commit/draw
 * callback that never comes), so call PixelCopy (ShadowPixelCopy) directly - the same thing captureToImage does
 * after forceRedraw - and fall back to a software View.draw().
 */
object Screenshots {
    fun capture(activity: Activity): Bitmap {
        val view = activity.window.decorView
        val bmp = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        var result = -1
        PixelCopy.request(activity.window, bmp, { result = it }, Handler(Looper.getMainLooper()))
        shadowOf(Looper.getMainLooper()).idle()
        if (result == PixelCopy.SUCCESS) return bmp
        System.err.println("PixelCopy result=$result, falling back to View.draw")
        view.draw(Canvas(bmp))
        return bmp
    }

    fun save(bmp: Bitmap, path: String): File {
        val f = File(path); f.parentFile?.mkdirs()
        f.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return f
    }
}
