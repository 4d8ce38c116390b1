/*
 * Splits one line of text into RSyntaxTextArea tokens with a table-driven automaton, carrying
 * unfinished multi-line constructs over to the next line through the type of the line's last
 * token. getTokenList resets the token list and decodes the previous line's last token type into a
 * lexical state and nesting depth. It then binds the segment's array as the scan buffer and calls
 * scanNextToken. scanNextToken runs the automaton from markedPos, keeps the longest accepted match
 * and dispatches on actionMap to emit tokens, switch lexical state or change the depths. The scan
 * state (buffer, markedPos, tokenStart, lexicalState, the inherited start, openDepth and
 * blockDepth) is shared by all these methods, so setReader must run before the state is set and
 * before scanning.
 */
package de.lanrovia.util.gui.highlight.lexer;

import java.io.IOException;
import java.io.Reader;
import java.util.Stack;

import javax.swing.text.Segment;

import org.fife.ui.rsyntaxtextarea.AbstractJFlexCTokenMaker;
import org.fife.ui.rsyntaxtextarea.DefaultToken;
import org.fife.ui.rsyntaxtextarea.Token;

public class CodeTokenMaker extends AbstractJFlexCTokenMaker {
   /**
    * Maps a lexical state to its starting automaton state, as read in scanNextToken; the states
    * used are 0, 2, 4, 6, 8 and 10, so for example lexical state 4 starts in automaton state 2.
    */
   private static final int[] stateRowBase = {0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5};
   /**
    * Maps every char value to a character class, which is the column index into a transition row.
    */
   private static final char[] charClassMap = unpackCharMap("");
   /**
    * Maps an automaton state to the action number that scanNextToken switches on once that state
    * is the last accepted one.
    */
   private static final int[] actionMap = buildActionTable();

   private static int[] buildActionTable() {
      int[] table = new int[425];
      unpackActions("", 0, table);
      return table;
   }

   /**
    * Run-length decoder: reads (count, value) char pairs and writes value count times from index,
    * returning the next free index; the do-while writes at least once even for a count of 0, so
    * (3, 5) writes 5, 5, 5.
    */
   private static int unpackActions(String unpacked, int index, int[] result) {
      int j = 0;
      int resultIndex = index;
      int length = unpacked.length();

      while (j < length) {
         int count = unpacked.charAt(j++);
         char value = unpacked.charAt(j++);

         do {
            result[resultIndex++] = value;
         } while (--count > 0);
      }

      return resultIndex;
   }

   /**
    * Per automaton state, the offset of that state's row in transitionTable.
    */
   private static final int[] rowOffsets = buildRowOffsets();

   private static int[] buildRowOffsets() {
      int[] table = new int[425];
      unpackRowOffsets("", 0, table);
      return table;
   }

   /**
    * Each entry takes two chars joined into one int, high char first, so the chars 0x0001 and
    * 0x0002 give 65538.
    */
   private static int unpackRowOffsets(String unpacked, int index, int[] result) {
      int j = 0;
      int resultIndex = index;
      int length = unpacked.length();

      while (j < length) {
         int value = unpacked.charAt(j++);
         value <<= 16;
         value |= unpacked.charAt(j++);
         result[resultIndex++] = value;
      }

      return resultIndex;
   }

   /**
    * Flat transition table indexed by rowOffsets[state] + charClass; an entry of -1 means no
    * transition from that state on that class.
    */
   private static final int[] transitionTable = buildTransitionTable();

   private static int[] buildTransitionTable() {
      int[] table = new int[26063];
      unpackTransitions("", 0, table);
      return table;
   }

   /**
    * Same run-length scheme as unpackActions, except each value is lowered by one so that a stored
    * 0 becomes -1, the no-transition marker; the pair (2, 1) writes 0, 0.
    */
   private static int unpackTransitions(String unpacked, int index, int[] result) {
      int j = 0;
      int resultIndex = index;
      int length = unpacked.length();

      while (j < length) {
         int count = unpacked.charAt(j++);
         int value = unpacked.charAt(j++);
         --value;

         do {
            result[resultIndex++] = value;
         } while (--count > 0);
      }

      return resultIndex;
   }

