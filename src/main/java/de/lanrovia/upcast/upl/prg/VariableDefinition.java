package de.lanrovia.upcast.upl.prg;

import de.lanrovia.upcast.upl.parser.Token;
import de.lanrovia.upcast.upl.util.Context;
import de.lanrovia.upcast.upl.util.Parameter;
import de.lanrovia.upcast.upl.val.UPLValue;
import de.lanrovia.upcast.util.namespace.QualifiedName;

/**
 * A variable/attribute definition.
 */
public class VariableDefinition extends AttributeDefinition {
	/**
	 * The storage type
	 */
	private StorageType storageType;

	/**
	 * Flags, whether this variable is final or not.
	 */
	private boolean finalFlag = false;
	
	/**
	 * Initializes a new VariableDefinition program.
	 * 
	 * @param location
	 * @param nameLocation
	 * @param qualifiedName
	 * @param isFinal
	 * @param storageType
	 * @param typeId
	 * @param initialValue
	 */
	public VariableDefinition(
			Token location,
			Token nameLocation,
			QualifiedName qualifiedName,
			boolean isFinal,
			StorageType storageType,
			int typeId,
			Prg initialValue
	) {
		super(location, nameLocation, qualifiedName, typeId, initialValue);
		this.finalFlag = isFinal;
		this.storageType = storageType;
	}

	/**
	 * {@see AttributeDefinition.doEvaluate}
	 */
	@Override
	protected UPLValue doEvaluate(Context context) throws UplException {
		// An explicit initial value wins. Otherwise the default for the declared type is used, via
		// Parameter.createDefaultValue with false as the flag.
		UPLValue value = null;
		if (this.initialValue != null) {
			value = this.initialValue.evaluate(context);
		}
		else {
			value = Parameter.createDefaultValue(this.typeId, false);
		}
		return value;
	}
	
	/**
	 * Returns the storage type of this variable.
	 * 
	 * @return The variables storage type.
	 */
	public StorageType getStorageType() {
		return this.storageType;
	}
	
	/**
	 * Checks whether this is final.
	 * 
	 * @return True, if it is final, otherwise false.
	 */
	public boolean isFinal() {
		return this.finalFlag;
	}

	/**
	 * {@see AttributeDefinition.describe}
	 */
	@Override
	public String describe() {
		String res = "VARIABLEDEF(";
		res += "qualifiedName:'" + qualifiedName + "'";
		res += ", isFinal:'" + this.finalFlag + "'";
		// This throws if storageType is null, because toString is called directly on it.
		res += ", storageType:'" + this.storageType.toString() + "'";
		res += ", type:'" + UPLValue.getTypeName(this.typeId) + "'";
		res += ", initialValue:'" + this.initialValue + "'";
		res += ")";
		return res;
	}
	
	/**
	 * Available storage types for a variable.
	 */
	public enum StorageType {
		/**
		 * The variable content is stored application wide.
		 */
		APPLICATION,
		/**
		 * The variable content is stored run wide.
		 */
		RUN,
		/**
		 * The variable content is stored pipeline wide.
		 */
		PIPELINE,
		/**
		 * The variable content is stored within a module for which it is defined.
		 */
		MODULE,
		/**
		 * The variable content is stored server wide.
		 */
		SERVER,
		/**
		 * The variable content is stored session wide.
		 */
		SESSION,
		/**
		 * The variable content is stored request wide.
		 */
		REQUEST,
		/**
		 * The variable content is stored method local.
		 */
		LOCAL,
		/**
		 * The variable content is stored realm wide.
		 */
		REALM
	}
}
