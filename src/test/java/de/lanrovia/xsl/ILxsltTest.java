/*
 * Runs Xalan stylesheets whose ILxslt extension elements and functions compute property values for
 * each element, and calls ExpressionEvaluator directly. Within a stylesheet the calls follow a
 * fixed order: il:start; then, for each element, enterElement, buffered attribute pairs,
 * setBufferedAttributeNameValuePairs and computeAttributeValues before the values are read; then
 * leaveElement; and il:end to close. Nested enterElement calls let a child resolve values against
 * its parent, as bolder does against bold. Computed lengths come out in twips, 20 per point.
 */
package de.lanrovia.xsl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import de.lanrovia.xsl.parser.ExpressionEvaluator;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.transform.Transformer;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.xalan.processor.TransformerFactoryImpl;
import org.junit.jupiter.api.Test;

class ILxsltTest {
    /**
     * The part before the first xsl:template holds the namespace declarations, which
     * transformTemplate reuses.
     */
    private static final String STYLESHEET =
        "<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'"
        + " xmlns:il='xalan://de.lanrovia.xsl.ILxslt' extension-element-prefixes='il'>"
        + "<xsl:template match='/'><il:start/><out><xsl:for-each select='//p'>"
        + "<il:enterElement name='p'/>"
        + "<il:bufferAttributeNameValuePair name='font-size' value='{@size}'/>"
        + "<il:bufferAttributeNameValuePair name='text-indent' value='{@indent}'/>"
        + "<il:bufferAttributeNameValuePair name='color' value='{@color}'/>"
        + "<il:setBufferedAttributeNameValuePairs/><il:computeAttributeValues/>"
        + "<r size='{il:getSingleAttributeValue(\"font-size\")}' indent='{il:getSingleAttributeValue(\"text-indent\")}'"
        + " color='{il:getSingleAttributeValue(\"color\")}' calc='{il:calculate(\"2pt * 3 + 1pt\")}'/>"
        + "<il:leaveElement/></xsl:for-each></out><il:end/></xsl:template></xsl:stylesheet>";

    @Test
    void stylesheetComputesPropertyExpressions() throws Exception {
        Transformer t = new TransformerFactoryImpl().newTransformer(new StreamSource(new StringReader(STYLESHEET)));
        StringWriter out = new StringWriter();
        t.transform(new StreamSource(new StringReader(
                "<doc><p size='1.5em + 2pt' indent='50%' color='rgb(255, 0, 128)'/><p size='inherit' indent='1pt' color='red'/></doc>")),
                new StreamResult(out));
        // medium is 10pt; 1.5em of it plus 2pt; 50% of the 100tw reference of text-indent
        String first = "<r calc=\"140.0tw\" color=\"#ff0080\" indent=\"50.0tw\" size=\"340.0tw\"/>";
        // Second p: inherit takes the 10pt medium, 200tw; 1pt is 20tw; red is #ff0000; calc 2pt *
        // 3 + 1pt is 7pt, 140tw.
        String second = "<r calc=\"140.0tw\" color=\"#ff0000\" indent=\"20.0tw\" size=\"200.0tw\"/>";
        // The XML declaration is removed before comparing.
        assertEquals("<out>" + first + second + "</out>", out.toString().replaceFirst("<\\?xml[^>]*>", ""));
    }

    @Test
    void malformedExpressionsEvaluateToNull() {
        // A trailing operator, an unknown unit and a length plus a string each give null, not an
        // exception.
        assertNull(ExpressionEvaluator.evaluate(new Literal("1pt +"), null));
        assertNull(ExpressionEvaluator.evaluate(new Literal("3foo"), null));
        assertNull(ExpressionEvaluator.evaluate(new Literal("1pt + 'a'"), null));
    }

    @Test
    void spaceHelperShortHexColourAndBolderWeight() throws Exception {
        String out = transformTemplate("<il:start/><il:enterElement name='p'/><il:bufferAttributeNameValuePair name='font-weight'"
            + " value='bold'/><il:setBufferedAttributeNameValuePairs/><il:computeAttributeValues/><il:enterElement name='b'/>"
            + "<il:bufferAttributeNameValuePair name='font-weight' value='bolder'/><il:bufferAttributeNameValuePair name='color'"
            + " value='#f08'/><il:setBufferedAttributeNameValuePairs/><il:computeAttributeValues/><r color='{il:getSingleAttributeValue("
            + "\"color\")}' weight='{il:getSingleAttributeValue(\"font-weight\")}'>[<il:space count='3'/>]</r>"
            + "<il:leaveElement/><il:leaveElement/><il:end/>");
        // bolder under the parent's bold gives 800, #f08 expands to #ff0088, and il:space with
        // count 3 writes three spaces.
        assertEquals("<r weight=\"800\" color=\"#ff0088\">[   ]</r>", out);
    }

    @Test
    void contentWidthInEmResolvesAgainstTheFontSize() throws Exception {
        // content-width in em uses the element's own 12pt font size, not the 10pt medium.
        String out = transformTemplate("<il:start/><il:enterElement name='p'/><il:bufferAttributeNameValuePair name='font-size'"
            + " value='12pt'/><il:bufferAttributeNameValuePair name='content-width' value='2em'/><il:setBufferedAttributeNameValuePairs/>"
            + "<il:computeAttributeValues/><r width='{il:getSingleAttributeValue(\"content-width\")}'/>"
            + "<il:leaveElement/><il:end/>");
        // 2em of 12pt (240tw)
        assertEquals("<r width=\"480.0tw\"/>", out);
    }

    /** runs the stylesheet's declarations with the given body as its root template on an empty document */
    private static String transformTemplate(String body) throws Exception {
        StringWriter out = new StringWriter();
        // The body replaces the whole root template, and the XML declaration is cut from the
        // result.
        new TransformerFactoryImpl().newTransformer(new StreamSource(new StringReader(
                STYLESHEET.substring(0, STYLESHEET.indexOf("<xsl:template")) + "<xsl:template match='/'>" + body + "</xsl:template></xsl:stylesheet>")))
            .transform(new StreamSource(new StringReader("<doc/>")), new StreamResult(out));
        return out.toString().replaceFirst("<\\?xml[^>]*>", "");
    }
}
