/*
 * Runs one round of a catch game on a libGDX scene2d stage: a character hangs on a web near the
 * top, sweeps left and right, and dives on a background tap to grab candies that scroll left along
 * a track across the middle of the screen. show builds the scene and animates it in, and the last
 * step of the character's intro calls start. While started is true, render ramps the speed, calls
 * moveCharacter, spawns candies from candiesPool, scrolls or recycles them and runs the bone
 * timer. moveCharacter decides between a catch, a miss and a bounce, and a caught candy's id
 * chooses points, a coin or one of the candyBonus, showBones and showSkull effects. A miss or a
 * skull sets started to false and hands control to the Pause dialog, whose callback either
 * restarts play with the character climbing back or shows the end screen.
 */
package com.melsarix.candy.screens

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.math.CatmullRomSpline
import com.badlogic.gdx.math.Interpolation
import com.badlogic.gdx.math.MathUtils
import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.Touchable
import com.badlogic.gdx.scenes.scene2d.actions.Actions
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.badlogic.gdx.utils.Align
import com.badlogic.gdx.utils.Pool
import com.melsarix.candy.appPrefs
import com.melsarix.candy.enums.FontSize
import com.melsarix.candy.factor
import com.melsarix.candy.models.BaseItem
import com.melsarix.candy.models.Character
import com.melsarix.candy.models.PotItem
import com.melsarix.candy.models.ShadowedItem
import com.melsarix.candy.usedPotField
import com.melsarix.candy.utils.MoveByPathAction

class GameScreen : BaseScreen() {

    /**
     * Background
     */
    private val background = item("bg2.jpg", 0f, 0f, Align.bottomLeft, stage.width, stage.height, isAtlas = false)

    /**
     * Common
     */
    internal val scores by lazy {
        // Built on first use and starting at "0"; the round's score is kept only as this label's
        // text, which is parsed back to Int wherever the score is read.
        Label("0", Label.LabelStyle(game.fonts[FontSize.Medium], Color.WHITE)).apply {
            setPosition(this@GameScreen.stage.width / 2f, this@GameScreen.stage.height - 20f, Align.top)
            setAlignment(Align.center)
        }
    }
    /**
     * Shown beside the cloud after a miss; both are added to the stage there and faded out and
     * removed again on resume.
     */
    internal val cloudLabel by lazy {
        label(FontSize.Medium, "@#!", 0f, 0f, Align.center, Color.WHITE).apply { setAlignment(Align.center); setFontScale(0.9f) }
    }
    internal val cloud by lazy {
        // Width and height are divided by factor, as for the other atlas sprites built here, and
        // touch is off so taps fall through to the background listener.
        BaseItem(atlas.createSprite("info_cloud")).apply {
            width /= factor
            height /= factor
            setOrigin(Align.center)
            touchable = Touchable.disabled
        }
    }
    private val character = Character.instance()

    /**
     * Frames "web" 1 to 11 sit at indexes 0 to 10: initWeb uses 0 to 6 for the stretched lengths,
     * and the break animation in render uses 7 to 10.
     */
    private val webSprites = Array(11) { atlas.createSprite("web", it + 1) }

    private val web by lazy {
        ShadowedItem(webSprites[0], true).apply {
            width /= factor
            height /= factor
            setOrigin(Align.center)
            touchable = Touchable.disabled
        }
    }
    private val spirit by lazy {
        ShadowedItem(atlas.createSprite("spirit"), true).apply {
            width /= factor
            height /= factor
            setOrigin(Align.center)
            touchable = Touchable.disabled
        }
    }
    /**
     * Built here but put on the stage only when a coin is caught, after which it fades out and
     * removes itself.
     */
    internal val coinItem = item("coin_icon", stage.width - 13f, stage.height - 25f, Align.right, touchable = Touchable.disabled)
    internal val coins by lazy {
        // Starts from the coin total saved in preferences; each caught coin rewrites it from the
        // newly saved value.
        Label("${Gdx.app.getPreferences(appPrefs).getInteger("coins", 0)}",
                Label.LabelStyle(game.fonts[FontSize.Medium], Color.WHITE))
                .apply {
                    setAlignment(Align.right)
                    setPosition(coinItem.x + 4f, coinItem.getY(Align.center), Align.right)
                    touchable = Touchable.disabled
                }
    }
    /**
     * The three tracks share one place, centred horizontally with their bottom 39 units above
     * mid-height. candiesBgr is the visible track whose y the catch, miss and bone tests measure
     * against; the red and blue copies are overlays faded in for a miss and for the candy bonus.
     */
    internal val candiesBgr = item("candies_track_default", stage.width / 2f, 39f + stage.height / 2f, Align.bottom, touchable = Touchable.disabled)
    internal val candiesRedBgr = item("candies_track_red", stage.width / 2f, 39f + stage.height / 2f, Align.bottom, touchable = Touchable.disabled)
    private val candiesBlueBgr = item("candies_track_blue", stage.width / 2f, 39f + stage.height / 2f, Align.bottom, touchable = Touchable.disabled)

