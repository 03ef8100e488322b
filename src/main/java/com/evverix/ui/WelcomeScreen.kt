/*
 * Renders a three-step onboarding flow in Compose. WelcomeScreen keeps a saveable page index from
 * 0 to 2 that selects the title, description, highlighted dot and artwork drawn by
 * FocusIllustration. The Continue button and system back move the index up and down, while Skip
 * and the last page's button hand control to onFinish. EkagrioBrand supplies the header mark. The
 * index must stay within 0..2 because it indexes the three-item text lists directly, and the dot
 * row and button labels also assume exactly three steps.
 */
package com.evverix.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ArrowForward
import androidx.compose.material.icons.outlined.Shield
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp

@Composable
fun EkagrioBrand(compact: Boolean = false) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        // A Surface with empty content serves only as a filled Amber disc beside the wordmark.
        Surface(
            modifier = Modifier.size(if (compact) 36.dp else 48.dp),
            shape = CircleShape,
            color = Amber,
        ) {}
        Text(
            "ekagrio",
            style = if (compact)
                MaterialTheme.typography.titleLarge
            else
                MaterialTheme.typography.headlineLarge
        )
    }
}

@Composable
fun WelcomeScreen(onFinish: () -> Unit) {
    // rememberSaveable keeps the current step across configuration changes such as rotation, so
    // onboarding does not restart at page 0.
    var page by rememberSaveable { mutableIntStateOf(0) }
    val scroll = rememberScrollState()
    // Jump back to the top whenever the page changes
    LaunchedEffect(page) { scroll.scrollTo(0) }

    // Both this list and descriptions are read with page as the index, so each must hold exactly
    // three entries to match the dots and the page < 2 checks.
    val titles = listOf(
        "One thing.\nYour full attention.",
        "A little distance.\nA lot more focus.",
        "Small sessions.\nLasting momentum."
    )

    val descriptions = listOf(
        "Give your next study session a clear beginning. Pick a subject, set a timer, and settle into your own rhythm.",
        "Choose distracting apps or short video feeds to pause while you study. You decide what to block and when.",
        "See your study time, subject balance, and streak grow. Your study history stays on this device."
    )

    // Back is intercepted only from page 1 onward and steps back one page; on page 0 the handler
    // is disabled, so back passes to whatever handles it outside this screen.
    BackHandler(enabled = page > 0) { page-- }

    // safeDrawingPadding comes before verticalScroll so content stays clear of system bars and
    // cutouts, and the scroll lets the whole layout fit short screens; the 24dp padding applies
    // inside the scrolled content.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .safeDrawingPadding()
            .verticalScroll(scroll)
            .padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(24.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            EkagrioBrand(compact = true)
            // Skip ends onboarding from any page without visiting the rest.
            TextButton(onClick = onFinish) { Text("Skip") }
        }

        // The height is held between 210dp and 280dp while aspectRatio tries to keep width to
        // height at 1.2.
        FocusIllustration(
            page = page,
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 210.dp, max = 280.dp)
                .aspectRatio(1.2f)
        )

        Eyebrow("YOUR ATTENTION, RECLAIMED")

        Text(
            text = titles[page],
            style = MaterialTheme.typography.headlineLarge
        )
        
        Text(
            text = descriptions[page],
            style = MaterialTheme.typography.bodyLarge,
            color = Muted
        )

        // The dot row gets one spoken description; page is zero-based, so page 0 reads "Step 1 of
        // 3".
        Row(
            modifier = Modifier.semantics { contentDescription = "Step ${page + 1} of 3" },
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // The active dot widens from 8dp to 24dp into a pill while the others stay small and
            // faded at 25% alpha.
            repeat(3) { index ->
                Box(
                    modifier = Modifier
                        .size(
                            width = if (page == index) 24.dp else 8.dp,
                            height = 8.dp
                        )
                        .background(
                            if (page == index) Amber
                            else Muted.copy(alpha = 0.25f),
                            CircleShape
                        )
                )
            }
        }

        // On pages 0 and 1 the button advances the page; on page 2 it calls onFinish instead, and
        // the label below uses the same page < 2 test to switch to "Get started".
        Button(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 52.dp),
            onClick = {
                if (page < 2) page++ else onFinish()
            }
        ) {
            Text(if (page < 2) "Continue" else "Get started")
            Spacer(Modifier.width(8.dp))
            Icon(
                Icons.Outlined.ArrowForward,
                contentDescription = null
            )
        }

        Text(
            "Focus tools, on your terms.",
            color = Muted,
            style = MaterialTheme.typography.bodySmall
        )
    }
}

