/*
 * Drives the desktop program end to end through its Swing windows, on one shared instance whose
 * tests run in @Order sequence. The first test launches AppUI.main and keeps its initial
 * PipelineFrame in first, which the later tests use to open menus and new documents, so they
 * depend on it having run. Reads of components go through onEdt, which runs on the event dispatch
 * thread and waits, while clicks go through later, which does not wait, so a modal dialog opened
 * by a click cannot block the test thread. Windows and controls are looked up by type, title,
 * text, tooltip or name, and await polls each lookup until it succeeds.
 */
package de.lanrovia.upcast;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JPasswordField;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import de.lanrovia.upcast.license.LicenseDialog;
import de.lanrovia.upcast.license.LicenseViewer;
import de.lanrovia.upcast.license.LogWindow;
import de.lanrovia.upcast.license.PasswordDialog;
import de.lanrovia.upcast.license.PipelineSettingsDialog;
import de.lanrovia.upcast.license.PreferencesDialog;
import de.lanrovia.upcast.license.SystemInfoFrame;
import de.lanrovia.upcast.license.TemplateAssistantFrame;
import de.lanrovia.upcast.modules.ui.ModuleEditorPanel;
import de.lanrovia.upcast.modules.ui.PipelineFrame;
import de.lanrovia.upcast.modules.ui.XsltSettingsPanel;

