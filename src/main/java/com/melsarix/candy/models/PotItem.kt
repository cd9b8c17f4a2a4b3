/*
 * A BaseItem that also draws a NinePatch hand, stretched to stageWidth, anchored near the sprite's
 * top center. Setting inverse mirrors the hand by negating scaleX and moves the anchor to the
 * other side of center.
 */
package com.melsarix.candy.models

import com.badlogic.gdx.graphics.g2d.Batch
import com.badlogic.gdx.graphics.g2d.NinePatch
import com.badlogic.gdx.graphics.g2d.Sprite
import com.melsarix.candy.factor

class PotItem(sprite: Sprite, val hand: NinePatch, val stageWidth: Float) : BaseItem(sprite) {

    var inverse = false

    init {
        hand.scale(1f/factor, 1f/factor)
    }

    override fun draw(batch: Batch?, parentAlpha: Float) {
        super.draw(batch, parentAlpha)
        if (!inverse) {
            // The anchor sits 20 left of center and 58 below the top; with x 100, width 60, y 0
            // and height 100, it is at (110, 42).
            hand.draw(batch, x + width / 2 - 20, y + height - 58, originX,
                    originY, stageWidth, hand.totalHeight, scaleX,
                    scaleY, getRotation())
        } else {
            hand.draw(batch, x + width / 2 + 20, y + height - 58, originX,
                    originY, stageWidth, hand.totalHeight, -scaleX,
                    scaleY, getRotation())

        }
    }
}
