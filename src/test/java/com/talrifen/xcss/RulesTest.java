/*
 * Tests the rules, branches and error paths behind the jobs: browser names, conversion conditions
 * and changes, property expansions, predefine lookup, map keys, state layer order, screen merges
 * in map.js, and rtl mirroring per version. It ends by running every written map.js under Node.
 * The link helper parses one selector and passes its members through makeLink. The files helper
 * lists the theme folder so whole file sets can be compared. Several tests call manager methods
 * with hand-made Conversion or ResultFindNode objects to reach branches the jobs alone do not
 * single out.
 */
package com.talrifen.xcss;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.fasterxml.jackson.dataformat.xml.XmlMapper;
import com.helger.css.ECSSVersion;
import com.helger.css.decl.CSSStyleRule;
import com.helger.css.decl.CascadingStyleSheet;
import com.helger.css.reader.CSSReader;
import com.talrifen.build.XCSSItem;
import com.talrifen.xcss.info.generatorInfo.Conversion;
import com.talrifen.xcss.info.xcss.Predefines;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The rules, branches and error paths that the jobs rest on.
 */
class RulesTest
{
	@TempDir
	Path out;

	private ArrayList<SelectorInformation> link(CSSManager manager, String selector)
	{
		// An empty block is appended so the parser accepts a bare selector. The members of the
		// first selector of the only rule go to makeLink, so combinators and attributes arrive as
		// separate members.
		return manager.makeLink(CSSReader.readFromString(selector + " {}", ECSSVersion.CSS30).getAllStyleRules().get(0).getSelectorAtIndex(0).getAllMembers());
	}

	private List<String> files(Fixture fixture) throws Exception
	{
		// Files.list gives no fixed order, so names are sorted. The stream holds the directory
		// open and is closed by try-with-resources.
		try (Stream<Path> list = Files.list(fixture.themeDir()))
		{
			return list.map(path -> path.getFileName().toString()).sorted().collect(Collectors.toList());
		}
	}

	@Test
	void themeCSSWritesOneFormPerVersion() throws Exception
	{
		// Version 20 writes one map.js for the theme and one CSS file per browser.
		Fixture v20 = new Fixture(out.resolve("20"), 20, "Chrome", "Firefox");
		v20.theme(".Button { color: red; }");
		assertEquals(Arrays.asList("theme.map.js", "theme_chrome.css", "theme_firefox.css"), files(v20));

		// Version 21 writes a map.js and a Chrome CSS per screen type, four of each, and nothing
		// for Internet Explorer 11, which it maps to no suffix.
		Fixture v21 = new Fixture(out.resolve("21"), 21, "Chrome", "Internet Explorer 11");
		// The desktop CSS holds the common rule followed by the desktop rule, separated by a blank
		// line.
		assertTrue(v21.theme(".Button { color: red; }", "desktop", ".Form { color: blue; }").contains(".Button { color:red; }\n\n.Form { color:blue; }"));
		assertEquals(Arrays.asList("theme.desktop.map.js", "theme.mobile_large.map.js", "theme.mobile_medium.map.js", "theme.mobile_small.map.js",
				"theme_desktop_chrome.css", "theme_mobile_large_chrome.css", "theme_mobile_medium_chrome.css", "theme_mobile_small_chrome.css"), files(v21));

		// Version 24 writes one unsuffixed CSS even for Firefox, and the app key becomes the class
		// in the leading @scope.
		Fixture v24 = new Fixture(out.resolve("24"), 24, "Firefox");
		v24.config.setAppKey("App");
		assertTrue(v24.theme(".Button { color: red; }").startsWith("@scope (.App) to (.TalrifenPortal>*) {\n @layer reset {"));
		assertEquals(Arrays.asList("theme.css", "theme.map.js"), files(v24));
	}

