/*
 * StatementList subtype built from another statement list, adding no behaviour of its own.
 */
package de.lanrovia.upcast.upl.prg;

public class WrapperPrg extends StatementList
{
  public WrapperPrg(StatementList prgs)
  {
	  super(prgs);
  }
}
