/*
 * Draws a full-screen overlay on a game stage, either as a pause menu or as a second-chance offer,
 * and reports the player's choice through one Boolean callback. A single instance, built from the
 * atlas and a background texture, creates its backdrops, labels and buttons lazily the first time
 * each is read, and sizes them from the stage that show() stored. show() must therefore run before
 * hide() or showEndScreen(). show() fades the pieces in on staggered delays, and hide() fades them
 * out and detaches them within 0.4 s. In second-chance mode, a countdown, a rewarded video or a
 * switch to EndScreen decides what happens next.
 */
package com.melsarix.candy.screens

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.Pixmap
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.TextureAtlas
import com.badlogic.gdx.math.Interpolation
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.Group
import com.badlogic.gdx.scenes.scene2d.Stage
import com.badlogic.gdx.scenes.scene2d.Touchable
import com.badlogic.gdx.scenes.scene2d.actions.Actions
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.badlogic.gdx.utils.Align
import com.melsarix.candy.CandyGame
import com.melsarix.candy.actions.IntLabelAction
import com.melsarix.candy.enums.FontSize
import com.melsarix.candy.factor
import com.melsarix.candy.models.BaseItem
import com.melsarix.candy.utils.AssetsManager
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The constructor is private, so the only instance comes from the companion's instance().
 */