	@Test
	void browserNameChange() throws Exception
	{
		CSSManager v20 = new Fixture(out, 20).manager();
		// On version 20, NRE and the deprecated browser both map to _runtime, while an unknown
		// name such as Edge gives null.
		assertEquals("_runtime", v20.browserNameChange("NRE"));
		assertEquals("_runtime", v20.browserNameChange("Talrifen Browser (deprecated)"));
		assertEquals("_ie10", v20.browserNameChange("Internet Explorer 10"));
		assertEquals("_safari", v20.browserNameChange("Safari"));
		assertNull(v20.browserNameChange("Edge"));

		CSSManager v21 = new Fixture(out, 21).manager();
		assertNull(v21.browserNameChange("Internet Explorer 11"));
		assertEquals("_runtime", v21.browserNameChange("NRE"));

		Fixture v24 = new Fixture(out, 24);
		// On version 24, NRE maps to nothing unless module developer is on; after that is set, a
		// newly taken manager maps it to _runtime.
		assertNull(v24.manager().browserNameChange("NRE"));
		assertNull(v24.manager().browserNameChange("Talrifen Browser (deprecated)"));
		v24.config.setModuleDeveloper(true);
		assertEquals("_runtime", v24.manager().browserNameChange("NRE"));
		assertEquals("_opera", v24.manager().browserNameChange("Opera"));
	}

	@Test
	void conversionConditionCheck() throws Exception
	{
		CSSManager v20 = new Fixture(out, 20).manager();
		ArrayList<SelectorInformation> combo = link(v20, ".Combo .dropbutton[status=focused]");
		Conversion conversion = new Conversion();
		// A Conversion with no fields set passes. Each field set below makes the same check fail
		// on its own.
		assertTrue(v20.conversionConditionCheck(conversion, "color", "red", combo));
		conversion.propertyvalue = "blue";
		assertFalse(v20.conversionConditionCheck(conversion, "color", "red", combo));
		conversion = new Conversion();
		conversion.propertyvalue_not = "red";
		assertFalse(v20.conversionConditionCheck(conversion, "color", "red", combo));
		conversion = new Conversion();
		conversion.propertyvalueexcludedtext = "px";
		// Excluded text fails the check as soon as the value contains it, here px in 1px.
		assertFalse(v20.conversionConditionCheck(conversion, "padding", "1px", combo));

		// One space as included text: any value from V24, only values with a space before.
		conversion = new Conversion();
		conversion.propertyvalueincludedtext = " ";
		assertFalse(v20.conversionConditionCheck(conversion, "padding", "1px", combo));
		assertTrue(v20.conversionConditionCheck(conversion, "padding", "1px 2px", combo));
		assertTrue(new Fixture(out, 24).manager().conversionConditionCheck(conversion, "padding", "1px", combo));

		// The edit type is read from the component before the trailing attribute and child links.
		conversion = new Conversion();
		// The component list is split at commas and compared without regard to case, so COMBO
		// matches .Combo.
		conversion.objectedittypecomponent = "edit,COMBO";
		assertTrue(v20.conversionConditionCheck(conversion, "color", "red", link(v20, ".Combo.big[status=focused]")));
		assertFalse(v20.conversionConditionCheck(conversion, "color", "red", link(v20, ".Button")));
		conversion = new Conversion();
		// A lower-case combo in the negative list still rejects .Combo, and .Button passes.
		conversion.objectedittypecomponent_not = "combo";
		assertFalse(v20.conversionConditionCheck(conversion, "color", "red", link(v20, ".Combo")));
		assertTrue(v20.conversionConditionCheck(conversion, "color", "red", link(v20, ".Button")));
	}

