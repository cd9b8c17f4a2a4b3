/*
 * An actor that draws one sprite from a list picked by buttonState, then an optional text sprite
 * over it, copying the actor's size, position, origin, rotation, color and scale onto each. The
 * constructors differ in sizing: the vararg one takes the first sprite's size, one sets explicit
 * bounds, and one only sets position.
 */
package com.melsarix.candy.models

import com.badlogic.gdx.graphics.g2d.Batch
import com.badlogic.gdx.graphics.g2d.Sprite
import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.utils.Array

class StateButton : Actor {
    var buttonState: Int = 0
    private var sprites = Array<Sprite>()
    private var textSprites = Array<Sprite>()

    constructor(vararg sprites: Sprite) {
        this.sprites.addAll(*sprites)
        if (!sprites.isEmpty())
            setSize(sprites[0].width, sprites[0].height)
    }

    /**
     * Keeps the given array itself rather than a copy, so later changes to it show here.
     */
    constructor(sprites: Array<Sprite>, x: Float, y: Float, width: Float, height: Float) {
        this.sprites = sprites
        setSize(width, height)
        setPosition(x, y)
    }

    constructor(sprites: Array<Sprite>, x: Float, y: Float) {
        this.sprites = sprites
        setPosition(x, y)
    }

    /**
     * Calling again appends to the existing text sprites rather than replacing them.
     */
    fun initText(vararg textSprites: Sprite) {
        this.textSprites.addAll(*textSprites)
    }

    override fun draw(batch: Batch?, parentAlpha: Float) {
        // An empty list or an out-of-range state draws nothing, text included.
        if (sprites.isEmpty() || buttonState < 0 || buttonState >= sprites.size) return
        sprites.get(buttonState).let {
            it.setSize(width, height)
            it.setPosition(x, y)
            it.setOrigin(originX, originY)
            it.rotation = rotation
            it.setColor(color)
            it.setScale(scaleX, scaleY)
            it.draw(batch, parentAlpha)
        }

        if (textSprites.isEmpty() || buttonState < 0) return
        // A state past the last text sprite reuses the last one; with two text sprites, state 3
        // shows index 1.
        textSprites.get(if (buttonState < textSprites.size) buttonState else textSprites.size - 1).let {
            it.setSize(width, height)
            it.setPosition(x, y)
            it.setOrigin(originX, originY)
            it.rotation = rotation
            it.setColor(color)
            it.setScale(scaleX, scaleY)
            it.draw(batch, parentAlpha)
        }
    }
}
