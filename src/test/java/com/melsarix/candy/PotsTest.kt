/*
 * Walks the pot store with real mouse drags: a slow drag moves one page, a quick short one flings
 * one page, and paging stops at pot 1 and at pot 4. With a best score of 60 set, pot 2 can be
 * chosen, while pots 3 and 4 stay locked and have no button. The pot in use carries on into the
 * next round.
 */
package com.melsarix.candy

import com.melsarix.candy.Desktop.actors
import com.melsarix.candy.Desktop.drag
import com.melsarix.candy.Desktop.item
import com.melsarix.candy.Desktop.items
import com.melsarix.candy.Desktop.labels
import com.melsarix.candy.Desktop.onGame
import com.melsarix.candy.Desktop.prefs
import com.melsarix.candy.Desktop.ready
import com.melsarix.candy.Desktop.screen
import com.melsarix.candy.Desktop.tap
import com.melsarix.candy.Desktop.waitFor
import com.melsarix.candy.models.NinePatchButton
import com.melsarix.candy.screens.GameScreen
import com.melsarix.candy.screens.PotsScreen
import org.junit.Assert.assertEquals
import org.junit.Test

class PotsTest {
    private val width get() = onGame { screen.stage.width }
    private val button get() = actors().filterIsInstance<NinePatchButton>().single()

    /** Waits for pot [n] to settle in the middle, its paging dot lit, and tells what its button says. */
    private fun shows(n: Int): String? {
        waitFor("pot $n") {
            onGame {
                // Settled means that the page group and the lit dot have no actions left and that
                // the lit dot sits on the n-th off dot counted from the left.
                items("pot", n).size == 1 && !item("pot", n).parent.hasActions() && !item("paging_on").hasActions() &&
                    item("paging_on").x == items("paging_off").map { it.x }.sorted()[n - 1]
            }
        }
        // A locked pot hides its button, which gives null.
        return onGame { if (button.isVisible) button.textLabel!!.text.toString() else null }
    }

    /**
     * Swipes cover 70% of the width in 1.5 s and flings cover 30% in 60 ms, all at stage height
     * 600.
     */
    private fun swipe(left: Boolean) = width.let { if (left) drag(it * 0.9f, it * 0.2f, 600f, 1500) else drag(it * 0.1f, it * 0.8f, 600f, 1500) }
    private fun fling(left: Boolean) = width.let { if (left) drag(it * 0.7f, it * 0.4f, 600f, 60) else drag(it * 0.3f, it * 0.6f, 600f, 60) }

    @Test
    fun potsAreSwipedFlungAndUsedOnceUnlocked() {
        Desktop.start()
        // A best score of 60 is below pot 3's 125-point mark.
        onGame { prefs.putInteger(bestScoreField, 60).putBoolean("tutorial", true).flush() }
        tap(onGame { item("bt_pots") })
        waitFor("the pots") { onGame { screen is PotsScreen && ready(item("bt_x")) } }
        onGame { assertEquals(4, items("paging_off").size) }
        assertEquals("Used", shows(1))

        fling(left = false)
        assertEquals("Used", shows(1))
        swipe(left = true)
        assertEquals("Use", shows(2))
        tap(onGame { button })
        assertEquals("Used", shows(2))
        onGame { assertEquals(2, prefs.getInteger(usedPotField)) }

        fling(left = true)
        assertEquals(null, shows(3))
        onGame { assertEquals(1, labels("Unlock with\nscore 125 points\nin one game").size) }
        fling(left = true)
        assertEquals(null, shows(4))
        fling(left = true)
        assertEquals(null, shows(4))
        swipe(left = false)
        assertEquals(null, shows(3))

        tap(onGame { item("bt_x") })
        Desktop.mainMenu()
        tap(onGame { item("logo") })
        waitFor("a round with the chosen pot") { onGame { screen is GameScreen && items("pot", 2).size == 1 } }
    }
}
