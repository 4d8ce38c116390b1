package de.lanrovia.security;

import de.lanrovia.util.Preferences;
import de.lanrovia.util.PasswordCodec;
import de.lanrovia.util.Utility;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Calendar;

import javax.crypto.Cipher;
import javax.crypto.SealedObject;

/**
 * A class for upCast license management
 * 
 */

public abstract class LicenseBase extends Preferences {

    /**
     * Set only by subclasses once the signature has been checked; a new or unloaded license stays
     * unverified.
     */
    protected boolean verified = false;

    // RSA public key (X.509 encoded), placeholder
    public final static byte[] rsaPublicKey = {};

    /**
     * Computes an MD5 digest over all license entries except the signature
     * 
     * @returns the digest, or null on failure
     */

    protected byte[] computeDigest() {

        // Values are joined with no separator and in the order findPreferences returns the paths,
        // so the signer must build the digest input the same way for the comparison to match.
        StringBuilder data = new StringBuilder();
        Object[] allPaths = findPreferences( "" ).toArray();

        for ( int i = 0; i < allPaths.length; i++ ) {
            String key = allPaths[i].toString();
            // The signature cannot be part of the data it signs. Keys are full paths, so the
            // comparison uses the built path.
            if ( key.equals( buildPath( "license", "signature" ) ) ) continue; // skip signature
            data.append( getPreferenceAsString( key, "" ) );
        }

        // Any failure yields null, which callers compare against the decrypted signature.
        try { // create MD5 digest
            MessageDigest digest = MessageDigest.getInstance( "MD5" );
            digest.update( data.toString().getBytes( "UTF-8" ) );
            return digest.digest();
        } catch ( Exception e ) {}

        return null;
    }

    /**
     * Decrypt an RSA signature
     * 
     * @param inSignature
     *            the signature to decrypt
     * @returns byte[] the decrypted signature or null on error
     */

    protected byte[] decryptSignature( byte[] inSignature ) {

        // The signature is a serialized SealedObject whose content is the expected digest,
        // unsealed with the RSA public key. Any failure, including malformed bytes, yields null.
        try {
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec( rsaPublicKey );
            KeyFactory keyFactory = KeyFactory.getInstance( "RSA" );
            PublicKey publicKey = keyFactory.generatePublic( keySpec );
            Cipher cipher = Cipher.getInstance( "RSA" );
            cipher.init( Cipher.DECRYPT_MODE, publicKey );
            SealedObject signature = ( SealedObject ) new ObjectInputStream( new ByteArrayInputStream( inSignature ) )
                                     .readObject();
            return ( byte[] ) signature.getObject( cipher );
        } catch ( Exception e ) {}

        return null;
    }

    /**
     * Starts a new license with an empty content
     */

    public LicenseBase() {

        // Each new instance gets a fresh random UUID under license/uuid.
        super( "upcast-license", 2 );
        // assign a fresh license UUID
        setPreference( buildPath( "license", "uuid" ), Utility.generateUUID() );
    }

    /**
     * Return the date when the file was created
     * 
     * @return Calendar calendar object
     */

    public Calendar getCreationDate() {

        // Null when the entry is missing or cannot be parsed.
        try {
            return Utility.parseISODateString( getPreferenceAsString( buildPath( "license", "creationdate" ), null ) );
        } catch ( Exception e ) {}
        
        return null;
    }

    /**
     * Returns the product description
     * 
     * @return String
     */

    public String getDescription() {

        return getPreferenceAsString( buildPath( "license", "description" ), "" );
    }

    /**
     * Returns the license administrator's email
     * 
     * @return String
     */

    public String getAdminEmail() {

        return getPreferenceAsString( buildEntryPath( "licensee", "admin", "email" ), "" );
    }

    /**
     * Returns the license administrator's name
     * 
     * @return String
     */

    public String getAdminName() {

        return getPreferenceAsString( buildEntryPath( "licensee", "admin", "name" ), "" );
    }

    /**
     * Returns the licensee details
     * 
     * @return String
     */

    public String getLicenseeDetails() {

        return getPreferenceAsString( buildPath( "licensee", "details" ), "" );
    }

