/*
 * Holds at most one RTF property object per property id in a fixed 331-slot array, built from CSS
 * text, a stack of name/value pairs or another set, and writes them in an RTF-compatible order. A
 * static table puts the ids from ControlWordComparator.controlOrder first and the rest after them.
 * rebuildOrder uses that table to fill sortedProps, which next and hasNext walk through iterIndex,
 * so any change to props needs a fresh rebuildOrder before iterating. Writing resolves each
 * property, lets its owning element or the property itself emit it, and then updates the document
 * state's current set. merge, difference and filtered return new sets.
 */
package de.lanrovia.downcast.rtflib;

import de.lanrovia.util.IntBox;
import de.lanrovia.util.Pair;
import de.lanrovia.util.UpcastException;
import de.lanrovia.util.log.LogSource;
import de.lanrovia.util.style.CSS2Parser;
import de.lanrovia.util.style.CSSProperties;
import de.lanrovia.util.style.CSSPropertyFilter;
import de.lanrovia.util.style.PropertyTraits;
import de.lanrovia.util.style.val.CSSAliasValue;
import de.lanrovia.util.style.val.CSSIdentValue;
import de.lanrovia.util.style.val.CSSLengthValue;
import de.lanrovia.util.style.val.CSSValue;

import java.io.Writer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Stack;

/*
    Map class which can be filled with RtfProperty objects, indexed by
    property id.
  */
public class StyleProps implements StyleHolder {
    /**
     * Slot i holds the id of the i-th property to emit. The static block below fills it:
     * controlOrder ids first, then the leftover ids.
     */
    private static int[] propertyOrder = new int[331];

    /*
     Create static property order array, which enumerates the properties
     so that RTF compliant lexical property ordering is fulfilled.
   */
    static {
        // Starts with every id from 0 to 330, so whatever remains after removing the controlOrder
        // ids is the leftover set.
        HashSet orderSet = new HashSet(331);

        // fill in all property keys to set
        for (int i = 0; i < 331; i++)
            orderSet.add(IntBox.getCached(i));

        // first handle ordered intialization: use the order from the controlOrder array and
        // fill in the propertyOrder array with it.
        int l = 0;
        // controlOrder ids take the first slots in the order given. Removing each one from
        // orderSet keeps it from being appended a second time below.
        for (int i = 0; i < ControlWordComparator.controlOrder.length; i++) {
            propertyOrder[l++] = ControlWordComparator.controlOrder[i];
            orderSet.remove(IntBox.getCached(ControlWordComparator.controlOrder[i]));
        }

        // now fill in the leftover properties
        Integer[] keys = (Integer[]) orderSet.toArray(new Integer[0]);
        // The leftover ids come out in HashSet iteration order, which is unspecified and not
        // numeric, so only the controlOrder part of the output order is fixed.
        for (int k = 0; k < keys.length; k++)
            propertyOrder[l++] = keys[k];
    }

    /**
     * Indexed directly by property id, so every id used must lie in 0..330. A null slot means the
     * property is not set.
     */
    private RtfProperty[]            props          = new RtfProperty[331];
    private RtfDocument              owner          = null;
    /**
     * Cursor into sortedProps for next and hasNext. rebuildOrder resets it to 0.
     */
    private int                      iterIndex      = 0;
    /**
     * Snapshot of the non-null slots in propertyOrder order. It is only valid until props changes.
     */
    private ArrayList                sortedProps    = new ArrayList();
    /**
     * The element that new properties are created for. putResolved and the copy constructor rebind
     * properties to it.
     */
    private Element2                 context        = null;
    private static final ControlWordComparator defaults
            = new ControlWordComparator();

    /**
     * With init true, the set is seeded by initDefaults. With false it starts empty, which is how
     * filtered and difference use it.
     */
    public StyleProps(RtfDocument owner, Element2 context, boolean init) {
        this.owner   = owner;
        this.context = context;
        if (init)
            initDefaults();
    }

    /**
     * Starts from the defaults and then applies each parsed name/value pair in order, so a later
     * declaration of the same property replaces an earlier one. If parsing fails, it logs a
     * warning and keeps only the defaults.
     */
    public StyleProps(RtfDocument owner, Element2 context, String cssRules) {
        this.owner   = owner;
        this.context = context;
        this.initDefaults();
        // An empty fallback, so the loop below does nothing when the parser throws.
        Stack props = new Stack();
        try {
            CSS2Parser parser = new CSS2Parser();
            props = parser.parsePropertyList(cssRules);
        } catch (Exception e) {
            getLogger().warn("Error while parsing property list \"" + cssRules.trim() + "\" : " + e.getMessage() + " [ignoring properties]");
        }
        for (int i = 0; i < props.size(); i++) {
            Pair pr = (Pair) props.elementAt(i);
            setProperty(CSSProperties.translateToId((String) pr.first()), (CSSValue) pr.second());
        }
    }

