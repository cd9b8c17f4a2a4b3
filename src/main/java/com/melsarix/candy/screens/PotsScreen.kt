/*
 * Shows a pot-selection screen where the player swipes sideways between pots, sees a row of page
 * dots, and can mark an unlocked pot as the one in use, which is stored in app preferences. show
 * builds the stage with staggered fade and slide-in animations and puts two listeners on the
 * full-screen background. One is a drag listener that moves the pot group with the finger and
 * swaps pots once the drag passes half the screen. The other is a gesture listener whose fast
 * fling steps one pot and cancels the drag. initPot builds the pot for currentPot and sets the
 * button or unlock text from the best score, while hideElements plays the exit and returns its
 * length, which the close button waits out before going back.
 */
package com.melsarix.candy.screens

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.Input
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.math.Interpolation
import com.badlogic.gdx.math.Interpolation.pow2
import com.badlogic.gdx.math.Interpolation.pow2In
import com.badlogic.gdx.math.Interpolation.pow2InInverse
import com.badlogic.gdx.math.Interpolation.swingIn
import com.badlogic.gdx.math.Interpolation.swingOut
import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.scenes.scene2d.Group
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.InputListener
import com.badlogic.gdx.scenes.scene2d.Touchable
import com.badlogic.gdx.scenes.scene2d.actions.Actions
import com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha
import com.badlogic.gdx.scenes.scene2d.actions.Actions.delay
import com.badlogic.gdx.scenes.scene2d.actions.Actions.moveToAligned
import com.badlogic.gdx.scenes.scene2d.actions.Actions.parallel
import com.badlogic.gdx.scenes.scene2d.actions.Actions.removeActor
import com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.badlogic.gdx.utils.Align
import com.melsarix.candy.actions.IntLabelAction
import com.melsarix.candy.appPrefs
import com.melsarix.candy.bestScoreField
import com.melsarix.candy.enums.FontSize
import com.melsarix.candy.factor
import com.melsarix.candy.models.NinePatchButton
import com.melsarix.candy.models.PotItem
import com.melsarix.candy.potsCount
import com.melsarix.candy.potsPrices
import com.melsarix.candy.prices
import com.melsarix.candy.usedPotField
import kotlin.math.abs

