/*
 * Stand-in for the gdx-dialogs library (de.tomgrill.gdxdialogs), which no registry serves: told the
 * index of the pressed button, in the order the buttons were added.
 */
package de.tomgrill.gdxdialogs.core.listener;

public interface ButtonClickListener {
	void click (int button);
}
