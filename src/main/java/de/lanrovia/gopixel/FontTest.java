/*
 * Command-line tool that renders a font's glyphs into 16x16 grid images and saves each as a PNG in
 * a FontTest folder under the user's home directory. In encoding mode, UnicodeTranslator maps byte
 * values through the font's codepage, taken from the stdfonts table or defaulting to 1252, with
 * one image per lead byte. In unicode mode, every displayable char value is packed into
 * consecutive grids. The image, its Graphics2D and labelFont are shared across pages, so each page
 * is drawn on a fresh canvas and saved before the next one replaces it. main calls initialize
 * before either export.
 */
package de.lanrovia.gopixel;

import com.sun.jimi.core.Jimi;
import com.sun.jimi.core.JimiWriter;
import com.sun.jimi.core.options.PNGOptions;

import de.lanrovia.gui.ProgressMeter;
import de.lanrovia.upcast.core.AppFacelessLayer;
import de.lanrovia.util.enc.FontEntry;
import de.lanrovia.util.enc.FontProxy;
import de.lanrovia.util.enc.StandardFontTable;
import de.lanrovia.util.enc.UnicodeTranslator;
import de.lanrovia.util.inout.InputProxy;
import de.lanrovia.util.markup.XMLTools;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.File;

import javax.swing.JFrame;

/**
 * Draws glyph tables for a specific font. Uses all font encodings for all of its 256 possible
 * starting points of 16x16 container matrices.
 * 
 */
public class FontTest
{
	 
	private JFrame		frame			= null;
	private Graphics2D	graphics		= null;
	private BufferedImage image=null;
	
	/**
	 * Holds the requested family. setFontName replaces it, and the exports may swap in the name
	 * resolved from the font table, which then appears in titles and file names.
	 */
	private String		serifFontName			= "Times";
	private String		monospaceFontName	= "Monospaced";

	private Font labelFont=null;
	private Font testFont=null;
	
	private int			originX					= 50;
	private int			originY					= 50;

	/**
	 * Sixteen cells of 50 pixels starting at origin 50 end at 850, inside the 1000-pixel canvas.
	 */
	private int			cellWidth				= 50;	// 16 columns
	private int			cellHeight			= 50;	// 16 rows

	/**
	 * A drawn glyph starts glyphOffsetX right of the cell's left edge, with its baseline
	 * glyphOffsetY above the cell bottom; gray guide lines mark both.
	 */
	private int			glyphOffsetX		= 20;	// offset of x, right from cell origin
	private int			glyphOffsetY		= 20;	// offset of y, up from cell bottom

	private int			marginX					= 10;
	private int			marginY					= 10;

  AppFacelessLayer app;

	public FontTest()
	{
	
	}

	public void initialize()
	{
		new XMLTools();

		// startup low level upcast functions
	  app=new AppFacelessLayer();
	  app.initialize();
		
		// init unicodetranslator
		UnicodeTranslator.loadEncodings(new ProgressMeter());		
	}
	
	/**
	 * Each call replaces image and graphics, so a page not yet saved is lost. The 555 RGB type
	 * stores five bits per colour channel.
	 */
	public void createCanvas()
	{
		image = new BufferedImage(1000,1000 , BufferedImage.TYPE_USHORT_555_RGB);
		graphics=image.createGraphics();
		graphics.setClip(new Rectangle(0,0,1000,1000));
		graphics.setColor(Color.white);
		graphics.fillRect(0, 0, 1000, 1000);
	}
	
	public void setFontName(String fontName)
	{
		serifFontName=fontName;
	}
	
	/**
	 * Draws 17 vertical and 17 horizontal lines bounding 16 cells each way; the last line lies at
	 * 50 + 16 * 50 = 850.
	 */
	public void drawGrid()
	{
		graphics.setColor(Color.black);
 
		for (int u = 0; u < 17; u++)
		{
			graphics.drawLine(originX + u * cellWidth, originY, originX + u * cellWidth, originY
					+ (16) * cellHeight);
			for (int v = 0; v < 17; v++)
			{
				graphics.drawLine(originX, originY + v * cellHeight, originX + (16) * cellWidth,
						originY + v * cellHeight);
			}
		}
		
	}
	
