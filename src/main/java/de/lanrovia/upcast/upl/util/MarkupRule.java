/*
 * Holds one markup rule: a start and end offset into the code text, a numeric action code with an
 * optional argument, match and group indices, accumulated content text and three DOM nodes set
 * later. The first constructor stores its arguments and, when an action string is given, hands the
 * rule to parse, which replaces the action code and argument from that string. The second
 * constructor stores the code directly and leaves the argument null. After construction only the
 * end offset, the content and the nodes change, through setEndOffset, appendContent and the node
 * setters.
 */
package de.lanrovia.upcast.upl.util;

import de.lanrovia.upcast.upl.prg.UplException;

import java.util.StringTokenizer;

import org.w3c.dom.Node;

/**
 * class describing a markup rule together with its range
 */
public class MarkupRule {

    /**
     * Stored as given, with no ordering check between start and end; only the end can move later,
     * through setEndOffset.
     */
    private int startOffset;
    private int endOffset;
    // numeric action code as assigned in parse()
    private int actionType=1;
    /**
     * Null means no argument; parse sets it null for delete, ignore and text commands given no
     * argument.
     */
    private String actionArgument=null;
    private int matchIndex=0, groupIndex=0;

    /**
     * Starts empty and only grows, through appendContent.
     */
    private String content="";
    private int nestingLevel = 0;

    // domNode information
    private Node fromNode = null;
    /**
     * The three nodes stay null until their setters run; toString prints "#null#" for an unset
     * from or to node.
     */
    private Node toNode = null;
    private Node rangeNode = null;

    /**
     * @param startOffset offset to start of range in code text
     * @param endOffset offset to end of range in code text
     */
    public MarkupRule(int startOffset, int endOffset, int actionType, String actionArgument, int matchIndex, int groupIndex, String content) throws UplException {
        this.startOffset = startOffset;
        this.endOffset = endOffset;

        this.actionType = actionType;
        this.actionArgument = actionArgument;

        this.matchIndex = matchIndex;
        this.groupIndex = groupIndex;
        this.content = content;

        // Only a non-null argument is parsed, and parse then overwrites the action code just
        // stored; if parsing fails the UplException leaves the constructor and no rule object is
        // returned.
        if (actionArgument != null)
            parse(this, actionArgument);
    }

    /**
     * for node based actions
     */
    public MarkupRule(int startOffset, int endOffset, int actionType, int matchIndex, int groupIndex, String content) {

        this.startOffset = startOffset;
        this.endOffset = endOffset;

        this.actionType = actionType;

        this.actionArgument = null;

        this.matchIndex = matchIndex;
        this.groupIndex = groupIndex;
        this.content = content;
    }

