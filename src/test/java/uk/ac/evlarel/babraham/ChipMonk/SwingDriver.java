/*
 * Lets a test thread work the program's dialogs. waitFor checks every showing window every 50 ms
 * for the first component of a type, using a depth-first walk of the component tree. choose and
 * answer then act on that component on the event thread and wait until it is no longer showing.
 * edt runs a task on the event thread and hands back its result. The waiting methods sleep, so
 * they belong on the test thread: on the event thread they would hold up the dialogs they wait
 * for.
 */
package uk.ac.evlarel.babraham.ChipMonk;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Test helper: answers the program's dialogs as a user would, from the test thread.
 */
class SwingDriver {

	static <T> T edt (Callable<T> c) throws Exception {
		FutureTask<T> task = new FutureTask<T>(c);
		// invokeAndWait returns only after the task has run, so get never blocks here; an
		// exception thrown by the callable comes out of get wrapped in an ExecutionException.
		SwingUtilities.invokeAndWait(task);
		return task.get();
	}

	static void later (Runnable r) {
		SwingUtilities.invokeLater(r);
	}

	static <T> T find (Container c, Class<T> type, int index) {
		List<T> all = new ArrayList<T>();
		collect(c, type, all);
		// index counts matches in depth-first order, a container before its children; null when
		// there are too few matches.
		return all.size() > index ? all.get(index) : null;
	}

	private static <T> void collect (Component c, Class<T> type, List<T> all) {
		if (type.isInstance(c)) all.add(type.cast(c));
		if (c instanceof Container) {
			for (Component child : ((Container)c).getComponents()) collect(child, type, all);
		}
	}

	static JButton button (Container c, String text) {
		List<JButton> all = new ArrayList<JButton>();
		collect(c, JButton.class, all);
		for (JButton b : all) if (text.equals(b.getText())) return b;
		return null;
	}

	/** The first component of this type in a window on screen. */
	static <T> T waitFor (Class<T> type) throws Exception {
		// 200 rounds of 50 ms give about ten seconds before the AssertionError.
		for (int i=0;i<200;i++) {
			for (Window w : Window.getWindows()) {
				if (!w.isShowing()) continue;
				T found = find(w, type, 0);
				if (found != null) return found;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("No "+type.getSimpleName()+" was shown");
	}

	static void choose (File f) throws Exception {
		JFileChooser chooser = waitFor(JFileChooser.class);
		// Approval is posted to the event thread, not awaited; waitGone then polls until the
		// chooser has gone.
		later(() -> {
			chooser.setSelectedFile(f);
			chooser.approveSelection();
		});
		waitGone(chooser);
	}

	/** Closes the option pane on screen, typing input where it asks for some; returns its message. */
	static String answer (Object input) throws Exception {
		JOptionPane pane = waitFor(JOptionPane.class);
		String message = edt(() -> {
			Object m = pane.getMessage();
			// A String message is returned as it is; any other message is treated as a container,
			// and the text of its first JTextArea is returned.
			String text = m instanceof String ? (String)m : find((Container)m, JTextArea.class, 0).getText();
			if (input != null) pane.setInputValue(input);
			// Setting the value closes the pane's dialog, as a click on OK would.
			pane.setValue(JOptionPane.OK_OPTION);
			return text;
		});
		waitGone(pane);
		return message;
	}

	static void waitGone (Component c) throws Exception {
		// Gives up quietly after about ten seconds, where waitFor throws.
		for (int i=0;i<200 && c.isShowing();i++) Thread.sleep(50);
	}
}
