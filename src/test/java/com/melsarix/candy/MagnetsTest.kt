/*
 * Drives the magnets store with coins and unlocks preset in preferences. A tap on a magnet's
 * button either selects it or, for a locked magnet, opens a Swing dialog that either refuses for
 * lack of coins or asks whether to unlock. Each magnet is one group inside the store's single
 * scroll pane, and the test reads its one label and one button by position.
 */
package com.melsarix.candy

import com.badlogic.gdx.scenes.scene2d.Group
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane
import com.melsarix.candy.Desktop.actors
import com.melsarix.candy.Desktop.dialogMessage
import com.melsarix.candy.Desktop.item
import com.melsarix.candy.Desktop.items
import com.melsarix.candy.Desktop.labels
import com.melsarix.candy.Desktop.onGame
import com.melsarix.candy.Desktop.prefs
import com.melsarix.candy.Desktop.pressDialogButton
import com.melsarix.candy.Desktop.ready
import com.melsarix.candy.Desktop.screen
import com.melsarix.candy.Desktop.tap
import com.melsarix.candy.Desktop.waitFor
import com.melsarix.candy.models.NinePatchButton
import com.melsarix.candy.screens.MagnetsStoreScreen
import com.melsarix.candy.screens.MainScreen
import org.junit.Assert.assertEquals
import org.junit.Test

class MagnetsTest {
    /**
     * Magnets are numbered from 1, children from 0.
     */
    private fun magnet(i: Int) = (actors().filterIsInstance<ScrollPane>().single().actor as Group).getChild(i - 1) as Group
    private fun text(i: Int) = onGame { magnet(i).children.filterIsInstance<Label>().single().text.toString() }
    private fun press(i: Int) = tap(onGame { magnet(i).children.filterIsInstance<NinePatchButton>().single() })
    private fun texts() = (1..4).map { text(it) }

    /**
     * Waits for the dialog's text, presses the button, then waits for the window to go, so the
     * next tap reaches the game and not a dialog.
     */
    private fun answerDialog(message: String, button: String) {
        waitFor("the dialog") { dialogMessage() == message }
        pressDialogButton(button)
        waitFor("the dialog to close") { dialogMessage() == null }
    }

    @Test
    fun magnetsAreUsedAndUnlockedWithCoins() {
        Desktop.start()
        onGame { prefs.putBoolean("magnet_2", true).putInteger("coins", 30).flush() }
        tap(onGame { item("bt_magnets") })
        waitFor("the magnets") { onGame { screen is MagnetsStoreScreen && labels("30").size == 1 && ready(item("bt_x")) } }
        // Magnet 1 is in use, magnet 2 is unlocked, and the locked ones show their price.
        assertEquals(listOf("Used", "Use", "25", "50"), texts())

        press(2)
        assertEquals(listOf("Use", "Used", "25", "50"), texts())
        onGame { assertEquals(2, prefs.getInteger(usedMagnetField)) }

        // Its price of 50 is more than the 30 coins.
        press(4)
        answerDialog("Not enough coins", "OK")
        press(3)
        answerDialog("Do you want to unlock new magnet?", "no")
        assertEquals(listOf("Use", "Used", "25", "50"), texts())
        onGame { assertEquals(listOf(30, false), listOf(prefs.getInteger("coins"), prefs.getBoolean("magnet_3"))) }

        press(3)
        answerDialog("Do you want to unlock new magnet?", "Yes")
        // 30 coins less the price of 25 leaves 5, and unlocking also selects magnet 3.
        waitFor("the coins to go down") { onGame { labels("5").size == 1 } }
        assertEquals(listOf("Use", "Use", "Used", "50"), texts())
        onGame { assertEquals(listOf(5, true, 3), listOf(prefs.getInteger("coins"), prefs.getBoolean("magnet_3"), prefs.getInteger(usedMagnetField))) }

        tap(onGame { item("bt_x") })
        // The chosen magnet changes the main menu's character to region 3.
        waitFor("the main menu with the new look") { onGame { screen is MainScreen && items("character", 3).size == 1 } }
    }
}
