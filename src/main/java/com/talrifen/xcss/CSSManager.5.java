package com.talrifen.xcss;
import com.fasterxml.jackson.core.exc.StreamReadException;
import com.fasterxml.jackson.databind.DatabindException;
import com.helger.commons.collection.impl.ICommonsList;
import com.helger.css.ECSSVersion;
import com.helger.css.decl.CSSDeclaration;
import com.helger.css.decl.CSSSelectorSimpleMember;
import com.helger.css.decl.CSSStyleRule;
import com.helger.css.decl.CascadingStyleSheet;
import com.helger.css.reader.CSSReader;
import com.helger.css.reader.CSSReaderSettings;
import com.helger.css.writer.CSSWriterSettings;
import com.talrifen.build.GenerateConfig;
import com.talrifen.build.GenerateResult;
import com.talrifen.xcss.handler.CustomICSSParseErrorHandler;
import com.talrifen.xcss.handler.CustomICSSParseExceptionCallback;
import com.talrifen.xcss.info.CSSInfoManager;
import com.talrifen.xcss.info.xcss.Predefines;
import com.talrifen.xcss.info.xcss.XCSS;
import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.List;
import org.apache.commons.imaging.ImageReadException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;

public class CSSManager {
	private static Logger logger = LoggerFactory.getLogger(CSSManager.class);

	GenerateResult generateResult;

	GenerateConfig generateConfig;
	CSSInfoManager cssInfoManager = null;
	Predefines predefines = null;
	ECSSVersion s_eVersion = ECSSVersion.CSS30;
	CSSWriterSettings aSettings = new CSSWriterSettings(ECSSVersion.CSS30, false);
	File xcssPathFile = null;
	String xcssString = null;
	String xcssPath = null;
	String fileName = null;
	String themeName;

	public boolean makeMergeCSS(
			String xcssString, String mergeFileName, String anotherOutputRootPath, List<String> arrMapJS
	) throws StreamReadException, DatabindException, IOException, ImageReadException, CSSException, SAXException {
		this.kindType = 3;
		this.xcssString = xcssString;

		CascadingStyleSheet aBaseCSS = null;

		StringBuffer message = new StringBuffer();
		CustomICSSParseErrorHandler handler1 = new CustomICSSParseErrorHandler(message);
		CustomICSSParseExceptionCallback handler2 = new CustomICSSParseExceptionCallback(message);

		// A null sheet means the parse failed outright. The handlers collect every message into
		// one buffer, and that buffer becomes the exception text.
		aBaseCSS = CSSReader.readFromStringReader(xcssString,
				new CSSReaderSettings().setCSSVersion(s_eVersion).setCustomErrorHandler(handler1)
						.setCustomExceptionHandler(handler2).setBrowserCompliantMode(true));
		if (aBaseCSS == null) {
			logger.error("Fail to css read : \"" + xcssPathFile + "\"");
			throw new CSSException(message.toString());
		}

		// A sheet that parsed with recoverable errors is still used; the collected messages are
		// only logged as a warning.
		if (message.length() > 0) {
			logger.warn("CSS parse error : " + xcssPathFile + "(" + message.toString() + ")");
		}

		// Before V21 only the first screen type is processed. From V21 the loop starts at index 1
		// and covers the rest, so the first type is never written there.
		int screenCount = 1;
		int idx = 0;
		CSSCommon.XCSS_SCREEN_TYPE typeNames[] = CSSCommon.XCSS_SCREEN_TYPE.values();

		if (generateConfig.isExceedTalrifenV21()) {
			idx = 1;
			screenCount = typeNames.length;
		}

		String generateRootPath = "";
		if (generateConfig.isModuleDeveloper()) {
			generateRootPath = generateConfig.getSourcePath() + File.separator + "_running_environment_";
		} else {
			generateRootPath = anotherOutputRootPath;
		}
		generateRootPath += File.separator
				+ "_resource_" + File.separator + "_theme_" + File.separator;

		for (; idx < screenCount; idx++) {
			String typeName = typeNames[idx].getName();

			// themeSet is a HashSet, so the order in which themes are written is not defined.
			for (String themeName: themeSet) {

				bMemberLoged = false; // 멤버함수 로그를 theme 별로 한번만 남김

				for (int i=0; i<generateConfig.getBrowserList().size();i++) {

					String _browser = (String)generateConfig.getBrowserList().get(i);
					String browser = this.browserNameChange(_browser);
					if (browser != null) {
						String outputCSSPath = generateRootPath + themeName + File.separator + mergeFileNameByBrowser(browser, mergeFileName,  typeName);

						// The first CSS failure aborts the whole merge and returns false. Files
						// already written for earlier themes or browsers are left in place.
						boolean isSuccess = this.xcssLoadForCSSInMerge(aBaseCSS, browser, outputCSSPath);
						if(!isSuccess) {
							generateResult.generateFail(outputCSSPath, "Failed to generate css file.");
							logger.error("Failed to generate css file : " + outputCSSPath);
							return false;
						}
						// Set after the first accepted browser, so member logging happens once per
						// theme rather than once per browser.
						bMemberLoged = true;
					}
				}

				// An empty type name adds no suffix. With mergeFileName "m" and type "a" the file
				// is "m.a.map.js"; with an empty type it is "m.map.js".
				String _typeName = (typeName != null && !typeName.isEmpty()) ? "." + typeName : "";
				String outputPathMapJS = generateRootPath + themeName + File.separator + mergeFileName + _typeName + ".map.js";
				boolean isSuccessMapJS = this.makeMapJSForMerge(aBaseCSS, outputPathMapJS);
				if(isSuccessMapJS) {
					arrMapJS.add(outputPathMapJS);
				} else {
					// A map JS failure is recorded but does not stop the loop or change the return
					// value.
					generateResult.generateFail(outputPathMapJS, "Failed to generate map js file.");
					logger.error("Failed to generate map js file : " + outputPathMapJS);
				}

			}

		}

		return true;
	}