	@Test
	void ruleCheckChange() throws Exception
	{
		CSSManager manager = new Fixture(out, 20).manager();
		// The chrome rule data is loaded first, and the conversions passed below come from
		// getGeneratorConverions.
		manager.getGeneratorInfoCData("_chrome");
		ArrayList<SelectorInformation> list = link(manager, ".Combo .dropbutton[status=focused]");

		// The search starts at the last link. With the chrome conversions it inserts .Button
		// before dropbutton and reports a change.
		ResultFindNode node = manager.indexSearchParentChild(list, list.size() - 1);
		assertTrue(manager.ruleCheckChange(node, list, manager.getGeneratorConverions()));
		assertEquals(".Combo .Button.dropbutton[status=focused]", node.targetResult);

		Conversion other = new Conversion();
		other.objectgroup = "list";
		node = manager.indexSearchParentChild(list, list.size() - 1);
		// A conversion for the list object group matches nothing here, so false is returned and
		// targetResult is left as built from the links.
		assertFalse(manager.ruleCheckChange(node, list, Arrays.asList(other)));
		assertEquals(".Combo .dropbutton[status=focused]", node.targetResult);

		// A parent with a child id fills the object subgroup's template.
		list = link(manager, ".Combo.big .dropbutton");
		node = manager.indexSearchParentChild(list, list.size() - 1);
		manager.ruleCheckChange(node, list, manager.getGeneratorConverions());
		// The template joins dropbutton with Combo, then with Combo and big. The double space
		// after .big is part of the expected text.
		assertEquals(".Combo.big  .dropbuttonCombo.dropbuttonCombobig", node.targetResult);
	}

	@Test
	void statusAndGridConversions() throws Exception
	{
		String css = new Fixture(out.resolve("chrome"), 20).theme(".Button[status=focused][userstatus=selected] { color: red; }\n.Grid .body.x { color: red; }\n.Grid .body .row { color: red; }\n"
				+ ".Combo:hover .dropbutton { color: green; }\ndiv .Form { color: green; }\ndiv.Form { color: green; }");
		// A pseudo-class adds no link; a selector that starts with an element name is skipped.
		assertTrue(css.contains(".Combo .Button.dropbutton { color:green; }"), css);
		assertFalse(css.contains("Form"), css);
		// Status attributes are renamed to data-status and data-userstatus, in the order they were
		// written.
		assertTrue(css.contains(".Button[data-status=focused][data-userstatus=selected] { color:red; }"), css);
		// A class after .body under .Grid gets .dummy appended, while the plain .Grid .body .row
		// rule is kept as is.
		assertTrue(css.contains(".Grid .body.x.dummy { color:red; }"), css);
		assertTrue(css.contains(".Grid .body .row { color:red; }"), css);

		// The runtime keeps what the child conversions wrote.
		Fixture nre = new Fixture(out.resolve("nre"), 20, "NRE");
		nre.manager().makeThemeCSS(nre.xcss(".Grid .body { color: red; }\n.Grid .body .row { color: red; }").toString(), "default");
		css = nre.read("theme_runtime.css");
		assertTrue(css.contains("#nexacontainer .Grid .body { color:red; }"), css);
		// The row rule is rewritten to .Gridbody .row by the child conversions and kept in that
		// form.
		assertTrue(css.contains(".Gridbody .row { color:red; }"), css);
	}

	@Test
	void propertyExpansions() throws Exception
	{
		String css = new Fixture(out, 24).theme(".Button { -nexa-border: 1px solid red, 2px dashed blue, 3px dotted green; -nexa-padding: 1px 2px 3px; border-radius: 10px 5px / 2px; }\n"
				+ ".Form { -nexa-edge: url('theme://edge.png') 4px 6px; }\n.Combo .dropbutton { -nexa-icon: url('theme://arrow.svg') 12px; }\n"
				+ ".Grid { background: linear-gradient(to right, rgb(1, 2, 3) 0%, #000 100%); }");
		// A linear gradient becomes a background-color of its first stop, rgb(1,2,3), with the
		// spaces after commas removed.
		assertTrue(css.contains(".Grid { background-color:rgb(1,2,3); }"), css);
		// Three border values map to top, right and bottom, and left repeats the second value, 2px
		// dashed blue.
		assertTrue(css.contains("border-top:1px solid red;\n\t  border-right:2px dashed blue;\n\t  border-bottom:3px dotted green;\n\t  border-left:2px dashed blue;"), css);
		// Padding follows the same three-value pattern, but writes the sides as logical inline-end
		// and inline-start.
		assertTrue(css.contains("padding-top:1px;\n\t  padding-inline-end:2px;\n\t  padding-bottom:3px;\n\t  padding-inline-start:2px;"), css);
		// For 10px 5px / 2px, the horizontal radii alternate 10px and 5px round the four logical
		// corners, and 2px is the vertical radius of each.
		assertTrue(css.contains("border-start-start-radius:10px 2px;\n\t  border-start-end-radius:5px 2px;\n\t  border-end-end-radius:10px 2px;\n\t  border-end-start-radius:5px 2px;"), css);
		assertTrue(css.contains("border-image-source:url('./edge.png');\n\t  border-image-slice:6 4 fill;\n\t  border-image-width:6px 4px;"), css);
		// The icon becomes a rule on a child .icon with its image and a square size, so 12px gives
		// a width and a height of 12px each.
		assertTrue(css.contains(".Combo .Button.dropbutton .icon {\n\t  background-image:url('./arrow.svg');\n\t  width:12px;\n\t  height:12px;\n\t}"), css);
	}

