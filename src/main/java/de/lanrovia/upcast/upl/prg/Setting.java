package de.lanrovia.upcast.upl.prg;

import de.lanrovia.upcast.upl.parser.ParsingException;
import de.lanrovia.upcast.upl.parser.Token;
import de.lanrovia.upcast.upl.util.Context;
import de.lanrovia.upcast.upl.val.UPLValue;

/**
 * A setting whose value is calculated once, without context, when it is created.
 */
public class Setting extends BasePrg {
	
	/**
	 * The name of the setting.
	 */
	protected String settingName = null;
	
	/**
	 * The position of the setting' name.
	 */
	protected Token settingLocation = null;

	/**
	 * The program to evaluate to receive the setting value.
	 */
	protected Prg valuePrg = null;
	
	/**
	 *  The value of the setting.
	 */
	protected UPLValue value = null;
	
	/**
	 * Sets up a new Setting instance.
	 * 
	 * @param location The position where this program was found.
	 * @param settingLocation The position of the setting's name.
	 * @param settingName The name of the setting.
	 * @param prg The program to be evaluated to receive the setting value.
	 */
	public Setting(Token location, Token settingLocation, String settingName, Prg prg) throws ParsingException {
		super(location);
		this.settingName = settingName;
		this.settingLocation = settingLocation;
		this.valuePrg = prg;
		try {
			// The value is computed once, with a null context, while the setting is built.
			// Anything that needs a context fails here and is reported as parse error 5.
			this.value = this.valuePrg.evaluate((Context) null);
		}
		catch (UplException e) {
			throw new ParsingException(5, settingLocation, "Value for the setting of '" + settingName + "' could not be calculated without context.");
		}
	}

	/**
	 * Returns the name of this setting.
	 * 
	 * @return The name of this setting.
	 */
	public String getSettingName() {
		return this.settingName;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public UPLValue evaluate(Context context) throws UplException {
		this.debugStep(context);
		return this.doEvaluate(context);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected UPLValue doEvaluate(Context context) throws UplException {
		// This always returns the value cached at construction; valuePrg is not run again.
		return this.value;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String describe() {
		String res = "";
		res = "\nSET(name:" + settingName + "/prg:";
		if (this.valuePrg != null) {
			res += this.valuePrg.describe();
		}
		else {
			res += "";
		}
		if (this.value != null) {
			res += "/value:" + this.value.getAsString();
		}
		else {
			res += "";
		}
		res += ")";			
		return(res);
	}

	/**
	 * Returns the current value, assigned to the setting.
	 * 
	 * @return The current value, assigned to the setting.
	 */
	public UPLValue getValue() {
		return this.value;
	}

}
