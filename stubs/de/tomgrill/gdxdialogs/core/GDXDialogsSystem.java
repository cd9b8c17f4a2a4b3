/*
 * Stand-in for the gdx-dialogs library (de.tomgrill.gdxdialogs), which no registry serves: install
 * hands out the dialog factory.
 */
package de.tomgrill.gdxdialogs.core;

public class GDXDialogsSystem {
	public static GDXDialogs install () {
		return new GDXDialogs();
	}
}
