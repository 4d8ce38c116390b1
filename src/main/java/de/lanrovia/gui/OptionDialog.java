/*
 * JOptionPane wrapper that shows a modal dialog with one to three option buttons and maps the
 * chosen button to YES_OPTION, NO_OPTION or CANCEL_OPTION. The full constructor configures
 * everything from strings: a message type name and a '|'-separated option list. The short
 * constructor keeps the defaults, one "OK" button, information type and empty text, for the
 * setters to change. show then builds the buttons, blocks until the dialog closes, and stores the
 * result for getResult.
 */
package de.lanrovia.gui;

import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class OptionDialog extends JOptionPane {

	public OptionDialog( JFrame owner )
	{
		this.owner = owner;
	}
	public OptionDialog( JFrame owner, String type, String dialogTitle, String messageText, String optionsText )
	{
		this.owner = owner;
		// type and optionsText are dereferenced, so neither may be null. Names are matched
		// case-insensitively, and any unknown name falls back to plain.
		if ( type.equalsIgnoreCase("plain") )
			asPlain();
		else if ( type.equalsIgnoreCase("info") )
			asInformation();
		else if ( type.equalsIgnoreCase("warn") )
			asWarning();
		else if ( type.equalsIgnoreCase("warning") )
			asWarning();
		else if ( type.equalsIgnoreCase("question") )
			asQuestion();
		else if ( type.equalsIgnoreCase("error") )
			asError();
		else 
			asPlain();
		
		
		// options are separated by '|', a leading '*' marks the default option
		StringTokenizer st = new StringTokenizer(optionsText, "|");
		ArrayList optionList = new ArrayList();
		int default_option = 0;

		while ( st.hasMoreTokens() ) 
		{
			String current = st.nextToken().trim();
			
			if ( current.startsWith("*") )
			{
				// The default index is the position the marked option takes in the list, and if
				// several options are marked the last one wins. For example "Yes|*No|Cancel" gives
				// Yes, No and Cancel with default 1.
				default_option = optionList.size();
				current = current.substring(1);
			}
			optionList.add( current.trim() );
		}

		// Only the first three options are used; an empty list yields a single "Close" button.
		if ( optionList.size() >= 3 )
		{
			setThirdOption( optionList.get(2).toString() );
			setSecondOption( optionList.get(1).toString() );
			setFirstOption( optionList.get(0).toString() );
		}
		else if ( optionList.size() == 2 )
		{
			setSecondOption( optionList.get(1).toString() );
			setFirstOption( optionList.get(0).toString() );
		}
		else if ( optionList.size() == 1 )
		{
			setFirstOption( optionList.get(0).toString() );
		}
		else
			setFirstOption("Close");
		
		
		setDefaultIndex(default_option);
		
		setDialogTitle(dialogTitle);
		setMessageText(messageText);

		
	}
	protected int
		result = 0;

	protected JFrame 
		owner = null;

	protected String 
		messageText = "",
		dialogTitle = "",
		firstOption = "OK",
		secondOption = null,
		thirdOption = null;

	protected int
		messageType = JOptionPane.INFORMATION_MESSAGE,
		defaultIndex = 0; // 0 ... first option , 1 ... second option, 2 ... third option
		
	public void validateInput() throws Exception 
	{
		// does nothing by default
	}

	public void setMessageText(String messageText)
	{
		this.messageText = messageText;
	}

	public void setDialogTitle(String dialogTitle)
	{
		this.dialogTitle = dialogTitle;
	}

	public void setFirstOption(String firstOption)
	{
		this.firstOption = firstOption;
	}

	public void setSecondOption(String secondOption)
	{
		this.secondOption = secondOption;
	}

	public void setThirdOption(String thirdOption)
	{
		this.thirdOption = thirdOption;
	}

	public int getResult()
	{
		return result;
	}

	public void show()
	{
		setRootFrame( owner );

		String[] options;
		if ( thirdOption != null )
		{
			options = new String[3];
			options[0]=firstOption;
			options[1]=secondOption;
			options[2]=thirdOption;
		}
		else if ( secondOption != null)
		{
			options = new String[2];
			options[0]=firstOption;
			options[1]=secondOption;
		}
		else
		{
			options = new String[1];
			options[0]=firstOption;
		}
		// Any defaultIndex other than 0 or 2 makes the second option the initially selected
		// button.
		setOptions(options);
		
		// only buttons should have value
		if (defaultIndex==0)
			setInitialValue(firstOption);
		else if (defaultIndex==2)
			setInitialValue(thirdOption);
		else
			setInitialValue(secondOption);

		setMessage(messageText);
		setMessageType(messageType);

		JDialog dialog = createDialog(owner, dialogTitle);
		
		dialog.pack();

		dialog.setResizable( true );
		dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		dialog.show();

		if ( getValue() != null )
		{
			// The result is found by comparing labels, so the first option wins over a third one
			// with the same text. A null value counts as NO_OPTION.
			if ( getValue().toString().equals(firstOption) )
				result = JOptionPane.YES_OPTION;
			else if ( getValue().toString().equals(thirdOption) )
				result = JOptionPane.CANCEL_OPTION;
			else
				result = JOptionPane.NO_OPTION;			
		}
		else
		{
			result = JOptionPane.NO_OPTION;			
		}
	}

	public void setDefaultIndex(int defaultIndex)
	{
		this.defaultIndex = defaultIndex;
	}


	public void asError()
	{
		messageType = JOptionPane.ERROR_MESSAGE;
	}

	public void asInformation()
	{
		messageType = JOptionPane.INFORMATION_MESSAGE;
	}

	public void asQuestion()
	{
		messageType = JOptionPane.QUESTION_MESSAGE;
	}

	public void asWarning()
	{
		messageType = JOptionPane.WARNING_MESSAGE;
	}

	public void asPlain()
	{
		messageType = JOptionPane.PLAIN_MESSAGE;
	}



}
