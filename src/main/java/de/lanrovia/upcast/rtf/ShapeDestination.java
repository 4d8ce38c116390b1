package de.lanrovia.upcast.rtf;

import de.lanrovia.common.shape.ShapeParameter;
import de.lanrovia.common.shape.ShapeParameterValues;

import org.w3c.dom.Node;

/**
 * Builds the element of a shape (a floater of subdocument type 21); the shape properties become
 * its attributes.
 */
public class ShapeDestination extends ObjectContainerDest
{
    public ShapeDestination(RTFBuilderHelper parent, RTFTreeBuilder builder, Node node)
    {
        // A plain shape uses subdocument type 21; subclasses pass their own type.
        this(parent, builder, node, 21);
    }

    protected ShapeDestination(RTFBuilderHelper parent, RTFTreeBuilder builder, Node node, int type)
    {
        super(parent, builder, node, type);
    }

    /** A known shape property, as attribute of the shape namespace with its converted value. */
    public void setShapeAttribute(ShapeParameter parameter, Object value)
    {
        // value must not be null, since its string form is taken twice.
        getDocument().setShapeAttribute(element, parameter.getUpcastname(),
                ShapeParameterValues.getUpcastValue(value.toString(), parameter, value.toString()));
    }

    public void setAttribute(String name, Object value)
    {
        // Stored as the string form of value; a null value throws NullPointerException.
        setAttribute(name, value.toString());
    }
}
