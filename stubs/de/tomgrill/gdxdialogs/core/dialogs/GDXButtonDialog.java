/*
 * Stand-in for the gdx-dialogs library (de.tomgrill.gdxdialogs), which no registry serves: a
 * dialog window beside the game's window with a title, a message and the buttons in the order
 * added. A press tells the click listener its index on the game's thread.
 */
package de.tomgrill.gdxdialogs.core.dialogs;

import com.badlogic.gdx.Gdx;
import de.tomgrill.gdxdialogs.core.listener.ButtonClickListener;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class GDXButtonDialog {
	private CharSequence title = "";
	private CharSequence message = "";
	private ButtonClickListener clickListener;
	private final List<CharSequence> buttons = new ArrayList<>();
	private JDialog dialog;

	public GDXButtonDialog setTitle (CharSequence title) {
		this.title = title;
		return this;
	}

	public GDXButtonDialog setMessage (CharSequence message) {
		this.message = message;
		return this;
	}

	public GDXButtonDialog setClickListener (ButtonClickListener clickListener) {
		this.clickListener = clickListener;
		return this;
	}

	public GDXButtonDialog addButton (CharSequence label) {
		buttons.add(label);
		return this;
	}

	public GDXButtonDialog build () {
		return this;
	}

	public GDXButtonDialog show () {
		SwingUtilities.invokeLater(() -> {
			dialog = new JDialog((JDialog)null, title.toString());
			JPanel panel = new JPanel();
			panel.add(new JLabel(message.toString()));
			for (int i = 0; i < buttons.size(); i++) {
				int index = i;
				JButton button = new JButton(buttons.get(i).toString());
				button.addActionListener(e -> Gdx.app.postRunnable(() -> clickListener.click(index)));
				panel.add(button);
			}
			dialog.add(panel);
			dialog.pack();
			dialog.setLocationRelativeTo(null);
			dialog.setVisible(true);
		});
		return this;
	}

	public GDXButtonDialog dismiss () {
		SwingUtilities.invokeLater(() -> dialog.dispose());
		return this;
	}
}
