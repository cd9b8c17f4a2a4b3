/*
 * Keeps one shared audio controller for looping background music and named sound effects, and
 * saves the on/off state in preferences. Starting playback is posted through postRunnable, while
 * stopping happens at once. pause pauses the music and stops the effects, and resume reloads the
 * saved state through the setter, which applies it again.
 */
package com.melsarix.candy.utils

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.audio.Music
import com.badlogic.gdx.audio.Sound
import com.melsarix.candy.appPrefs
import com.melsarix.candy.enums.SoundState
import com.melsarix.candy.soundStateField
import java.util.concurrent.atomic.AtomicBoolean

class SoundManager {

    companion object {
        private lateinit var instance: SoundManager
        private val initialized = AtomicBoolean()

        fun instance(): SoundManager {
            // getAndSet lets only the first caller construct the manager, and every later call
            // returns that same instance.
            if (!initialized.getAndSet(true))
                instance = SoundManager()
            return instance
        }
    }

    private var backgroundMusic: Music? = null

    /**
     * The initial value is read from preferences without running the setter, so construction
     * neither starts music nor writes preferences.
     */
    var state: SoundState = getLastState()
        set(value) {
            field = value
            when (value) {
                SoundState.On -> {
                    if (backgroundMusic != null && backgroundMusic?.isPlaying == false) {
                        Gdx.app.postRunnable {
                            backgroundMusic?.play()
                            backgroundMusic?.isLooping = true
                        }
                    }
                }
                else -> {
                    backgroundMusic?.stop()
                    sounds.values.forEach { it.stop() }
                }
            }

            Gdx.app.getPreferences(appPrefs).putString(soundStateField, value.name).flush()
        }

    val sounds = HashMap<String, Sound>()

    fun play(name: String) {
        if (state != SoundState.Off) Gdx.app.postRunnable { sounds[name]?.play(1f) }
    }

    fun playBackgroundMusic(music: Music) {
        // Passing the music that is already current does nothing, so a playing track is not
        // restarted.
        if (backgroundMusic != music) {
            backgroundMusic?.stop()
            backgroundMusic = music

            if (state == SoundState.On && music.isPlaying == false) {
                Gdx.app.postRunnable { backgroundMusic?.play(); backgroundMusic?.isLooping = true }
            }
        }
    }

    fun pause() {
        backgroundMusic?.pause()
        sounds.forEach { it.value.stop() }
    }

    fun resume() {
        state = getLastState()
    }

    private fun getLastState(): SoundState {
        val value = Gdx.app.getPreferences(appPrefs).getString(soundStateField, SoundState.On.name)
        // valueOf throws IllegalArgumentException if the stored string names no SoundState.
        return SoundState.valueOf(value)
    }
}
