/*
 * Checked exception that reports failures in multiply and divide, carrying a message string.
 */
package de.lanrovia.xsl.parser;

public class EvalException extends Exception
{
    private String message = null;

    public EvalException(String message)
    {
        this.message = message;
    }

    /**
     * Returns the text given to the constructor, which is stored only in the private field.
     */
    @Override
    public String getMessage()
    {
       return message;
    }

}
