package de.lanrovia.downcast.rtflib;

import de.lanrovia.util.UpcastException;

import java.io.IOException;
import java.io.Writer;

public class AnnotationElement
        extends Footnote {
    /**
     * These are fallbacks when the constructor receives null.
     */
    String initials   = "ild";
    String authorName = "infinity-loop downCast";

    public AnnotationElement(RtfDocument owner, String initials, String author)
            throws UpcastException {
        super(owner, null);
        if (initials != null) {
            this.initials = initials;
            // Given initials also become the author name unless an author is passed too.
            this.authorName = initials;
        }
        if (author != null)
            this.authorName = author;
    }

    @Override
    protected void init() {
    }

    /**
     * writeElement
     *
     * @param w Writer
     * @param target int
     */
    @Override
    public void writeElement(Writer w, int target) throws UpcastException {
        enterRender();
        RevisionStamp rev = getChangeRevision();
        try {
            // kill last paras end
            Paragraph para = getLastParagraph();
            // Suppresses the end mark of the last paragraph so the annotation does not add an
            // extra paragraph break.
            if (para != null)
                para.markSuppressEnd();

            // write revision & bookmark header
            writeRevision(w, rev, true);
            // If the bookmark start was already written, it is skipped here; the flag is then
            // reset for later elements.
            if (!isBookmarkStarted())
                writeBookmarkMarks(w, target, true);
            setBookmarkStarted(false);

            // write overall header (author etc.)
            openGroup(w);
            writeCommand(w, "atnid");
            writeNamedText(w, initials, 0);
            closeGroup(w);
            openGroup(w);
            writeCommand(w, "atnauthor");
            writeNamedText(w, authorName, 0);
            closeGroup(w);
            // add anchor char if allowed
            if (getFrame().getStringOr(280, "auto").equals("auto")) {
                // write reference
                openGroup(w);
                SelectorStyle css;
                try {
                    // The style name contains a non-breaking space, so a plain space will not
                    // match. Lookup failures count as no style.
                    css = getDocument().getStyleTable().findStyle("annotation\u00A0reference");
                } catch (Exception e1) {
                    css = null;
                }
                if (css != null && css.getDisplayType() == 2)
                    css.writeElement(w, 0);
                writeControlWord(w, "chatn");
                closeGroup(w);
            }

            // write text
            openGroup(w);

            getState().current().setLength(27, 0);
            getState().setLeftIndent(0);
            writeCommand(w, "annotation");

            // close gap of inline reference mark
            if (getFrame().getStringOr(280, "auto").equals("auto")) {
                openGroup(w);
                SelectorStyle css;
                try {
                    css = getDocument().getStyleTable().findStyle("annotation\u00A0reference");
                } catch (Exception e1) {
                    css = null;
                }
                if (css != null && css.getDisplayType() == 2)
                    css.writeElement(w, 0);
                writeControlWord(w, "chatn");
                closeGroup(w);
            }


            // Rechecks the last paragraph, since paragraphs may exist before the children are
            // written.
            para = getLastParagraph();
            if (para != null)
                para.markSuppressEnd();

            writeChildren(w, target);
            closeGroup(w);

            // write bookmark end marks!
            writeBookmarkMarks(w, target, false);

            // write revision footer
            writeRevisionEnd(w, rev, true);
        } catch (IOException io) {
            throw new UpcastException(io);
        }
        // exitRender is skipped when an exception is thrown.
        exitRender();
    }

    /**
     * Identifies this element for the log/exception object
     *
     * @return descriptor name
     */
    @Override
    protected String describe() {
        return "Annotation";
    }

    /**
     * makes certain that the correct paragraph type is created for footnotes
     *
     * @return new Paragraph object.
     */
    @Override
    public Paragraph appendParagraph() throws UpcastException {
        return (Paragraph) addChild(new Paragraph(getDocument()));
    }

    /**
     * makes certain that the correct list type is created for footnotes (inline lists)
     *
     * @return new RtfList object.
     */
    @Override
    public RtfList appendList() throws UpcastException {
        return (RtfList) addChild(new RtfList(getDocument()));
    }

    /**
     * makes certain that the correct table type is created for footnotes
     * (inline tabs)
     *
     * @return new TableElement object.
     */
    @Override
    public TableElement appendTable() throws UpcastException {
        return (TableElement) addChild(new TableElement(getDocument()));
    }

}