    /**
     * No defaults here. Each pair's name is translated to an id and stored as created, and a later
     * pair for the same id overwrites an earlier one.
     */
    public StyleProps(RtfDocument owner, Element2 context, Stack props) {
        this.owner   = owner;
        this.context = context;
        for (int i = 0; i < props.size(); i++) {
            Pair pr = (Pair) props.elementAt(i);
            this.put(RtfProperty.create(context, CSSProperties.translateToId((String) pr.first()), (CSSValue) pr.second()));
        }
    }

    /**
     * context is assigned before the loop because putResolved reads getContext(). Each copied
     * property is therefore bound to the new context, not to the context of other.
     */
    public StyleProps(final RtfDocument owner, final Element2 context,
                      final StyleProps other) {
        this.owner   = owner;
        this.context = context;
        for (int i = 0; i < props.length; i++) {
            if (other.getProps()[i] != null)
                this.putResolved(other.getProps()[i]);
        }
    }

    protected LogSource getLogger() {
        if (this.getOwner() != null)
            return this.getOwner().getExporter().getLogger();
        // A set with no owner document has no logger, so any logging call on it throws here.
        throw new IllegalStateException("unconnected logger!!!");
    }

    public RtfProperty[] getProps() {
        return this.props;
    }

    private void initDefaults() {
        // These three values are shared by every default slot in their case group below. The
        // border value is the identifier "medium" converted to an absolute length.
        CSSIdentValue valNone = CSSValue.createIdent("none");
        CSSAliasValue valPara = CSSValue.createAlias(3);
        CSSLengthValue valBorder = CSSValue.createLength(
                CSSValue.createIdent("medium").getAsAbsoluteLength(5), 5);
        // Only ids that are both in controlOrder and in one of the three case groups get a
        // default, and each is created as inherited. All other slots stay null. For example, id 8
        // gets the length value, 12 the alias value and 16 the identifier "none".
        for (int i = 0; i < ControlWordComparator.controlOrder.length; i++) {
            int key = ControlWordComparator.controlOrder[i];
            switch (key) {
            case 8:
            case 9:
            case 10:
            case 11:
            case 24:
            case 25:
            case 315:
            case 318:
                putAt(key, RtfProperty.createInherited(getContext(), key, valBorder));
                break;
            case 12:
            case 13:
            case 14:
            case 15:
            case 22:
            case 23:
            case 316:
            case 319:
                putAt(key, RtfProperty.createInherited(getContext(), key, valPara));
                break;
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 317:
            case 320:
                putAt(key, RtfProperty.createInherited(getContext(), key, valNone));
                break;
            default:
                break;
            }
        }
    }

    public StyleProps copy() {
        return copyWithContext(null);
    }

    /**
     * A null newContext keeps the current context. The copy constructor rebinds every property to
     * whichever context is chosen.
     */
    public StyleProps copyWithContext(Element2 newContext) {
        return new StyleProps(this.owner, newContext == null ? context : newContext, this);
    }

    public RtfDocument getOwner() {
        return this.owner;
    }

    public final Element2 getContext() {
        return context;
    }

    public final void setContext(Element2 context) {
        this.context = context;
    }

    /*
    Use these if you can be sure that the stored property really fits to the
    key.
  */
    private final void putAt(int key, RtfProperty prop) {
        // There is no range check: key must be in 0..330, and the caller must pass the property's
        // own id, as put and putResolved do.
        props[key] = prop;
    }

    public final RtfProperty putResolved(RtfProperty val) {
        // Stores a copy rebound to this set's context. The caller's object is returned but is not
        // the one stored.
        putAt(val.getPropertyId(), val.copyWithProperty(getContext(), val.getPropertyId()));
        return val;
    }

    public final RtfProperty put(RtfProperty val) {
        // Stores the object itself, so later changes to it are visible through this set.
        putAt(val.getPropertyId(), val);
        return val;
    }

    /**
     * The property is built with RtfProperty.create rather than createInherited, so it counts as
     * explicitly set and replaces any earlier entry for key.
     */
    public final RtfProperty setProperty(int key, CSSValue value) {
        if (key == 34)
            return put(RtfProperty.create(getContext(), key, value));
        else
            return put(RtfProperty.create(getContext(), key, value));
    }

