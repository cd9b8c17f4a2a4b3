package com.melsarix.candy

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.Input
import com.badlogic.gdx.Preferences
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Graphics
import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.Group
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.melsarix.candy.models.BaseItem
import com.melsarix.candy.screens.BaseScreen
import com.melsarix.candy.screens.MainScreen
import com.melsarix.candy.utils.AdListener
import com.melsarix.candy.utils.AssetsManager
import java.awt.Component
import java.awt.Container
import java.awt.Robot
import java.awt.event.MouseEvent
import java.awt.Window
import java.io.File
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import javax.swing.JButton
import javax.swing.JDialog
import javax.swing.JLabel
import javax.swing.SwingUtilities

/**
 * Drives the game on the desktop backend as a player would: one game per test JVM, touches and
 * keys through the game's input processor on its own thread, reads of what it shows.
 */
object Desktop {
    lateinit var thread: Thread

    /** Starts the desktop game on fresh preferences and waits for the main menu's buttons. */
    fun start(adListener: AdListener? = null) {
        File(System.getProperty("user.home"), ".prefs/$appPrefs").delete()
        thread = Thread {
            if (adListener == null) DesktopLauncher.main(arrayOf())
            else Lwjgl3Application(CandyGame(adListener), Lwjgl3ApplicationConfiguration().apply { setWindowedMode(480, 800) })
        }
        thread.start()
        mainMenu()
    }

    /** Waits for the main menu with its buttons in, the last of them Pots, ready for a tap. */
    fun mainMenu() = waitFor("the main menu") { Gdx.app != null && onGame { screen is MainScreen && ready(item("bt_pots")) } }

    fun <T> onGame(block: () -> T): T {
        val result = CompletableFuture<T>()
        Gdx.app.postRunnable { try { result.complete(block()) } catch (e: Throwable) { result.completeExceptionally(e) } }
        return result.get(30, TimeUnit.SECONDS)
    }

    fun waitFor(what: String, seconds: Int = 30, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (!condition()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            Thread.sleep(50)
        }
    }

    val prefs: Preferences get() = Gdx.app.getPreferences(appPrefs)
    val screen get() = (Gdx.app.applicationListener as CandyGame).screen as BaseScreen

    fun actors(group: Group = screen.stage.root): List<Actor> =
        group.children.flatMap { if (it is Group) actors(it) + it else listOf(it) }

    /** The items on the stage that draw the atlas region [name], with [index] for numbered ones. */
    fun items(name: String, index: Int = -1): List<BaseItem> {
        val region = AssetsManager.instance().getTextureAtlas("assets.atlas").findRegion(name, index)
        return actors().filterIsInstance<BaseItem>().filter { it.sprite.u == region.u && it.sprite.v == region.v && it.sprite.u2 == region.u2 }
    }

    /** Shown and still: its entrance is over and it takes touches. */
    fun ready(actor: Actor) = actor.stage != null && !actor.hasActions() && actor.isTouchable

    fun item(name: String, index: Int = -1) = items(name, index).single()

    fun labels(text: String) = actors().filterIsInstance<Label>().filter { it.text.toString() == text }

    /** A tap in window coordinates on the centre of [actor], on the game's thread. */
    fun tap(actor: Actor) = onGame {
        val point = actor.localToStageCoordinates(Vector2(actor.width / 2, actor.height / 2))
        tapStage(point.x, point.y)
    }

    fun tapStage(x: Float, y: Float) {
        val window = screen.stage.stageToScreenCoordinates(Vector2(x, y))
        Gdx.input.inputProcessor.touchDown(window.x.toInt(), window.y.toInt(), 0, Input.Buttons.LEFT)
        Gdx.input.inputProcessor.touchUp(window.x.toInt(), window.y.toInt(), 0, Input.Buttons.LEFT)
    }

    /**
     * A drag with the real mouse pointer across the window, from stage x [fromX] to [toX] at height
     * [y], taking [millis]: slow it is a swipe, quick a fling.
     */
    fun drag(fromX: Float, toX: Float, y: Float, millis: Long) {
        val (from, to) = onGame {
            val window = (Gdx.graphics as Lwjgl3Graphics).window
            listOf(fromX, toX).map { screen.stage.stageToScreenCoordinates(Vector2(it, y)).add(window.positionX.toFloat(), window.positionY.toFloat()) }
        }
        val robot = Robot()
        robot.mouseMove(from.x.toInt(), from.y.toInt())
        robot.mousePress(MouseEvent.BUTTON1_DOWN_MASK)
        for (step in 1..10) {
            Thread.sleep(millis / 10)
            robot.mouseMove((from.x + (to.x - from.x) * step / 10).toInt(), from.y.toInt())
        }
        robot.mouseRelease(MouseEvent.BUTTON1_DOWN_MASK)
    }

    fun key(keycode: Int) = onGame { Gdx.input.inputProcessor.keyDown(keycode) }

    /**
     * Runs [block] on Swing's event thread, where the dialogs are made: read from another thread, a
     * window still in its constructor is listed and counts as showing before it has any content.
     */
    private fun <T> onSwing(block: () -> T): T {
        val result = CompletableFuture<T>()
        SwingUtilities.invokeAndWait { result.complete(block()) }
        return result.get()
    }

    fun dialog(): JDialog? = Window.getWindows().filterIsInstance<JDialog>().firstOrNull { it.isShowing }

    /** The message of the dialog window that shows, or null. */
    fun dialogMessage(): String? = onSwing { dialog()?.let { swing(it).filterIsInstance<JLabel>().single().text } }

    fun pressDialogButton(text: String) = onSwing { swing(dialog()!!).filterIsInstance<JButton>().first { it.text == text }.doClick() }

    private fun swing(container: Container): List<Component> =
        container.components.flatMap { listOf(it) + (if (it is Container) swing(it) else listOf()) }
}
