package com.melsarix.candy

import com.badlogic.gdx.Input
import com.melsarix.candy.Desktop.item
import com.melsarix.candy.Desktop.key
import com.melsarix.candy.Desktop.onGame
import com.melsarix.candy.Desktop.ready
import com.melsarix.candy.Desktop.screen
import com.melsarix.candy.Desktop.tap
import com.melsarix.candy.Desktop.waitFor
import com.melsarix.candy.screens.MagnetsStoreScreen
import com.melsarix.candy.screens.MainScreen
import org.junit.Test

class BackKeyTest {
    @Test
    fun escapeGoesBackThenExitsFromTheMenu() {
        Desktop.start()
        tap(onGame { item("bt_magnets") })
        waitFor("the magnets") { onGame { screen is MagnetsStoreScreen } }
        key(Input.Keys.ESCAPE)
        waitFor("the main menu") { onGame { screen is MainScreen && ready(item("bt_magnets")) } }
        key(Input.Keys.ESCAPE)
        waitFor("the game to exit") { !Desktop.thread.isAlive }
    }
}
