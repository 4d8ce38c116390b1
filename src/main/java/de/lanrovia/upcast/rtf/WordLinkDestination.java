/*
 * Reads a group whose text is either a WordLink status marker or an anchor name. Character tokens
 * go into text instead of the body, and every other token goes through RTFBodyDest. When the
 * closing token makes the base class end the group, the gathered text is checked against the known
 * marker prefixes. Markers are logged and noted as importer comments; any other text becomes an
 * internal target element, with the text as its id, sent to the tree builder.
 */
package de.lanrovia.upcast.rtf;

import de.lanrovia.msg.Msg;
import de.lanrovia.upcast.modules.impl.RTFImporter;
import de.lanrovia.util.UpcastException;

import org.w3c.dom.Element;

public class WordLinkDestination extends RTFBodyDest
{
  /**
   * Every character token lands here, including those of nested groups.
   */
  protected StringBuffer text = new StringBuffer();
  
  protected WordLinkDestination(RTFImporter importer)
  {
    super( importer);
  }

  /**
   * @see de.lanrovia.upcast.rtf.RTFBodyDest#processToken(de.lanrovia.upcast.rtf.RTFToken)
   */
  @Override
  public boolean processToken(RTFToken t) throws UpcastException
  {
    switch (t.getType())
    {
      case 3:
      case 6:
      {
        text.append((char)t.getValue());
        break;
      }
      default: // defer to standard handling
      {
        if (t.getType() == 5)
        {
          // The collected text is used only when the base class reports the group finished;
          // otherwise the break keeps this destination active.
          if (!super.processToken(t))
          {
            if(!handleWordLinkComment(text.toString()))
            {

            
              Element el = getDoc().createElement(
                "http://www.vendor.example/namespace/2006/upcast-internal",
                 "target"
              );
              
              getDoc().setInternalAttribute(el, "id", text.toString());
              // Marker text never produces a target, since handleWordLinkComment returns true for
              // any recognised prefix.
              getTreeBuilder().tell(33, el);
            }
            return false;
          }
        }
        else if (t.getType() == 340)
        {
          // Resetting to 0 and then feeding a synthetic open token lets the base class open the
          // group from depth 0.
          nestingLevel = 0; // faking open token
          super.processToken(new RTFToken(4,1));
          
          // Written after the synthetic open token, on the style the base class then reports as
          // current.
          getCurrentStyle().putInt(
            getCurrentStyle().getCharacterMap(),
            "_CHRcpg",
            getImporter().getDefaultEncoding()
          );
        }
        else
          return super.processToken(t);

        break;
      }  
    }
    return true;
  }
  
  /**
   * Returns true for any text that starts with one of the five prefixes, even when the rest is
   * none of start, ok or error; for the four doc2rtf prefixes such text is then neither logged nor
   * commented. Example: ilgw_doc2rtfPages_ok logs at info level, adds a comment and returns true,
   * while ilgw_usedWordBuild_ followed by a build number and spaces logs the trimmed number.
   */
  private boolean handleWordLinkComment(String s)
  {
    final String USED_WORDBUILD = "ilgw_usedWordBuild_";
    final String DOC2RTF_PREMACRO = "ilgw_doc2rtfPremacro_";
    final String DOC2RTF_PAGES = "ilgw_doc2rtfPages_";
    final String DOC2RTF_LINES = "ilgw_doc2rtfLines_";
    final String DOC2RTF_UPDATE = "ilgw_doc2rtfUpdate_";

    boolean ret = false;

    if (s.startsWith(USED_WORDBUILD))
    {
      getLogger().verbose("WordLink: document was preprocessed using MS Word Build "
        + s.substring(USED_WORDBUILD.length()).trim());
      ret = true;
    }
    else if (s.startsWith(DOC2RTF_PREMACRO))
    {
      String ws = s.substring(DOC2RTF_PREMACRO.length());
      if (ws.equals("start"))
      {
        getLogger().verbose("WordLink: custom preprocessing macro execution was started");
      }
      else if (ws.equals("ok"))
      {
        getLogger().info("WordLink: custom preprocessing macro 'il_premacro' execution was completed successfully");
        getImporter().addComment("WordLink: custom preprocessing macro 'il_premacro' execution was performed successfully on original source");
      }
      else if (ws.equals("error"))
      {
        // Error results log a message from Msg and add a comment starting with #ERROR; start
        // results are only logged at verbose level.
        getLogger().message(Msg.kWordLinkPremacroError, null);
        getImporter().addComment("#ERROR WordLink: error during execution of custom preprocessing macro 'il_premacro'");
      }
      ret = true;
    }
    else if (s.startsWith(DOC2RTF_PAGES))
    {
      String ws = s.substring(DOC2RTF_PAGES.length());
      if (ws.equals("start"))
      {
        getLogger().verbose("WordLink: inserting layout flow pagebreak markers started");
      }
      else if (ws.equals("ok"))
      {
        getLogger().info("WordLink: inserted layout flow pagebreak markers successfully");
        getImporter().addComment("WordLink: inserted layout flow pagebreak markers successfully");
      }
      else if (ws.equals("error"))
      {
        getLogger().message(Msg.kWordLinkPagebreakMarkerError, null);
        getImporter().addComment("#ERROR WordLink: error during inserting of layout flow pagebreak markers");
      }
      ret = true;
    }
    else if (s.startsWith(DOC2RTF_LINES))
    {
      String ws = s.substring(DOC2RTF_LINES.length());
      if (ws.equals("start"))
      {
        getLogger().verbose("WordLink: inserting layout flow linebreak markers started");
      }
      else if (ws.equals("ok"))
      {
        getLogger().info("WordLink: inserted layout flow linebreak markers successfully");
        getImporter().addComment("WordLink: inserted layout flow linebreak markers successfully");
      }
      else if (ws.equals("error"))
      {
        getLogger().message(Msg.kWordLinkLinebreakMarkerError, null);
        getImporter().addComment("#ERROR WordLink: error during inserting of layout flow linebreak markers");
      }
      ret = true;
    }
    else if (s.startsWith(DOC2RTF_UPDATE))
    {
      String ws = s.substring(DOC2RTF_UPDATE.length());
      if (ws.equals("start"))
      {
        getLogger().verbose("WordLink: updating fields started");
      }
      else if (ws.equals("ok"))
      {
        getLogger().info("WordLink: fields updated successfully");
        getImporter().addComment("WordLink: fields have been updated successfully");
      }
      else if (ws.equals("error"))
      {
        getLogger().message(Msg.kWordLinkFieldUpdateError, null);
        getImporter().addComment("#ERROR WordLink: error during updating fields");
      }
      ret = true;
    }
    return ret;
  }
}