	@Test
	void predefineLookup() throws Exception
	{
		CSSManager manager = new Fixture(out, 20).manager();
		manager.setPredefines(new XmlMapper().readValue("<Predefines><Group id=\"g\"><Define id=\"main\" value=\"red\"/><Define id=\"alias\" ref=\"main\"/></Group></Predefines>", Predefines.class));
		// Leading dashes in the define name are dropped, so --main finds main.
		assertEquals("1px solid red", manager.getPredefineInfo("1px solid -nexa-define(--main)"));
		// A define with ref resolves to the referenced define's value.
		assertEquals("red", manager.getPredefineInfo("-nexa-define(alias)"));
		// An unknown define is removed together with the space next to it, whether it comes first
		// or last.
		assertEquals("1px", manager.getPredefineInfo("-nexa-define(none) 1px"));
		assertEquals("1px", manager.getPredefineInfo("1px -nexa-define(none)"));
		// A define without its closing bracket is left untouched.
		assertEquals("1px -nexa-define(main", manager.getPredefineInfo("1px -nexa-define(main"));
	}

	@Test
	void opacityTakesAPercentage() throws Exception
	{
		String css = new Fixture(out, 20).theme(".Button { opacity: 35%; }\n.Form { opacity: half; }");
		// 35% is turned into the fraction 0.35, while a value that is not a number passes through
		// unchanged.
		assertTrue(css.contains(".Button { opacity:0.35; }"), css);
		assertTrue(css.contains(".Form { opacity:half; }"), css);
	}

	@Test
	void makeMapKeysByAttributes() throws Exception
	{
		CSSManager manager = new Fixture(out, 20).manager();
		OutputArgument output = new OutputArgument();
		manager.xcssLoadForJS(".Button[status=disabled] { color: red; }\n.Button[status=focused][userstatus=selected] { color: blue; }\n.Combo.big .dropbutton { color: green; }", output, 1.0f);
		String json = manager.objectToString(output);
		// A single status becomes the state key, here disabled.
		assertTrue(json.contains("\"disabled\" : {\n\t\t\t\t\t\t\"color\" : talrifen.ColorObject(\"red\")"), json);
		// Status and userstatus are joined with an underscore into one key.
		assertTrue(json.contains("\"focused_selected\" : {"), json);
		// A parent with a class nests under parent, then the parent name, then a class list
		// holding big.
		assertTrue(json.contains("\"dropbutton\" : {\n\t\t\t\t\"parent\" : {\n\t\t\t\t\t\"Combo\" : {\n\t\t\t\t\t\t\"class\" : [\n\t\t\t\t\t\t\t{\n\t\t\t\t\t\t\t\t\"big\" : {"), json);
		CSSException error = assertThrows(CSSException.class, () -> manager.xcssLoadForJS(".Button[status=focused][type=x] { color: red; }", new OutputArgument(), 1.0f));
		// An attribute other than status and userstatus is rejected with the selector's attribute
		// map as the message.
		assertEquals("{type=x, status=focused}", error.getMessage());
	}

