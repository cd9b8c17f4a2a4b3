/*
 * Shows a settings screen with a title, a close button and one sound toggle. The toggle is either
 * an "on" or an "off" button with its label, picked from the sound manager's state. Both
 * button/label pairs are built once; a click on the visible pair removes it, puts the other pair
 * on the stage and advances the sound state. show() resets actions and animates everything in. The
 * close button calls hideElements, which animates everything out, then returns to the previous
 * screen after a delay. Property order matters: y reads name, buttons read y, and texts read
 * buttons.
 */
package com.melsarix.candy.screens

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.math.Interpolation.*
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.Touchable
import com.badlogic.gdx.scenes.scene2d.actions.Actions
import com.badlogic.gdx.scenes.scene2d.actions.Actions.*
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.badlogic.gdx.utils.Align
import com.melsarix.candy.enums.FontSize
import com.melsarix.candy.enums.SoundState
import com.melsarix.candy.models.BaseItem

class SettingsScreen : BaseScreen() {

    private val background = item("bg2.jpg", 0f, 0f, Align.bottomLeft, stage.width, stage.height, Touchable.enabled, false)
    /**
     * Starts hidden; only hideElements adds it, on top of everything else, and fades it in as a
     * cover before the screen switch.
     */
    private val background2 = item("bg1.jpg", 0f, 0f, Align.bottomLeft, stage.width, stage.height, Touchable.disabled, false)
    private val closeButton = item("bt_x", 20f, stage.height - 20, Align.topLeft)
    /**
     * Though lazy, it is evaluated during construction, because y reads name.y.
     */
    private val name by lazy {
        val style = Label.LabelStyle(game.fonts[FontSize.Large], Color.WHITE)
        Label("SETTINGS", style).apply { setPosition(this@SettingsScreen.stage.width / 2, this@SettingsScreen.stage.height * 3 / 4 + 20, Align.center) }
    }
    private val names = arrayOf("sound_on", "sound_off")
    private val names2 = arrayOf("Sound On", "Sound Off")
    /**
     * Vertical cursor for the buttons' top edges, starting 40 px below the title's bottom.
     */
    private var y: Float = name.y - 40
    /**
     * Index 0 is the sound_on pair and index 1 the sound_off pair. y is only lowered after button
     * 1 is created, so both buttons get the same top edge, name.y - 40. Only one is on stage at a
     * time, so they share one slot.
     */
    private val buttons = Array(2) { i ->
        val btn = item("bt_big_circle_bg", 20f, y, Align.topLeft).apply {
            addListener(object : ClickListener() {
                override fun touchDown(event: InputEvent, x: Float, y: Float, pointer: Int, button: Int): Boolean {
                    // Clears any release or swap animation still running, so the press animation
                    // does not compete with it.
                    event.listenerActor.clearActions()
                    event.listenerActor.addAction(
                        parallel(
                            scaleTo(0.95f, 0.95f, 0.1f, pow2),
                            alpha(0.9f, 0.1f, pow2)
                        )
                    )
                    return super.touchDown(event, x, y, pointer, button)
                }

                override fun touchUp(event: InputEvent, x: Float, y: Float, pointer: Int, button: Int) {
                    super.touchUp(event, x, y, pointer, button)
                    event.listenerActor.clearActions()
                    event.listenerActor.addAction(
                        parallel(
                            scaleTo(1f, 1f, 0.1f, pow2),
                            alpha(1f, 0.1f, pow2)
                        )
                    )
                }

                override fun clicked(event: InputEvent, x: Float, y: Float) {
                    super.clicked(event, x, y)
                    // listenerActor is the button this listener was attached to, so the cast
                    // matches the item built here.
                    buttonClick(event.listenerActor as BaseItem)
                }


            })
            text = atlas.createSprite(names[i])
        }
        if (i != 0) y -= btn.height + 20
        btn
    }

    private fun buttonClick(button: BaseItem) {
        // The index tells which pair is showing: 0 swaps to pair 1 and 1 swaps back to pair 0. A
        // button not in the array matches neither branch and does nothing.
        when (buttons.indexOf(button)) {
            0 -> {
                changeSoundText(texts[0], texts[1])
                changeSoundButton(buttons[0], buttons[1])
                // The swap happens before the state changes. initButtons and hideElements then
                // find the visible pair from the new state.
                soundManager.state = SoundState.getNextState(soundManager.state.id)
            }
            1 -> {
                changeSoundText(texts[1], texts[0])
                changeSoundButton(buttons[1], buttons[0])
                soundManager.state = SoundState.getNextState(soundManager.state.id)
            }
        }
    }

