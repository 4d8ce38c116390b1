/*
 * Asks for a password in a modal dialog and checks it by hashing the input with MD5, then
 * comparing the digest byte by byte with the hash given to the constructor. Pressing OK or Enter
 * hides the dialog and records the outcome in passwordOk. The caller reads that outcome through
 * isPasswordValid after the dialog is hidden.
 */
package de.lanrovia.upcast.license;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.security.MessageDigest;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPasswordField;

/**
* Modal dialog for requesting a user password, verifying it against a stored MD5 hash code.
*/
public class PasswordDialog extends JDialog
{

	/**
	 * The digest the input must match. The check reads as many bytes of it as the MD5 digest has,
	 * which is 16.
	 */
	private byte[] expectedHash;
	boolean passwordOk = false; // result flag; only valid when dialog is hidden



	/**
	* Create a new password dialog comparing its input with the given hash value.
	*/
	public PasswordDialog( Frame parent, boolean modal, byte[] expectedHash )
		{
		super( parent, modal );
		buildUi();
		// Stored after buildUi, which does not read it.
		this.expectedHash = expectedHash;

		setLocationRelativeTo( getParent() );
      // Makes Enter in the password field trigger checkPassword like a click on OK.
      getRootPane().setDefaultButton( okButton );
		}


	/**
	* Render window components, layout them etc.
	*/
	private void buildUi()
		{
		passwordLabel = new JLabel();
	   passwordField = new JPasswordField();
	   okButton = new JButton();

		getContentPane().setLayout( new GridBagLayout() );

		setDefaultCloseOperation( javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE );
		setTitle( "Enter Password" );
		setModal( true );
		setResizable( false );
		passwordLabel.setText( "Password:" );
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.gridx = 0; constraints.gridy = 0;
		constraints.anchor = GridBagConstraints.LINE_START;
		constraints.weighty = 1.0;
		constraints.insets = new Insets( 20, 20, 20, 20 );
		getContentPane().add( passwordLabel, constraints );

		passwordField.setPreferredSize( new Dimension( 160, 22 ) );
		constraints = new GridBagConstraints();
		constraints.gridx = 1; constraints.gridy = 0;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.anchor = GridBagConstraints.LINE_START;
		constraints.weightx = 1.0;
		constraints.weighty = 1.0;
		constraints.insets = new Insets( 20, 0, 20, 20 );
		getContentPane().add( passwordField, constraints );

		okButton.setText( "OK" );
		okButton.setSelected( true );
		okButton.addActionListener( new ActionListener()
			{
			public void actionPerformed( ActionEvent e)
				{
				checkPassword( e );
				}
			} );

		constraints = new GridBagConstraints();
		constraints.gridx = 2; constraints.gridy = 0;
		constraints.anchor = GridBagConstraints.LINE_END;
		constraints.insets = new Insets( 16, 0, 20, 20 );
		getContentPane().add( okButton, constraints );

		pack();
		}



	/**
	* Hook handler for OK button.
	*/
	private void checkPassword( ActionEvent e )
	   {
	   // Hides the dialog first, so it closes whatever the check yields.
	   hide();
	   try
	   	{
	      MessageDigest alg = MessageDigest.getInstance( "MD5" );
	      // The field text is encoded with the platform default charset before hashing.
	      alg.update( passwordField.getText().getBytes() );
	      byte[] hash = alg.digest();

	      // Loops over the 16 computed bytes, and the first differing byte ends the check with
	      // false. An expectedHash shorter than 16 bytes throws an index exception, which is
	      // caught below, so the result is false.
	      for( int i = 0; i < hash.length; i++ )
	      	{
	      	if( hash[i] != expectedHash[i] )
	      		{
	      		passwordOk = false;
	      		return;
	      		}
	      	}

	      passwordOk = true;
	      return;
	      }
	   catch( Exception ignore )
	   	{
	   	// Any exception ends here, not only a missing algorithm, and the result stays false.
	   	System.err.println( "MD5 hashing not implemented - cannot verify entered password, assuming it is wrong" );
	   	}
	   passwordOk = false;
	   }



	/**
	* Return true when the entered password passed the hash comparison; beeps otherwise.
	*
	* @return true when the password was accepted
	*/
	public final boolean isPasswordValid()
	   {
	   // Beeps on each call that returns false.
	   if( ! passwordOk )
	      {
	      Toolkit.getDefaultToolkit().beep();
	      }
	   return passwordOk;
	   }




	private javax.swing.JButton okButton;
	private javax.swing.JPasswordField passwordField;
	private javax.swing.JLabel passwordLabel;
}
