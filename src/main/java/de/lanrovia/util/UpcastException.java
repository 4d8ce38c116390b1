/*
 * A runtime exception that carries a list of log events instead of a single message, so several
 * failures can be reported together and handed on to a logger. Each constructor adds events to
 * this instance's own collector, either one built from its argument or ones copied from another
 * collector or exception. getMessage renders the collected events as text, and flushToLogger
 * broadcasts them and then empties the collector.
 */
package de.lanrovia.util;

import de.lanrovia.msg.Msg;
import de.lanrovia.util.exception.StacklessRuntimeException;
import de.lanrovia.util.log.LogEvent;
import de.lanrovia.util.log.LogEventCollector;
import de.lanrovia.util.log.LogSource;
import de.lanrovia.util.log.filter.LogEventFilter;

/**
 * <p>
 * Die UpcastException ist eine spezielle Exception. Diese bietet nicht nur
 * eine einzelne Meldung, sondern fuehrt eine Sammlung von Log-Eintraegen mit,
 * die an einen Logger weitergereicht werden koennen.
 * </p>
 */
public class UpcastException extends StacklessRuntimeException {
  /**
   * Initialised before any constructor body runs, so every constructor can add to it. It is named
   * from the class name and hashCode.
   */
  private LogEventCollector entries
    = new LogEventCollector( getClass().getName() + "@" + hashCode(), new LogEventFilter() );

  public UpcastException(String pMessage) {
    super(pMessage);
    // The message is kept by the superclass and also recorded as a Msg.kError event.
    entries.receiveLogEvent( new LogEvent( Msg.kError, pMessage, null, null ));
  }

  public UpcastException() {
    entries.receiveLogEvent( new LogEvent( Msg.kError, "**no exception message available**", null, null ));
  }

  public UpcastException(Exception pUpcausedException) {
    super( pUpcausedException );
    if( pUpcausedException instanceof UpcastException ) {
      UpcastException ue = ( UpcastException )pUpcausedException;
      // A wrapped UpcastException hands over all its events, so nesting keeps the full list
      // instead of one entry per level.
      entries.addAll( ue.getEntries() );
    }
    else {
      // Other exceptions are reduced to a Msg.kException event holding their message text.
      entries.receiveLogEvent( new LogEvent( Msg.kException, new Object[] { pUpcausedException.getMessage() }));
    }
  }

  public UpcastException(LogEventCollector pLogEventCollector) {
    entries.addAll( pLogEventCollector );
  }

  public UpcastException(LogEvent pLogEntry) {
    entries.receiveLogEvent( pLogEntry );
  }

  public LogEventCollector getEntries() {
    return entries;
  }

  /**
   * Anzahl enthaltener Logeintraege
   * @return Anzahl enthaltener Logeintraege
   */
  public int size(){
     return entries.size();
  }

  public LogEventCollector extractSignificantEntries( int[] pLevelFilter, int[] pSourceFilter, int[] pCodeFilter ) {
    return getEntries().extractSignificantEntries( pLevelFilter, pSourceFilter, pCodeFilter );
  }

  public LogEvent getEntryByCode(int pCode) {
    return getEntries().getEntryByCode( pCode );
  }

  @Override
  public String getMessage() {
    // Builds one line per event in the form #index [level-code] message, plus the class and
    // message of any embedded exception in brackets. With no events the result is empty.
    StringBuffer sb = new StringBuffer();
    LogEvent le;
    for ( int i = 0; i < size(); i++ )  {
      le = entries.getLogEvent( i );
      String tLevel = LogEvent.getLevelName( le.getMessageLevel() );
      if ( i > 0 )
        sb.append( "\n" );
      sb.append( "#" + i + " [" + tLevel + "-" + le.getMessageCode() + "] " + le.getMessage() );
      sb.append( entries.getEmbeddedException( i ) == null ? ""
          : " [" + entries.getEmbeddedException( i ).getClass().getName() + " : " + entries.getEmbeddedException( i ).getMessage() + "]" );
    }
    return sb.toString();
  }

  public void flushToLogger( LogSource pLogger ) {
    for ( int i = 0; i < getEntries().size(); i++ ) {
      pLogger.broadcast( getEntries().getLogEvent( i ) );
    }
    // Clearing after the broadcast means a second flush sends nothing and getMessage then returns
    // an empty string.
    entries.clear();
  }

} // class UpcastException
