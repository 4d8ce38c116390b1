package de.lanrovia.upcast.rtf;

import de.lanrovia.gui.ProgressMeter;
import de.lanrovia.msg.Msg;
import de.lanrovia.upcast.Pipeline;

import java.io.InputStream;
import java.util.Stack;

/**
 * Given an InputStream representing an RTF stream, reads tokens from it
 * without decision about their meaning. Also keeps track of the position
 * in the input and reports tokenization errors, together with that
 * position, to the pipeline's logger.
 * <p>
 * Everything we read falls into one of these categories:
 * <blockquote><ul>
 *      <li> characters representing themselves</li>
 *      <li> the braces "{" and "}"</li>
 *      <li> control words, which begin with a "\" and may carry a
 *           numeric parameter</li>
 *      <li> control symbols, a "\" followed by a single non-letter</li>
 * </ul></blockquote>
 * We return RTFTokens representing them until we run out of stream.
 */
public class RTFTokenizer {

//
// I N S T A N C E   V A R I A B L E S
//

    /* Where we get the stuff */
    private InputStream    input;

    /* Character handling state */
    private char           currentChar;
    /**
     * Holds at most one character handed back by unreadChar(); readChar() returns it before
     * reading the stream again.
     */
    private char           pushedChar;
    private boolean        hasPushedChar;

    /**
     * Set once any character has come from the stream, so unreadChar() does nothing before the
     * first read.
     */
    private boolean 	   hasReadChar;

    /* Pushed token handling state */
    private boolean		   peeked = false;
    /**
     * Number of queued tokens at the head of pushedTokens that have already been peeked;
     * peekNextToken() reads the queue from here on.
     */
    private int			   peekIndex = 0;

    /* Line ending handling state */
    private boolean        lastWasCarriageReturn = false;

    /* The current state */
    private long               charOffset;
    private long               lineNumber = 1;
    private long               columnNumber = 1;
    
    private long progressMax;

    private ProgressMeter progressMeter = null;

    private Pipeline pipeline = null;
    
    /* Pushed and peeked tokens */
    private Stack		       pushedTokens = new Stack();

//
// F U N C T I O N S
//

    /**
     * Create a tokenizer for the stream.
     *
     * @param is the stream to read RTF tokens from
     * @param importer the pipeline whose logger receives error messages
     */
    public RTFTokenizer(InputStream is, Pipeline importer) {
        input = is; 
        hasPushedChar = false;
        hasReadChar = false;
        charOffset = 0;
        pipeline = importer;
    }

    /**
     * Set expected input size.
     * <p>
     * This is used for progress information, so if it is not exact,
     * that's ok.
     *
     * @param size the expected size of the input, in bytes
     */
    public void setProgressMax(long size) {
     	// A size of 0 means unknown, so a fixed 128 KiB guess keeps the meter usable.
     	if(size==0)
    		progressMax = 1024 * 128;
    	else
    		progressMax = size;
    	
    	if(progressMeter != null)
    		progressMeter.setRange(progressMax);
    }

    /**
     * Specifies a consumer for progress information.
     *
     * @param p a progress meter
     */
    public void setProgressMeter(ProgressMeter p) {
    	progressMeter = p;
    }
    
    /**
     * Counts \r, \n and \r\n each as one line break; the \n of a \r\n pair starts no second line.
     * The column restarts at 1 after a break.
     */
    private void trackPosition(char c) {
       // Track line number
    	if(c == '\r') {
    		lineNumber++;
    		lastWasCarriageReturn = true;
    		columnNumber = 1;
    	} else if(c == '\n' && !lastWasCarriageReturn) {
    		// +1 for UNIX, +0 for \r\n i.e. WIN & DOS
    		lineNumber++;
    		lastWasCarriageReturn = false;
    		columnNumber = 1;
    	} else {
    		lastWasCarriageReturn = false;
    		columnNumber++;
    	}
    	
    	// The meter is updated only when the offset is a multiple of 1024, and the value is capped
    	// at progressMax in case the size was underestimated.
    	if(progressMeter != null &&
    	   (charOffset & 0x3FF) == 0L) {
    		if(progressMax >= charOffset)
    			progressMeter.setValue(charOffset);
    		else
    			progressMeter.setValue(progressMax);
    	}
    }

