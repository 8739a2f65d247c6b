package com.talrifen.xcss;
import com.fasterxml.jackson.core.exc.StreamReadException;
import com.fasterxml.jackson.databind.DatabindException;
import com.helger.css.ECSSVersion;
import com.helger.css.decl.CascadingStyleSheet;
import com.helger.css.reader.CSSReader;
import com.helger.css.reader.CSSReaderSettings;
import com.talrifen.build.GenerateConfig;
import com.talrifen.build.GenerateResult;
import com.talrifen.build.XCSSItem;
import com.talrifen.xcss.handler.CustomICSSParseErrorHandler;
import com.talrifen.xcss.handler.CustomICSSParseExceptionCallback;
import com.talrifen.xcss.info.CSSInfoManager;
import com.talrifen.xcss.info.xcss.Predefines;
import com.talrifen.xcss.info.xcss.XCSS;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import org.apache.commons.imaging.ImageReadException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;

/**
 * Builds theme, resource and merged CSS and map JS files from XCSS sources. Its state carries over
 * between calls: themeSet, predefines, kindType and bMemberLoged are all shared by the three
 * public methods.
 */
public class CSSManager {
	private static Logger logger = LoggerFactory.getLogger(CSSManager.class);

	GenerateResult generateResult;

	GenerateConfig generateConfig;

	CSSInfoManager cssInfoManager = null;

	Predefines predefines = null;

	ECSSVersion s_eVersion = ECSSVersion.CSS30;

	File xcssPathFile = null;

	String themeName;

	boolean bMemberLoged; // xcss 내부 member의 로딩이 끝났거나 이미 로딩이 되었음을 의미

	boolean bMergeXcss;

	int kindType = 0;

	HashSet<String> themeSet = new HashSet<String>();

	// ## for Xcss Api ##//