	String serviceFolder = null;
	boolean bMemberLoged;
	int kindType = 0;
	HashSet<String> themeSet = new HashSet<>();

	public String getServiceFolder() {
		return this.serviceFolder;
	}

	public void setServiceFolder(String anotherInputRootPath) {
		String targetFolder = generateConfig.getTargetPath();

		String root = Paths.get(anotherInputRootPath).toFile().getAbsolutePath();
		String key = generateConfig.getSourcePath();
		// String.replace removes every occurrence of the source path, not only a leading one. If
		// the source path does not occur, nothing is stripped.
		String sub = root.replace(key, "");

		Path currentPath = Paths.get(sub);
		int pathCount = currentPath.getNameCount();

		// The last name component (the file itself) is dropped. With source "/src" and input
		// "/src/app/t/x.xcss", sub is "/app/t/x.xcss" and "app" then "t" are appended to the
		// target path.
		for (int i = 0; i < pathCount - 1; i++) {
			targetFolder += File.separator + currentPath.getName(i);
		}

		this.serviceFolder = targetFolder;
	}

	public void folderCreate(String path) {
		// mkdirs also creates missing parents. An existing path is left untouched.
		File f = new File(path);
		if (!f.exists()) {
			f.mkdirs();
		}
	}

	public void serviceFolder(String anotherInputRootPath) {
		setServiceFolder(anotherInputRootPath);
		folderCreate(serviceFolder);
	}

