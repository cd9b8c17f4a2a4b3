/*
 * Shows the end-of-round result. show() first stores the larger of the saved best score and
 * scoreCount in preferences, then adds a full-stage black background, an animated score counter, a
 * caption, the best-score line and two buttons to the stage. Each widget is a lazy property that
 * places itself using the stage size or the widget above it, so it is built on first use inside
 * show(). The buttons fade in after a short delay and open a new GameScreen or return to the
 * previous screen.
 */
package com.melsarix.candy.screens

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.Pixmap
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.math.Interpolation
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.Group
import com.badlogic.gdx.scenes.scene2d.Touchable
import com.badlogic.gdx.scenes.scene2d.actions.Actions
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.badlogic.gdx.utils.Align
import com.melsarix.candy.actions.IntLabelAction
import com.melsarix.candy.appPrefs
import com.melsarix.candy.bestScoreField
import com.melsarix.candy.enums.FontSize
import com.melsarix.candy.factor
import com.melsarix.candy.models.BaseItem
import kotlin.math.max

/**
 * scoreCount is the final score of the round; it is the counter's target and is compared against
 * the stored best.
 */
class EndScreen(val scoreCount: Int) : BaseScreen() {
    /**
     * A single opaque black pixel stretched to the stage size; the pixmap is disposed once the
     * Texture has been created from it.
     */
    private val background: BaseItem by lazy {
        val pixmap = Pixmap(1, 1, Pixmap.Format.RGBA8888).apply {
            drawPixel(0, 0, Color.rgba8888(0f, 0f, 0f, 1f))
        }
        val t = Texture(pixmap)
        pixmap.dispose()

        BaseItem(t).apply { setSize(this@EndScreen.stage.width, this@EndScreen.stage.height) }
    }
    /**
     * The starting text "0" matches the counter's fromValue in show(). The bottom edge sits at
     * three quarters of stage height, and the centred origin makes the scale animation grow from
     * the middle.
     */
    private val scores: Label by lazy {
        val style = Label.LabelStyle(game.fonts[FontSize.ExtraLarge], Color.WHITE)

        Label("0", style).apply {
            setAlignment(Align.center)
            setPosition(
                    this@EndScreen.stage.width / 2,
                    this@EndScreen.stage.height * 3 / 4,
                    Align.bottom
            )
            setOrigin(Align.center)
            touchable = Touchable.disabled
        }
    }
    /**
     * Its top sits 5 units below scores.y, which is the bottom of scores because scores was placed
     * with Align.bottom; reading scores here builds it first if needed.
     */
    private val name: Label by lazy {
        val style = Label.LabelStyle(game.fonts[FontSize.ExtraLarge], Color.WHITE)

        Label("Score", style).apply {
            setAlignment(Align.center, Align.top)
            setPosition(
                    this@EndScreen.stage.width / 2,
                    scores.y - 5,
                    Align.top
            )
            setOrigin(Align.center)
            touchable = Touchable.disabled
        }
    }
    /**
     * The text is read from preferences when first accessed, which in show() happens after the new
     * best has been flushed, so it already includes this round's score.
     */
    private val bestScores: Label by lazy {
        val style = Label.LabelStyle(game.fonts[FontSize.Medium], Color.WHITE)

        Label("Best scores: " + Gdx.app.getPreferences(appPrefs).getInteger(bestScoreField), style).apply {
            setAlignment(Align.center, Align.top)
            setPosition(
                    this@EndScreen.stage.width / 2,
                    this@EndScreen.name.y - 5,
                    Align.top
            )
            touchable = Touchable.disabled
        }
    }
    private val playBtn: Group by lazy {
        // The two buttons straddle the centre with an 80-unit gap: this one's right edge is at
        // width/2 - 40 and exitBtn's left edge is at width/2 + 40.
        button("Play again", "play_bt", stage.width / 2 - 40, Align.right) {
            game.setScreen(GameScreen(), false)
        }
    }
    private val exitBtn: Group by lazy {
        button("Go to menu", "bt_no", stage.width / 2 + 40, Align.left) {
            game.backToPreviousScreen()
        }
    }