/**
 * Draws a faint halo and ring for every page, then adds a three-quarter arc with timer text on
 * page 0, a shield icon on page 1 and a grid of tiles on page 2; any other page value shows only
 * the halo and ring. The Canvas is the first child of the centred Box, so the text and icon added
 * after it draw on top.
 */
@Composable
private fun FocusIllustration(
    page: Int,
    modifier: Modifier
) {
    Box(
        modifier = modifier
            .background(Panel, MaterialTheme.shapes.extraLarge),
        contentAlignment = Alignment.Center
    ) {
        Canvas(
            Modifier
                .fillMaxSize()
                .padding(28.dp)
        ) {
            // The radius is 0.38 of the shorter side after the 28dp padding, so the halo at 1.3
            // times that, 0.494 of the side, still fits inside the canvas.
            val radius = size.minDimension * 0.38f

            drawCircle(
                color = Amber.copy(alpha = 0.07f),
                radius = radius * 1.3f
            )

            drawCircle(
                color = Amber.copy(alpha = 0.14f),
                radius = radius,
                style = Stroke(12.dp.toPx())
            )

            if (page == 0) {
                // Angles run clockwise from three o'clock, so -90 starts at twelve o'clock and a
                // 270 sweep covers three quarters of the ring; topLeft and size frame the same
                // circle as the ring so the arc sits on it.
                drawArc(
                    color = Amber,
                    startAngle = -90f,
                    sweepAngle = 270f,
                    useCenter = false,
                    topLeft = Offset(
                        center.x - radius,
                        center.y - radius
                    ),
                    size = Size(radius * 2, radius * 2),
                    style = Stroke(
                        width = 12.dp.toPx(),
                        cap = StrokeCap.Round
                    )
                )
            }

            if (page == 2) {
                // Each block is an eighth of the shorter side; the 5 by 4 grid starts 2.5 blocks
                // left and 2 blocks above centre.
                val block = size.minDimension / 8f

                for (x in 0..4) {
                    for (y in 0..3) {
                        // Tiles are 72% of a block, leaving gaps, so the grid spans from -2.5 to
                        // 2.22 blocks horizontally; tiles where x + y is divisible by 3, such as
                        // (0,0), (1,2) and (3,3), are dimmed to 0.25 alpha and the rest use 0.85.
                        drawRoundRect(
                            color = Amber.copy(
                                alpha =
                                    if ((x + y) % 3 == 0) 0.25f
                                    else 0.85f
                            ),
                            topLeft = Offset(
                                center.x - block * 2.5f + x * block,
                                center.y - block * 2f + y * block
                            ),
                            size = Size(
                                block * 0.72f,
                                block * 0.72f
                            ),
                            cornerRadius = CornerRadius(4.dp.toPx())
                        )
                    }
                }
            }
        }

        // The timer text appears only on page 0, centred over the arc.
        if (page == 0) {
            Column(
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Top
            ) {
                Text(
                    "25:00",
                    style = MaterialTheme.typography.displaySmall
                )
                Text(
                    "one focused moment",
                    color = Muted,
                    style = MaterialTheme.typography.labelSmall
                )
            }
        }

        if (page == 1) {
            Icon(
                Icons.Outlined.Shield,
                contentDescription =
                    "Distraction protection",
                modifier = Modifier.size(80.dp),
                tint = Amber
            )
        }
    }
}
