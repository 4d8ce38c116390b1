/*
 * Loads a license file, turns its text back into preference entries, and checks that they match
 * their RSA signature; then answers questions about the "upcast" section. loadLicense reads the
 * file and hands the text to parseLicenseData. That method decodes the text, inflates it, reads
 * the entries, and compares the MD5 digest of every entry except the signature with the bytes
 * recovered from the signature. The inherited verified flag and the url field record the outcome.
 * The query methods only see licensed entries after a load; a license from the no-argument
 * constructor holds just the uuid set by the base constructor. toString builds a readable report
 * from all the getters.
 */
package de.lanrovia.security;

import de.lanrovia.upcast.modules.ModuleBase;
import de.lanrovia.util.PasswordCodec;
import de.lanrovia.util.UpcastException;
import de.lanrovia.util.Utility;
import de.lanrovia.util.inout.DiskFile;
import de.lanrovia.util.inout.InputProxy;
import de.lanrovia.util.log.LogEvent;
import de.lanrovia.util.sys.HostProperties;

import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.zip.InflaterInputStream;

/**
 * A class for upCast license management
 *
 */

public class UpcastLicense extends LicenseBase {

	
// ************************************************************************
//	Enums
// ************************************************************************
	
	
	// products
	public enum ProductScope	{ Single, Workgroup, Project, Site, World }
	public enum ProductType		{ Private, EDU, Commercial, Demo }
	
	// features
	public enum FeatureBase     { rtfimport, rtfexport, upl, listbuilder }
	public enum Feature         { rtfimportGUI, rtfimportAPI, rtfexportGUI, rtfexportAPI, uplGUI, uplAPI, listbuilderGUI, listbuilderAPI }
	public enum FeatureVariant	{ Evaluation,Demo, Development, Full }
	public enum LicensingState  { RestrictedlyLicensed, FullyLicensed, Unlicensed }
	public enum ProductFlag 	{ distc } 

	
	
// ************************************************************************
//	Members
// ************************************************************************
	
	private String		url = null; 
	
	
	
// ************************************************************************
//	Constructors and initialization
// ************************************************************************

	
	public UpcastLicense() {}
	
	
	/**
	 * Creates a license from an InputProxy
	 * @param inSource the input proxy for the license file
	 */
	
	public UpcastLicense( InputProxy inSource ) throws Exception {
		
		// loadLicense catches every exception and returns false, so this constructor is where a
		// failure becomes an UpcastException with code -40 naming the source's system id.
		if ( !loadLicense( inSource ) )
			throw new UpcastException( new LogEvent ( -40, "the license " + inSource.getSystemId() 
		                                               + " is invalid for this upCast version or its data is corrupted" ) );
	}
	
	
	/**
	 * Returns the license file URL
	 * @return String url
	 */
	
	public String getUrl() {
		
		// Stays null until loadLicense runs, for example on a license built with the no-argument
		// constructor.
		return url;
	}

	
	/**
	 * Loads and verifies a license
	 * @param inSource the input proxy for the license file (is not being closed)
	 * @returns true on success
	 */
	
	public boolean loadLicense( InputProxy inSource ) {
		
		try {
			// The url is set before any reading, so it keeps its value even when decoding or
			// verification fails later.
			url = new DiskFile( inSource.getSystemId() ).toURLString();
			
			// read from input 
			StringBuffer data = new DiskFile( inSource.getSystemId() ).readToStringBuffer( "ASCII" );
			
			// Any exception from parsing lands in the catch below and yields false, including the
			// "invalid license" thrown on a signature mismatch.
			parseLicenseData( data.toString() );
		}
		catch ( Exception e ) { return false; }
		
		return true;
	}
	
	
	/**
	 * Parses a licensefile from its encoded String representation and verifies its content
	 * @param inLicenseData the license data (converted into a flat string)
	 * @throws Exception if the data cannot be read or the signature does not match
	 */
	
	protected void parseLicenseData( String inLicenseData ) throws Exception {
	  
		// Reset first, so that a failed parse clears the result of an earlier successful load on
		// the same object.
		verified = false;
		byte[] licenseBytes       = PasswordCodec.decode( inLicenseData );
		// InflaterInputStream expects zlib-compressed data, so the decoded bytes must be a deflate
		// stream in zlib format.
		InflaterInputStream decompress = new InflaterInputStream( new ByteArrayInputStream( licenseBytes ) );
			
		// check data integrity
		read( new InputProxy( decompress ) );
   		// Arrays.equals compares the byte contents, so the digest of all other entries must match
   		// the decrypted signature byte for byte.
   		if ( !Arrays.equals( computeDigest(), decryptSignature( getSignature() ) ) )
   			throw new UpcastException( "invalid license" );
   			
		verified = true;
	}

	
// ************************************************************************
//	SpecialMethods
// ************************************************************************

	public FeatureVariant getVariant( String inFeatureName ) { 
			
	   // Falls back to Evaluation when the entry is missing; a stored value that is not an exact
	   // constant name makes valueOf throw IllegalArgumentException.
	   return FeatureVariant.valueOf( getPreferenceAsString( buildEntryPath( "upcast", inFeatureName, "variant" ),
	                                  FeatureVariant.Evaluation.toString() ) ); 
	}


