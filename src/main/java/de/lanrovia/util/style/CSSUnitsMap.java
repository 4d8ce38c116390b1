/*
 * Looks up, per CSS property name, a length unit id and a decimal precision, read from a
 * line-based table with lines of the form "name: unit" or "name: unit, precision". Properties
 * missing from the table get the defaults, millimeters and 2, which the table can change through
 * @option lines. Without an input proxy nothing is loaded and only the defaults apply.
 */
package de.lanrovia.util.style;

import de.lanrovia.msg.Msg;
import de.lanrovia.util.MeasureUnit;
import de.lanrovia.util.Pair;
import de.lanrovia.util.UnitConverter;
import de.lanrovia.util.inout.InputProxy;
import de.lanrovia.util.log.LogSource;
import de.lanrovia.util.log.StaticLogger;

import java.io.LineNumberReader;
import java.util.Hashtable;

public class CSSUnitsMap {
	/**
	 * Maps property name to a Pair of unit id and precision, both Integer; a repeated name keeps
	 * the entry from its last line.
	 */
	Hashtable unitsByProperty = new Hashtable();
	int defaultUnitId = MeasureUnit.cMillimeters;
	int defaultPrecision = 2;

	private static LogSource logger = StaticLogger.getLogger();

	public CSSUnitsMap() {
	}

	public CSSUnitsMap(InputProxy proxy) {
		this.load(proxy);
	}

	public int getUnitId(String propertyName) {
		Pair entry = (Pair)this.unitsByProperty.get(propertyName);
		return entry == null?this.defaultUnitId:((Integer)entry.first()).intValue();
	}

	public int getUnitPrecision(String propertyName) {
		Pair entry = (Pair)this.unitsByProperty.get(propertyName);
		return entry == null?this.defaultPrecision:((Integer)entry.second()).intValue();
	}

	// Reads lines until readLine() returns null; the resulting exception ends the loop.
	private void load(InputProxy proxy) {
		if(proxy == null) {
			logger.info("no CSS property unit mapping table specified, using defaults");
			return;
		} else {
			try {
				LineNumberReader reader = new LineNumberReader(proxy.getCharacterStream());

				String value;
				while(true) {
					String line = reader.readLine();
					line.trim();
					// The first character is tested on the untrimmed line, so a line indented with
					// a space counts as a comment; lines under three characters are skipped.
					if(line.length() >= 3) {
						switch(line.charAt(0)) {
						case ' ':
						case '#':
						case '*':
						case '/':
						case ';':
							break;
						case '@':
							// Option lines change the defaults from that point on: entries earlier
							// in the table keep the precision and fallback unit that were in force
							// when they were read.
							if(line.startsWith("@option-default-length-unit:")) {
								try {
									this.defaultUnitId = UnitConverter.getUnitId(line.substring("@option-default-length-unit:".length()).trim(), -1);
									if(this.defaultUnitId == -1) {
										throw new Exception();
									}
								} catch (Exception e) {
									// The fallback is millimeters, the same as the initial default.
									this.defaultUnitId = MeasureUnit.cMillimeters;
									logger.messageOverride(Msg.kCSSUnitTableParserError, "invalid default unit in {0}#{1}: \'\'{2}\'\' - using \'mm\' instead", proxy.getSystemId(), new Integer(reader.getLineNumber()), line.substring("@option-default-length-unit:".length()).trim());
								}
							} else if(line.startsWith("@option-default-length-precision:")) {
								try {
									this.defaultPrecision = Integer.parseInt(line.substring("@option-default-length-precision:".length()).trim());
									// Only the default precision rejects negatives; a per-entry
									// precision accepts any integer.
									if(this.defaultPrecision < 0) {
										throw new Exception();
									}
								} catch (Exception e) {
									this.defaultPrecision = 2;
									logger.messageOverride(Msg.kCSSUnitTableParserError, "invalid default precision in {0}#{1}: \'\'{2}\'\' - using \'2\' instead", proxy.getSystemId(), new Integer(reader.getLineNumber()), line.substring("@option-default-length-precision:".length()).trim());
								}
							}
							break;
						default:
							int separatorIndex = line.indexOf(':');
							long position = -1L;
							// A line without a colon is logged and adds no entry.
							if(separatorIndex == -1) {
								logger.messageOverride(Msg.kCSSUnitTableParserError, "missing value separator \'\'{2}\'\' in {0}#{1}", proxy.getSystemId(), new Integer(reader.getLineNumber()), new Character(':'));
							} else {
								String propertyName;
								try {
									propertyName = line.substring(0, separatorIndex).trim();
								} catch (Exception e) {
									logger.messageOverride(Msg.kCSSUnitTableParserError, "missing property name in {0}#{1}", proxy.getSystemId(), new Integer(reader.getLineNumber()));
									continue;
								}

								// Example "font-size: pt, 1": the value " pt, 1" yields precision
								// 1 at the comma and leaves " pt", which is trimmed before the
								// unit lookup.
								value = line.substring(separatorIndex + 1);
								int commaIndex = value.indexOf(',');
								int precision;
								// Without a comma the current default precision is used.
								if(commaIndex == -1) {
									precision = this.defaultPrecision;
								} else {
									try {
										precision = Integer.parseInt(value.substring(commaIndex + 1).trim());
									} catch (Exception e) {
										precision = this.defaultPrecision;
										logger.messageOverride(Msg.kCSSUnitTableParserError, "invalid precision value \'\'{2}\'\' in {0}#{1} - using default \'\'{3}\'\'", proxy.getSystemId(), new Integer(reader.getLineNumber()), value.substring(commaIndex + 1).trim(), new Integer(this.defaultPrecision));
									}

									value = value.substring(0, commaIndex);
								}

								int unitId;
								try {
									unitId = UnitConverter.getUnitId(value.trim(), -1);
									if(unitId == -1) {
										throw new Exception();
									}
								} catch (Exception e) {
									// An unknown unit falls back to the current default unit, and
									// the entry is still stored.
									unitId = this.defaultUnitId;
									logger.messageOverride(Msg.kCSSUnitTableParserError, "invalid unit \'\'{2}\'\' in {0}#{1} - using default unit", proxy.getSystemId(), new Integer(reader.getLineNumber()), value);
								}

								this.unitsByProperty.put(propertyName, new Pair(new Integer(unitId), new Integer(precision)));
							}
						}
					}
				}
			} catch (Exception e) {
				// The proxy is closed only here, which is reached whenever the loop ends.
				proxy.close();
			}
		}
	}
}