class PotsScreen : BaseScreen() {
    /**
     * Covers the whole stage and is added only in hideElements, where it fades in over everything
     * else as the exit finishes.
     */
    private val background2 = item("bg1.jpg", 0f, 0f, Align.bottomLeft, stage.width, stage.height, Touchable.disabled, false)
    private val closeButton = item("bt_x", 20f, stage.height - 20f, Align.topLeft)
    /**
     * Title centered 30 units below the top; the dot row and both indicator items take their y
     * from it.
     */
    internal val name: Label by lazy {
        val style = Label.LabelStyle(game.fonts[FontSize.Large], Color.WHITE)
        Label("Pots", style).apply {
            setPosition(this@PotsScreen.stage.width / 2f, this@PotsScreen.stage.height - 30f, Align.top)
            touchable = Touchable.disabled
        }
    }
    /**
     * Anchored by its right edge near the top-right corner; the coins label sits just left of it,
     * and show raises both by 10 units as they fade in.
     */
    private val coinItem = item("coin_icon", stage.width - 13f, stage.height - 25f, Align.right, touchable = Touchable.disabled)
    private val coins: Label by lazy {
        val style = Label.LabelStyle(game.fonts[FontSize.Medium], Color.WHITE)
        // Shows the stored coin count when first built; show then drives the text with an
        // IntLabelAction whose values run from 0 to that count.
        Label(Gdx.app.getPreferences(appPrefs).getInteger("coins", 0).toString(), style).apply {
            setAlignment(Align.right)
            setPosition(coinItem.x + 4, coinItem.getY(Align.center), Align.right)
            touchable = Touchable.disabled
        }
    }
    /**
     * Pot saved as in use, 1-based and defaulting to 1; it indexes indicatorsXPositions as usedPot
     * - 1.
     */
    private var usedPot: Int = Gdx.app.getPreferences(appPrefs).getInteger(usedPotField, 1)
    /**
     * Pot currently shown; drags and flings change it and initPot builds the sprite for it,
     * without writing preferences.
     */
    internal var currentPot = usedPot
    /**
     * Assigned in show before either background listener can run; replaced through initPot
     * whenever the shown pot changes.
     */
    lateinit var pot: PotItem
    /**
     * Full-screen and touchable, it receives the swipe listeners attached in show, so a drag
     * anywhere outside the button moves the pots.
     */
    internal val background = item("bg2.jpg", 0f, 0f, Align.bottomLeft, stage.width, stage.height, isAtlas = false)
    /**
     * Holds the pot and the button, 290 wide and full height, and is the unit the drag and fling
     * code slides across the screen; childrenOnly means only its children are hit, so other
     * touches reach the background.
     */
    internal val potGroup by lazy {
        Group().apply {
            setSize(290f, this@PotsScreen.stage.height)
            touchable = Touchable.childrenOnly
        }
    }
    private val button: NinePatchButton by lazy {
        val label = label(FontSize.Medium, "Use", 0f, 0f, Align.center)
        val patches = arrayOf(
            atlas.createPatch("bt_big_bg")
        )
        NinePatchButton(patches, label).apply {
            textLabel?.setColor(Color.BLACK)
            setPosition(potGroup.width / 2, potGroup.height / 3f - 60, Align.center)
            setOrigin(Align.center)
            addListener(object : ClickListener() {
                // Press feedback: shrinks to 95% and dims slightly over 0.1 s, clearing any
                // running animation first so quick repeated taps don't stack.
                override fun touchDown(event: InputEvent, x: Float, y: Float, pointer: Int, button: Int): Boolean {
                    event.listenerActor.clearActions()
                    event.listenerActor.addAction(
                        parallel(
                            Actions.scaleTo(0.95f, 0.95f, 0.1f, pow2),
                            alpha(0.9f, 0.1f, pow2)
                        )
                    )
                    return super.touchDown(event, x, y, pointer, button)
                }

                // Restores full scale in 0.1 s while alpha climbs back to 1 over a full second.
                override fun touchUp(event: InputEvent, x: Float, y: Float, pointer: Int, button: Int) {
                    super.touchUp(event, x, y, pointer, button)
                    event.listenerActor.clearActions()
                    event.listenerActor.addAction(
                        parallel(
                            Actions.scaleTo(1.0f, 1.0f, 0.1f, pow2),
                            alpha(1.0f, 1f, pow2)
                        )
                    )
                }

                // Stores currentPot as the used pot; because usedPot now matches, initPot labels
                // this pot Used again when it is rebuilt.
                override fun clicked(event: InputEvent?, x: Float, y: Float) {
                    super.clicked(event, x, y)
                    setUsedPot(currentPot)
                    textLabel?.setText("Used")
                }
            })
        }
    }
    /**
     * Added to potGroup only for pots locked by score alone; initPot rewrites its threshold and
     * removes it for every other pot.
     */
    private val unlockText by lazy {
        label(FontSize.Medium, "Unlock with\nscore 200 points\nin one game", potGroup.width / 2, stage.height / 3f - 100, Align.top)
    }

    /**
     * Writes and flushes the preference before updating the field, so the choice survives a
     * restart and later initPot calls compare against the new value.
     */
    internal fun setUsedPot(value: Int) {
        Gdx.app.getPreferences(appPrefs).run {
            putInteger(usedPotField, value).flush()
        }
        usedPot = value
    }

    private val potY = stage.height / 2f
    /**
     * Left x of each page dot: dots are 26 wide with 20 between, so the step is 46 and the row is
     * centered. For example, a 480-wide stage with four pots gives a 164-wide row starting at 158,
     * so the slots are 158, 204, 250 and 296.
     */
    internal val indicatorsXPositions = arrayListOf<Float>().apply {
        val width = potsCount.toFloat() * 26 + (potsCount - 1) * 20f
        var x = stage.width / 2f - (width / 2)
        for (i in 0 until potsCount) {
            add(x)
            x += 46f
        }
    }
    /**
     * Highlighted dot drawn over the plain ones; it starts at the used pot's slot and the drag and
     * fling code moves it to currentPot's slot.
     */
    internal val currentIndicator = item("paging_on", indicatorsXPositions[usedPot - 1], name.y - 30, Align.topLeft, touchable = Touchable.disabled)
    private val indicators = Array(potsCount) {
        item("paging_off", indicatorsXPositions[it], name.y - 30, Align.topLeft, touchable = Touchable.disabled)
    }

