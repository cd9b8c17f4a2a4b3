/*
 * Plays two rounds on the desktop game and checks the end screen after each: the score label
 * counts up from zero, the best score is stored in preferences and shown, and the buttons lead to
 * a new round or back to the main menu. Started without an ad listener, a miss shows the
 * second-chance prompt and then moves on to the end screen by itself.
 */
package com.melsarix.candy

import com.melsarix.candy.Desktop.item
import com.melsarix.candy.Desktop.items
import com.melsarix.candy.Desktop.labels
import com.melsarix.candy.Desktop.onGame
import com.melsarix.candy.Desktop.prefs
import com.melsarix.candy.Desktop.ready
import com.melsarix.candy.Desktop.screen
import com.melsarix.candy.Desktop.tap
import com.melsarix.candy.Desktop.waitFor
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.melsarix.candy.Round.dive
import com.melsarix.candy.screens.EndScreen
import com.melsarix.candy.screens.GameScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class EndScreenTest {
    /** A dive that catches nothing: the web breaks, the cloud and the prompt show, then the end screen. */
    private fun miss() {
        dive(null)
        waitFor("the broken web, the cloud and the prompt") {
            onGame { items("web", 11).size == 1 && items("info_cloud").size == 1 && labels("SECOND\nCHANSE?").size == 1 }
        }
        waitFor("the end screen") { onGame { screen is EndScreen } }
    }

    /** The score label's texts, from the end screen's start until it shows [score]. */
    private fun countUpTo(score: Int): List<String> {
        val seen = mutableListOf<String>()
        waitFor("the score to count up to $score") {
            onGame { Desktop.actors().filterIsInstance<Label>().map { it.text.toString() }.filter { it.all(Char::isDigit) } }
                .forEach { if (seen.lastOrNull() != it) seen += it }
            seen.lastOrNull() == "$score"
        }
        return seen
    }

    @Test
    fun endScreenCountsStoresTheBestAndLeads() {
        Desktop.start()
        Round.start()
        dive(13)
        // Candy 13 is worth 4 points.
        waitFor("4 points") { Round.score == "4" }
        miss()
        // At least three distinct values in rising numeric order show a count rather than a jump
        // straight to 4.
        countUpTo(4).let { assertTrue("$it", it.size >= 3 && it == it.sortedBy(String::toInt)) }
        onGame { assertEquals(4, prefs.getInteger(bestScoreField)); assertEquals(1, labels("Best scores: 4").size) }

        waitFor("the buttons") { onGame { ready(item("play_bt")) } }
        tap(onGame { item("play_bt") })
        waitFor("a new round") { onGame { screen is GameScreen && !Round.character.hasActions() } }
        miss()
        // A zero score shows no count at all, and the stored best stays 4.
        assertEquals(listOf("0"), countUpTo(0))
        onGame { assertEquals(4, prefs.getInteger(bestScoreField)); assertEquals(1, labels("Best scores: 4").size) }

        waitFor("the buttons") { onGame { ready(item("bt_no")) } }
        tap(onGame { item("bt_no") })
        Desktop.mainMenu()
    }
}
