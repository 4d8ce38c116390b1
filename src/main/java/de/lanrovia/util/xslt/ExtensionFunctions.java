package de.lanrovia.util.xslt;

import de.lanrovia.upcast.Pipeline;
import de.lanrovia.upcast.core.AppFacelessLayer;
import de.lanrovia.upcast.modules.ModuleBase;
import de.lanrovia.upcast.util.variable.VariableExpression;
import de.lanrovia.upcast.util.variable.VariableSubstitutor;
import de.lanrovia.upcast.util.variable.resolver.ModifierResolver;
import de.lanrovia.util.MeasureUnit;
import de.lanrovia.util.UnitConverter;
import de.lanrovia.util.Utility;
import de.lanrovia.util.enc.FontProxy;
import de.lanrovia.util.enc.UnicodeTranslator;
import de.lanrovia.util.inout.DiskFile;
import de.lanrovia.util.log.LogEvent;
import de.lanrovia.util.log.LogEventCollector;
import de.lanrovia.util.log.StaticLogger;
import de.lanrovia.util.markup.XMLTools;
import de.lanrovia.util.style.CSS2Parser;
import de.lanrovia.util.style.CSSPropertyFilter;
import de.lanrovia.util.sys.HostProperties;
import de.lanrovia.util.xslt.cals.CalsTableHandler;
import de.lanrovia.util.xslt.table.HtmlTable;

import java.io.IOException;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.xerces.dom.DocumentImpl;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;

/**
 * Static helpers meant to be called from XSLT stylesheets as extension functions. Most of them
 * turn failures into empty strings, NaN or false instead of throwing.
 */
public class ExtensionFunctions {
	/**
	 * get pipeline for given pipeline identifier
	 * @param pipelineUid
	 * @return Pipeline or null
	 */
	private static Pipeline getPipeline(String pipelineUid){
		// Pipelines are looked up by UID in the application-wide singleton.
		return AppFacelessLayer.applicationInstanceSingleton.getPipelineObject(pipelineUid);
	}

	/**
	 * get pipeline current module for given pipeline identifier
	 * @param pipelineUid
	 * @return ModuleBase or null
	 */
	private static ModuleBase getPipelineModule(String pipelineUid){
		try{
			// Any failure, including an unknown UID, is reported as null.
			return getPipeline(pipelineUid).getCurrentModule();
		}catch (Throwable e){
			return null;
		}
	}

	// ******************************************************************************************************************

	/**
	 * returns an empty String
	 * @param dummy ignored.
	 */
	public static String emptyString(String dummy){
		return "";
	}

	/**
	 * returns an empty String
	 * @param dummy boolean.
	 */
	public static String emptyString(boolean dummy){
		return "";
	}


	// **********************************************
	// *************** File Functions

	@Deprecated
	public static String localToURL(String name){
		return (new DiskFile(name)).toURLString();
	}

	@Deprecated
	public static String URLToLocal(String name){
		return (new DiskFile(name)).toLocalPathString();
	}


	@Deprecated
	public static boolean FileExists(String name){
		return fileExists(name);
	}
	
	/**
	 * check, if a file exists
	 * @param path
	 * @return TRG_YESNO
	 */
	public static boolean fileExists(String path){
		return new DiskFile(path).exists();
	}

	/**
	 * @param filename
	 * @return basename or empty string
	 */
	@Deprecated
	public static String FileGetBasename(String filename){
		// A null name yields "" instead of failing.
		if(filename==null){
			return "";
		}
		String dum=(new DiskFile(filename)).getBaseName();
		return (dum==null)?"":dum;
	}

	/**
	 * get a path component of filename selected by expression
	 * @param filename
	 * @param expression
	 * @return component of filename or empty string on error
	 */
	public static String getPathComponent(String filename, String expression){
		String res=null;
		VariableExpression ex=null;

		try{
			// Any exception from resolving leaves ex null, which is returned as "".
			ex=new ModifierResolver().resolveWithoutContext(new VariableExpression(filename,expression));

		}catch (Exception e){

		}
		if(ex==null){
			res="";
		}else if(ex.hasError()){
			res="";
		}else{
			res=ex.getValue().toString();
		}

		return res;
	}