	public void exportEncodingTables()
	{
		labelFont=new Font(monospaceFontName,Font.PLAIN,16);
		testFont=new Font(serifFontName,Font.PLAIN,20);
		
		// java.awt.Font falls back to another family for names it cannot find. A mismatch between
		// the requested name and the created one ends the process with status -1.
		if(!testFont.getFontName().equals(serifFontName)){
			System.out.println("font '"+serifFontName+"' not found, wanted to use wrong font '"+testFont.getFontName()+"' instead.");
			System.exit(-1);
		}
				
		UnicodeTranslator encoder=new UnicodeTranslator(null,1252);
		
		// get encoding

		StandardFontTable stdfontsLoader = new StandardFontTable(null, new InputProxy(new Object().getClass()
				.getResourceAsStream("/de/lanrovia/resources/config/stdfonts.config"))); // read
		// fontDependency
		// data
		// from
		// stdfonts
		// file

		int index = stdfontsLoader.findFontIndex(serifFontName);

		FontProxy fontDescriptor;

		// findFontIndex returns -1 for fonts not in the table, and these get codepage 1252,
		// unicode offset 0 and hint value 0. A font that is found takes its resolved name,
		// although testFont was already created with the requested one.
		if (index != -1)
		{
			int encoding = stdfontsLoader.getCodepage(index);
			String correctFontName = stdfontsLoader.resolveFontName(serifFontName);

			serifFontName = correctFontName;
			fontDescriptor = new FontEntry(serifFontName, encoding, stdfontsLoader.getUnicodeOffset(index),
					stdfontsLoader.getRenderingHints(index));
		}
		else
		{

			fontDescriptor = new FontEntry(serifFontName, 1252, 0, 0);
			index=-1;
		}

		
		labelFont=new Font(monospaceFontName,Font.PLAIN,10);
		
		// draw 256 pages for 00 to ff encodings
		int u=0;
		boolean drawSymbolRow=false;
		boolean drawBlock=true;
		
		for(int uu=0;uu<0x100;uu++){
			
			drawBlock=true;
			
			// Page 0x00 is always drawn.
			if(uu>0)
				drawBlock=false;
			
			char code=0xffff;
			
			// pages other than 0x00 are drawn only when the encoder answers 0xfffe for their lead byte
			if(uu>0){
				code=encoder.charToUnicode(fontDescriptor, (char)uu);
			
				if(code==0xfffe){
					drawBlock=true;
					encoder.charToUnicode(fontDescriptor, (char)0);
				}
			}
						
			if(!drawBlock){
				
			}else{
				
				// draw this table
				createCanvas();
				drawGrid();
	
				boolean drawMatrix=false;
				
				labelFont=new Font(monospaceFontName,Font.PLAIN,16);
				graphics.setFont(labelFont);
				// For uu = 0x1f the title reads 0x1f00 to 0x1fff. For uu = 0 it reads 0x000 to
				// 0x0ff, because toHexString(0) gives "0".
				graphics.drawString(serifFontName + " (16x16 matrix) with encoding "+fontDescriptor.getCodepage()+" from 0x"+Integer.toHexString((uu)&0xff)+"00 to 0x"+Integer.toHexString((uu)&0xff)+"ff", originX, (int) (originY * 0.75));
				
				labelFont=new Font(monospaceFontName,Font.PLAIN,10);
				
				for (int v = 0; v < 16; v++)
				{
					for (u = 0; u < 16; u++)
					{
						
						// Cells run row by row, so v = 2 and u = 5 give 37, which is byte 0x25.
						int cellIndex = v * 16 + u;
						
						char chr = (char) cellIndex;
						
						if(uu==0){
							code=encoder.charToUnicode(fontDescriptor,chr);

							// On page 0, a 0xfffe answer stops the current row at that cell and
							// leaves its remaining cells blank.
							if(code==0xfffe){
								code=encoder.charToUnicode(fontDescriptor,chr);
								break;
							}
						}else{
							// On later pages, the lead byte is passed before each trail byte is
							// converted.
							encoder.charToUnicode(fontDescriptor,(char)uu);
							code=encoder.charToUnicode(fontDescriptor,chr);
						}
						
						// Cells whose code is 0xfffd, or that the test font cannot display, are
						// grayed. drawMatrix records whether any glyph was drawn on the page.
						if(code!=0xfffd&&testFont.canDisplay(code)){
							drawMatrix=true;
						
							
							
							graphics.setColor(Color.gray);
							graphics.drawLine(originX + u * cellWidth, originY + (v + 1) * cellHeight
									- glyphOffsetY, originX + u * cellWidth + cellWidth, originY
									+ (v + 1) * cellHeight - glyphOffsetY);		
							graphics.drawLine(originX + u * cellWidth + glyphOffsetX, originY + v
									* cellHeight, originX + u * cellWidth + glyphOffsetX, originY
									+ (v + 1) * cellHeight - glyphOffsetY);
							
													
							graphics.setColor(Color.black);
							
							graphics.setFont(testFont);
							// code is a char, so the concatenation draws the character itself. The
							// label below shows its hex value, such as 0x41 for A.
							graphics.drawString(code + "", originX + u * cellWidth + glyphOffsetX, originY + (v + 1)
									* cellHeight - glyphOffsetY);
							
							// draw index in grid
							graphics.setFont(labelFont);
							graphics.drawString("0x"+Integer.toHexString(code), originX + u * cellWidth + 1, originY + (v + 1)
									* cellHeight - 1);
							
						}else{
							graphics.setColor(Color.gray);
							// The fill is inset by one pixel so the grid lines stay visible; u =
							// 3, v = 1 fills 49 by 49 pixels from (201, 101).
							graphics.fillRect(1+originX + u * cellWidth,1+ originY + v * cellHeight,cellWidth-1,cellHeight-1);
						}
						
					}
				}
	
				// save the page only if a glyph was drawn
				if(drawMatrix)
					saveImage(serifFontName+"-encoding"+fontDescriptor.getCodepage()+"-0x"+Integer.toHexString((uu)&0xff)+".png");
			}				
		}
		
	}
	