	@Test
	void stateLayerOrdersByLevel() throws Exception
	{
		String css = new Fixture(out, 24).theme(".Button[status=focused][userstatus=selected] { color: red; }\n.Button[status=disabled] { color: red; }\n"
				+ ".Button[userstatus=selected] { color: red; }\n.Button[status=focused] { color: red; }");
		// The input lists the combined rule first and the single focused rule last, yet the state
		// layer orders them focused, selected, disabled, then the combined pair.
		String state = css.substring(css.indexOf("@layer state"));
		assertTrue(state.indexOf("[data-status=focused] {") < state.indexOf("[data-userstatus=selected] {"), state);
		assertTrue(state.indexOf("[data-userstatus=selected] {") < state.indexOf("[data-status=disabled]"), state);
		assertTrue(state.indexOf("[data-status=disabled]") < state.indexOf("[data-status=focused][data-userstatus=selected]"), state);
	}

	@Test
	void mapsMergeOverCommonAndScreens() throws Exception
	{
		Fixture fixture = new Fixture(out, 24);
		// Four sections feed one map.js: common, desktop, mobile_small and mobile_medium. The
		// predefine main is only given a value by the group added below.
		Path xcss = fixture.xcss(".Button { color: #333333; font: 12px Arial; } .Form { text-align: left; } .Combo { color: red; } .Combo { font: 9px Arial; }",
				"desktop", ".Button { color: -nexa-define(main); } .Form { text-align: right; } .Grid { font: 14px Verdana, serif; }", "mobile_small", ".Button { color: blue; } .Grid { font: 10px \"C, D\"; }",
				"mobile_medium", ".Grid { font: 12px Arial, serif; }");
		Files.write(xcss, Fixture.read(xcss).replace("</XCSS>", "<Predefines><Group id=\"r\" type=\"root-cssvariable\"><Define id=\"main\" value=\"red\"/></Group></Predefines></XCSS>").getBytes());
		fixture.manager().makeThemeCSS(xcss.toString(), "default");
		String mapJs = fixture.read("theme.map.js");
		// A font set only in common and on no screen stays a plain object entry rather than a
		// screen getter.
		assertTrue(mapJs.contains("\"font\" : FontObject(\"12px Arial\")"), mapJs);
		// The getter slots after the type run common, mobile_small, mobile_medium, one still
		// undefined, and desktop. The desktop define becomes a getCSSPredefineValue call.
		assertTrue(mapJs.contains("get color() { return getScreenCSSMapValue(ColorObject, \"#333333\", \"blue\", undefined, undefined, getCSSPredefineValue(\"main\")) }"), mapJs);
		// text-align has no value object, so its type slot is undefined.
		assertTrue(mapJs.contains("get textAlign() { return getScreenCSSMapValue(undefined, \"left\", undefined, undefined, undefined, \"right\") }"), mapJs);
		// Two rules of one selector both stay; a comma inside a quoted value splits no slot.
		assertTrue(mapJs.contains("\"color\" : ColorObject(\"red\"),\n\t\t\t\t\t\t\"font\" : FontObject(\"9px Arial\")"), mapJs);
		// Spaces after commas are removed outside quotes, so Verdana, serif becomes Verdana,serif.
		// The quoted C, D keeps its space and gets escaped quotes.
		assertTrue(mapJs.contains("get font() { return getScreenCSSMapValue(FontObject, undefined, \"10px \\\"C, D\\\"\", \"12px Arial,serif\", undefined, \"14px Verdana,serif\") }"), mapJs);
	}

