package de.lanrovia.upcast.upl.prg;

import de.lanrovia.util.exception.StacklessException;

/**
 * Base class of the UPL exceptions.
 */
public abstract class AbstractUplException extends StacklessException
{
}
