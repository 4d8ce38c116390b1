/*
 * Shows a modal debugger prompt for a running program and turns the user's button choice into a
 * numeric command. attach must supply the context and program before show, because show reads the
 * program's location for the message. For "next line", show also hands that line to the context's
 * runner. Callers then read the command through getResult.
 */
package de.lanrovia.gui;

import de.lanrovia.upcast.upl.prg.Prg;
import de.lanrovia.upcast.upl.util.Context;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class DebugDialog extends JOptionPane {

	private static final long serialVersionUID = 8770551022555915636L;
	
	protected int
		result = 0;

	protected JFrame 
		owner = null;

	protected Context
		context = null;
	protected Prg
		program = null;

	public DebugDialog( JFrame owner )
	{
		this.owner = owner;
	}

	public void attach(Context context, Prg program) {
		this.context = context;
		this.program  = program;
	}
	
	public int getResult()
	{
		return result;
	}

	public void show()
	{
		setRootFrame( owner );

		String[] options;
		options = new String[4];
		options[0]="resume";
		options[1]="terminate";
		options[2]="step";
		options[3]="next line";
		setOptions(options);
		
		// only buttons should have value
		
		setInitialValue(options[3]);

		setMessage( program.getLocation().describe() + "  prg:"+program.toString());

		JDialog dialog = createDialog(owner, "Debugger");
		
		dialog.pack();

		dialog.setResizable( true );
		dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		dialog.show();

		// The four buttons give 1 to 4 in the order listed. A null value, where no button was
		// chosen, maps to 1, the same as resume.
		if ( getValue() != null )
		{
			if ( getValue().toString().equals("resume") )
				result = 1;
			else if ( getValue().toString().equals("terminate") )
				result = 2;
			else if ( getValue().toString().equals("step") )
				result = 3;
			else if ( getValue().toString().equals("next line") )
			{
				result = 4;
				// The runner is given the current line number; it stops next on a later line.
				this.context.getRunner().setNextStop(program.getLocation().getLine());
			}
		}
		else
			result = 1;
	}

}