    public final RtfProperty setDefaultProperty(int key, CSSValue value) {
        // Inherited entries are dropped by filtered, and in mergeFiltered they do not overwrite
        // explicit ones.
        return put(RtfProperty.createInherited(getContext(), key, value));
    }

    public final RtfProperty setLength(int key, int val) {
        // Wraps val in a length with unit code 5, the same code that getRoundedInt and getIntSafe
        // read with.
        if (key == 34)
            return put(RtfProperty.create(getContext(), key, CSSValue.createLength(val, 5)));
        else
            return put(RtfProperty.create(getContext(), key, CSSValue.createLength(val, 5)));
    }

    public final RtfProperty get(int key) {
        return props[key];
    }

    /**
     * Returns the removed property, or null when the slot was already empty.
     */
    public final RtfProperty remove(int key) {
        RtfProperty result = this.get(key);
        if (result != null)
            props[key] = null;
        return result;
    }

    /*
  * Rebuilds the order of the fields, which ensures correct render placement.
  * Call this before using next(), hasNext(), writeTo(...).
  * You must call this after adding new properties of changing property values
  * to ensure defined iteration and output behaviour.
  */
    public final void rebuildOrder() {
        // Walks all 331 slots in propertyOrder order. For example, if id 8 comes before id 40 in
        // controlOrder and both are set, sortedProps lists 8 then 40, whatever order they were put
        // in.
        sortedProps.clear();
        RtfProperty p = null;
        for (int i = 0; i < props.length; i++) {
            p = props[propertyOrder[i]];
            if (p == null)
                continue;
            sortedProps.add(p);
        }
        // Resetting the cursor means a rebuild during an iteration restarts that iteration from
        // the first property.
        iterIndex = 0;
    }

    public final RtfProperty next() {
        // Past the end, ArrayList.get throws, so callers guard each call with hasNext.
        return (RtfProperty) sortedProps.get(iterIndex++);
    }

    public final boolean hasNext() {
        return iterIndex < sortedProps.size();
    }

    public final String getString(int key) {
        RtfProperty p = this.get(key);
        if (p != null)
            return (p.getStringValue());
        return null;
    }

    /**
     * Only an unset slot yields alternative. A set property always answers with its own string
     * value.
     */
    public final String getStringOr(int key, String alternative) {
        RtfProperty p = this.get(key);
        if (p != null)
            return (p.getStringValue());
        return (alternative);
    }

    public final int getIntOr(int key, int alternative) {
        RtfProperty p = this.get(key);
        if (p != null)
            return p.getIntValue();
        return alternative;
    }

    /**
     * Rounds the absolute length in unit code 5 to the nearest int and gives 0 when unset. A
     * conversion error propagates to the caller, unlike in getIntSafe.
     */
    public final int getRoundedInt(int key) {
        RtfProperty p = this.get(key);
        if (p != null)
            return (int) Math.round(p.getAbsoluteLength(5));
        return 0;
    }

    /**
     * Same conversion as getRoundedInt, but any exception returns alternative, so a property whose
     * value cannot be taken as a length still gives a usable number.
     */
    public final int getIntSafe(int key, int alternative) {
        RtfProperty p = this.get(key);
        if (p != null)
            try {
                return (int) Math.round(p.getAbsoluteLength(5));
            } catch (Exception e) {
                return alternative;
            }
        return alternative;
    }

    public boolean getBooleanOr(int key, boolean alternative) {
        RtfProperty p = this.get(key);
        if (p != null)
            return p.isBooleanTrue();
        return alternative;
    }

    /**
     * Rebuilds the order as a side effect, which resets any iteration already in progress on this
     * set.
     */
    public int count() {
        rebuildOrder();
        return sortedProps.size();
    }

    /**
     * Keeps only non-inherited properties whose id the checker accepts, so a null checker gives an
     * empty set. This also resets this set's own iteration cursor.
     */
    public StyleProps filtered(CSSPropertyFilter checker) {
        StyleProps result = (new StyleProps(this.getOwner(), this.getContext(), false));
        this.rebuildOrder();
        while (this.hasNext()) {
            RtfProperty cur = this.next();
            // pass through all non-inheriting properties accepted by the filter
            if ((!cur.isInherited()) && (checker != null) && (checker.filter(cur.getPropertyId()) != null))
                result.put(cur.copyWithProperty(cur.getOwner(), cur.getPropertyId()));
        }
        return result;
    }

