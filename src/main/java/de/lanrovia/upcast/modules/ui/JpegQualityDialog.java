/*
 * Shows a modal dialog in which the user picks a JPEG quality from 0 to 100 with a slider, and
 * stores it as an integer parameter on an RTFImporter. The constructor only records the importer
 * and key prefix. initComponents must be called before the dialog is shown: it places every widget
 * at fixed pixel positions, wires the buttons and the window close, and loads the current value.
 * OK writes the slider value under the key prefix + ".JPEG.Quality" and closes; Cancel and the
 * window close button dispose without writing.
 */
package de.lanrovia.upcast.modules.ui;

import de.lanrovia.upcast.modules.impl.RTFImporter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JSlider;
import javax.swing.SwingConstants;

/**
 * Prompt the user for JPEG quality
 */
public class JpegQualityDialog extends JDialog {
	JLabel qualityLabel = new JLabel();
	JSlider qualitySlider = new JSlider();
	JLabel zeroLabel = new JLabel();
	JLabel hundredLabel = new JLabel();
	JLabel fiftyLabel = new JLabel();
	JLabel poorLabel = new JLabel();
	JLabel acceptableLabel = new JLabel();
	JLabel excellentLabel = new JLabel();
	JButton cancelButton = new JButton();
	JButton okButton = new JButton();
	String prefix = "";
	/**
	 * The importer is read in initComponents and written in confirm, so it must be non-null before
	 * either runs.
	 */
	RTFImporter importer = null;

	public JpegQualityDialog(RTFImporter importer, String prefix, Frame frame) {
		// Passing true makes the dialog modal, so showing it blocks input to the owner frame until
		// it is hidden.
		super(frame, true);
		this.prefix = prefix;
		this.importer = importer;
	}