    /**
     * Returns the party the licence is registered to
     * 
     * @return String
     */

    public String getRegisteredTo() {

        return getPreferenceAsString( buildPath( "licensee", "registerto" ), "" );
    }

    /**
     * Returns the license technician's email
     * 
     * @return String
     */

    public String getTechEmail() {

        return getPreferenceAsString( buildEntryPath( "licensee", "tech", "email" ), "" );
    }

    /**
     * Returns the license technician's name
     * 
     * @return String
     */

    public String getTechName() {

        return getPreferenceAsString( buildEntryPath( "licensee", "tech", "name" ), "" );
    }

    /**
     * Returns -1 if the feature never expires and 0 if it has expired or its data cannot be read.
     * Otherwise it counts the expiry day as well, so a feature that expires today returns 1.
     */
    public int daysRemaining( String inSection, String inEntry ) {
        try {
            Calendar valid_until = getExpiry( inSection, inEntry );
            if ( null == valid_until ) return -1; // does not expire
            Calendar now = Calendar.getInstance();
            int days_remaining = toDayNumber( valid_until ) - toDayNumber( now );
            if ( days_remaining < 0 ) return 0; // is expired
            return days_remaining + 1;
        } catch ( Exception e ) {}
        return 0; // no valid expiration date found
    }

    /**
     * Days since the start of 2000, adding one day for each leap year from 2000 to 2028 that has
     * fully passed. Example: 2001-01-01 gives 1*365 + 1 + 1 = 367, and 2000-12-31 gives 366, so
     * they are one day apart.
     */
    private int toDayNumber( Calendar c ) {
        int days = ( c.get( Calendar.YEAR ) - 2000 ) * 365 + c.get( Calendar.DAY_OF_YEAR );
        if ( c.get( Calendar.YEAR ) > 2000 ) days++;
        if ( c.get( Calendar.YEAR ) > 2004 ) days++;
        if ( c.get( Calendar.YEAR ) > 2008 ) days++;
        if ( c.get( Calendar.YEAR ) > 2012 ) days++;
        if ( c.get( Calendar.YEAR ) > 2016 ) days++;
        if ( c.get( Calendar.YEAR ) > 2020 ) days++;
        if ( c.get( Calendar.YEAR ) > 2024 ) days++;
        if ( c.get( Calendar.YEAR ) > 2028 ) days++;
        return days;
    }

    /**
     * Get a feature's description
     * 
     * @param inSection
     *            license section
     * @param inEntry
     *            license entry
     * @return the description, or null on error
     */

    public String getFeatureDescription( String inSection, String inEntry ) {
        // A missing description gives an empty string; null only comes from an exception.
        try {
            return getPreferenceAsString( buildEntryPath( inSection, inEntry, "description" ), "" );
        } catch ( Exception e ) {}
        return null;
    }

    /**
     * Get a feature's expiration date
     * 
     * @param inSection
     *            license section
     * @param inEntry
     *            license entry
     * @return Calendar if the feature expires, else null
     */

    public Calendar getExpiry( String inSection, String inEntry ) {
        // Both a missing and an unparseable expiry date give null, so callers treat them as
        // non-expiring.
        try {
            String when = getPreferenceAsString( buildEntryPath( inSection, inEntry, "expires" ), "" );
            if ( when.equals( "" ) ) return null; // not expiring
            return Utility.parseISODateString( when );
        } catch ( Exception e ) {}
        return null;
    }

    /**
     * Return a product's minimum version value
     * 
     * @param inSplitPath
     *            the product to check
     * @return int the value
     */

    public int splitPath( String inSplitPath ) {

        // Returns the lower version bound; a missing entry becomes the value of "0.0.0".
        return Utility.makeVersionInt( getPreferenceAsString( buildPath( inSplitPath, "fromversion" ), "0.0.0" ) );
    }

    /**
     * Return a product's maximum version value
     * 
     * @param inSplitPath
     *            the product to check
     * @return int the value
     */

    public int getToVersion( String inSplitPath ) {

        // 0 (from the "0.0.0" default) means no upper bound, see isValidFor.
        return Utility.makeVersionInt( getPreferenceAsString( buildPath( inSplitPath, "toversion" ), "0.0.0" ) );
    }

