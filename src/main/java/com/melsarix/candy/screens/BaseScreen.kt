/*
 * Base for libGDX screens that owns a Stage with a FitViewport, advances and draws it each frame,
 * and refits it when the window is resized. Subclasses build their actors through the item, label
 * and button helpers, which take sprites from a lazily fetched atlas or from loose textures and
 * fonts from the running CandyGame. Any size those helpers keep from the sprite is divided by
 * factor.
 */
package com.melsarix.candy.screens

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.Screen
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.g2d.Sprite
import com.badlogic.gdx.graphics.g2d.TextureAtlas
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.Stage
import com.badlogic.gdx.scenes.scene2d.Touchable
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.badlogic.gdx.utils.Align
import com.badlogic.gdx.utils.viewport.FitViewport
import com.melsarix.candy.CandyGame
import com.melsarix.candy.defaultHeight
import com.melsarix.candy.enums.FontSize
import com.melsarix.candy.factor
import com.melsarix.candy.models.BaseItem
import com.melsarix.candy.models.StateButton
import com.melsarix.candy.utils.AssetsManager
import com.melsarix.candy.utils.SoundManager

abstract class BaseScreen : Screen {

    /**
     * Defaults to false, so subclasses must override it to report anything else.
     */
    open fun back(): Boolean = false

    /**
     * Fetched on first access instead of when the screen is constructed.
     */
    protected val atlas: TextureAtlas by lazy { assetsManager.getTextureAtlas("assets.atlas") }
    /**
     * The cast fails unless the running application listener is a CandyGame.
     */
    protected val game get() = Gdx.app.applicationListener as CandyGame
    protected val assetsManager get() = AssetsManager.instance()
    protected val soundManager get() = SoundManager.instance()
    /**
     * World height is fixed at defaultHeight and world width keeps the window's aspect ratio; for
     * example, a 1920x1080 window with a defaultHeight of 540 gives a 960x540 world.
     */
    val stage = Stage(
        FitViewport(
            Gdx.graphics.width / (Gdx.graphics.height / defaultHeight),
            defaultHeight
        )
    )

    override fun show() {
        initSounds()
    }

    private fun initSounds() {
    }

    override fun hide() {
    }

    override fun render(delta: Float) {
        stage.act(delta)
        stage.draw()
    }

    override fun pause() {

    }

    override fun resume() {

    }

    override fun resize(width: Int, height: Int) {
        // Passing true re-centres the camera on the world after each resize.
        stage.viewport.update(width, height, true)
    }

    override fun dispose() {

    }

    /**
     * An explicit size is used only when both width and height are non-negative; width 100 with
     * height -1 still keeps the sprite's own size divided by factor. Sizing happens before
     * setPosition so that align works on the final bounds.
     */
    protected fun item(
        name: String,
        x: Float,
        y: Float,
        align: Int,
        width: Float = -1f,
        height: Float = -1f,
        touchable: Touchable = Touchable.enabled,
        isAtlas: Boolean = true
    ): BaseItem {
        val sprite = if (isAtlas) atlas.createSprite(name) else Sprite(assetsManager.getTexture(name))
        return BaseItem(sprite).apply {
            if (width >= 0f && height >= 0f) {
                setSize(width, height)
            } else {
                this.width /= factor
                this.height /= factor
            }
            setOrigin(Align.center)
            setPosition(x, y, align)
            this.touchable = touchable
        }
    }


    protected fun label(
        fontSize: FontSize,
        text: String,
        x: Float,
        y: Float,
        align: Int,
        color: Color = Color.WHITE
    ): Label {
        // The font is looked up in game.fonts by size, and the label is positioned by its initial
        // text size.
        return Label(text, Label.LabelStyle(game.fonts[fontSize], color)).apply {
            setPosition(x, y, align)
            setAlignment(Align.center)
        }
    }



    protected fun button(
        sprites: Array<Sprite>,
        x: Float,
        y: Float,
        align: Int,
        texts: Array<Sprite>,
        clickListener: ((StateButton) -> Unit)
    ): StateButton {
        val item = StateButton(*sprites.copyOf())
        item.apply {
            this.width /= factor
            this.height /= factor
            setPosition(x, y, align)
            addListener(object : ClickListener() {
                override fun touchDown(
                    event: InputEvent?,
                    x: Float,
                    y: Float,
                    pointer: Int,
                    button: Int
                ): Boolean {
                    // Pressed state 1 is shown while the pointer is down.
                    item.buttonState = 1
                    return super.touchDown(event, x, y, pointer, button)
                }

                override fun touchUp(
                    event: InputEvent?,
                    x: Float,
                    y: Float,
                    pointer: Int,
                    button: Int
                ) {
                    // Resets to 0 on every release, including releases outside the button.
                    super.touchUp(event, x, y, pointer, button)
                    item.buttonState = 0
                }

                override fun clicked(event: InputEvent?, x: Float, y: Float) {
                    // ClickListener calls this only when the release lands on the button, so the
                    // callback runs after touchUp has already reset the state.
                    super.clicked(event, x, y)
                    clickListener(item)
                }
            })
            initText(*texts.copyOf())
        }

        return item

    }

}