	@Deprecated
	public static String FileGetName(String filename){
		String dum=(new DiskFile(filename)).getName();
		return (dum==null)?"":dum;
	}

	@Deprecated
	public static String FileGetPathOnly(String filename){
		String dum=(new DiskFile(filename)).getPathOnly().toLocalPathString() ;
		return (dum==null)?"":dum;
	}

	@Deprecated
	public static String FileCalcAbsolutePath(String base, String filename){
		String dum=null;
		try{
			dum=DiskFile.calcAbsolutePath(base, filename) ;
			return (dum==null)?"":DiskFile.makePathString(dum);
		}catch (IOException e){
			return "";
		}
	}

	/**
	 * make URI of target2 relative to URI of target1
	 * @param target1
	 * @param target2
	 * @return relative path string or empty string
	 */
	@Deprecated
	public static String FileCalcRelativePath(String target1, String target2){
		// The arguments are swapped on purpose: target2 is made relative to target1.
		return relativizeUri(target2, target1);
	}

	/**
	 * make URI of source relative to URI of relativeTo
	 * @param source the uri string to relativize
	 * @param relativeTo the uri string to base the relative path on
	 * @return relative path string or empty string
	 */
	public static String relativizeUri(String source, String relativeTo){
		String dum=null;
		try{
			// ".." is passed as the parent-step token used when building the relative path.
			dum=DiskFile.calcRelativePathToFileURL(relativeTo,source,"..");
		}catch (Exception e){
			//no implementation
		}
		return (dum==null)?"":dum;
	}
	// **********************************************
	// *************** Log Functions


	/**
	 * log a message
	 * @param pipelineUid UID of the current pipeline
	 * @param priorityName name of the log level
	 * @param priorityID
	 * @param message
	 * @return full message or empty string
	 */
	public static String logCustom(String pipelineUid, String priorityName, int priorityID, String message){
		LogEvent le;
		String ret;
		try{
			int level=LogEvent.getLevelId(priorityName);
			le = new LogEvent(level  ,priorityID ,message);
			// The message goes to the current module's logger if there is one, otherwise to the
			// pipeline's logger.
			if(getPipelineModule(pipelineUid)!=null){
				getPipelineModule(pipelineUid).getLogger().broadcast(le);
			}else if(getPipeline(pipelineUid)!=null){
				getPipeline(pipelineUid).getLogger().broadcast(le);
			}else{
				// With no pipeline, le is nulled so the next line throws and the catch returns "",
				// meaning nothing was logged.
				le=null;
			}
			ret=le.getFullMessage();
		}catch(Exception e){
			ret="";
		}
		return ret;
	}

	// **********************************************
	// *************** unit calc


	/**
	 * adds to lengths
	 * @param l1 length as double or double with unit
	 * @param l2 length as double or double with unit
	 * @param resultUnit unit of the return value
	 * @return length
	 */
	public static double addLengths(String l1,String l2, String resultUnit){
		UnitConverter uc=new UnitConverter();
		// Every length helper here converts both operands into the result unit before doing
		// arithmetic.
		int targetUnitID=UnitConverter.getUnitId(resultUnit,MeasureUnit.cMillimeters);
		return uc.convert(l1,targetUnitID)+uc.convert(l2,targetUnitID);
	}

	/**
	 * converts a length
	 * @param l1 length as double or double with unit
	 * @param resultUnit unit of the return value
	 * @return length
	 */
	public static double convertLength(String l1, String resultUnit){
		UnitConverter uc=new UnitConverter();
		int targetUnitID=UnitConverter.getUnitId(resultUnit,MeasureUnit.cMillimeters);
		return uc.convert(l1,targetUnitID);
	}