    /**
     * The outgoing button is reset to full scale and alpha before removal, so it looks normal when
     * shown again. The incoming one starts at the pressed look (0.95 scale, 0.9 alpha) and eases
     * back, so the press feedback carries across the swap.
     */
    private fun changeSoundButton(button: BaseItem, newButton: BaseItem) {
        button.clearActions()
        button.setScale(1f)
        button.color.a = 1f
        button.remove()
        newButton.clearActions()
        newButton.setScale(0.95f)
        newButton.color.a = 0.9f
        newButton.addAction(
            parallel(
                scaleTo(1f, 1f, 0.1f, pow2),
                alpha(1f, 0.1f, pow2)
            )
        )
        stage.addActor(newButton)
    }

    /**
     * Labels are swapped at once with no animation; clearing actions stops any slide still in
     * progress.
     */
    private fun changeSoundText(text: Label, newText: Label) {
        text.clearActions()
        text.remove()
        newText.clearActions()
        stage.addActor(newText)
    }

    /**
     * Each label sits 20 px right of its button's right edge, centred on the button vertically. It
     * must be declared after buttons, since it reads them during construction.
     */
    private val texts = Array(2) { i ->
        label(FontSize.Medium, names2[i], 20f + buttons[i].getX(Align.right), buttons[i].getY(Align.center), Align.left)
    }

    override fun show() {
        super.show()
        // hideElements disabled input on the root, so it is turned back on here.
        stage.root.touchable = Touchable.enabled
        stage.root.children.forEach { it.clearActions() }
        // Removing old listeners first keeps repeated show calls from stacking close handlers.
        closeButton.clearListeners()
        closeButton.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent?, x: Float, y: Float) {
                super.clicked(event, x, y)
                hideElements()
                // 1.1 s matches the end of hideElements: background2 waits 0.85 s and then fades
                // for 0.25 s.
                this@SettingsScreen.stage.addAction(delay(1.1f, Actions.run { game.backToPreviousScreen() }))
            }
        })
        stage.addActor(background)
        stage.addActor(name)
        name.addAction(
            sequence(
                alpha(0f),
                alpha(1f, 0.15f, pow2In)
            )
        )
        closeButton.addAction(
            sequence(
                alpha(0f),
                alpha(1f, 0.15f, pow2In)
            )
        )
        stage.addActor(closeButton)
        initButtons()
    }

    private fun initButtons() {
        buttons.forEach { it.clearActions() }
        texts.forEach { it.clearActions() }
        // Skipped indices continue before the increment. The one visible button therefore always
        // starts after 0.15 s, whichever index it has.
        var delay = 0.15f
        for (i in buttons.indices) {
            // Only the button matching the current sound state is shown
            when (i) {
                0 -> if (soundManager.state == SoundState.Off) continue
                1 -> if (soundManager.state == SoundState.On) continue
            }
            buttons[i].addAction(
                sequence(
                    alpha(0f),
                    delay(delay),
                    alpha(1f, 0.35f, pow2In)
                )
            )
            stage.addActor(buttons[i])
            texts[i].addAction(
                sequence(
                    moveToAligned(stage.width, buttons[i].getY(Align.center), Align.left),
                    delay(delay),
                    moveToAligned(20f + buttons[i].getX(Align.right), buttons[i].getY(Align.center), Align.left, 0.35f, swingOut)
                )
            )
            stage.addActor(texts[i])
            delay += 0.2f
        }
    }

    internal fun hideElements() {
        // Input is blocked so nothing can be clicked while the exit animation runs.
        stage.root.touchable = Touchable.disabled
        stage.root.children.forEach { it.clearActions() }
        // The title waits 0.7 s, so it fades last, after the button has gone.
        name.addAction(
            sequence(
                delay(0.7f),
                alpha(0f, 0.15f, pow2InInverse),
                Actions.removeActor()
            )
        )
        closeButton.addAction(
            sequence(
                alpha(0f, 0.15f, pow2InInverse),
                Actions.removeActor()
            )
        )
        // The visible button starts fading at 0.1 s and finishes at 0.45 s; its label slides right
        // to the stage edge over the same span.
        var delay = 0.1f
        for (i in buttons.indices) {
            when (i) {
                0 -> if (soundManager.state == SoundState.Off) continue
                1 -> if (soundManager.state == SoundState.On) continue
            }
            buttons[i].addAction(
                sequence(
                    delay(delay),
                    alpha(0f, 0.35f, pow2InInverse),
                    Actions.removeActor()
                )
            )
            texts[i].addAction(
                sequence(
                    moveToAligned(20f + buttons[i].getX(Align.right), buttons[i].getY(Align.center), Align.left),
                    delay(delay),
                    moveToAligned(stage.width, buttons[i].getY(Align.center), Align.left, 0.35f, swingIn),
                    Actions.removeActor()
                )
            )
            delay += 0.2f
        }
        background2.clearActions()
        background2.color.a = 0f
        stage.addActor(background2)
        background2.addAction(
            sequence(
                alpha(0f),
                delay(0.85f),
                alpha(1f, 0.25f)
            )
        )
    }
}