   /**
    * Indexed by throwInternalError; index 1 is used when input cannot be matched.
    */
   private static final String[] errorMessages = {
         "Unkown internal scanner error",
         "Error: could not match input",
         "Error: pushback value was too large"
   };
   /**
    * Bit 1 of an entry marks an accepting state, and bit 8 marks a state after which scanning
    * stops at once, as tested in scanNextToken.
    */
   private static final int[] stateAttributes = buildStateAttributes();

   private static int[] buildStateAttributes() {
      int[] table = new int[425];
      unpackStateAttributes("", 0, table);
      return table;
   }

   private static int unpackStateAttributes(String unpacked, int index, int[] result) {
      int j = 0;
      int resultIndex = index;
      int length = unpacked.length();

      while (j < length) {
         int count = unpacked.charAt(j++);
         char value = unpacked.charAt(j++);

         do {
            result[resultIndex++] = value;
         } while (--count > 0);
      }

      return resultIndex;
   }

   private Reader reader;
   private int dfaState;
   private int lexicalState = 0;
   /**
    * The segment's own char array, assigned by reference in setReader; scanning reads it in place.
    */
   private char[] buffer;
   /**
    * Exclusive end of the last accepted match; each new match starts here.
    */
   private int markedPos;
   private int startPos;
   private int readPos;
   /**
    * First index of the current match, reset after every added token so that addTokenSincePrevious
    * covers only the new text.
    */
   private int tokenStart;
   /**
    * Inclusive index of the segment's last char, that is offset + count - 1.
    */
   private int endPos;
   private boolean atBol = true;
   private boolean eof;
   private Stack stateStack = new Stack<>();
   /**
    * Scratch flags for the trailing-context actions, grown to cover every buffer index plus one.
    */
   private boolean[] matchedPositions = new boolean[16385];
   /**
    * Nesting depth of the construct scanned in lexical state 2.
    */
   int openDepth = 0;
   /**
    * Nesting depth of the construct scanned in lexical state 4.
    */
   int blockDepth = 0;

   @Override
   public boolean getMarkOccurrencesOfTokenType(int type) {
      // Occurrence marking applies only to token types 17, 27 and 8, which are emitted by action
      // 17, action 21 and the trailing-context and one-char actions.
      return type == 17 || type == 27 || type == 8;
   }

   /**
    * Emits a token at markedPos whose type, negative for open nested constructs, tells the next
    * line's getTokenList how to resume.
    */
   private void addEndToken(int tokenType) {
      this.addNonLinkToken(this.markedPos, this.markedPos, tokenType);
   }

   private void addHyperlinkToken(int start, int end, int tokenType) {
      // offsetShift turns a buffer index into a document offset.
      int so = start + this.offsetShift;
      this.addToken(this.buffer, start, end, tokenType, so, true);
   }

   private void addTokenSincePrevious(int tokenType) {
      // Covers the just-accepted match, from tokenStart to markedPos - 1 inclusive.
      this.addNonLinkToken(this.tokenStart, this.markedPos - 1, tokenType);
   }

   private void addNonLinkToken(int start, int end, int tokenType) {
      int so = start + this.offsetShift;
      this.addToken(this.buffer, start, end, tokenType, so, false);
   }

   @Override
   public void addToken(char[] array, int start, int end, int tokenType, int startOffset, boolean hyperlink) {
      super.addToken(array, start, end, tokenType, startOffset, hyperlink);
      // Keeps tokenStart in step, because actions such as 29 and 30 add two tokens from one match.
      this.tokenStart = this.markedPos;
   }

   @Override
   public String[] getLineCommentStartAndEnd() {
      return new String[] {
            "",
            null
      };
   }

