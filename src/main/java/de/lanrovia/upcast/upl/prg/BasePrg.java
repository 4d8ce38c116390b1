/*
 * Abstract Prg subtype that adds only a constructor forwarding the source token.
 */
package de.lanrovia.upcast.upl.prg;

import de.lanrovia.upcast.upl.parser.Token;

public abstract class BasePrg extends Prg
{
  public BasePrg(Token loc)
  {
	  super(loc);
  }
}
