/*
 * Shows log output in a window, either as live events collected from the application's log
 * aggregator or as the full text of the logfile, chosen by the source combo box. In live mode
 * receiveLogEvent, called by the broadcaster, queues accepted events in pendingEvents under a
 * lock. A one-shot Swing timer calls appendPending once a second to drain that queue into a styled
 * document colored by message level. applySource switches modes, registering or unregistering the
 * listener and starting or stopping the timer. Window bounds, source and filter spec are written
 * to the application preferences on each refresh, source change and close, and read back when a
 * window is built.
 */
package de.lanrovia.upcast.license;

import de.lanrovia.common.Constants;
import de.lanrovia.gui.OptionDialog;
import de.lanrovia.upcast.AppUI;
import de.lanrovia.upcast.core.UpCastApplication;
import de.lanrovia.util.Preferences;
import de.lanrovia.util.Utility;
import de.lanrovia.util.inout.DiskFile;
import de.lanrovia.util.log.LogBroadcaster;
import de.lanrovia.util.log.LogEvent;
import de.lanrovia.util.log.LogListener;
import de.lanrovia.util.log.LogListenerImpl;
import de.lanrovia.util.log.filter.LogEventFilter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.Rectangle2D;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.WindowConstants;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
* Log message viewer window, showing either live log events or the logfile.
* This window's filter string can be used for finer control of live events.
*/
public class LogWindow extends JFrame implements LogListener
{
	/**
	 * Counts log windows built and not yet closed. The constructor increments it as its last step
	 * and onWindowClosing decrements it, so a new window sees only the windows opened before it.
	 */
	private static int openWindows = 0; // # of log windows currently open -- used to offset new windows when multiple ones are opened
	/**
	 * Decides which live events are queued. It is rebuilt from the filter box text in the
	 * constructors and at every timer tick, so an edited filter applies to events received after
	 * the next tick; events already queued stay.
	 */
	private LogEventFilter filter = new LogEventFilter( "INFO" ); // message filter
	private AppUI app = null;
	/**
	 * Keeps track of the broadcasters this window is registered with, so unregisterListener can
	 * detach from all of them.
	 */
	private LogListenerImpl listener = new LogListenerImpl();

	/**
	 * Created anew each time the source switches to live events and null until then, which is why
	 * every stop call checks for null first.
	 */
	Timer refreshTimer = null; // event display timer

	// This list holds pending log events until appnded to the log display
	private ArrayList<LogEvent> pendingEvents = new ArrayList<LogEvent>();

	// map loglevels to display styles
	private HashMap<Integer, SimpleAttributeSet> levelStyles = new HashMap<Integer, SimpleAttributeSet>();