    /**
     * Gets the next valid token, taking pushed tokens first before
     * reading from the stream.
     *
     * @return the next valid token, or null if there are no more.
     */
    public RTFToken nextToken() {
        // Invalid tokens are skipped, so callers only ever see valid tokens or null at the end of
        // input.
        RTFToken  token = null;

        do {
        	if (pushedTokens.size() == 0) {
              	token = readToken();
        		peekIndex = 0;
        	} else {
        		// Queued tokens come out first-in first-out; each one taken moves the peek
        		// position back by one, never below 0.
        		token = (RTFToken) pushedTokens.firstElement();
        		pushedTokens.removeElementAt(0);
        		peekIndex = Math.max(0, peekIndex-1);
        	}
    	} while (token != null && !token.isEnabled());

        return (token);
    }
    
    /**
     * Pushes a token to the front of the token queue so that it is
     * returned by the next call of nextToken().
     * Pushing a token advances the peek position by one.
     */
    public void pushToken(RTFToken t) {
    	// Stepping peekIndex on keeps it on the same token as before the insertion.
    	pushedTokens.insertElementAt(t, 0);
    	peekIndex++;
   	}
    
    /**
     * Move the internal pointer to the next token. 
     * @return next unignorable token
     */
    public RTFToken peekNextToken() {
        // Tokens read here go to the end of the queue, so nextToken() later returns them in stream
        // order. Invalid tokens stay queued but are stepped over.
        RTFToken  token = null;
        do {
        	if (peekIndex+1 > pushedTokens.size()) {
        		token = readToken();
        		pushedTokens.addElement(token);
        	} else {
        		token = (RTFToken) pushedTokens.elementAt(peekIndex);
        	}
        	peeked = true;
        	peekIndex++;
        } while (token != null && !token.isEnabled());
        return (token);
    }
    
    /**
     * Lets you peek a little bit deeper into the token
     * stream.
     * Do not use after nextToken() as that may reset
     * the peekpointer.
     */
    public RTFToken peekToken(int index) {
    	RTFToken ret = null;
    	// Peeks from the head of the queue and restores the caller's peek state afterwards, so
    	// peekToken() does not disturb peekNextToken().
    	int tmpIndex = peekIndex;
    	boolean tmpPeeked = peeked;
    	peekIndex = 0;
    	peeked = false;
    	// Returns the index-th valid token, counting from 1, and index 0 also gives the first. For
    	// example, index 3 runs peekNextToken() three times.
    	while (Math.max(0, index-1) >= peekIndex) {
    		ret = peekNextToken();
    	}
    	peekIndex = tmpIndex;
    	peeked = tmpPeeked;
    	return ret;
    }
    
    /**
     * Reset the peekIndex to 0.
     * 
     * This may only be safely done directly after
     * a nextToken() operation.
     *
     */ 
    public void resetPeek() {
    	peekIndex = 0;
    }

    /**
     * Reads the next token from the buffer, with position/error reporting.
     *
     * @return the token read or null if there is none
     */
     private RTFToken readToken() {
         RTFToken          token = new RTFToken();
         boolean           gotToken = false;

         try {
             // readChar(false) has already skipped line breaks, so stray line breaks between
             // tokens produce no token.
             if (readChar(false)) {
                 switch (currentChar) {
                   case '\r': 
                   case '\n': {
                       gotToken = true;
                       token = readToken();
                       break;
                   }

                   case '{':  { 
                       token.setType(4);
                       token.setText("{");
                       gotToken = true;
                       break;
                   }

                   case '}':  {
                       token.setType(5);
                       token.setText("}");
                       gotToken = true;
                       break;
                   }

                   case '\\': {
                       gotToken = readControlWord(token);
                       break;
                   }

                   default:   {
                       token.setType(3);
                       token.setValue(currentChar);
                       token.setParam(currentChar);
                       token.setText(Character.toString(currentChar));
                       gotToken = true;
                       break;
                   }
                 }
             }

         } catch (Exception e) {
             // Any exception while tokenizing, such as a bad hex escape, is logged with the
             // position, and the token is marked invalid so nextToken() drops it.
             pipeline.getLogger().message(Msg.kInvalidRTFSymbol,
                                          new Object[] {
                                              token.getText(),
                                              Long.toString(token.getValue()), 
                                              new Long(lineNumber),
                                              new Long(columnNumber), 
                                              e.toString()
                                          });
             token.setEnabled(false);
         }

         // null signals end of input to nextToken() and peekNextToken().
         return (gotToken ? token : null);
     }

