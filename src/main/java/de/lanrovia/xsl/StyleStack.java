package de.lanrovia.xsl;

import java.util.Stack;

/**
 * Per-property stacks, one entry per open element; all five stacks are pushed and popped together
 * so their indexes stay aligned.
 */
public class StyleStack
{
    private StyleAttributeSet context = null;
    private int depth = 0;
    
    private Stack valueStack = null;
    private Stack validStack = null;
    private Stack computedStack = null;
    private Stack actualStack = null;
    private Stack elementNameStack = null;
    
    private AbstractProperty property = null;
    
	public StyleStack( StyleAttributeSet context, AbstractProperty property )
    {
        this.context = context;
        
        valueStack = new Stack();
        validStack = new Stack();
        computedStack = new Stack();
        actualStack = new Stack();
        elementNameStack = new Stack();
        
        this.property = property;
    }
    
    public void push()
    {
        depth++;
        
        // A new level starts empty and marked valid until the setters fill it.
        valueStack.push( null );
        validStack.push( new Boolean(true) );
        computedStack.push( null );
        actualStack.push( null );
        elementNameStack.push( null );
    }
    
    public void pop() throws StyleException
    {
    	final int minDepth = 0;
    	
        // Refuses to pop below zero so the parallel stacks never underflow.
        if( (depth-1) < minDepth )
        {
            throw new StyleException( "pop: depth of stack < "+minDepth+"" );
        }
        depth--;
        
        valueStack.pop();
        validStack.pop();
        computedStack.pop();
        actualStack.pop();
        elementNameStack.pop();
    }
    
    /**
     * short for getProperty().apply( context, this );
     *
     */
    public void apply() throws StyleException
    {
        property.apply( context, this );
    }
    
    /**
     * Replaces the top entry; push must have been called first, or the empty stack throws.
     */
    public void setValue( CssValue value )
    {
        valueStack.pop();
        valueStack.push( value );
    }
    
    public void setValueValid( boolean isValid )
    {
    	validStack.pop();
        validStack.push( new Boolean(isValid) );
    }
    
    public void setComputedValue( CssValue value )
    {
        computedStack.pop();
        computedStack.push( value );
    }
    
    public void setActualValue( CssValue value )
    {
        actualStack.pop();
        actualStack.push( value );
    }
    
    public void setElementName( String elem )
    {
        elementNameStack.pop();
        elementNameStack.push( elem );
    }

    /**
     * <p>
     * Get specified value.
     * </p>
     *
     * @param index relative position on stack, relative to current element.
     * The current element is level 0; its parent element is level 1; etc.
     * 
     * @return specified value
     * 
     * @throws StyleException
     */
    public CssValue getSpecifiedValue( int index ) throws StyleException
    {
        // An index equal to size passes this check but gives position -1 and fails inside
        // elementAt.
        if( index < 0 || index > valueStack.size() )
        {
            throw new StyleException( "getSpecifiedValue: invalid level "+index );
        }
        // Level 0 is the top of the stack, e.g. with size 3, level 1 reads element 1.
        return (CssValue) valueStack.elementAt( valueStack.size() - index - 1 );
    }
    
    public boolean isSpecifiedValueValid( int index ) throws StyleException
    {
        if( index < 0 || index > valueStack.size() )
        {
            throw new StyleException( "getSpecifiedValueIsValid: invalid level "+index );
        }
        return ((Boolean) validStack.elementAt( validStack.size() - index - 1 )).booleanValue();
    }

    /**
     * <p>
     * Get computed value.
     * </p>
     *
     * @param index relative position on stack, relative to current element.
     * The current element is level 0; its parent element is level 1; etc.
     * 
     * @return computed value
     * 
     * @throws StyleException
     */
    public CssValue getComputedValue( int index ) throws StyleException
    {
        if( index < 0 || index >= computedStack.size() )
        {
            throw new StyleException( "getComputedValue: invalid level "+index );
        }
        // Callers use level 1 for the parent; on the outermost element that index is out of range.
        return (CssValue) computedStack.elementAt( computedStack.size() - index - 1 );
    }
    
    /**
     * <p>
     * Get actual value.
     * </p>
     *
     * @param index relative position on stack, relative to current element.
     * The current element is level 0; its parent element is level 1; etc.
     * 
     * @return actual value
     * 
     * @throws StyleException
     */
    public CssValue getActualValue( int index ) throws StyleException
    {
        if( index < 0 || index > actualStack.size() )
        {
            throw new StyleException( "getActualValue: invalid level "+index );
        }
        return (CssValue) actualStack.elementAt( actualStack.size() - index - 1 );
    }
    
    /**
     * <p>
     * Get Element name.
     * </p>
     *
     * @param index relative position on stack, relative to current element.
     * The current element is level 0; its parent element is level 1; etc.
     * 
     * @return Element name
     * 
     * @throws StyleException
     */
    public String getElementName( int index ) throws StyleException
    {
        if( index < 0 || index > elementNameStack.size() )
        {
            throw new StyleException( "getElementName: invalid level "+index );
        }
        return (String) elementNameStack.elementAt( elementNameStack.size() - index - 1 );
    }
    
    /**
     * <p>
     * Get property used by StyleStack.apply to process
     * a specified value.
     * </p>
     *
     * @return property for processing specified values
     */
    public AbstractProperty getProperty()
    {
        return property;
    }    
}