	/**
	* Create a new log window.
	*/
	public LogWindow( final AppUI uiParent, boolean forceLogfile, boolean applySourceNow )
		{
		// The preferences and external logger of app are read below, so it must be set before
		// anything else.
		app = uiParent;
		// Builds every Swing component field used below; they are null until this runs.
		initComponents();

		// instantiate message type styles ======================================
		SimpleAttributeSet style;

		// Styles are keyed by the numeric level that getMessageLevel returns. A level outside 0 to
		// 7 finds no entry and gets a null style.
		style = new SimpleAttributeSet();
		StyleConstants.setForeground( style, Color.RED );
		StyleConstants.setBold( style, true );
		levelStyles.put( new Integer( 0 ), style );

		style = new SimpleAttributeSet();
		StyleConstants.setForeground( style, Color.RED );
		StyleConstants.setBold( style, false );
		levelStyles.put( new Integer( 1 ), style );

		style = new SimpleAttributeSet();
		StyleConstants.setForeground( style, new Color( 255, 153, 0 ) );
		StyleConstants.setBold( style, false );
		levelStyles.put( new Integer( 2 ), style );

		style = new SimpleAttributeSet();
		StyleConstants.setForeground( style, new Color( 0, 102, 0 ) );
		StyleConstants.setBold( style, false );
		levelStyles.put( new Integer( 3 ), style );

		style = new SimpleAttributeSet();
		StyleConstants.setForeground( style, Color.BLACK );
		StyleConstants.setBold( style, false );
		levelStyles.put( new Integer( 4 ), style );

		style = new SimpleAttributeSet();
		StyleConstants.setForeground( style, Color.DARK_GRAY );
		StyleConstants.setBold( style, false );
		levelStyles.put( new Integer( 5 ), style );

		style = new SimpleAttributeSet();
		StyleConstants.setForeground( style, Color.GRAY );
		StyleConstants.setBold( style, false );
		levelStyles.put( new Integer( 6 ), style );
		// Levels 6 and 7 share one attribute set object.
		levelStyles.put( new Integer( 7 ), style );


		// init log document
		textPane.setDocument( new DefaultStyledDocument() );

		// init log filter spec
		filterBox.setSelectedItem( app.getPreferenceAsString( Constants.kWindowStateParamPrefix + "log.filterspec", app.getExternalLogger().getFilterspec() ) );
		// The filter is built from the editor's text rather than the selected item, so a typed
		// spec that is not in the preset list is honored.
		filter.updateFilter( filterBox.getEditor().getItem().toString(), app.getExternalLogger().getFilter(), null );

		// restore saved state
		scrollPane.getVerticalScrollBar().setUnitIncrement( 16 );
		scrollPane.getHorizontalScrollBar().setUnitIncrement( 16 );
		// Bounds are restored only when they were saved earlier; otherwise the packed size and
		// default position stay.
		Rectangle2D bounds = app.getPreferenceAsRectangle( Constants.kWindowStateParamPrefix + "log.bounds", null );
		if( bounds != null )
			{
			if( openWindows > 0 )
				{
				// A window opened while others are open is moved 20 pixels right and down from the
				// last saved bounds, e.g. saved (100, 50) becomes (120, 70). The shift is a fixed
				// 20 pixels, not scaled by the number of open windows.
				bounds.setRect( bounds.getX() + 20, bounds.getY() + 20, bounds.getWidth(), bounds.getHeight() );
				}
			setBounds( Utility.ensureVisibleWindowPosition( bounds.getBounds() ) );
			}

		// restore source setting
		sourceBox.setSelectedIndex( forceLogfile ? 1 : ( app.getPreferenceAsInt( Constants.kWindowStateParamPrefix + "log.source", 1 ) ) );

		// Icon
		try
			{
			// Any failure loading the icon is swallowed, and the window is built without it.
			setIconImage( Toolkit.getDefaultToolkit().getImage( ClassLoader.getSystemResource( "de/lanrovia/upcast/resources/images/upcast.png" ) ) );
			}
		catch( Throwable ignore )
			{}

		setJMenuBar( new MainMenu( uiParent, this ) );

		// The second constructor passes false so it can set its own bounds, filter and source
		// before applySource runs once.
		if( applySourceNow )
			{
			applySource();
			}

		// Incremented only after construction completes, so the offset check above did not count
		// this window.
		openWindows++;
		}


	/**
	* Create a new log window from the specified source index and filter string, adjusting its screen
	* location and size to the given bounds.
	*/
	public LogWindow( final AppUI uiParent, Rectangle2D bounds, int source, String filterString )
		{
		// Runs the full setup without applying a source. bounds must be non-null here because
		// getBounds is called on it.
		this( uiParent, false, false );
		this.setBounds( Utility.ensureVisibleWindowPosition( bounds.getBounds() ) );
		filterBox.setSelectedItem( filterString );
		// Rebuilt because the filter box text was just replaced.
		filter.updateFilter( filterBox.getEditor().getItem().toString(), app.getExternalLogger().getFilter(), null );
		sourceBox.setSelectedIndex( source );
		// Applied once, after the given source index is set.
		applySource();
		}


