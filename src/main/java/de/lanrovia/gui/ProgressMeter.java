/*
 * Maps a two-level progress, step current of total plus a value within the step's range, onto one
 * progress bar scaled from 0 to Integer.MAX_VALUE. It also copies a message and a detail text into
 * labels. All state lives in fields, and every widget update is queued to the Swing event thread.
 * The queued runnables read the fields when they run, not when they are queued. Components are
 * optional until bindComponents; without them only the fields change.
 */
package de.lanrovia.gui;

import de.lanrovia.util.sys.HostProperties;

import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

public class ProgressMeter
{

	private JProgressBar progressBar = null;
	private JLabel messageLabel = null;
	private JLabel detailLabel = null;


	/**
	 * total must be at least 1, because both the step offset and the bar value divide by it.
	 */
	private long total;
	private long current;
	private long base;
	private long range;

	private long value;
	private String detail = "";
	private String message = "";

	public ProgressMeter()
	{
		base =0;
		detail = "";
		message = "";
		value = 0;
		total=range=current=1;
	}
	
	/**
	 * 
	 * Reinitializes a ProgressMeter
	 */
	public void reset(){
		base =0;
		current = 1;
		setRange( 1 );
		setValue( 0 );
		setTotal( 1 );
		setDetail( "" );
		setMessage( "" );
	}

	/**
	 * 
	 * Attaches graphical components to ProgressMeter
	 */
	public void bindComponents( JLabel messageLabel, JLabel detailLabel, JProgressBar progressBar )
	{
		this.progressBar = progressBar;
		this.messageLabel = messageLabel;
		this.detailLabel = detailLabel;

		SwingUtilities.invokeLater(new Runnable() {
			public void run()
			{
				ProgressMeter.this.progressBar.setMaximum(Integer.MAX_VALUE);
				ProgressMeter.this.progressBar.setMinimum(0);
			}});		
	}

	/**
	 * 
	 * Initialize a Progress of total Progresses
	 */
	public void setTotal(long total)
	{
		this.total = total;
		base=0;
		range=current=1;
		value = 0;
		detail = "";
		message = "";
	}

	/**
	 * 
	 * Advances to the next Progress
	 */
	public void advance()
	{
		current++;
		// base is the bar position where the step begins: with total 4 and current 2 it is
		// 2147483647/4*1 = 536870911.
		base = Integer.MAX_VALUE/total*(current-1);
		range=1;
		value = 0;
		detail = "";
		setValue( value );
	}

	/**
	 * 
	 * Sets currentProgress of total Progresses
	 */
	public void setCurrent( int _current )
	{
		// The argument is zero-based: setCurrent(0) sets current to 1 and base to 0.
		current = _current + 1;
		base = Integer.MAX_VALUE/total*(current-1);
		range=1;
		value = 0;
		detail = "";
		setValue( value );
	}
	
	/**
	 * 
	 * Sets range of this Progress
	 */
	public void setRange( long range )
	{
		this.range = range;
	}
	
	public long getRange()
	{
		return range;
	}
	
	public long getTotal()
	{
		return total;
	}
	
	public long getCurrent()
	{
		return current;
	}

	public String getDetail()
	{
		return detail;
	}
	
	public String getMessage()
	{
		return message;
	}

	/**
	 * 
	 * Sets the value of this Progress
	 */
	public void setValue( long value )
	{
		this.value = value;
		// value is clamped to range before range is raised to at least 1, so a range of 0 forces
		// value to 0.
		if (this.value > range)
			this.value = range;
		range = Math.max(1,range);
		if (progressBar!=null)
			SwingUtilities.invokeLater(new Runnable() {
				public void run()
				{
					// Continuing the base example, range 10 and value 5 give 5*2147483647/10/4 =
					// 268435455, so v = 805306366, about 37.5 percent of the bar.
					int v = (int)(base+ProgressMeter.this.value*Integer.MAX_VALUE/range/total);
					if (progressBar!=null && progressBar.getValue()!=v)
					{
						if (HostProperties.getJREversion()>=140)
							progressBar.setIndeterminate(false);
						progressBar.setValue(v);
					}
				}});		
	}
	
	public void startIndeterminate(){
		if (HostProperties.getJREversion()>=140 && progressBar!=null)
			SwingUtilities.invokeLater(new Runnable() {
				public void run()
				{
					progressBar.setIndeterminate(true);
				}});		
	}

	public long getValue(){
		return value;
	}
	
	/**
	 * 
	 * Sets a short Description of the current Progress
	 */
	public void setMessage( String message )
	{
		this.message = message;
		if (messageLabel!=null)
			SwingUtilities.invokeLater(new Runnable() {
				public void run()
				{
					messageLabel.setText((total>1?"("+current+"/"+total +") ":"")+ProgressMeter.this.message);
				}});		
		// A new message also clears the detail text.
		setDetail("");
	}

	/**
	 * 
	 * Sets a detailed Info of the current Progress
	 */
	public void setDetail( String detail )
	{
		this.detail = detail;
		if (detailLabel!=null)
			SwingUtilities.invokeLater(new Runnable() {
				public void run()
				{
					detailLabel.setText(ProgressMeter.this.detail);
				}});		
	}

}
