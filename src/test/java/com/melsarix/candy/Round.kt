package com.melsarix.candy

import com.badlogic.gdx.utils.Align
import com.melsarix.candy.Desktop.actors
import com.melsarix.candy.Desktop.item
import com.melsarix.candy.Desktop.onGame
import com.melsarix.candy.Desktop.prefs
import com.melsarix.candy.Desktop.screen
import com.melsarix.candy.Desktop.tap
import com.melsarix.candy.Desktop.tapStage
import com.melsarix.candy.Desktop.waitFor
import com.melsarix.candy.models.Character
import com.melsarix.candy.screens.GameScreen
import kotlin.math.abs

/** Plays rounds on the desktop game: dives over candies laid where the dive meets the track. */
object Round {
    val game get() = screen as GameScreen
    val character get() = actors().filterIsInstance<Character>().single()
    val score get() = onGame { game.scores.text.toString() }
    private val rest get() = screen.stage.height - 190f

    /** From the main menu, with the tutorial seen, to a round whose character patrols. */
    fun start() {
        onGame { prefs.putBoolean("tutorial", true).flush() }
        tap(onGame { item("logo") })
        waitFor("a round") { onGame { screen is GameScreen && !character.hasActions() } }
    }

    fun atRest() = screen is GameScreen && abs(character.getY(Align.center) - rest) < 0.5f

    /**
     * Waits for the character to patrol mid-track with no catch under way, clears the track, lays
     * candy [id] (none when null) where the dive will meet it, and taps.
     */
    fun dive(id: Int?) = waitFor("a dive over candy $id") {
        onGame {
            val x = character.getX(Align.center)
            if (!atRest() || x !in 150f..350f || game.candies.any { it.userObject == true }) return@onGame false
            diveNow(id)
            true
        }
    }

    /** On the game's thread: clears the track, lays candy [id] where the dive from here meets it, and taps. */
    fun diveNow(id: Int?) {
        val x = character.getX(Align.center)
        game.candies.forEach { it.remove() }
        game.candies.clear()
        if (id != null) game.candiesPool.obtain().let { candy ->
            candy.userObject = id
            // the candies move left at 155 a second while the dive falls at 750
            val meet = x + 155f * (character.getY(Align.center) - game.candiesBgr.getY(Align.center)) / 750f
            candy.setPosition(meet, game.candiesBgr.getY(Align.center), Align.center)
            screen.stage.addActor(candy)
            game.candies.add(candy)
        }
        tapStage(screen.stage.width / 2, 100f)
    }
}