	/**
	 * converts a length
	 * @param l1 length as double or double with unit
	 * @param resultUnit unit of the return value
	 * @return length
	 */
	public static double absolutizeLength(String l1, String basisUnit, String basisLength, String resultUnit){
		double res=Double.NaN;
		try{
			// A bare number has "px" appended so the converter sees a unit, e.g. "12" becomes
			// "12px"; input that does not parse is left unchanged.
			Double.parseDouble(l1);
			l1=l1+"px";
		}catch (Exception e){
			
		}
		try{
			Double.parseDouble(basisLength);
			basisLength=basisLength+"px";
		}catch (Exception e){
			
		}
		
		// The basis length and unit let relative units be resolved against a reference value.
		UnitConverter uc=new UnitConverter(basisLength,basisUnit);
		int targetUnitID=UnitConverter.getUnitId(resultUnit,MeasureUnit.cMillimeters);
		try{
			// A failed conversion returns NaN instead of throwing.
			res=uc.convert(l1,targetUnitID);
		}catch (Exception e){
			
		}
		return res;
	}


	/**
	 * subtracts a length from an other
	 * @param l1 length as double or double with unit
	 * @param l2 length as double or double with unit
	 * @param resultUnit unit of the return value
	 * @return length
	 */
	public static double subtractLengths(String l1,String l2, String resultUnit){
		UnitConverter uc=new UnitConverter();
		int targetUnitID=UnitConverter.getUnitId(resultUnit,MeasureUnit.cMillimeters);
		return uc.convert(l1,targetUnitID)-uc.convert(l2,targetUnitID);
	}

	/**
	 * multiplies a length by a factor
	 * @param l1 length as double or double with unit
	 * @param factor multiplier
	 * @param resultUnit unit of the return value
	 * @return length
	 */
	public static double multiplyLength(String l1,double factor, String resultUnit){
		UnitConverter uc=new UnitConverter();
		int targetUnitID=UnitConverter.getUnitId(resultUnit,MeasureUnit.cMillimeters);
		return uc.convert(l1,targetUnitID)*factor;
	}



	// **********************************************
	// *************** string functions

	/**
	 * create a valid XML name
	 * @param name
	 * @return String
	 */
	public static String makeValidXMLName(String name){
		return XMLTools.makeValidXMLName(name);
	}

	/**
	 * create a valid XML ID
	 * @param name
	 * @return String
	 */
	public static String makeValidXML_ID(String name){
		return XMLTools.makeValidXML_ID(name);
	}

	// **********************************************
	// ********** misc conversion functions

	/**
	 * filter out all properties given by Stringfied Property List. More precisely, with one Parameter, this method deletes the property in a given CSS declaration block (a stylestring such as "background: green;text-color: black" or property:value pairs).
	 * @param styleString A CSS declaration block (cp. http://www.w3.org/TR/CSS21/syndata.html#block), e.g. style="".
	 * @param filteredPropertyList A StringifedPropertyList"[foo, bar]", a plain java-list of strings.
	 * @return stylestring without the filtered properties
	 */
	@SuppressWarnings("unchecked")
	public static String filterCSSExcluding(String styleString, List filteredPropertyList){
		String rval=styleString;
		if(rval==null){rval="";}
		try {
			// The list must hold only Strings; otherwise the cast fails and the style string is
			// returned unfiltered.
			String[] arry = (String[]) filteredPropertyList.toArray(new String[0]);
			// Mode 1 removes the listed properties; filterCSSIncluding passes 0 to keep only them.
			rval=CSS2Parser.filterPropertyString(rval, new CSSPropertyFilter(CSSPropertyFilter.kExcludeListed, arry));
		}catch(Exception e){
		}
		return rval;
	}

