/*
 * Runs each CSS job of CSSManager once over an example input folder. The command-line arguments
 * fill a GenerateConfig, and meta info is read from the input's metainfo folder. Theme, resource,
 * merge and service CSS are then made in turn, with the theme folder created before any job runs.
 * Every job reports into one GenerateResult, whose written, failed and excluded paths are printed
 * last.
 */
import com.talrifen.build.GenerateConfig;
import com.talrifen.build.GenerateResult;
import com.talrifen.build.XCSSItem;
import com.talrifen.project.MetaInfoManager;
import com.talrifen.xcss.CSSManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs the compiler's jobs on the example input:
 * java -cp ... example/Example.java INPUT OUTPUT VERSION [rtl]
 */
public class Example
{
	public static void main(String[] args) throws Exception
	{
		// Missing arguments throw ArrayIndexOutOfBoundsException here; both paths are resolved
		// against the working directory once, so every later join starts from an absolute path.
		String input = new File(args[0]).getAbsolutePath();
		String output = new File(args[1]).getAbsolutePath();

		GenerateConfig config = new GenerateConfig();
		config.setSourcePath(input);
		config.setTargetPath(output);
		// A non-numeric third argument throws NumberFormatException; 24 turns on both version
		// checks, and 21 to 23 only the first.
		config.setVersion(Integer.parseInt(args[2]));
		// Only an exact fourth argument "rtl" turns on right to left.
		config.setRtl(args.length > 3 && args[3].equals("rtl"));
		config.setBrowserList(new ArrayList<String>(Arrays.asList("Chrome", "Firefox")));

		MetaInfoManager metaInfoManager = new MetaInfoManager(input + File.separator + "metainfo");
		GenerateResult result = new GenerateResult();
		CSSManager manager = new CSSManager(config, metaInfoManager, result);

		String themeFolder = output + File.separator + "_resource_" + File.separator + "_theme_" + File.separator + "default";
		manager.folderCreate(themeFolder);

		manager.makeThemeCSS(input + File.separator + "theme.xcss", "default");
		manager.makeResourceCSS(input + File.separator + "theme.xcss", "xcssrc", "", false);

		List<XCSSItem> items = Arrays.asList(new XCSSItem(input + File.separator + "merge.xcss"));
		List<String> mapjsList = new ArrayList<String>();
		manager.makeMergeCSS("merged", output, items, mapjsList);

		manager.makeServiceCSS(input + File.separator + "app" + File.separator + "forms" + File.separator + "service.xcss");

		for (String path : result.getSuccessList())
		{
			System.out.println("written  " + path);
		}
		for (String path : result.getFailMap().keySet())
		{
			System.out.println("failed   " + path + " : " + result.getFailMap().get(path));
		}
		for (String path : result.getExcludeList())
		{
			System.out.println("excluded " + path);
		}
	}
}