	public boolean makeServiceCSS(String anotherInputPath)
			throws StreamReadException, DatabindException, IOException, ImageReadException, CSSException, SAXException {

		this.serviceFolder(anotherInputPath);

		this.kindType = 2;

		// Reset on every call so that a version 1.0 file does not reuse predefines from an earlier
		// call. Only versions above 1.0 supply them.
		predefines = null;
		XCSS xcss = loadXcssXml(anotherInputPath);
		if (xcss.getVersion() > 1.0f) {
			predefines = xcss.getPredefines();
		}

		// From V24 a single Chrome-based CSS file holds every screen type, with rules gathered
		// into base and state layers. Older versions write one file per browser and screen type.
		if (generateConfig.isExceedTalrifenV24()) {
			this.setPredefineValues(predefines);
			this.setPredefineObjects();
		}

		String outputRootPath = serviceFolder + File.separator;
		CSSCommon.XCSS_SCREEN_TYPE typeNames[] = CSSCommon.XCSS_SCREEN_TYPE.values();

		// layer 시작 CSS 분리
		LayerAccumulator baseLayer  = new LayerAccumulator("base"  , 0);
		LayerAccumulator stateLayer = new LayerAccumulator("state" , 1);

		if (generateConfig.isExceedTalrifenV24()) {
			String _browser = "Chrome";
			String browser = this.browserNameChange(_browser);
			if (browser != null) {
				CascadingStyleSheet newStyleSheet = new CascadingStyleSheet();
				StringBuilder resetLayer = new StringBuilder();
				this.addCdata(newStyleSheet, browser, resetLayer);
				// load screen 테마 저장 경로
				String outputCSSPath = outputRootPath + this.fileName + ".css";

				// Unlike the older path, this loop starts at index 0. A version 1.0 file yields
				// only the first screen type.
				int screenCount = 0;
				if(xcss.getVersion() > 1.0f) {
					screenCount = CSSCommon.XCSS_SCREEN_TYPE.values().length;
				} else {
					screenCount = 1;
				}
				StringBuilder whereCSSBase  = new StringBuilder();
				StringBuilder whereCSSState = new StringBuilder();

				// CSSMapsMerge is fed per screen type inside the loop and merged once afterwards,
				// so the meta info must be set before the first setOutputMap.
				CSSMapsMerge.setMetaInfo(this.cssInfoManager.metaInfo);
				for (int i = 0; i < screenCount; i++) {
					String typeName = typeNames[i].getName();
					CascadingStyleSheet aBaseCSS = parseXcssDataFromString2(typeName, xcss);

					if (aBaseCSS == null) {
						continue;
					}
					bMemberLoged = false;

					StringBuilder prefixWhere  = new StringBuilder();
					this.prepareWhereCSS(aBaseCSS, prefixWhere, typeName, stateLayer, stateLayer);

					this.xcssLoadForCSS(aBaseCSS, browser, outputCSSPath, prefixWhere, newStyleSheet, true, baseLayer, stateLayer);

					// suffix prefix 클래스(:where()...} 단위로 whereCSS 저장
					this.loadWhereCSS(aBaseCSS, baseLayer, stateLayer, whereCSSBase, whereCSSState, prefixWhere);

					bMemberLoged = true;
					// cssMapMerge
					OutputArgument outputScreenArg = new OutputArgument();
					this.themeName = this.themeName;
					this.xcssLoadForJS(aBaseCSS, outputScreenArg, true, xcss.getVersion());
					// Map 수집
					CSSMapsMerge.setOutputMap(typeName, outputScreenArg, xcss.getVersion());
				}

				// Layers accumulate across all screen types and are applied once, so this must
				// come after the loop and before the file is written.
				this.applyCSSLayerRules(newStyleSheet, baseLayer, stateLayer, whereCSSBase, whereCSSState);

				boolean isSuccess = this.cssFileCreate(newStyleSheet, outputCSSPath, resetLayer);
				if(!isSuccess) {
					generateResult.generateFail(outputCSSPath, "Failed to generate css file.");

					logger.error("Failed to generate css file : " + outputCSSPath);
					return false;
				}

				OutputArgument outputAggregateArg = new OutputArgument();
				outputAggregateArg = CSSMapsMerge.mergeMap();
				// MapJS
				String outputJSPath = outputRootPath + this.fileName + ".map.js";
				isSuccess = this.createFileJS(outputAggregateArg, outputJSPath, xcss.getVersion());
				// As in the older path, a map JS failure is reported but the method still returns
				// true.
				if(!isSuccess) {
					generateResult.generateFail(outputJSPath, "Failed to generate map js file.");

					logger.error("Failed to generate map js file : " + outputJSPath);
				}
			} else {
				return false;
			}
		} else {
			int screenCount = 1;
			int idx = 0;
			if (generateConfig.isExceedTalrifenV21()) {
				idx = 1;
				screenCount = typeNames.length;
			}

			for (; idx < screenCount; idx++) {
				String typeName = typeNames[idx].getName();

				CascadingStyleSheet aBaseCSS = parseXcssDataFromString(typeName, xcss);

				if (aBaseCSS == null) {
					continue;
				}

				bMemberLoged = false;

				for (int i = 0; i < generateConfig.getBrowserList().size(); i++) {

					String _browser = (String) generateConfig.getBrowserList().get(i);
					String browser = this.browserNameChange(_browser);
					if (browser != null) {
						String outputPath = outputRootPath + themeFileNameByBrowser(browser, typeName);

						CascadingStyleSheet newStyleSheet = new CascadingStyleSheet();
						StringBuilder resetLayer = new StringBuilder();
						this.addCdata(newStyleSheet, browser, resetLayer);

						// An empty where prefix here means addWhereCSS never moves rules out of
						// the sheet.
						boolean isSuccess = this.xcssLoadForCSS(aBaseCSS, browser, outputPath, new StringBuilder(), newStyleSheet, false, stateLayer, stateLayer);
						if (!isSuccess) {
							generateResult.generateFail(outputPath, "Failed to generate css file.");
							logger.error("Failed to generate css file : " + outputPath);
							return false;
						}
						bMemberLoged = true;
					}
				}

				String _typeName = (typeName != null && !typeName.isEmpty()) ? "." + typeName : "";
				String outputPathJS = outputRootPath + fileName + _typeName + ".map.js";

				boolean isSuccess = this.makeMapJS(aBaseCSS, this.themeName, outputPathJS, xcss.getVersion());
				if (!isSuccess) {
					generateResult.generateFail(outputPathJS, "Failed to generate map js file.");
					logger.error("Failed to generate map js file : " + outputPathJS);
				}

			}
		}

		return true;
	}

