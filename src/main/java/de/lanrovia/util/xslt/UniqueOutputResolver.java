/*
 * Resolves Saxon output URIs so that several result documents, each named with a unique marker and
 * a UUID, all map to one real file. The first result for that file writes to it, and any later
 * result for the same file gets a stream that discards its bytes. makeUniqueName builds the marked
 * names, and resolve strips the marker to find the real file. close shuts only the stream that
 * actually opened the file. The resolver returns null for non-file URIs and for names without the
 * marker. pendingResults and writtenFiles are state shared across calls.
 */
package de.lanrovia.util.xslt;

import de.lanrovia.util.Utility;
import de.lanrovia.util.inout.DiskFile;
import de.lanrovia.util.inout.OutputProxy;
import de.lanrovia.util.log.StaticLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.HashSet;

import javax.xml.transform.Result;
import javax.xml.transform.stream.StreamResult;

import net.sf.saxon.OutputURIResolver;
import net.sf.saxon.trans.XPathException;

public class UniqueOutputResolver implements OutputURIResolver{
	
	/**
	 * Shared instance, which is also used by ExtensionFunctions.generateUniqueResultURL to build
	 * names.
	 */
	public static UniqueOutputResolver instance=new UniqueOutputResolver();
	/**
	 * stripUniqueSuffix removes this marker together with everything after it.
	 */
	private static String uniqueMarker="___UC_unique___";
	/**
	 * singleton instance retriever
	 * @return UniqueOutputResolver
	 */
	public static UniqueOutputResolver getInstance(){
		return instance;
	}
	
	
    /**
     * Absorbs the output of each duplicate result for a file that is already taken.
     */
    private class NullOutputStream extends OutputStream {
        @Override
        public void write(int b) throws IOException {}
    }
    
    /**
     * open but not yet closed StreamResults of this UniqueOutputResolver
     */
    private HashMap<String, Result> pendingResults=new HashMap<String,Result>();

    /**
     * real file names that already received their first result
     */
    private HashSet<String> writtenFiles=new HashSet<String>();

    /**
     * unused lock object
     */
    private static Object lock=new Object();
    
    
    public UniqueOutputResolver(){
    	
    }
    
    
    /**
     * resolve a given output description; only file URIs carrying the unique marker are handled,
     * further results for an already open file get a NullOutputStream
     * 
     * @see net.sf.saxon.OutputURIResolver#resolve(java.lang.String, java.lang.String)
     */
    @Override
    public synchronized Result resolve(String href, String base) throws XPathException {
    	Result result=null;
        try {
            URI relative;
            // An empty href means the principal output, which is identified by base.
            if (href.equals("")) {
                if (base==null) {
                    throw new XPathException("The system identifier of the principal output file is unknown");
                }
                relative = new URI(base);
            } else {
            	relative = new URI(href);
            }
            URI absolute;
            if (relative.isAbsolute()) {
            	absolute=relative;
            } else {
                if (base==null) {
                    throw new XPathException("The system identifier of the principal output file is unknown");
                }
                URI baseURI = new URI(base);
                // For example, base file:/out/main.xml with href part.xml plus marker and UUID
                // resolves to file:/out/part.xml plus marker and UUID.
                absolute = baseURI.resolve(href);
            }

            String scheme = absolute.getScheme();
            if (!"file".equals(scheme)) {
                return null;
            }
            String systemId = absolute.toASCIIString();
            String fileName= stripUniqueSuffix(systemId);
            // An unchanged name carries no marker, so this resolver does not handle it.
            if(systemId.equals(fileName)){
            	return null;
            }else{
            	
            	// writtenFiles is never cleared, so even after close a later result for the same
            	// file is discarded and the first content stays.
            	if (pendingResults.containsKey(fileName) || writtenFiles.contains(fileName)){
            		result= new StreamResult(new NullOutputStream());
            		result.setSystemId(systemId);
            	}else{
	                File file = new File(new DiskFile(fileName).toLocalPathString());
	                try {
	                    if (!file.exists()) {
	                    	String parent=file.getParent();
	                    	if(parent!=null){
		                    	File pparent=new File(parent);
		                    	if(pparent!=null){
		                    		if(!pparent.exists()){
		                    			pparent.mkdirs();
		                    		}
		                    	}
		                        file.createNewFile();
	                    	}
	                    }
	                    // The system id keeps the marked name so that close can strip it and find
	                    // the pending entry.
	                    result= new StreamResult(file.toURI().toASCIIString());
	                    result.setSystemId(systemId);
	                    ((StreamResult)result).setOutputStream(new FileOutputStream(new DiskFile(fileName).toLocalPathString()));
	                    pendingResults.put(fileName, result);
	                    writtenFiles.add(fileName);
	                    
	                } catch (IOException err) {
	                    // I/O failures while creating the directories or the file surface as
	                    // XPathException.
	                    throw new XPathException("Failed to create output file " + fileName, err);
	                }
            	}
            	
            }
        } catch (URISyntaxException err) {
            throw new XPathException("Invalid syntax for base URI", err);
        } catch (IllegalArgumentException err) {
            throw new XPathException("Invalid URI syntax", err);
        }
        return result;
    }



	/**
	 * @see net.sf.saxon.OutputURIResolver#close(javax.xml.transform.Result)
	 * 
	 */
	@Override
	public void close(Result result) throws XPathException{
		// only the result that opened the file closes it
		if((result.getSystemId()!=null) && (pendingResults.get(stripUniqueSuffix(result.getSystemId()))==result)){
			// The identity check in the condition above means results carrying a NullOutputStream
			// never reach this close.
			if(result instanceof StreamResult){
				OutputStream os=((StreamResult) result).getOutputStream();
				if(os!=null){
					OutputProxy.close(null, os, StaticLogger.getLogger());
				}
			}
			// The file stays in writtenFiles, so it is not reopened and overwritten.
			pendingResults.remove(stripUniqueSuffix(result.getSystemId()));
		}
	}
	
	/**
	 * add the marker for unique file names
	 * @param baseName the prefix of the name to uniquify
	 * @return String
	 */
	public String makeUniqueName(String baseName){
		// Turns "part.xml" into "part.xml" followed by the marker and a fresh UUID.
		return baseName+uniqueMarker+Utility.generateUUID();
	}
	
	/**
	 * remove filemarker from filename
	 * @param fileName
	 * @return original filename
	 */
	private String stripUniqueSuffix(String fileName){
		// The marker is matched literally, and ".+$" needs at least one character after it, so a
		// name ending in the bare marker is left unchanged.
		return fileName.replaceAll(uniqueMarker+".+$", "");
	}




}
