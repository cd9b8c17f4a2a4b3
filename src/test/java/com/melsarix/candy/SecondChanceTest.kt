/*
 * Plays three missed dives to the second-chance offer with a stub ad listener and takes each way
 * out. Free plays a video and the round goes on, No ends the round, and a countdown left to run
 * out ends it after about ten seconds. The stub counts videos, which shows that only Free plays
 * one.
 */
package com.melsarix.candy

import com.melsarix.candy.Desktop.item
import com.melsarix.candy.Desktop.items
import com.melsarix.candy.Desktop.labels
import com.melsarix.candy.Desktop.onGame
import com.melsarix.candy.Desktop.screen
import com.melsarix.candy.Desktop.tap
import com.melsarix.candy.Desktop.waitFor
import com.melsarix.candy.Round.dive
import com.melsarix.candy.screens.EndScreen
import com.melsarix.candy.screens.GameScreen
import com.melsarix.candy.utils.AdListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class SecondChanceTest {
    /** Stands in for the Android launcher: an ad is always ready and each video is watched. */
    private val ads = object : AdListener {
        var videos = 0
        // Reports the video as watched to the end, inside the call.
        override fun showVideo(listener: (finished: Boolean) -> Unit) { videos++; listener(true) }
        override fun isReady() = true
    }

    /** Misses a dive and waits for the offer of a second chance: Free, No and the countdown. */
    private fun missForOffer() {
        dive(null)
        // The label 10 is the countdown's start.
        waitFor("the offer") { onGame { items("bt_free").size == 1 && items("bt_no").size == 1 && labels("10").size == 1 } }
    }

    private fun playAgain() {
        waitFor("the end screen") { onGame { screen is EndScreen } }
        tap(onGame { item("play_bt") })
        waitFor("a new round") { onGame { screen is GameScreen && !Round.character.hasActions() } }
    }

    @Test
    fun aWatchedVideoGoesOnNoAndTheCountdownEnd() {
        Desktop.start(ads)
        Round.start()
        missForOffer()
        tap(onGame { item("bt_free") })
        // The video plays during the tap itself.
        assertEquals(1, ads.videos)
        // Back at rest with the cloud gone, the round is playing again.
        waitFor("the round to go on") { onGame { Round.atRest() && Round.game.cloud.stage == null } }
        dive(1)
        waitFor("a catch") { Round.score == "1" }

        // one video a round: the next miss ends it
        dive(null)
        waitFor("the end screen") { onGame { screen is EndScreen } }
        assertEquals(1, ads.videos)

        playAgain()
        missForOffer()
        tap(onGame { item("bt_no") })
        waitFor("the end screen") { onGame { screen is EndScreen } }

        playAgain()
        missForOffer()
        val offered = System.currentTimeMillis()
        waitFor("the countdown to end") { onGame { screen is EndScreen } }
        // More than 9 s from the offer's 10 shows that the countdown ran out rather than closing
        // early.
        assertTrue(System.currentTimeMillis() - offered > 9000)
        assertEquals(1, ads.videos)
    }
}