	public void exportUnicodeTables()
	{
		labelFont=new Font(monospaceFontName,Font.PLAIN,16);
		testFont=new Font(serifFontName,Font.PLAIN,20);

		if(!testFont.getFontName().equals(serifFontName)){
			System.out.println("font '"+serifFontName+"' not found, wanted to use wrong font '"+testFont.getFontName()+"' instead.");
			System.exit(-1);
		}
				
		UnicodeTranslator encoder=new UnicodeTranslator(null,1252);
		
		// get encoding

		StandardFontTable stdfontsLoader = new StandardFontTable(null, new InputProxy(new Object().getClass()
				.getResourceAsStream("/de/lanrovia/resources/config/stdfonts.config"))); // read
		// fontDependency
		// data
		// from
		// stdfonts
		// file

		int index = stdfontsLoader.findFontIndex(serifFontName);

		FontProxy fontDescriptor;

		if (index != -1)
		{
			int encoding = stdfontsLoader.getCodepage(index);
			String correctFontName = stdfontsLoader.resolveFontName(serifFontName);

			serifFontName = correctFontName;
			fontDescriptor = new FontEntry(serifFontName, encoding, stdfontsLoader.getUnicodeOffset(index),
					stdfontsLoader.getRenderingHints(index));
		}
		else
		{

			fontDescriptor = new FontEntry(serifFontName, 1252, 0, 0);
			index=-1;
		}

		
		int pageIndex=-1;
		int pageNo=0;
		int pageCount=0;
		int pageWidth=16;
		
		boolean pageExists=false;

		// Walks char values 0 to 0xfffe. pageIndex is the column and pageNo the row for the next
		// displayable char, so each page holds 256 displayable chars whose codes need not be
		// consecutive.
		for(int i=0;i<0xffff;i++){
						
			char testChar=(char)i;						
			
			if(testFont.canDisplay(testChar)){
				// After 16 chars in a row, the column wraps and the row advances. Reaching row 16
				// saves the full page as -unicode-1, -unicode-2 and so on, and resets the row to
				// 0.
				if(pageIndex<pageWidth-1){
					pageIndex++;
				}else{
					pageIndex=0;
					pageNo++;
					if(pageNo==pageWidth){
						// save page and reset
						pageCount++;
						
						saveImage(serifFontName+"-unicode-"+pageCount+".png");
						
						pageNo=0;
					}
				}
				
				
				// Column 0 of row 0 is the first cell of a page, both for the very first char and
				// right after a full page was saved, so a fresh canvas starts here.
				if(pageIndex==0&&pageNo==0){
					// draw page background
					createCanvas();
					drawGrid();
					
					pageExists=true;
					
					labelFont=new Font(monospaceFontName,Font.PLAIN,16);
					graphics.setFont(labelFont);
					graphics.drawString(serifFontName + " (direct unicode)", originX, (int) (originY * 0.75));
					
					labelFont=new Font(monospaceFontName,Font.PLAIN,10);
				}
				graphics.setColor(Color.gray);
				graphics.drawLine(originX + pageIndex * cellWidth, originY + (pageNo + 1) * cellHeight
						- glyphOffsetY, originX + pageIndex * cellWidth + cellWidth, originY
						+ (pageNo + 1) * cellHeight - glyphOffsetY);		
				graphics.drawLine(originX + pageIndex * cellWidth + glyphOffsetX, originY + pageNo
						* cellHeight, originX + pageIndex * cellWidth + glyphOffsetX, originY
						+ (pageNo + 1) * cellHeight - glyphOffsetY);
				
										
				graphics.setColor(Color.black);
				
				graphics.setFont(testFont);
				graphics.drawString(testChar + "", originX + pageIndex * cellWidth + glyphOffsetX, originY + (pageNo + 1)
						* cellHeight - glyphOffsetY);
				
				// draw index in grid
				graphics.setFont(labelFont);
				graphics.drawString("0x"+Integer.toHexString(testChar), originX + pageIndex * cellWidth + 1, originY + (pageNo + 1)
						* cellHeight - 1);

			}else{
				// char invalid, do nothing
			}
		}
		
		// Saves the last, partly filled page. pageExists stays false when the font displays none
		// of the chars.
		if(pageExists){
			pageCount++;
			saveImage(serifFontName+"-unicode-"+pageCount+".png");
		}

	}
	