	public ProductType getProductType() { 
		
		return ProductType.valueOf( getPreferenceAsString( buildPath( "upcast", "type" ),
		                            ProductType.Private.toString() ) ); 
	}
	
	
	public ProductScope getProductScope() { 
		
		return ProductScope.valueOf( getPreferenceAsString( buildPath( "upcast", "scope" ), 
				                     ProductScope.Single.toString() ) ); 
	}

	
	/**
	 * The entry key is inFeatureName followed by the environment's toString, so a feature name and
	 * an environment together select one entry under "upcast".
	 */
	public LicensingState getLicensingState( ModuleBase.ExecutionEnvironment inExecEnv, String inFeatureName ) { 

		// isValidFor passes only when fromversion is at most 2048 and, if toversion is nonzero,
		// 2048 is below toversion.
		if ( isValidFor( "upcast", 2048 ) )
			if ( isFeatureActive( "upcast", inFeatureName + inExecEnv.toString() ) )
				if ( getVariant( inFeatureName + inExecEnv.toString() ) == FeatureVariant.Evaluation )	
					return LicensingState.RestrictedlyLicensed;
				else
					return LicensingState.FullyLicensed;
		
		return LicensingState.Unlicensed;
	}
	

	public boolean isTimeLimited( Feature inFeature ) { 
	
	   // An expiry that is present but cannot be parsed also comes back as null, so such a feature
	   // counts as not time limited.
	   return getExpiry( "upcast", inFeature.toString() ) != null; 
	}


	public int getFeatureDaysLeft( Feature inFeature ) { 
	
		// Returns -1 when there is no expiry, and 0 when the feature has expired or its date is
		// unreadable; otherwise it adds one, so on the expiry day itself the difference 0 is
		// reported as 1.
		return daysRemaining( "upcast", inFeature.toString() ); 
	}
	

	public String getFeatureExpiry( Feature inFeature ) {
	
		Calendar c = getExpiry( "upcast", inFeature.toString() );
		
		if ( c == null ) return "perpetual";
		
		SimpleDateFormat formatter = new SimpleDateFormat( "yyyy-MM-dd" );
		// The formatter uses the expiry's own calendar, including its time zone, so the printed
		// date is the stored day.
		formatter.setCalendar( c );

		return formatter.format( c.getTime() );
	}

	
	public String getFeatureDetails( Feature inFeature ) { 
	
		return getFeatureDescription( "upcast", inFeature.toString() ); 
	}

	
	public int getMaxRunningMinutes() { 

		// 0 means no limit.
		return getTimeout( "upcast" ); 
	}
	

	@Override
	public String toString() {

	   int i;
		StringBuffer output = new StringBuffer();
		String lineSep = HostProperties.getLineSep();
		
		output.append( "URL               : " + getUrl() + lineSep );
		
		output.append( "Type              : " + getDescription() + lineSep );
		output.append( "Creation date     : " + Utility.makeISODateString( getCreationDate() ) + lineSep );
		output.append( "Licensee          : " + getRegisteredTo() + lineSep );
		output.append( "                    " + getLicenseeDetails() + lineSep );
		output.append( "Licensee (admin)  : " + getAdminName() + " <" + getAdminEmail() + ">" + lineSep );
		output.append( "Licensee (tech)   : " + getTechName() + " <" + getTechEmail() + ">" + lineSep );
		// A version value of 0 is printed as "(any)", which matches isValidFor treating a
		// toversion of 0 as open-ended.
		output.append( "Valid for versions: " + ( splitPath( "upcast" ) == 0 ? "(any)" : Utility.makeVersionString( splitPath("upcast") ) )
		               + " to " + ( getToVersion( "upcast" ) == 0 ? "(any)" : Utility.makeVersionString( getToVersion( "upcast" ) ) ) + lineSep );
		output.append( "Distribution scope: " + getProductScope().toString() + lineSep );
		output.append( "User scope        : " + getProductType().toString() + lineSep );
		output.append( "Flags             : " + getFlags( "upcast" ) + lineSep );
		output.append( "Max running time  : " + ( getMaxRunningMinutes() == 0 ? "unlimited" : getMaxRunningMinutes() + " minutes" ) + lineSep );
		output.append( "Signature         : " + getUuid() + lineSep );
		output.append( "References        : " + getReferences().toString() + lineSep );
		output.append( "Features          :" + lineSep );
		// Each listed feature keeps its index in Feature.values(), so the numbers have gaps where
		// a feature has no entry.
		Feature[] features = Feature.values();
		for( i = 0; i < features.length; i++ ) if ( hasEntry( "upcast", features[i].toString() ) )
		{
			// isFeatureActive is false when daysRemaining gives 0, which covers both a past date
			// and an unreadable one; both are shown as expired.
			if ( !isFeatureActive( "upcast", features[i].toString() ) )
				output.append( "  [" + i + "] " + features[i] 
				               + " ( " + getFeatureDetails( features[i] )
				               + ", *EXPIRED* )" +
				               lineSep );
			else
				output.append( "  [" + i + "] " + features[i] 
				               + " ( " + getFeatureDetails( features[i] )
				               + ( isTimeLimited( features[i] ) ? // is time limited?
				                   ", expires in " + getFeatureDaysLeft( features[i] ) + " day(s) )" : // yes:  days remaining
				                   ", perpertual )" ) +           // no:   perpertual
				               lineSep );
		}

		return output.toString();
	}
	

}
