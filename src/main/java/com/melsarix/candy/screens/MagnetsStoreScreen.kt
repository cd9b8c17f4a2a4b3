/*
 * Shows a scrollable grid of twelve magnets that the player can choose, or buy with coins kept in
 * the app preferences. Property initializers build the grid once, when the screen is created. Each
 * card has a click handler that reads its own label text to decide between choosing the magnet,
 * doing nothing, or opening an unlock dialog. show() re-adds the actors and plays staggered
 * fade-in and count-up animations, while hideElements() plays the reverse, blocks input and
 * returns how long that takes, so the close handler can delay leaving by that time. The used
 * magnet, unlock flags and coin balance are written to preferences and flushed on each change, and
 * the chosen index is also copied into the shared Character instance.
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
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.badlogic.gdx.utils.Align
import com.melsarix.candy.actions.IntLabelAction
import com.melsarix.candy.appPrefs
import com.melsarix.candy.charactersPrices
import com.melsarix.candy.enums.FontSize
import com.melsarix.candy.factor
import com.melsarix.candy.models.BaseItem
import com.melsarix.candy.models.Character
import com.melsarix.candy.models.NinePatchButton
import com.melsarix.candy.prices
import com.melsarix.candy.unlockedMagnetsField
import com.melsarix.candy.usedMagnetField

import de.tomgrill.gdxdialogs.core.GDXDialogs
import de.tomgrill.gdxdialogs.core.GDXDialogsSystem
import de.tomgrill.gdxdialogs.core.dialogs.GDXButtonDialog
import de.tomgrill.gdxdialogs.core.listener.ButtonClickListener

class MagnetsStoreScreen : BaseScreen() {

    /**
     * Points at the label of the magnet currently in use, so choosing another one can set it back
     * to "Use". It is declared before scroll because initItems assigns it while scroll is being
     * initialized, and an initializer placed later would reset it to null.
     */
    internal var usedLabel: Label? = null
    var dialogs: GDXDialogs = GDXDialogsSystem.install()

    private val background = item("bg2.jpg", 0f, 0f, align = Align.bottomLeft, width = stage.width, height = stage.height, isAtlas = false)
    /**
     * A second full-stage image that takes no touches. It is only added in hideElements, where it
     * fades in over the screen as the exit animation ends.
     */
    private val background2 =
        item("bg1.jpg", 0f, 0f, Align.bottomLeft, stage.width, stage.height, Touchable.disabled, false)
    private val closeButton = item("bt_x", 20f, stage.height - 20f, align = Align.topLeft)
    /**
     * Created on first use; the scroll initializer reads its y, so it is in fact built while the
     * screen is constructed.
     */
    private val name: Label by lazy {
        val style = Label.LabelStyle(game.fonts[FontSize.Large], Color.WHITE)
        Label("Magnets", style).apply {
            setPosition(this@MagnetsStoreScreen.stage.width / 2, this@MagnetsStoreScreen.stage.height - 30f, Align.top)
        }
    }
    private val coinItem = item(
        "coin_icon",
        stage.width - 13f,
        stage.height - 25f,
        align = Align.right,
        touchable = Touchable.disabled
    )

    /**
     * Right-aligned so that its right edge sits 4 px into the coin icon and extra digits grow
     * leftward. It starts with the saved balance, but show() replaces that with a count-up from 0.
     */
    internal val coins: Label by lazy {

        val style = Label.LabelStyle(game.fonts[FontSize.Medium], Color.WHITE)

        Label(Gdx.app.getPreferences(appPrefs).getInteger("coins", 0).toString(), style).apply {
            setAlignment(Align.right)
            setPosition(coinItem.x + 4, coinItem.getY(Align.center), Align.right)
        }
    }

    private var usedMagnet = Gdx.app.getPreferences(appPrefs).getInteger(usedMagnetField, 0)

    /**
     * Records the choice in three places: this field, the preferences (flushed at once) and the
     * shared Character instance.
     */
    internal fun setUsedMagnet(value: Int) {
        usedMagnet = value
        Gdx.app.getPreferences(appPrefs).putInteger(usedMagnetField, value).flush()
        Character.instance().id = value
    }

    /**
     * Wraps the grid built by initItems and allows only vertical scrolling. Touch focus is not
     * cancelled when scrolling starts, so a pressed card button still gets its release. The pane's
     * top ends 30 px below the title's bottom edge.
     */
    private val scroll: ScrollPane = ScrollPane(initItems(Group())).apply {
        setScrollingDisabled(true, false)
        setCancelTouchFocus(false)
        setSmoothScrolling(true)
        scrollPercentX = 0.005f
        setLayoutEnabled(true)
        layout()
        setBounds(0f, 0f, this@MagnetsStoreScreen.stage.width, this@MagnetsStoreScreen.name.y - 30)
    }

    override fun show() {
        super.show()

        // hideElements disabled input, so it is turned back on here. Pending exit actions are
        // dropped so that their removeActor steps cannot pull actors off after they are re-added.
        stage.root.touchable = Touchable.enabled
        stage.root.children.forEach { action -> action.clearActions() }

        (scroll.widget as Group).children.forEach { it.clearActions() }

        stage.addActor(background)

        name.addAction(Actions.sequence(Actions.alpha(0f), Actions.alpha(1f, 0.15f, Interpolation.pow2In)))
        stage.addActor(name)
        // The handler is set once per show, not stacked on those of earlier shows.
        closeButton.clearListeners()
        // Leaves only after the exit animation: hideElements returns its length, which is used as
        // the delay before going back.
        closeButton.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent?, x: Float, y: Float) {
                super.clicked(event, x, y)
                stage.addAction(Actions.delay(hideElements(), Actions.run { game.backToPreviousScreen() }))
            }
        })
        // The icon starts 10 px low and transparent, then rises into place while fading in over
        // 0.25 s.
        coinItem.addAction(
            Actions.sequence(
                Actions.alpha(0f),
                Actions.moveToAligned(stage.width - 13f, stage.height - 35f, Align.right),
                Actions.parallel(
                    Actions.moveToAligned(stage.width - 13f, stage.height - 25f, Align.right, 0.25f, Interpolation.pow2In),
                    Actions.alpha(1f, 0.25f, Interpolation.pow2In)
                )
            )
        )
        stage.addActor(coinItem)
        // Counts the label from 0 up to the saved balance in 0.5 s, in parallel with the label's
        // slide and fade.
        val action = Actions.action(IntLabelAction::class.java)
        action.fromValue = 0
        action.toValue = Gdx.app.getPreferences(appPrefs).getInteger("coins", 0)
        action.duration = 0.5f
        action.interpolation = Interpolation.smooth
        coins.addAction(
            Actions.sequence(
                Actions.alpha(0f),
                Actions.moveToAligned(coinItem.x + 4, stage.height - 35f, Align.right),
                Actions.parallel(
                    Actions.moveToAligned(coinItem.x + 4, stage.height - 25f, Align.right, 0.25f, Interpolation.pow2In),
                    Actions.alpha(1f, 0.25f, Interpolation.pow2In),
                    action
                )
            )
        )
        stage.addActor(coins)

        closeButton.addAction(Actions.sequence(Actions.alpha(0f), Actions.alpha(1f, 0.15f, Interpolation.pow2In)))
        stage.addActor(closeButton)
        // Cards fade in along diagonals, with a delay of (column + row) × 0.1 s. On a 480 px
        // stage, (480 − 10) / 152 gives 3 per row, so card index 4 (column 1, row 1) starts after
        // 0.2 s.
        val inRowCount = ((stage.width - 10f) / 152f).toInt()
        (scroll.widget as Group).children.forEachIndexed { index, actor ->
            actor.addAction(
                Actions.sequence(
                    Actions.alpha(0f),
                    Actions.delay((index % inRowCount + index / inRowCount) * 0.1f),
                    Actions.alpha(1f, 0.2f)
                )
            )
        }
        stage.addActor(scroll)
    }

    /**
     * Plays the exit animation and returns its total length in seconds. Touch is disabled first,
     * so nothing reacts while actors fade out.
     */
    internal fun hideElements(): Float {
        stage.root.touchable = Touchable.disabled
        stage.root.children.forEach {
            it.clearActions()
        }
        (scroll.actor as Group).children.forEach { it.clearActions() }

        closeButton.addAction(Actions.sequence(Actions.alpha(0f, 0.15f, Interpolation.pow2InInverse), Actions.removeActor()))
        coinItem.addAction(Actions.sequence(Actions.alpha(0f, 0.15f, Interpolation.pow2InInverse), Actions.removeActor()))
        coins.addAction(Actions.sequence(Actions.alpha(0f, 0.15f, Interpolation.pow2InInverse), Actions.removeActor()))
        val inRowCount = ((stage.width - 10f) / 152f).toInt()
        // rows = 20 / inRowCount sets both the title's delay and the cover's start. With 3 per row
        // it is 6, so the title begins fading after 0.6 s.
        val rows = 20 / inRowCount

        (scroll.widget as Group).children.forEachIndexed { index, actor ->
            actor.addAction(
                Actions.sequence(
                    Actions.alpha(1f),
                    Actions.delay((index % inRowCount + index / inRowCount) * 0.1f),
                    Actions.alpha(0f, 0.2f)
                )
            )
        }
        name.addAction(Actions.sequence(Actions.delay(rows * 0.1f), Actions.alpha(0f, 0.15f, Interpolation.pow2InInverse), Actions.removeActor()))
        background2.clearActions()
        // Alpha is zeroed before adding, so the cover does not show fully opaque for a frame
        // before its action runs.
        background2.color.a = 0f
        stage.addActor(background2)
        background2.addAction(Actions.sequence(Actions.alpha(0f), Actions.delay(rows * 0.1f + 0.15f), Actions.alpha(1f, 0.25f)))
        // Matches the end of background2's fade: a delay of rows × 0.1 + 0.15 plus 0.25 s. With 3
        // per row that is 0.6 + 0.4 = 1.0 s.
        return rows * 0.1f + 0.4f
    }

    /**
     * Builds the twelve cards into parent and sizes it for the scroll pane. Cards are placed
     * top-down from y = 0 into negative y, then all are shifted up by the total height so that
     * coordinates become positive.
     */
    private fun initItems(parent: Group): Group {
        val format = Pixmap.Format.RGBA8888
        // A 1×1 black texture, stretched to 142×195, serves as each card's backdrop. The pixmap
        // can be disposed once the Texture has been created from it.
        val p = Pixmap(1, 1, format)
        p.drawPixel(0, 0, Color.rgba8888(0f, 0f, 0f, 1f))

        val t = Texture(p)

        val bgr = BaseItem(t).apply {
            setSize(142f, 195f)
        }
        p.dispose()
        val inRowCount = ((stage.width - 10f) / 152f).toInt()
        // Leaves equal gaps around and between cards: with a 480 px stage and 3 per row, (480 −
        // 426) / 4 = 13.5 px. The same value is kept as the vertical gap between rows.
        var xOffset = (stage.width - inRowCount * 142f) / (inRowCount + 1)
        val yOffset = xOffset
        var columns = 0
        var y = 0f
        // Starts at one card height plus 10; each completed row adds 195 + yOffset.
        var height = 205f
        for (i in 1..12) {
            //new group here
            val group = Group()
            group.setSize(142f + 10f, 195f)
            group.setPosition(columns * (142f + xOffset) + xOffset, y, Align.topLeft)
            val groupBgr = bgr.copy()
            groupBgr.setPosition(group.width * 0.5f, group.height * 0.5f, Align.center)
            group.addActor(groupBgr)
            // Child 0 is the backdrop just added; 0.2 alpha makes it a faint dark panel.
            group.children[0].color.a = 0.2f
            val sprite = atlas.createSprite("character", i)
            val character = BaseItem(sprite)
            character.setWidth(character.width / factor)
            character.setHeight(character.height / factor)
            character.setPosition(group.width / 2f, group.height - 20f, Align.top)
            character.touchable = Touchable.disabled
            group.addActor(character)

            val btn = NinePatchButton(arrayOf(atlas.createPatch("bt_shop_bg"), atlas.createPatch("bt_shop_bg_pressed")))
            group.addActor(btn)

            // Read at i − 1 because the loop counts from 1. first picks the display form; second
            // is the amount, or, for any first value other than 0 or 1, a 1-based index into
            // prices.
            val price = charactersPrices[i - 1]
            // The label text sets the card's state. It is "Used" if this index is saved as used
            // (index 1 when nothing is saved), the price if the magnet has a non-zero cost and is
            // not unlocked, and "Use" otherwise.
            val s = when {
                Gdx.app.getPreferences(appPrefs).getInteger(usedMagnetField, 1) == i -> "Used"
                price.second != 0 && !Gdx.app.getPreferences(appPrefs).getBoolean(unlockedMagnetsField + i, false) ->
                    (when (price.first) {
                        0 -> price.second.toString()
                        1 -> "" + price.second
                        else -> "$" + prices[price.second - 1]
                    })
                else -> "Use"
            }

            val useLabel = label(FontSize.Medium, s, group.width / 2f, btn.height / 2 + 20f, Align.center, Color.BLACK)
            val buttonCoinIcon = BaseItem(atlas.createSprite("coin_icon"))

            // the initially used magnet's label has to switch back to "Use" when another one is chosen
            if (s == "Used") {
                usedLabel = useLabel
            }

            btn.addListener(object : ClickListener() {
                override fun touchDown(event: InputEvent?, x: Float, y: Float, pointer: Int, button: Int): Boolean {
                    // buttonState is set to 1 on press and back to 0 on release.
                    btn.buttonState = 1
                    return super.touchDown(event, x, y, pointer, button)
                }

                override fun touchUp(event: InputEvent?, x: Float, y: Float, pointer: Int, button: Int) {
                    super.touchUp(event, x, y, pointer, button)
                    btn.buttonState = 0
                }

                override fun clicked(event: InputEvent?, x: Float, y: Float) {
                    super.clicked(event, x, y)
                    // the label holds the current state, which changes after unlocking or choosing another magnet
                    when (useLabel.text.toString()) {
                        "Use" -> {
                            usedLabel?.setText("Use")
                            setUsedMagnet(i)
                            usedLabel = useLabel
                            useLabel.setText("Used")
                        }
                        "Used" -> {
                        }
                        else -> {

                            val bDialog = dialogs.newDialog(GDXButtonDialog::class.java)
                            bDialog.setTitle("Unlock")
                            // The balance is the saved one, because the label may still be
                            // counting up.
                            if (Gdx.app.getPreferences(appPrefs).getInteger("coins", 0) < price.second) {
                                bDialog.setMessage("Not enough coins")
                                bDialog.setClickListener(object : ButtonClickListener {
                                    override fun click(buttonIndex: Int) {
                                        bDialog.dismiss()
                                    }
                                })
                                bDialog.addButton("OK")
                            } else {

                                bDialog.setMessage("Do you want to unlock new magnet?")

                                bDialog.setClickListener(object : ButtonClickListener {
                                    override fun click(buttonIndex: Int) {
                                        // Index 0 is the first button added, "Yes"; any other
                                        // choice only dismisses the dialog.
                                        if (buttonIndex == 0) {
                                            usedLabel?.setText("Use")
                                            setUsedMagnet(i)
                                            usedLabel = useLabel
                                            // Once unlocked, the card shows no coin icon, like
                                            // cards that start as "Use".
                                            buttonCoinIcon.remove()
                                            useLabel.setText("Used")
                                            // The new balance comes from the saved one, and the
                                            // label counts down from what it shows to it.
                                            val balance = Gdx.app.getPreferences(appPrefs).getInteger("coins", 0) - price.second
                                            // The unlock flag and the new balance are written
                                            // together in a single flush.
                                            Gdx.app.getPreferences(appPrefs).putBoolean(unlockedMagnetsField + i, true)
                                                .putInteger("coins", balance).flush()
                                            val action = Actions.action(IntLabelAction::class.java)
                                            // Parses the label's current text, so the count-down
                                            // starts from what is visible, even during show()'s
                                            // count-up.
                                            action.fromValue = coins.text.toString().toInt()
                                            action.toValue = balance
                                            action.duration = 0.5f
                                            action.interpolation = Interpolation.smooth
                                            coins.addAction(action)
                                        }
                                        bDialog.dismiss()
                                    }
                                })

                                bDialog.addButton("Yes")
                                bDialog.addButton("no")
                            }

                            bDialog.build().show()
                        }
                    }

                }
            })


            if (s != "Use" && s != "Used") {
                useLabel.x = useLabel.x + 12f
            }
            useLabel.setAlignment(Align.center, Align.center)
            useLabel.setFontScale(0.9f)
            useLabel.touchable = Touchable.disabled
            group.addActor(useLabel)
            buttonCoinIcon.setSize(buttonCoinIcon.width * 0.35f, buttonCoinIcon.height * 0.35f)
            buttonCoinIcon.setPosition(group.width * 0.15f, useLabel.getY(Align.center), Align.left)
            // Only priced cards get the coin icon and carry their price pair as the button's
            // userObject.
            if (s != "Use" && s != "Used") {
                group.addActor(buttonCoinIcon)
                btn.userObject = price
            }


            // The button is sized from the label's height and placed 20 px above the card's
            // bottom; the label is then centred on it.
            btn.setSize(group.width * 0.8f, useLabel.height * 1.05f)
            btn.setPosition(group.width / 2f, 20f, Align.bottom)
            useLabel.setPosition(btn.getX(Align.center), btn.getY(Align.center), Align.center)

            // After inRowCount cards the row wraps: y moves down and height grows by one card plus
            // the gap.
            columns++
            if (columns == inRowCount) {
                columns = 0
                y -= 195f + yOffset
                height += 195f + yOffset
                // When fewer than inRowCount of the 20 − i remaining slots are left, xOffset is
                // recomputed to spread that many cards evenly across the width.
                if (20 - i < inRowCount)
                    xOffset = (stage.width - (20 - i) * 142f) / (21 - i)
            }


            parent.addActor(group)

        }

        // Shifts every card up by the accumulated height, so the first row sits at the top of the
        // group.
        parent.children.forEach {
            it.y += height
        }

        // The top row's top edge is at height, so adding yOffset leaves that gap above it.
        parent.setSize(stage.width, height + yOffset)
        return parent
    }
}
