/*
 * Draws a book title onto a template image and saves the result as a PNG, reporting the outcome as
 * a status string that starts with the INFO, WARNING or ERROR prefix instead of throwing.
 * renderCoverImage takes its font from a font file or an installed family, wraps the title by
 * pixel width with a LineBreakMeasurer, caps the line count and adds an ellipsis when text is cut.
 * createCoverImage wraps the title into word lines by character count and draws them with a fixed
 * size and position, the last line ending on a fixed baseline. main runs renderCoverImage on
 * sample values.
 */
package de.lanrovia.util.graphics;

import de.lanrovia.util.inout.DiskFile;
import de.lanrovia.util.style.val.CSSColorValue;
import de.lanrovia.util.style.val.CSSValue;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.image.BufferedImage;
import java.io.File;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

public class CoverImageGenerator {

	/**
	 * Callers get these prefixed strings back rather than exceptions, so the prefix is what tells
	 * success from warning or failure.
	 */
	private static String infoPrefix    = "INFO: ";
    private static String warningPrefix = "WARNING: ";
    private static String errorPrefix   = "ERROR: ";
	
    /**
     * Positions, widths, size and spacing are pixel values, bookTitleFontMaxLines is a line count,
     * and bookTitleFontTracking goes to TextAttribute.TRACKING; with bookTitleFontBottomUp the top
     * position becomes the baseline of the last drawn line instead of the first.
     */
    public static String renderCoverImage(String template_image_path, String output_image_path, String bookTitle, Double bookTitleFontLeftPosition, Double bookTitleFontTopPosition, Boolean bookTitleFontBottomUp, Double bookTitleFontLineMaxWidth, String bookTitleFontPath, Double bookTitleFontSize, Double bookTitleFontMaxLines, Double bookTitleFontLineSpacing, Double bookTitleFontTracking, String bookTitleFontColor) {

    	String retVal = null;
    	
        // The same map feeds font creation, the AttributedString and the ellipsis layout, so title
        // and ellipsis are shaped with one size, tracking, kerning and ligature setting.
        Map<TextAttribute, Object> attributes = new HashMap<>();
        Font font = null;
        
        
     		// Define attributes for font alteration
     	attributes.put(TextAttribute.SIZE, bookTitleFontSize);
        attributes.put(TextAttribute.WEIGHT, TextAttribute.WEIGHT_REGULAR);
        attributes.put(TextAttribute.KERNING, TextAttribute.KERNING_ON);
        attributes.put(TextAttribute.LIGATURES, TextAttribute.LIGATURES_ON);
        attributes.put(TextAttribute.TRACKING, bookTitleFontTracking);
        
      	// A path that is not an existing file is taken as a font family name and must match an
      	// installed family exactly; an existing file is tried as TrueType first and, if that
      	// throws, as Type 1.
      	if (!new DiskFile(bookTitleFontPath).exists()) {
      			// if is no file then it's interpreted as a font name
      	
	       		// get all available font names
	       	boolean fontFound = false;
	       	GraphicsEnvironment e = GraphicsEnvironment.getLocalGraphicsEnvironment(); 
	       	String[] fontNames = e.getAvailableFontFamilyNames();
	      	for (String s: fontNames)
	       		if (s.equals(bookTitleFontPath)) {
	     				fontFound = true;
	       			break;
	       		}

	      	if (!fontFound) { 
	       		retVal = errorPrefix+"font '"+bookTitleFontPath+"' not available on this system";
	       	}
	       	
	       		// get the font
	  			attributes.put(TextAttribute.FAMILY, bookTitleFontPath);
	  			font = Font.getFont(attributes);
       	} else {	
       		
       			// if is a file then it's interpreted as a font file location
       		try {
       			File fontFile = new DiskFile(bookTitleFontPath).getFile();
       			font = Font.createFont(Font.TRUETYPE_FONT, fontFile);
       			font = font.deriveFont(attributes);
       		} catch (Exception ex) {
       			try {
       				File fontFile = new DiskFile(bookTitleFontPath).getFile();
       				font = Font.createFont(Font.TYPE1_FONT, fontFile);
   	     				font = font.deriveFont(attributes);
   					} catch (Exception ex2) {
   						retVal = errorPrefix+"font file '"+bookTitleFontPath+"' could not be read: "+ex2.toString();;
   					}
       		}
       	} 
       	
        // Any font error stops here, before the template is read or anything is written.
        if (retVal != null) return retVal;

        // With the resolved font in the map, it takes precedence over the separate size and family
        // entries when the string and the ellipsis layout are measured.
        attributes.put(TextAttribute.FONT, font);
        
        	// cleanup the title
        bookTitle = bookTitle.trim();
        	
   			// create attributed string
        AttributedString as = new AttributedString(bookTitle,attributes);

        
        try {
           	DiskFile templateFile = new DiskFile(template_image_path);
            if (!templateFile.exists()) {
            	return errorPrefix+"template file '"+template_image_path+"' does not exist";
            }
            
            BufferedImage img = ImageIO.read(templateFile.getFile());
        	Graphics2D g2 = img.createGraphics();
        	
        	CSSColorValue color = CSSValue.createColor(bookTitleFontColor);
        	
	   			// store lines
        	ArrayList<TextLayout> lS = new ArrayList<>();
        	
	        	 // set default value: there are no extra lines
    			boolean extraLinesExist = false;        	
        	
   					// set some rendering attributes
            g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g2.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
            g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
            g2.setFont(font);
            
            		// set color
            g2.setColor(new Color(color.red(), color.green(), color.blue(), (int)(color.alpha() *255)));
            
        	        	
	        	// x is moved to the right edge of each drawn line, so after the loop it marks
	        	// where the ellipsis goes.
	        	int origX = bookTitleFontLeftPosition.intValue();
	        	int x = origX; // reset position
	        	
	        	Double dy = bookTitleFontTopPosition;
	        	
	        		// ellipsis for multi line rendering
	        	String ellipsis = "\u2026";
	        	
            int curLine = 0;        
	            
    				// Ask the LineBreakMeasurer for a TextLayout every time the
	    			// nextLayout method is called.
		    		
		    		// Get the iterator, begin, end and FontRenderContext
	    	    AttributedCharacterIterator paragraph = as.getIterator();
	    	    int paragraphStart = paragraph.getBeginIndex();
	    	    int paragraphEnd = paragraph.getEndIndex();
	    	    FontRenderContext frc = g2.getFontRenderContext();
	    	    
	    	    	// Create a new LineBreakMeasurer
	    	    LineBreakMeasurer lineMeasurer = new LineBreakMeasurer(paragraph, frc);
	    	    lineMeasurer.setPosition(paragraphStart);
	    
	    	    float widthOfAdditionalChar = 0;	    	    
	    	   	// The ellipsis width is measured once, up front, so the last allowed line can be
	    	   	// shortened by it.
	    	   	TextLayout additionalChar = new TextLayout(ellipsis, attributes, frc);
	   			widthOfAdditionalChar = additionalChar.getVisibleAdvance();
	    	  			    						
	      		// The whole title is broken into layouts, even past the line limit; the surplus is
	      		// only counted, never drawn.
	      		while (lineMeasurer.getPosition() < paragraphEnd) {
	        	    			
	          		curLine++;

	  					TextLayout layout = null;

            		double maxWidthToUse = bookTitleFontLineMaxWidth.doubleValue()-(curLine == bookTitleFontMaxLines.doubleValue() ? widthOfAdditionalChar : 0.0F);
            		float drawingWidth =  (float)(maxWidthToUse);
  						layout = lineMeasurer.nextLayout(drawingWidth);

  						lS.add(layout);
	      		}
	            
	            // Bottom-up, the first baseline moves up one spacing per further drawn line: top
	            // 1600, spacing 120 and 3 lines give 1600 − 2·120 = 1360, so baselines fall at
	            // 1360, 1480 and 1600; with 6 layouts and a limit of 4 it is 1240.
	            int y = bookTitleFontBottomUp ? (int)(dy-(Math.min(lS.size(),(double)bookTitleFontMaxLines)-1)*bookTitleFontLineSpacing.doubleValue()) : bookTitleFontTopPosition.intValue();
	            
	            boolean bExtraLinesExist = lS.size()>bookTitleFontMaxLines;
	            extraLinesExist = bExtraLinesExist;
	            		// draw all lines
  	      	double maxLinesToRender = Math.min(lS.size(),bookTitleFontMaxLines.doubleValue());
  	      	for (int i=0; i<maxLinesToRender; i++) {
  	          	TextLayout layout = lS.get(i);
  	          	layout.draw(g2, origX, y);
  	            x = origX+(int)layout.getVisibleAdvance();

  	            y += bookTitleFontLineSpacing;
            }
            
            if (bExtraLinesExist) {
             	// After the loop y sits one spacing below the last drawn line, so subtracting the
             	// spacing puts the ellipsis on that line's baseline, right after its visible text.
             	additionalChar.draw(g2, x, y-(int)(double)bookTitleFontLineSpacing);
            }  

             // write to disk
          DiskFile targetFile = new DiskFile(output_image_path);
         	// When DiskFile.create(true) reports failure, nothing is written and an error status
         	// is returned.
         	if (!targetFile.create(true)) {
         	 	retVal = "ERROR: target file '"+output_image_path+"' can not be created";
         	} else {
         			File f = targetFile.getFile();

					  // Takes the first registered PNG writer; the stream is flushed and closed
					  // before the writer is disposed so the file is complete.
					  ImageWriter imageWriter = ImageIO.getImageWritersByFormatName("png").next();
				    ImageOutputStream ios = ImageIO.createImageOutputStream(f);
				    imageWriter.setOutput(ios);
				    imageWriter.getDefaultWriteParam();
				    imageWriter.write(img);
				    ios.flush();
				    ios.close();
				    imageWriter.dispose();
				    img = null; f = null;
         	}
        } catch (Exception ex) {
            ex.printStackTrace(System.err);
            retVal = errorPrefix+ex.getMessage();
        }

        if (retVal == null) {
        	retVal = infoPrefix+"ok";
        }
        
      	return retVal;
    }



    
    /**
     * TITLE_MAX_CHARS_PER_LINE limits characters, not pixels; font size, line spacing and position
     * are the fixed values below. Returns INFO ok, a WARNING naming overlong lines, or an ERROR.
     */
    public static String createCoverImage(String template_image_path, String output_image_path, String fontName, String bookTitle, Double TITLE_MAX_LINES, Double TITLE_MAX_CHARS_PER_LINE) {
    	
    	  	String retVal = null;
        
        int FONT_SIZE = 112; 
        int TITLE_LINE_SPACING = 118;
        int BOOK_TITLE_LEFT_POS = 146;
        int BOOK_TITLE_TOP_POS =  1473;
         
      	bookTitle = bookTitle.trim();
     	
      	
      	int bookTitleLength = bookTitle.length();
      	
      		// prepare the title
      	List<String> words = new Vector<>();
      	String nextWord = "";
      	
      		// calculate words
      	boolean newWord = false;
      	// Splits on Character.isSpaceChar: each space closes the current word, so consecutive
      	// spaces add empty words, and the last character also closes one so the final word is
      	// kept.
      	for (int i=0;i<bookTitleLength;i++) {
      		
      		char nextChar = bookTitle.charAt(i);
      		
      		if (Character.isSpaceChar(nextChar)) {
      			// a word delimiter found
      			newWord = true;
      		} else {
      			// a word non-delimiter found
      			nextWord += nextChar;
      		}
      		
      			// the last word in the title
      		if (i == (bookTitleLength-1))
      			newWord = true;
      			
      			// add new Word
      		if (newWord) {
      			words.add(nextWord);
      			newWord = false;
      			nextWord = "";
      		}
      	}
      	
    
      	Iterator<String> wordIter = words.iterator();
      	String word = wordIter.hasNext() ? wordIter.next() : null;
      	String line = "";
      	List<String> lines = new Vector<>();
      	
      	while (word != null) {
      	
      		boolean removeWord = false;
      		
      			// chars the word adds to the line, taking space as additional char into account
      		int wordLength = line.length()==0 ? word.length() : 1 + word.length();
      		
      		// True while the current line is not yet the last allowed one: with TITLE_MAX_LINES 3,
      		// until two lines are finished.
      		if (lines.size() != TITLE_MAX_LINES-1) {
      			
      			if (line.length()==0) {
      					// an empty line always takes the word
      				line = word;
      			} else if ((line.length() + wordLength) <= TITLE_MAX_CHARS_PER_LINE) {
      				line += " "+word;
      			} else {
      				
      					// cut line
      				lines.add(line);
      				
      					// reset line
       				line = "";
       				// The same word is tried again on the now empty line, which always accepts it,
       				// so a word longer than the limit gets a line of its own.
       				continue;
      			}

      		} else {
      			
      				// last allowed line: keep room for the ellipsis if more words follow
      			if (wordIter.hasNext())
      				wordLength++;
      			
      			if (!((line.length() + wordLength) <= TITLE_MAX_CHARS_PER_LINE)) {
      				line += "\u2026";
      				break;
      			}
      			
      			if (line.length()!=0)
      				line += " ";
      			line += word;
      		}
      		
        		// set next word
      		if (wordIter.hasNext())
      			word = wordIter.next();
      		else
      			word = null;

      	}
      		
      		// add the last line
      	if (!line.toString().equals(""))
   			lines.add(line); 

        // BOOK TITLE
        try {

            DiskFile templateFile = new DiskFile(template_image_path);
            if (!templateFile.exists()) {
                retVal = "ERROR: template file '"+template_image_path+"' does not exist";
            } else {
						BufferedImage img = ImageIO.read(templateFile.getFile());
				      Graphics2D g2 = img.createGraphics();
	      			
	      			// check if wanted font is available
	      		boolean fontAvailable = false;
	      		// Only installed families are accepted, and fontName must match one exactly.
	      		GraphicsEnvironment e = GraphicsEnvironment.getLocalGraphicsEnvironment(); 
	      		String fontNames[] = e.getAvailableFontFamilyNames();
	      		for (String f: fontNames)
	      			if (f.equals(fontName)) {
	          			fontAvailable =  true;
	          			break;
	      			}
	      		
	      		if (!fontAvailable) { 
	      			retVal = errorPrefix+"font '"+fontName+"' not available";
	      		} else {
	      			
	      				// set font information
	   	        Font font = new Font(fontName , Font.PLAIN, FONT_SIZE);
	   	        g2.setFont(font);
	   	        g2.setPaint(Color.BLACK); 
	   	        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
	 	            
		          	// iterate title lines
   		         int lC = 0;
		          for (String l: lines) {

		          		// increase line counter
		          	lC++;
  		    		
             		// check if line is too long
		          	if (l.length() > TITLE_MAX_CHARS_PER_LINE) {
		          		// The first overlong line starts a WARNING status and later ones are
		          		// appended to it; each such line is still drawn.
		          		if (retVal == null)
		          			retVal = warningPrefix+"a line ('"+l+"') with too many characters ("+l.length()+") found";
		          		else
		          		 retVal += "; a line ('"+l+"') with too many characters ("+l.length()+") found"; 
		          		
		          	}	          	
		          	
		          	// Lines are bottom-aligned so the last one sits on baseline 1473: three lines
		          	// give baselines 1473 − 2·118 = 1237, then 1355 and 1473.
		          	g2.drawString(l, BOOK_TITLE_LEFT_POS, BOOK_TITLE_TOP_POS-((lines.size()-lC)*TITLE_LINE_SPACING));
		          }
		          
		          
		            DiskFile targetFile = new DiskFile(output_image_path);
           	
		            if (!targetFile.create(true)) {
		             	retVal = errorPrefix+"target file '"+output_image_path+"' can not be created";
		             } else {
		             	File f = targetFile.getFile();

        					  ImageWriter imageWriter = ImageIO.getImageWritersByFormatName("png").next();
					        ImageOutputStream ios = ImageIO.createImageOutputStream(f);
					        imageWriter.setOutput(ios);
					        imageWriter.getDefaultWriteParam();
					        imageWriter.write(img);
					        ios.flush();
					        ios.close();
					        imageWriter.dispose();
					        img = null; f = null;
		           }

		      }  
            }           

        } catch (Exception ex) {
        	// Unlike renderCoverImage, the exception is not printed; only its message is returned.
        	retVal = errorPrefix+ex.getMessage();
        }
        
        if (retVal == null) {
        	retVal = infoPrefix+"ok";
        }
        
        
      return retVal;
    }
    
    
    /**
     * Renders a sample title with fixed paths and settings through renderCoverImage and prints the
     * returned status.
     */
    public static void main(String[] args) {

    	String template_image_path = "/home/user/workspace/cover/templates/COVER-TEMPLATE_NOTE.png";
    	String output_image_path = "/home/user/workspace/cover/output/newcover.png";
    	
    	String bookTitle          = "Customer Profitability and Customer Relationship today are scarce";
    	Double bookTitleFontLeftPosition    = 95.0;
    	Double bookTitleFontTopPosition     = 1600.0;
    	Boolean bookTitleFontBottomUp     	= true;
      Double bookTitleFontLineMaxWidth  = 1210.0;
      Double bookTitleFontMaxLines      = 4.0;

    	String bookTitleFontPath    		= "/home/user/workspace/cover/templates/Gotham/Gotham-Book.otf";
      Double bookTitleFontSize        	= 115.0;
      Double bookTitleFontLineSpacing 	= 120.0;
      Double bookTitleFontTracking			= -.01;
      String bookTitleFontColor  				= "#000000";
	
      String retVal = renderCoverImage(template_image_path, output_image_path, bookTitle, bookTitleFontLeftPosition, bookTitleFontTopPosition, bookTitleFontBottomUp, bookTitleFontLineMaxWidth, bookTitleFontPath, bookTitleFontSize, bookTitleFontMaxLines, bookTitleFontLineSpacing, bookTitleFontTracking, bookTitleFontColor);

      System.out.println("retVal = "+retVal);
      
    }

}