	@Test
	void mergeBuildsItsOwnPredefinesOnV24() throws Exception
	{
		Fixture fixture = new Fixture(out, 24);
		CSSManager text = fixture.manager();
		text.addTheme("default");
		// Predefines set directly on the manager are used by the text form of the merge.
		text.setPredefines(new XmlMapper().readValue("<Predefines><Group id=\"g\" type=\"root-cssvariable\"><Define id=\"t\" value=\"red\"/></Group></Predefines>", Predefines.class));
		List<String> mapjs = new ArrayList<String>();
		text.makeMergeCSS(".Button { color: -nexa-define(t); }", "text", out.toString(), mapjs);
		// On version 24, the text merge writes its own :scope block with --t:red.
		assertTrue(fixture.read("text_desktop_chrome.css").contains(":scope {\n\t  --t:red;\n\t}"), fixture.read("text_desktop_chrome.css"));
		assertTrue(Fixture.read(Path.of(mapjs.get(0))).contains("const ColorObject = talrifen.ColorObject"));

		// The file form takes the predefines of the files it merges, not those of an earlier XCSS.
		CSSManager files = fixture.manager();
		files.addTheme("default");
		Path plain = Fixture.INPUT.resolve("merge.xcss");
		Path own = fixture.write("own.xcss", "<XCSS version=\"1.1\"><common><![CDATA[.Form { color: -nexa-define(x); }]]></common>"
				+ "<Predefines><Group id=\"r\" type=\"root-cssvariable\"><Define id=\"x\" value=\"blue\"/></Group></Predefines></XCSS>");
		files.makeMergeCSS("own", out.toString(), Arrays.asList(new XCSSItem(plain.toString()), new XCSSItem(own.toString())), mapjs);
		// The file form takes --x:blue from own.xcss into both the CSS and the desktop map.js.
		assertTrue(fixture.read("own_desktop_chrome.css").contains("--x:blue;"), fixture.read("own_desktop_chrome.css"));
		assertTrue(fixture.read("own.desktop.map.js").contains("\"x\":\"blue\""), fixture.read("own.desktop.map.js"));
		// makeThemeCSS on this same manager loads theme.xcss, whose predefines include main-color.
		// The plain merge afterwards must not carry them.
		files.makeThemeCSS(Fixture.INPUT.resolve("theme.xcss").toString(), "default");
		files.makeMergeCSS("plain", out.toString(), Arrays.asList(new XCSSItem(plain.toString())), mapjs);
		assertFalse(fixture.read("plain_desktop_chrome.css").contains(":scope"), fixture.read("plain_desktop_chrome.css"));
		assertFalse(fixture.read("plain.desktop.map.js").contains("main-color"));
	}

	@Test
	void versionOneMapJsOnV24() throws Exception
	{
		Fixture fixture = new Fixture(out, 24);
		// Even a version 1.0 XCSS on version 24 gets the value constants and the single-call image
		// cache form.
		fixture.manager().makeThemeCSS(fixture.write("one.xcss", "<XCSS version=\"1.0\"><![CDATA[.Button { color: #010101; }]]></XCSS>").toString(), "default");
		String mapJs = fixture.read("theme.map.js");
		assertTrue(mapJs.contains("const ColorObject = talrifen.ColorObject") && mapJs.contains("\"color\" : ColorObject(\"#010101\")"), mapJs);
		assertTrue(mapJs.contains("talrifen._updateImageCacheMaps (\r\n\t\t[\n\t\t\t[\"theme://arrow.svg\", 12, 8],"), mapJs);
	}

	@Test
	void imagesOfEverySectionOnV24() throws Exception
	{
		Fixture fixture = new Fixture(out, 24);
		CSSManager manager = fixture.manager();
		// The star image is referenced in the common section while another section is present, and
		// it is still listed at 20 by 30.
		manager.makeThemeCSS(fixture.xcss(".Button { background: url('imagerc::icons/star.png') 30% 0px; }", "mobile_large", ".Form { color: red; }").toString(), "default");
		assertTrue(fixture.read("theme.map.js").contains("[\"imagerc::icons/star.png\", 20, 30]"), fixture.read("theme.map.js"));
		// A second build on the same manager without that image drops it, so images are not
		// carried over between builds.
		manager.makeThemeCSS(fixture.xcss(".Form { color: red; }").toString(), "default");
		assertFalse(fixture.read("theme.map.js").contains("imagerc::"), fixture.read("theme.map.js"));
	}

