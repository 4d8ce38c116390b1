/*
 * Collects the data of one shape between its entry token and the matching close. On entry it tells
 * the tree builder to open a shape of its subdocument type and begins the picture helper's shape
 * state, while nested tokens fill a property map. When the nesting level drops below one, the full
 * map goes to the picture helper's startShapePicture, the public entries go to the tree builder,
 * and then the shape is closed. The constructor's entry and subdocument types and the
 * processNested hook let PictureShapeDestination reuse this flow for shape groups.
 */
package de.lanrovia.upcast.rtf;

import de.lanrovia.upcast.modules.impl.RTFImporter;
import de.lanrovia.util.IntBox;
import de.lanrovia.util.UpcastException;

import java.util.HashMap;

/**
 * A shape (\shp): collects its placement keywords and the properties of its instructions
 * (\shpinst with \sp pairs, its picture and its text box), opens a shape element in the tree and
 * hands the properties to it and to the picture helper when the group closes. The result group
 * is skipped.
 */
public class ShapePropertiesDestination extends RTFDestination
{
    /**
     * Placement values are stored under names starting with "__", which keeps them out of the
     * attributes sent to the tree builder; parameter pairs are stored under their own names, and a
     * later pair replaces an earlier one of the same name.
     */
    private HashMap<String, Object> properties = new HashMap<String, Object>();
    /**
     * Token type that opens this shape, accepted only at nesting level zero; the public
     * constructor uses 300 with subdocument type 21.
     */
    private int entryType;
    private int subdocType;

    public ShapePropertiesDestination(RTFImporter importer)
    {
        this(importer, 300, 21);
    }

    protected ShapePropertiesDestination(RTFImporter importer, int entryType, int subdocType)
    {
        super(importer);
        this.entryType = entryType;
        this.subdocType = subdocType;
    }

    @Override
    public boolean processToken(RTFToken token) throws UpcastException
    {
        int type = token.getType();
        // The level check means only the first entry token opens the shape; a later token of the
        // same type falls through to the switch and reaches processNested.
        if (type == this.entryType && nestingLevel == 0)
        {
            nestingLevel = 1;
            logDebug(">>");
            getTreeBuilder().tell(22, "shape", IntBox.getCached(this.subdocType));
            // the picture state of the shape ends with startShapePicture
            getImporter().rtfPictDestHelper.beginPictureShape();
            return true;
        }
        switch (type)
        {
            // Types 4 and 320 both open a nesting level, and type 5 closes one at any depth.
            case 4:
            case 320:
                nestingLevel++;
                break;
            case 5:
                nestingLevel--;
                if (nestingLevel < 1)
                {
                    // shapeProperties leaves out the "__" placement entries, while the picture
                    // helper receives the full map with them; the helper is called before the tree
                    // builder gets the properties and the close message of type 23.
                    HashMap<String, Object> shapeProperties = new HashMap<String, Object>();
                    for (String name : properties.keySet())
                        if (!name.startsWith("__")) shapeProperties.put(name, properties.get(name));
                    getImporter().rtfPictDestHelper.startShapePicture(getPipeline(), getImporter(), properties);
                    getTreeBuilder().tell(47, shapeProperties);
                    getTreeBuilder().tell(23, IntBox.getCached(this.subdocType));
                    logDebug("<<");
                    return false;
                }
                break;
            case 301:
                properties.put("__shpleft", IntBox.getCached(token.getValue()));
                break;
            case 302:
                properties.put("__shptop", IntBox.getCached(token.getValue()));
                break;
            case 303:
                properties.put("__shpbottom", IntBox.getCached(token.getValue()));
                break;
            case 304:
                properties.put("__shpright", IntBox.getCached(token.getValue()));
                break;
            case 305:
                properties.put("__shplid", IntBox.getCached(token.getValue()));
                break;
            case 306:
                properties.put("__shpz", IntBox.getCached(token.getValue()));
                break;
            case 313:
                properties.put("__shpwr", IntBox.getCached(token.getValue()));
                break;
            case 321:
            {
                // The pair destination reads its whole group synchronously through processTokens,
                // then the parent is cleared so the following tokens come back here. A group that
                // yields no pair adds nothing; a pair whose first element is "shapeType" and whose
                // second is 1 stores properties["shapeType"] = 1.
                ParamPairDestination pair = new ParamPairDestination(getImporter());
                setParent(pair);
                pair.processTokens(token);
                setParent(null);
                if (pair.getPair() != null) properties.put(pair.getPair().first().toString(), pair.getPair().second());
                break;
            }
            case 411:
                // Types 411 and 318 are dispatched to a new parent that receives the current
                // token, and this method returns dispatchToken's result.
                setParent(new FloaterDestination2(getImporter()));
                return dispatchToken(token);
            case 318:
                setParent(new PictureGoalDestination(getImporter()));
                return dispatchToken(token);
            default:
                return processNested(token);
        }
        return true;
    }

    /** Other destinations inside the shape are skipped. */
    protected boolean processNested(RTFToken token) throws UpcastException
    {
        // Only destination tokens start a GroupHandler; any other unhandled token is ignored and
        // keeps this destination active.
        if (token.isDestination())
        {
            setParent(new GroupHandler(getImporter()));
            return dispatchToken(token);
        }
        return true;
    }

    public HashMap<String, Object> getProperties()
    {
        return properties;
    }
}