	/**
	 * filter out all properties except those give by Stringfied Property List. More precisely, with one Parameter, this method deletes the property in a given CSS declaration block (a stylestring such as "background: green;text-color: black" or property:value pairs).
	 * @param styleString styleString A CSS declaration block (cp. http://www.w3.org/TR/CSS21/syndata.html#block), e.g. style="".
	 * @param filteredPropertyList A StringifedPropertyList"[foo, bar]", a plain java-list of strings.
	 * @return stylestring with just the filtered properties
	 */
	@SuppressWarnings("unchecked")
	public static String filterCSSIncluding(String styleString, List filteredPropertyList){
		String rval=styleString;
		if(rval==null){rval="";}

		try {
			String[] arry = (String[]) filteredPropertyList.toArray(new String[0]);
			rval = CSS2Parser.filterPropertyString(rval, new CSSPropertyFilter(CSSPropertyFilter.kIncludeListed, arry));
		}catch(Exception e){
		}
		return rval;
	}
	
	/**
	 * return a hex String of a value
	 * @param value
	 * @return String
	 */
	public static String toHexString(long value){
		return Utility.toHexString(value,-1, false);
	}

	/**
	 * return a hex String of a value with windth
	 * @param value
	 * @param width
	 * @return String
	 */
	public static String toHexString(long value, int width){
		return Utility.toHexString(value,width,true);
	}
	
	/**
	 * parse a string into an integer
	 * interpreting input as a representation on the given radix
	 * @param value to parse
	 * @param radix used to decode
	 * @return decoded integ
	 */
	public static int parseInteger(String value, int radix){
		// Surrounding whitespace is ignored; any other bad input throws NumberFormatException back
		// to the caller.
		return Integer.parseInt(value.trim(),radix);
	}
///////////////////////////////////////////////////////////////////////////////////////////


	//-- for "parsePersonname"...
	private static HashSet honorifics = new HashSet();
	private static HashSet lineages;
	static{
		honorifics.add("Dr.");
		honorifics.add("Dipl.-Ing.");
		honorifics.add("Dipl. Ing.");
		honorifics.add("Mr.");
		honorifics.add("Ms.");
		honorifics.add("Mrs.");

		lineages = new HashSet();
		lineages.add("Jr.");
		lineages.add("Sr.");
		lineages.add("(Sohn)");
		lineages.add("(Vater)");
		lineages.add("Jr");
		lineages.add("Sr");
	}