	public boolean makeMapJS(CascadingStyleSheet aBaseCSS, String themeName, String anotherOutputRootPath, float cssVersion)
			throws StreamReadException, DatabindException, IOException, ImageReadException, CSSException, SAXException {

		OutputArgument outputArgument = new OutputArgument();
		logger.debug("makeMapJS() xcssFilePath:" + xcssPath + ", kindType:" + this.kindType + ", themeName:" + themeName);
		this.themeName = themeName;

		xcssLoadForJS(aBaseCSS, outputArgument, false, cssVersion);

		return createFileJS(outputArgument, anotherOutputRootPath, cssVersion);
	}

	public boolean makeMapJSForResource(CascadingStyleSheet aBaseCSS, int kindType, String themeName, String anotherOutputPathJS, float cssVersion)
			throws StreamReadException, DatabindException, IOException, ImageReadException, CSSException, SAXException {
		OutputArgument outputArgument = new OutputArgument();

		logger.debug("makeMapJSForResource() xcssFilePath:" + xcssPath + ", kindType:" + kindType + ", themeName:" + themeName);
		this.themeName = themeName;

		xcssLoadForJS(aBaseCSS, outputArgument, false,  cssVersion);

		return createFileJSForResource(anotherOutputPathJS, outputArgument, cssVersion);
	}

	public boolean makeMapJSForMerge(CascadingStyleSheet aBaseCSS, String anotherOutputRootPath)
			throws StreamReadException, DatabindException, IOException, ImageReadException, CSSException, SAXException {

		OutputArgument outputArgument = new OutputArgument();
		// 1.1 passes the "above 1.0" version checks used elsewhere; 1.0 does not.
		float xcssVersion = (generateConfig.isExceedTalrifenV24())? 1.1f : 1.0f;

		xcssLoadForJS(aBaseCSS, outputArgument, false, xcssVersion);

		return createFileJSForMerge(outputArgument, anotherOutputRootPath, xcssVersion);
	}

	/**
	 * 브라우저 이름을 가져온다.
	 * @param browser 검색할 브라우저 이름
	 * @return 바뀐 브라우저 이름
	 */
	public String browserNameChange(String browser) {
		// A null return tells callers to skip the browser. It applies to unknown names, IE 10/11
		// from V21, and NRE or the deprecated browser from V24 for non-module developers.
		if(browser.equals("NRE")) {
			if(this.generateConfig.isExceedTalrifenV24() && !this.generateConfig.isModuleDeveloper()) {
				return null;
			} else {
				return "_runtime";
			}
		} else if(browser.equals("Talrifen Browser (deprecated)") && !this.generateConfig.isModuleDeveloper()) {
			if(this.generateConfig.isExceedTalrifenV24()) {
				return null;
			} else {
				return "_runtime";
			}
		} else if(browser.equals("Internet Explorer 11")) {
			if(generateConfig.isExceedTalrifenV21()) {
				return null;
			} else {
				return "_ie11";
			}
		} else if(browser.equals("Internet Explorer 10")) {
			if(generateConfig.isExceedTalrifenV21()) {
				return null;
			} else {
				return "_ie10";
			}
		} else if(browser.equals("Chrome")) {
			return "_chrome";
		} else if(browser.equals("Firefox")) {
			return "_firefox";
		} else if(browser.equals("Opera")) {
			return "_opera";
		} else if(browser.equals("Safari")) {
			return "_safari";
		}

		return null;
	}

