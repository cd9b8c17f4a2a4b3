/*
 * Pairs each font size name with an integer size; toString appends that number to the name.
 */
package com.melsarix.candy.enums

enum class FontSize(val size: Int) {
    ExtraLarge(96), Large(64), Medium(32), Tutorial(26), Small(16),  ExtraSmall(12);
    override fun toString(): String {
        return super.toString() + ": High Quality size " + size
    }
}
