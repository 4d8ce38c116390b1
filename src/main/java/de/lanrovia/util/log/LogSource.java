/*
 * Turns keyed or free-text log calls into LogEvent objects and hands each one to the inherited
 * broadcast, returning whatever broadcast returns. Every instance registers the application-wide
 * aggregator from UpCastApplication as a listener when it is built, so events reach it with no
 * further setup. The overloads differ only in which LogEvent constructor they call: a caller key
 * with parameters, a key with an explicit level, a key with replacement text, or the fixed Msg
 * keys and numeric severities used by the named shortcuts. Single values are packed into a new
 * Object array in the order given, while the array overloads pass the caller's array on as is.
 */
package de.lanrovia.util.log;

import de.lanrovia.msg.Msg;
import de.lanrovia.upcast.core.UpCastApplication;

public class LogSource extends de.lanrovia.util.log.LogBroadcasterImpl {
	public LogSource(String xSrcName) {
		setName(xSrcName);
		// The static aggregator field is read once, at construction, so a later reassignment of
		// that field does not reach sources already built, including the one StaticLogger creates
		// when its class loads.
		this.addLogListener(UpCastApplication.gAppLogAggregator);
	}
	
	/**
	 * This method makes no copy of the caller's array. Java picks this overload for any Object[]
	 * argument, so message(k, new String[]{"a","b"}) yields two parameters, not one.
	 */
	public LogEvent message(int aMsgKey, Object param[])
	{
		return broadcast(new LogEvent(aMsgKey,param,null));
	}

	/**
	 * Only the array form and the single-value form take an exception alongside a caller key; the
	 * two- to four-value forms below have none.
	 */
	public LogEvent message(int aMsgKey, Object param[], Throwable aException)
	{
		return broadcast(new LogEvent(aMsgKey,param,aException));
	}

	/**
	 * The value is wrapped in a one-element array. When the second argument's static type is
	 * Throwable, Java prefers the overload that has a Throwable parameter, so message(k, "x", ex)
	 * attaches ex as the exception instead of making it a second parameter; cast it to Object to
	 * get the two-value form.
	 */
	public LogEvent message(int aMsgKey, Object param1)
	{
		return broadcast(new LogEvent(aMsgKey,new Object[]{param1},null));
	}

	public LogEvent message(int aMsgKey, Object param1, Throwable aException)
	{
		return broadcast(new LogEvent(aMsgKey,new Object[]{param1},aException));
	}

	public LogEvent message(int aMsgKey, Object param1, Object param2)
	{
		return broadcast(new LogEvent(aMsgKey,new Object[]{param1, param2},null));
	}
	/**
	 * For three or four values with an exception, the array overload with an exception is the only
	 * route.
	 */
	public LogEvent message(int aMsgKey, Object param1, Object param2, Object param3)
	{
		return broadcast(new LogEvent(aMsgKey,new Object[]{param1, param2, param3},null));
	}

	public LogEvent message(int aMsgKey, Object param1, Object param2, Object param3, Object param4)
	{
		return broadcast(new LogEvent(aMsgKey,new Object[]{param1, param2, param3, param4},null));
	}
	
	/**
	 * Same packing as message, but aLogLevel is passed to the LogEvent constructor that takes a
	 * level next to the key.
	 */
	public LogEvent messageLevelOverride(int aMsgKey, int aLogLevel, Object param[])
	{
		return broadcast(new LogEvent(aMsgKey,aLogLevel,param,null));
	}

	public LogEvent messageLevelOverride(int aMsgKey, int aLogLevel, Object param1)
	{
		return broadcast(new LogEvent(aMsgKey,aLogLevel,new Object[]{param1},null));
	}
	
	public LogEvent messageLevelOverride(int aMsgKey, int aLogLevel, Object param1, Throwable aException)
	{
		return broadcast(new LogEvent(aMsgKey,aLogLevel,new Object[]{param1},aException));
	}
	
	public LogEvent messageLevelOverride(int aMsgKey, int aLogLevel, Object param1, Object param2)
	{
		return broadcast(new LogEvent(aMsgKey,aLogLevel,new Object[]{param1, param2},null));
	}

	public LogEvent messageLevelOverride(int aMsgKey, int aLogLevel, Object param1, Object param2, Object param3)
	{
		return broadcast(new LogEvent(aMsgKey,aLogLevel,new Object[]{param1, param2, param3},null));
	}

