package de.lanrovia.upcast.treeprocess;

import de.lanrovia.upcast.Pipeline;
import de.lanrovia.upcast.core.UpcastDocument;
import de.lanrovia.upcast.modules.impl.RTFImporter;
import de.lanrovia.util.UpcastException;
import de.lanrovia.util.inout.DiskFile;
import de.lanrovia.util.inout.OutputProxy;
import de.lanrovia.util.log.LogSource;
import de.lanrovia.util.markup.XMLTools;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Base for a depth-first walk over the internal DOM. Subclasses implement processNode and call
 * processChildren to descend. Nodes they do not descend into are skipped.
 */
public abstract class TreeProcessor {

    protected Pipeline pipeline = null;
    protected RTFImporter importer = null;
    protected UpcastDocument document = null;
    private LogSource logger = null;

    public TreeProcessor(Pipeline p, RTFImporter thisimp, UpcastDocument xml) {
        super();
        this.pipeline = p;
        this.importer = thisimp;
        this.document = xml;
        // The logger comes from the importer, so a processor cannot be built without one.
        this.logger = this.importer.getLogger();
    }

    /**
     * This method starts the treeprocessor on the root element of the document.
     *
     * @return always true
     */
    public boolean run() throws UpcastException {
        // An empty document is only logged, and true is still returned.
        Element rootelement = this.document.getRootElement();
        if (rootelement != null) {
            this.processNode(rootelement);
        } else {
            this.getLogger().debug("cannot run treeprocessor on document (it is empty)");
        }
        return true;
    }

    protected abstract void processNode(Node node) throws UpcastException;


    protected void processChildren(Node parent) throws UpcastException {
        if (!parent.hasChildNodes()) {
            return;
        }
        Node child = parent.getFirstChild();
        while (child != null) {

            // the call to processNode might remove the processed child from its parent
            Node nextChild = child.getNextSibling();

            processNode(child);

            // the current child was removed from parent during the recursion,
            // therefore the previously remembered sibling must be processed now
            if (child.getParentNode() == null) {
                child = nextChild;
            } else {
                // A child that was moved under another parent keeps a non-null parent, so the walk
                // continues from its next sibling in its new place.
                child = child.getNextSibling();
            }
        }
    }

    public RTFImporter getImporter() {
        return this.importer;
    }

    public Pipeline getPipeline() {
        return this.pipeline;
    }

    public Document getDocument() {
        return this.document.getDocument();
    }

    public UpcastDocument getUpcastDocument() {
        return this.document;
    }

    /**
     * Writes out the internal XML representation.
     *
     * @param filepath the complete path where to write the internal XML
     */
    protected void writeDocument(String filepath) {
        try {
            // Failures are only printed to standard error. The caller is not informed.
            XMLTools.serializeInternalDOM(getDocument(), new OutputProxy(new DiskFile(filepath)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final LogSource getLogger() {
        return this.logger;
    }

}