    /**
     * Decides what goes into defs, the state's current set, after a property is written. Behaviour
     * 1 stores inheritedProp, behaviour 2 stores prop, and any other behaviour is handled per id.
     * Properties without traits use a default PropertyTraits.
     */
    private void applyInheritance(final RtfProperty prop,
                                  final RtfProperty inheritedProp, StyleProps defs) {
        PropertyTraits traits = CSSProperties.getPropertyTraits(prop.getPropertyId());
        if (traits == null) {
            traits = new PropertyTraits();  // use default behaviour
        }
        switch (traits.getInheritanceBehaviour()) {
        case 1:
            defs.putResolved(inheritedProp);
            break;
        case 2:
            defs.putResolved(prop);
            break;
        default:
            // remaining behaviours are handled per property
            switch (prop.getPropertyId()) {
                // For ids 34 and 35, the inherited property's twips are wrapped again as a length
                // and stored through setProperty as an explicit value.
                case 34: {
                    // take over the inherited value as length
                    defs.setProperty(
                            34,
                            (CSSValue.createLength(0 + inheritedProp.getTwips(), 5)));
                    return;
                }
                case 35: {
                    defs.setProperty(
                            35,
                            (CSSValue.createLength(0 + inheritedProp.getTwips(), 5)));
                    return;
                }
                // Id 254 leaves defs unchanged.
                case 254:
                    return;
                default: {
                    defs.putResolved(inheritedProp);
                    return;
                }
            }
        }
    }

    private void writeProperty(final Writer w, final int target,
                               final RtfProperty prop, StyleProps defProps, StyleProps props) // use RtfProperty values
            throws UpcastException {
        // The owning element gets the first chance through writeItem, and only when it returns
        // false does the property render itself. In both cases the state is updated afterwards, so
        // later output is compared against what was just written.
        if (!prop.getOwner().writeItem(w, target, prop))
            prop.render(w, target, defProps, props);
        applyInheritance(prop, prop, defProps);
    }

    private RtfProperty resolveInherit(final RtfProperty prop) {
        CSSValue tmp = prop.getValue();
        RtfProperty target = prop;
        // A value of type 17 is replaced by the resolved value of the same id in the state's
        // current set. If that lookup or resolution throws, it logs and keeps the original
        // property.
        if (tmp.getValueType() == 17) {
            try {
                RtfProperty inheritProp = owner.getState().current().get(prop.getPropertyId());
                target = RtfProperty.create(prop.getOwner(), prop.getPropertyId(), inheritProp.resolveValue());
            } catch (Exception e) {
                getLogger().debug("inheriting from the stack failed for {0}", prop, e);
                target = prop;
            }
        }
        return target;
    }

    private RtfProperty resolveAlias(RtfProperty prop) {
        CSSValue val = prop.getValue();
        // A type 18 value is an alias and takes the value of the aliased id from this set. If that
        // throws, for example because get returns null, it uses the state's current set instead.
        // The inherited or explicit flag of the original is kept.
        if (val.getValueType() == 18) {
            if (prop.isInherited()) {
                try {
                    prop = RtfProperty.createInherited(
                            prop.getOwner(), prop.getPropertyId(),
                            get(((CSSAliasValue) val).getAliasProperty()).getValue());
                } catch (Exception e) {
                    prop = RtfProperty.createInherited(
                            prop.getOwner(), prop.getPropertyId(),
                            owner.getState().current().get(((CSSAliasValue) val).getAliasProperty()).getValue());
                }
            }
            else {
                try {
                    prop = RtfProperty.create(
                            prop.getOwner(), prop.getPropertyId(),
                            get(((CSSAliasValue) val).getAliasProperty()).getValue());
                } catch (Exception e) {
                    prop = RtfProperty.create(
                            prop.getOwner(), prop.getPropertyId(),
                            owner.getState().current().get(((CSSAliasValue) val).getAliasProperty()).getValue());
                }
            }
        }
        return prop;
    }

    public void render(Writer w, int target) throws UpcastException {
        if (getLogger().isDebugEnabled())
            getLogger().detail("actually rendered props for ''{0}'': {1}", getContext().describe(), this);
        writeAll(w, target);
    }

