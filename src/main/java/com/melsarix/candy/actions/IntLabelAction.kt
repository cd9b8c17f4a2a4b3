/*
 * Counts a Label's text from fromValue to toValue over the action's duration.
 */
package com.melsarix.candy.actions

import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction
import com.badlogic.gdx.scenes.scene2d.ui.Label

class IntLabelAction : TemporalAction() {
    var fromValue = 0
    var toValue = 0

    /**
     * Clearing both values lets a pooled action start again from zero.
     */
    override fun reset() {
        super.reset()

        fromValue = 0
        toValue = 0
    }

    /**
     * For example, from 0 to 100 at percent 0.25 shows "25"; the fraction is truncated by toInt,
     * and the actor must be a Label.
     */
    override fun update(percent: Float) {
        (actor as Label).setText((fromValue + (toValue - fromValue) * percent).toInt().toString())
    }
}