    /**
     * Builds a PotItem for currentPot from the atlas pot region of that index and its hand_ patch,
     * shrinks it by factor, and tags it with the pot number in userObject so touchDragged can tell
     * when to rebuild. As a side effect it moves potGroup off screen, left for inverse pots and
     * right otherwise, which is the starting point of the slide-in animations. It also updates the
     * button label and the unlock text.
     */
    internal fun initPot(): PotItem {
        val sprite = atlas.createSprite("pot", currentPot)
        val patch = atlas.createPatch("hand_$currentPot")
        return PotItem(sprite, patch, stage.width * 2 / 3).apply {
            width /= factor
            height /= factor
            setPosition(potGroup.width / 2f, potY, Align.center)
            touchable = Touchable.disabled

            userObject = currentPot
            // Pots 2 and 4 are mirrored: they enter and leave from the left.
            if (currentPot == 2 || currentPot == 4) {
                inverse = true
            }
            if (inverse) {
                potGroup.setPosition(0f, 0f, Align.bottomRight)
            } else {
                potGroup.setPosition(this@PotsScreen.stage.width, 0f, Align.bottomLeft)
            }
            button.isVisible = true
            // Each entry pairs a first value with a score threshold in second; currentPot is
            // 1-based, hence the minus one.
            val price = potsPrices[currentPot - 1]
            val maxScore = Gdx.app.getPreferences(appPrefs).getInteger(bestScoreField, 0)
            // Locked while the best single-game score is below the threshold. A first of 0 means
            // the pot unlocks only by score, so the button is hidden and the text explains;
            // otherwise the button shows a price looked up in prices by second.
            if (maxScore < price.second) {
                if (price.first == 0) {
                    unlockText.setText("Unlock with\nscore ${price.second} points\nin one game")
                    potGroup.addActor(unlockText)
                    button.textLabel?.setText("Unlock")
                    button.isVisible = false
                } else {
                    button.textLabel?.apply {
                        setText("$${prices[price.second]}")
                    }
                    unlockText.remove()
                }
            } else {
                // Unlocked: the label tells whether this pot is already the one in use.
                button.textLabel?.setText(if (currentPot == usedPot) "Used" else "Use")
                unlockText.remove()
            }
        }
    }

