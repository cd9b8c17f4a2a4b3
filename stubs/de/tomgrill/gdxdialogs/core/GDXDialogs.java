/*
 * Stand-in for the gdx-dialogs library (de.tomgrill.gdxdialogs), which no registry serves: it
 * makes the one kind of dialog the game asks for, a button dialog shown as a Swing window.
 */
package de.tomgrill.gdxdialogs.core;

import de.tomgrill.gdxdialogs.core.dialogs.GDXButtonDialog;

public class GDXDialogs {
	public <T> T newDialog (Class<T> cls) {
		return cls.cast(new GDXButtonDialog());
	}
}
