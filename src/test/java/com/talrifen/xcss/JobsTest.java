/*
 * Runs each CSSManager job end to end, the way a caller would. The jobs are loading rule files,
 * building theme, resource, merge and service CSS, right-to-left output, map.js text, predefines,
 * image caches, parse errors and the theme list. Every test builds a Fixture on the temporary
 * folder and changes its config before taking a manager. It then runs one job and reads the
 * written files back. Expected fragments are compared exactly, so the tabs, spaces and CR/LF pairs
 * inside them are part of each rule being checked.
 */
package com.talrifen.xcss;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.helger.css.decl.CSSStyleRule;
import com.helger.css.decl.CascadingStyleSheet;
import com.helger.css.reader.CSSReader;
import com.helger.css.ECSSVersion;
import com.talrifen.build.XCSSItem;
import com.talrifen.xcss.info.GeneratorInfoManager;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * One test a job of the library, run as a caller runs it.
 */
class JobsTest
{
	/**
	 * JUnit gives each test method a fresh folder in this instance field, so files written by one
	 * test are never seen by another.
	 */
	@TempDir
	Path out;

	@Test
	void loadRules() throws Exception
	{
		// Versions 20 and 24 both report rule version 1.3; turning rtl on does not change that.
		assertEquals(1.3, new Fixture(out, 20).manager().getGeneratorInfoVersion());
		Fixture v24 = new Fixture(out, 24);
		v24.config.setRtl(true);
		assertEquals(1.3, v24.manager().getGeneratorInfoVersion());
		// Naming CSS_RULE_V1_2 as the rule path makes the manager report rule version 1.2 instead.
		Fixture v12 = new Fixture(out, 21);
		v12.config.setCssRulePath("CSS_RULE_V1_2");
		assertEquals(1.2, v12.manager().getGeneratorInfoVersion());

		// A rule folder on disk: its rules and its map.js template win.
		Path rules = Files.createDirectories(out.resolve("rules"));
		// The folder's CSS_Rule.info is the resource copy with only its version attribute changed
		// from 1.3 to 1.4, so reading 1.4 back shows the rules came from the folder.
		Files.write(rules.resolve("CSS_Rule.info"), Fixture.read(Path.of("src/main/resources/info/CSS_Rule.info")).replace("version=\"1.3\"", "version=\"1.4\"").getBytes());
		Files.write(rules.resolve("TemplateMapjs"), "// rule folder\r\n#{CSS_MAPS}".getBytes());
		Fixture folder = new Fixture(out, 24);
		folder.config.setCssRulePath(rules + File.separator);
		CSSManager manager = folder.manager();
		assertEquals(1.4, manager.getGeneratorInfoVersion());
		manager.makeThemeCSS(folder.xcss(".Button { color: red; }").toString(), "default");
		// The map.js opens with the folder template's first line, so the folder's TemplateMapjs
		// was used rather than the default one.
		assertTrue(folder.read("theme.map.js").startsWith("// rule folder"));
	}

	@Test
	void themeCSS() throws Exception
	{
		// Red sits in the common section and blue in the desktop section, so the screen slots in
		// between stay undefined in the getter.
		Fixture fixture = new Fixture(out, 24);
		String css = fixture.theme(".Button { color: red; }", "desktop", ".Button { color: blue; }");
		// A reset layer with a div rule appears although the input holds no div rule.
		assertTrue(css.contains(" @layer reset {\n\tdiv {"), css);
		assertTrue(css.contains("\t.Button { color:red; }"), css);
		assertTrue(css.contains(":where([data-screen = \"desktop\"]) {\n\t .Button { color:blue; }\n\t}"), css);
		assertTrue(fixture.read("theme.map.js").contains("get color() { return getScreenCSSMapValue(ColorObject, \"red\", undefined, undefined, undefined, \"blue\") }"));
	}

	@Test
	void resourceCSS() throws Exception
	{
		// Version 20 writes one CSS file per listed browser, named by the resource name, test and
		// the lower-case browser suffix.
		Fixture fixture = new Fixture(out, 20, "Chrome", "Firefox");
		CSSManager manager = fixture.manager();
		manager.addTheme("default");
		manager.makeResourceCSS(fixture.xcss(".Button { color: red; }").toString(), "xcssrc", "", true);
		String chrome = fixture.themeDir().resolve("xcssrc_test_chrome.css").toString();
		assertTrue(Fixture.read(Path.of(chrome)).contains(".Button { color:red; }"));
		// The two browsers are reported apart: Chrome's CSS and the map.js go to the exclude list,
		// while Firefox's CSS goes to the success list.
		assertTrue(fixture.result.getExcludeList().containsAll(Arrays.asList(chrome, fixture.themeDir().resolve("xcssrc_test.map.js").toString())));
		assertTrue(fixture.result.getSuccessList().contains(fixture.themeDir().resolve("xcssrc_test_firefox.css").toString()));
	}