    /**
     * Rebuilds the screen each time it appears. Actors are added in drawing order, background
     * first and potGroup last, and clearing old actions first stops animations left from a
     * previous hide from running alongside the new ones.
     */
    override fun show() {
        super.show()
        stage.root.touchable = Touchable.enabled
        unlockText.setAlignment(Align.center)
        unlockText.touchable = Touchable.disabled
        for (actor in stage.root.children) {
            actor.clearActions()
        }
        stage.addActor(background)
        name.addAction(
            sequence(
                alpha(0f),
                alpha(1f, 0.15f, pow2In)
            )
        )
        stage.addActor(name)
        // The handler is set once per show, not stacked on those of earlier shows.
        closeButton.clearListeners()
        // hideElements runs as soon as the click arrives and returns how long its animations last;
        // the stage waits that long before switching screens so the exit plays in full.
        closeButton.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent?, x: Float, y: Float) {
                super.clicked(event, x, y)
                stage.addAction(
                    Actions.delay(
                        hideElements(),
                        Actions.run {
                            game.backToPreviousScreen()
                        }
                    )
                )
            }
        })
        // Snaps the hidden icon 10 units below its resting place, then raises and fades it in over
        // 0.25 s.
        coinItem.addAction(
            sequence(
                alpha(0.0f),
                moveToAligned(stage.width - 13f, stage.height - 35f, Align.right),
                parallel(
                    moveToAligned(stage.width - 13f, stage.height - 25f, Align.right, 0.25f, pow2In),
                    alpha(1.0f, 0.25f, pow2In)
                )
            )
        )
        stage.addActor(coinItem)
        // Runs in parallel with the label's slide, so the number goes from 0 to the stored count
        // over 0.5 s.
        val action = Actions.action(IntLabelAction::class.java).apply {
            fromValue = 0
            toValue = Gdx.app.getPreferences(appPrefs).getInteger("coins", 0)
            duration = 0.5f
            setInterpolation(Interpolation.smooth)
        }
        coins.addAction(
            sequence(
                alpha(0.0f),
                moveToAligned(coinItem.x + 4, stage.height - 35f, Align.right),
                parallel(
                    moveToAligned(coinItem.x + 4f, stage.height - 25f, Align.right, 0.25f, pow2In),
                    alpha(1.0f, 0.25f, pow2In),
                    action
                )
            )
        )
        stage.addActor(coins)
        closeButton.addAction(
            sequence(
                alpha(0.0f),
                alpha(1f, 0.15f, pow2In)
            )
        )
        stage.addActor(closeButton)
        // Dots appear one after another 0.1 s apart; the highlighted dot below uses its slot's
        // delay so both show together.
        indicators.forEachIndexed { index, indicator ->
            indicator.addAction(
                sequence(
                    alpha(0.0f),
                    delay(index * 0.1f),
                    alpha(1f, 0.15f, pow2In)
                )
            )
            stage.addActor(indicator)
        }
        currentIndicator.addAction(
            sequence(
                alpha(0.0f),
                delay(0f + (currentPot - 1) * 0.1f),
                alpha(1f, 0.15f, pow2In)
            )
        )
        stage.addActor(currentIndicator)
        // The delay lets the header appear first. initPot below sets the off-screen start, which
        // the move reads only when it begins, and swingOut overshoots into the center.
        potGroup.addAction(
            delay(0.25f,
                moveToAligned(stage.width / 2f, stage.height / 2f, Align.center, 0.5f, swingOut)
            )
        )
        pot = initPot()
        // The button is added before the pot, so the pot draws above it.
        potGroup.addActor(button)
        potGroup.addActor(pot)
        stage.addActor(potGroup)

        // Likewise the swipe handlers, so the fling finds its drag handler at listeners[1].
        background.clearListeners()
        background.addListener(object : ActorGestureListener() {
            override fun fling(event: InputEvent, velocityX: Float, velocityY: Float, button: Int) {
                super.fling(event, velocityX, velocityY, button)
                // Only a fast horizontal fling counts; slower releases are handled by the drag
                // listener's touchUp.
                if (velocityX > 500 || velocityX < -500) {
                    // listeners[1] is the drag listener added right after this one
                    (background.listeners[1] as PotDragListener).isCanceled = true
                    (background.listeners[1] as PotDragListener).apply {
                        // The drag already crossed half the screen and changed the pot, so the
                        // fling only finishes that change: the dot fades back in and the group
                        // centers over the fade time still left. For example, a dot at alpha 0.6
                        // gives 0.25 × 0.4 = 0.1 s.
                        if (oldPot != currentPot) {
                            val progress = 1f - currentIndicator.color.a
                            val duration = 0.25f * progress
                            currentIndicator.clearActions()
                            currentIndicator.addAction(alpha(1.0f, duration))
                            potGroup.apply {
                                clearActions()
                                addAction(
                                    moveToAligned(
                                        stage.width / 2f, stage.height / 2f, Align.center, duration
                                    )
                                )
                            }
                            return
                        }
                    }
                    // A leftward fling (negative velocity) moves to the next pot, a rightward one
                    // to the previous pot.
                    currentPot += if (velocityX < 500) 1 else -1
                    // At either end the pot number is pinned and nothing animates.
                    if (currentPot < 1) {
                        currentPot = 1
                        return
                    } else if (currentPot > potsCount) {
                        currentPot = potsCount
                        return
                    } else {
                        // The fade-out time scales with how visible the dot still is, so a dot
                        // already dimmed by dragging fades the rest of the way at the same rate.
                        val progress = currentIndicator.color.a
                        val duration = 0.25f * progress
                        currentIndicator.clearActions()
                        currentIndicator.addAction(
                            sequence(
                                alpha(0.0f, duration),
                                moveToAligned(indicatorsXPositions[currentPot - 1], name.y - 30, Align.topLeft), alpha(
                                    1f, 0.25f
                                )
                            )
                        )
                        // Slides the group off toward its exit side, then replaces the pot;
                        // initPot moves the group off screen on the new pot's side, from where it
                        // slides to the center in 0.25 s.
                        potGroup.apply {
                            clearActions()
                            addAction(
                                sequence(
                                    moveToAligned(
                                        if (pot.inverse) -pot.width else stage.width,
                                        stage.height / 2f,
                                        Align.left,
                                        duration
                                    ),
                                    Actions.run {
                                        pot.remove()
                                        pot = initPot()
                                        potGroup.addActor(pot)

                                        potGroup.addAction(
                                            moveToAligned(
                                                stage.width / 2f, stage.height / 2f, Align.center, 0.25f
                                            )
                                        )
                                    }
                                )
                            )
                        }
                    }
                }
            }
        })
        // Tracks a left-button drag from where it began. The fling listener may set isCanceled
        // mid-gesture, and then drags and the release are ignored until the next touchDown.
        background.addListener(object : PotDragListener() {
            val point = Vector2()

            // Release without a fling: brings the dot back to full alpha and recenters the group,
            // both over the fade time still left.
            override fun touchUp(event: InputEvent?, x: Float, y: Float, pointer: Int, button: Int) {
                super.touchUp(event, x, y, pointer, button)
                if (isCanceled) return
                val progress = 1f - currentIndicator.color.a
                val duration = 0.25f * progress
                currentIndicator.clearActions()
                currentIndicator.addAction(alpha(1.0f, duration))
                potGroup
                    .addAction(
                        moveToAligned(
                            stage.width / 2f, stage.height / 2f, Align.center, duration
                        )
                    )
            }

            // Only the left button starts a drag, and returning true gives this listener the drag
            // and release events of that touch. The start point and the pot at touch down are the
            // references for all later drag math.
            override fun touchDown(event: InputEvent, x: Float, y: Float, pointer: Int, button: Int): Boolean {
                return if (button == Input.Buttons.LEFT) {
                    isCanceled = false
                    point.set(event.stageX, event.stageY)
                    oldPot = currentPot
                    true
                } else {
                    false
                }
            }

            override fun touchDragged(event: InputEvent, x: Float, y: Float, pointer: Int) {
                super.touchDragged(event, x, y, pointer)
                // Only the first finger drives the swipe.
                if (pointer > 0) return
                if (isCanceled) return
                // Positive when the finger has moved left of where it started.
                val value = point.x - event.stageX

                // Within half a screen width either way the starting pot stays; beyond that the
                // next pot (left drag) or the previous pot (right drag) takes over. For example, a
                // 300-unit left drag on a 480-wide stage gives value 300 and oldPot + 1.
                val newPot = if (value in -stage.width / 2..stage.width / 2) {
                    oldPot
                } else if (value in Float.NEGATIVE_INFINITY..-stage.width / 2) {
                    oldPot - 1
                } else {
                    oldPot + 1
                }
                if (newPot != currentPot) {
                    currentPot = newPot
                }
                // progress moves the current pot out over the first half screen,
                // overProgress brings the next pot in over the second half screen
                val rawProgress = abs(value) / (stage.width / 2f)
                // Example: value 300 on a 480-wide stage gives rawProgress 1.25, so progress is 1
                // and overProgress is 0.25.
                var progress = if (rawProgress > 1) 1f else rawProgress
                var overProgress = if (rawProgress > 2) 1f else if (rawProgress > 1f) rawProgress - 1f else 0f

                // A drag past the first or last pot is held: the pot number stays at the end, and
                // progress 0 keeps the group centered and the dot fully visible.
                if (currentPot < 1 || (oldPot == 1 && value <= 0f)) {
                    progress = 0f
                    overProgress = 0f
                    currentPot = 1
                } else if (currentPot > potsCount || (oldPot == potsCount && value >= 0f)) {
                    progress = 0f
                    overProgress = 1f
                    currentPot = potsCount
                }
                // Rebuild once the drag has crossed into another pot. initPot also moves potGroup,
                // but the setPosition calls below override that in the same event.
                if (pot.userObject as Int != currentPot) {
                    pot.remove()
                    pot = initPot()
                    potGroup.addActor(pot)
                }
                currentIndicator.x = indicatorsXPositions[currentPot - 1]
                // First half: the current pot moves from the center toward its exit side and the
                // dot fades out. For a non-inverse pot on a 480-wide stage at progress 0.5, the
                // group's center goes to (240 + 145) × 0.5 + 240 = 432.5.
                if (progress < 1f) {
                    potGroup.setPosition(
                        (if (pot.inverse)
                            (-progress * (stage.width / 2f + potGroup.width / 2f))
                        else
                            (stage.width / 2f + potGroup.width / 2f) * progress) + stage.width / 2f,
                        potY,
                        Align.center
                    )
                    currentIndicator.color.a = 1f - progress
                } else {
                    // Second half: the new pot comes in from its entry side as overProgress grows,
                    // and the dot, already moved to the new slot, fades in.
                    currentIndicator.color.a = overProgress

                    if (pot.inverse) {
                        potGroup.setPosition(
                            -potGroup.width / 2f + (stage.width / 2f + potGroup.width / 2f) * overProgress,
                            stage.height / 2f,
                            Align.center
                        )
                    } else {
                        potGroup.setPosition(
                            stage.width - (stage.width / 2f + potGroup.width / 2) * overProgress,
                            stage.height / 2f,
                            Align.left
                        )
                    }
                }
            }
        })
    }

    /**
     * State shared by the two background listeners: a fling sets isCanceled to stop the drag, and
     * oldPot is the pot shown at touch down.
     */
    internal open class PotDragListener : InputListener() {
        var isCanceled = false
        var oldPot: Int = 0
    }

    /**
     * Starts the exit animation and returns its total length in seconds. Touch is disabled first
     * so nothing can be tapped while it plays.
     */
    internal fun hideElements(): Float {
        stage.root.touchable = Touchable.disabled
        for (actor in stage.root.children) {
            actor.clearActions()
        }
        closeButton.addAction(
            sequence(
                alpha(0f, 0.15f,
                    pow2InInverse),
                removeActor()
            )
        )
        coinItem.addAction(
            sequence(
                alpha(0.0f, 0.15f, pow2InInverse),
                removeActor()
            )
        )
        coins.addAction(
            sequence(
                alpha(0.0f, 0.15f, pow2InInverse),
                removeActor()
            )
        )
        // Dots fade out in order, 0.1 s apart after a 0.1 s pause, and the highlighted dot is
        // timed to its slot.
        indicators.forEachIndexed { index, indicator ->
            indicator.addAction(
                Actions.sequence(
                    Actions.alpha(1f),
                    Actions.delay(0.1f + index * 0.1f),
                    alpha(0f, 0.15f, pow2InInverse),
                    removeActor()
                )
            )
        }
        currentIndicator.addAction(
            Actions.sequence(
                alpha(1f),
                Actions.delay(0.1f + (currentPot - 1) * 0.1f),
                alpha(0f, 0.15f, pow2InInverse)
            )
        )
        // The group snaps to bottom center, waits, then swings out toward the side that matches
        // the shown pot.
        potGroup.addAction(
            sequence(
                moveToAligned(stage.width / 2f, 0f, Align.bottom),
                delay(0.15f),
                moveToAligned(if (pot.inverse) -potGroup.width else stage.width, 0f, Align.bottomLeft, 0.5f, swingIn),
                removeActor()
            )
        )
        // The title starts fading only after the last dot has started fading.
        name.addAction(
            sequence(
                delay(0.15f + potsCount * 0.1f),
                alpha(0f, 0.15f, pow2InInverse),
                removeActor()
            )
        )
        // Forced transparent before it is added so it doesn't flash over the screen before its
        // delayed fade-in.
        background2.clearActions()
        background2.color.a = 0f
        stage.addActor(background2)
        background2.addAction(sequence(alpha(0f), delay(0.30f + potsCount * 0.1f), alpha(1f, 0.25f)))
        // Covers every animation above: background2 finishes at 0.55 + 0.1 × potsCount, and the
        // return adds another 0.05 per pot. With four pots, for example, it returns 1.15 s while
        // background2 ends at 0.95 s.
        return 0.15f * potsCount + 0.55f
    }
}