    /**
     *  Pot
     */
    private val usedPot = Gdx.app.getPreferences(appPrefs).getInteger(usedPotField, 1)
    private val pot by lazy {
        // The saved pot number, 1 when none is stored, picks both the pot sprite and the matching
        // hand patch, and is also kept in userObject.
        PotItem(atlas.createSprite("pot", usedPot), atlas.createPatch("hand_$usedPot"), stage.width * 3f / 2f).apply {
            width /= factor
            height /= factor
            touchable = Touchable.disabled
            userObject = usedPot
            // Pots 2 and 4 are inverse and wait just past the left edge; the others wait past the
            // right edge, and show slides either one to the bottom centre.
            if (usedPot == 2 || usedPot == 4) inverse = true
            if (inverse)
                setPosition(0f, 0f, Align.bottomRight)
            else
                setPosition(this@GameScreen.stage.width, 0f, Align.bottomLeft)
        }
    }

    /**
     * Score pop-ups are reused through this pool: each is obtained when a candy worth 1 to 4
     * points lands and is freed by the last step of its own fade sequence, after it has left the
     * stage.
     */
    internal val labelPool = object : Pool<Label>() {
        override fun newObject(): Label {
            return Label("0", Label.LabelStyle(game.fonts[FontSize.Medium], Color.WHITE)).apply {
                this.color.a = 1f
                setAlignment(Align.center)
                touchable = Touchable.disabled
            }
        }
    }
    /**
     * Coin pop-ups are pooled the same way and drawn at 45 percent of the sprite size.
     */
    internal val coinPool = object : Pool<BaseItem>() {
        override fun newObject(): BaseItem {
            return BaseItem(atlas.createSprite("coin_icon")).apply { setSize(width * 0.45f, height * 0.45f) }
        }
    }

    /**
     *  Candies creation and movement
     */
    internal val candies = arrayListOf<BaseItem>()
    /**
     * Scratch list filled while render walks candies, so nothing is removed from candies during
     * that walk; it is emptied at the end of each pass.
     */
    private val removedCandies = arrayListOf<BaseItem>()
    /**
     * Holds the bones during the bone effect; hideBones empties it when they start to fly back.
     */
    private val bones = arrayListOf<BaseItem>()
    /**
     * Seconds until render spawns the next candy; starting at zero makes the first candy appear on
     * the first started frame.
     */
    private var nextCandyCreationDelay = 0f

    /**
     * Speed
     */
    private val speedUpdateScores = intArrayOf(10, 15, 25, 40, 55, 70, 90, 110, 140, 160, 200, 220, 250, 300, 350, 400, 500)
    /**
     * Entry i is the speed multiplier reached at score speedUpdateScores[i]; the lookup is by
     * equality, so a step happens only when the score read at a catch equals a listed value
     * exactly.
     */
    private val speedUpdateValues = floatArrayOf(1.2f, 1.35f, 1.6f, 1.9f, 2.05f, 2.15f, 2.25f, 2.35f, 2.6f, 2.8f, 3f, 3.15f, 3.225f, 3.4f, 3.6f, 3.7f, 3.8f, 4f)
    /**
     * Holds the multiplier only briefly; after a step it becomes the number of units to add to
     * speed over speedUpdateTime seconds.
     */
    private var speedUpdateValue = 0f
    /**
     * The multiplier last reached; candiesPool reads it to weight which candies appear.
     */
    internal var currentSpeedUpdateValue = 1f
    /**
     * Ramp length, 2.5 seconds per unit of multiplier; deltaSpeedUpdateTime counts down from it in
     * render.
     */
    private var speedUpdateTime = 0f
    private var deltaSpeedUpdateTime = 0f

    /**
     * Sideways sweep direction, -1 left and 1 right, flipped at either screen margin.
     */
    private var directionX = -1
    /**
     * Vertical state: -1 diving, 1 climbing back, 0 at rest; sideways moves happen only at 0.
     */
    private var directionY = 0

    /**
     * Sideways speed in units per second; dives and climbs use 2.5 times this, 750 units per
     * second.
     */
    private val characterSpeed = 300f
    /**
     * Candy scroll speed in units per second; each speed step ramps toward multiplier times this
     * base.
     */
    private var initialSpeed = 155f
    private var speed = initialSpeed
    private var speedOffset = 80f

    /**
     * Gates all per-frame play in render; set by start and cleared when a miss or a skull pauses
     * play.
     */
    private var started = false
    /**
     * Seconds until the pot goes back to centre after a catch; -1 means no return is pending.
     */
    private var potMoveTime = -1f
    /**
     * Countdown for the web-break frames after a miss, set to 0.15 seconds.
     */
    private var endTime = 0f
    /**
     * Seconds left of the bone effect: at 3 the bones start flashing and at 1.5 they fly back.
     */
    private var bonesEndTime = 0f
    /**
     * Seconds left of the candy bonus, during which candies spawn at the shortest gap and no
     * special candies are drawn.
     */
    private var candyBonusEndTime = 0f
    private var helperBonusEndTime = 0f