	/**
	* Convert buffered log event objects to strings and append them to the log display.
	*/
	private void appendPending()
		{
		// Runs on the event dispatch thread as the Swing timer's action.
		filter.updateFilter( filterBox.getEditor().getItem().toString(), app.getExternalLogger().getFilter(), null );

		// Takes a snapshot of the queue so insertion into the document happens outside the lock,
		// and receiveLogEvent is not blocked meanwhile.
		ArrayList<LogEvent> bufferedEvents = drainPending();

		// append new log entries
		if( bufferedEvents.size() > 0 )
			{
			DefaultStyledDocument doc = (DefaultStyledDocument)textPane.getDocument();
			for( int idx = 0; idx < bufferedEvents.size(); idx++ )
				{
				LogEvent e = bufferedEvents.get( idx );
				String msg = new String( e.getFullMessage().getBytes() ); // make a copy of this string to break it off from the log event object not to hold the latter for a long time
				SimpleAttributeSet style = levelStyles.get( new Integer( e.getMessageLevel() ) );
				try
					{
					// Always inserts at the current end of the document, so events appear in the
					// order they were queued.
					doc.insertString( doc.getLength(), msg + "\n", style );
					}
				catch( Throwable ignore )
					{
					ignore.printStackTrace();
					}
				}

			// autoscroll to display appended text
			try
				{
				// Scrolls to the rectangle of the last document position so the newest line is
				// visible. When modelToView returns null, scrolling is skipped.
				Rectangle modelVisible = textPane.modelToView( textPane.getDocument().getLength() );
				if( modelVisible != null )
					{
					textPane.scrollRectToVisible( modelVisible );
					}
				}
			catch( BadLocationException ignore )
				{
				System.out.println( "Failed to append text: " + ignore );
				}
			}

		// update prefs - restart timer to take filter spec changes into account that were made meanwhile
		savePreferences( true );
		// The timer does not repeat, so restarting it here schedules the next tick one second
		// after this pass ends, and ticks never overlap.
		refreshTimer.restart();
		}


	/**
	* Return all pending log event objects so that they can be appended to the log display, and
	* ensure synchronized access to the pending events buffer.
	*/
	private ArrayList<LogEvent> drainPending()
		{
		// Returns a new list on each call; it is empty when nothing is queued.
		ArrayList<LogEvent> res = new ArrayList<LogEvent>();
		// The size check outside the lock only decides whether to lock at all. An event it misses
		// is picked up on the next tick.
		if( pendingEvents.size() > 0 )
			{ // still log entries to process
			// Copying and clearing under the same lock that receiveLogEvent takes means no event
			// can be added between the copy and the clear and then lost.
			synchronized( pendingEvents )
				{
				try
					{
					for( int idx = 0; idx < pendingEvents.size(); idx++ )
						{
						res.add( pendingEvents.get( idx ) );
						}
					pendingEvents.clear();
					}
				catch( Throwable ignore )
					{
					// drop remaining entries
					pendingEvents.clear();
					}
				}
			}
		return res;
		}





	/**
	* Switch source between log events and the logfile, controlling event listener registrations
	* as well as log filter control enabling as appropriate.
	*/
	private void applySource()
		{
		// Index 0 is Live Events and any other index is Logfile, matching the item order set in
		// initComponents.
		if( sourceBox.getSelectedIndex() == 0 )
			{
			filterBox.setEnabled( true );
			clearButton.setEnabled( true );
			setTitle( "Log window: ** live log events **" );
			// clear display
			try
				{
				// Live mode starts with an empty document, so earlier logfile text or events are
				// discarded.
				textPane.getDocument().remove( 0, textPane.getDocument().getLength() );
				}
			catch( Exception ignore )
				{}

			// register for and append new events when they are emitted
			unregisterListener();
			// Unregistering first keeps the window from being registered with the aggregator twice
			// when live mode is chosen again.
			UpCastApplication.gAppLogAggregator.addLogListener( this );

	      // A new timer replaces any earlier one and fires appendPending one second after each
	      // restart.
	      refreshTimer = new Timer
	      	(
	      	1000,
	      	new ActionListener()
	         	{
			      public void actionPerformed( ActionEvent e )
			         {
			         appendPending();
			         }
			   	}
			   );
	      // Drops events queued before this switch.
	      pendingEvents.clear();
	      refreshTimer.setInitialDelay( 1000 );
	      refreshTimer.setRepeats( false ); // restarted by appendPending when finished
	      refreshTimer.setCoalesce( true ); // coalesce queued timer events
	      refreshTimer.restart();
			}
		else
			{
			// deregister from log events
			unregisterListener();
			if( refreshTimer != null )
				{
				refreshTimer.stop();
				}

			filterBox.setEnabled( false );
			clearButton.setEnabled( false );
			// Placeholder shown until the deferred load below replaces it.
			textPane.setText( "loading log file..." );
			try
				{
				// Deferring the read lets the placeholder text be painted before the file is read
				// on the event dispatch thread.
				SwingUtilities.invokeLater
					(
					new Runnable()
						{
						public void run()
							{
							loadLogText();
							}
						}
					);
				}
			catch( Exception ignore )
				{
				System.out.println( "log display interrupted!" );
				}
			}
		// Stores the new source choice; the true argument also writes this window's per-instance
		// keys.
		savePreferences( true );
		}


