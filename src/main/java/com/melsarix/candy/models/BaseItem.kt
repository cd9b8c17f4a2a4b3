/*
 * A scene2d Actor that draws a Sprite, plus an optional text sprite on top, by copying the actor's
 * size, position, origin, rotation, color and scale onto each sprite every frame. Assigning sprite
 * resets the actor's position and size from that sprite. From then on, the actor drives the
 * sprite.
 */
package com.melsarix.candy.models

import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.Batch
import com.badlogic.gdx.graphics.g2d.Sprite
import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.scenes.scene2d.Actor

open class BaseItem() : Actor() {
    var text: Sprite? = null
    var sprite: Sprite = Sprite()
        set(value) {
            field = value
            reInit()
        }

    constructor(texture: Texture):this(){
        sprite = Sprite(texture)
    }

    constructor(sprite: Sprite):this(){
        this.sprite = sprite
    }

    /**
     * Shifts by fractions of the actor's size; with width 100 and originX 0.5, x moves by 50.
     */
    fun setPosition(x: Float, y: Float, originX: Float, originY: Float) {
        setPosition(x + width * originX, y + height * originY)
    }


    private fun reInit() {
        setPosition(sprite.x, sprite.y)
        setSize(sprite.width, sprite.height)
    }

    /**
     * The copy holds this same Sprite object, and its position comes from the sprite's current x
     * and y through the setter.
     */
    fun copy(): BaseItem {
        val spriteItem = BaseItem(sprite)
        spriteItem.setSize(width, height)
        spriteItem.setOrigin(originX, originY)
        spriteItem.touchable = touchable
        spriteItem.rotation = rotation
        return spriteItem
    }

    val oldPosition = Vector2()
    var oldZindex = -1

    override fun draw(batch: Batch?, parentAlpha: Float) {
        super.draw(batch, parentAlpha)
        sprite.setSize(getWidth(), getHeight())
        sprite.setPosition(getX(), getY())
        sprite.setOrigin(getOriginX(), getOriginY())
        sprite.rotation = getRotation()
        sprite.setColor(getColor())
        sprite.setScale(getScaleX(), getScaleY())
        sprite.draw(batch, parentAlpha)
        // Drawn after the main sprite so it appears over it.
        text?.let {
            it.setSize(getWidth(), getHeight())
            it.setPosition(getX(), getY())
            it.setOrigin(getOriginX(), getOriginY())
            it.rotation = getRotation()
            it.setColor(getColor())
            it.setScale(getScaleX(), getScaleY())
            it.draw(batch, parentAlpha)
        }
    }
}