/** The desktop program's jobs, through its real windows (needs a display, e.g. Xvfb). */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class AppUITest {

	/**
	 * Static so that the before-all method and every test share one folder for the program's files
	 * and the saved documents.
	 */
	@TempDir
	static Path dir;

	/**
	 * Set by the first test and read by the later ones; the per-class lifecycle keeps the value
	 * between tests.
	 */
	PipelineFrame first;

	@BeforeAll
	void settings() throws Exception {
		// Failing this assumption in the before-all method skips every test of the class.
		assumeFalse(GraphicsEnvironment.isHeadless(), "the desktop program needs a display");
		// Set before AppUI.main runs in the first test.
		for (String d : new String[] { "preferencesdir", "supportdir", "logdir", "licensedir" }) {
			System.setProperty("de.lanrovia.application." + d, dir.resolve(d).toString());
		}
		// the build output holds Resources/templates
		System.setProperty("de.lanrovia.application.location",
				new File(AppUI.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath());
	}

	@Test
	@Order(1)
	void firstLaunchShowsTheLicenseAgreementThenAnEmptyPipelineAndTheTemplateAssistant() throws Exception {
		AppUI.main(new String[0]);
		LicenseDialog eula = window(LicenseDialog.class, "");
		assertTrue(onEdt(() -> find(eula, JTextArea.class).getText()).contains("PLACEHOLDER"));
		click(eula, "Accept License");

		first = window(PipelineFrame.class, "untitled");
		assertEquals(0, first.getPipeline().getModules().size());
		TemplateAssistantFrame assistant = window(TemplateAssistantFrame.class, "");
		assertEquals(1, (int) onEdt(() -> find(assistant, JList.class).getModel().getSize()));
		click(assistant, "Cancel");
	}

	@Test
	@Order(2)
	void fileMenuCreatesSavesExportsOpensAndCloses() throws Exception {
		PipelineFrame doc = newDocument();
		addModule(doc, "XSLT Processor");

		File ucdoc = dir.resolve("p.ucdoc").toFile();
		// Save As writes the document through the chooser, after which the window title carries
		// the file name.
		menu(doc, "saveas");
		choose(ucdoc);
		await(() -> ucdoc.exists() && doc.getTitle().contains("p.ucdoc"));
		assertTrue(Files.readString(ucdoc.toPath()).contains("xslt"));

		// Deleting the file and choosing Save checks that Save writes again to the remembered
		// path, since no chooser is answered here.
		ucdoc.delete();
		menu(doc, "save");
		await(ucdoc::exists);

		File xml = dir.resolve("p.xml").toFile();
		menu(doc, "exportbcf");
		choose(xml);
		await(() -> xml.exists() && Files.readString(xml.toPath()).contains("<ucdoc"));

		File ucpar = dir.resolve("p.ucpar").toFile();
		menu(doc, "savetoucpar");
		choose(ucpar);
		// Saving as a parameter set opens it in a window of its own, titled with the new file
		// name, in which the XML export item is disabled.
		PipelineFrame paramSet = window(PipelineFrame.class, "p.ucpar");
		assertTrue(paramSet.getPipeline().isParameterSet());
		assertFalse(onEdt(() -> item(paramSet, "exportbcf").isEnabled()));
		menu(paramSet, "close");
		await(() -> !paramSet.isShowing());

		menu(first, "open");
		choose(ucdoc);
		PipelineFrame opened = window(PipelineFrame.class, "p.ucdoc");
		assertEquals(1, opened.getPipeline().getModules().size());
		// Revert closes the window and opens the file again in a new one, so the test waits for
		// the old frame to hide before looking up the new frame by title.
		menu(opened, "revert");
		await(() -> !opened.isShowing());
		PipelineFrame reverted = window(PipelineFrame.class, "p.ucdoc");
		// Run on a pipeline opened from a file goes through to the license check
		menu(reverted, "runpipeline");
		click(await(() -> dialogShowing("NO LICENSE")), "OK");
		menu(reverted, "close");
		await(() -> !reverted.isShowing());

		// Open Recent is filled when the File menu opens
		JMenu fileMenu = onEdt(() -> first.getJMenuBar().getMenu(0));
		onEdt(() -> {
			// Calling the File menu's first listener directly, with a null event, fills Open
			// Recent without showing the menu.
			fileMenu.getMenuListeners()[0].menuSelected(null);
			return null;
		});
		// Recent entries are matched by the end of their text, which ends with the full path.
		AbstractButton recent = onEdt(() -> button(fileMenu, ucdoc.getPath(), true));
		later(recent::doClick);
		window(PipelineFrame.class, "p.ucdoc");

		File license = dir.resolve("x.uclicense").toFile();
		// Opening a .uclicense file shows it in a LicenseViewer window titled with the file name.
		Files.writeString(license.toPath(), "<plist version=\"1.0\"><dict/></plist>");
		menu(first, "open");
		choose(license);
		window(LicenseViewer.class, "x.uclicense").dispose();

		menu(first, "newfromtemplate");
		window(TemplateAssistantFrame.class, "").dispose();
		assertTrue(onEdt(() -> item(first, "quit") instanceof net.b.a.d));
	}

	@Test
	@Order(3)
	void pipelineWindowEditsModulesAndStopsAtTheLicenseCheck() throws Exception {
		PipelineFrame doc = newDocument();
		addModule(doc, "XSLT Processor");
		addModule(doc, "Sectioner");
		JList list = doc.moduleList;
		// After two additions the newly added second module is selected.
		assertEquals(1, (int) onEdt(list::getSelectedIndex));

		// the settings panel keeps what was typed when another module is selected and back
		select(list, 0);
		JTextField source = onEdt(() -> find(find(doc, XsltSettingsPanel.class), JTextField.class));
		onEdt(() -> {
			source.setText("in.xml");
			return null;
		});
		select(list, 1);
		select(list, 0);
		assertEquals("in.xml", onEdt(source::getText));
		// The typed text also reaches the module's SourceFile parameter.
		assertEquals("in.xml", doc.getPipeline().getModule(0).getParameterString("SourceFile", ""));
		assertTrue(onEdt(() -> find(doc, ModuleEditorPanel.class) != null));

		select(list, 1);
		// With the sectioner at index 1 selected, NudgeUp moves it to index 0.
		later(((AbstractButton) named(doc, "NudgeUp"))::doClick);
		await(() -> "sectioner".equals(doc.getPipeline().getModule(0).getInternalComponentClassName()));

		// Copy then paste adds one module and duplicate another, taking two modules to four;
		// copyModuleAsText puts text starting "run-module(" on the system clipboard.
		onEdt(() -> {
			doc.copyModule();
			doc.pasteModule();
			doc.duplicateModule();
			return doc.copyModuleAsText();
		});
		await(() -> doc.getPipeline().getModules().size() == 4);
		assertTrue(Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor).toString()
				.startsWith("run-module("));

		// The remove button is found by its tooltip and asks for confirmation in a Delete Module
		// dialog.
		later(((AbstractButton) tooltip(doc, "Removes the selected module"))::doClick);
		click(window(javax.swing.JDialog.class, "Delete Module"), "Delete");
		await(() -> doc.getPipeline().getModules().size() == 3);

		// The simpleui command toggles the view: the first call shows the simple view, the second
		// returns to the module list.
		menu(doc, "simpleui");
		await(() -> doc.getSimpleViewPanel().isShowing());
		// the parameter form of a new document asks for its source file
		assertTrue(onEdt(() -> named(doc.getParameterPanel(), "#iloop#SourceFile!") != null));
		menu(doc, "simpleui");
		await(() -> list.isShowing());

		menu(doc, "runpipeline");
		javax.swing.JDialog noLicense = await(() -> dialogShowing("NO LICENSE"));
		click(noLicense, "OK");
	}

	@Test
	@Order(4)
	void dialogsOpenWithAllTheirTabs() throws Exception {
		PipelineFrame doc = newDocument();
		later(doc.getSettingsButton()::doClick);
		PipelineSettingsDialog settings = window(PipelineSettingsDialog.class, "");
		// The settings dialog has eight tabs and the preferences dialog six.
		assertEquals(8, (int) onEdt(() -> find(settings, JTabbedPane.class).getTabCount()));
		click(settings, "Close");

		menu(doc, "prefs");
		PreferencesDialog prefs = window(PreferencesDialog.class, "");
		assertEquals(6, (int) onEdt(() -> find(prefs, JTabbedPane.class).getTabCount()));
		click(prefs, "Close");

		menu(doc, "about");
		window(JFrame.class, "About upCast").dispose();
		menu(doc, "sysinfo");
		SystemInfoFrame info = window(SystemInfoFrame.class, "");
		assertTrue(onEdt(() -> find(info, JTextArea.class).getText()).contains("APPLICATION"));
		menu(info, "close");
		menu(doc, "logfile");
		LogWindow log = window(LogWindow.class, "");
		menu(log, "close");

		// a locked pipeline asks for its password before the settings open
		String path = new File(getClass().getResource("/gui/locked.ucdoc").toURI()).getPath();
		onEdt(() -> first.getAppUI().openDocument(path));
		PipelineFrame locked = window(PipelineFrame.class, "locked");
		assertTrue(locked.isEditLocked());
		// A wrong password leaves the lock on; the right one opens the settings dialog, and once
		// that is closed the window is no longer locked.
		enterPassword(locked, "wrong");
		assertTrue(locked.isEditLocked());
		enterPassword(locked, "secret");
		click(window(PipelineSettingsDialog.class, ""), "Close");
		assertFalse(locked.isEditLocked());
	}

	// ------------------------------------------------------------------ helpers

	private void enterPassword(PipelineFrame frame, String password) throws Exception {
		// Clicked with later, so the test thread goes on to look for the password dialog.
		later(frame.getSettingsButton()::doClick);
		PasswordDialog dialog = window(PasswordDialog.class, "Enter Password");
		onEdt(() -> {
			find(dialog, JPasswordField.class).setText(password);
			return null;
		});
		click(dialog, "OK");
		await(() -> !dialog.isShowing());
	}

	private PipelineFrame newDocument() throws Exception {
		// Comparing the showing PipelineFrames before and after the new command yields a frame
		// that did not exist before, whatever its title.
		List<PipelineFrame> before = frames();
		menu(first, "new");
		return await(() -> {
			List<PipelineFrame> now = frames();
			now.removeAll(before);
			return now.isEmpty() ? null : now.get(0);
		});
	}

	/** Picks a module type from the add button's popup. */
	private void addModule(PipelineFrame frame, String type) throws Exception {
		int count = frame.getPipeline().getModules().size();
		onEdt(() -> {
			JComponent add = (JComponent) tooltip(frame, "popup of available module types");
			// The add control's popup is opened with a synthetic left-button press at (2, 2), and
			// its item is then looked up in every window, since a popup may be shown in a window
			// of its own.
			add.dispatchEvent(new MouseEvent(add, MouseEvent.MOUSE_PRESSED, 0, 0, 2, 2, 1, false, MouseEvent.BUTTON1));
			return null;
		});
		AbstractButton item = await(() -> {
			for (Window w : Window.getWindows()) {
				AbstractButton b = button(w, type, false);
				if (b != null && b.isShowing()) {
					return b;
				}
			}
			return null;
		});
		onEdt(() -> {
			item.doClick();
			// Hiding the item's parent closes the popup after the click.
			item.getParent().setVisible(false);
			return null;
		});
		// Returns only once the pipeline holds one more module than before.
		await(() -> frame.getPipeline().getModules().size() == count + 1);
	}

	private static void select(JList list, int index) throws Exception {
		onEdt(() -> {
			list.setSelectedIndex(index);
			return null;
		});
	}

	private static void menu(JFrame frame, String command) throws Exception {
		AbstractButton item = onEdt(() -> item(frame, command));
		later(item::doClick);
	}

	private static AbstractButton item(JFrame frame, String command) {
		// Only the direct items of each top-level menu are searched, by action command rather than
		// text; an unknown command throws AssertionError.
		for (int i = 0; i < frame.getJMenuBar().getMenuCount(); i++) {
			for (Component c : frame.getJMenuBar().getMenu(i).getMenuComponents()) {
				if (c instanceof AbstractButton && command.equals(((AbstractButton) c).getActionCommand())) {
					return (AbstractButton) c;
				}
			}
		}
		throw new AssertionError("no menu item " + command);
	}

	private static void choose(File file) throws Exception {
		// Takes the first showing window that contains a file chooser anywhere in its tree.
		JFileChooser chooser = await(() -> {
			for (Window w : Window.getWindows()) {
				JFileChooser c = w.isShowing() ? find(w, JFileChooser.class) : null;
				if (c != null) {
					return c;
				}
			}
			return null;
		});
		later(() -> {
			// Run with later, like a click, so the test thread does not wait for whatever
			// confirming the chooser starts.
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
	}

	private static void click(Container container, String text) throws Exception {
		// Matches by prefix, so "OK" also matches a button labelled "OK, continue"; the first
		// match in depth-first order wins.
		AbstractButton b = await(() -> button(container, text, false));
		later(b::doClick);
	}

	private static javax.swing.JDialog dialogShowing(String text) {
		// Finds a showing dialog whose text components, at any depth, contain the text, such as
		// the NO LICENSE message.
		for (Window w : Window.getWindows()) {
			if (w instanceof javax.swing.JDialog && w.isShowing() && contains(w, text)) {
				return (javax.swing.JDialog) w;
			}
		}
		return null;
	}

	private static boolean contains(Container c, String text) {
		for (Component k : c.getComponents()) {
			if (k instanceof javax.swing.text.JTextComponent && ((javax.swing.text.JTextComponent) k).getText().contains(text)
					|| k instanceof Container && contains((Container) k, text)) {
				return true;
			}
		}
		return false;
	}

	private static List<PipelineFrame> frames() {
		List<PipelineFrame> result = new ArrayList<PipelineFrame>();
		for (Window w : Window.getWindows()) {
			if (w instanceof PipelineFrame && w.isShowing()) {
				result.add((PipelineFrame) w);
			}
		}
		return result;
	}

	private static <W extends Window> W window(Class<W> type, String title) throws Exception {
		return await(() -> {
			for (Window w : Window.getWindows()) {
				// Windows other than frames and dialogs count as having an empty title, so they
				// match only an empty title; an empty title matches any showing window of the
				// type.
				String t = w instanceof java.awt.Frame ? ((java.awt.Frame) w).getTitle()
						: w instanceof java.awt.Dialog ? ((java.awt.Dialog) w).getTitle() : "";
				if (type.isInstance(w) && w.isShowing() && t != null && t.contains(title)) {
					return type.cast(w);
				}
			}
			return null;
		});
	}

	/** A button or menu item with the text (or, with prefix, starting with / ending with it). */
	private static AbstractButton button(Container c, String text, boolean suffix) {
		// A JMenu's items belong to its popup menu, not to its children, so getMenuComponents is
		// used for menus.
		Component[] children = c instanceof JMenu ? ((JMenu) c).getMenuComponents() : c.getComponents();

		for (Component k : children) {
			// With suffix true the text must end with the given text, otherwise start with it.
			if (k instanceof AbstractButton && ((AbstractButton) k).getText() != null
					&& (suffix ? ((AbstractButton) k).getText().endsWith(text) : ((AbstractButton) k).getText().startsWith(text))) {
				return (AbstractButton) k;
			}
			AbstractButton b = k instanceof Container ? button((Container) k, text, suffix) : null;
			if (b != null) {
				return b;
			}
		}
		return null;
	}

	private static <C> C find(Container c, Class<C> type) {
		// Depth-first; the container itself is not tested, only its descendants.
		for (Component k : c.getComponents()) {
			if (type.isInstance(k)) {
				return type.cast(k);
			}
			C found = k instanceof Container ? find((Container) k, type) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static Component named(Container c, String name) {
		for (Component k : c.getComponents()) {
			// Matches the name set with setName, as in "NudgeUp".
			Component found = name.equals(k.getName()) ? k : k instanceof Container ? named((Container) k, name) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static Component tooltip(Container c, String text) {
		for (Component k : c.getComponents()) {
			// A fragment of the tooltip is enough, since any tooltip containing the text matches.
			Component found = k instanceof JComponent && ((JComponent) k).getToolTipText() != null
					&& ((JComponent) k).getToolTipText().contains(text) ? k
							: k instanceof Container ? tooltip((Container) k, text) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static void later(Runnable r) {
		SwingUtilities.invokeLater(r);
	}

	@SuppressWarnings("unchecked")
	private static <T> T onEdt(Callable<T> call) throws Exception {
		// The array carries either the result or the exception out of the event dispatch thread.
		Object[] result = new Object[2];
		SwingUtilities.invokeAndWait(() -> {
			try {
				result[0] = call.call();
			} catch (Exception e) {
				result[1] = e;
			}
		});
		if (result[1] != null) {
			throw (Exception) result[1];
		}
		return (T) result[0];
	}

	/** Waits up to 15 s for a non-null, non-false result. */
	private static <T> T await(Callable<T> call) throws Exception {
		// 150 attempts 100 ms apart give the 15 seconds; each attempt runs on the event dispatch
		// thread.
		for (int i = 0; i < 150; i++) {
			T t = onEdt(call);
			// Treating FALSE as not ready lets boolean conditions and object lookups share this
			// loop; a lookup returns the found object.
			if (t != null && !Boolean.FALSE.equals(t)) {
				return t;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("timed out");
	}
}
