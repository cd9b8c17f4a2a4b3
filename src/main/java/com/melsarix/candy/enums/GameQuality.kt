/*
 * Pairs each quality level with a resolution factor and a path prefix string.
 */
package com.melsarix.candy.enums

enum class GameQuality(val resolutionFactor: Float, val prefix: String) {
    High(3f, "hd/"), Medium(2f, "md/"), Low(1f, "ld/");
}