	@Test
	void resourceCSSForModuleDeveloper() throws Exception
	{
		Fixture fixture = new Fixture(out, 20, "Chrome");
		// With module developer on, output goes under the source path's
		// _running_environment_/_resource_/_theme_/default. It is named style_runtime.css and
		// style.map.js whatever name is passed, here ignored.
		fixture.config.setModuleDeveloper(true);
		fixture.config.setSourcePath(out.toString());
		CSSManager manager = fixture.manager();
		Path folder = Files.createDirectories(out.resolve("_running_environment_/_resource_/_theme_/default"));
		manager.makeResourceCSS(fixture.xcss(".Button { color: red; }").toString(), "ignored", "", false);
		assertTrue(Fixture.read(folder.resolve("style_runtime.css")).contains(".Button { color:red; }"));
		assertTrue(Files.exists(folder.resolve("style.map.js")));
	}

	@Test
	void mergeCSSFromFiles() throws Exception
	{
		// Version 21 merges both XCSS files into each screen's CSS. The .Button colour from
		// merge.xcss comes out as #ff0000.
		Fixture fixture = new Fixture(out, 21);
		CSSManager manager = fixture.manager();
		manager.addTheme("default");
		List<String> mapjs = new ArrayList<String>();
		Path other = fixture.write("other.xcss", "<XCSS version=\"1.0\"><![CDATA[.Form { color: blue; }]]></XCSS>");
		manager.makeMergeCSS("merged", out.toString(), Arrays.asList(new XCSSItem(Fixture.INPUT.resolve("merge.xcss").toString()), new XCSSItem(other.toString())), mapjs);
		String css = fixture.read("merged_desktop_chrome.css");
		assertTrue(css.contains(".Button { color:#ff0000; }") && css.contains(".Form { color:blue; }"), css);
		// Four map.js paths are collected, one per screen type of version 21, and the first one
		// holds the Form key.
		assertEquals(4, mapjs.size());
		assertTrue(Fixture.read(Path.of(mapjs.get(0))).contains("\"Form\""));
	}

	@Test
	void mergeCSSFromText() throws Exception
	{
		Fixture fixture = new Fixture(out, 20);
		CSSManager manager = fixture.manager();
		manager.addTheme("default");
		List<String> mapjs = new ArrayList<String>();
		// From text on version 20, the merge writes text_chrome.css and reports exactly one
		// map.js, text.map.js in the theme folder.
		manager.makeMergeCSS(".Button { color: red; }", "text", out.toString(), mapjs);
		assertTrue(fixture.read("text_chrome.css").contains(".Button { color:red; }"));
		assertEquals(Arrays.asList(fixture.themeDir().resolve("text.map.js").toString()), mapjs);
	}

	@Test
	void serviceCSS() throws Exception
	{
		Fixture fixture = new Fixture(out, 24);
		// Output is written under out at the input's relative path, so app/forms/service.xcss
		// yields app/forms/service.css and service.map.js.
		fixture.manager().makeServiceCSS(Fixture.INPUT.resolve("app/forms/service.xcss").toString());
		String css = Fixture.read(out.resolve("app/forms/service.css"));
		// Each screen type's where block holds its own rules only.
		assertTrue(css.contains(":where([data-screen = \"mobile_small\"]) {\n\t .Button { padding:8px; }\n\t}"), css);
		assertTrue(Files.exists(out.resolve("app/forms/service.map.js")));
	}

