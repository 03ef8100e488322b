/*
 * Starts MainActivity with native graphics, saves a screenshot, and reports each text and content
 * description on screen to a file and to standard error.
 */
package com.evverix

import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import java.io.File
import com.evverix.ui.MainActivity
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** `mvn test -Pstart` (excluded from the normal run): start MainActivity, screenshot, print visible texts. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Launcher {
    @get:Rule val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        compose.waitForIdle()
        // A short sleep and then another idle let work posted from other threads land before the
        // capture.
        Thread.sleep(500); compose.waitForIdle()
        // The screenshot path comes from the launcher.out system property and defaults under
        // target.
        val out = File(System.getProperty("launcher.out", "target/start.png"))
        out.parentFile?.mkdirs()
        Screenshots.save(Screenshots.capture(compose.activity), out.path)
        val texts = mutableListOf<String>()
        // Walks the unmerged tree depth-first, so each child's text is listed on its own, with
        // descriptions marked [icon].
        fun walk(n: SemanticsNode) {
            n.config.getOrNull(SemanticsProperties.Text)?.forEach { texts += it.text }
            n.config.getOrNull(SemanticsProperties.ContentDescription)?.forEach { texts += "[icon] $it" }
            n.children.forEach(::walk)
        }
        walk(compose.onRoot(useUnmergedTree = true).fetchSemanticsNode())
        // System.out goes to the console only if surefire does not redirect it; also write a file
        val report = "LAUNCHER screenshot=${out.absolutePath}\n" + texts.joinToString("\n") { "LAUNCHER text: $it" }
        // The text report always goes to target/start.txt, whatever launcher.out says.
        File("target/start.txt").writeText(report + "\n")
        System.err.println(report)
    }
}