    /**
     * parse a configuration action string
     */
    public static MarkupRule parse(MarkupRule rule, String action) throws UplException {
        // Both "(" and ")" act as delimiters, so "group(para)" yields the tokens "group" and
        // "para", while "group()" has no second token. The command is not trimmed, so leading
        // spaces make it unknown.
        StringTokenizer st = new StringTokenizer(action, "()");
        try {
            String command = st.nextToken();

            // Commands match regardless of case. For the group forms a missing argument makes
            // nextToken throw, which the outer catch turns into a UplException; "group( x )" gives
            // the argument "x" after trimming.
            if (command.equalsIgnoreCase("group-shallow") || command.equalsIgnoreCase("group")) {
                rule.actionType = 3;
                rule.actionArgument = st.nextToken().trim();
            } else if (command.equalsIgnoreCase("group-deep")) {
                rule.actionType = 4;
                rule.actionArgument = st.nextToken().trim();
            }

            else if (command.equalsIgnoreCase("delete") || command.equalsIgnoreCase("delete-shallow")) {
                // Delete and ignore take no argument; anything after the command is dropped and
                // the argument is cleared.
                rule.actionType = 2;
                rule.actionArgument = null;
            } else if (command.equalsIgnoreCase("delete-deep")) {
                rule.actionType = 5;
                rule.actionArgument = null;
            }

            else if (command.equalsIgnoreCase("ignore")) {
                rule.actionType = 1;
                rule.actionArgument = null;
            } else if (command.equalsIgnoreCase("replace-shallow")) {
                rule.actionType = 6;
                // Taking everything after the first "(" keeps any parentheses inside the argument; for
                // "replace-deep(a(b))" the text is "a(b))" and cutting at the last ")" leaves
                // "a(b)".
                rule.actionArgument = action.substring(action.indexOf("(") + 1);
                // Without a ")", lastIndexOf returns -1, substring throws, and the outer catch
                // reports the action as not understood.
                rule.actionArgument = rule.actionArgument.substring(0, rule.actionArgument.lastIndexOf(")"));

            } else if (command.equalsIgnoreCase("replace-deep")) {
                rule.actionType = 7;
                // This uses the same first "(" to last ")" cut as replace-shallow, so a missing
                // ")" fails the same way.
                rule.actionArgument = action.substring(action.indexOf("(") + 1);
                rule.actionArgument = rule.actionArgument.substring(0, rule.actionArgument.lastIndexOf(")"));
            }

            else if (command.equalsIgnoreCase("replace-custom-shallow")) {
                rule.actionType = 8;
                rule.actionArgument = action.substring(action.indexOf("(") + 1);
                rule.actionArgument = rule.actionArgument.substring(0, rule.actionArgument.lastIndexOf(")"));
            } else if (command.equalsIgnoreCase("replace-custom-deep")) {
                rule.actionType = 9;
                rule.actionArgument = action.substring(action.indexOf("(") + 1);
                rule.actionArgument = rule.actionArgument.substring(0, rule.actionArgument.lastIndexOf(")"));
            }

            else if (command.equalsIgnoreCase("group-custom-shallow")) {
                rule.actionType = 10;
                rule.actionArgument = action.substring(action.indexOf("(") + 1);
                rule.actionArgument = rule.actionArgument.substring(0, rule.actionArgument.lastIndexOf(")"));

            } else if (command.equalsIgnoreCase("group-custom-deep")) {
                rule.actionType = 11;
                rule.actionArgument = action.substring(action.indexOf("(") + 1);
                rule.actionArgument = rule.actionArgument.substring(0, rule.actionArgument.lastIndexOf(")"));
            }

            else if (command.equalsIgnoreCase("pull-text")) {
                rule.actionType = 100;
                try {
                    // Here the argument is optional: with no token after the command, nextToken
                    // throws and the argument becomes null instead, so "pull-text()" gives code
                    // 100 with a null argument.
                    rule.actionArgument = st.nextToken().trim();
                } catch (Exception ex) {
                    rule.actionArgument = null;
                }
            } else if (command.equalsIgnoreCase("push-text")) {
                rule.actionType = 101;
                try {
                    rule.actionArgument = st.nextToken().trim();
                } catch (Exception ex) {
                    rule.actionArgument = null;
                }
            } else if (command.equalsIgnoreCase("markup-text-inside")) {
                rule.actionType = 103;
                try {
                    rule.actionArgument = st.nextToken().trim();
                } catch (Exception ex) {
                    rule.actionArgument = null;
                }
            } else if (command.equalsIgnoreCase("markup-text-outside")) {
                rule.actionType = 102;
                try {
                    rule.actionArgument = st.nextToken().trim();
                } catch (Exception ex) {
                    rule.actionArgument = null;
                }
            } else if (command.equalsIgnoreCase("delete-text-inside")) {
                rule.actionType = 104;
                try {
                    rule.actionArgument = st.nextToken().trim();
                } catch (Exception ex) {
                    rule.actionArgument = null;
                }
            } else if (command.equalsIgnoreCase("delete-text-outside")) {
                rule.actionType = 105;
                try {
                    rule.actionArgument = st.nextToken().trim();
                } catch (Exception ex) {
                    rule.actionArgument = null;
                }
            } else {
                // The enclosing catch takes this exception and rethrows it with the longer
                // message, so callers only ever see that message.
                throw new UplException("do not understand action command '" + action + "', ignoring group");
            }
        } catch (Exception ex) {// incorrect command
            // Every failure inside the try ends here. The rule's action code may already have been
            // changed before the failure, as the group branches set it before reading their
            // argument.
            throw new UplException("do not understand action command '" + action + "', check syntax and required parameters: ignoring group (as if \"ignore()\" was specified)");
        }

        // Returns the same rule object that was passed in, changed in place.
        return rule;
    }

    public final String getActionArgument() {
        return actionArgument;
    }

    public final int getActionType() {
        return actionType;
    }

    public final int getEndOffset() {
        return endOffset;
    }

    public final int getStartOffset() {
        return startOffset;

    }

    public final Node getToNode() {
        return toNode;
    }

    public final void setToNode(Node toNode) {
        this.toNode = toNode;
    }

    public final Node getFromNode() {
        return fromNode;
    }


    public final void setFromNode(Node fromNode) {
        this.fromNode = fromNode;
    }


    public final Node getRangeNode() {
        return rangeNode;
    }


    public final void setRangeNode(Node rangeNode) {
        this.rangeNode = rangeNode;
    }





    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // For a group rule with the argument "para", offsets 10 and 20 and no nodes, the result is
        // "(group,para,10..20;<#null#>..<#null#>)"; a null argument prints as "null".
        StringBuffer result = new StringBuffer();
        result.append("(");

        // Only codes 1 to 3 get names, and code 1 prints as "none"; any other code prints as its
        // number, so a replace-deep rule shows "7".
        switch (getActionType()) {
            case 1:
                result.append("none");
                break;
            case 2:
                result.append("delete");
                break;
            case 3:
                result.append("group");
                break;
            default:
                result.append(getActionType());
        }

        result.append(",");
        result.append(getActionArgument());
        result.append(",");
        result.append(getStartOffset());
        result.append("..");
        result.append(getEndOffset());

        result.append(";<");
        result.append(getFromNode() != null?getFromNode().getNodeValue():"#null#");
        result.append(">..<");
        result.append(getToNode() != null?getToNode().getNodeValue():"#null#");
        result.append(">");

        result.append(")");

        return result.toString();
    }

    /**
     * update end offset
     * @param end (new) end offset
     */
    public final void setEndOffset(int end) {
        this.endOffset = end;
    }

    public final String getContent() {
        return content;
    }

    public final void appendContent(String text) {
        // Concatenates onto the existing content; nothing in this class resets it.
        content += text;
    }

    public final int getGroupIndex() {
        return groupIndex;
    }
    public final int getMatchIndex() {
        return matchIndex;
    }


}
