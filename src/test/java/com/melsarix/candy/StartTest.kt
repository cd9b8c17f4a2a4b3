/*
 * Starts the desktop game and checks the main menu it opens with: one of each listed menu item,
 * the character on the screen's stage hanging between its web and the pot, and the music playing.
 * It then widens the window and waits until the viewport draws into an area that is inset from the
 * left edge and keeps the world's width-to-height ratio.
 */
package com.melsarix.candy

import com.badlogic.gdx.Gdx
import com.melsarix.candy.Desktop.item
import com.melsarix.candy.Desktop.items
import com.melsarix.candy.Desktop.onGame
import com.melsarix.candy.Desktop.screen
import com.melsarix.candy.models.Character
import com.melsarix.candy.screens.MainScreen
import com.melsarix.candy.utils.AssetsManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import kotlin.math.abs

class StartTest {
    @Test
    fun desktopStartShowsMainMenuWithMusic() {
        Desktop.start()
        val character = Character.instance()
        // The layout checks below wait for the character's actions to run out, so they see where
        // it comes to rest.
        Desktop.waitFor("the character on its web") { onGame { !character.hasActions() } }
        onGame {
            assertTrue(screen is MainScreen)
            listOf("logo", "taptostart", "candy_big", "bt_home_options", "bt_magnets", "bt_pots").forEach { assertEquals(it, 1, items(it).size) }
            assertTrue(character.stage == screen.stage)
            // the character hangs on its web, above the pot
            val web = item("web", 1)
            assertTrue(web.y <= character.y + character.height && web.y > character.y)
            assertTrue(character.y > item("pot", 1).y + item("pot", 1).height)
            assertTrue(AssetsManager.instance().getMusic("music.mp3").isPlaying)
        }
        // a wider window letterboxes the world, which keeps its shape
        onGame { Gdx.graphics.setWindowedMode(600, 800) }
        Desktop.waitFor("the world letterboxed", 10) {
            // screenX above zero means a side bar, and the ratio test allows a gap of under 0.01
            // between the screen area's shape and the world's.
            onGame { screen.stage.viewport.run { screenX > 0 && abs(screenWidth / screenHeight.toFloat() - worldWidth / worldHeight) < 0.01f } }
        }
    }
}
