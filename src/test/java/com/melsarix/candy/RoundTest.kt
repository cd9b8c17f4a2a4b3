/*
 * Plays one round on the desktop game through Round's staged dives. The tests run in name order
 * and share the round: the score of 11 and the speed of 1.2 from the first carry into the next
 * ones, the fourth waits out the bones laid in the third, and the fourth ends the round on the
 * skull. The last test needs no game and checks MoveByPathAction on a bare actor.
 */
package com.melsarix.candy

import com.badlogic.gdx.math.CatmullRomSpline
import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.actions.Actions
import com.melsarix.candy.Desktop.items
import com.melsarix.candy.Desktop.onGame
import com.melsarix.candy.Desktop.prefs
import com.melsarix.candy.Desktop.screen
import com.melsarix.candy.Desktop.waitFor
import com.melsarix.candy.Round.character
import com.melsarix.candy.Round.dive
import com.melsarix.candy.Round.game
import com.melsarix.candy.Round.score
import com.melsarix.candy.screens.EndScreen
import com.melsarix.candy.utils.MoveByPathAction
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runners.MethodSorters

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class RoundTest {
    companion object {
        @BeforeClass @JvmStatic
        fun startRound() {
            Desktop.start()
            Round.start()
        }
    }

    /**
     * The parameter hides the imported score, so the round's label is named in full.
     */
    private fun catchFor(id: Int, score: String) {
        dive(id)
        waitFor("score $score") { score == Round.score }
    }

    @Test
    fun a_candiesScoreCoinsAndSpeed() {
        catchFor(13, "4")
        // Candy 17 gives a coin and no points.
        dive(17)
        // a second coin 1.9 s after the first, as the first's label is about to fade out and go
        onGame { screen.stage.addAction(Actions.delay(1.9f, Actions.run { Round.diveNow(17) })) }
        waitFor("two coins") { onGame { prefs.getInteger("coins") == 2 && game.coins.text.toString() == "2" } }
        assertEquals("4", score)
        // Candy 16 adds 4 points and candy 5 adds 2.
        catchFor(16, "8")
        catchFor(5, "10")
        onGame { assertEquals(1f, game.currentSpeedUpdateValue) }
        // a catch made at 10 points, the first score of the speed table, speeds the round up
        catchFor(1, "11")
        onGame { assertEquals(1.2f, game.currentSpeedUpdateValue) }
    }

    @Test
    fun b_candy21StartsTheCandyBonus() {
        dive(21)
        waitFor("the spirit and the blue track") { onGame { items("spirit").size == 1 && items("candies_track_blue").size == 1 } }
        // the candies of the last 250 units of track, once all of them came during the bonus: the bonus
        // spaces them 50 units apart, plus at most one frame's travel at the slowest rate, 30 fps
        var bonusOnly = false
        onGame { screen.stage.addAction(Actions.delay(250f / 155f, Actions.run { bonusOnly = true })) }
        // Only candies that hold an Int id, within 250 units of the right edge.
        val recent = { game.candies.filter { it.userObject is Int && it.x > screen.stage.width - 250f }.map { it.x }.sorted() }
        waitFor("five candies of the bonus") { onGame { bonusOnly && recent().size >= 5 } }
        onGame {
            // At speed 1.2 this is 50 + 1.2 * 155 / 30 = 56.2.
            val gap = 50f + game.currentSpeedUpdateValue * 155f / 30f
            recent().let { xs -> assertTrue("$xs", xs.zipWithNext().all { (a, b) -> b - a < gap }) }
        }
    }

    @Test
    fun c_candy22LaysBonesThatBounceAMissedDive() {
        dive(22)
        // Seven bones, each one done with its entrance.
        waitFor("the bones") { onGame { items("bone").size == 7 && items("bone").none { it.hasActions() } } }
        dive(null)
        // The missed dive first passes below the track, then climbs back to its patrol height.
        waitFor("the dive below the track") { onGame { character.y < game.candiesBgr.y } }
        waitFor("the climb back") { onGame { Round.atRest() } }
        // No cloud means no second-chance offer, and the score is unchanged.
        onGame { assertTrue(game.cloud.stage == null) }
        assertEquals("11", score)
    }

    @Test
    fun d_candy23ShowsTheSkullThenTheSecondChance() {
        waitFor("the bones to go") { onGame { items("bone").isEmpty() } }
        dive(23)
        waitFor("the skull") { onGame { items("skull").size == 1 } }
        waitFor("the end screen") { onGame { screen is EndScreen } }
    }

    @Test
    fun e_aPathActionFollowsEachOfItsPathsInTurn() {
        // The end points are doubled, so each Catmull-Rom path runs straight from (x, 0) to (x,
        // 100).
        val up = { x: Float -> CatmullRomSpline(arrayOf(Vector2(x, 0f), Vector2(x, 0f), Vector2(x, 100f), Vector2(x, 100f)), false) }
        val actor = Actor()
        val ends = mutableListOf<Vector2>()
        actor.addAction(MoveByPathAction(arrayOf(up(0f), up(50f))) { ends += Vector2(actor.x, actor.y) }.apply { duration = 0.5f })
        // That is 1.25 s in all, past the action's time, yet the callback has fired once, with the
        // actor at the end of the second path.
        repeat(5) { actor.act(0.25f) }
        assertEquals(1, ends.size)
        assertTrue("${ends[0]}", ends[0].epsilonEquals(50f, 100f, 0.01f))
    }
}