	public boolean makeThemeCSS(String xcssPath, String theme)
			throws StreamReadException, DatabindException, IOException, ImageReadException, CSSException, SAXException {
		// Themes build up across calls. When not in module developer mode, makeResourceCSS
		// iterates this set, and makeMergeCSS always does. A theme therefore gets resource and
		// merge output only if makeThemeCSS ran for it first.
		themeSet.add(theme);
		kindType = 0;
		// Cleared so that predefines from an earlier XCSS do not carry over. Only files with a
		// version above 1.0 supply them.
		predefines = null;

		XCSS xCSS = loadXcssXml(xcssPath);
		if (xCSS.getVersion() > 1.0F) {
			predefines = xCSS.getPredefines();
		}

		// On V24+ this runs even when predefines is still null, as it is for a version 1.0 file.
		if (generateConfig.isExceedTalrifenV24()) {
			setPredefineValues(predefines);
			setPredefineObjects();
		}

		CSSCommon.XCSS_SCREEN_TYPE screenTypes[] = CSSCommon.XCSS_SCREEN_TYPE.values();
		String outputRoot = "";
		if (generateConfig.isModuleDeveloper())
			outputRoot = generateConfig.getSourcePath() + File.separator + "_running_environment_";
		else
			outputRoot = generateConfig.getTargetPath();
		// Produces, for example, <target>/_resource_/_theme_/<theme>/ with a trailing separator,
		// so file names can be appended directly.
		outputRoot += File.separator + "_resource_" + File.separator + "_theme_" + File.separator + theme
				+ File.separator;

		LayerAccumulator baseLayer = new LayerAccumulator("base", 0);
		LayerAccumulator stateLayer = new LayerAccumulator("state", 1);

		// xcss file 처리 부분
		if (generateConfig.isExceedTalrifenV24()) {
			// V24+ writes one CSS file, for Chrome only, instead of one per configured browser. If
			// that name cannot be mapped, the whole theme fails.
			String changeBrowser = browserNameChange("Chrome");

			if (changeBrowser == null) {
				return false;
			}

			CascadingStyleSheet newStyleSheet = new CascadingStyleSheet();

			StringBuilder resetLayer = new StringBuilder();
			addCdata(newStyleSheet, changeBrowser, resetLayer);

			String cssOutputPath = "";

			cssOutputPath = outputRoot + "theme.css";

			// Version above 1.0 walks every screen type from index 0. Version 1.0 handles only the
			// first one.
			int size = 0;
			if (xCSS.getVersion() > 1.0F) {
				size = screenTypes.length;
			} else {
				size = 1;
			}

			CSSMapsMerge.setMetaInfo(cssInfoManager.metaInfo);
			StringBuilder whereCSSBase = new StringBuilder();
			StringBuilder whereCSSState = new StringBuilder();

			for (int i = 0; i < size; i++) {
				// css 처리 부분
				String typeName = screenTypes[i].getName();

				CascadingStyleSheet aBaseCSS = parseXcssDataFromString2(typeName, xCSS);

				if (aBaseCSS != null) {
					// Reset for each screen type and set again after the first CSS load. Calls
					// made while it is false therefore see the members as not yet loaded.
					bMemberLoged = false;

					StringBuilder prefixWhere = new StringBuilder();
					// css property별 css layer 설정값 추출 prepareWhereCSS
					prepareWhereCSS(aBaseCSS, prefixWhere, typeName, baseLayer, stateLayer);

					// css layer 분류에 따른 layer정보 처리 xcssLoadForCSS
					xcssLoadForCSS(aBaseCSS, changeBrowser, cssOutputPath, prefixWhere, newStyleSheet, true, baseLayer,
							stateLayer); // layer처리 완료

					// css layer 분류에 따른 layer WhereCSS load
					loadWhereCSS(aBaseCSS, baseLayer, stateLayer, whereCSSBase, whereCSSState, prefixWhere);

					bMemberLoged = true;

					OutputArgument screenOutputArg = new OutputArgument();
					this.themeName = theme;

					xcssLoadForJS(aBaseCSS, screenOutputArg, true, xCSS.getVersion());
					CSSMapsMerge.setOutputMap(typeName, screenOutputArg, xCSS.getVersion());
				}
			}

			// css layer 분류에 따른 css layer setting 처리 applyCSSLayerRules
			applyCSSLayerRules(newStyleSheet, baseLayer, stateLayer, whereCSSBase, whereCSSState);

			// The CSS file is written only after every screen type has fed the shared layers and
			// the layer rules are applied. Moving this inside the loop would write partial layers.
			if (!cssFileCreate(newStyleSheet, cssOutputPath, resetLayer)) // css생성
			{
				generateResult.generateFail(cssOutputPath, "Failed to generate css file.");
				logger.error("Failed to generate css file : " + cssOutputPath);
				return false;
			}

			{
				// Combines the per-screen maps collected by setOutputMap. A failure here is logged
				// and recorded but does not change the true return value.
				OutputArgument outputArgument = CSSMapsMerge.mergeMap();

				String mapOutputPath = outputRoot + "theme.map.js";
				if (!createFileJS(outputArgument, mapOutputPath, xCSS.getVersion())) {
					generateResult.generateFail(mapOutputPath, "Failed to generate map js file.");
					logger.error("Failed to generate map js file : " + mapOutputPath);
				}
			}
		} else {
			// Before V24, V21+ skips index 0 and processes the remaining screen types. Older
			// targets process only index 0.
			int size = 1;
			int start = 0;
			if (generateConfig.isExceedTalrifenV21()) {
				start = 1;
				size = screenTypes.length;
			}

			for (int i = start; i < size; i++) {
				// css 처리 부분
				String typeName = screenTypes[i].getName();

				CascadingStyleSheet aBaseCSS = parseXcssDataFromString(typeName, xCSS);

				if (aBaseCSS != null) {
					bMemberLoged = false;

					// One CSS per browser. Browsers whose name cannot be mapped are skipped, not
					// treated as failures.
					for (int k = 0; k < generateConfig.getBrowserList().size(); k++) {
						String changeBrowser = browserNameChange(generateConfig.getBrowserList().get(k));
						{
							if (changeBrowser == null) {
								continue;
							}

							String outputPath = outputRoot + themeFileNameByBrowser(changeBrowser, typeName);

							CascadingStyleSheet newStyleSheet = new CascadingStyleSheet();
							addCdata(newStyleSheet, changeBrowser, new StringBuilder());

							if (!xcssLoadForCSS(aBaseCSS, changeBrowser, outputPath, new StringBuilder(),
									newStyleSheet, false, baseLayer, stateLayer)) // layer처리 완료
							{
								generateResult.generateFail(outputPath, "Failed to generate css file.");
								logger.error("Failed to generate css file : " + outputPath);
								// A CSS write failure aborts the whole call. Map JS failures below
								// are only recorded.
								return false;
							}

							bMemberLoged = true;
						}
					}

					// map js 처리 부분
					String addType = (typeName != null && !typeName.isEmpty()) ? "." + typeName : "";
					// An empty type name gives "theme.map.js". Otherwise the result is
					// "theme.<type>.map.js".
					String outputPath = outputRoot + "theme" + addType + ".map.js";
					if (!makeMapJS(aBaseCSS, theme, outputPath, xCSS.getVersion())) {
						generateResult.generateFail(outputPath, "Failed to generate map js file.");
						logger.error("Failed to generate map js file : " + outputPath);
					}
				}
			}
		}

		return true;
	}

