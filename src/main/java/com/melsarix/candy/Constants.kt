/*
 * Shared top-level values: a reference height, a resolution factor from the running game's
 * quality, preference file and key names, and price tables.
 */
package com.melsarix.candy

import com.badlogic.gdx.Gdx

val defaultHeight: Float = 853.3333f

/**
 * Evaluated on each access and needs the running application listener to be a CandyGame, or the
 * cast fails.
 */
val factor get() = (Gdx.app.applicationListener as CandyGame).gameQuality.resolutionFactor

//SHARED DATA FIELDS
val appPrefs: String = "CandyGamePrefs"
val bestScoreField: String = "best"
val soundStateField: String = "sound"
val usedPotField: String = "pot"
val usedMagnetField: String = "magnet"
val unlockedMagnetsField: String = "magnet_"

/**
 * Matches the four entries in potsPrices.
 */
val potsCount = 4
val potsPrices = arrayListOf(
    Pair(0, 0), Pair(0, 50), Pair(0, 125), Pair(0, 250)
)

val charactersPrices = arrayListOf(
    Pair(0, 0),
    Pair(1, 10), Pair(1, 25), Pair(1, 50), Pair(1, 100), Pair(1, 150), Pair(1, 175),
    Pair(1, 200), Pair(1, 250), Pair(1, 300), Pair(1, 350), Pair(1, 400)
)

val prices = arrayOf(0.99f, 2.99f, 5.99f)
