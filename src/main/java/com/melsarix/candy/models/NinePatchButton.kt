/*
 * An actor that draws one of several NinePatches, picked by buttonState as an index, and keeps an
 * optional Label centered on itself. The patches are copied into an internal list and scaled by
 * 1/factor.
 */
package com.melsarix.candy.models

import com.badlogic.gdx.graphics.g2d.Batch
import com.badlogic.gdx.graphics.g2d.NinePatch
import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.utils.Align
import com.melsarix.candy.factor

class NinePatchButton(patches: Array<NinePatch>, var textLabel: Label? = null) : Actor() {

    var buttonState: Int = 0
    private val patches = ArrayList<NinePatch>()

    init {
        this.patches.addAll(patches)
        if(!patches.isEmpty())
            // The initial size is a third of the first patch's total size, taken before the loop
            // below scales the patches.
            setSize(patches[0].totalWidth / 3f, patches[0].totalHeight / 3f)

        for(patch in this.patches.asSequence()){
            patch.scale(1f/factor, 1f/factor)
        }
    }

    override fun positionChanged() {
        super.positionChanged()
        // The label is re-centered only on position changes, not on size changes.
        this.textLabel?.setPosition(getX(Align.center), getY(Align.center), Align.center)
    }

    override fun draw(batch: Batch?, parentAlpha: Float) {
        super.draw(batch, parentAlpha)
        // An empty list or an out-of-range state draws nothing, not even the label.
        if(patches.isEmpty() || buttonState < 0 || buttonState >= patches.size)return
        val patch = patches.get(buttonState)
        patch.setColor(color)
        // The alpha combines the actor's alpha with the parent's; for example, 0.8 and 0.5 give
        // 0.4.
        patch.color.a *= parentAlpha
        patch.draw(batch, x, y, originX, originY, width, height,
                scaleX, scaleY, rotation)

        textLabel?.run {
            draw(batch, parentAlpha)
        }
    }
}
