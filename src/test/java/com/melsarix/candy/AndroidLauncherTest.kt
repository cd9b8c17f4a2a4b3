/*
 * Robolectric tests of the Android launcher, with a shadow that swaps the libGDX backend's
 * initialize for one that only keeps the listener. The launch builds the activity without a GL
 * surface, and the test can read back the CandyGame it was given. Each test starts the activity
 * from the package's launch intent. It then checks the launcher's ad side: isReady, and
 * showVideo's callback, which must fire exactly once per request.
 */
package com.melsarix.candy

import com.badlogic.gdx.ApplicationListener
import com.badlogic.gdx.backends.android.AndroidApplication
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration
import com.heyzap.sdk.ads.IncentivizedAd
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowActivity

/** The renderer's stand-in: libGDX's GL surface needs a device, so initialize only keeps the game. */
@Implements(AndroidApplication::class)
class ShadowAndroidApplication : ShadowActivity() {
    var listener: ApplicationListener? = null

    @Implementation
    fun initialize(listener: ApplicationListener, config: AndroidApplicationConfiguration) {
        this.listener = listener
    }
}

/**
 * Names sort the tests, so the no-fill case runs before b_ turns fill on with
 * IncentivizedAd.setFill.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowAndroidApplication::class], instrumentedPackages = ["com.badlogic.gdx.backends.android"])
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class AndroidLauncherTest {
    /** Starts the activity that the package's launch intent names. */
    private fun launch(): AndroidLauncher {
        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // Fails early if the manifest's launcher activity is some other class.
        assertEquals(AndroidLauncher::class.java.name, intent.component!!.className)
        // create() runs onCreate, where the shadowed initialize records the game.
        return Robolectric.buildActivity(AndroidLauncher::class.java, intent).create().get()
    }

    @Test
    fun a_startHandsTheGameItsAdListenerAndNoFillReportsFalse() {
        val launcher = launch()
        val game = Shadow.extract<ShadowAndroidApplication>(launcher).listener as CandyGame
        // The launcher itself is the game's ad listener.
        assertSame(launcher, game.adListener)

        assertFalse(launcher.isReady())
        val results = mutableListOf<Boolean>()
        // With no fill, the request answers false at once, inside the call.
        launcher.showVideo { results += it }
        assertEquals(listOf(false), results)
        // a background fetch that fails later gives that request no second result
        IncentivizedAd.fetch()
        assertEquals(listOf(false), results)
    }

    @Test
    fun b_aWatchedVideoReportsTrueOnceAndTheNextAdIsFetched() {
        IncentivizedAd.setFill(true)
        val launcher = launch()
        assertTrue(launcher.isReady())
        val results = mutableListOf<Boolean>()
        launcher.showVideo { results += it }
        assertEquals(listOf(true), results)
        // Still ready after showing, so another ad is on hand for the next request.
        assertTrue(launcher.isReady())
    }
}
