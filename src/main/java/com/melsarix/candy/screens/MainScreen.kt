/*
 * Builds and animates the start menu: a tappable background, logo, candy, web, character, pot and
 * three menu buttons that fly or fade in on each show(). A tap on the background either starts a
 * GameScreen or, on the first run, swaps the menu for a one-time tutorial overlay. A second tap
 * leaves the tutorial for the game. Menu buttons open the settings, magnets or pots screen. Every
 * exit goes through hideElements(), which stops input and plays the leave animations. A delayed
 * action on the stage root then switches screens, timed to roughly match those animations.
 */
package com.melsarix.candy.screens

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.math.Interpolation
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.Touchable
import com.badlogic.gdx.scenes.scene2d.actions.Actions
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.badlogic.gdx.utils.Align
import com.melsarix.candy.appPrefs
import com.melsarix.candy.enums.FontSize
import com.melsarix.candy.factor
import com.melsarix.candy.models.BaseItem
import com.melsarix.candy.models.Character
import com.melsarix.candy.models.PotItem
import com.melsarix.candy.models.ShadowedItem
import java.util.ArrayList

class MainScreen : BaseScreen() {

    lateinit var tutorialLabel: Label
    lateinit var tutorial2Label: Label
    internal var tutorialShowed = false

    /**
     * Extra start delay for the intro animations. Only the first show() uses 0.25s; show() then
     * zeroes it, so later returns to the menu animate sooner.
     */
    var delay = 0.25f

    private val background = item("bg1.jpg", 0f, 0f, Align.bottomLeft, stage.width, stage.height, isAtlas = false)
    /**
     * Shown only while leaving the menu, when hideElements fades it in over the menu. show()
     * removes it again.
     */
    private val background2 = item("bg2.jpg", 0f, 0f, Align.bottomLeft, stage.width, stage.height, Touchable.disabled, false)
    private val name = item("logo", stage.width / 2, stage.height / 2 + 40, Align.bottom, touchable = Touchable.disabled)
    private val tapToStart = item("taptostart", stage.width / 2, stage.height / 2 - 5, Align.top, touchable = Touchable.disabled)
    private val candy = item("candy_big", stage.width / 2, name.getY(Align.top) + 20, Align.bottom, touchable = Touchable.disabled)
    /**
     * The tutorial actors are built lazily, on first use in showTutorial(), so their fade-in
     * actions attached here start when the tutorial opens, not when the screen is created.
     */
    private val tutorial1 by lazy {
        item("1st_tutorial",
                stage.width * 0.5f, stage.height * 0.425f,
                Align.center, touchable = Touchable.disabled).apply {
            color.a = 0f
            addAction(Actions.delay(0.65f, Actions.fadeIn(0.25f)))
            touchable = Touchable.disabled
        }
    }
    private val tutorialBgr by lazy {
        item("candies_track_default",
                0f, 0f,
                Align.bottomLeft,
                stage.width,
                stage.height,
                Touchable.disabled).apply {
            color.a = 0f
            addAction(Actions.fadeIn(0.25f))
            touchable = Touchable.disabled
        }
    }
    private val candiesBgr by lazy {
        item("candies_track_default",
                stage.width / 2, stage.height * 0.75f,
                Align.center, touchable = Touchable.disabled).apply {
            color.a = 0f
            addAction(Actions.fadeIn(0.25f))
            touchable = Touchable.disabled
        }
    }
    /**
     * Reading candiesBgr's centre forces candiesBgr to be built first, so tutorial2 lines up with
     * it.
     */
    private val tutorial2 by lazy {
        item("2nd_tutorial",
                stage.width * 0.5f, candiesBgr.getY(Align.center),
                Align.center, touchable = Touchable.disabled).apply {
            color.a = 0f
            addAction(Actions.delay(0.25f, Actions.fadeIn(0.25f)))
            touchable = Touchable.disabled
        }
    }
    private val buttons = ArrayList<BaseItem>()
    private val character = Character.instance()
    /**
     * The sprite is scaled down by factor and centred on its origin; it never takes touches, so
     * taps reach the background.
     */
    private val web: ShadowedItem by lazy {
        ShadowedItem(atlas.createSprite("web", 1), true).apply {
            width /= factor
            height /= factor
            setOrigin(Align.center)
            touchable = Touchable.disabled
        }
    }
    /**
     * PotItem is given two thirds of the stage width; it starts at the bottom centre, 10 units up.
     */
    private val pot: PotItem by lazy {
        PotItem(sprite = atlas.createSprite("pot", 1),
                hand = atlas.createPatch("hand_1"),
                stageWidth = 2f * stage.width / 3f).apply {
            width /= factor
            height /= factor
            setPosition(this@MainScreen.stage.width / 2, 10f, Align.bottom)
        }
    }

