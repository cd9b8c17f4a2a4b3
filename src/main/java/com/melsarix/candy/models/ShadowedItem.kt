/*
 * A BaseItem that can first draw its sprite tinted faint translucent black, offset 20 right and 20
 * down, as a shadow. It then draws normally on top.
 */
package com.melsarix.candy.models

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.g2d.Batch
import com.badlogic.gdx.graphics.g2d.Sprite

open class ShadowedItem : BaseItem {

    var showShadow = false

    @JvmOverloads
    constructor(showShadow: Boolean = false) : super() {
        this.showShadow = showShadow
    }

    /**
     * Sets the flag first, then the sprite setter resets bounds from the sprite.
     */
    constructor(sprite: Sprite, showShadow: Boolean = false) : this(showShadow) {
        this.sprite = sprite
    }

    override fun draw(batch: Batch?, parentAlpha: Float) {
        if (showShadow) {
            sprite.setSize(width, height)
            sprite.setPosition(x + 20, y - 20)
            sprite.setOrigin(originX, originY)
            sprite.rotation = rotation
            sprite.setColor(shadowColor)
            sprite.setScale(scaleX, scaleY)
            sprite.draw(batch, parentAlpha)
        }
        // BaseItem.draw rewrites the sprite's position and color, so the shadow settings don't
        // carry into the main draw.
        super.draw(batch, parentAlpha)
    }

    companion object {
        val shadowColor = Color(0f, 0f, 0f, 0.1f)
    }

}