	/**
	 * Writes the current image with compression level 0 and a density of 72, into the FontTest
	 * directory, creating the directory if it is missing. Failures are only printed, so an export
	 * carries on after a page fails to save.
	 */
	public void saveImage(String fileName)
	{
		String fSep = System.getProperty("file.separator");
		String dir = System.getProperty("user.home") + fSep+"FontTest";
		
		File fBuf=new File(dir);
		
		if(!fBuf.exists())
			fBuf.mkdirs();
		
		String file = dir + fSep + fileName;

		try
		{
			JimiWriter jwi=null;
			
			java.io.BufferedOutputStream bos;

			jwi = Jimi.createJimiWriter(".png");
			
			PNGOptions po=new PNGOptions();
			po.setCompression(0);
			po.setXDensity(72);
			po.setYDensity(72);
						
			jwi.setOptions(po);
			
			jwi.setSource(image);
			
			bos=new BufferedOutputStream(AppFacelessLayer.outputstreamFactory.getOutputstream(file));
			
			jwi.putImage(bos);
			
			AppFacelessLayer.outputstreamFactory.closeOutputstream(bos);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

	}
	
	public static void main(String[] args)
	{
		// Any second argument other than "encoding" selects the unicode tables. A wrong argument
		// count prints usage and exits with status 0.
		if (args.length != 2)
		{
			System.out.println("usage: FontTest fontName drawingMethod");
			System.out.println("       fontName = name of the font to be tested");
			System.out.println("       drawingMethod = encoding | unicode");
			System.exit(0);
		}
		
		System.out.println("Analyzing font '" + args[0] + "'");

		FontTest ft = new FontTest();
		ft.initialize();
		ft.setFontName(args[0]);
		if(args[1].equals("encoding"))
			ft.exportEncodingTables();
		else
			ft.exportUnicodeTables();

		System.out.println("Done.");
	}
	
}