	public boolean addCSS(CSSStyleRule newCSS, String selector, CascadingStyleSheet newStyleSheet
			, StringBuilder prefixWhere, LayerAccumulator baseLayer, LayerAccumulator stateLayer) {
		// A rule with no declarations is dropped, but true is still returned. addSelector changes
		// the caller's rule, so calling again appends another selector.
		if (newCSS.getAllDeclarations().size() > 0) {
			if(generateConfig.isExceedTalrifenV24()){
				// 1) @keyframes 처리 (최상위 레벨)
				if(selector.startsWith("@keyframes")) {
					String cssText =
							selector + " {\n" +
									newCSS.getAsCSSString() + "\n" +
									"}";
					baseLayer.appendRule(cssText);
				} else {
					newCSS.addSelector(new CSSSelectorSimpleMember(selector));
					String cssText = newCSS.getAsCSSString();
					// Selectors with a data attribute go to the state layer. Rules go into the
					// where buffer only while a data-screen prefix is open.
					boolean isState = selector.contains("[data-");
					boolean isWhere = prefixWhere.indexOf("data-screen") >= 0;
					LayerAccumulator layer = isState ? stateLayer : baseLayer;
					if(isWhere) {
						layer.appendWhereRule(cssText);
					} else {
						layer.appendRule(cssText);
					}
				}
			} else {
				// Before V24 the rule is added to the sheet first; addWhereCSS may take it out
				// again.
				newCSS.addSelector(new CSSSelectorSimpleMember(selector));
				newStyleSheet.addRule(newCSS);
				this.addWhereCSS(newCSS, selector, newStyleSheet, prefixWhere);
			}
		}
		return true;
	}

	public boolean addCSS_RTL(ResultFindNode resultNode, String browser, CSSStyleRule newCSS, String selector
					, CascadingStyleSheet newStyleSheet, StringBuilder whereCSS
					, LayerAccumulator baseLayer, LayerAccumulator stateLayer
	) {
		if (newCSS.getAllDeclarations().size() > 0) {
			// With several targets, only selectors containing the first target get the "* " or
			// "div" prefix. The where text below always uses the prefixed form.
			if (resultNode.targetResultListSize > 1) {				
				if (selector.contains(resultNode.targetResultList.get(0))) {
					if (browser.equals("_runtime")) {
						newCSS.addSelector(new CSSSelectorSimpleMember("* " + selector));
					} else {
						newCSS.addSelector(new CSSSelectorSimpleMember("div" + selector));
					}
				} else {
					newCSS.addSelector(new CSSSelectorSimpleMember(selector));
				}

				newStyleSheet.addRule(newCSS);
			} else {
				if (browser.equals("_runtime")) {
					newCSS.addSelector(new CSSSelectorSimpleMember("* " + selector));
				} else {
					newCSS.addSelector(new CSSSelectorSimpleMember("div" + selector));
				}
				newStyleSheet.addRule(newCSS);
			}

			if (browser.equals("_runtime")) {
				this.addWhereCSS(newCSS, "* " + selector, newStyleSheet, whereCSS);
			} else {
				this.addWhereCSS(newCSS, "div" + selector, newStyleSheet, whereCSS);
			}
		}
		return true;
	}

	public boolean addCSS(CSSStyleRule newCSS, ResultFindNode resultNode, CascadingStyleSheet newStyleSheet) {
		if (newCSS.getAllDeclarations().size() > 0) {
			newCSS.addSelector(new CSSSelectorSimpleMember(resultNode.targetResult));
			newStyleSheet.addRule(newCSS);
		}
		return true;
	}