	public LogEvent messageLevelOverride(int aMsgKey, int aLogLevel, Object param1, Object param2, Object param3, Object param4)
	{
		return broadcast(new LogEvent(aMsgKey,aLogLevel,new Object[]{param1, param2, param3, param4},null));
	}

	
	/**
	 * An empty array is passed rather than null when there are no parameters.
	 */
	public LogEvent messageOverride(int aMsgKey, String aMsgText)
	{
		return broadcast(new LogEvent(aMsgKey,aMsgText,new Object[] {},null));
	}
	
	/**
	 * The given key is kept and aMsgText is handed to the event as its text; as in message, the
	 * caller's array goes in uncopied.
	 */
	public LogEvent messageOverride(int aMsgKey, String aMsgText, Object param[])
	{
		return broadcast(new LogEvent(aMsgKey,aMsgText,param,null));
	}
	
	public LogEvent messageOverride(int aMsgKey, String aMsgText, Object param1)
	{
		return broadcast(new LogEvent(aMsgKey,aMsgText, new Object[]{param1},null));
	}
	
	public LogEvent messageOverride(int aMsgKey, String aMsgText, Object param1, Object param2)
	{
		return broadcast(new LogEvent(aMsgKey,aMsgText,new Object[]{param1, param2},null));
	}

	public LogEvent messageOverride(int aMsgKey, String aMsgText, Object param1, Object param2, Object param3)
	{
		return broadcast(new LogEvent(aMsgKey,aMsgText,new Object[]{param1, param2, param3},null));
	}

	public LogEvent messageOverride(int aMsgKey, String aMsgText, Object param1, Object param2, Object param3, Object param4)
	{
		return broadcast(new LogEvent(aMsgKey,aMsgText,new Object[]{param1, param2, param3, param4},null));
	}
	
	/**
	 * These single-argument shortcuts use fixed keys (kFatal, kError, kWarn, kInfo, kDebug,
	 * kVerbose, kDetail) in place of a caller key; the same key per severity is repeated in the
	 * text-plus-exception and text-plus-parameter overloads below, so changing one means changing
	 * all of them.
	 */
	public LogEvent fatal(Object aPArray)
	{
		// fatal("disk full") ends up here, because a String is an Object and this is the only
		// one-argument fatal. The text travels as the single parameter under kFatal, not as
		// override text.
		return broadcast(new LogEvent(Msg.kFatal,new Object[]{aPArray},null));
	}

	public LogEvent error(Object aPArray)
	{
		return broadcast(new LogEvent(Msg.kError,new Object[]{aPArray},null));
	}

	public LogEvent warn(Object aPArray)
	{
		return broadcast(new LogEvent(Msg.kWarn,new Object[]{aPArray},null));
	}

	public LogEvent info(Object aPArray)
	{
		return broadcast(new LogEvent(Msg.kInfo,new Object[]{aPArray},null));
	}

	public LogEvent debug(Object aPArray)
	{
		return broadcast(new LogEvent(Msg.kDebug,new Object[]{aPArray},null));
	}
	
	public LogEvent verbose(Object aPArray)
	{
		return broadcast(new LogEvent(Msg.kVerbose,new Object[]{aPArray},null));
	}

	public LogEvent detail(Object aPArray)
	{
		return broadcast(new LogEvent(Msg.kDetail,new Object[]{aPArray},null));
	}


	
	/**
	 * Here too the text travels as a parameter, not as override text. With a Throwable second
	 * argument Java picks these over the text-plus-parameter forms, so debug("x", ex) attaches ex
	 * as the exception, while debug("x", (Object) ex) formats it as a parameter.
	 */
	public LogEvent fatal(String aText, Throwable aException)
	{
		return broadcast(new LogEvent(Msg.kFatal,new Object[]{aText},aException));
	}

	public LogEvent error(String aText, Throwable aException)
	{
		return broadcast(new LogEvent(Msg.kError,new Object[]{aText},aException));
	}

	public LogEvent warn(String aText, Throwable aException)
	{
		return broadcast(new LogEvent(Msg.kWarn,new Object[]{aText},aException));
	}

	public LogEvent info(String aText, Throwable aException)
	{
		return broadcast(new LogEvent(Msg.kInfo,new Object[]{aText},aException));
	}

