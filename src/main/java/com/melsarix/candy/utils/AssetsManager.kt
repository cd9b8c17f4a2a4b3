/*
 * Loads the game's atlas, two background pictures and its music through one libGDX AssetManager,
 * held by a single instance that is made on first request. loadMainAssets only queues the files,
 * and update advances the queue a step per call until isFinished turns true. The atlas and
 * textures are looked up under the running game's quality prefix.
 */
package com.melsarix.candy.utils

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.assets.AssetManager
import com.badlogic.gdx.audio.Music
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.TextureAtlas
import com.melsarix.candy.CandyGame
import java.util.concurrent.atomic.AtomicBoolean

class AssetsManager {

    companion object {
        private lateinit var instance: AssetsManager
        private val initialized = AtomicBoolean()

        fun instance(): AssetsManager {
            // The first call flips the flag and makes the instance; every later call returns that
            // same one.
            if (!initialized.getAndSet(true))
                instance = AssetsManager()
            return instance
        }
    }

    private val manager = AssetManager()

    /**
     * The atlas and the textures live under the running game's quality prefix, e.g. "hd/".
     */
    private val prefix get() = (Gdx.app.applicationListener as CandyGame).gameQuality.prefix

    val isFinished get() = manager.isFinished

    fun loadMainAssets() {
        manager.load(prefix + "assets.atlas", TextureAtlas::class.java)
        manager.load(prefix + "bg1.jpg", Texture::class.java)
        manager.load(prefix + "bg2.jpg", Texture::class.java)
        // The music is shared by every quality, so it has no prefix, and getMusic adds none.
        manager.load("music.mp3", Music::class.java)
    }

    fun update() = manager.update()

    // Each getter first finishes loading its own asset, so screens may ask right after
    // loadMainAssets.
    fun getTextureAtlas(name: String): TextureAtlas = manager.finishLoadingAsset(prefix + name)

    fun getTexture(name: String): Texture = manager.finishLoadingAsset(prefix + name)

    fun getMusic(name: String): Music = manager.finishLoadingAsset(name)

    fun dispose() = manager.dispose()
}