   @Override
   public Token getTokenList(Segment text, int initialTokenType, int startOffset) {
      this.resetTokenList();
      // Index plus this shift gives the document offset: with text.offset 10 and startOffset 500
      // the shift is 490, so index 12 maps to 502.
      this.offsetShift = -text.offset + startOffset;
      int newStartOffset = 0;
      this.openDepth = 0;
      this.blockDepth = 0;
      int state = 0;
      // The previous line's last token type selects the resume state; types 13 and 14 are the ones
      // the end-of-line handling leaves for lexical states 8 and 10.
      switch (initialTokenType) {
         case 0:
         default:
            // nesting depths of unfinished constructs are encoded as negative token types
            if (initialTokenType < -1 && initialTokenType > -512) {
               // Decodes an end token of -1 - depth: -4 gives openDepth 3. The range -2 to -511
               // covers depths 1 to 510, and -1 is not decoded.
               this.openDepth = -(initialTokenType - -1);
               state = 2;
               // The unfinished construct continues from the first char of this line.
               this.start = text.offset;
            } else if (initialTokenType < -512) {
               // Decodes -512 - depth: -515 gives blockDepth 3; -512 itself matches neither branch
               // and leaves state 0.
               this.blockDepth = -(initialTokenType - -512);
               state = 4;
               this.start = text.offset;
            }
            break;
         case 13:
            this.start = text.offset;
            state = 8;
            break;
         case 14:
            this.start = text.offset;
            state = 10;
      }

      // s must be assigned first because setReader takes its array, offset and count.
      this.s = text;

      try {
         // setReader resets lexicalState to 0, so the chosen state is applied only after it.
         this.setReader(this.reader);
         this.setLexicalState(state);
         return this.scanNextToken();
      } catch (IOException ioe) {
         // On failure an empty DefaultToken is returned instead of a token list.
         ioe.printStackTrace();
         return new DefaultToken();
      }
   }

   private boolean atEndOfSegment() throws IOException {
      // The segment is the whole input, so reaching its end means end of input; no further text is
      // read.
      return this.readPos >= this.s.offset + this.s.count;
   }

   /**
    * Points the scanner at the current segment and resets all positions to its start; the Reader
    * is stored, but characters come from s.array.
    */
   public final void setReader(Reader in) throws IOException {
      this.buffer = this.s.array;
      this.tokenStart = this.s.offset;
      this.endPos = this.tokenStart + this.s.count - 1;
      this.startPos = this.readPos = this.markedPos = this.s.offset;
      this.lexicalState = 0;
      this.reader = in;
      this.atBol = true;
      this.eof = false;
   }

   /**
    * Decodes count/value char pairs into a 65536-entry class map, filling from index 0 and writing
    * each value at least once.
    */
   private static char[] unpackCharMap(String packed) {
      char[] map = new char[65536];
      int i = 0;

      for (int j = 0; i < 172; i += 2) {
         int count = packed.charAt(i);
         char value = packed.charAt(i + 1);

         do {
            map[j++] = value;
         } while (--count > 0);
      }

      return map;
   }

   /**
    * Takes effect at the next match, because scanNextToken reads the start state only when a match
    * begins.
    */
   public final void setLexicalState(int newState) {
      this.lexicalState = newState;
   }

   /**
    * An unknown error code falls back to message 0; the failure is raised as an Error, not a
    * checked exception.
    */
   private void throwInternalError(int error) {
      String message;
      try {
         message = errorMessages[error];
      } catch (ArrayIndexOutOfBoundsException e) {
         message = errorMessages[0];
      }

      throw new Error(message);
   }