    /**
     * x is applied through align, and y is fixed at one third of stage height for every button.
     */
    private fun button(name: String, assetName: String, x: Float, align: Int, clickListener: () -> Unit): Group {
        val g = Group()

        val btn = BaseItem(atlas.createSprite(assetName)).apply {
            // Shrinks the atlas sprite by factor; for example, a 200-unit sprite becomes 100 when
            // factor is 2.
            width /= factor
            height /= factor
            setOrigin(Align.center)

            addListener(object : ClickListener() {
                override fun touchDown(event: InputEvent?, x: Float, y: Float, pointer: Int, button: Int): Boolean {
                    // Clearing first stops press and release animations from stacking when taps
                    // come quickly.
                    clearActions()
                    addAction(
                            Actions.parallel(
                                    Actions.scaleTo(0.95f, 0.95f, 0.1f, Interpolation.pow2),
                                    Actions.alpha(0.90f, 0.10f, Interpolation.pow2)
                            )
                    )

                    // Returning the superclass result lets ClickListener keep tracking the press,
                    // so touchUp and clicked are still delivered.
                    return super.touchDown(event, x, y, pointer, button)
                }

                override fun touchUp(event: InputEvent?, x: Float, y: Float, pointer: Int, button: Int) {
                    super.touchUp(event, x, y, pointer, button)
                    clearActions()
                    // The scale returns in 0.1 s, while the alpha returns over a full second.
                    addAction(
                            Actions.parallel(
                                    Actions.scaleTo(1f, 1f, 0.1f, Interpolation.pow2),
                                    Actions.alpha(1f, 1f, Interpolation.pow2)
                            )
                    )
                }

                override fun clicked(event: InputEvent?, x: Float, y: Float) {
                    super.clicked(event, x, y)
                    // ClickListener reports clicked only when the release happens over the button,
                    // so dragging off before lifting cancels the action.
                    clickListener.invoke()
                }
            })
        }

        val l = Label(name, Label.LabelStyle(game.fonts[FontSize.Medium], Color.WHITE)).apply {
            setAlignment(Align.center)
            // The caption's bottom centre sits at the group's bottom edge, centred under the
            // image.
            setPosition(
                    btn.width / 2,
                    0f,
                    Align.bottom
            )

            g.addActor(this)
        }

        // The button image sits just above its caption
        btn.setPosition(0f,
                l.getY(Align.top) + btn.height * 0.1f,
                Align.bottomLeft)
        g.addActor(btn)

        // Height is the image, plus a 10% gap, plus the caption; for example, an image of 100 and
        // a caption of 30 give 140.
        g.setSize(btn.width, btn.height * 1.1f + l.height)
        g.setPosition(
                x,
                stage.height / 3f,
                align
        )
        return g
    }

    override fun show() {
        super.show()
        // Keeps the higher value: with 120 stored and scoreCount 90, 120 stays. A missing key
        // reads as 0, so the first round always saves its score.
        Gdx.app.getPreferences(appPrefs)
                .putInteger(bestScoreField, max(Gdx.app.getPreferences(appPrefs).getInteger(bestScoreField), scoreCount))
                .flush()

        stage.run {
            addActor(background)

            // The counter runs for 2 s while the scale (0.75 s) and fade (0.25 s) run in parallel,
            // so the whole parallel step lasts 2 s.
            val counter = Actions.action(IntLabelAction::class.java).apply {
                fromValue = 0
                toValue = scoreCount
                duration = 2f
            }
            scores.run {
                // Alpha is zeroed before the actor is added, so the label does not show at full
                // opacity for a frame before the fade starts.
                color.a = 0f
                addAction(
                        Actions.sequence(
                                Actions.scaleTo(0.7f, 0.7f),
                                Actions.parallel(
                                        counter,
                                        Actions.scaleTo(1f, 1f, 0.75f, Interpolation.swingOut),
                                        Actions.alpha(1f, 0.25f, Interpolation.pow2In)
                                )
                        )
                )
            }
            addActor(scores)

            name.run {
                color.a = 0f
                addAction(
                        Actions.sequence(
                                Actions.scaleTo(0.7f, 0.7f),
                                Actions.parallel(
                                        Actions.scaleTo(1f, 1f, 0.75f, Interpolation.swingOut),
                                        Actions.alpha(1f, 0.25f, Interpolation.pow2In)
                                )
                        )
                )
            }
            addActor(name)

            bestScores.run {
                color.a = 0f
                addAction(
                        Actions.sequence(
                                Actions.scaleTo(0.7f, 0.7f),
                                Actions.parallel(
                                        Actions.scaleTo(1f, 1f, 0.75f, Interpolation.swingOut),
                                        Actions.alpha(1f, 0.25f, Interpolation.pow2In)
                                )
                        )
                )
            }
            addActor(bestScores)

            playBtn.run {
                // Removes any fade still pending on the group before starting a fresh one.
                clearActions()
                color.a = 0f
                addAction(
                        Actions.delay(0.25f, Actions.alpha(1f, 0.25f, Interpolation.pow2In))
                )
            }
            addActor(playBtn)
            exitBtn.run {
                clearActions()
                color.a = 0f
                addAction(
                        Actions.delay(0.25f, Actions.alpha(1f, 0.25f, Interpolation.pow2In))
                )
            }
            addActor(exitBtn)
        }
    }
}