	@Test
	void rightToLeft() throws Exception
	{
		Fixture fixture = new Fixture(out, 20);
		fixture.config.setRtl(true);
		// With rtl on, the original rule is kept with a div prefix, and a .nexartl rule follows
		// with left turned into right.
		String css = fixture.theme(".Button { text-align: left; }");
		assertTrue(css.contains("div.Button { text-align:left; }\n\n.Button.nexartl { text-align:right; }"), css);

		// Calling rtlWork directly puts only the mirrored declaration into the sheet, so colour is
		// left out. The x offset 2px becomes -2px, and .nexartl is joined to the first class of
		// targetResult.
		CSSStyleRule rule = CSSReader.readFromString(".x { box-shadow: 2px 3px 4px #000; color: red; }", ECSSVersion.CSS30).getAllStyleRules().get(0);
		ResultFindNode node = new ResultFindNode();
		node.targetResult = ".Button .text";
		CascadingStyleSheet sheet = new CascadingStyleSheet();
		new Fixture(out, 20).manager().rtlWork(rule, node, sheet);
		assertEquals(".Button.nexartl .text { box-shadow:-2px 3px 4px #000; }", sheet.getAllRules().get(0).getAsCSSString().trim());
	}

	@Test
	void mapJsFromCSSText() throws Exception
	{
		CSSManager manager = new Fixture(out, 20).manager();
		OutputArgument output = new OutputArgument();
		manager.setThemeName("default");
		// The output tree nests selector, self, enabled and property. objectToString prints it
		// with tab indents and talrifen-prefixed value constructors.
		manager.xcssLoadForJS(".Button { color: red; background: url('theme://edge.png'); }", output, 1.0f);
		String json = manager.objectToString(output);
		assertEquals("{\n\t\t\t\"Button\" : {\n\t\t\t\t\"self\" : {\n\t\t\t\t\t\"enabled\" : {\n\t\t\t\t\t\t\"color\" : talrifen.ColorObject(\"red\"),\n"
				+ "\t\t\t\t\t\t\"background\" : talrifen.BackgroundObject(\"url('theme://edge.png')\")\n\t\t\t\t\t}\n\t\t\t\t}\n\t\t\t}\n\t\t}", json);
		// stringThemeMapJs wraps the JSON in a function returning a function that calls
		// _setCSSMaps. It adds an imgcache entry of 8 by 6 for edge.png.
		String mapJs = manager.stringThemeMapJs(json, output);
		assertTrue(mapJs.startsWith("(function()\n{\n\treturn function()\n\t{\n\t\ttalrifen._setCSSMaps("), mapJs);
		assertTrue(mapJs.contains("imgcache[talrifen._getImageLocation(\"theme://edge.png\")] = { width:8, height:6 };"), mapJs);
	}

	@Test
	void predefines() throws Exception
	{
		Fixture v24 = new Fixture(out, 24);
		v24.manager().makeThemeCSS(Fixture.INPUT.resolve("theme.xcss").toString(), "default");
		String css = v24.read("theme.css");
		// Version 24 declares predefines as custom properties in a :scope block, and a define that
		// refers to another define becomes var() of it.
		assertTrue(css.contains("\t:scope {\n\t  --main-color:#1e90ff;\n\t  --accent-color: var(--main-color);"), css);
		assertTrue(css.contains(".Form { color:var(--main-color); }"), css);
		String mapJs = v24.read("theme.map.js");
		// Hyphens in predefine names become underscores in the map getters, so accent-color reads
		// from main_color.
		assertTrue(mapJs.contains("get accent_color() { return getCSSPredefineValue(\"main_color\"); }"), mapJs);
		assertTrue(mapJs.contains("\"dark\":{\n\t\t\t\t\"autoselect\":\"prefers-color-scheme: dark\"\n\t\t\t}"), mapJs);

		// Each class group's positional values sit under its own class.
		Path xcss = v24.xcss(".Button { color: red; }");
		// Two root-class groups are added by editing the written XCSS before the build.
		Files.write(xcss, Fixture.read(xcss).replace("</XCSS>", "<Predefines><Group id=\"dark\" type=\"root-class-cssvariable\">"
				+ "<Define id=\"a1\" value=\"left\"/></Group><Group id=\"light\" type=\"root-class-cssvariable\"><Define id=\"a2\" value=\"right\"/></Group></Predefines></XCSS>").getBytes());
		v24.manager().makeThemeCSS(xcss.toString(), "default");
		css = v24.read("theme.css");
		assertTrue(css.contains(":scope.dark.nexacontentsboxflex {\n\t  --a1: var(--alt-a1);\n\t}"), css);
		assertTrue(css.contains(":scope.light.nexacontentsboxflex {\n\t  --a2: var(--alt-a2);\n\t}"), css);

		// Version 20 has no custom properties, so the predefine is written inline as #1e90ff.
		Fixture v20 = new Fixture(out.resolve("v20"), 20);
		v20.manager().makeThemeCSS(Fixture.INPUT.resolve("theme.xcss").toString(), "default");
		assertTrue(v20.read("theme_chrome.css").contains(".Form { color:#1e90ff; }"));
	}