	/**
	 * split a person name into honorific, firstname, surname, lineage and othername
	 * @param PersonNameContent
	 * @return DocumentFragment
	 */
	public static DocumentFragment parsePersonname(String PersonNameContent){

		Hashtable h = new Hashtable();


		//-- Default: last name last; a comma in the input means the last name comes first
		boolean LastnameLast = true;

		//-- Control field
		boolean hasLastname = false;
		boolean hasFirstname = false;

		// Spaces, commas and semicolons separate tokens and are not returned themselves.
		StringTokenizer st = new StringTokenizer(PersonNameContent," ,;", false);
		String theStringValue = null;

		//-- check for comma -> LastnameLast
		if(PersonNameContent.indexOf(',')>=0)LastnameLast=false;

		while(st.hasMoreTokens()){
			theStringValue = st.nextToken();
			
			// Honorific and lineage matches are exact and case-sensitive; only the last match of
			// each kind is kept.
			if(honorifics.contains(theStringValue)){
				h.put("honorific", theStringValue);
				continue;
			}

			if(lineages.contains(theStringValue)){
				h.put("lineage", theStringValue);
				continue;
			}

			//-- all uppercase and longer than one char => surname
			if(theStringValue.toUpperCase().equals(theStringValue) && theStringValue.length() > 1){
				h.put("surname", theStringValue);
				hasLastname = true;
				continue;
			}

			if(LastnameLast && !hasFirstname && !hasLastname){
				h.put("firstname", theStringValue);
				hasFirstname = true;
				continue;
			}

			if(LastnameLast && hasFirstname && !hasLastname){
				h.put("surname", theStringValue);
				hasLastname = true;
				continue;
			}

			if(!LastnameLast && !hasFirstname && !hasLastname){
				h.put("surname", theStringValue);
				hasLastname = true;
				continue;
			}

			if(!LastnameLast && !hasFirstname && hasLastname){
				h.put("firstname", theStringValue);
				hasFirstname = true;
				continue;
			}

			// The remaining cases fill an empty surname slot; once both names are set, further
			// tokens fall through to othername.
			if(!hasLastname){
				h.put("surname", theStringValue);
				hasLastname = true;
				continue;
			}

			// oh well - just append to othernames
			String othername = (String)h.get("othername");
			if(othername==null){
				h.put("othername", theStringValue);
				continue;
			}else{
				// Other names are joined with single spaces in the order they appear.
				h.put("othername", othername+" "+theStringValue);
				continue;
			}
		}

		// create personname element for output...

		Document doc = new DocumentImpl();
		DocumentFragment df = doc.createDocumentFragment();
		Element e = doc.createElement("personname");

		//-- Put Honorific (Title) in
		theStringValue = (String)h.get("honorific");
		if(theStringValue!=null){
			Element el = doc.createElement("honorific");
			el.appendChild(doc.createTextNode(theStringValue));
			e.appendChild(el);
		}

		//-- Put Firstname in
		theStringValue = (String)h.get("firstname");
		if(theStringValue!=null){
			Element el = doc.createElement("firstname");
			el.appendChild(doc.createTextNode(theStringValue));
			e.appendChild(el);
		}

		//-- Put Lastname in
		theStringValue = (String)h.get("surname");
		if(theStringValue!=null){
			Element el = doc.createElement("surname");
			el.appendChild(doc.createTextNode(theStringValue));
			e.appendChild(el);
		}

		//-- Put Lineages in
		theStringValue = (String)h.get("lineage");
		if(theStringValue!=null){
			Element el = doc.createElement("lineage");
			el.appendChild(doc.createTextNode(theStringValue));
			e.appendChild(el);
		}

		//-- Put Othernames in
		theStringValue = (String)h.get("othername");
		if(theStringValue!=null){
			Element el = doc.createElement("othername");
			el.appendChild(doc.createTextNode(theStringValue));
			e.appendChild(el);
		}
		df.appendChild(e);
		return df;
	} // parsePersonname


	/**
	 * @return version string
	 */
	public static String getVersion(){
		return Utility.makeVersionString(2048, "2094");
	}

	/**
	 * open, write string write out and close
	 * @param filename
	 * @param dataString
	 * @param doAppend
	 */
	public static synchronized boolean writeStringToFile(String filename, String dataString, boolean doAppend){
		return writeStringToFile(filename,dataString,doAppend,null);
	}

	/**
	 * open, write string write out and close
	 * @param filename
	 * @param dataString
	 * @param doAppend
	 * @param encodingName target encoding
	 */
	public static synchronized boolean writeStringToFile(String filename, String dataString, boolean doAppend, String encodingName){
		boolean res;
		try{
			DiskFile df = new de.lanrovia.util.inout.DiskFile(filename);
			df.writeString(dataString,encodingName,doAppend);
			res= true;
		}catch (Exception ex){
			// Failures are printed and reported as false, not thrown.
			ex.printStackTrace();
			res= false;
		}
		return res;
	}


	/**
	 * open, write string adding linesep, write out and close
	 * @param filename
	 * @param dataString
	 * @param doAppend
	 */
	public static synchronized boolean writeLineToFile(String filename, String dataString, boolean doAppend){
		return writeLineToFile(filename,dataString,doAppend,null);
	}

	/**
	 * open, write string adding linesep, write out and close
	 * @param filename
	 * @param dataString
	 * @param doAppend
	 * @param encodingName target encoding
	 */
	public static synchronized boolean writeLineToFile(String filename, String dataString, boolean doAppend, String encodingName){
		boolean res;
		try{
			DiskFile df = new de.lanrovia.util.inout.DiskFile(filename);
			// Uses the host line separator, so the output differs between platforms.
			dataString=dataString+HostProperties.getLineSep();
			df.writeString(dataString,encodingName,doAppend);
			res=true;
		}catch (Exception ex){
			ex.printStackTrace();
			res=false;
		}
		return res;
	}

