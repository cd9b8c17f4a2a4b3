/*
 * A single shared actor whose sprite is the "character" atlas region indexed by a stored id from 1
 * to 20. instance() creates the object once. Every call then re-reads the id from preferences, and
 * the id setter reloads the sprite.
 */
package com.melsarix.candy.models

import com.badlogic.gdx.Gdx
import com.melsarix.candy.appPrefs
import com.melsarix.candy.factor
import com.melsarix.candy.usedMagnetField
import com.melsarix.candy.utils.AssetsManager
import java.util.concurrent.atomic.AtomicBoolean

class Character private constructor() : ShadowedItem() {
    companion object {
        private lateinit var instance: Character
        private val initialized = AtomicBoolean()

        fun instance(): Character {
            if (!initialized.getAndSet(true))
                instance = Character()
            instance.id = Gdx.app.getPreferences(appPrefs).getInteger(usedMagnetField, 1)
            return instance
        }
    }

    /**
     * The initializer bypasses the setter, so no sprite is loaded until instance() assigns id.
     */
    var id = Gdx.app.getPreferences(appPrefs).getInteger(usedMagnetField, 1)
        set(value) {
            // An out-of-range id throws before any state changes.
            if(value !in 1..20){
                throw IllegalArgumentException("Character id must be in 1..20")
            }
            field = value
            // Position is saved because the sprite setter resets bounds from the new sprite, whose
            // size is then divided by factor.
            val x = getX()
            val y = getY()
            sprite = AssetsManager.instance().getTextureAtlas("assets.atlas").createSprite("character", value)
            width /= factor
            height /= factor
            setPosition(x,y)
        }
}
