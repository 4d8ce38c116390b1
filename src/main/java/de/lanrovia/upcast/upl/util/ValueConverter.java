package de.lanrovia.upcast.upl.util;

import de.lanrovia.upcast.upl.prg.Arguments;
import de.lanrovia.upcast.upl.prg.UplException;
import de.lanrovia.upcast.upl.prg.ValuePrg;
import de.lanrovia.upcast.upl.val.UPLBool;
import de.lanrovia.upcast.upl.val.UPLId;
import de.lanrovia.upcast.upl.val.UPLList;
import de.lanrovia.upcast.upl.val.UPLNull;
import de.lanrovia.upcast.upl.val.UPLNumeric;
import de.lanrovia.upcast.upl.val.UPLString;
import de.lanrovia.upcast.upl.val.UPLValue;

import java.awt.geom.Dimension2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.lang.invoke.MethodType;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * a class for converting values between Java and UPL representations
 */
public class ValueConverter {

    /**
     * converts UPL value to Java value
     *
     * @param value value to be converted
     * @return converted Java value
     */
    public static Object toJavaObject(UPLValue value) {
        // Void, Unknown and Null map to Java null; types not listed fall through to their string form.
        switch (value.getType()) {
            case UPLValue.kTYPE_VOID:
            case UPLValue.kTYPE_UNKNOWN:
            case UPLValue.kTYPE_NULL:
                return null;
            case UPLValue.kTYPE_NUMERIC:
                UPLNumeric number = (UPLNumeric) value;
                // Only a numeric with pow 0 becomes a Double; any other pow is passed on as its
                // string form.
                if (number.getPow() == 0) {
                    return new Double(number.getValue());
                } else {
                    return number.getAsString();
                }
            case UPLValue.kTYPE_BOOL:
                return ((UPLBool) value).getEffectiveBooleanValue() ? Boolean.TRUE : Boolean.FALSE;
            case UPLValue.kTYPE_LIST:
                return ((UPLList) value).getAsArrayList();
        }

        return value.getAsString();
    }

    /**
     * method to convert objects implicitly to the other formats; used in connection with varying number of arguments
     *
     * @param value to be normalized (which may be a java or a upl value
     * @return a Java equivalent of the value
     */
    public static Object normalize(Object value) {
        if (value == null) return null;
        if (value instanceof UPLValue) {
            return toJavaObject((UPLValue) value);
        } else {
            // check for accpetable java value objects
            if (value instanceof String || value instanceof Boolean || value instanceof List || value instanceof Double || value instanceof Integer || value instanceof Long || value instanceof Float || value instanceof Dimension2D || value instanceof Point2D || value instanceof Rectangle2D)
                return value;

            // try to convert
            return value.toString();
        }
    }

    /**
     * converts value to UPLValue representation
     *
     * @param value value to be converted
     * @return converted value
     */
    public static UPLValue toUPLValue(Object value) {
        if (value == null) return new UPLNull("converted from Java 'null'");
        if (value instanceof String) {
            return new UPLString(value.toString());
        } else if (value instanceof Long) {
            // Long keeps its long value, while Integer and Float are widened to double.
            return new UPLNumeric(((Long) value).longValue(), 0);
        } else if (value instanceof Integer) {
            return new UPLNumeric(((Integer) value).doubleValue(), 0);
        } else if (value instanceof Float) {
            return new UPLNumeric(((Float) value).doubleValue(), 0);
        } else if (value instanceof Double) {
            return new UPLNumeric(((Double) value).doubleValue(), 0);
        } else if (value instanceof Boolean) {
            return new UPLBool(((Boolean) value).booleanValue());
        } else if (value instanceof List) {
            List collection = (List) value;
            List list = new ArrayList();
            for (int i = 0; i < collection.size(); i++) {
                list.add(toUPLValue(collection.get(i)));
            }

            Arguments args = new Arguments();
            for (int i = 0; i < list.size(); i++) {
                // build up compiled value
                UPLValue item = (UPLValue) list.get(i);
                args.addArgument(new ValuePrg(item));
            }

            UPLValue uplList = new UPLList(args);
            try {
                // The list must be evaluated before it is usable; if evaluation fails the whole
                // conversion yields null.
                uplList.eval(null);
            } catch (UplException ex) {
                return null;
            }
            return uplList;

        } else if (value instanceof Map)// list of (key, value) pairs
        {
            Map arrayElements = (Map) value;
            List collection = new ArrayList();

            // iterator over keys
            Iterator it = arrayElements.keySet().iterator();

            Object key = null;
            while (it.hasNext()) {
                key = it.next();
                String id = key.toString();

                // gather values
                List li = new ArrayList();
                li.add(new UPLId(id));
                // Values are looked up by the key itself; only the id takes its string form.
                li.add(toUPLValue(arrayElements.get(key)));

                // Each map entry becomes a two-element list of id and value, so {a=1} turns into a
                // list holding one pair (a, 1).
                collection.add(toUPLValue(li));
            }

            Arguments args = new Arguments();
            for (int i = 0; i < collection.size(); i++) {
                // build up compiled value
                UPLValue item = (UPLValue) collection.get(i);
                args.addArgument(new ValuePrg(item));
            }

            UPLValue uplArray = new UPLList(args);
            try {
                uplArray.eval(null);
            } catch (UplException ex) // not an returnable object
            {
                return null;
            }
            return uplArray;
        } else if (value instanceof Dimension2D) {
            Dimension2D dim = (Dimension2D) value;
            List collection = new ArrayList();
            // Geometry values become flat numeric lists: dimension (w, h), point (x, y), rectangle
            // (x, y, w, h).
            collection.add(new Double(dim.getWidth()));
            collection.add(new Double(dim.getHeight()));
            return toUPLValue(collection);


        } else if (value instanceof Point2D) {
            Point2D point = (Point2D) value;
            List collection = new ArrayList();
            collection.add(new Double(point.getX()));
            collection.add(new Double(point.getY()));
            return toUPLValue(collection);


        } else if (value instanceof Rectangle2D) {
            Rectangle2D rectangle = (Rectangle2D) value;
            List collection = new ArrayList();
            collection.add(new Double(rectangle.getX()));
            collection.add(new Double(rectangle.getY()));
            collection.add(new Double(rectangle.getWidth()));
            collection.add(new Double(rectangle.getHeight()));
            return toUPLValue(collection);


        } else if (value instanceof UPLValue) {
            return (UPLValue) value;
        }

        // default if we do not know what to do
        return new UPLString(value.toString());
    }


    public static boolean isConvertible(Class fromClass, Class toClass) {
        try {
            // Requires a public no-argument constructor; classes without one report not
            // convertible.
            Object obj = fromClass.newInstance();

            return convertTo(obj, toClass) != null;
        } catch (Exception ex) {
            return false;
        }
    }


    public static Object convertTo(Object value, Class toClass) {
        Object normalizedValue = normalize(value);
        // A primitive target takes its box, e.g. a double parameter takes a Double.
        if (toClass.isPrimitive()) toClass = MethodType.methodType(toClass).wrap().returnType();


        // The raw value is tried first so a matching Java object is returned without
        // normalization.
        if (value != null && toClass.isAssignableFrom(value.getClass())) {
            return toClass.cast(value);
        }

        // Null fits every target, as a primitive one is its box by now; a primitive parameter
        // refuses it when the method is invoked.
        if (normalizedValue == null && !toClass.isPrimitive()) return null; // NULL == OBJECT

        if (toClass.isAssignableFrom(normalizedValue.getClass()))
            return toClass.cast(normalizedValue);
        else return null;

    }
}
