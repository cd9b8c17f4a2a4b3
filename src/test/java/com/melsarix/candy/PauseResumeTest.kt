/*
 * Checks that pausing the desktop game stops the music. Resuming starts it again only if the sound
 * state stored in preferences is on.
 */
package com.melsarix.candy

import com.badlogic.gdx.Gdx
import com.melsarix.candy.Desktop.onGame
import com.melsarix.candy.Desktop.prefs
import com.melsarix.candy.Desktop.waitFor
import com.melsarix.candy.enums.SoundState
import com.melsarix.candy.utils.AssetsManager
import com.melsarix.candy.utils.SoundManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class PauseResumeTest {
    private val music get() = AssetsManager.instance().getMusic("music.mp3")

    @Test
    fun pauseStopsTheMusicAndResumeRestoresTheStoredSound() {
        Desktop.start()
        waitFor("the music") { onGame { music.isPlaying } }
        onGame { Gdx.app.applicationListener.pause(); assertFalse(music.isPlaying) }
        onGame { Gdx.app.applicationListener.resume() }
        waitFor("the music again") { onGame { music.isPlaying } }

        // The stored state changes while the music plays, so resume must read preferences rather
        // than keep the state it had.
        onGame { prefs.putString(soundStateField, "Off").flush(); Gdx.app.applicationListener.pause() }
        onGame { Gdx.app.applicationListener.resume() }
        // Gives the music time to start, so its silence afterwards means something.
        Thread.sleep(500)
        onGame { assertFalse(music.isPlaying); assertEquals(SoundState.Off, SoundManager.instance().state) }
    }
}
