/*
 * Toggles the sound from the settings screen and checks each side of the switch. It checks the
 * button's label, the state stored in preferences, SoundManager's state and whether the music
 * plays.
 */
package com.melsarix.candy

import com.melsarix.candy.Desktop.item
import com.melsarix.candy.Desktop.labels
import com.melsarix.candy.Desktop.onGame
import com.melsarix.candy.Desktop.prefs
import com.melsarix.candy.Desktop.ready
import com.melsarix.candy.Desktop.screen
import com.melsarix.candy.Desktop.tap
import com.melsarix.candy.Desktop.waitFor
import com.melsarix.candy.enums.SoundState
import com.melsarix.candy.screens.SettingsScreen
import com.melsarix.candy.utils.AssetsManager
import com.melsarix.candy.utils.SoundManager
import org.junit.Assert.assertEquals
import org.junit.Test

class SettingsTest {
    private val music get() = AssetsManager.instance().getMusic("music.mp3")

    /**
     * Starts from the main menu, since a closed settings screen returns there.
     */
    private fun openSettings() {
        Desktop.mainMenu()
        tap(onGame { item("bt_home_options") })
        waitFor("the settings") { onGame { screen is SettingsScreen && ready(item("bt_big_circle_bg")) } }
    }

    @Test
    fun soundButtonSwitchesAndStoresTheSound() {
        Desktop.start()
        openSettings()
        onGame { assertEquals(1, labels("SETTINGS").size); assertEquals(1, labels("Sound On").size) }

        tap(onGame { item("bt_big_circle_bg") })
        // Read at once, because the tap ran its handler on the game's thread before this block.
        onGame {
            assertEquals(listOf(0, 1), listOf(labels("Sound On").size, labels("Sound Off").size))
            assertEquals("Off", prefs.getString(soundStateField))
            assertEquals(SoundState.Off, SoundManager.instance().state)
            assertEquals(false, music.isPlaying)
        }

        tap(onGame { item("bt_x") })
        openSettings()
        // a new settings screen shows the stored state
        onGame { assertEquals(1, labels("Sound Off").size) }
        tap(onGame { item("bt_big_circle_bg") })
        // The music may take a moment to start, so this check waits for it.
        waitFor("the music") { onGame { music.isPlaying } }
        onGame { assertEquals("On", prefs.getString(soundStateField)); assertEquals(1, labels("Sound On").size) }
    }
}
