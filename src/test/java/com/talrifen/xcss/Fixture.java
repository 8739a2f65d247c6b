/*
 * Test helper that builds a GenerateConfig and CSSManager the way Example does, over
 * example/input, and writes XCSS under the caller's output folder. theme() chains the steps:
 * xcss() writes the file, manager() makes a CSSManager and creates the theme folder, makeThemeCSS
 * runs, and read() picks the output by version. Each manager() call builds a new MetaInfoManager
 * but shares this fixture's config and result.
 */
package com.talrifen.xcss;

import com.talrifen.build.GenerateConfig;
import com.talrifen.build.GenerateResult;
import com.talrifen.project.MetaInfoManager;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Builds a CSSManager the way a caller does, over the example's input, and writes small XCSS files.
 */
class Fixture
{
	/**
	 * Resolved against the working directory, so tests must run from the folder that holds
	 * example/input.
	 */
	static final Path INPUT = Paths.get("example", "input").toAbsolutePath();

	final GenerateConfig config = new GenerateConfig();
	final GenerateResult result = new GenerateResult();
	final Path out;

	Fixture(Path out, int version, String... browsers)
	{
		this.out = out;
		config.setSourcePath(INPUT.toString());
		config.setTargetPath(out.toString());
		config.setVersion(version);
		// With no browsers given, the list is Chrome alone, which matches the file that theme()
		// reads.
		config.setBrowserList(new ArrayList<String>(Arrays.asList(browsers.length > 0 ? browsers : new String[] { "Chrome" })));
	}

	CSSManager manager() throws Exception
	{
		CSSManager manager = new CSSManager(config, new MetaInfoManager(INPUT.resolve("metainfo").toString()), result);
		manager.folderCreate(themeDir().toString());
		return manager;
	}

	Path themeDir()
	{
		return out.resolve("_resource_").resolve("_theme_").resolve("default");
	}

	String read(String name) throws IOException
	{
		return read(themeDir().resolve(name));
	}

	static String read(Path path) throws IOException
	{
		return new String(Files.readAllBytes(path), StandardCharsets.UTF_8);
	}

	/**
	 * Writes an XCSS of version 1.1 with a common section and, in pairs, screen sections.
	 */
	Path xcss(String common, String... typeAndCss) throws IOException
	{
		StringBuilder xml = new StringBuilder("<XCSS version=\"1.1\"><common><![CDATA[" + common + "]]></common>");
		for (int i = 0; i < typeAndCss.length; i += 2)
		{
			// Arguments are read in pairs, type then CSS; an odd count throws
			// ArrayIndexOutOfBoundsException on the last type.
			xml.append("<").append(typeAndCss[i]).append("><![CDATA[").append(typeAndCss[i + 1]).append("]]></").append(typeAndCss[i]).append(">");
		}
		return write("test.xcss", xml.append("</XCSS>").toString());
	}

	Path write(String name, String text) throws IOException
	{
		Path path = out.resolve(name);
		Files.createDirectories(path.getParent());
		Files.write(path, text.getBytes(StandardCharsets.UTF_8));
		return path;
	}

	/**
	 * Runs makeThemeCSS on the CSS and returns the Chrome CSS of the form the version writes.
	 */
	String theme(String common, String... typeAndCss) throws Exception
	{
		manager().makeThemeCSS(xcss(common, typeAndCss).toString(), "default");
		if (config.isExceedTalrifenV24())
		{
			return read("theme.css");
		}
		// Version 24 and up reads theme.css, 21 to 23 the desktop Chrome file, and below 21
		// theme_chrome.css; for example, 22 gives theme_desktop_chrome.css.
		return read(config.isExceedTalrifenV21() ? "theme_desktop_chrome.css" : "theme_chrome.css");
	}
}