    /**
     * Return a product's running timeout
     * 
     * @param inSplitPath
     *            the product to check
     * @return int timeout in minutes or 0 for no limit
     */

    public int getTimeout( String inSplitPath ) {

        return getPreferenceAsInt( buildPath( inSplitPath, "timeout" ), 0 );
    }

    /**
     * Return a product's additional flags
     * 
     * @param inSplitPath
     *            the product to check
     * @return String
     */

    public String getFlags( String inSplitPath ) {

        return getPreferenceAsString( buildPath( inSplitPath, "flags" ), "" );
    }

    /**
     * Returns the references
     * 
     * @return ArrayList
     */

    public ArrayList getReferences() {

        return getPreferenceAsArray( buildPath( "license", "references" ), new ArrayList() );
    }

    /**
     * Returns the party which has provided the licence
     * 
     * @return String
     */

    public String getRegistrar() {

        return getPreferenceAsString( buildPath( "license", "registrar" ), "" );
    }

    /**
     * returns a byte array containing the signature, null on failure
     * 
     * @return byte[] RSA signature
     */

    public byte[] getSignature() {

        try {
            // Null if decoding fails, which makes the digest comparison fail.
            return PasswordCodec.decode( getPreferenceAsString( buildPath( "license", "signature" ), "" ) );
        } catch ( Exception e ) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * check, if a feature is valid and not expired
     * 
     * @param inSplitPath
     *            feature to check
     * @param inEntry
     *            name of the feature to check
     * @return true = feature exists and is valid
     */

    public boolean isFeatureActive( String inSplitPath, String inEntry ) {

        // A non-expiring feature (-1) counts as active; only 0 (expired or unreadable) disables
        // it.
        return hasEntry( inSplitPath, inEntry ) && ( daysRemaining( inSplitPath, inEntry ) != 0 );
    }

    /**
     * check, if a feature is present
     * 
     * @param inSplitPath
     *            feature to check
     * @param inEntry
     *            name of the feature to check
     * @return true = feature exists
     */

    public boolean hasEntry( String inSplitPath, String inEntry ) {

        // No trailing separator here, unlike hasSection.
        return findPreferences( buildPath( inSplitPath, inEntry ) ).size() > 0;
    }

    /**
     * create a path string with the separator characters used
     * 
     * @param inName1
     *            first section name
     * @param inName2
     *            second section name
     * @return String path
     */

    protected String buildPath( String inName1, String inName2 ) {

        return inName1 + kPrefpathSeparatorString + inName2;
    }

    /**
     * create an entry path string with the separator characters used
     * 
     * @param inName1
     *            first section name
     * @param inName2
     *            second section name
     * @param inName3
     *            entry name
     * @return String path
     */

    protected String buildEntryPath( String inName1, String inName2, String inName3 ) {

        return inName1 + kPrefpathSeparatorString + inName2 + kPrefpathSeparatorString + inName3;
    }

    /**
     * Return the (random) license UUID
     * 
     * @return String the UUID
     */

    public String getUuid() {

        return getPreferenceAsString( buildPath( "license", "uuid" ), "" );
    }

    /**
     * Checks if the license has some properties from a section
     * 
     * @param inSection
     * @returns true if the license contains properties from a section
     */

    public boolean hasSection( String inSection ) {

        // The trailing separator limits the match to keys inside the section.
        return ( findPreferences( inSection + kPrefpathSeparatorString ).size() > 0 );
    }

    /**
     * checks whether the license of a product covers the given version
     * 
     * @param inSplitPath
     *            product to check
     * @param inVersion
     *            version number to check
     * @return true on success
     */

    public boolean isValidFor( String inSplitPath, int inVersion ) {

        // The lower bound is inclusive and the upper bound exclusive. An upper bound of 0 means
        // any version at or above the lower bound is valid.
        return ( splitPath( inSplitPath ) <= inVersion ) 
                && ( getToVersion( inSplitPath ) == 0 ? true : inVersion < getToVersion( inSplitPath ) );
    }
}
