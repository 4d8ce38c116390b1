package de.lanrovia.upcast.license;

import de.lanrovia.security.UpcastLicense;
import de.lanrovia.util.inout.InputProxy;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BoxLayout;
import javax.swing.JFrame;

/**
* UpCast window for viewing UpCast license contents.
*/
public class LicenseViewer extends JFrame
{
	/**
	 * Filled by the constructor with the parsed license, or with null when reading fails.
	 */
	LicenseDetailsPanel view = new LicenseDetailsPanel();


	/**
	* Create a new license viewer window.
	*/
	public LicenseViewer( InputProxy f )
		{
		buildWindow();
		getContentPane().add( view );
		// Replaces the "License Viewer" title set in buildWindow with the source's system id.
		setTitle( f.getSystemId() );
		try
			{
			UpcastLicense lic = new UpcastLicense( f );
			view.setLicense( lic );
			}
		catch( Exception e )
			{
			// Any failure to read the license leaves the panel with a null license; the window
			// still opens.
			view.setLicense( null );
			e.printStackTrace();
			}
		setSize( 900, 480 );
		}


	/**
	* Create window.
	*/
	private void buildWindow()
		{
		setDefaultCloseOperation( javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE );
		setTitle( "License Viewer" );
		addWindowListener
			(
			new WindowAdapter()
				{
				public void windowClosing( WindowEvent evt )
					{ onWindowClosing( evt ); }
				}
			);
		getContentPane().setLayout( new BoxLayout( getContentPane(), BoxLayout.LINE_AXIS ) );

		pack();
		}


	/**
	* Event handler for window close event.
	*/
	private void onWindowClosing( WindowEvent evt )
		{
		setVisible( false ); // hide the Frame
		dispose(); // free the system resources
		}




	public static String placeholder = "";
	}