	public LogEvent debug(String aText, Throwable aException)
	{
		return broadcast(new LogEvent(Msg.kDebug,new Object[]{aText},aException));
	}
	
	public LogEvent verbose(String aText, Throwable aException)
	{
		return broadcast(new LogEvent(Msg.kVerbose,new Object[]{aText},aException));
	}

	public LogEvent detail(String aText, Throwable aException)
	{
		return broadcast(new LogEvent(Msg.kDetail,new Object[]{aText},aException));
	}

	public LogEvent fatal(int aMsgKey, String aMsgText, Throwable aException)
	{
		// The caller supplies the key, and the text goes in as text rather than as a parameter.
		// The leading literal rises from 0 for fatal to 6 for detail, the same numbers
		// LoggingBridge switches on for message levels.
		return broadcast(new LogEvent(0,aMsgKey,aMsgText,aException));
	}

	public LogEvent error(int aMsgKey, String aMsgText, Throwable aException)
	{
		return broadcast(new LogEvent(1,aMsgKey,aMsgText,aException));
	}

	public LogEvent warn(int aMsgKey, String aMsgText, Throwable aException)
	{
		return broadcast(new LogEvent(2,aMsgKey,aMsgText,aException));
	}

	public LogEvent info(int aMsgKey, String aMsgText, Throwable aException)
	{
		return broadcast(new LogEvent(3,aMsgKey,aMsgText,aException));
	}

	public LogEvent debug(int aMsgKey, String aMsgText, Throwable aException)
	{
		return broadcast(new LogEvent(4,aMsgKey,aMsgText,aException));
	}
	
	public LogEvent verbose(int aMsgKey, String aMsgText, Throwable aException)
	{
		return broadcast(new LogEvent(5,aMsgKey,aMsgText,aException));
	}

	public LogEvent detail(int aMsgKey, String aMsgText, Throwable aException)
	{
		return broadcast(new LogEvent(6,aMsgKey,aMsgText,aException));
	}

	public LogEvent fatal(int aMsgKey, String aMsgText)
	{
		// Same literals as the exception-taking forms, passed to a three-argument LogEvent
		// constructor that takes no exception.
		return broadcast(new LogEvent(0,aMsgKey,aMsgText));
	}

	public LogEvent error(int aMsgKey, String aMsgText)
	{
		return broadcast(new LogEvent(1,aMsgKey,aMsgText));
	}

	public LogEvent warn(int aMsgKey, String aMsgText)
	{
		return broadcast(new LogEvent(2,aMsgKey,aMsgText));
	}

	public LogEvent info(int aMsgKey, String aMsgText)
	{
		return broadcast(new LogEvent(3,aMsgKey,aMsgText));
	}

	public LogEvent debug(int aMsgKey, String aMsgText)
	{
		return broadcast(new LogEvent(4,aMsgKey,aMsgText));
	}
	
	public LogEvent verbose(int aMsgKey, String aMsgText)
	{
		return broadcast(new LogEvent(5,aMsgKey,aMsgText));
	}

	public LogEvent detail(int aMsgKey, String aMsgText)
	{
		return broadcast(new LogEvent(6,aMsgKey,aMsgText));
	}

	
	/**
	 * Only debug, verbose and detail have text-plus-parameter forms; they reuse the fixed keys
	 * kDebug, kVerbose and kDetail.
	 */
	public LogEvent debug(String aText, Object aPArray)
	{
		// Unlike the (String, Throwable) forms, aText fills the override-text slot and aPArray
		// becomes the only parameter.
		return broadcast(new LogEvent(Msg.kDebug,aText, new Object[]{aPArray},null));
	}
	
	public LogEvent verbose(String aText, Object aPArray)
	{
		return broadcast(new LogEvent(Msg.kVerbose,aText, new Object[]{aPArray},null));
	}

	public LogEvent detail(String aText, Object aPArray)
	{
		return broadcast(new LogEvent(Msg.kDetail,aText, new Object[]{aPArray},null));
	}


	/**
	 * A Throwable third argument selects this form over the two-value one below, so debug("x", a,
	 * ex) attaches ex rather than formatting it.
	 */
	public LogEvent debug(String aText, Object aPArray, Throwable aException)
	{
		return broadcast(new LogEvent(Msg.kDebug,aText, new Object[]{aPArray},aException));
	}
	
