package de.lanrovia.upcast.upl.util;

import de.lanrovia.upcast.upl.prg.UplException;
import de.lanrovia.upcast.upl.val.UPLValue;
import de.lanrovia.upcast.util.namespace.QualifiedName;
import de.lanrovia.util.Pair;

import java.util.HashMap;

/**
 * It contains a set of variable names and their <code>int</code>
 * types.
 * <p/>
 * It offers methods for getting and setting values.
 */
public class UPLVariableStore {

  /**
   * Maps each variable name to a (type, value) pair; setValue updates the pair in place.
   */
  private HashMap<QualifiedName, Pair<Integer, UPLValue>> valuesByName = new HashMap<QualifiedName, Pair<Integer, UPLValue>>();

  protected String storeName = null;

  public UPLVariableStore(String name) {
    storeName = name;
  }

  /**
   * This store never locks variables.
   */
  public boolean isLocked(QualifiedName name) throws UplException {
    return false;
  }

  public int getType(QualifiedName name) throws UplException {
    // An unknown name throws here, while getValue returns null for the same case.
    Pair p = valuesByName.get(name);
    if (p == null) {
      throw new UplException(
          "no such variable in UPL variable store \""
              + storeName + "\": " + name.getQualifiedName());
    } else {
      return ( (Integer) (p.first())).intValue();
    }
  }

  public boolean isDefined(QualifiedName name) {
    return valuesByName.containsKey(name);
  }

  /**
   * May return <code>null</code> if no such value exists.
   */
  public UPLValue getValue(QualifiedName name) {
    Pair p = valuesByName.get(name);
    if (p == null) {
      // not found
      return null;
    } else {
      // found
      return (UPLValue) (p.second());
    }
  }

  /**
   * When type is <code>-1</code>, then the variable will be
   * stored without modifying the existing type but only the value.
   */
  public void setValue(QualifiedName name, int type, UPLValue value) throws UplException {
    Pair p = valuesByName.get(name);
    if (p == null) {
      // new value
      if (type == -1) {
        // A new variable must be given a real type; -1 is only valid for updating an existing one.
        throw new UplException(
            "invalid variable type \"" + UPLValue.getTypeName(type) + "\" (" + type
                + ")"
                + " specified when creating new variable "
                + name.getQualifiedName()
                + " in UPL variable store \"" + storeName + "\""
        );
      }

      valuesByName.put(name, new Pair<Integer, UPLValue>((Integer)type, value));
    } else {
      // covering
      if (type != -1) {
        // do not modify type
        p.setFirst(type);
      }
      // The pair object is changed in place, so its identity stays the same across updates.
      p.setSecond(value);
    }
  }

  /**
   * The name of this store for debugging purposes.
   */
  public final String getStoreName() {
    return storeName;
  }

  @Override
  public String toString() {
    StringBuffer buf = new StringBuffer();
    buf.append("VARIABLESTORE(");
    buf.append(storeName);
    buf.append(") := {\n");
    for (QualifiedName name: valuesByName.keySet()) {
      Pair p = valuesByName.get(name);
      buf.append("  ");
      buf.append(name.toString());
      buf.append(" as ");
      buf.append(UPLValue.getTypeName(((Integer)(p.first())).intValue()));
      buf.append(" := ");
      buf.append(((UPLValue)(p.second())).getAsString());
      buf.append(" // ");
      buf.append(((UPLValue)(p.second())).getAsUPL());
      buf.append("\n");
    }
    buf.append("}\n");
    return buf.toString();
  }

  public UPLVariableStore copy() {
    UPLVariableStore result = new UPLVariableStore(getStoreName());
    for (QualifiedName name: valuesByName.keySet()) {
      Pair p = valuesByName.get(name);
      try {
        // Values are deep-copied and types preserved; an entry that fails to copy is left out of
        // the copy.
        result.setValue(
            name,
            ((Integer)(p.first())).intValue(),
            ((UPLValue)p.second()).deepCopy()
        );
      } catch (Exception ex) {
        // ignore
      }
    }
    return result;
  }
}
