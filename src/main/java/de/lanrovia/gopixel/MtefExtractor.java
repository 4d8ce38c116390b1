package de.lanrovia.gopixel;

import de.lanrovia.util.enc.StandardFontTable;
import de.lanrovia.util.enc.UnicodeTranslator;

import java.io.InputStream;

/**
 * Collects the MathType equation data (MTEF) that MathType stores in the comment escapes of its
 * WMF pictures: each comment starts with "AppsMFCC", a version word, the total and this
 * comment's data length and a null-terminated application signature, followed by the data.
 */
public class MtefExtractor extends WmfParser {
	private StringBuilder content = new StringBuilder();

	public MtefExtractor(InputStream stream, UnicodeTranslator ut, StandardFontTable fe) throws WmfException {
		super(stream, ut, fe);
	}

	public boolean read() throws WmfException {
		return parse();
	}

	/** The MTEF bytes, one char per byte. */
	public String getContent() {
		return content.toString();
	}

	@Override
	protected void handleRecord() throws WmfException {
		// Only records with function 0x0626 and a first word of 0x000F qualify. That word is read
		// even when the function does not match.
		if (record.getFunction() != 0x0626 || record.readWord() != 0x000F)
			return;
		record.readWord(); // byte count of the comment
		StringBuilder id = new StringBuilder();
		for (int i = 0; i < 8; i++)
			id.append((char) record.readByte());
		if (!id.toString().equals("AppsMFCC"))
			return;
		record.readWord(); // version
		record.readDword(); // total length
		int dataLength = record.readDword();
		// Skips the signature bytes up to and including the zero terminator.
		while (record.readByte() != 0) {
			// application signature
		}
		// Stops at the stated length or at the record end, so a short record adds partial data.
		// Content builds up across all matching records.
		for (int i = 0; i < dataLength && record.hasMore(); i++)
			content.append((char) record.readByte());
	}
}
