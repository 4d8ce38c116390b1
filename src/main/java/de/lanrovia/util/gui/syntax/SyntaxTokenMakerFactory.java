/*
 * Supplies RSyntaxTextArea with the table that turns a syntax style key into the fully qualified
 * class name of the token maker for that style. AbstractTokenMakerFactory calls
 * createTokenMakerKeyToClassNameMap to fill its lookup table, and when a style is asked for, the
 * token maker is created from the class name stored under its key. Besides the library's bundled
 * modes, the table registers the project's UPL token maker under the key "text/upl". Editors can
 * then switch to UPL highlighting by setting that key like any built-in style.
 */
package de.lanrovia.util.gui.syntax;

import java.util.HashMap;
import java.util.Map;

import org.fife.ui.rsyntaxtextarea.AbstractTokenMakerFactory;
import org.fife.ui.rsyntaxtextarea.SyntaxConstants;

import de.lanrovia.util.gui.editor.syntax.upl.UplTokenMaker;

public class SyntaxTokenMakerFactory extends AbstractTokenMakerFactory implements SyntaxConstants {

	/**
	 * Returns the Map used by the main modes in the factory, which maps
	 * keywords to class names for resolving token makers in this package.
	 *
	 * @return A map from bundledSyntaxKeys to fully-qualified class names.
	 */
	@Override
	protected Map createTokenMakerKeyToClassNameMap() {
		// Raw types follow the signature of the overridden method; a key put twice would keep only
		// the last class name, so each style key appears once.
		HashMap map = new HashMap();
		// The prefix ends with a dot, so appending a simple class name yields a fully qualified
		// name, e.g. "org.fife.ui.rsyntaxtextarea.modes.JavaTokenMaker".
		String pkg = "org.fife.ui.rsyntaxtextarea.modes.";

		// Even the no-highlighting style needs an entry, and it is mapped to the plain-text token
		// maker.
		map.put(SyntaxConstants.SYNTAX_STYLE_NONE, 				pkg + "PlainTextTokenMaker");
		map.put(SyntaxConstants.SYNTAX_STYLE_ASSEMBLER_X86, 	pkg + "AssemblerX86TokenMaker");

		map.put(SyntaxConstants.SYNTAX_STYLE_BBCODE, 			pkg + "BBCodeTokenMaker");
		map.put(SyntaxConstants.SYNTAX_STYLE_C, 				pkg + "CTokenMaker");
		map.put(SyntaxConstants.SYNTAX_STYLE_CPLUSPLUS, 		pkg + "CPlusPlusTokenMaker");
		map.put(SyntaxConstants.SYNTAX_STYLE_CSHARP, 			pkg + "CSharpTokenMaker");
		map.put(SyntaxConstants.SYNTAX_STYLE_CSS, 				pkg + "CSSTokenMaker");
		map.put(SyntaxConstants.SYNTAX_STYLE_DELPHI, 			pkg + "DelphiTokenMaker");
		map.put(SyntaxConstants.SYNTAX_STYLE_FORTRAN, 			pkg + "FortranTokenMaker");
		map.put(SyntaxConstants.SYNTAX_STYLE_GROOVY, 			pkg + "GroovyTokenMaker");
		map.put(SyntaxConstants.SYNTAX_STYLE_HTML, 				pkg + "HTMLTokenMaker");
		map.put(SyntaxConstants.SYNTAX_STYLE_JAVA, 				pkg + "JavaTokenMaker");
		map.put(SyntaxConstants.SYNTAX_STYLE_JAVASCRIPT,		pkg + "JavaScriptTokenMaker");
		map.put(SyntaxConstants.SYNTAX_STYLE_JSP, 				pkg + "JSPTokenMaker");
		map.put(SyntaxConstants.SYNTAX_STYLE_LISP, 				pkg + "LispTokenMaker");
		map.put(SyntaxConstants.SYNTAX_STYLE_LUA, 				pkg + "LuaTokenMaker");
		map.put(SyntaxConstants.SYNTAX_STYLE_MAKEFILE, 			pkg + "MakefileTokenMaker");
		map.put(SyntaxConstants.SYNTAX_STYLE_PERL, 				pkg + "PerlTokenMaker");
		map.put(SyntaxConstants.SYNTAX_STYLE_PHP, 				pkg + "PHPTokenMaker");
		map.put(SyntaxConstants.SYNTAX_STYLE_PROPERTIES_FILE, 	pkg + "PropertiesFileTokenMaker");
		map.put(SyntaxConstants.SYNTAX_STYLE_PYTHON, 			pkg + "PythonTokenMaker");
		map.put(SyntaxConstants.SYNTAX_STYLE_RUBY, 				pkg + "RubyTokenMaker");
		map.put(SyntaxConstants.SYNTAX_STYLE_SAS, 				pkg + "SASTokenMaker");
		map.put(SyntaxConstants.SYNTAX_STYLE_SCALA,				pkg + "ScalaTokenMaker");
		map.put(SyntaxConstants.SYNTAX_STYLE_SQL, 				pkg + "SQLTokenMaker");
		map.put(SyntaxConstants.SYNTAX_STYLE_TCL, 				pkg + "TclTokenMaker");
		map.put(SyntaxConstants.SYNTAX_STYLE_UNIX_SHELL, 		pkg + "UnixShellTokenMaker");
		map.put(SyntaxConstants.SYNTAX_STYLE_WINDOWS_BATCH, 	pkg + "WindowsBatchTokenMaker");
		map.put(SyntaxConstants.SYNTAX_STYLE_XML, 				pkg + "XMLTokenMaker");
		// token maker for the UPL syntax
		map.put("text/upl",  UplTokenMaker.class.getPackage().getName()+"."+UplTokenMaker.class.getSimpleName());
		// For a top-level class, the UPL entry's package plus "." plus simple name equals its
		// fully qualified name, e.g. "de.lanrovia.util.gui.editor.syntax.upl.UplTokenMaker".
		return map;
	}



}