	/**
	* Replace the window contents by the referenced logfile.
	*/
	private void loadLogText()
		{
		textPane.setText( readLogFile() );
		}


	/**
	* Read the logfile as text, or return a notice when there is no logfile to display.
	*/
	private String readLogFile()
		{
		String rv = "";

		String sysPointer = app.getPath( 26 );
		// A path of "-" means log output goes to the console, so there is no file to show.
		if( sysPointer.equals( "-" ) )
			{
			setTitle( "Log window: *no file to display*" );
			rv = "== no file to display because logfile output is redirected to console  ==";
			}
		else
			{
			setTitle( "Log window: " + new DiskFile( sysPointer ).toLocalPathString() );
			try
				{
				FileInputStream in = new FileInputStream( sysPointer );
				// available() only sizes the buffers; the whole stream is still read line by line.
				int size = in.available();
				StringBuffer text = new StringBuffer( size + 100 );

				// Decoded as UTF-8. readLine strips each line terminator and a "\n" is appended in
				// its place, so mixed line endings come out uniform.
				LineNumberReader lin = new LineNumberReader( new BufferedReader( new InputStreamReader( in, "UTF-8" ), size ) );
				String line = null;
				while( ( line = lin.readLine() ) != null )
					{
					text.append( line );
					text.append( "\n" );
					}
				lin.close();
				lin = null;
				in = null;
				rv = text.toString();
				}
			catch( Exception ignore )
				{
				// Any read failure, including a missing file, yields a notice naming the path, and
				// partial text read so far is discarded.
				rv = "== no log file at " + sysPointer + " ==";
				}
			}

		return rv;
		}



