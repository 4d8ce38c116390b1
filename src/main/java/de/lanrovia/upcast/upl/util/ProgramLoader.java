/*
 * Parses UPL source with Parser2 and rejects it with a ParsingException when the parser reports an
 * error. Otherwise it translates the result with ProgramParser into a UplSheet and attaches both
 * breakpoint managers. The two getters read from the parser and translator of the most recent
 * load, so they work only after load has run.
 */
package de.lanrovia.upcast.upl.util;

import de.lanrovia.upcast.upl.parser.ParsingException;
import de.lanrovia.upcast.upl.parser.Parser2;
import de.lanrovia.upcast.upl.parser.PotentialBreakpointManager;
import de.lanrovia.upcast.upl.parser.ProgramParser;
import de.lanrovia.upcast.upl.parser.Token;
import de.lanrovia.upcast.upl.prg.UplSheet;

import javax.xml.transform.URIResolver;

/**
 * loads and translates a UPL program
 */
public class ProgramLoader
{

    Parser2 parser = null;
    ProgramParser translator = null;


    public ProgramLoader()
    {
    }

    public UplSheet load(String sourceText, String sourceName, URIResolver resolver, Context globalContext) throws ParsingException
    {
        UplSheet prg = null;

        parser = new Parser2(sourceText,sourceName,resolver,globalContext);

        // syntactic error?
        if (parser.hasError()) {
            Token tok = parser.getErrorToken();
            // A syntax error is reported with code 5 and the error token's detail, before any
            // translation.
            throw new ParsingException(5,tok,tok.getDetail());
        }

        translator = new ProgramParser(parser);
        prg = translator.parse();

        prg.setBreakpointManager(getBreakpointManager());
        prg.setPotentialBreakpointManager(getPotentialBreakpointManager());

        return prg;
    }



    public BreakpointManager getBreakpointManager()
    {
        return parser.getScanner().getBreakpointManager();
    }

    public PotentialBreakpointManager getPotentialBreakpointManager()
    {
        return translator.getPotentialBreakpointManager();
    }


}
