package com.talrifen.xcss;
import com.fasterxml.jackson.core.exc.StreamReadException;
import com.fasterxml.jackson.databind.DatabindException;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;
import com.helger.commons.collection.impl.ICommonsList;
import com.helger.css.ECSSVersion;
import com.helger.css.decl.CSSDeclaration;
import com.helger.css.decl.CSSExpression;
import com.helger.css.decl.CSSSelectorSimpleMember;
import com.helger.css.decl.CSSStyleRule;
import com.helger.css.decl.CascadingStyleSheet;
import com.helger.css.reader.CSSReader;
import com.helger.css.reader.CSSReaderSettings;
import com.helger.css.writer.CSSWriterSettings;
import com.talrifen.build.GenerateConfig;
import com.talrifen.xcss.handler.CustomICSSParseErrorHandler;
import com.talrifen.xcss.handler.CustomICSSParseExceptionCallback;
import com.talrifen.xcss.info.CSSInfoManager;
import com.talrifen.xcss.info.GeneratorInfoManager;
import com.talrifen.xcss.info.xcss.XCSS;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CSSManager {
	private static Logger logger = LoggerFactory.getLogger(CSSManager.class);
	
	GenerateConfig			generateConfig;
	CSSInfoManager			cssInfoManager = null;	
	GeneratorInfoManager 	generatorInfoManager = null;
	
	// css read version
	ECSSVersion             s_eVersion = ECSSVersion.CSS30;

	// css write version
	CSSWriterSettings       aSettings = new CSSWriterSettings(ECSSVersion.CSS30, false);
				
	File 				xcssPathFile = null;
	String 				xcssPath  = null;
	String 				fileName = null;
	String				frameMapjs;
	
	HashSet<String>		themeSet = new HashSet<String>();  
	
	
				
	public void rtlSelectorWork(ResultFindNode resultNode, String browser, CSSStyleRule iCSSStyleRule, String selector
								, CascadingStyleSheet newStyleSheet, StringBuilder whereCSS, LayerAccumulator baseLayer, LayerAccumulator stateLayer) {

		
		// With more than one target result, only selectors that contain the first target are
		// converted. All other selectors produce no RTL rule.
		if(resultNode.targetResultListSize>1) {
			if(selector.contains(resultNode.targetResultList.get(0))==false) return;
		}
		
		CSSStyleRule newRtlCSS = new CSSStyleRule();
		
		ICommonsList<CSSDeclaration> cssDeclarations = iCSSStyleRule.getAllDeclarations();
		  
		// 입력 된 css selector에 해당하는 Declaration Size만큼 loop 처리
		String borderRight = null;
		String borderLeft = null;
		boolean isPropertyChange = false;
		for(CSSDeclaration cssDeclaration : cssDeclarations)
		{
			String propertyKey = cssDeclaration.getProperty();
			// The !important flag is folded into the value text so it survives
			// CSSExpression.createSimple when the declaration is rebuilt.
			String propertyValue = cssDeclaration.getExpression().getAsCSSString(aSettings) + (cssDeclaration.isImportant()?" !important":"");
			
			// border-right and border-left set the flag so that conversionRtlProperty does not
			// copy them unchanged. They are written back swapped after the loop.
			if (propertyKey.equals("border-right")) {
				borderRight = propertyValue;
				isPropertyChange = true;
			}
			if (propertyKey.equals("border-left")) {
				borderLeft = propertyValue;
				isPropertyChange = true;
			}

			conversionRtlProperty(propertyKey, propertyValue, isPropertyChange, newRtlCSS);
		}

		// The swap happens only when both sides are declared. A lone border-right or border-left
		// is not written to the RTL rule.
		if (borderRight != null && borderLeft != null) {
			newRtlCSS.addDeclaration(new CSSDeclaration("border-right", CSSExpression.createSimple(borderLeft)));
			newRtlCSS.addDeclaration(new CSSDeclaration("border-left", CSSExpression.createSimple(borderRight)));
		}


		// From v24 the selector is kept as written, because direction comes from the --nexa-dir-*
		// variables. Rules whose selector has "[data-" go to the state layer and all others go to
		// the base layer.
		if(generateConfig.isExceedTalrifenV24()) {
			String rtlSelector = selector;
			newRtlCSS.addSelector(new CSSSelectorSimpleMember(rtlSelector));

			String cssRuleText = newRtlCSS.getAsCSSString();
			if(selector.contains("[data-")) {
				stateLayer.appendRule(cssRuleText);
			} else {
				baseLayer.appendRule(cssRuleText);
			}
			addWhereCSS(newRtlCSS, rtlSelector, newStyleSheet, whereCSS);
		}
		else {		
			// Before v24 the selector itself is rewritten. It is split on spaces, and ".nexartl"
			// is added after the first class of the first compound. Example: "#nexacontainer
			// .Button.btn:hover x" becomes ".Button.nexartl.btn:hover x".
			String[] spaceString = selector.split(" ");	
			String rtlSelector="";
			
			// A leading "#nexacontainer" compound is dropped, and the next compound takes the
			// ".nexartl" class instead.
			if(spaceString[0].contains("#nexacontainer")) {
				for(int i = 1 ; i < spaceString.length ; i++ ) {
					if(i == 1 ) {
						// Text before the first dot is dropped. "div.a" yields ".a.nexartl", and a
						// compound with no dot adds nothing.
						String[] dotString = spaceString[i].split("\\.");	
						for(int j = 0 ; j <dotString.length ; j++) {
							if(j != 0 ) {
								if(j == 1) {
									rtlSelector += "."+dotString[j]+".nexartl";
								}
								else {
									rtlSelector +="."+dotString[j];
								}
							}
						}
					}
					else {
						rtlSelector += " "+spaceString[i];
					}
				}
			}
			else {
				for(int i =0 ; i < spaceString.length ; i++) {
					if(i == 0 ) {
						String[] dotString = spaceString[i].split("\\.");	
						for(int j = 0 ; j <dotString.length ; j++) {
							if(j != 0 ) {
								if(j == 1) {
									rtlSelector += "."+dotString[j]+".nexartl";
								}
								else {
									rtlSelector +="."+dotString[j];
								}
							}
						}
					}
					else {
						rtlSelector += " "+spaceString[i];
					}
				}
			}
			
			//rtl된 css selector
			newRtlCSS.addSelector(new CSSSelectorSimpleMember(rtlSelector));

			newStyleSheet.addRule(newRtlCSS);
			addWhereCSS(newRtlCSS, rtlSelector, newStyleSheet, whereCSS);
		}
	}

	/**
	 * The isPropertyChange flag is a by-value copy. Setting it here only decides, at the end,
	 * whether the original declaration is copied unchanged.
	 */
	public void conversionRtlProperty(String propertyKey,String propertyValue,boolean isPropertyChange,CSSStyleRule newRtlCSS) {

		if (generateConfig.isExceedTalrifenV24()) {
			if(propertyKey.equals("background-position")) {
				// "left" is checked first, so a value holding both words only has its "left"
				// replaced. Example: "left center" becomes "var(--nexa-dir-right) center".
				if(propertyValue.contains("left")) {
					String newValue = propertyValue.replace("left", "var(--nexa-dir-right)");
					CSSExpression aSubExpr = new CSSExpression();
					newRtlCSS.addDeclaration(new CSSDeclaration("background-position", CSSExpression.createSimple(newValue)));
					isPropertyChange = true;
				}else if(propertyValue.contains("right")) {
					String newValue = propertyValue.replace("right", "var(--nexa-dir-left)");
					CSSExpression aSubExpr = new CSSExpression();
					newRtlCSS.addDeclaration(new CSSDeclaration("background-position", CSSExpression.createSimple(newValue)));
					isPropertyChange = true;
				}
			}
			if(propertyKey.equals("background")) {
				
				boolean check = false;
				if(propertyValue.contains("left")) {
					propertyValue = propertyValue.replace("left", "var(--nexa-dir-right)");
					check = true;
				}else if(propertyValue.contains("right")) {
					propertyValue = propertyValue.replace("right","var(--nexa-dir-left)");
					check = true;
				}
				// A background ending in "no-repeat" has a horizontal position appended, so the
				// image is anchored on the mirrored side.
				if(propertyValue.endsWith("no-repeat")) {
					propertyValue = propertyValue+" var(--nexa-dir-right)";
					check = true;
				}
				
				// Gradient backgrounds skip the percentage rewrite. Their percentages are color
				// stops, not positions.
				if(propertyValue.contains("linear-gradient")) {
				}
				else {
					String[] temp = propertyValue.split(" ");
					for(int i=0; i < temp.length; i++) {
						if(temp[i].contains("%")) {
							String percentValue = temp[i].substring(0, temp[i].length() - 1);
							String tempString = "cal(50% + (" + percentValue + " - 50%) * var(--nexa-dir-sign))";
							propertyValue = propertyValue.replace(temp[i], tempString);
							
							
							check = true;
						}
					}
				}
				
				if(check) {
					CSSExpression aSubExpr = new CSSExpression();
					newRtlCSS.addDeclaration(new CSSDeclaration("background", CSSExpression.createSimple(propertyValue)));
					isPropertyChange = true;
				}
			}
			if(propertyKey.equals("background-position-x")) {
				if(propertyValue.contains("left")) {
					String newValue = propertyValue.replace("left", "var(--nexa-dir-right)");
					CSSExpression aSubExpr = new CSSExpression();
					newRtlCSS.addDeclaration(new CSSDeclaration("background-position-x", CSSExpression.createSimple(newValue)));
					isPropertyChange = true;
				}else if(propertyValue.contains("right")) {
					String newValue = propertyValue.replace("right", "var(--nexa-dir-left)");
					CSSExpression aSubExpr = new CSSExpression();
					newRtlCSS.addDeclaration(new CSSDeclaration("background-position-x", CSSExpression.createSimple(newValue)));
					isPropertyChange = true;
				}
			}
		}
		else  {	

			if(propertyKey.equals("padding")) {
				String[] temp = propertyValue.split(" ");
				// Only the four-value form is mirrored, by swapping right and left. Example: "1px
				// 2px 3px 4px" becomes "1px 4px 3px 2px".
				if(temp.length == 4) {
					final String newValue = String.format("%s %s %s %s", temp[0].trim(),temp[3].trim(),temp[2].trim(),temp[1].trim());
					newRtlCSS.addDeclaration(new CSSDeclaration("padding", CSSExpression.createSimple(newValue)));
					isPropertyChange = true;
				}
			}

			if(propertyKey.equals("box-shadow")) {
				String[] temp = propertyValue.split(" ");
				// With exactly four tokens, the horizontal offset is negated by prefixing "-".
				// Example: "2px 3px 4px #000" becomes "-2px 3px 4px #000".
				if(temp.length == 4) {
					final String newValue = String.format("-%s %s %s %s", temp[0].trim(),temp[1].trim(),temp[2].trim(),temp[3].trim());
					newRtlCSS.addDeclaration(new CSSDeclaration("box-shadow", CSSExpression.createSimple(newValue)));
					isPropertyChange = true;
				}
			}
			if(propertyKey.equals("border-radius")) {
				String[] temp = propertyValue.split(" ");
				if(temp.length == 2) {
					final String newValue = String.format("%s %s", temp[1].trim(),temp[0].trim());
					newRtlCSS.addDeclaration(new CSSDeclaration("border-radius", CSSExpression.createSimple(newValue)));
					isPropertyChange = true;
				}else if(temp.length == 3) {
					// Three values become four, with the first two swapped. Example: "a b c"
					// becomes "b a b c".
					final String newValue = String.format("%s %s %s %s", temp[1].trim(),temp[0].trim(),temp[1].trim(),temp[2].trim());
					newRtlCSS.addDeclaration(new CSSDeclaration("border-radius", CSSExpression.createSimple(newValue)));
					isPropertyChange = true;
				}else if(temp.length == 4) {
					// Corners are swapped in pairs. Example: "a b c d" becomes "b a d c".
					final String newValue = String.format("%s %s %s %s", temp[1].trim(),temp[0].trim(),temp[3].trim(),temp[2].trim());
					newRtlCSS.addDeclaration(new CSSDeclaration("border-radius", CSSExpression.createSimple(newValue)));
					isPropertyChange = true;
				}else if(temp.length > 5) {

					// The elliptical form "h1 h2 h3 h4 / v1 v2 v3 v4" is handled only when both
					// halves have four values. Each half is swapped the same way as the four-value
					// form.
					String[] splitString = propertyValue.split("/");
					if(splitString.length == 2) {
						String[] temp1 = splitString[0].split(" ");
						String[] temp2 = splitString[1].split(" ");

						if(temp1.length == 4 && temp2.length == 4) {

							final String newValue = String.format("%s %s %s %s / %s %s %s %s", temp1[1].trim(),temp1[0].trim(),temp1[3].trim(),temp1[2].trim()
																								,temp2[1].trim(),temp2[0].trim(),temp2[3].trim(),temp2[2].trim());
							newRtlCSS.addDeclaration(new CSSDeclaration("border-radius", CSSExpression.createSimple(newValue)));
							isPropertyChange = true;
						}
					}
				}
			}
			if(propertyKey.equals("background-position")) {
				if(propertyValue.contains("left")) {
					String newValue = propertyValue.replace("left", "right");
					CSSExpression aSubExpr = new CSSExpression();
					newRtlCSS.addDeclaration(new CSSDeclaration("background-position", CSSExpression.createSimple(newValue)));
					isPropertyChange = true;
				}else if(propertyValue.contains("right")) {
					String newValue = propertyValue.replace("right", "left");
					CSSExpression aSubExpr = new CSSExpression();
					newRtlCSS.addDeclaration(new CSSDeclaration("background-position", CSSExpression.createSimple(newValue)));
					isPropertyChange = true;
				}
			}
			if(propertyKey.equals("background")) {
				
				boolean check = false;
				if(propertyValue.contains("left")) {
					propertyValue = propertyValue.replace("left", "right");
					check = true;
				}else if(propertyValue.contains("right")) {
					propertyValue = propertyValue.replace("right","left");
					check = true;
				}
				
				if(propertyValue.endsWith("no-repeat")) {
					propertyValue = propertyValue+" right";
					check = true;
				}
				
				if(propertyValue.contains("linear-gradient")) {
				}
				else {
					String[] temp = propertyValue.split(" ");
					for(int i=0; i < temp.length; i++) {
						if(temp[i].contains("%")) {
							String percentValue = temp[i].substring(0, temp[i].length() - 1);
							// Percentages are mirrored as 100 - v, so "30%" becomes "70%". A token
							// like "12.5%" makes Integer.parseInt throw NumberFormatException.
							int v = Integer.parseInt(percentValue);
							int nv = 100 - v;
							propertyValue = propertyValue.replace(temp[i], ""+nv+"%");
							check = true;
						}
					}
				}
				
				if(check) {

					CSSExpression aSubExpr = new CSSExpression();
					newRtlCSS.addDeclaration(new CSSDeclaration("background", CSSExpression.createSimple(propertyValue)));
					isPropertyChange = true;
				}
			}
			if(propertyKey.equals("text-align")) {
				if(propertyValue.contains("left")) {
					String newValue = propertyValue.replace("left", "right");
					CSSExpression aSubExpr = new CSSExpression();
					newRtlCSS.addDeclaration(new CSSDeclaration("text-align", CSSExpression.createSimple(newValue)));
					isPropertyChange = true;
				}else if(propertyValue.contains("right")) {
					String newValue = propertyValue.replace("right", "left");
					CSSExpression aSubExpr = new CSSExpression();
					newRtlCSS.addDeclaration(new CSSDeclaration("text-align", CSSExpression.createSimple(newValue)));
					isPropertyChange = true;
				}
			}
			if(propertyKey.equals("background-position-x")) {
				if(propertyValue.contains("left")) {
					String newValue = propertyValue.replace("left", "right");
					CSSExpression aSubExpr = new CSSExpression();
					newRtlCSS.addDeclaration(new CSSDeclaration("background-position-x", CSSExpression.createSimple(newValue)));
					isPropertyChange = true;
				}else if(propertyValue.contains("right")) {
					String newValue = propertyValue.replace("right", "left");
					CSSExpression aSubExpr = new CSSExpression();
					newRtlCSS.addDeclaration(new CSSDeclaration("background-position-x", CSSExpression.createSimple(newValue)));
					isPropertyChange = true;
				}
			}
		}

		// Declarations that no branch converted are copied as they are, so the RTL rule keeps the
		// full declaration set.
		if(isPropertyChange == false) {
			// 수정할 프로퍼티가 없는 경우 기본속성 복사하여 처리
			CSSExpression aSubExpr = new CSSExpression();

			newRtlCSS.addDeclaration(new CSSDeclaration(propertyKey, CSSExpression.createSimple(propertyValue)));
		}

	}
	
	boolean loadCssInfo(GenerateConfig config) throws IOException {
		cssInfoManager = new CSSInfoManager();
		cssInfoManager.load(config);
		return true;
	}

	boolean loadGeneratorInfo(String rulepath) throws IOException {
		generatorInfoManager = new GeneratorInfoManager();
		generatorInfoManager.load(rulepath, generateConfig.isRtl());
		return true;
	}	
	
	void loadMapjsTemplate(String path) throws IOException {

		InputStream inputStream = null;

		if(generateConfig.isExceedTalrifenV21() && path!=null && path.length()>0) {
			// The path is joined without a separator, so it must already end with one. A missing
			// file falls back to the bundled template.
			File file = new File(path+ "TemplateMapjs");
			if (file.exists()) {
				inputStream = new FileInputStream(file);
			}
		}
		
		if (inputStream == null) {
			ClassLoader classloader = Thread.currentThread().getContextClassLoader();
			// The bundled template is chosen by version: v24 and later use a different resource
			// from older versions.
			if(generateConfig.isExceedTalrifenV24()) {
				inputStream = classloader.getResourceAsStream("template/TemplateMapjs");
			}
			else {
				inputStream = classloader.getResourceAsStream("template/TemplateMapjs_82859");
			}
		}
		
		frameMapjs = IOUtils.toString(inputStream, StandardCharsets.UTF_8);


	}	
				
	public double getGeneratorInfoVersion() {
		// The version defaults to 1.2 when the generator info has none. Text that is not numeric
		// makes parseDouble throw NumberFormatException.
		double dVersion = 1.2;
		String version = generatorInfoManager.getGeneratorInfo().getVersion();
		if(version!=null) {
			dVersion = Double.parseDouble(version);
		}
		return dVersion;
	}
	
	public boolean addTheme(String themeName) {
		// Returns false when the theme is already present, because the set keeps no duplicates.
		boolean result = themeSet.add(themeName);
		return result;
	}
	
	public boolean delTheme(String themeName) {
		// Returns false when the theme was not in the set.
		boolean result = themeSet.remove(themeName);
		return result;
	}
	
	public CascadingStyleSheet parseXcssDataFromString(String typename, XCSS xcss) throws StreamReadException, DatabindException, IOException, CSSException {
		String dataStr = null;

		// Versions above 1.0 take the common CSS text. From v21 the text specific to the type is
		// appended after it.
		if (xcss.getVersion() > 1.0f) { 
			// XCSS version이 1.0보다 큰 경우 css 텍스트 데이터만 가져온다.
			dataStr = xcss.getCSSData(null);
			
			if(generateConfig.isExceedTalrifenV21()) {
				if (dataStr == null)  dataStr = "";
				String typeData = xcss.getCSSData(typename);
				if (typeData != null) {
					dataStr += typeData;
				}
			}
		}
		else {
			// XCSS version이 1.0인 경우 cdata의 css 원문을 그대로 사용한다.
			dataStr = xcss.cdata;
		}
				
		// Empty data only logs a warning. The empty string is still parsed and returns an empty
		// style sheet.
		if (dataStr == null || dataStr.isEmpty()) {
			dataStr = "";
			String type = "";
			if(xcss.getVersion() > 1.0f && generateConfig.isExceedTalrifenV21()){
				type = " ("+typename+")";
			}
			logger.warn("CSS data is empty : \""+xcssPath + type+"\"");
		}
		
		StringBuffer message = new StringBuffer();

		// read css string
		final CSSReaderSettings aSettings = new CSSReaderSettings().setCSSVersion(s_eVersion)
				.setCustomErrorHandler(new CustomICSSParseErrorHandler(message))
				.setCustomExceptionHandler(new CustomICSSParseExceptionCallback(message))
				.setBrowserCompliantMode(true);

		CascadingStyleSheet aBaseCSS = CSSReader.readFromStringReader(dataStr, aSettings);

		// verify css parse result
		if (aBaseCSS == null) {
			logger.error("Fail to css read : \""+xcssPathFile+"\"");
			throw new CSSException(message.toString());
		}
		
		// A sheet that was read but has collected errors is still returned. Only a null read
		// result throws, carrying the collected messages.
		if (message.length() > 0) {
			logger.warn("CSS parse error : "+ xcssPathFile + "(" + message.toString() + ")");
		}
		
		return aBaseCSS;
	}
	
	/**
	 * Unlike parseXcssDataFromString, this reads only the data specific to the type and logs
	 * nothing when it is empty.
	 */
	public CascadingStyleSheet parseXcssDataFromString2(String typename, XCSS xcss) throws StreamReadException, DatabindException, IOException, CSSException {
		String dataStr = null;

		if (xcss.getVersion() > 1.0f) { 
			String typeData = xcss.getCSSData(typename);
			if (typeData != null) {
				dataStr = typeData;
			}
		}
		else {
			dataStr = xcss.cdata;
		}
				
		if (dataStr == null || dataStr.isEmpty()) {
			dataStr = "";
		}
		
		StringBuffer message = new StringBuffer();

		// read css string
		final CSSReaderSettings aSettings = new CSSReaderSettings().setCSSVersion(s_eVersion)
				.setCustomErrorHandler(new CustomICSSParseErrorHandler(message))
				.setCustomExceptionHandler(new CustomICSSParseExceptionCallback(message))
				.setBrowserCompliantMode(true);

		CascadingStyleSheet aBaseCSS = CSSReader.readFromStringReader(dataStr, aSettings);

		// verify css parse result
		if (aBaseCSS == null) {
			logger.error("Fail to css read : \""+xcssPathFile+"\"");
			throw new CSSException(message.toString());
		}
		
		if (message.length() > 0) {
			logger.warn("CSS parse error : "+ xcssPathFile + "(" + message.toString() + ")");
		}
		
		return aBaseCSS;
	}
	
	public XCSS loadXcssXml(String path) throws StreamReadException, DatabindException, IOException {

		// These fields are reused in the log messages of the parse methods, so this method should
		// run before them.
		xcssPath = path;
		xcssPathFile = new File(xcssPath);	    	
		String xcssFileName = xcssPathFile.getName();
		// The text after the last dot is stripped. "a.b.xcss" gives "a.b", and a name starting
		// with its only dot, such as ".xcss", is kept whole.
		int pos = xcssFileName.lastIndexOf('.');
		if(pos > 0){
			fileName = xcssFileName.substring(0, pos);
		}else{
			fileName = xcssFileName;
		}
		XCSS xcss = null;

		XmlMapper xmlMapper = new XmlMapper();
		// Files of three bytes or fewer are read as an empty version 1.0 XCSS. File.length returns
		// 0 for a missing file, so a missing file is handled the same way.
		if(xcssPathFile.length() <= 3) {
			xcss = xmlMapper.readValue(getEmptyXcssString(), XCSS.class);
		}else {
			xcss = xmlMapper.readValue(xcssPathFile, XCSS.class);
		}
    	
		return xcss;
	}
	
	private String getEmptyXcssString() {
		// 빈 xcss 생성
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><XCSS version=\"1.0\"><![CDATA[]]></XCSS>";
	}


}