	public void initComponents() throws Exception {
		qualityLabel.setText("Quality:");
		qualityLabel.setLocation(new Point(5, 20));
		qualityLabel.setVisible(true);
		qualityLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
		qualityLabel.setHorizontalAlignment(SwingConstants.LEFT);
		qualityLabel.setSize(new Dimension(50, 20));
		qualityLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
		qualitySlider.setLocation(new Point(55, 20));
		qualitySlider.setVisible(true);
		// With a default JSlider the range is 0 to 100; minor ticks every 10 plus snapping make a
		// dragged thumb settle on multiples of 10, while major ticks every 25 only add longer
		// marks.
		qualitySlider.setMinorTickSpacing(10);
		// This starting value is replaced at the end of initComponents by the stored parameter.
		qualitySlider.setValue(80);
		qualitySlider.setFont(new Font("SansSerif", Font.PLAIN, 8));
		qualitySlider.setSnapToTicks(true);
		qualitySlider.setToolTipText("Sets output image quality");
		qualitySlider.setPaintTicks(true);
		qualitySlider.setSize(new Dimension(210, 30));
		qualitySlider.setMajorTickSpacing(25);
		zeroLabel.setText("0");
		zeroLabel.setForeground(Color.darkGray);
		zeroLabel.setLocation(new Point(52, 50));
		zeroLabel.setVisible(true);
		zeroLabel.setFont(new Font("SansSerif", Font.PLAIN, 10));
		zeroLabel.setHorizontalAlignment(SwingConstants.CENTER);
		zeroLabel.setSize(new Dimension(20, 20));
		zeroLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
		hundredLabel.setText("100");
		hundredLabel.setForeground(Color.darkGray);
		hundredLabel.setLocation(new Point(242, 50));
		hundredLabel.setVisible(true);
		hundredLabel.setFont(new Font("SansSerif", Font.PLAIN, 10));
		hundredLabel.setHorizontalAlignment(SwingConstants.CENTER);
		hundredLabel.setSize(new Dimension(26, 20));
		hundredLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
		fiftyLabel.setText("50");
		fiftyLabel.setForeground(Color.darkGray);
		fiftyLabel.setLocation(new Point(150, 50));
		fiftyLabel.setVisible(true);
		fiftyLabel.setFont(new Font("SansSerif", Font.PLAIN, 10));
		fiftyLabel.setHorizontalAlignment(SwingConstants.CENTER);
		fiftyLabel.setSize(new Dimension(20, 20));
		fiftyLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
		poorLabel.setText("oh, no...");
		poorLabel.setForeground(Color.darkGray);
		poorLabel.setLocation(new Point(57, 64));
		poorLabel.setVisible(true);
		poorLabel.setFont(new Font("SansSerif", Font.PLAIN, 10));
		poorLabel.setHorizontalAlignment(SwingConstants.LEFT);
		poorLabel.setSize(new Dimension(58, 16));
		poorLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
		acceptableLabel.setText("acceptable");
		acceptableLabel.setForeground(Color.darkGray);
		acceptableLabel.setLocation(new Point(132, 64));
		acceptableLabel.setVisible(true);
		acceptableLabel.setFont(new Font("SansSerif", Font.PLAIN, 10));
		acceptableLabel.setHorizontalAlignment(SwingConstants.CENTER);
		acceptableLabel.setSize(new Dimension(61, 21));
		acceptableLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
		excellentLabel.setText("excellent");
		excellentLabel.setForeground(Color.darkGray);
		excellentLabel.setLocation(new Point(221, 64));
		excellentLabel.setVisible(true);
		excellentLabel.setFont(new Font("SansSerif", Font.PLAIN, 10));
		excellentLabel.setHorizontalAlignment(SwingConstants.CENTER);
		excellentLabel.setSize(new Dimension(48, 21));
		excellentLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
		cancelButton.setText("Cancel");
		cancelButton.setLocation(new Point(95, 110));
		cancelButton.setVisible(true);
		cancelButton.setRolloverEnabled(false);
		cancelButton.setSize(new Dimension(100, 26));
		cancelButton.setHorizontalTextPosition(SwingConstants.RIGHT);
		okButton.setText("OK");
		okButton.setLocation(new Point(185, 110));
		okButton.setVisible(true);
		okButton.setRolloverEnabled(false);
		okButton.setSize(new Dimension(100, 26));
		okButton.setHorizontalTextPosition(SwingConstants.RIGHT);
		this.setLocation(new Point(5, 40));
		this.setTitle("JPEG Output Options");
		// A null layout means every component keeps the location and size set above, so moving one
		// widget means adjusting its coordinates by hand.
		this.getContentPane().setLayout(null);
		this.setSize(new Dimension(293, 180));
		this.getContentPane().add(qualityLabel, null);
		this.getContentPane().add(qualitySlider, null);
		this.getContentPane().add(zeroLabel, null);
		this.getContentPane().add(hundredLabel, null);
		this.getContentPane().add(fiftyLabel, null);
		this.getContentPane().add(poorLabel, null);
		this.getContentPane().add(acceptableLabel, null);
		this.getContentPane().add(excellentLabel, null);
		this.getContentPane().add(cancelButton, null);
		this.getContentPane().add(okButton, null);
		// Making OK the default button lets Enter confirm the dialog.
		this.getRootPane().setDefaultButton(okButton);
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JpegQualityDialog.this.cancel(e);
			}
		});
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JpegQualityDialog.this.confirm(e);
			}
		});
		addWindowListener(
				new WindowAdapter() {
					public void windowClosing(WindowEvent evt) {
						JpegQualityDialog.this.close(evt);
					}
				});
		// Centering on the parent overrides the fixed location set earlier.
		setLocationRelativeTo(getParent());
		// A missing parameter yields 100. For prefix "img" the key read here is
		// "img.JPEG.Quality", the same key confirm writes.
		qualitySlider.setValue(importer.getParameterInt(prefix + "." + "JPEG.Quality", 100));
	}

	/**
	 * Guards addNotify so the menu-bar height is added to the dialog size only once, even if the
	 * native peer is created again after a dispose.
	 */
	private boolean menuBarAdjusted = false;

	/**
	 * Grows the dialog's height by the preferred height of any menu bar so the absolutely placed
	 * content is not covered; with no menu bar the size stays as is, but the flag is still set.
	 */
	public void addNotify() {
		super.addNotify();
		if (menuBarAdjusted)
			return;
		JMenuBar menuBar = getJMenuBar();
		if (menuBar != null) {
			int menuBarHeight = menuBar.getPreferredSize().height;
			Dimension size = getSize();
			size.height += menuBarHeight;
			setSize(size);
		}
		menuBarAdjusted = true;
	}

	/**
	 * Runs on the window-closing event and, like cancel, discards the slider value.
	 */
	void close(WindowEvent evt) {
		this.setVisible(false);
		this.dispose();
	}

	public void cancel(ActionEvent evt) {
		this.setVisible(false);
		this.dispose();
	}

	/**
	 * The value is stored before dispose, so the importer already holds it when the modal show
	 * call returns.
	 */
	public void confirm(ActionEvent evt) {
		importer.setParameter(prefix + "." + "JPEG.Quality", new Integer(qualitySlider.getValue()));
		this.setVisible(false);
		this.dispose();
	}
}