	/**
	 * Creates the components and lays out the scroll pane above the control row. It must run
	 * before any component field declared at the end of the class is used.
	 */
	private void initComponents()
		{
		scrollPane = new JScrollPane();
		contentPanel = new JPanel();
		textPane = new JTextPane();
		controlPanel = new JPanel();
		sourceLabel = new JLabel();
		sourceBox = new JComboBox();
		filterLabel = new JLabel();
		filterBox = new JComboBox();
		clearButton = new JButton();
		saveButton = new JButton();

		// Closing is routed to onWindowClosing so that listener removal, timer stop and preference
		// saving happen before dispose.
		setDefaultCloseOperation( WindowConstants.DO_NOTHING_ON_CLOSE );

		addWindowListener( new WindowAdapter()
			{
			public void windowClosing( WindowEvent e )
				{
				onWindowClosing( e );
				}
			} );
		getContentPane().setLayout( new GridBagLayout() );

		scrollPane.setMinimumSize( new Dimension( 320, 200 ) );
		scrollPane.setPreferredSize( new Dimension( 400, 260 ) );
		contentPanel.setLayout( new GridBagLayout() );

		textPane.setFont( new Font( "Monospaced", Font.PLAIN, 12 ) );
		// Placeholder content that applySource replaces once a source is applied.
		textPane.setText( "Sample text" );
		textPane.setMinimumSize( new Dimension( 80, 60 ) );
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.gridx = 0; constraints.gridy = 0;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.weightx = 1.0;
		constraints.weighty = 1.0;

		contentPanel.add( textPane, constraints );

		scrollPane.setViewportView( contentPanel );

		// The scroll pane takes row 0 with all spare space. The control row below has weighty 0,
		// so it keeps its height when the window grows.
		constraints = new GridBagConstraints();
		constraints.gridx = 0; constraints.gridy = 0;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.anchor = GridBagConstraints.PAGE_START;
		constraints.weightx = 1.0;
		constraints.weighty = 1.0;
		getContentPane().add( scrollPane, constraints );

		controlPanel.setLayout( new FlowLayout( FlowLayout.LEFT ) );

		sourceLabel.setText( "Source:" );
		controlPanel.add( sourceLabel );

		sourceBox.setModel( new DefaultComboBoxModel( new String[]
			{ "Live Events", "Logfile" } ) );
		sourceBox.setMinimumSize( new Dimension( 160, 27 ) );
		sourceBox.setPreferredSize( new Dimension( 160, 27 ) );
		sourceBox.addActionListener( new ActionListener()
			{
			public void actionPerformed( ActionEvent e )
				{
				onSourceChanged( e );
				}
			} );

		controlPanel.add( sourceBox );

		filterLabel.setText( "Filter:" );
		controlPanel.add( filterLabel );

		// Editable so that arbitrary filter spec strings can be typed besides the presets.
		filterBox.setEditable( true );
		filterBox.setModel( new DefaultComboBoxModel( new String[]
			{ "inherit", "OFF", "FATAL",
	         "ERROR", "WARN", "INFO",
	         "DEBUG", "VERBOSE", "DETAIL", "TRACE" } ) );
		filterBox.setToolTipText( "<html><p>SYNTAX: whitespace- or comma-separated tokens executed in the specified sequence.</p> <p></p> <p><code>+off, +fatal, +error, +warn, +info, +debug, +verbose, +detail, +all</code> : enable the respective message type</p> <p><code>-off, -fatal, -error, -warn, -info, -debug, -verbose, -detail, -all</code> : disable the respective message type</p> <p><code>+msgconstantname</code> : enable that message</p> <p><code>-msgconstantname</code> : disable that message</p> <p></p> <p>When empty, default settings (<code>INFO</code> and higher) apply. When the filter specification string starts with an exclamation mark, it overrides an externally (via Java system property <code>de.lanrovia.logfilterspec</code> supplied configuration.</p> </html> " );
		filterBox.setPreferredSize( new Dimension( 320, 28 ) );
		controlPanel.add( filterBox );

		clearButton.setText( "Clear Window" );
		clearButton.addActionListener( new ActionListener()
			{
			public void actionPerformed( ActionEvent e )
				{
				clearWindow( e );
				}
			} );

		controlPanel.add( clearButton );

		saveButton.setText( "Save as Text\u2026" );
		saveButton.addActionListener( new ActionListener()
			{
			public void actionPerformed( ActionEvent e )
				{
				saveAsText( e );
				}
			} );

		controlPanel.add( saveButton );

		constraints = new GridBagConstraints();
		constraints.gridx = 0; constraints.gridy = 1;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.weightx = 1.0;
		constraints.weighty = 0.0;
		constraints.insets = new Insets( 10, 8, 10, 8 );
		getContentPane().add( controlPanel, constraints );

		pack();
		}


	/**
	 * Listener and timer are stopped before dispose so no further events or ticks reach the closed
	 * window. Preferences are saved with false, which removes this window's per-instance keys.
	 */
	public void onWindowClosing( WindowEvent e )
		{
		unregisterListener();

		if( refreshTimer != null )
			{
			refreshTimer.stop();
			}

		savePreferences( false );
		this.setVisible( false );
		this.dispose();

		// Balances the increment at the end of the constructor.
		openWindows--;
		}



	public void saveAsText( ActionEvent e )
		{
		// A null result means no file was picked, and nothing is written.
		DiskFile sysPointer = DiskFile.PickFileSave( this, "Save Log Window Contents As...", "textexport", null, app.getPreferences() );
		if( sysPointer != null )
			{
			try
				{
				FileWriter out = new FileWriter( sysPointer.getFile() );
				// Writes the current pane text, whichever source filled it.
				Utility.writeTextLinesStringPlatform( textPane.getText(), out );
				out.close();
				}
			catch( Exception ignore )
				{
				// On any failure the exception message is shown in an error dialog; a failure of
				// the dialog itself is swallowed.
				OptionDialog msg = new OptionDialog( this );
				try
					{
					msg.asError();
					msg.setDialogTitle( "File Save Error" );
					msg.setMessageText
						(
         			"The log window contents could not be saved because a file access error occured.\n" +
	         		"The Java Runtime Environment signalled: '" + ignore.getMessage() + "'.\n" +
         			"Try a different save location or a different file name." );
					msg.show();
					}
				catch( Exception ignore2 )
					{}
				}
			}
		}