    /**
     * Actors are added back to front, so later ones draw over earlier ones. Each intro first snaps
     * its actor off screen, waits 0.15 s, then slides in over 0.35 s; only the character's
     * sequence ends by calling start, so play begins once it has settled at stage.height - 190.
     */
    override fun show() {
        super.show()
        Pause.instance().isAdsShowed = false
        stage.addActor(background)
        character.showShadow = true
        character.touchable = Touchable.disabled
        scores.addAction(Actions.sequence(Actions.alpha(0f), Actions.alpha(1f, 0.15f)))
        stage.addActor(scores)
        candiesBgr.addAction(Actions.sequence(
                Actions.moveToAligned(stage.width, candiesBgr.getY(Align.center), Align.left),
                Actions.delay(0.15f),
                Actions.moveToAligned(0f, candiesBgr.getY(Align.center), Align.left, 0.35f, Interpolation.pow2)))
        stage.addActor(candiesBgr)
        candiesRedBgr.color.a = 0f
        stage.addActor(candiesRedBgr)
        pot.addAction(
                Actions.delay(0.15f,
                        Actions.moveToAligned(stage.width / 2f, 10f, Align.bottom, 0.35f, Interpolation.swingOut)))
        stage.addActor(pot)
        web.addAction(Actions.sequence(
                Actions.moveToAligned(stage.width / 2f - 23f, stage.height + 30f + character.height / 2f, Align.bottomLeft),
                Actions.delay(0.15f),
                Actions.moveToAligned(stage.width / 2f - 23f, stage.height - 190f, Align.bottomLeft, 0.35f, Interpolation.swingOut)))
        stage.addActor(web)
        character.addAction(Actions.sequence(
                Actions.moveToAligned(stage.width / 2f, stage.height + 20f, Align.bottom),
                Actions.delay(0.15f),
                Actions.moveToAligned(stage.width / 2f, stage.height - 190f, Align.center, 0.35f, Interpolation.swingOut),
                Actions.run { start() }))
        stage.addActor(character)

        // A tap starts a dive only while the character is above the track's top edge, so taps at
        // or below the track are ignored, and a tap during a climb that is still above the track
        // turns it back into a dive.
        background.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent?, x: Float, y: Float) {
                super.clicked(event, x, y)
                if (character.y > candiesBgr.getY(Align.top)) {
                    directionY = -1
                }
            }
        })
    }

    /**
     * Starts or renews the 7-second bone effect. When bones are already out, only the timer resets
     * and their actions are cleared, which stops any flashing; render adds the flashing back once
     * the timer falls to 3 again.
     */
    internal fun showBones() {
        if (bonesEndTime > 0f) {
            bonesEndTime = 7f
            bones.forEach {
                it.clearActions()
            }
        } else {
            bonesEndTime = 7f
            // Bones sit 83 units apart, centred as a row. With width 480: ceil(480 / 78) = 7
            // bones, gap (480 - 581) / 2 = -50.5, so the row is wider than the screen and
            // overhangs by 50.5 on each side.
            val boneCount = MathUtils.ceil(stage.width / 78f)
            val gap = (stage.width - boneCount * 83f) / 2f
            // Distance from the pot centre up to 30 units below the track bottom, where each
            // bone's top comes to rest.
            val translationY = candiesBgr.y - 30f - pot.getY(Align.center)

            (0 until boneCount).forEach {
                val bone = item("bone", stage.width / 2f, pot.getY(Align.center), Align.top, touchable = Touchable.disabled)
                // Offset from the screen centre to this bone's final centre.
                val translationX = it * 83f + gap + bone.width / 2f - stage.width / 2f
                // Each bone leaves the pot centre 0.1 s after the one before and reaches its place
                // in five 0.1 s steps: y covers pow2 of 0.2, 0.4, 0.6, 0.8 and 1 of the distance,
                // while x stays put for two steps and then covers 0.2, 0.6 and all of its offset,
                // so the bone rises first and then fans out.
                bone.addAction(Actions.sequence(
                        Actions.delay(it * 0.1f),
                        Actions.moveToAligned(stage.width / 2f + 0f * translationX, pot.getY(Align.center) + Interpolation.pow2.apply(0.2f) * translationY, Align.top, 0.1f),
                        Actions.moveToAligned(stage.width / 2f + 0f * translationX, pot.getY(Align.center) + Interpolation.pow2.apply(0.4f) * translationY, Align.top, 0.1f),
                        Actions.moveToAligned(stage.width / 2f + 0.2f * translationX, pot.getY(Align.center) + Interpolation.pow2.apply(0.6f) * translationY, Align.top, 0.1f),
                        Actions.moveToAligned(stage.width / 2f + 0.6f * translationX, pot.getY(Align.center) + Interpolation.pow2.apply(0.8f) * translationY, Align.top, 0.1f),
                        Actions.moveToAligned(stage.width / 2f + Interpolation.pow2.apply(1.0f) * translationX,
                                pot.getY(Align.center) + Interpolation.pow2.apply(1.0f) * translationY, Align.top, 0.1f)))
                bones.add(bone)
                stage.addActor(bone)
                // Placed just under the pot so the bones seem to come out from behind it.
                bone.zIndex = pot.zIndex - 1
            }
        }
    }

    /**
     * Plays each bone's launch path in reverse from its current x and removes it at the end. The
     * list is emptied at once, so the bones then live only as stage actors and later calls from
     * render find nothing to do; the leading alpha(1) undoes any dimmed frame left by the cleared
     * flashing.
     */
    private fun hideBones() {
        val translationY = candiesBgr.y - 30f - pot.getY(Align.center)
        bones.forEachIndexed { index, item ->
            val translationX = item.getX(Align.center) - stage.width / 2f
            item.clearActions()
            item.addAction(Actions.sequence(
                    Actions.alpha(1f),
                    Actions.delay(index * 0.1f),
                    Actions.moveToAligned(stage.width / 2f + translationX, pot.getY(Align.center) + Interpolation.pow2.apply(1f) * translationY, Align.top, 0.1f),
                    Actions.moveToAligned(stage.width / 2f + 0.6f * translationX, pot.getY(Align.center) + Interpolation.pow2.apply(0.8f) * translationY, Align.top, 0.1f),
                    Actions.moveToAligned(stage.width / 2f + 0.2f * translationX, pot.getY(Align.center) + Interpolation.pow2.apply(0.6f) * translationY, Align.top, 0.1f),
                    Actions.moveToAligned(stage.width / 2f + 0f * translationX, pot.getY(Align.center) + Interpolation.pow2.apply(0.4f) * translationY, Align.top, 0.1f),
                    Actions.moveToAligned(stage.width / 2f + 0f * translationX, pot.getY(Align.center) + Interpolation.pow2.apply(0.2f) * translationY, Align.top, 0.1f),
                    Actions.removeActor()))
        }
        bones.clear()
    }

    /**
     * Stops play and grows a skull from 0.7 to 4 times scale while fading it in over 1 s, then
     * opens the Pause dialog with the current score. If its callback gets true, play resumes at
     * once with the character climbing and the cloud, its label and the red overlay fading;
     * otherwise the end screen is shown. The skull removes itself right after the dialog is
     * opened.
     */
    internal fun showSkull() {
        started = false
        item("skull", stage.width / 2f, stage.height / 2f, Align.center, touchable = Touchable.disabled).run {
            color.a = 0f
            addAction(Actions.sequence(
                    Actions.scaleTo(0.7f, 0.7f),
                    Actions.parallel(Actions.alpha(1f, 1f), Actions.scaleTo(4f, 4f, 1f)),
                    Actions.run {
                        Pause.instance().show(this@GameScreen.stage, scores.text.toString().toInt(), false) {
                            if (it) {
                                Pause.instance().hide()
                                this@GameScreen.stage.addAction(
                                        Actions.run {
                                            directionY = 1
                                            cloud.addAction(Actions.sequence(Actions.alpha(0f, 0.15f), Actions.removeActor()))
                                            cloudLabel.addAction(Actions.sequence(Actions.alpha(0f, 0.15f), Actions.removeActor()))
                                            candiesRedBgr.addAction(Actions.alpha(0f, 0.15f))
                                            start()
                                        })
                            } else {
                                Pause.instance().showEndScreen()
                            }
                        }
                    },
                    Actions.removeActor()
            ))
            this@GameScreen.stage.addActor(this)
        }
    }

    /**
     * Starts or renews the 5-second bonus; a repeat catch while it runs only resets the timer, and
     * the spirit flight and blue overlay are not replayed.
     */
    internal fun candyBonus() {
        if (candyBonusEndTime > 0f) {
            candyBonusEndTime = 5f
        } else {
            candyBonusEndTime = 5f
            spirit.setPosition(stage.width / 2f, pot.getY(Align.center), Align.center)
            // Obtained through Actions.action, so the action comes from the scene2d action pools.
            val moveByPathAction = Actions.action(MoveByPathAction::class.java)
            moveByPathAction.alignment = Align.center
            moveByPathAction.useRotation = true
            // A non-continuous Catmull-Rom spline runs only between its second and second-to-last
            // points, so the repeated ends make the path start at the pot centre and end 130 units
            // past the right edge at track height, passing the pot top and a point 40 left of
            // centre just under the track.
            moveByPathAction.addPath(
                    CatmullRomSpline(arrayOf(Vector2(stage.width / 2f, pot.getY(Align.center)),
                            Vector2(stage.width / 2f, pot.getY(Align.center)),
                            Vector2(stage.width / 2f, pot.getY(Align.top)),
                            Vector2(stage.width / 2f - 40f, candiesBgr.y - 30f),
                            Vector2(stage.width + 130f, candiesBgr.getY(Align.center)),
                            Vector2(stage.width + 130f, candiesBgr.getY(Align.center))), false))

            moveByPathAction.duration = 0.7f
            spirit.addAction(moveByPathAction)
            stage.addActor(spirit)
            candiesBlueBgr.clearActions()
            candiesBlueBgr.color.a = 0f
            // The overlay waits for the 0.7 s flight, fades to 0.35, then pulses between 0.25 and
            // 0.35 every 0.4 s; 4.5 s later the run step clears the endless pulse and fades it
            // out, so it is gone about 5.7 s after the catch.
            candiesBlueBgr.addAction(Actions.sequence(
                    Actions.delay(0.7f),
                    Actions.alpha(0.35f, 0.25f),
                    Actions.parallel(
                            Actions.forever(Actions.sequence(
                                    Actions.alpha(0.25f, 0.2f),
                                    Actions.alpha(0.35f, 0.2f))),
                            Actions.delay(4.5f, Actions.run {
                                candiesBlueBgr.clearActions()
                                candiesBlueBgr.addAction(Actions.sequence(Actions.alpha(0f, 0.25f), Actions.removeActor()))
                            }))))
            stage.addActor(candiesBlueBgr)
        }
    }

    /**
     * Only resumes play; no timer, speed or candy state is reset.
     */
    internal fun start() {
        started = true
    }

    /**
     * Picks the web sprite for the current web length, or [preId] when given, and pins the web above the character.
     */
    private fun initWeb(preId: Int = -1) {
        // The size is read before the sprite swap and written back after it, so the web keeps its
        // stretched length whatever frame is shown.
        val fullHeight = web.height
        val fullWidth = web.width
        // One frame per 40 units above 245. At rest the web is stage.height + 22 - (stage.height -
        // 190) = 212 long, so (212 - 245) / 40 = -0.8 truncates to 0; a length of 405 gives frame
        // 4, and 485 or more gives 6.
        var id = ((fullHeight - 245) / 40f).toInt()
        if (id > 6) id = 6
        if (id < 0) id = 0
        if (preId >= 0) id = preId
        web.sprite = webSprites[id]
        web.width = fullWidth
        web.height = fullHeight
        // Runs on every call, so the web x set in the sideways branch of moveCharacter is replaced
        // here by the centre - 17 offset.
        web.setPosition(character.getX(Align.center) - 17f, character.getY(Align.top) - 16f, Align.bottomLeft)
    }

    /**
     * Called once per started frame. With directionY set it moves the character vertically,
     * stretches the web from the character to past the top edge, then tests in turn for reaching
     * rest, a miss, a catch and a bounce off bones; with directionY at 0 it sweeps sideways
     * instead.
     */
    private fun moveCharacter(delta: Float) {
        if (directionY != 0) {
            // Negative while diving; at 60 frames per second it is about -12.5 units.
            val stepY = characterSpeed * 2.5f * directionY * delta
            character.moveBy(0f, stepY)
            web.height = stage.height + 22f - character.getY(Align.center)
            initWeb()
            // Reaching the rest height ends a climb; clamping keeps a large step from leaving the
            // character above it.
            if (character.getY(Align.center) >= stage.height - 190f) {
                character.y = stage.height - 190f - character.height / 2f
                directionY = 0
                initWeb()
            } else {
                // The diving character has dropped more than 60 units below the track without
                // catching anything. This starts the web-break frames in render, freezes play, and
                // shows the cloud and the Pause dialog.
                if (directionY == -1 && character.getY(Align.top) + 60f < candiesBgr.y) {
                    // render then shows web frames 7 to 10 over the next 0.15 s.
                    endTime = 0.15f
                    // The red overlay is snapped onto the track and faded in; the Pause dialog
                    // opens only when that fade ends, and on resume the climb starts 0.4 s after
                    // the dialog is hidden.
                    candiesRedBgr.addAction(
                            Actions.sequence(
                                    Actions.alpha(0f),
                                    Actions.moveTo(candiesBgr.x, candiesBgr.y),
                                    Actions.alpha(1f, 0.15f),
                                    Actions.run {
                                        started = false
                                        Pause.instance().show(stage, scores.text.toString().toInt(), false) {
                                            if (it) {
                                                Pause.instance().hide()
                                                stage.addAction(
                                                        Actions.delay(0.4f,
                                                                Actions.run {
                                                                    directionY = 1
                                                                    cloud.addAction(Actions.sequence(Actions.alpha(0f, 0.15f), Actions.removeActor()))
                                                                    cloudLabel.addAction(Actions.sequence(Actions.alpha(0f, 0.15f), Actions.removeActor()))
                                                                    candiesRedBgr.addAction(Actions.alpha(0f, 0.15f))
                                                                    start()
                                                                }))
                                            } else {
                                                Pause.instance().showEndScreen()
                                            }
                                        }
                                    }
                            ))
                    // Movement and spawning stop on this frame, not after the 0.15 s fade; the run
                    // step sets started to false again when it fires.
                    directionY = 0
                    started = false
                    cloud.setPosition(character.getX(Align.right), character.getY(Align.center), Align.left)
                    // A skull's resume queues fades and removals on the cloud while it is off the
                    // stage; they are cleared so they cannot hide this one.
                    cloud.clearActions()
                    cloudLabel.clearActions()
                    cloud.color.a = 0f
                    cloudLabel.color.a = 0f
                    cloud.addAction(Actions.delay(0.15f, Actions.alpha(1f, 0.1f, Interpolation.pow2)))
                    stage.addActor(cloud)
                    cloudLabel.setPosition(cloud.getX(Align.center), cloud.getY(Align.center), Align.center)
                    cloudLabel.addAction(Actions.delay(0.15f,
                            Actions.alpha(1f, 0.1f, Interpolation.pow2)))
                    stage.addActor(cloudLabel)
                } else {
                    // A catch needs the character moving down and within 5 units of the track
                    // centre line, or this frame's step passing through that band. The candy must
                    // also be within 40 units of the character's centre and still carry an Int id.
                    val trackOffset = character.getY(Align.center) - candiesBgr.getY(Align.center)
                    if (directionY == -1 && trackOffset < 5f && trackOffset - stepY > -5f) {
                        // Only the first matching candy is taken: the return inside this inline
                        // forEach leaves moveCharacter itself, skipping the rest of this frame's
                        // checks.
                        candies.forEach { candy ->
                            if (Vector2.dst(character.getX(Align.center),
                                            character.getY(Align.center),
                                            candy.getX(Align.center),
                                            candy.getY(Align.center)) < 40f && candy.userObject is Int) {
                                val id = candy.userObject as Int
                                // render sends the pot back to centre 0.75 s after the catch,
                                // unless it is still animating then.
                                potMoveTime = 0.75f
                                pot.addAction(
                                        Actions.delay(0.125f,
                                                Actions.moveToAligned(candy.getX(Align.center), pot.getY(Align.center), Align.center, 0.125f, Interpolation.smooth)))
                                // Replacing the Int id with true marks the candy as caught: render
                                // stops scrolling it and it cannot be caught again, while it stays
                                // in candies until its own run step removes it.
                                candy.userObject = true
                                // The candy hops 20 units up, then drops to 30 above the pot
                                // centre, 0.4 s in all; only then are its effect and points
                                // applied.
                                candy.addAction(Actions.sequence(
                                        Actions.moveBy(0f, 20f, 0.15f, Interpolation.smooth),
                                        Actions.moveToAligned(candy.getX(Align.center), pot.getY(Align.center) + 30f, Align.center, 0.25f, Interpolation.smooth),
                                        Actions.run {
                                            candy.remove()
                                            candies.remove(candy)
                                            candiesPool.free(candy)
                                            // Ids 21 to 23 are the special candies; the rest give
                                            // (id + 3) / 4 in integer division: 1-4 give 1, 5-8
                                            // give 2, 9-12 give 3, 13-16 give 4, and 17-20 give 5,
                                            // which is paid as one coin instead of points.
                                            when (id) {
                                                21 -> candyBonus()
                                                22 -> showBones()
                                                23 -> showSkull()
                                                else -> {
                                                    val score = (id + 3) / 4
                                                    if (score < 5) {
                                                        labelPool.obtain().let { scoreLbl ->
                                                            scoreLbl.setPosition(candy.getX(Align.center), candy.getY(Align.center), Align.center)
                                                            scoreLbl.setText("$score")
                                                            stage.addActor(scoreLbl)
                                                            scoreLbl.addAction(Actions.sequence(
                                                                    Actions.parallel(Actions.moveBy(0f, 10f, 0.5f), Actions.delay(0.2f, Actions.fadeOut(0.3f))),
                                                                    Actions.removeActor(),
                                                                    Actions.run {
                                                                        labelPool.free(scoreLbl)
                                                                    }))
                                                            // The new total is written back into the label text,
                                                            // which is the score itself.
                                                            scores.setText("${scores.text.toString().toInt() + score}")
                                                        }
                                                    } else {
                                                        coinPool.obtain().let { coin ->
                                                            coin.setPosition(candy.getX(Align.center), candy.getY(Align.center), Align.center)
                                                            stage.addActor(coin)
                                                            coin.addAction(Actions.sequence(Actions.parallel(Actions.moveBy(0f, 10f, 0.5f), Actions.delay(0.2f, Actions.fadeOut(0.3f))), Actions.removeActor(), Actions.run {
                                                                coinPool.free(coin)
                                                            }))
                                                            // An earlier coin's removal is cleared, so it cannot take
                                                            // the icon or the label off the stage before this runs.
                                                            coinItem.clearActions()
                                                            coinItem.color.a = 0f
                                                            stage.addActor(coinItem)
                                                            coinItem.addAction(
                                                                    Actions.delay(0.25f,
                                                                            Actions.sequence(Actions.fadeIn(0.15f), Actions.delay(1.5f), Actions.fadeOut(0.25f), Actions.removeActor())))
                                                            coins.clearActions()
                                                            coins.color.a = 0f
                                                            // The coin is saved at once, so a cleared sequence loses
                                                            // none; the label shows the new total after its fade-in.
                                                            val coinScore = Gdx.app.getPreferences(appPrefs).getInteger("coins", 0) + 1
                                                            Gdx.app.getPreferences(appPrefs).putInteger("coins", coinScore).flush()
                                                            stage.addActor(coins)
                                                            coins.addAction(Actions.delay(0.25f, Actions.sequence(Actions.fadeIn(0.15f), Actions.run {
                                                                coins.setText("$coinScore")
                                                            }, Actions.delay(1.5f), Actions.fadeOut(0.25f), Actions.removeActor())))
                                                        }
                                                    }
                                                }
                                            }
                                        }))
                                // Runs at the catch, before this candy's points are added 0.4 s
                                // later, so it tests the score as it stood before this catch.
                                if (speedUpdateScores.contains(scores.text.toString().toInt())) {
                                    speedUpdateValue = speedUpdateValues[speedUpdateScores.indexOf(scores.text.toString().toInt())]
                                    speedUpdateTime = speedUpdateValue * 2.5f
                                    deltaSpeedUpdateTime = speedUpdateTime
                                    currentSpeedUpdateValue = speedUpdateValue
                                    // Example at score 10 from speed 155: multiplier 1.2, ramp 3
                                    // s, and 1.2 * 155 - 155 = 31 units to add, about 10.3 per
                                    // second. A step begun before the last ramp ended starts from
                                    // the speed reached so far.
                                    speedUpdateValue = speedUpdateValue * initialSpeed - speed
                                    Gdx.app.log("speed", "$speedUpdateValue")
                                }
                                // Any catch sends the character back up.
                                directionY = 1
                                return
                            }
                        }
                    } else {
                        // Only with bones out does this bounce the character back up. While
                        // diving, its bottom passes 30 units below the track before its top passes
                        // 60 below, so this normally fires before the miss test above can; a
                        // single step large enough to cross both lines is judged a miss.
                        if (directionY == -1 && character.y + 30f < candiesBgr.y) {
                            if (bonesEndTime > 0f) {
                                // A centre x of 100 gives bone 2. A bone only jumps once landed:
                                // bone id finishes its launch when 6.5 - id * 0.1 seconds are left
                                // on the 7-second timer.
                                val id = MathUtils.ceil(character.getX(Align.center) / 83f)
                                if (bonesEndTime < 6.5f - id * 0.1f && bones.size > id) {
                                    bones[id].addAction(Actions.sequence(
                                            Actions.moveBy(0f, 30f, 0.1f, Interpolation.pow2),
                                            Actions.moveBy(0f, -30f, 0.1f, Interpolation.pow2)))
                                }
                                // The character climbs back whether or not a bone jumped.
                                directionY = 1
                            }
                        }
                    }
                }
            }
        } else {
            // The web moves with the character; 5 units from either edge the character is clamped
            // and its direction flips.
            val stepX = directionX * characterSpeed * delta
            web.moveBy(stepX, 0f)
            character.moveBy(stepX, 0f)
            if (character.x < 5f) {
                character.x = 5f
                web.x = character.getX(Align.center) - 28f
                directionX *= -1
            } else if (character.getX(Align.right) > stage.width - 5f) {
                character.x = stage.width - 5f - character.width
                web.x = character.getX(Align.center) - 28f
                directionX *= -1
            }
            initWeb()
        }
    }

    /**
     * The web-break frames keep running while play is stopped; everything after them, including
     * every timer, runs only while started, so an open Pause dialog freezes the bonus, bone and
     * pot countdowns.
     */
    override fun render(delta: Float) {
        super.render(delta)
        if (endTime > 0f) {
            endTime -= delta
            // 0.15 / endTime grows as the countdown falls: 1 at 0.15, 2 at 0.075, 3 at 0.05, 4 at
            // 0.0375. On the last frame endTime reaches zero or below, which gives a huge or
            // negative value that is forced to 4, so frames 7 to 10 show, ending on 10.
            var id = (0.15f / endTime).toInt()
            if (id > 4 || id < 0) {
                id = 4
            }
            initWeb(id + 6)
        }
        if (started) {
            // Adds speedUpdateValue spread evenly over speedUpdateTime; the final frame can
            // overshoot by up to one frame's share.
            if (deltaSpeedUpdateTime > 0f) {
                speed += speedUpdateValue * (delta / speedUpdateTime)
                deltaSpeedUpdateTime -= delta
            }
            moveCharacter(delta)
            if (potMoveTime >= 0f) {
                potMoveTime -= delta
                if (potMoveTime <= 0f) {
                    potMoveTime = -1f
                    if (!pot.hasActions()) {
                        pot.addAction(Actions.moveToAligned(stage.width / 2, pot.getY(Align.center), Align.center, 0.125f, Interpolation.smooth))
                    }
                }
            }
            if (candyBonusEndTime > 0f) {
                candyBonusEndTime -= delta
            }
            nextCandyCreationDelay -= delta
            if (nextCandyCreationDelay <= 0f) {
                // New candies come from the pool already placed at the right edge on the track
                // centre line.
                candies.add(candiesPool.obtain().apply { this@GameScreen.stage.addActor(this) })
                // Delays scale with 1 / speed, so candies sit 50 to 200 units apart on the track
                // whatever the speed; at 155 that is about 0.32 to 1.29 s, and during the bonus
                // always about 0.32 s.
                nextCandyCreationDelay =
                        if (candyBonusEndTime > 0f) 50f / speed
                        else MathUtils.random(50f / speed, 200f / speed)
            }
            val stepX = speed * delta
            candies.forEach {
                // Only candies still carrying an Int id scroll; caught ones move by their own
                // actions.
                if (it.userObject is Int) {
                    it.moveBy(-stepX, 0f)
                    if (it.getX(Align.right) < 0) {
                        removedCandies.add(it)
                    }
                }
            }
            // Candies whose right edge has passed 0 leave the list and go back to the pool.
            candies.removeAll(removedCandies)
            removedCandies.forEach {
                candies.remove(it)
                candiesPool.free(it)
            }
            removedCandies.clear()
            if (bonesEndTime > 0f) {
                bonesEndTime -= delta
                // Checked before the 3-second test, so once the timer is at or below 1.5 the bones
                // fly back and no flashing is added.
                if (bonesEndTime <= 1.5f) {
                    hideBones()
                } else if (bonesEndTime <= 3f) {
                    // Flashing is added once, when the first bone has no actions left.
                    if (bones.first().actions.size == 0) {
                        bones.forEach {
                            it.addAction(
                                    Actions.forever(
                                            Actions.sequence(
                                                    Actions.alpha(0.7f, 0.1f, Interpolation.pow2),
                                                    Actions.alpha(1f, 0.1f, Interpolation.pow2))))
                        }
                    }
                }
            }
        }
    }

    /**
     * Hands out candies set up with a new random id, sprite, size and start place; the id is kept
     * in userObject, which moveCharacter and render use to tell waiting candies from caught ones.
     */
    internal val candiesPool = object : Pool<BaseItem>() {
        override fun newObject(): BaseItem {
            return BaseItem()
        }

        override fun obtain(): BaseItem {
            var id =
                    when {
                        // Branches are tried in order, so each chance applies only if earlier ones
                        // failed. At multiplier 1 a plain 1-4 candy comes first 75 percent of the
                        // time, at 4 only 18.75 percent, leaving more room for the higher ranges
                        // whose chances grow with the multiplier.
                        MathUtils.randomBoolean(0.75f / currentSpeedUpdateValue) -> MathUtils.random(1, 4)
                        // Specials 21 to 23 cannot be drawn while the candy bonus or the bone
                        // effect is running.
                        candyBonusEndTime <= 0f && bonesEndTime <= 0f &&
                                MathUtils.randomBoolean(0.025f * currentSpeedUpdateValue) -> MathUtils.random(21, 23)
                        MathUtils.randomBoolean(0.05f * currentSpeedUpdateValue) -> MathUtils.random(17, 20)
                        MathUtils.randomBoolean(0.075f * currentSpeedUpdateValue) -> MathUtils.random(13, 16)
                        MathUtils.randomBoolean(0.1f * currentSpeedUpdateValue) -> MathUtils.random(9, 12)
                        MathUtils.randomBoolean(0.15f * currentSpeedUpdateValue) -> MathUtils.random(5, 8)
                        else -> MathUtils.random(1, 4)
                    }
            return super.obtain().let {
                // A pooled item may still hold actions from its last use, so they are cleared
                // before it is reused.
                it.clearActions()
                it.sprite = atlas.createSprite("candie$id")
                it.width = it.width / factor
                it.height = it.height / factor
                it.setPosition(stage.width, candiesBgr.getY(Align.center), Align.left)
                it.touchable = Touchable.disabled
                it.userObject = id
                it
            }
        }

    }

}