   public Token scanNextToken() throws IOException {
      // Local copies of the tables for the inner loop.
      int[] local_trans = transitionTable;
      int[] local_rowMap = rowOffsets;
      int[] local_attr = stateAttributes;

      while (true) {
         // Each pass of the outer loop scans one match starting at markedPos and then runs its
         // action.
         int zzMarkedPosL = this.markedPos;
         int zzEndReadL = this.endPos;
         char[] zzBufferArr = this.buffer;
         char[] local_cmap = charClassMap;
         int action = -1;
         this.tokenStart = zzMarkedPosL;
         this.readPos = zzMarkedPosL;
         int zzCurrentPosL = zzMarkedPosL;
         this.dfaState = stateRowBase[this.lexicalState];
         int zzInput;

         while (true) {
            // Fast path while before endPos; the last char and the end check go through the slower
            // branch below.
            if (zzCurrentPosL < zzEndReadL) {
               zzInput = zzBufferArr[zzCurrentPosL++];
            } else {
               if (this.eof) {
                  zzInput = -1;
                  break;
               }

               // Fields are synced before the end check and the locals are reloaded after it, so
               // both views of the positions agree.
               this.readPos = zzCurrentPosL;
               this.markedPos = zzMarkedPosL;
               boolean eof = this.atEndOfSegment();
               zzCurrentPosL = this.readPos;
               zzMarkedPosL = this.markedPos;
               zzBufferArr = this.buffer;
               zzEndReadL = this.endPos;
               if (eof) {
                  zzInput = -1;
                  break;
               }

               zzInput = zzBufferArr[zzCurrentPosL++];
            }

            // Next state is transitionTable[rowOffsets[state] + class of char]; -1 ends the match,
            // so the longest accepted prefix is used.
            int nextState = local_trans[local_rowMap[this.dfaState] + local_cmap[zzInput]];
            if (nextState == -1) {
               break;
            }

            this.dfaState = nextState;
            int attributes = local_attr[this.dfaState];
            // Non-accepting states continue without recording anything.
            if ((attributes & 1) != 1) {
               continue;
            }

            // Remembers the accepting state and its end so the scan can fall back to it if a
            // longer attempt fails.
            action = this.dfaState;
            zzMarkedPosL = zzCurrentPosL;
            // Bit 8 means no longer match is possible, so the scan stops without reading more.
            if ((attributes & 8) == 8) {
               break;
            }
         }

         // If nothing was accepted, action stays -1, markedPos does not move and the switch goes
         // to default.
         this.markedPos = zzMarkedPosL;
         switch (action < 0 ? action : actionMap[action]) {
            case 1:
               this.addTokenSincePrevious(31);
               break;
            case 2:
               this.addTokenSincePrevious(11);
               break;
            case 3:
               this.addTokenSincePrevious(20);
               break;
            case 4:
               this.addTokenSincePrevious(21);
               break;
            case 5:
               this.addTokenSincePrevious(33);
               break;
            case 6:
               this.addTokenSincePrevious(23);
               break;
            case 7:
               this.addTokenSincePrevious(22);
               break;
            // These matches are consumed without a token of their own; inside a multi-line state
            // their text is still covered by the span that starts at start.
            case 8:
            case 9:
            case 40:
            case 41:
            case 42:
            case 43:
            case 44:
            case 45:
            case 46:
            case 47:
            case 48:
            case 49:
            case 50:
            case 51:
            case 52:
            case 53:
            case 54:
            case 55:
            case 56:
            case 57:
            case 58:
            case 59:
            case 60:
            case 61:
            case 62:
            case 63:
            case 64:
            case 65:
            case 66:
            case 67:
            case 68:
            case 69:
            case 70:
            case 71:
            case 72:
            case 73:
            case 74:
            case 75:
            case 76:
            case 77:
            case 78:
               break;
            case 10:
               // A closer lowers the block depth; only at depth 0 is the whole span emitted as
               // type 29, ending at tokenStart + 1 so it includes both closing chars.
               --this.blockDepth;
               if (this.blockDepth == 0) {
                  this.setLexicalState(0);
                  this.addNonLinkToken(this.start, this.tokenStart + 1, 29);
               }
               break;
            case 11: {
               // trailing context: mark accepting positions going forward, then walk back to the match end
               int up = 6;
               int pos = this.tokenStart;
               // The array must hold one flag per buffer index plus the position just past the
               // match.
               if (this.matchedPositions.length <= zzBufferArr.length) {
                  this.matchedPositions = new boolean[zzBufferArr.length + 1];
               }

               boolean[] matched = this.matchedPositions;

               while (up != -1 && pos < this.markedPos) {
                  if ((local_attr[up] & 1) == 1) {
                     matched[pos] = true;
                  }

                  up = local_trans[local_rowMap[up] + local_cmap[zzBufferArr[pos++]]];
               }

               if (up != -1 && (local_attr[up] & 1) == 1) {
                  matched[pos] = true;
               }

               int temp = this.markedPos;
               int down = 7;

               while (!matched[temp] || (local_attr[down] & 1) != 1) {
                  --temp;
                  down = local_trans[local_rowMap[down] + local_cmap[zzBufferArr[temp]]];
               }

               this.markedPos = temp;
               this.addTokenSincePrevious(8);
               break;
            }
            case 12:
               this.addTokenSincePrevious(13);
               break;
            case 13:
               // The opener is two chars long, so the span starts two chars before markedPos, at
               // depth 1.
               this.start = this.markedPos - 2;
               this.openDepth = 1;
               this.setLexicalState(2);
               break;
            case 14:
               // State 6 keeps no depth, and at end of line it emits type 1 followed by a null
               // token, so it is not carried to the next line.
               this.start = this.markedPos - 2;
               this.setLexicalState(6);
               break;
            case 15:
               // Keeps only the first char of the match as a type 8 token; the rest is scanned
               // again.
               this.markedPos = this.tokenStart + 1;
               this.addTokenSincePrevious(8);
               break;
            case 16:
               this.addTokenSincePrevious(12);
               break;
            case 17:
               this.addTokenSincePrevious(17);
               break;
            case 18:
               // Opens a block span of depth 1 that starts at the two-char opener.
               this.start = this.markedPos - 2;
               this.blockDepth = 1;
               this.setLexicalState(4);
               break;
            case 19:
               this.addTokenSincePrevious(6);
               break;
            case 20:
               this.addTokenSincePrevious(16);
               break;
            case 21:
               this.addTokenSincePrevious(27);
               break;
            case 22:
               // At depth 0 the span from start through the closer's second char is emitted as
               // type 2 and scanning returns to state 0.
               --this.openDepth;
               if (this.openDepth == 0) {
                  this.setLexicalState(0);
                  this.addNonLinkToken(this.start, this.tokenStart + 1, 2);
               }
               break;
            case 23:
               ++this.openDepth;
               break;
            case 24:
               ++this.blockDepth;
               break;
            case 25:
               this.addTokenSincePrevious(5);
               // Emits the opener as type 5 and starts a state 10 span just after it; case 30 or
               // the end of the line closes that span.
               this.start = this.markedPos;
               this.setLexicalState(10);
               break;
            case 26:
               this.addTokenSincePrevious(5);
               // Same as case 25 but for state 8, which is closed by case 29.
               this.start = this.markedPos;
               this.setLexicalState(8);
               break;
            case 27:
               // Keeps the first two chars as type 6 and rescans the rest; cases 33, 37, 38 and 39
               // do the same with 3, 4, 5 and 6 chars.
               this.markedPos = this.tokenStart + 2;
               this.addTokenSincePrevious(6);
               break;
            case 28: {
               int up = 8;
               int pos = this.tokenStart;
               if (this.matchedPositions.length <= zzBufferArr.length) {
                  this.matchedPositions = new boolean[zzBufferArr.length + 1];
               }

               boolean[] matched = this.matchedPositions;

               while (up != -1 && pos < this.markedPos) {
                  if ((local_attr[up] & 1) == 1) {
                     matched[pos] = true;
                  }

                  up = local_trans[local_rowMap[up] + local_cmap[zzBufferArr[pos++]]];
               }

               if (up != -1 && (local_attr[up] & 1) == 1) {
                  matched[pos] = true;
               }

               int temp = this.markedPos;
               int down = 7;

               while (!matched[temp] || (local_attr[down] & 1) != 1) {
                  --temp;
                  down = local_trans[local_rowMap[down] + local_cmap[zzBufferArr[temp]]];
               }

               this.markedPos = temp;
               this.addTokenSincePrevious(8);
               break;
            }
            case 29: {
               int startRead = this.tokenStart;
               this.setLexicalState(0);
               // The span before the closer is emitted as type 13, then the closer itself, indices
               // startRead to startRead + 2, as type 5.
               this.addNonLinkToken(this.start, startRead - 1, 13);
               this.addNonLinkToken(startRead, startRead + 2, 5);
               break;
            }
            case 30: {
               int startRead = this.tokenStart;
               this.setLexicalState(0);
               this.addNonLinkToken(this.start, startRead - 1, 14);
               this.addNonLinkToken(startRead, startRead + 2, 5);
               break;
            }
            case 31: {
               int up = 9;
               int pos = this.tokenStart;
               if (this.matchedPositions.length <= zzBufferArr.length) {
                  this.matchedPositions = new boolean[zzBufferArr.length + 1];
               }

               boolean[] matched = this.matchedPositions;

               while (up != -1 && pos < this.markedPos) {
                  if ((local_attr[up] & 1) == 1) {
                     matched[pos] = true;
                  }

                  up = local_trans[local_rowMap[up] + local_cmap[zzBufferArr[pos++]]];
               }

               if (up != -1 && (local_attr[up] & 1) == 1) {
                  matched[pos] = true;
               }

               int temp = this.markedPos;
               int down = 7;

               while (!matched[temp] || (local_attr[down] & 1) != 1) {
                  --temp;
                  down = local_trans[local_rowMap[down] + local_cmap[zzBufferArr[temp]]];
               }

               this.markedPos = temp;
               this.addTokenSincePrevious(8);
               break;
            }
            case 32:
               this.addTokenSincePrevious(9);
               break;
            case 33:
               this.markedPos = this.tokenStart + 3;
               this.addTokenSincePrevious(6);
               break;
            case 34: {
               int startRead = this.tokenStart;
               // Splits the current type 2 span: the text before the match, the match as a
               // hyperlink, then a new span from the end of the match.
               this.addNonLinkToken(this.start, this.tokenStart - 1, 2);
               this.addHyperlinkToken(startRead, this.markedPos - 1, 2);
               this.start = this.markedPos;
               break;
            }
            case 35: {
               int startRead = this.tokenStart;
               // Same split as case 34 for a type 1 span.
               this.addNonLinkToken(this.start, this.tokenStart - 1, 1);
               this.addHyperlinkToken(startRead, this.markedPos - 1, 1);
               this.start = this.markedPos;
               break;
            }
            case 36:
               this.addTokenSincePrevious(24);
               break;
            case 37:
               this.markedPos = this.tokenStart + 4;
               this.addTokenSincePrevious(6);
               break;
            case 38:
               this.markedPos = this.tokenStart + 5;
               this.addTokenSincePrevious(6);
               break;
            case 39:
               this.markedPos = this.tokenStart + 6;
               this.addTokenSincePrevious(6);
               break;
            default:
               // A clean end needs the last read to have hit the end with nothing consumed since
               // tokenStart; anything else is reported as unmatched input.
               if (zzInput != -1 || this.tokenStart != this.readPos) {
                  this.throwInternalError(1);
                  break;
               }

               this.eof = true;
               // How the line ends depends on the open construct, and the type of the last token
               // tells the next line's getTokenList where to resume.
               switch (this.lexicalState) {
                  case 0:
                     // A null token marks a line that ends with no open construct.
                     this.addNullToken();
                     return this.firstToken;
                  case 2:
                     this.addNonLinkToken(this.start, this.tokenStart - 1, 2);
                     // For example, openDepth 2 gives -3, which getTokenList decodes back to depth
                     // 2.
                     this.addEndToken(-1 - this.openDepth);
                     return this.firstToken;
                  case 4:
                     this.addNonLinkToken(this.start, this.tokenStart - 1, 29);
                     // For example, blockDepth 1 gives -513, which decodes back to depth 1.
                     this.addEndToken(-512 - this.blockDepth);
                     return this.firstToken;
                  case 6:
                     this.addNonLinkToken(this.start, this.tokenStart - 1, 1);
                     this.addNullToken();
                     return this.firstToken;
                  case 8:
                     // The span's type 13 becomes the last token type, so the next line resumes in
                     // state 8; state 10 works the same way with type 14.
                     this.addNonLinkToken(this.start, this.tokenStart - 1, 13);
                     return this.firstToken;
                  case 10:
                     this.addNonLinkToken(this.start, this.tokenStart - 1, 14);
                     return this.firstToken;
                  case 426:
                  case 427:
                  case 428:
                  case 429:
                  case 430:
                  case 431:
                     break;
                  default:
                     return null;
               }
               break;
         }
      }
   }
}