    /**
     * Buttons are built once per screen instance; show() only re-animates and re-adds them.
     */
    init {
        initButtons()
    }

    private fun initButtons() {
        // One listener is shared by all three buttons; it tells them apart by their userObject
        // index.
        val click = object : ClickListener() {
            override fun touchDown(event: InputEvent, x: Float, y: Float, pointer: Int, button: Int): Boolean {
                // Clearing first keeps the press effect from mixing with the entry fade or an
                // unfinished release, then shrinks to 0.95 and dims to 0.9 over 0.1s.
                event.listenerActor.clearActions()
                event.listenerActor.addAction(Actions.parallel(
                        Actions.scaleTo(0.95f, 0.95f, 0.1f, Interpolation.pow2),
                        Actions.alpha(0.9f, 0.1f, Interpolation.pow2)))
                return super.touchDown(event, x, y, pointer, button)
            }

            override fun touchUp(event: InputEvent, x: Float, y: Float, pointer: Int, button: Int) {
                super.touchUp(event, x, y, pointer, button)
                event.listenerActor.clearActions()
                // The release animation undoes the press animation, back to full scale and alpha.
                event.listenerActor.addAction(Actions.parallel(
                        Actions.scaleTo(1f, 1f, 0.1f, Interpolation.pow2),
                        Actions.alpha(1f, 0.1f, Interpolation.pow2)))
            }

            override fun clicked(event: InputEvent, x: Float, y: Float) {
                super.clicked(event, x, y)
                // The index set in the loop below picks the target: 0 settings, 1 magnets, 2 pots.
                // A null userObject throws IllegalArgumentException, and any other index throws
                // UnsupportedOperationException.
                val screen: BaseScreen = when (event.listenerActor.userObject as Int? ?: throw IllegalArgumentException("userObject can not be null")) {
                    0 -> SettingsScreen()
                    1 -> MagnetsStoreScreen()
                    2 -> PotsScreen()
                    else -> throw UnsupportedOperationException("Not support yet")
                }
                hideElements()
                // Stage actions run on the root, so clearing them drops any screen switch still
                // pending, leaving one switch at a time. The 1.2s wait covers the longest leave
                // animation, the background2 fade at 0.95 + 0.25s.
                stage.root.clearActions()
                stage.addAction(Actions.delay(1.2f, Actions.run {
                    game.setScreen(screen, true)
                }))
            }
        }
        val names = arrayOf("bt_home_options", "bt_magnets", "bt_pots")
        // Buttons stack down from the top-right corner with a 20-unit gap. With stage height 800
        // and buttons 60 high, their tops sit at 780, 700 and 620.
        var y = stage.height - 20
        for (n in names.indices) {
            buttons += item(names[n],
                    stage.width - 20, y,
                    Align.topRight).apply {
                y -= height + 20
                userObject = n
                addListener(click)
            }
        }
    }