	private void clearWindow( ActionEvent evt )
		{
		// Replaces everything with a single dated marker line. In live mode, queued events keep
		// appending after it.
		textPane.setText( "== " + Utility.makeRFCDateString( new GregorianCalendar() ) + " ==\n" );
		}

	private void onSourceChanged( ActionEvent evt )
		{
		applySource();
		}





	/**
	 * Assigned by initComponents.
	 */
	private javax.swing.JButton clearButton;
	private javax.swing.JPanel controlPanel;
	private javax.swing.JPanel contentPanel;
	private javax.swing.JComboBox filterBox;
	private javax.swing.JScrollPane scrollPane;
	private javax.swing.JTextPane textPane;
	private javax.swing.JButton saveButton;
	private javax.swing.JLabel filterLabel;
	private javax.swing.JComboBox sourceBox;
	private javax.swing.JLabel sourceLabel;


	// implementation of LogListener interface ===================================================
	/**
	* Method implementing {@link LogListener#addedTo(LogBroadcaster)}.
	*/
	public void addedTo( LogBroadcaster broadcaster )
		{
		// Delegated to listener so that unregisterListener knows every broadcaster this window was
		// added to.
		listener.addedTo( broadcaster );
		}


	/**
	* Method implementing {@link LogListener#receiveLogEvent(LogEvent)}.
	*/
	public boolean receiveLogEvent( LogEvent evt )
		{
		// Called from whichever thread emits the event, hence the lock below. Only events the
		// filter accepts are queued.
		if( filter.accepts( evt ) )
			{
			StringBuffer buf = new StringBuffer();
			buf.append( evt.getMessageTimestamp() );
			buf.append( " " );
			buf.append( evt.getMessage() );

			synchronized( pendingEvents )
				{
				pendingEvents.add( evt );
				}
			// The return value tells the broadcaster whether this listener accepted the event.
			return true;
			}
		else
			{
			return false;
			}
		}




	/**
	 * Writes bounds, source index and filter text under shared keys that a newly built window
	 * reads back. Whichever window saves last determines what the next window starts with.
	 */
	private void savePreferences( boolean saveAsInherited )
		{
		app.setPreference( Constants.kWindowStateParamPrefix + "log.bounds", this.getBounds() );
		app.setPreference( Constants.kWindowStateParamPrefix + "log.source", new Integer( sourceBox.getSelectedIndex() ) );
		app.setPreference( Constants.kWindowStateParamPrefix + "log.filterspec", filterBox.getEditor().getItem().toString() );

		// True also stores the three values under keys suffixed with the separator and this
		// window's hashCode; false removes those keys. Per-instance keys therefore exist only
		// while the window is open, since closing passes false.
		if( saveAsInherited )
			{
			app.setPreference( Constants.kWindowStateParamPrefix + "log.bounds" + Preferences.kPrefpathSeparatorString + hashCode(), this.getBounds() );
			app.setPreference( Constants.kWindowStateParamPrefix + "log.source" + Preferences.kPrefpathSeparatorString + hashCode(), new Integer( sourceBox.getSelectedIndex() ) );
			app.setPreference( Constants.kWindowStateParamPrefix + "log.filterspec" + Preferences.kPrefpathSeparatorString + hashCode(), filterBox.getEditor().getItem().toString() );
			}
		else
			{
			app.removePreference( Constants.kWindowStateParamPrefix + "log.bounds" + Preferences.kPrefpathSeparatorString + hashCode() );
			app.removePreference( Constants.kWindowStateParamPrefix + "log.source" + Preferences.kPrefpathSeparatorString + hashCode() );
			app.removePreference( Constants.kWindowStateParamPrefix + "log.filterspec" + Preferences.kPrefpathSeparatorString + hashCode() );
			}
		}



	/**
	* Method implementing {@link LogListener#removedFrom(LogBroadcaster)}.
	*/
	public void removedFrom( LogBroadcaster broadcaster )
		{
		listener.removedFrom( broadcaster );
		}


	/**
	* Unregister this listener from all broadcasters.
	*/
	public void unregisterListener()
		{
		// Detaches this window from every broadcaster tracked by listener. It is called before
		// re-registering in live mode and on close.
		listener.unregisterFromAll( this );
		}




	}
