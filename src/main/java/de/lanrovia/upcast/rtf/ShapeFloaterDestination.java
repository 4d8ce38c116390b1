package de.lanrovia.upcast.rtf;

import org.w3c.dom.Node;

/**
 * Builds the element of a shape group (a floater of subdocument type 22).
 */
public class ShapeFloaterDestination extends ShapeDestination
{
    public ShapeFloaterDestination(RTFBuilderHelper parent, RTFTreeBuilder builder, Node node)
    {
        // Differs from a plain shape only in subdocument type 22.
        super(parent, builder, node, 22);
    }
}