    override fun show() {
        super.show()

        // show() runs each time the menu is entered. hideElements disables root input, so input is
        // re-enabled here.
        soundManager.playBackgroundMusic(assetsManager.getMusic("music.mp3"))

        stage.root.touchable = Touchable.enabled

        character.showShadow = true

        //BACKGROUND 1
        stage.addActor(background)
        // show() runs on every return to the menu, so the tap handler is set once, not stacked.
        background.clearListeners()
        background.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent?, x: Float, y: Float) {
                super.clicked(event, x, y)
                // The "tutorial" preference is false only before the first tap ever. It is written
                // and flushed at once, so the tutorial shows a single time across launches.
                val notFirstRun = Gdx.app.getPreferences(appPrefs).getBoolean("tutorial", false)
                if (!notFirstRun) Gdx.app.getPreferences(appPrefs).putBoolean("tutorial", true).flush()
                // On the first run the menu hides without background2, because the tutorial
                // follows, not a screen change.
                hideElements(notFirstRun)
                stage.root.clearActions()
                // After the tutorial only its 0.15s fades must finish, so the switch waits 0.15s.
                // Otherwise it waits 1.2s for the menu leave animations before opening the game or
                // the tutorial.
                stage.addAction(Actions.delay(if (tutorialShowed) 0.15f else 1.2f, Actions.run {
                    if (notFirstRun) game.setScreen(GameScreen(), true) else showTutorial()
                }))
            }
        })

        //LOGO
        stage.addActor(name)
        name.clearActions()
        // Each actor's entry sequence begins by resetting alpha, scale or position. hideElements
        // may have left it faded, moved or removed.
        name.addAction(Actions.sequence(Actions.alpha(0f), Actions.delay(delay), Actions.alpha(1f, 0.5f, Interpolation.pow2In)))

        //TAP TO START
        stage.addActor(tapToStart)
        tapToStart.clearActions()
        // After 1.5s plus delay the prompt fades to 0.8. It then pulses forever between scale 0.9
        // and 1.1 and alpha 0.8 and 1, each half taking 0.5s.
        tapToStart.addAction(Actions.sequence(
                Actions.alpha(0f, 0f), Actions.scaleTo(0.9f, 0.9f), Actions.delay(1.5f + delay),
                Actions.alpha(0.8f, 0.35f),
                Actions.forever(Actions.parallel(
                        Actions.sequence(Actions.scaleTo(1.1f, 1.1f, .5f), Actions.scaleTo(.9f, .9f, .5f)),
                        Actions.sequence(Actions.alpha(1f, .5f), Actions.alpha(.8f, .5f))))))

        //CANDY
        candy.clearActions()
        candy.color.a = 0f
        // The candy is first put back above the logo, since the leave animation drops it into the
        // pot.
        candy.addAction(Actions.sequence(
                Actions.alpha(0f), Actions.moveToAligned(stage.width / 2, name.getY(Align.top) + 20, Align.bottom), Actions.delay(delay),
                Actions.alpha(1f, 0.5f, Interpolation.pow2In)))
        stage.addActor(candy)

        //WEB
        stage.addActor(web)
        web.clearActions()
        web.addAction(Actions.sequence(
                Actions.moveToAligned(stage.width / 2 - 17, stage.height + 30 + character.height / 2, Align.bottomLeft),
                Actions.delay(0.75f + delay),
                Actions.moveToAligned(stage.width / 2 - 17, stage.height - 180, Align.bottomLeft, 0.5f, Interpolation.swingOut)))

        //GAME CHARACTER
        stage.addActor(character)
        character.clearActions()
        // The character and web drop from above the top edge to their resting spots. They use the
        // same resting positions hideElements snaps back to, so both stay in sync.
        character.addAction(Actions.sequence(
                Actions.moveToAligned(stage.width / 2, stage.height + 20, Align.bottom),
                Actions.delay(0.75f + delay),
                Actions.moveToAligned(stage.width / 2, stage.height - 190, Align.center, 0.5f, Interpolation.swingOut)))

        //POT
        stage.addActor(pot)
        pot.clearActions()
        pot.touchable = Touchable.disabled
        // The pot slides in from the right edge to the bottom centre.
        pot.addAction(Actions.sequence(
                Actions.moveToAligned(stage.width, 10f, Align.bottomLeft),
                Actions.delay(0.75f + delay),
                Actions.moveToAligned(stage.width / 2, 10f, Align.bottom, 0.5f, Interpolation.swingOut)))

        //BUTTONS
        var _delay = delay
        for (button in buttons) {
            button.clearActions()
            button.color.a = 0f
            button.addAction(Actions.sequence(
                    Actions.touchable(Touchable.disabled), Actions.alpha(0f), Actions.delay(delay + _delay),
                    Actions.alpha(1f, 0.35f, Interpolation.pow2In), Actions.touchable(Touchable.enabled)))
            _delay += 0.2f
            stage.addActor(button)
        }

        background2.remove()

        delay = 0f
    }

    internal fun showTutorial() {
        tutorialShowed = true

        // With childrenOnly the root itself ignores hits, but its children, including the
        // background, take taps again after hideElements disabled input.
        stage.root.touchable = Touchable.childrenOnly

        stage.addActor(tutorialBgr)
        stage.addActor(tutorial1)
        stage.addActor(candiesBgr)
        stage.addActor(tutorial2)

        // The heading and the two-line hint use game fonts by size and fade in after the overlay
        // images.
        val tutorialLabelStyle = Label.LabelStyle(game.fonts[FontSize.Large], Color.WHITE)
        tutorialLabel = Label("TUTORIAL", tutorialLabelStyle).apply {
            color.a = 0f
            setAlignment(Align.center)
            touchable = Touchable.disabled
            setPosition(this@MainScreen.stage.width * 0.5f, this@MainScreen.stage.height - 30f, Align.top)
            addAction(Actions.fadeIn(0.25f))
        }
        stage.addActor(tutorialLabel)

        val tutorial2LabelStyle = Label.LabelStyle(game.fonts[FontSize.Tutorial], Color.WHITE)
        tutorial2Label = Label("catch as many candies as you can\ncollect coins to get new bonuses", tutorial2LabelStyle).apply {
            color.a = 0f
            setAlignment(Align.center)
            touchable = Touchable.disabled
            setPosition(this@MainScreen.stage.width * 0.5f, candiesBgr.y - 32f, Align.top)
            addAction(Actions.delay(0.45f, Actions.fadeIn(0.25f)))
        }
        stage.addActor(tutorial2Label)

        // The prompt is moved 84 units below tutorial1's bottom. hideElements had faded and
        // removed it, so it is re-added here and its animation restarted.
        tapToStart.setPosition(stage.width * 0.5f, tutorial1.y - 84f, Align.top)
        tapToStart.color.a = 0f
        stage.addActor(tapToStart)
        tapToStart.clearActions()
        // delay is already 0 here, so the prompt appears after 0.85 + 1.5 = 2.35s.
        tapToStart.addAction(Actions.sequence(
                Actions.delay(0.85f),
                Actions.alpha(0f, 0f), Actions.scaleTo(0.9f, 0.9f), Actions.delay(1.5f + delay),
                Actions.alpha(0.8f, 0.35f),
                Actions.forever(Actions.parallel(
                        Actions.sequence(Actions.scaleTo(1.1f, 1.1f, .5f), Actions.scaleTo(.9f, .9f, .5f)),
                        Actions.sequence(Actions.alpha(1f, .5f), Actions.alpha(.8f, .5f))))))
    }

    internal fun hideElements(changeBgr: Boolean = true) {
        // Input stays off until show() or showTutorial() turns it back on, so a second tap cannot
        // start another exit.
        stage.root.touchable = Touchable.disabled

        //clear all actions
        stage.root.children.forEach { it.clearActions() }

        // The prompt leaves on both paths. Each fade takes 0.15s and then removes the actor from
        // the stage.
        tapToStart.addAction(Actions.sequence(
                Actions.alpha(0f, 0.15f, Interpolation.pow2InInverse), Actions.removeActor()))

        // Once the tutorial was shown, only the overlay is removed. The menu actors were already
        // taken away by the first hideElements call.
        if (tutorialShowed) {
            tutorialBgr.addAction(Actions.sequence(
                    Actions.alpha(0f, 0.15f, Interpolation.pow2InInverse), Actions.removeActor()))
            candiesBgr.addAction(Actions.sequence(
                    Actions.alpha(0f, 0.15f, Interpolation.pow2InInverse), Actions.removeActor()))
            tutorialLabel.addAction(Actions.sequence(
                    Actions.alpha(0f, 0.15f, Interpolation.pow2InInverse), Actions.removeActor()))
            tutorial2Label.addAction(Actions.sequence(
                    Actions.alpha(0f, 0.15f, Interpolation.pow2InInverse), Actions.removeActor()))
            tutorial1.addAction(Actions.sequence(
                    Actions.alpha(0f, 0.15f, Interpolation.pow2InInverse), Actions.removeActor()))
            tutorial2.addAction(Actions.sequence(
                    Actions.alpha(0f, 0.15f, Interpolation.pow2InInverse), Actions.removeActor()))
        } else {
            name.addAction(Actions.sequence(
                    Actions.alpha(0f, 0.15f, Interpolation.pow2InInverse), Actions.removeActor()))

            // Clearing actions may have stopped an entry animation midway. Each move therefore
            // first snaps to the resting position so the leave animation starts from a known spot.
            character.addAction(Actions.sequence(
                    Actions.moveToAligned(stage.width / 2, stage.height - 190, Align.center),
                    Actions.moveToAligned(stage.width / 2, stage.height + 20, Align.bottom, 0.5f, Interpolation.swingIn),
                    Actions.removeActor()
            ))

            web.addAction(Actions.sequence(
                    Actions.moveToAligned(stage.width / 2 - 17, stage.height - 180, Align.bottomLeft),
                    Actions.moveToAligned(stage.width / 2 - 17, stage.height + 30 + character.height / 2, Align.bottomLeft, 0.5f, Interpolation.swingIn),
                    Actions.removeActor()
            ))

            // The candy waits 0.2s, then falls from above the logo to the pot's centre height.
            candy.addAction(Actions.delay(0.2f, Actions.sequence(
                    Actions.moveToAligned(stage.width / 2, name.getY(Align.top) + 20, Align.bottom),
                    Actions.moveToAligned(stage.width / 2, pot.getY(Align.center), Align.center, 0.5f, Interpolation.swingIn),
                    Actions.removeActor())))

            // The pot waits 0.7s so the candy can land, then slides off to the right and finishes
            // at 0.95s.
            pot.addAction(Actions.sequence(
                    Actions.moveToAligned(stage.width / 2, 10f, Align.bottom),
                    Actions.delay(0.7f),
                    Actions.moveTo(stage.width, pot.y, 0.25f, Interpolation.swingIn),
                    Actions.removeActor()
            ))

            for (button in buttons) {
                button.addAction(Actions.sequence(
                        Actions.alpha(1f),
                        Actions.alpha(0f, 0.15f, Interpolation.pow2InInverse), Actions.removeActor()))
            }
        }

        // background2 fades in from 0.95s to 1.2s over the leaving menu, in time for the 1.2s
        // screen switch.
        if (changeBgr) {
            background2.clearActions()
            background2.color.a = 0f
            stage.addActor(background2)
            background2.addAction(Actions.sequence(
                    Actions.alpha(0f),
                    Actions.delay(0.95f),
                    Actions.alpha(1f, 0.25f)))
        }
    }
}
