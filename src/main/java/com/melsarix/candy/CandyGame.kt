/*
 * Runs the game as a libGDX Game that loads assets and fonts, shows the main screen and keeps a
 * back stack of BaseScreen instances. All input passes through one multiplexer whose first
 * processor handles BACK and ESCAPE; the active screen's stage is added after it and removed when
 * that screen is replaced. A back press first asks the current screen's back(), then pops the
 * stack, and only when both fail disposes the game and exits.
 */
package com.melsarix.candy

import com.badlogic.gdx.Game
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.Input
import com.badlogic.gdx.InputAdapter
import com.badlogic.gdx.InputMultiplexer
import com.badlogic.gdx.Screen
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.BitmapFont
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator
import com.melsarix.candy.enums.FontSize
import com.melsarix.candy.enums.GameQuality
import com.melsarix.candy.screens.BaseScreen
import com.melsarix.candy.screens.MainScreen
import com.melsarix.candy.utils.AdListener
import com.melsarix.candy.utils.AssetsManager
import com.melsarix.candy.utils.SoundManager

import java.util.LinkedHashMap
import java.util.Stack

class CandyGame(val adListener: AdListener? = null) : Game() {
    private val assetsManager = AssetsManager.instance()
    /**
     * Filled only by setScreen when isAddToBackStack is true and emptied by backToPreviousScreen.
     */
    private val screenStack = Stack<BaseScreen>()

    val gameQuality by lazy {
        GameQuality.High
    }

    /**
     * Holds one font per FontSize in declaration order; the fonts are built in initFonts and
     * released in dispose.
     */
    val fonts: MutableMap<FontSize, BitmapFont> = LinkedHashMap()

    /**
     * The key adapter is the multiplexer's first processor, so it sees key presses before any
     * stage does.
     */
    private val multiplexer = InputMultiplexer(object : InputAdapter() {
        override fun keyDown(keycode: Int): Boolean = when (keycode) {
            Input.Keys.BACK, Input.Keys.ESCAPE -> {
                // A screen that is not a BaseScreen, or whose back() returns false, falls through
                // to the back stack.
                if (!((screen as? BaseScreen)?.back() ?: false)) {
                    if (!backToPreviousScreen()) {
                        dispose()
                        Gdx.app.exit()
                    }
                }
                // Returning true consumes the key so stages never receive it.
                true
            }

            else -> super.keyDown(keycode)
        }

    })

    override fun create() {
        assetsManager.loadMainAssets()
        initFonts()

        val mainScreen = MainScreen()
        // The one-argument setScreen neither pushes the main screen nor registers its stage, so
        // the stage is added by hand on the next line.
        setScreen(mainScreen)
        multiplexer.addProcessor(mainScreen.stage)
        Gdx.input.setInputProcessor(multiplexer)
        // Catching the back key keeps Android from closing the app, so keyDown can decide what to
        // do.
        Gdx.input.isCatchBackKey = true
    }

    private fun initFonts() {
        val fontGenerator = FreeTypeFontGenerator(Gdx.files.internal("data/fonts/marker_felt.ttf"))
        val params = FreeTypeFontGenerator.FreeTypeFontParameter()
        params.color = Color.WHITE
        params.minFilter = Texture.TextureFilter.Linear
        params.magFilter = Texture.TextureFilter.Linear

        // The same params object is reused and only its size changes between fonts.
        FontSize.values().forEach {
            params.size = it.size
            fonts[it] = fontGenerator.generateFont(params)
        }

        // Generated fonts stay usable after the generator is disposed, so it is released once
        // every size is built.
        fontGenerator.dispose()
    }

    override fun render() {
        Gdx.gl.glClearColor(1f, 1f, 1f, 1f)
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT)

        // Assets keep loading step by step after each frame is drawn until the manager reports it
        // is finished.
        super.render()
        if (!assetsManager.isFinished) {
            assetsManager.update()
        }
    }

    override fun resume() {
        super.resume()
        SoundManager.instance().resume()
    }

    override fun pause() {
        super.pause()
        SoundManager.instance().pause()
    }

    override fun dispose() {
        super.dispose()
        assetsManager.dispose()
        fonts.values.forEach { it.dispose() }
    }

    fun setScreen(screen: Screen, isAddToBackStack: Boolean) {
        // The type check runs before any state changes, so a rejected screen leaves the stack and
        // multiplexer untouched.
        if (screen !is BaseScreen) throw ClassCastException("Screen class must be inherited from BaseScreen")
        (this.screen as? BaseScreen)?.let {
            if (isAddToBackStack) {
                screenStack.push(it)
            }
            // The old stage is removed even when the old screen is not pushed, in which case that
            // screen is dropped.
            multiplexer.removeProcessor(it.stage)
        }
        super.setScreen(screen)
        multiplexer.addProcessor(screen.stage)
    }

    fun backToPreviousScreen(): Boolean {
        val bs = screen as BaseScreen
        // The stage is removed even when the stack is empty; keyDown then disposes the game and
        // exits.
        multiplexer.removeProcessor(bs.stage)
        if (screenStack.empty()) return false
        val previous = screenStack.pop()
        multiplexer.addProcessor(previous.stage)
        // Calls the base setScreen so the popped screen is not pushed back onto the stack.
        super.setScreen(previous)
        return true
    }
}