    /**
     * The first pass replaces every property with a resolved, absolutized copy. The second pass
     * runs only when write is true and pushes each property into the state's current set the way
     * writeAll would, but produces no output.
     */
    public StyleProps inheritAll(boolean write) {
        StyleProps inheritProps = (getOwner().getState().current());
        this.rebuildOrder();
        while (hasNext()) {
            // replace property with resolved value, no alias or inherit!
            RtfProperty prop = this.next();
            prop = resolveAlias(resolveInherit(prop));

            // absolutize receives the document state and this set as context for turning the value
            // into an absolute one.
            prop.setAbsoluteValue(prop.absolutize(prop.getValue(), this.getOwner().getState(), this));
            // put replaces the slot but not sortedProps, so this loop keeps walking the old list.
            // The rebuild before the second pass is what makes the new objects visible.
            put(prop);
        }
        if (write) {
            this.rebuildOrder();
            while (hasNext()) {
                RtfProperty prop = this.next();
                applyInheritance(prop, prop, inheritProps);
            }
        }
        return (this);
    }

    public void writeAll(Writer w, int target) throws UpcastException {
        // defProps is the live state set, so each writeProperty updates it before the next
        // property is written.
        StyleProps defProps = (getOwner().getState().current());
        this.rebuildOrder();
        while (hasNext()) {
            RtfProperty prop = this.next();
            writeProperty(w, target, prop, defProps, this);
        }
    }

    @Override
    public String toString() {
        StringBuffer result = new StringBuffer(4096);
        result.append("[PROPS=");
        RtfProperty p = null;
        for (int i = 0; i < props.length; i++) {
            // Lists the set properties in the same order in which they are emitted.
            p = props[propertyOrder[i]];
            if (p == null)
                continue;
            result.append(p.toString());
            result.append(" ");
        }
        return result.toString();
    }

    /**
     * constructs a StyleProps object containing only the properties
     * from this StyleProps which are not present in "compare" or are present but
     * have different values
     */
    public StyleProps difference(StyleProps compare) {
        // The result has no defaults. A property is kept when compare lacks its id or holds one
        // that RtfProperty.equals rejects. Properties present only in compare do not appear.
        StyleProps result = new StyleProps(this.getOwner(), this.getContext(), false);
        RtfProperty me = null;

        for (int i = 0; i < props.length; i++) {
            if ((me = props[propertyOrder[i]]) == null)
                continue;
            if (!compare.has(me.getPropertyId()) ||
                    !compare.get(me.getPropertyId()).equals(me)) {
                result.putResolved(me);
            }
        }
        return result;
    }

    public static StyleProps merge(StyleProps defaults, StyleProps overlay) {
        return StyleProps.mergeFiltered(defaults, overlay, null);
    }

    /*
 * construct a StyleProps object containing one property set from defaults and
 * props from overlay by overlaying overlay onto defaults. Inheriting properties
 * of overlay do not overwrite explicitly set properties of defaults.
 * Properties rejected by checker (if given) are skipped.
 */
    public static StyleProps mergeFiltered(StyleProps defaults, StyleProps overlay,
                                           CSSPropertyFilter checker) {
        // Copying both inputs leaves them unchanged and binds the result to the overlay's element.
        StyleProps result = defaults.copyWithContext(overlay.getContext());
        StyleProps ov = overlay.copyWithContext(overlay.getContext());
        RtfProperty add = null;
        ov.rebuildOrder();
        while (ov.hasNext()) {
            add = ov.next();
            // For example, an inherited overlay entry for id 12 is dropped when defaults sets 12
            // explicitly, but it replaces an inherited default for 12. Ids the checker rejects are
            // skipped as well.
            if ((add.isInherited() && result.has(add.getPropertyId()) &&
                    (!result.get(add.getPropertyId()).isInherited())) ||
                    checker != null && checker.filter(add.getPropertyId()) == null)
                continue;

            // With only a default branch, every id that gets this far is copied the same way
            // through putResolved.
            switch (add.getPropertyId()) {
            default:
                result.putResolved(add);
            }
        }
        return result;
    }

    /**
     * Binds these properties to the given element, which then owns and renders them.
     */
    public void applyTo(Element2 element) {
        // Rebinds in place, unlike copyWithContext, which leaves this set untouched.
        setContext(element);
        for (int i = 0; i < props.length; i++) {
            if (props[i] != null)
                props[i] = props[i].copyWithProperty(element, i);
        }
    }

    public boolean has(int key) {
        return get(key) != null;
    }

    public boolean hasTableProps() {
        // Runs filtered with a CSSPropertyFilter built from these 14 ids. Because filtered drops
        // inherited entries, the seeded defaults never count and only explicitly set properties
        // make this true.
        StyleProps allTp = this.filtered(
                (new CSSPropertyFilter(0,
                new int[]{217,
                99,
                219,
                220,
                272,
                273,
                306,
                221,
                218,
                211,
                289,
                70,
                30,
                29
        })));
        return (allTp.count() > 0);
    }

}
