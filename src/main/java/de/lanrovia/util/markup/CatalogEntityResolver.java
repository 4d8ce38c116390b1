package de.lanrovia.util.markup;

import de.lanrovia.msg.Msg;
import de.lanrovia.upcast.Pipeline;
import de.lanrovia.util.inout.DiskFile;
import de.lanrovia.util.inout.InputProxy;
import de.lanrovia.util.log.LogSource;

import java.io.IOException;
import java.io.Reader;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.stream.StreamSource;

import org.apache.xml.resolver.Catalog;
import org.apache.xml.resolver.CatalogManager;
import org.apache.xml.resolver.tools.CatalogResolver;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.ext.EntityResolver2;

/**
 * An {@link EntityResolver} based on a given set of XML catalog files.
 */
public class CatalogEntityResolver
	extends CatalogResolver
	implements EntityResolver, EntityResolver2 {

	/**
	 * Reference object to the logging system.
	 */
	protected LogSource logger;

	static {

		/*
		 * set system properties for Apache Commons catalog system:
		 * - ignore missing catalog files
		 * - don't use static catalogs
		 */
		System.setProperty("xml.catalog.ignoreMissing", "yes");
		// These properties are set once, when the class loads, before any catalog manager reads
		// them.
		System.setProperty("xml.catalog.staticCatalog", "no");		
	}

	/**
	 * The set of catalog definitions which is - in addition to the
	 * system catalogs - used to resolve entities and URIs.
	 */
	private ArrayList catalogFiles = null;

	
	/**
	 * The external subset returned by {@link #getExternalSubset(String, String)};
	 * set via {@link #setExternalSubset(InputProxy, boolean)}.
	 */
	private InputProxy pendingSubset = null;
	
	/**
	 * Whether the pending external subset is to be returned when the parser
	 * asks for the {@code [dtd]} entity.
	 */
	private boolean useExternalSubset = false;

	/**
	 * Constructs a new {@code CatalogEntityResolver} instance.
	 *
	 * @param parentPipeline the calling {@link Pipeline} instance
	 */
	public CatalogEntityResolver(Pipeline parentPipeline) {
		logger = parentPipeline.getLogger();
	}

	/**
	 * Constructs a new {@code CatalogEntityResolver} instance.
	 *
	 * @param parentLogger the {@link LogSource} instance to use for logging
	 */
	public CatalogEntityResolver(LogSource parentLogger) {
		logger = parentLogger;
	}

	/**
	 * Returns the stored list itself, not a copy; callers that modify it change this resolver's
	 * state.
	 */
	public ArrayList getCatalogFiles() {
		return catalogFiles;
	} // method getCatalogFiles

	public void setCatalogFiles(ArrayList newCatalogFiles) {

		catalogFiles = newCatalogFiles;
		
		// A null argument still reloads the system catalogs, using an empty list.
		if (catalogFiles == null) catalogFiles = new ArrayList();
			
		/*
		 * configure the shared catalog manager: no static catalog,
		 * ignore missing properties
		 */
		CatalogManager.getStaticManager().setUseStaticCatalog(false);
		// The static manager is shared by the whole VM, so these settings affect every resolver
		// that uses it.
		CatalogManager.getStaticManager().setIgnoreMissingProperties(true);
		
		/*
		 * load the system catalogs, then parse the given catalog files
		 */
		try {
	 	  Catalog cat = getCatalog(); 

		  cat.loadSystemCatalogs();

		  // Each file is parsed on its own, so one bad catalog is logged as a warning and does not
		  // stop the rest.
		  if (newCatalogFiles != null) for (int idx = 0 ; idx < newCatalogFiles.size() ; idx++) {
		  		try {
		  			// Entries may be any object; toString() gives the path, and list entries can
		  			// be Strings or InputProxy instances.
		  			cat.parseCatalog(new URL((new DiskFile(newCatalogFiles.get(idx).toString())).toURLString()));
		  			logger.info("adding '" + newCatalogFiles.get(idx) + 
		  					"' to catalog files being evaluated");
		  		} 	catch (Exception exp) {
		  			logger.warn("error while parsing catalog file '" + newCatalogFiles.get(idx).toString() + 
		  					"': " + exp.getMessage());
		  		}
		  	}
		} catch (Exception exp) {
			logger.error("error while setting up catalog system" ,  exp);
		}
	} // method setCatalogFiles

	/**
	 * Synchronized because it reads, changes and reinstalls the shared list; setCatalogFiles
	 * itself is not synchronized.
	 */
	public synchronized void addCatalogFile(String catalogLocation) {
		
		ArrayList fileList = getCatalogFiles();
		if (fileList == null) fileList = new ArrayList();
		
		/*
		 * resolve parameter to proxy filename
		 */
		String proxyName = (new DiskFile(catalogLocation)).toURLString().intern();
		
		if (!fileList.contains(proxyName)) {
			try {
				InputProxy proxy = new InputProxy(proxyName);
				fileList.add(proxy);
			} catch (Exception exp) {
				logger.message(Msg.kException , "exception while creating InputProxy from catalog location " + proxyName , exp);
			}
			// Reinstalling the list parses again every file in it, together with the system
			// catalogs.
			setCatalogFiles(fileList);
		}
	}

	/* (non-Javadoc)
	 * @see org.apache.xml.resolver.tools.CatalogResolver#resolve(java.lang.String, java.lang.String)
	 */
	public Source resolve(String href, String base) throws TransformerException {
		
		Source result;
		
		logger.verbose("URIResolver(" + getClass().getCanonicalName() + "): trying to resolve {0} against base {1}" , href , base);
    try {
    	/*
			 * normalize "jar:" references to URL form; sources located inside
			 * a jar are delivered as streams.
			 */
			if (href.startsWith("jar:")) href = new DiskFile(href).toURLString();
			result = super.resolve(href, base);
			logger.verbose("...resolved to: {0}" , result.getSystemId());
			// Results that point inside a jar are reopened as byte streams, keeping the system id
			// for relative resolution.
			if (result.getSystemId().startsWith("jar:!") || result.getSystemId().startsWith("jar:file:!"))
				result = new StreamSource(new InputProxy(result.getSystemId()).getByteStream() , result.getSystemId());
    } catch (Exception exp) {
    	logger.verbose("...throwing exception: " , exp.toString());
    	// Every failure, including a null result, is wrapped as a TransformerException for the
    	// transformer.
    	throw new TransformerException(exp);
    }
    
		return result;
	}

	public InputSource resolveEntity(String publicId, String systemId) {
		
		InputSource result = null;
		
		logger.verbose("EntityResolver(" + getClass().getCanonicalName() + "): trying to resolve (PUB={0}, SYS={1})" , publicId , systemId);
		// Returns null when the catalogs have no mapping, which tells the parser to use its
		// default resolution.
		result = super.resolveEntity(publicId , systemId);
		logger.verbose("...resolved to {0}" , result == null ? "(null)" : result.getSystemId());
		
		return result;
	}

	public InputSource getExternalSubset(String name, String baseURI)
			throws SAXException, IOException {

		/*
		 * check for a valid, set pending subset
		 */
		if (pendingSubset == null) return null;

		/* 
		 * obtain a reader set up on the pending subset's stream,
		 * create an InputSource instance with this reader,
		 * and return the InputSource instance
		 */
		Reader pendingSubsetReader = pendingSubset.getCharacterStream();

		// A subset that cannot be read fails parsing outright instead of being silently ignored.
		if (pendingSubsetReader == null)
			throw new IOException("could not read external subset from: " + pendingSubset.toString());

		InputSource result = new InputSource(pendingSubsetReader);
		result.setPublicId(pendingSubset.getPublicId());
		result.setSystemId(pendingSubset.getSystemId());
		return result;
	}

	/**
	 * Set the pendingSubset and useExternalSubset fields of the current
	 * CatalogEntityResolver instance to the values passed in. The former value
	 * of the pendingSubset field is returned.
	 *
	 * @param newPendingSubset an InputProxy instance used describe an external
	 *  DTD / schema specification
	 * @param newUseExternalSubset whether the pending subset is to be used
	 * @return the former pending subset
	 */
	public InputProxy setExternalSubset(InputProxy newPendingSubset,
																			boolean newUseExternalSubset) {

		// The previous subset is returned so that callers can restore it after a nested parse.
		InputProxy result = pendingSubset;

		pendingSubset = newPendingSubset;
		useExternalSubset = newUseExternalSubset;
		return result;
	}

	/**
	 * Get the useExternalSubset field of the current CatalogEntityResolver
	 * instance.
	 *
	 * @return the useExternalSubset field of the current CatalogEntityResolver
	 * instance
	 */
	public final boolean isUseExternalSubset() {
		return useExternalSubset;
	}

	/**
	 * Resolves the entity specified by the given parameters to an InputSource
	 * instance. For the {@code [dtd]} entity, the pending external subset is
	 * returned if one is set and its use is enabled. Otherwise the catalogs
	 * are consulted; if they do not resolve the entity, the system id is
	 * resolved against the base URI.
	 */
	public InputSource resolveEntity(String name, String publicId,
			String baseURI, String systemId) throws SAXException, IOException {

		/*
		 * special handling of external subsets
		 */
		if ("[dtd]".equals(name) && pendingSubset != null && useExternalSubset) {
			return getExternalSubset(name , baseURI);
		}

		InputSource result = null;
		
		result = resolveEntity(publicId , systemId);
		// An id not in the catalogs is resolved against the directory of the base URI.
		if (result == null) {
			result = new InputSource(DiskFile.calcAbsolutePath(
					(new DiskFile(baseURI)).getPathOnly().toURLString() , 
					(new DiskFile(systemId)).toURLString()));
		}
		return result;
	}
	
	public void setDebugLevel(int newDebugLevel) {
		
		// Changes the debug level on the catalog manager that this resolver's catalog uses.
		getCatalog().getCatalogManager().debug.setDebug(newDebugLevel);
	}
}