    /**
     * Gets the next character from the buffer and updates the file position
     * information.
     *
     * @param keepCR if true, \r and \n are read and supplied as a space.
     * 	      If false, \r and \n are skipped.
     *
     * @return true if a character was read, false at the end of the input
     */
    private boolean readChar(boolean keepCR) {
        int        intValue;
        boolean    found        = false;

        if (hasPushedChar) {
    	    // shortcut
    	    currentChar = pushedChar;
    	    // A pushed-back character was already tracked once, so only the offset is restored
    	    // here, undoing the decrement in unreadChar().
    	    found = true;
    	    hasPushedChar = false;
    	    charOffset++;
        } else {
    	    try {
    	      		// With keepCR false, line breaks between tokens are skipped. With keepCR true,
    	      		// a break is returned as a space, so it can end a control word and be consumed
    	      		// as its delimiter.
    	      		do {
    	        	    // Grab next character
    	        	    intValue = input.read();
    	        	    charOffset++;
    	        	    trackPosition((char) intValue);
    	      		} while( !keepCR && (intValue == 13 || intValue == 10) );
    	
    	      		// Return it back
    	      		currentChar = (char) intValue;
    	
    	      		// Update the found flag if we got a char
    	      		if (intValue != -1) {
    	        	    found = true;
    	        	    hasReadChar = true;
    	        	    
    	                // Line breaks are supplied as a space
    	        	    if (currentChar == '\r' || currentChar == '\n')
    	            		currentChar = ' ';
    	      		} else {
    	    	      // Track position
    	    	      charOffset--;
           		}
    		} catch (Exception e) {
      			// A read error is treated like end of input.
      			currentChar = ' ';
      			found = false;
    		}
  	}

    	return found;
    }

    private boolean unreadChar() {
    	boolean success = false;
    	int ib = 0;
    	
    	// Only one character can be pushed back; a second call before the next read returns false
    	// and is ignored.
    	if (!hasPushedChar && hasReadChar) {
    		hasPushedChar = true;
    		pushedChar  = currentChar;
    		// Track position.
    		charOffset--;
    		
    		success = true;
    	} 
    	
    	return (success);
    }
    
    /**
     * Gets the next control word from the buffer and updates the file
     * position information.
     *
     * @param token what to put the stuff in
     * @return true if a token was read
     */
     private boolean readControlWord(RTFToken token) {
         boolean       b = false;
 
     // "\" has been read, we've reached the keyword or control symbol
         if (readChar(false)) {
             // Character.getType 1 and 2 are UPPERCASE_LETTER and LOWERCASE_LETTER. A letter
             // starts a control word; anything else is a control symbol.
             if ((Character.getType(currentChar) != 2)
                 && (Character.getType(currentChar) != 1)) {
                b = readControlSymbol(token);
             } else {
                b = readKeyword(token);
             }
         }
         return (b);
     }


