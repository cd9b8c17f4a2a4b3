/*
 * Checks the back key on the desktop game. Escape on the magnets store returns to the main menu,
 * and Escape on the main menu ends the application, whose thread then stops.
 */
package com.melsarix.candy

import com.badlogic.gdx.Input
import com.melsarix.candy.Desktop.item
import com.melsarix.candy.Desktop.key
import com.melsarix.candy.Desktop.onGame
import com.melsarix.candy.Desktop.screen
import com.melsarix.candy.Desktop.tap
import com.melsarix.candy.Desktop.waitFor
import com.melsarix.candy.screens.MagnetsStoreScreen
import org.junit.Test

class BackKeyTest {
    @Test
    fun escapeGoesBackThenExitsFromTheMenu() {
        Desktop.start()
        tap(onGame { item("bt_magnets") })
        waitFor("the magnets") { onGame { screen is MagnetsStoreScreen } }
        key(Input.Keys.ESCAPE)
        Desktop.mainMenu()
        key(Input.Keys.ESCAPE)
        waitFor("the game to exit") { !Desktop.thread.isAlive }
    }
}