	public boolean addCSS_RTL(CSSStyleRule newCSS, ResultFindNode resultNode, CascadingStyleSheet newStyleSheet) {
		if (newCSS.getAllDeclarations().size() > 0) {
			newCSS.addSelector(new CSSSelectorSimpleMember("div" + resultNode.targetResult));
			newStyleSheet.addRule(newCSS);
		}
		return true;
	}

	private void addWhereCSS(CSSStyleRule newCSS, String selector, CascadingStyleSheet newStyleSheet, StringBuilder whereCSS) {
		// Runs only while a :where block is open. The rule is then removed from the sheet so it is
		// emitted only inside that block.
		if (whereCSS.length() > 0) {

			newStyleSheet.removeRule(newCSS);

			whereCSS.append("\r\n");
			whereCSS.append(" ").append(selector);
			whereCSS.append(" ");
			whereCSS.append("{");

			int index = 0;
			String whereKey = null;
			String whereValue = null;
			ICommonsList<CSSDeclaration> cssDeclarList = newCSS.getAllDeclarations();

			CSSDeclaration cssDeclaration = null;
			for (int _index = 0, _size = cssDeclarList.size(); _index < _size; _index++) {

				index++;
				cssDeclaration = cssDeclarList.get(_index);
				whereKey = cssDeclaration.getProperty();
				whereValue = cssDeclaration.getExpression().getAsCSSString(aSettings);

				whereValue +=  (cssDeclaration.isImportant()) ? (" !important") : "";

				// A single declaration is written on one line, e.g. "\r\n .a { color:red; }\r\n".
				// Several are written one per line with a four-space indent.
				if (cssDeclarList.size() == 1) {
					whereCSS.append(" ").append(whereKey).append(":").append(whereValue).append(";");
				} else {
					whereCSS.append("\r\n");
					whereCSS.append("    ").append(whereKey).append(":").append(whereValue).append(";");
				}
			}

			// index ends equal to the declaration count, so this mirrors the single-declaration
			// layout above.
			if (index == 1) {
				whereCSS.append(" }");
			} else {
				whereCSS.append(" ");
				whereCSS.append("\r\n");
				whereCSS.append(" }");
			}
			whereCSS.append("\r\n");

		}
	}

	public StringBuilder prefixWhereCSS(CascadingStyleSheet aBaseCSS, StringBuilder whereCSS, String typeName) {
		if (aBaseCSS == null) {
			return null;
		}
		ICommonsList<CSSStyleRule> xcssAllStyleRules = aBaseCSS.getAllStyleRules();
		// Opens a brace only when there are rules and a type name. suffixWhereCSS closes it
		// whenever the buffer is non-empty.
		if (xcssAllStyleRules.size() > 0 && !typeName.equals("")) {
			whereCSS.append("\r\n");
			whereCSS.append(":where([data-screen = \"").append(typeName).append("\"])");
			whereCSS.append(" {");
 		}
		return whereCSS;
	}

	public StringBuilder suffixWhereCSS(CascadingStyleSheet aBaseCSS, StringBuilder whereCSS) {
		if (aBaseCSS == null) {
			return null;
		}
		ICommonsList<CSSStyleRule> xcssAllStyleRules = aBaseCSS.getAllStyleRules();
		if (xcssAllStyleRules.size() > 0 && whereCSS.length() > 0) {
			whereCSS.append("}");
			whereCSS.append("\r\n");
		}
		return whereCSS;
	}

	public void prepareWhereCSS(CascadingStyleSheet aBaseCSS, StringBuilder whereCSS, String typeName
			, LayerAccumulator baseLayer, LayerAccumulator stateLayer) {

		if (aBaseCSS == null) return;

		ICommonsList<CSSStyleRule> xcssAllStyleRules = aBaseCSS.getAllStyleRules();

		if (xcssAllStyleRules.size() > 0 && !typeName.equals("")) {
			// A line break is added only between blocks, so a fresh buffer starts directly with
			// ":where(".
			if (whereCSS.length() > 0) {
				whereCSS.append("\r\n");
			}
			whereCSS.append(":where([data-screen = \"").append(typeName).append("\"])").append(" {");
		}

		// Where buffers are cleared for every screen type so where rules never carry over. A null
		// sheet returns before this point and leaves them as they are.
		baseLayer.resetWhere();
		stateLayer.resetWhere();

		return;
	}
}