	@Test
	void rightToLeftMirroring() throws Exception
	{
		Fixture v20 = new Fixture(out.resolve("20"), 20);
		v20.config.setRtl(true);
		String css = v20.theme(".Button { padding: 1px 2px 3px 4px; border-left: 1px solid red; border-right: 2px solid blue; border-radius: 1px 2px 3px 4px; box-shadow: 2px 3px 4px #000; background-position: left top; color: red; }\n"
				+ ".Form { box-shadow: -2px 3px 4px #000; }");
		assertTrue(css.contains(".Button.nexartl {"), css);
		// Padding 1px 2px 3px 4px swaps right and left into 1px 4px 3px 2px.
		assertTrue(css.contains("padding:1px 4px 3px 2px;"), css);
		// Radii 1px 2px 3px 4px swap each horizontal pair into 2px 1px 4px 3px.
		assertTrue(css.contains("border-radius:2px 1px 4px 3px;"), css);
		assertTrue(css.contains("box-shadow:-2px 3px 4px #000;"), css);
		assertTrue(css.contains("background-position:right top;"), css);
		// The left and right borders trade values, and the colour is also copied into the .nexartl
		// rule.
		assertTrue(css.contains("border-right:1px solid red;\n  border-left:2px solid blue;\n}"), css);
		assertTrue(css.substring(css.indexOf(".Button.nexartl {")).contains("color:red;"), css);
		// A negative shadow offset flips to positive, so -2px becomes 2px.
		assertTrue(css.contains(".Form.nexartl { box-shadow:2px 3px 4px #000; }"), css);

		// Each background percentage is mirrored once, where it stands; no-repeat gets a position.
		css = v20.theme(".Button { background: url('theme://edge.png') 30% 0%; }\n.Form { background: url('theme://edge.png') 0% 50%; }\n.Combo { background: url('a%20b.png') 12.5% 0%; }");
		// Each percentage p becomes 100% minus p, so 30% 0% gives 70% 100%, and 50% stays 50%.
		assertTrue(css.contains("background:url('./edge.png') 70% 100%;"), css);
		assertTrue(css.contains("background:url('./edge.png') 100% 50%;"), css);
		// The %20 inside the url is not taken as a percentage; only 12.5% becomes 87.5%.
		assertTrue(css.contains("background:url('a%20b.png') 87.5% 100%;"), css);
		CascadingStyleSheet sheet = new CascadingStyleSheet();
		ResultFindNode node = new ResultFindNode();
		node.targetResult = ".x";
		v20.manager().rtlWork(CSSReader.readFromString(".x { background: url(a.png) 0% 30% no-repeat; }", ECSSVersion.CSS30).getAllStyleRules().get(0), node, sheet);
		// With no-repeat, 0% 30% mirrors to 100% 70%, right is appended as the position, and the
		// url is quoted.
		assertEquals("url('a.png') 100% 70% no-repeat right", sheet.getAllStyleRules().get(0).getDeclarationAtIndex(0).getExpression().getAsCSSString());

		String v24 = new Fixture(out.resolve("24"), 24).theme(".Combo .dropbutton { background: url('theme://arrow.svg'); -nexa-rtl-background-image: url('theme://edge.png'); box-shadow: 2px 3px #000; }");
		// Version 24 writes the rtl image into a :dir(rtl) rule instead of a .nexartl copy.
		assertTrue(v24.contains(".Combo .Button.dropbutton:dir(rtl)  { background:url('./edge.png'); }"), v24);
		// The shadow's x offset is multiplied by --nexa-dir-sign rather than written twice.
		assertTrue(v24.contains("box-shadow:calc(var(--nexa-dir-sign) * 2px) 3px #000;"), v24);
		v24 = new Fixture(out.resolve("24bg"), 24).theme(".Button { background: url('a%20b.png') 30% 0%; }");
		// Each percentage p becomes 50% + (p - 50%) times the sign. With a sign of -1, 30% gives
		// 50 + 20 = 70%, the same as the version 20 mirror.
		assertTrue(v24.contains(".Button  { background:url('a%20b.png') calc(50% + (30% - 50%) * var(--nexa-dir-sign)) calc(50% + (0% - 50%) * var(--nexa-dir-sign)); }"), v24);

		// A deferred rule writes its own rtl rules, once; keyframes write none of another rule's.
		String rules = ".TableLayoutCell { background: url('theme://edge.png'); -nexa-rtl-background-image: url('theme://arrow.svg'); }\n"
				+ ".Combo .dropbutton { background: url('theme://arrow.svg'); -nexa-rtl-background-image: url('theme://edge.png'); }";
		Fixture deferred = new Fixture(out.resolve("24defer"), 24);
		v24 = deferred.theme(rules, "desktop", "@keyframes fade { from { opacity: 0%; } to { opacity: 100%; } }");
		// Splitting with a limit of -1 keeps the trailing parts, so the part count minus one is
		// the number of matches; exactly one is expected.
		assertEquals(1, v24.split("dropbutton:dir\\(rtl\\)", -1).length - 1, v24);
		assertEquals(1, v24.split("TableLayoutCell:dir\\(rtl\\)  \\{ background:url\\('./arrow.svg'\\)", -1).length - 1, v24);
		CSSManager merge = deferred.manager();
		merge.addTheme("default");
		// The text merge of the same rules must also write the dropbutton rtl rule once, and still
		// keep the TableLayoutCell one.
		merge.makeMergeCSS(rules, "text", deferred.out.toString(), new ArrayList<String>());
		v24 = deferred.read("text_desktop_chrome.css");
		assertEquals(1, v24.split("dropbutton:dir\\(rtl\\)", -1).length - 1, v24);
		assertTrue(v24.contains(".TableLayoutCell:dir(rtl)  { background:url('./arrow.svg'); }"), v24);
		CSSStyleRule rule = new CSSStyleRule();
		new Fixture(out, 24).manager().conversionRtlProperty("background", "url(a.png) 0% 50%", false, rule);
		// Called on an empty rule, the conversion adds one background declaration with both
		// percentages in calc form, and the url stays unquoted.
		assertEquals("url(a.png) calc(50% + (0% - 50%) * var(--nexa-dir-sign)) calc(50% + (50% - 50%) * var(--nexa-dir-sign))", rule.getDeclarationAtIndex(0).getExpression().getAsCSSString());
	}