	public boolean makeResourceCSS(String xcssPath, String prefixFileName, String addPath, boolean bMergeXcss)
			throws StreamReadException, DatabindException, IOException, ImageReadException, CSSException, SAXException {
		this.bMergeXcss = bMergeXcss;
		kindType = 1;
		predefines = null;

		XCSS xCSS = loadXcssXml(xcssPath);
		if (xCSS.getVersion() > 1.0F) {
			predefines = xCSS.getPredefines();
		}

		if (generateConfig.isExceedTalrifenV24()) {
			setPredefineValues(predefines);
			setPredefineObjects();
		}

		String outputRoot = "";
		if (generateConfig.isModuleDeveloper())
			outputRoot = generateConfig.getSourcePath() + File.separator + "_running_environment_";
		else
			outputRoot = generateConfig.getTargetPath();
		outputRoot += File.separator + "_resource_" + File.separator + "_theme_" + File.separator;

		// Defaults to the themes collected by earlier makeThemeCSS calls.
		HashSet<String> themes = themeSet;
		ArrayList<String> browserList = generateConfig.getBrowserList();

		// Module developer mode ignores the caller's prefix, the collected themes and the
		// configured browsers. It always writes "style" for theme "default" and browser "NRE".
		if (generateConfig.isModuleDeveloper()) {
			prefixFileName = "style";
			themes = new HashSet<String>(Arrays.asList(new String[] { "default" }));
			browserList = new ArrayList<String>(Arrays.asList(new String[] { "NRE" }));
		}

		CSSCommon.XCSS_SCREEN_TYPE screenTypes[] = CSSCommon.XCSS_SCREEN_TYPE.values();

		if (generateConfig.isExceedTalrifenV24()) {
			String changeBrowser = browserNameChange("Chrome");

			if (changeBrowser == null) {
				return false;
			}

			int size = 0;
			if (xCSS.getVersion() > 1.0F) {
				size = screenTypes.length;
			} else {
				size = 1;
			}

			String cssOutputPath = "";

			CSSMapsMerge.setMetaInfo(cssInfoManager.metaInfo);

			// Layer accumulators and the stylesheet are recreated for each theme, so layer data
			// never crosses themes.
			for (String theme : themes) {
				// css layer 분류에 따른 layer정보 저장하려는 객체들
				LayerAccumulator baseLayer = new LayerAccumulator("base", 0);
				LayerAccumulator stateLayer = new LayerAccumulator("state", 1);
				StringBuilder whereCSSBase = new StringBuilder();
				StringBuilder whereCSSState = new StringBuilder();

				CascadingStyleSheet newStyleSheet = new CascadingStyleSheet();

				StringBuilder resetLayer = new StringBuilder();
				addCdata(newStyleSheet, changeBrowser, resetLayer);

				for (int i = 0; i < size; i++) {
					// css 처리 부분
					String typeName = screenTypes[i].getName();

					CascadingStyleSheet aBaseCSS = parseXcssDataFromString2(typeName, xCSS);

					if (aBaseCSS != null) {
						bMemberLoged = false;
						// The path depends only on theme and addPath, so every screen type
						// computes the same value. The file at that path is written once per theme
						// after the loop.
						cssOutputPath = outputRoot + theme + File.separator;
						if (addPath != null && !addPath.isEmpty()) {
							cssOutputPath += addPath + File.separator;
						}
						cssOutputPath += resourceFileNameByBrowser("", prefixFileName, "");

						StringBuilder prefixWhere = new StringBuilder();
						// css property별 css layer 설정값 추출 prepareWhereCSS
						prepareWhereCSS(aBaseCSS, prefixWhere, typeName, baseLayer, stateLayer);

						// css layer 분류에 따른 layer정보 처리 xcssLoadForCSS
						xcssLoadForCSSInResource(aBaseCSS, changeBrowser, cssOutputPath, prefixWhere, newStyleSheet, true,
								baseLayer, stateLayer); // layer처리 완료

						// css layer 분류에 따른 layer WhereCSS load
						loadWhereCSS(aBaseCSS, baseLayer, stateLayer, whereCSSBase, whereCSSState, prefixWhere);

						bMemberLoged = true;

						OutputArgument screenOutputArg = new OutputArgument();
						this.themeName = theme;

						xcssLoadForJS(aBaseCSS, screenOutputArg, true, xCSS.getVersion());
						CSSMapsMerge.setOutputMap(typeName, screenOutputArg, xCSS.getVersion());
					}
				}

				// css layer 분류에 따른 css layer setting 처리 applyCSSLayerRules
				applyCSSLayerRules(newStyleSheet, baseLayer, stateLayer, whereCSSBase, whereCSSState);

				if (!cssFileCreateForResource(newStyleSheet, cssOutputPath, resetLayer)) // css생성
				{
					generateResult.generateFail(cssOutputPath, "Failed to generate map js file.");
					logger.error("Failed to generate map js file : " + cssOutputPath);
				}

				OutputArgument outputArgument = new OutputArgument();
				outputArgument = CSSMapsMerge.mergeMap();

				String mapOutputPath = outputRoot + theme + File.separator
						+ resourceFileName(prefixFileName, "");
				if (!createFileJSForResource(mapOutputPath, outputArgument, xCSS.getVersion())) {
					generateResult.generateFail(mapOutputPath, "Failed to generate map js file.");
					logger.error("Failed to generate map js file : " + mapOutputPath);
				}
			}
		} else {
			int size = 1;
			int start = 0;
			if (generateConfig.isExceedTalrifenV21()) {
				start = 1;
				size = screenTypes.length;
			}

			// css layer 분류에 따른 layer정보 저장하려는 객체들
			LayerAccumulator baseLayer = new LayerAccumulator("base", 0);
			LayerAccumulator stateLayer = new LayerAccumulator("state", 1);

			for (int i = start; i < size; i++) {
				// css 처리 부분
				String typeName = screenTypes[i].getName();

				CascadingStyleSheet aBaseCSS = parseXcssDataFromString(typeName, xCSS);

				for (String theme : themes) {
					bMemberLoged = false;

					for (int k = 0; k < browserList.size(); k++) {
						String changeBrowser = browserNameChange(browserList.get(k));
						{
							if (changeBrowser == null) {
								continue;
							}

							String outputPath = outputRoot + theme + File.separator;
							if (addPath != null && !addPath.isEmpty()) {
								outputPath += addPath + File.separator;
							}
							outputPath += resourceFileNameByBrowser(changeBrowser, prefixFileName, typeName);
							// xcss가 없을때 css생성 없을때 빈파일
							if (aBaseCSS == null) {
								CascadingStyleSheet newStyleSheet = new CascadingStyleSheet();
								addCdata(newStyleSheet, changeBrowser, new StringBuilder());

								if (!cssFileCreateForResource(newStyleSheet, outputPath, new StringBuilder())) {
									generateResult.generateFail(outputPath, "Failed to generate css file.");
									logger.error("Failed to generate css file : " + outputPath);
								}
							} else {
								CascadingStyleSheet newStyleSheet = new CascadingStyleSheet();
								addCdata(newStyleSheet, changeBrowser, new StringBuilder());

								if (!xcssLoadForCSSInResource(aBaseCSS, changeBrowser, outputPath, new StringBuilder(),
										newStyleSheet, false, stateLayer, stateLayer)) // layer처리 완료
								{
									generateResult.generateFail(outputPath, "Failed to generate css file.");
									logger.error("Failed to generate css file : " + outputPath);
									return false;
								}

							}

							bMemberLoged = true;
						}
					}

					String outputPath = outputRoot + theme + File.separator
							+ resourceFileName(prefixFileName, typeName);

					CascadingStyleSheet styleSheet = null;
					// When no XCSS data exists for this screen type, an empty stylesheet is
					// passed. This keeps a map JS file written for every theme and type.
					if (aBaseCSS == null) {
						styleSheet = new CascadingStyleSheet();
					} else {
						styleSheet = aBaseCSS;
					}

					if (!makeMapJSForResource(styleSheet, kindType, theme, outputPath, xCSS.getVersion())) {
						generateResult.generateFail(outputPath, "Failed to generate map js file.");
						logger.error("Failed to generate map js file : " + outputPath);
					}
				}
			}
		}

		return true;
	}