	@Test
	void imageCache() throws Exception
	{
		Fixture v20 = new Fixture(out, 20);
		// Only missing.png and star.png are referenced, yet the cache also lists arrow.svg and
		// edge.png. The missing file gets a size of 0 by 0.
		v20.theme(".Button { background: url('theme://missing.png'); }\n.Form { background: url('imagerc::icons/star.png'); }");
		assertTrue(v20.read("theme.map.js").contains("\t\tvar imgcache = talrifen._getImageCacheMaps();\r\n"
				+ "\t\timgcache[talrifen._getImageLocation(\"theme://arrow.svg\")] = { width:12, height:8 };\r\n"
				+ "\t\timgcache[talrifen._getImageLocation(\"theme://edge.png\")] = { width:8, height:6 };\r\n"
				+ "\t\timgcache[talrifen._getImageLocation(\"theme://missing.png\")] = { width:0, height:0 };"));
		assertTrue(v20.read("theme.map.js").contains("\t\timgcache[talrifen._getImageLocation(\"imagerc::icons/star.png\")] = { width:20, height:30 };"));

		Fixture v24 = new Fixture(out.resolve("v24"), 24);
		v24.theme(".Button { color: red; }");
		// Version 24 writes the cache as one _updateImageCacheMaps call with rows of path, width
		// and height, even for input without images.
		assertTrue(v24.read("theme.map.js").contains("talrifen._updateImageCacheMaps (\r\n\t\t[\n\t\t\t[\"theme://arrow.svg\", 12, 8],\r\n\t\t\t[\"theme://edge.png\", 8, 6]\n\t\t]"));
	}

	@Test
	void parseErrors() throws Exception
	{
		CSSManager manager = new Fixture(out, 20).manager();
		CSSException error = assertThrows(CSSException.class, () -> manager.xcssLoadForJS(".Button { color: red; } /* open", new OutputArgument(), 1.0f));
		// The unclosed comment runs to the end of the 31-character input, so the lexer reports
		// column 32, just past it.
		assertTrue(error.getMessage().startsWith("Lexical error at line 1, column 32."), error.getMessage());
	}

	@Test
	void themeListAndSettings() throws Exception
	{
		Fixture fixture = new Fixture(out, 20);
		CSSManager manager = fixture.manager();
		// addTheme returns false for a name already in the list, and delTheme returns true when it
		// removes one.
		assertTrue(manager.addTheme("blue"));
		assertFalse(manager.addTheme("blue"));
		manager.addTheme("default");
		assertTrue(manager.delTheme("blue"));
		assertEquals(Arrays.asList("default"), manager.getThemeName());
		Path other = Files.createDirectories(out.resolve("other/_resource_/_theme_/default"));
		// After setOutputPath and a Firefox-only browser list, the merge writes only
		// text_firefox.css under the new path, although the old target path is still passed.
		manager.setOutputPath(out.resolve("other").toString());
		manager.setBrowserList(new ArrayList<String>(Arrays.asList("Firefox")));
		manager.makeMergeCSS(".Button { color: red; }", "text", fixture.config.getTargetPath(), new ArrayList<String>());
		assertTrue(Files.exists(other.resolve("text_firefox.css")));
		assertFalse(Files.exists(other.resolve("text_chrome.css")));
	}

	@Test
	void ruleQueries() throws Exception
	{
		GeneratorInfoManager rules = new Fixture(out, 20).manager().getGeneratorInfoManager();
		// The chrome rules hold four conversions, and the first status selector replaces text with
		// [data-status=.
		assertEquals(4, rules.getConversion("_chrome").size());
		assertEquals("[data-status=", rules.getCSSSelectorForStatus("_chrome").get(0).replacetargettext);
		assertEquals(7, rules.getCSSFileList().size());
		assertEquals("_ie", rules.getCSSFile("_ie11").nodename);
		// getCSSFile finds _ie11 through a file whose nodename is _ie. The same name without its
		// underscore finds nothing.
		assertNull(rules.getCSSFile("ie11"));
	}
}