	@Test
	void mapJsIsJavaScript() throws Exception
	{
		// assumeTrue skips the test instead of failing it when node --version exits with a nonzero
		// code.
		assumeTrue(new ProcessBuilder("node", "--version").start().waitFor() == 0);
		List<Path> written = new ArrayList<Path>();
		for (int version : new int[] { 20, 21, 24 })
		{
			Fixture fixture = new Fixture(out.resolve("v" + version), version);
			CSSManager manager = fixture.manager();
			manager.addTheme("default");
			manager.makeMergeCSS(".Button { color: red; }", "text", fixture.out.toString(), new ArrayList<String>());
			manager.makeThemeCSS(Fixture.INPUT.resolve("theme.xcss").toString(), "default");
			manager.makeServiceCSS(fixture.write("app/plain.xcss", "<XCSS version=\"1.0\"><![CDATA[.Button { color: #010101; }]]></XCSS>").toString());
			// Only .js paths from the success list are gathered, across the three versions and
			// their merge, theme and service jobs.
			fixture.result.getSuccessList().stream().filter(path -> path.endsWith(".js")).forEach(path -> written.add(Path.of(path)));
		}
		// Together the three versions must report 21 map.js files.
		assertEquals(21, written.size());
		// Each map.js is run against a runtime that answers every call.
		String run = "const any = new Proxy(function () { return any; }, { get: (target, key) => key === Symbol.toPrimitive ? () => 'any' : any });"
				+ "globalThis.talrifen = any;"
				+ "const map = eval(require('fs').readFileSync(process.argv[1], 'utf8')); const inner = map(any, any, any, any, any);"
				+ "if (typeof inner === 'function') inner();";
		for (Path path : written)
		{
			// stderr is merged into the output so that a failing file's Node error appears in the
			// assertion message.
			Process check = new ProcessBuilder("node", "-e", run, path.toString()).redirectErrorStream(true).start();
			assertEquals(0, check.waitFor(), path + ": " + new String(check.getInputStream().readAllBytes()));
		}
	}
}