	public LogEvent verbose(String aText, Object aPArray, Throwable aException)
	{
		return broadcast(new LogEvent(Msg.kVerbose,aText, new Object[]{aPArray},aException));
	}

	public LogEvent detail(String aText, Object aPArray, Throwable aException)
	{
		return broadcast(new LogEvent(Msg.kDetail,aText, new Object[]{aPArray},aException));
	}

	
	/**
	 * The two values go into the parameter array in order. These forms stop at three values; more
	 * need messageOverride with an array and the matching Msg key.
	 */
	public LogEvent debug(String aText, Object aPArray1, Object aPArray2)
	{
		return broadcast(new LogEvent(Msg.kDebug,aText, new Object[]{aPArray1,aPArray2},null));
	}
	
	public LogEvent verbose(String aText, Object aPArray1, Object aPArray2)
	{
		return broadcast(new LogEvent(Msg.kVerbose,aText, new Object[]{aPArray1,aPArray2},null));
	}

	public LogEvent detail(String aText, Object aPArray1, Object aPArray2)
	{
		return broadcast(new LogEvent(Msg.kDetail,aText, new Object[]{aPArray1,aPArray2},null));
	}


	public LogEvent debug(String aText, Object aPArray1, Object aPArray2, Throwable aException)
	{
		return broadcast(new LogEvent(Msg.kDebug,aText, new Object[]{aPArray1,aPArray2},aException));
	}
	
	public LogEvent verbose(String aText, Object aPArray1, Object aPArray2, Throwable aException)
	{
		return broadcast(new LogEvent(Msg.kVerbose,aText, new Object[]{aPArray1,aPArray2},aException));
	}

	public LogEvent detail(String aText, Object aPArray1, Object aPArray2, Throwable aException)
	{
		return broadcast(new LogEvent(Msg.kDetail,aText, new Object[]{aPArray1,aPArray2},aException));
	}

	

	public LogEvent debug(String aText, Object aPArray1, Object aPArray2, Object aPArray3)
	{
		return broadcast(new LogEvent(Msg.kDebug,aText, new Object[]{aPArray1,aPArray2,aPArray3},null));
	}
	
	public LogEvent verbose(String aText, Object aPArray1, Object aPArray2, Object aPArray3)
	{
		return broadcast(new LogEvent(Msg.kVerbose,aText, new Object[]{aPArray1,aPArray2,aPArray3},null));
	}

	public LogEvent detail(String aText, Object aPArray1, Object aPArray2, Object aPArray3)
	{
		return broadcast(new LogEvent(Msg.kDetail,aText, new Object[]{aPArray1,aPArray2,aPArray3},null));
	}

	public LogEvent debug(String aText, Object aPArray1, Object aPArray2, Object aPArray3, Throwable aException)
	{
		return broadcast(new LogEvent(Msg.kDebug,aText, new Object[]{aPArray1,aPArray2,aPArray3},aException));
	}
	
	public LogEvent verbose(String aText, Object aPArray1, Object aPArray2, Object aPArray3, Throwable aException)
	{
		return broadcast(new LogEvent(Msg.kVerbose,aText, new Object[]{aPArray1,aPArray2,aPArray3},aException));
	}

	public LogEvent detail(String aText, Object aPArray1, Object aPArray2, Object aPArray3, Throwable aException)
	{
		return broadcast(new LogEvent(Msg.kDetail,aText, new Object[]{aPArray1,aPArray2,aPArray3},aException));
	}

	
	/**
	 * Method entry and exit use their own fixed keys (kTraceEnter, kTraceExit) so that they can be
	 * filtered apart from ordinary debug output.
	 */
	public LogEvent enter(String aMethodName) {
		// The method name is the only parameter. Nothing links an enter call to its exit; each is
		// a separate event.
		return broadcast(new LogEvent(Msg.kTraceEnter,new Object[]{aMethodName},null));
	}

	public LogEvent exit(String aMethodName)  {
		return broadcast(new LogEvent(Msg.kTraceExit,new Object[]{aMethodName},null));
	}
	
	public boolean isDebugEnabled() {
		// Returns true unconditionally, so guarding a call with it never skips the call; any
		// suppression must come from listeners such as a filter.
		return true;
	}
	
	@Override
	public void addLogListener(LogListener aLogListener) {
		// Only delegates. The constructor attaches the aggregator through this same method.
		super.addLogListener(aLogListener);
	}
}