	/**
	 * returns reference to an xml document holding the path passed
	 * @param url String
	 */
	public static String url2xml(String url){
		return DiskFile.parseURLintoXML(url);
	}

	public static String calcCALSTablegrid(String CALSTable) {
		CalsTableHandler cth = new CalsTableHandler();

		cth.parse(CALSTable);
		return cth.toXml();

	}

	/**
	 * calculate the table HTML snippet from an HTML expression of a table.
	 * @param HTMLTableString String
	 * @return String
	 */
	public static synchronized String calcTableColgroup(String HTMLTableString) {
		StringBuffer result = new StringBuffer();
		HtmlTable myHtmlTable =null;

		try{
			myHtmlTable = new HtmlTable(HTMLTableString);
			myHtmlTable.fillGrid();
			myHtmlTable.computeWidths();

			LogEventCollector htmlLog = myHtmlTable.getLogger();

			result.append("<colgroup>");
			
			// Log ausgeben
			if (htmlLog.size()>0){
				result.append("<!-- ");
				result.append(htmlLog.toString());
				if (myHtmlTable.getRowIndexes().size()>0) {
					result.append("The following rows had no errors: ");
					for(int i=0; i < myHtmlTable.getRowIndexes().size(); i++){
						result.append(myHtmlTable.getRowIndexes().get(i).toString());
						result.append(" " );
					}
					result.append("\n\n");
				}
				result.append(" -->");
			}

			int geomcol;
			int accumWidth = 0;
			double normfact, totalwidth = 0.0;

			for (int i = 0; i < myHtmlTable.getDimensionY(); ++i) {
				// Each width is scaled by 100 and rounded before summing, so normfact maps the raw
				// total onto 100.
				totalwidth += (int) Math.round(myHtmlTable.columnWidths[i] * 100);
			} // for i
			// If every width is zero, totalwidth is 0 and normfact becomes infinity.
			normfact = 100.0 / totalwidth;

			for (int i = 0; i < myHtmlTable.getDimensionY(); ++i) {
				geomcol = (int) Math.round(myHtmlTable.columnWidths[i] * normfact *
										   100.0);
				accumWidth += geomcol;
				// Rounding leftovers are added to the last column so the total is exactly 100,
				// e.g. 33+33+33 becomes 33+33+34.
				if ( i==myHtmlTable.getDimensionY()-1 ) {
					geomcol += 100-accumWidth;
				} // if last
				result.append("<col width=\"");
				result.append(geomcol);
				result.append("%\"/>");
			} // for i

			result.append("</colgroup>");
		}catch(Exception e){
			// falls bei der Colgroup-Berechnung ein Fehler auftritt, Fehlercode mitausgeben!!
			result.append("<colgroup>");
			result.append("<!-- ERROR: \n");

			// Log ausgeben
			if (myHtmlTable != null) {
				LogEventCollector htmlLog = myHtmlTable.getLogger();

				if (htmlLog.size()>0){
					result.append(htmlLog.toString());
				}			
				if (myHtmlTable.getRowIndexes().size()>0) {
					result.append("The following rows had no errors: ");

					for(int i=0; i < myHtmlTable.getRowIndexes().size(); i++){
						result.append(myHtmlTable.getRowIndexes().get(i).toString());
						result.append(" " );
					}
					result.append("\n\n");
				}
				
			}			
			result.append(" -->");
			result.append("</colgroup>");
		}
		return result.toString();
	}

	
	/**
	 * This method searches for a value for name,realm and returns a default if not found
	 * 
	 * @param pipelineUid identifier of the pipeline to search within
	 * @param realm 'global', resp. 'pipeline'
	 * @param name of the object
	 * @param defaultValue if realm:name has no value
	 * @return value String
	 */
	public static String getRealmValue(String pipelineUid,String realm, String name, String defaultValue){
		String res=defaultValue;
		Pipeline pipeline = getPipeline(pipelineUid);
		if(pipeline!=null){
			// The lookup is done by expanding a "${realm:name}" variable expression within the
			// pipeline's context.
			String key="${"+realm+":"+name+"}";
			res=VariableSubstitutor.expandDefault(pipeline.createVariableResolutionContext(),key);
			if(res==null){
				res=defaultValue;
			}
		}
		return res;
	}
	
