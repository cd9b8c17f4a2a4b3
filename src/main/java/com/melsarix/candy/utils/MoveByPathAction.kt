/*
 * Moves an actor along a sequence of Catmull-Rom splines, spending the action's full duration on
 * each, and places it using the chosen alignment. begin puts the actor on the current spline's
 * first control point. update samples the position and, when useRotation is set, turns the actor
 * along its direction of travel. end then moves on to the next spline or calls the end listener.
 */
package com.melsarix.candy.utils

import com.badlogic.gdx.math.CatmullRomSpline
import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction
import com.badlogic.gdx.utils.Array

class MoveByPathAction() : TemporalAction() {

    var alignment: Int = 0

    /**
     * Index into paths of the spline being traced; end advances it and nothing here resets it.
     */
    private var currentPathId = 0

    private var endListener: ((MoveByPathAction) -> Unit)? = null

    private var startX: Float = 0f
    private var startY: Float = 0f
    private var currentPositionVector = Vector2()
    private var tmp = Vector2()

    private var paths = Array<CatmullRomSpline<Vector2>>()

    var useRotation: Boolean = true

    /**
     * Both constructors copy the given splines into the internal array, so later changes to the
     * caller's collection are not seen.
     */
    constructor(paths: Array<CatmullRomSpline<Vector2>>, endListener: (MoveByPathAction) -> Unit) : this() {
        this.paths.addAll(paths)
        this.endListener = endListener
    }

    constructor(paths: kotlin.Array<CatmullRomSpline<Vector2>>, endListener: (MoveByPathAction) -> Unit) : this() {
        this.paths.addAll(*paths)
        this.endListener = endListener
    }

    fun addPath(path: CatmullRomSpline<Vector2>) {
        this.paths.add(path)
    }

    override fun begin() {
        startX = paths[currentPathId].controlPoints[0].x
        startY = paths[currentPathId].controlPoints[0].y
        target.setPosition(startX, startY, alignment)
    }

    override fun update(percent: Float) {
        paths[currentPathId].valueAt(currentPositionVector, percent)
        target.setPosition(currentPositionVector.x, currentPositionVector.y, alignment)
        tmp.set(currentPositionVector)
        // A second sample 0.001 earlier gives tmp as a backward difference, whose angle is used as
        // the heading.
        paths[currentPathId].valueAt(currentPositionVector, percent - 0.001f)
        tmp.sub(currentPositionVector)
        if (useRotation) target.rotation = tmp.angle()
    }

    /**
     * Each path gets the full duration in turn: while one is left, the action restarts on it.
     * After the last, super.end() runs before the listener, so the listener sees the action
     * already ended.
     */
    override fun end() {
        if (++currentPathId < paths.size) return restart()
        super.end()
        endListener?.invoke(this)
    }
}
