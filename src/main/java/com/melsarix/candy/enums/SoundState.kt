/*
 * Two sound states with integer ids; getNextState toggles between them and sends any id other than
 * On's, unknown ones included, to On.
 */
package com.melsarix.candy.enums

enum class SoundState(val id:Int){
    On(0), Off(1);
    companion object {
        fun getNextState(currentState: Int): SoundState {
            return when(currentState){
                On.id -> Off
                else -> On
            }
        }
    }
}
