/*
 * Stand-in for the XML-RPC library's reflective handler base class (that library is not served by any
 * registry): a handler extending it is its own target; the server (a.a.c.a_2) serves its public methods.
 */
package a.a.a;

public class a_2 {
}