	/**
	 * store value under given name
	 * 
	 * @param pipelineUid identifier of the pipeline to search within
	 * @param realm 'global', resp. 'pipeline'
	 * @param name of the object
	 * @param value if realm:name has this value
	 */
	public static void setRealmValue(String pipelineUid, String realm, String name, String value){
		Pipeline pipeline = getPipeline(pipelineUid);
		// Only the "pipeline" realm is writable; any other realm or an unknown pipeline throws.
		if((pipeline!=null) && (realm.equalsIgnoreCase("pipeline"))){
			pipeline.setPipelineVariable(name, value);
		}else {
			throw new IllegalArgumentException("could not set variable ${"+realm+":"+name+"} to value '"+value+"'");
		}
	}

	/**
	 * get the Unicode for a parameter char using a lot of heuristics to achieve UC as far as possible
	 * @param pipelineUid identifier of the pipeline to search within
	 * @param font PostscriptName or alias of the font in the current UCConfig
	 * @param charCode 8bit or 16 bit codeno
	 * @return Unicode code point
	 */
	public static int getUnicodeFromFontchar(String pipelineUid, String font, int charCode){
		Pipeline pipeline = getPipeline(pipelineUid);
		if(pipeline!=null){
			FontProxy fontProxy = pipeline.getFontConfig().getFont(font);
			UnicodeTranslator unicodeTranslator=new UnicodeTranslator(pipeline.getLogger(), fontProxy.getCodepage());
			// Codes up to 255 are translated as one byte. Larger codes only use their low byte for
			// the result, e.g. 0x1234 returns the translation of 0x34.
			if(charCode<=255){
				return unicodeTranslator.charToUnicode(fontProxy, (char)charCode);
			}else{
				// the high byte is translated first, its result is discarded
				unicodeTranslator.charToUnicode(fontProxy, (char)((charCode>>8)&0xff));
				return unicodeTranslator.charToUnicode(fontProxy, (char)(charCode&0xff));
			}
		}else {
			StaticLogger.getLogger().error("invalid pipeline UID "+pipelineUid);
			// 0xFFFD is the Unicode replacement character.
			return 0xfffd;
		}
	}

	/**
	 * get the Unicode for a parameter char using a lot of heuristics to achieve UC as far as possible
	 * @param pipelineUid identifier of the pipeline to search within
	 * @param font PostscriptName or alias of the font in the current UCConfig
	 * @param charCodeHex hex encoded 8bit or 16 bit codeno
	 * @return Unicode code point
	 */
	public static int getUnicodeFromFontchar(String pipelineUid, String font, String charCodeHex){
		// An input that is not valid hex throws NumberFormatException.
		return getUnicodeFromFontchar(pipelineUid, font, Integer.parseInt(charCodeHex,16));
	}

	/**
	 * generate a UUID string
	 */
	public static String generateUUID(){
		return Utility.generateUUID();
	}
	/**
	 * return a random double using Math.random
	 */
	public static Double random(){
		return Math.random();
	}

	
	public static String generateUniqueResultURL(String original) {
		// The generated name carries the marker that UniqueOutputResolver recognizes.
		return UniqueOutputResolver.getInstance().makeUniqueName(original);
	}
	
	public static void main(String[] args){
		System.out.println(absolutizeLength("100%","-UNSET-", "-UNSET-", "pt"));
	}

}