    /**
      * Reads a control word consisting of letters, followed by an
      * optional numeric parameter.
      *
      * @return true
        */
      private boolean readKeyword(RTFToken token) {
          
      // add letters until the first non-letter
      
      StringBuilder k = new StringBuilder(40);
      String  keyword = null;
      int          value = 0;
      String  parameter = null;
      boolean      negative = false;
      boolean      bFoundKeyword = true;
      boolean 	 useValue = false;

      // Read all the chars up until a terminating char
      for(int iType = Character.getType(currentChar);
    		    (iType == 2) || (iType == 1);
    		    iType = Character.getType(currentChar)) {
          k.append(currentChar);
          readChar(true);
      }  

      keyword = k.toString();
      token.setKeyword(keyword);

      if (currentChar == '-') {
    	  negative = true; 
    	  readChar(false);
      }
      
      StringBuilder p = new StringBuilder(40);
      // Type 9 is DECIMAL_DIGIT_NUMBER. For example, "\fs24 " gives keyword "fs" with value 24,
      // and "\li-360" gives -360.
      while(Character.getType(currentChar) == 9) {
    	  useValue = true;
    	  p.append(currentChar);
    	  readChar(true);
      }
    	  parameter = p.toString();
    	  
    	  if (parameter.length() > 0) {
    	      try {
    	          // More digits than an int holds make parseInt throw; the error is logged and the
    	          // token becomes invalid instead of being cut short.
    	          value = Integer.parseInt(parameter) * (negative? -1 : 1);
    	          token.setValue(value);
    	      } catch (Exception e) {
    	          pipeline.getLogger().message
    	              (-135,new Object[] {
    	                  keyword, (negative? "-" : "") + parameter, 
    	                  new Long(lineNumber), new Long(columnNumber), 
    	                  e.toString()
    	        	  });
    	          token.setEnabled(false);
    	      }
      			// Set only when digits were present. Parameterless words keep their default or the
      			// value from the switch below.
      			token.setParam(token.getValue());
  		}

      // If we ended the keyword with _something_ which isn't a space, "un-do"
      // that character - it might have been the first character of some valuable
      // input which we don't want to discard, be it a character, keyword or
      // escape's opening brace ("{").

      if (currentChar != ' ') {
      	// A space delimiter belongs to the control word and is dropped. Any other terminator is
      	// pushed back and read again as the start of the next token.
      	unreadChar();
      }
      
      /* Some keywords written without a parameter get a default value. */ 
      if (!useValue) {
      	// Only applies when no digits followed the keyword, so an explicit parameter such as 0 is
      	// never overwritten.
      	switch(token.getType()) {
		    case 118:
		    case 119:
		    case 120:
		    case 123:
		    case 124:
		    case 126:
		    case 127:
		    case 145:
		    case 146:
		    case 147:
		    case 148:
		    case 149:
		    case 150:
		    case 151:
		    case 152:
		    case 153:
		    case 154:
		    case 155:
		    case 156:
		    case 157:
		    case 158:
		    case 159:
		    case 160:
		    case 227:
		    case 332:
		    case 338:
		    case 343:
		    case 673:
		    case 732:
		    case 733:
		    case 747:
		    case 749:
		    case 775:
		    case 776:
		    case 795:
		    case 804:
		    case 805:
		    case 806:
		    case 837:
		    case 976:
		    case 977:
		    case 1032:
		    case 1036:
		    case 1037:
		    case 1038:
				token.setValue(1);
				token.setParam(1);
				break;
			case 228:
			case 233:
			    token.setValue(6);
			    token.setParam(6);
			    break;
    		default:
    			break;
    		}
      }
      
      if (token.getType() == 0) {
		  // This keyword wasn't found. For the zero-width keywords
		  // followed by further letters, the keyword gets its id and
		  // the trailing letters are pushed as character tokens.
		  String equalChars = "";

		  // For example, "\zwjab" becomes the zwj token followed by character tokens for "a" and
		  // "b".
		  if (keyword.startsWith("zwj")) {
		        equalChars = keyword.substring(3);
		        token.setType(997);
		  } else if (keyword.startsWith("zwnj")) {
		  		equalChars = keyword.substring(4);
		  		token.setType(996);
		  } else if (keyword.startsWith("zwbo")) {
		  		equalChars = keyword.substring(4);
				token.setType(999);
		  } else if (keyword.startsWith("zwnbo")) {
		  		equalChars = keyword.substring(5);
				token.setType(998);
		  } 
		  for(int ix = 0; ix < equalChars.length(); ix++) {
			RTFToken chartok = new RTFToken();
		  	chartok.setType(3);
			chartok.setValue(equalChars.charAt(ix));
			chartok.setParam(equalChars.charAt(ix));
			chartok.setText("" + equalChars.charAt(ix));
			// Stack.push appends to the end of the queue, so the letters follow any tokens already
			// queued, in their original order.
			pushedTokens.push(chartok);		
		  }
      }

      // Always true: unknown keywords still yield a token, with id 0 unless one of the prefixes
      // matched.
      return (bFoundKeyword);
      }