	public boolean makeMergeCSS(String filename, String outputroot, List<XCSSItem> xcssPathlist,
			List<String> mapjsOutputlist) throws StreamReadException, DatabindException, IOException, CSSException,
			ImageReadException, SAXException {
		// Merge mode. predefines is rebuilt from the merged files below.
		kindType = 3;
		predefines = null;

		int size = 1;
		int start = 0;
		CSSCommon.XCSS_SCREEN_TYPE screenTypes[] = CSSCommon.XCSS_SCREEN_TYPE.values();
		if (generateConfig.isExceedTalrifenV21()) {
			start = 1;
			size = screenTypes.length;
		}

		String outputRoot = "";
		if (generateConfig.isModuleDeveloper())
			outputRoot = generateConfig.getSourcePath() + File.separator + "_running_environment_";
		else
			outputRoot = generateConfig.getTargetPath();
		outputRoot += File.separator + "_resource_" + File.separator + "_theme_" + File.separator;

		for (int i = start; i < size; i++) {
			String typeName = screenTypes[i].getName();

			StringBuilder mergedCss = new StringBuilder();
			// Every XCSS file is reloaded for each screen type and joined with CRLF. For version
			// above 1.0, the common section is appended before the type-specific one. When several
			// files define predefines, the last non-null one wins.
			for (int j = 0; j < xcssPathlist.size(); j++) {
				XCSS xCSS = loadXcssXml(xcssPathlist.get(j).getXcssPath());
				if (mergedCss.length() > 0) {
					mergedCss.append("\r\n");
				}

				if (xCSS.getVersion() > 1.0f) {
					mergedCss.append(xCSS.getCSSData(null));
					if (generateConfig.isExceedTalrifenV21())
						mergedCss.append(xCSS.getCSSData(typeName));

					if (xCSS.getPredefines() != null) {
						predefines = xCSS.getPredefines();
					}
				} else {
					mergedCss.append(xCSS.cdata);
				}
			}

			StringBuffer message = new StringBuffer();
			CustomICSSParseErrorHandler handler1 = new CustomICSSParseErrorHandler(message);
			CustomICSSParseExceptionCallback handler2 = new CustomICSSParseExceptionCallback(message);

			// Parse problems are collected into message instead of stopping the read. A null
			// result throws CSSException with the collected text. A non-null result with messages
			// is only logged as a warning.
			CascadingStyleSheet aBaseCSS = CSSReader.readFromStringReader(mergedCss.toString(),
					new CSSReaderSettings().setCSSVersion(s_eVersion).setCustomErrorHandler(handler1)
							.setCustomExceptionHandler(handler2).setBrowserCompliantMode(true));
			if (aBaseCSS == null) {
				logger.error("Fail to css read : " + "\"" + xcssPathFile + "\"");
				throw new CSSException(message.toString()); // css read error 발생시
			} else {
				if (message.length() > 0) {
					logger.warn("CSS parse error : " + xcssPathFile + "(" + message.toString() + ")");
				}
			}

			// 테마별 css 및 map js 생성
			for (String theme : themeSet) {
				bMemberLoged = false;

				for (int k = 0; k < generateConfig.getBrowserList().size(); k++) {
					String changeBrowser = browserNameChange(generateConfig.getBrowserList().get(k));
					{
						if (changeBrowser == null) {
							continue;
						}

						String outputPath = outputRoot + theme + File.separator;
						outputPath += mergeFileNameByBrowser(changeBrowser, filename, typeName);
						if (!xcssLoadForCSSInMerge(aBaseCSS, changeBrowser, outputPath)) {
							generateResult.generateFail(outputPath, "Failed to generate css file.");
							logger.error("Failed to generate css file : " + outputPath);
							return false;
						}

						bMemberLoged = true;
					}
				}

				String addType = (typeName != null && !typeName.isEmpty()) ? "." + typeName : "";
				String outputPath = outputRoot + theme + File.separator + filename + addType + ".map.js";
				// Only map JS files that were written successfully are appended to the caller's
				// mapjsOutputlist.
				if (makeMapJSForMerge(aBaseCSS, outputPath)) {
					mapjsOutputlist.add(outputPath);
				} else {
					generateResult.generateFail(outputPath, "Failed to generate map js file.");
					logger.error("Failed to generate map js file : " + outputPath);
				}
			}
		}

		return true;
	}
}