class Pause private constructor(private val atlas: TextureAtlas,
                                private val bgrTexture: Texture) {

    companion object {
        private lateinit var instance: Pause
        private val initialized = AtomicBoolean()

        // Created once on first access
        fun instance(): Pause {
            // getAndSet returns the previous flag, so only the first call sees false and builds
            // the instance; every later call returns the stored one.
            if (!initialized.getAndSet(true)) {
                instance = Pause(AssetsManager.instance().getTextureAtlas("assets.atlas"),
                                 AssetsManager.instance().getTexture("bg2.jpg"))
            }
            return instance
        }
    }

    /**
     * Each overlay actor is sized and placed from the stage that was current when the property was
     * first read, and a later show() with a stage of another size does not resize it.
     */
    private val background: BaseItem by lazy {
        BaseItem(bgrTexture).apply {
            setSize(this@Pause.stage.width, this@Pause.stage.height)
            touchable = Touchable.disabled
        }
    }
    private val shadow: BaseItem by lazy {
        // The 1×1 texture is stretched by setSize over the whole stage, and black at 0.4 alpha
        // leaves the background partly visible. The Pixmap can be disposed once the Texture is
        // built, because the Texture keeps its own uploaded copy.
        val pixmap = Pixmap(1, 1, Pixmap.Format.RGBA8888)
        pixmap.drawPixel(0, 0, Color.rgba8888(0f, 0f, 0f, 0.4f))
        val pt = Texture(pixmap)
        pixmap.dispose()
        BaseItem(pt).apply {
            setSize(this@Pause.stage.width, this@Pause.stage.height)
        }
    }
    /**
     * This is an opaque copy of the same 1×1 trick; showEndScreen fades it in to cover the stage
     * before switching screens.
     */
    private val blackBgr: BaseItem by lazy {
        val pixmap = Pixmap(1, 1, Pixmap.Format.RGBA8888)
        pixmap.drawPixel(0, 0, Color.rgba8888(0f, 0f, 0f, 1f))
        val pt = Texture(pixmap)
        pixmap.dispose()
        BaseItem(pt).apply {
            setSize(this@Pause.stage.width, this@Pause.stage.height)
        }
    }

    /**
     * The labels form a chain: name reads scores.y and timer reads name.y, so reading timer builds
     * all three in order. For example, if scores is 40 px tall with its top at 460, its y is 420
     * and the top of name sits at 340.
     */
    private val scores: Label by lazy {
        val font = (Gdx.app.applicationListener as CandyGame).fonts[FontSize.Medium]
        val style = Label.LabelStyle(font, Color.WHITE)
        Label("0", style).apply {
            setAlignment(Align.center)
            setPosition(this@Pause.stage.width / 2, this@Pause.stage.height - 20f, Align.top)
        }
    }
    private val name: Label by lazy {
        val font = (Gdx.app.applicationListener as CandyGame).fonts[FontSize.Large]
        val style = Label.LabelStyle(font, Color.WHITE)
        Label("Pause", style).apply {
            setAlignment(Align.center, Align.top)
            setPosition(this@Pause.stage.width / 2, scores.y - 80f, Align.top)
            touchable = Touchable.disabled
        }
    }
    private val timer: Label by lazy {
        val font = (Gdx.app.applicationListener as CandyGame).fonts[FontSize.Large]
        val style = Label.LabelStyle(font, Color.WHITE)
        Label("10", style).apply {
            setAlignment(Align.center)
            setPosition(this@Pause.stage.width / 2, this@Pause.name.y - 60f, Align.top)
            touchable = Touchable.disabled
        }
    }

    private val continueBtn: Group by lazy {
        // Align.right places this group's right edge 24 px left of centre, and the buttons
        // opposite it use Align.left at +24. On an 800 px wide stage that gives a right edge at
        // 376, a left edge at 424 and a 48 px gap.
        this.button("Continue", "play_bt", this.stage.width / 2 - 24, Align.right) {
            Gdx.app.log("button", "continue")
            listener(true)
        }
    }

    private val exitBtn: Group by lazy {
        this.button("Exit", "bt_no", this.stage.width / 2 + 24, Align.left) {
            Gdx.app.log("button", "exit")
            listener(false)
        }
    }

    private val noBtn: Group by lazy {
        this.button("No", "bt_no", this.stage.width / 2 + 24, Align.left) {
            Gdx.app.log("button", "no")
            listener(false)
        }
    }

    private val freeBtn: Group by lazy {
        this.button("Free", "bt_free", this.stage.width / 2 - 24, Align.right) {
            Gdx.app.log("button", "free")
            (Gdx.app.applicationListener as CandyGame).adListener?.let {
                it.showVideo {
                    listener(true)
                    isAdsShowed = true
                }
            }
        }
    }
    /**
     * The empty click handler plus Touchable.disabled leave this variant unpressable.
     */
    private val freeBtnDisabled: Group by lazy {
        this.button("Free", "bt_free_disabled", this.stage.width / 2 - 24, Align.right) {
        }.apply {
            touchable = Touchable.disabled
        }
    }

    /**
     * Once this is true, show() in second-chance mode takes the end-screen path; nothing in this
     * class sets it back to false.
     */
    var isAdsShowed = false

    // Builds a button sprite with a caption below it, scaling on touch
    internal fun button(name: String, assetName: String, x: Float, align: Int, clickListener: () -> Unit): Group {

        val group = Group()

        // The sprite size is divided by factor, and the origin is centred so the press scaling
        // shrinks the button about its middle.
        val btn = BaseItem(atlas.createSprite(assetName)).apply {
            width /= factor
            height /= factor
            setOrigin(Align.center)
            addListener(object : ClickListener() {

                override fun touchDown(event: InputEvent?, x: Float, y: Float, pointer: Int, button: Int): Boolean {
                    // Clearing first makes a new press interrupt an unfinished release animation
                    // instead of running alongside it.
                    this@apply.clearActions()
                    this@apply.addAction(Actions.parallel(
                            Actions.scaleTo(0.95f, 0.95f, 0.1f, Interpolation.pow2),
                            Actions.alpha(0.9f, 0.1f, Interpolation.pow2))
                    )
                    // Returning the ClickListener result keeps this listener receiving touchUp and
                    // clicked for the same press.
                    return super.touchDown(event, x, y, pointer, button)
                }

                override fun touchUp(event: InputEvent?, x: Float, y: Float, pointer: Int, button: Int) {
                    super.touchUp(event, x, y, pointer, button)
                    this@apply.clearActions()
                    this@apply.addAction(Actions.parallel(
                            Actions.scaleTo(1f, 1f, 0.1f, Interpolation.pow2),
                            Actions.alpha(1f, 1f, Interpolation.pow2))
                    )
                }

                // ClickListener calls clicked only when the release lands over the button, after
                // touchUp has started restoring scale and alpha.
                override fun clicked(event: InputEvent?, x: Float, y: Float) {
                    super.clicked(event, x, y)
                    clickListener()
                }
            })
        }
        val font = (Gdx.app.applicationListener as CandyGame).fonts[FontSize.Medium]
        val style = Label.LabelStyle(font, Color.WHITE)
        val label = Label(name, style).apply {
            setAlignment(Align.center)
            // The caption's bottom sits at the group's y 0, centred under the button's width.
            setPosition(btn.width / 2, 0f, Align.bottom)
        }
        group.addActor(label)

        // The button starts 10% of its own height above the caption's top. With a 30 px caption
        // and a 100 px button, the button's y is 40 and the group is 100*1.1+30 = 140 tall.
        btn.setPosition(0f, label.getY(Align.top) + btn.height * 0.1f, Align.bottomLeft)
        group.addActor(btn)
        group.setSize(btn.width, btn.height * 1.1f + label.height)
        // The align value has no vertical flag, so the group is centred vertically at one third of
        // the stage height.
        group.setPosition(x, this.stage.height / 3, align)

        return group
    }

    /**
     * show() sets this field, and the lazy properties and button() read it. Reading any of them
     * before the first show() therefore throws the lateinit access exception.
     */
    internal lateinit var stage: Stage
    /**
     * Receives true for Continue or a finished Free video, and false for Exit, No or the end of
     * the countdown.
     */
    internal lateinit var listener: ((Boolean) -> Unit)

    fun show(stage: Stage, score: Int, isPause: Boolean, listener: (Boolean) -> Unit) {
        this.listener = listener
        this.stage = stage

        // Every piece clears its actions and resets its alpha, so a show() soon after hide()
        // cancels pending fade-outs and removeActor steps. Re-adding an actor moves it to the top
        // of the stage, so the call order sets the draw order. The background fades in over
        // 1.0–1.5 s, the shadow over 1.25–1.5 s, and the name and buttons over 1.5–1.65 s.
        background.clearActions()
        background.color.a = 0f
        background.addAction(Actions.delay(1f, Actions.alpha(1f, 0.5f, Interpolation.pow2In)))
        stage.addActor(background)

        shadow.clearActions()
        shadow.color.a = 0f
        shadow.addAction(Actions.delay(1.25f, Actions.alpha(1f, 0.25f, Interpolation.pow2In)))
        stage.addActor(shadow)

        // Clears the removal that a hide() less than 0.4 s ago may have left.
        scores.clearActions()
        // The score appears at once at full alpha; hide() removes it without changing its alpha.
        scores.setText(score.toString())
        stage.addActor(scores)

        name.clearActions()
        name.color.a = 0f
        name.addAction(Actions.delay(1.5f, Actions.alpha(1f, 0.15f, Interpolation.pow2In)))
        stage.addActor(name)

        // Actions.action takes the instance from the action pools. It is set to go from 10 to 0
        // over 10 s.
        val action: IntLabelAction = Actions.action(IntLabelAction::class.java)

        action.fromValue = 10
        action.toValue = 0
        action.duration = 10f

        // Here the timer is fully visible at 1.65 s, waits 0.1 s and counts for 10 s.
        // listener(false) therefore fires about 11.75 s after show() unless hide() clears the
        // timer's actions first.
        if (!isPause) {
            name.setText("SECOND\nCHANSE?")
            timer.clearActions()
            timer.color.a = 0f
            timer.addAction(
                    Actions.delay(1.5f,
                            Actions.sequence(
                                    Actions.alpha(1f, 0.15f, Interpolation.pow2In),
                                    Actions.delay(0.1f, action),
                                    Actions.run {
                                        Gdx.app.log("end", "")
                                        listener(false)
                                    }
                            )
                    )
            )
            stage.addActor(timer)
            // isReady is null when there is no adListener, which also sends control to the else
            // branch.
            val isReady = (Gdx.app.applicationListener as CandyGame).adListener?.isReady()
            if (!isAdsShowed && isReady != null && isReady) {
                this.freeBtn.clearActions()
                this.freeBtn.color.a = 0f
                this.freeBtn.addAction(Actions.delay(1.5f, Actions.alpha(1f, 0.15f, Interpolation.pow2In)))
                stage.addActor(this.freeBtn)

                this.noBtn.clearActions()
                this.noBtn.color.a = 0f
                this.noBtn.addAction(Actions.delay(1.5f, Actions.alpha(1f, 0.15f, Interpolation.pow2In)))
                stage.addActor(this.noBtn)
            } else {
                // This action is attached to the stage itself rather than to an overlay actor, so
                // the clearActions calls in hide() do not cancel it. showEndScreen runs 1 s after
                // show().
                stage.addAction(Actions.delay(1f, Actions.run {
                    showEndScreen()
                }))
            }

        } else {
            // Restores the title, since the same label may still hold the second-chance text.
            name.setText("Pause")
            continueBtn.clearActions()
            continueBtn.color.a = 0f
            continueBtn.addAction(Actions.delay(1.5f, Actions.alpha(1f, 0.15f, Interpolation.pow2In)))
            stage.addActor(continueBtn)

            exitBtn.clearActions()
            exitBtn.color.a = 0f
            exitBtn.addAction(Actions.delay(1.5f, Actions.alpha(1f, 0.15f, Interpolation.pow2In)))
            stage.addActor(exitBtn)
        }
    }

    /**
     * Buttons, timer and name fade out over 0–0.15 s, the shadow over 0.15–0.25 s and the
     * background over 0.25–0.4 s, and the scores are removed at 0.4 s. Every lazy button is
     * touched, so any not yet built is created here. That is why show() must have set the stage
     * first.
     */
    fun hide() {

        freeBtn.clearActions()
        freeBtn.addAction(
                Actions.sequence(
                        Actions.alpha(0f, 0.15f, Interpolation.pow2InInverse),
                        Actions.removeActor()
                )
        )
        exitBtn.clearActions()
        exitBtn.addAction(
                Actions.sequence(
                        Actions.alpha(0f, 0.15f, Interpolation.pow2InInverse),
                        Actions.removeActor()
                )
        )
        continueBtn.clearActions()
        continueBtn.addAction(
                Actions.sequence(
                        Actions.alpha(0f, 0.15f, Interpolation.pow2InInverse),
                        Actions.removeActor()
                )
        )
        noBtn.clearActions()
        noBtn.addAction(
                Actions.sequence(
                        Actions.alpha(0f, 0.15f, Interpolation.pow2InInverse),
                        Actions.removeActor()
                )
        )
        timer.clearActions()
        timer.addAction(
                Actions.sequence(
                        Actions.alpha(0f, 0.15f, Interpolation.pow2InInverse),
                        Actions.removeActor()
                )
        )
        name.clearActions()
        name.addAction(
                Actions.sequence(
                        Actions.alpha(0f, 0.15f, Interpolation.pow2InInverse),
                        Actions.removeActor()
                )
        )
        this.scores.clearActions()
        this.scores.addAction(Actions.delay(0.4f, Actions.removeActor()))

        this.shadow.clearActions()
        this.shadow.addAction(Actions.delay(0.15f, Actions.sequence(
                Actions.alpha(0f, 0.1f, Interpolation.pow2InInverse),
                Actions.removeActor()
        )))

        this.background.clearActions()
        this.background.addAction(
                Actions.delay(0.25f, Actions.sequence(
                        Actions.alpha(0f, 0.15f, Interpolation.pow2InInverse),
                        Actions.removeActor()
                ))
        )

    }

    fun showEndScreen() {

        // Starting from alpha 0, the black cover is opaque after 0.25 s, and only then does the
        // screen switch.
        blackBgr.color.a = 0f
        // The score passed to EndScreen is parsed back from the scores label text, which show()
        // set from an Int, so toInt reads back the same number.
        blackBgr.addAction(
                Actions.sequence(
                        Actions.alpha(1f, 0.25f, Interpolation.pow2In),
                        Actions.run {
                            (Gdx.app.applicationListener as CandyGame).setScreen(EndScreen(scores.text.toString().toInt()), false)
                        }
                )
        )
        // Added last, so the cover draws over every other overlay piece.
        stage.addActor(blackBgr)
    }
}
