/*
 * Drives the first-run flow. A trip to the settings and back leaves the tutorial unused. A tap in
 * the menu then shows the tutorial and sets the "tutorial" preference while staying on the main
 * menu, and a second tap starts a round. After escaping back to the menu, a single tap starts a
 * round at once with no tutorial label.
 */
package com.melsarix.candy

import com.badlogic.gdx.Input
import com.melsarix.candy.Desktop.item
import com.melsarix.candy.Desktop.items
import com.melsarix.candy.Desktop.key
import com.melsarix.candy.Desktop.labels
import com.melsarix.candy.Desktop.onGame
import com.melsarix.candy.Desktop.prefs
import com.melsarix.candy.Desktop.screen
import com.melsarix.candy.Desktop.tap
import com.melsarix.candy.Desktop.tapStage
import com.melsarix.candy.Desktop.waitFor
import com.melsarix.candy.screens.GameScreen
import com.melsarix.candy.screens.MainScreen
import com.melsarix.candy.screens.SettingsScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class TutorialTest {
    /**
     * Taps the middle of the current screen's stage, measured in stage coordinates.
     */
    private fun tapMenu() = onGame { tapStage(screen.stage.width / 2, screen.stage.height / 2) }

    @Test
    fun firstTapShowsTheTutorialThenRoundsStartAtOnce() {
        Desktop.start()
        // a visit to the settings first does not use up the tutorial
        tap(onGame { item("bt_home_options") })
        waitFor("the settings") { onGame { screen is SettingsScreen } }
        key(Input.Keys.ESCAPE)
        Desktop.mainMenu()

        tapMenu()
        waitFor("the tutorial") { onGame { labels("TUTORIAL").size == 1 && items("1st_tutorial").size == 1 && items("2nd_tutorial").size == 1 } }
        // The preference already reads true while the tutorial is still on screen.
        onGame { assertTrue(prefs.getBoolean("tutorial")); assertTrue(screen is MainScreen) }
        tapMenu()
        waitFor("a round") { onGame { screen is GameScreen } }

        key(Input.Keys.ESCAPE)
        Desktop.mainMenu()
        tapMenu()
        waitFor("a round at once") { onGame { screen is GameScreen } }
        // An empty list means no TUTORIAL label appeared on this pass.
        onGame { assertEquals(listOf<Any>(), labels("TUTORIAL")) }
    }
}