    /**
     * Gets the next control symbol from the buffer and updates the file
     * position information.
     *
     * @return true
     */
     private boolean readControlSymbol(RTFToken token) {
        StringBuilder octString = new StringBuilder();

     switch (currentChar) {
       case '~': {
         token.setKeyword("onlyUnicode");
         token.setValue((char)0xa0);
         token.setParam(token.getValue());
             break;
       }
       
       case '-': {
       	 token.setKeyword("onlyUnicode");
         token.setValue(0xE003);	// Private usage area code for optional hyphen.
         token.setParam(token.getValue());
       	 break;
       }

       case '_': {
    	    token.setKeyword("onlyUnicode");
         token.setValue((char)0x2011);	// \_ is a non-breaking hyphen, U+2011
         token.setParam(token.getValue());
       	 break;
       }

     	case ':': {
     	    token.setKeyword(":");
    	    break;
    	}
    	
    	case ';': {
    	    token.setKeyword("C");
    	    token.setValue(';');
    	    token.setParam(token.getValue());
    	    break;
    	}
    	
    	case '*': { 
    	    token.setKeyword("Asterisk");
    	    break;
    	}

       case '|': {
       // ignored
       break;
       }


       case '\'': { 
    	   // Reads exactly two hex digits, for example "\'e9" gives 0xE9. A non-hex digit makes
    	   // parseInt throw, and readToken() then marks the token invalid. At end of input after
    	   // one digit, the token stays without a keyword.
    	   if (readChar(false)) {
    		  octString.append(currentChar);
    		  if (readChar(false)) {
    			 octString.append(currentChar);
    			 token.setKeyword("C");
    			 token.setValue((char) (
    						 Integer.parseInt(octString.toString(), 16))
    					);
    			 token.setParam(token.getValue());
    		  } 
    	   }
    	   break;
       }

       // Escaped braces and backslash become literal characters, not group delimiters.
       case '{':
       case '}':
       case '\\': {
    	   token.setKeyword("C");
    	   token.setValue(currentChar);
    	   token.setParam(token.getValue());
    	   break;
       }

       default: {
    	   // An unknown control symbol is logged but still returned as an empty token, because
    	   // this method always returns true.
    	   pipeline.getLogger().message(Msg.kTokenizerError,
    			   new Object[] { 
    		     new Long(getLineNumber()), 	
    		     new Long(getColumnNumber()), 
    		     new Long(getCharOffset()),
    		     new Character (currentChar), 
    		     new Integer(currentChar) 
    	   });
    	   break;
       }
     }


         return (true);
     }
    

    //
    // INFORMATION
    //
    
    /**
     * Returns the character offset (since beginning of file) of the last
     * character read from the file.
     *
     * @return the character offset up to the last character read
     */
     public long getCharOffset() {
        return (charOffset);
     }


    /**
     * Returns the number of the line (starting at 1) that the last character
     * read came from.
     *
     * @return the line number of the last character
     */
     public long getLineNumber() {
        return (lineNumber);
     }



    /**
     * Returns the column of the line (starting at 1) where the last character
     * read was located.
     *
     * @return the column of the line that was read last
     */
    public long getColumnNumber() {
        return(columnNumber);
    }

}
