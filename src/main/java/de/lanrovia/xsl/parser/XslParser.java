package de.lanrovia.xsl.parser;

import java.util.Stack;

import java_cup.runtime.Scanner;
import java_cup.runtime.Symbol;
import java_cup.runtime.lr_parser;

public class XslParser extends lr_parser {
    public XslParser() {
    }

    public XslParser(Scanner s) {
        super(s);
    }

    protected static final short[][] productionTable = unpackFromStrings(
            new String[]{
                    ""
            });

    @Override
    public short[][] production_table() {
        return productionTable;
    }

    protected static final short[][] actionTable = unpackFromStrings(
            new String[]{
                    ""
            });

    @Override
    public short[][] action_table() {
        return actionTable;
    }

    protected static final short[][] reduceTable = unpackFromStrings(new String[]{
            ""
    });

    @Override
    public short[][] reduce_table() {
        return reduceTable;
    }

    protected ParserActions actions;

    @Override
    protected void init_actions() {
        actions = new ParserActions(this);
    }

    @Override
    public Symbol do_action(int act_num, lr_parser parser, Stack stack, int top) throws Exception {
        return actions.executeAction(act_num, parser, stack, top);
    }

    @Override
    public int start_state() {
        return 0;
    }

    @Override
    public int start_production() {
        return 0;
    }

    @Override
    public int EOF_sym() {
        return 0;
    }

    @Override
    public int error_sym() {
        return 1;
    }

    public String errorMessage = "";

    @Override
    public void syntax_error(Symbol cur_token) {
        int line = cur_token.left + 1;
        int column = cur_token.right + 1;
        errorMessage = line + " ";
        done_parsing();
    }

    @Override
    public void report_error(String message, Object info) {
    }

    @Override
    public void report_fatal_error(String message, Object info) throws Exception {
    }
}
