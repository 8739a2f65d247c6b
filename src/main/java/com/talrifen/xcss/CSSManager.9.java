package com.talrifen.xcss;
import com.helger.commons.collection.impl.ICommonsList;
import com.helger.css.ECSSVersion;
import com.helger.css.decl.CSSDeclaration;
import com.helger.css.decl.CSSSelector;
import com.helger.css.decl.CSSStyleRule;
import com.helger.css.decl.CascadingStyleSheet;
import com.helger.css.decl.ICSSSelectorMember;
import com.helger.css.writer.CSSWriterSettings;
import com.talrifen.build.GenerateConfig;
import com.talrifen.build.GenerateResult;

import java.awt.image.BufferedImage;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;

import org.apache.commons.imaging.ImageInfo;
import org.apache.commons.imaging.ImageReadException;
import org.apache.commons.imaging.Imaging;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Builds map.js text from a parsed xcss: the CSS map, status-map flags and an image size cache.
 * imagercList and themeImageList are filled by xcssLoadForJS and read by stringThemeMapJs and
 * appendCacheImages, so xcssLoadForJS has to run first on the same instance.
 */
public class CSSManager {
	private static Logger logger = LoggerFactory.getLogger(CSSManager.class);
	
    
    GenerateResult generateResult;
    GenerateConfig generateConfig;
    
    CSSWriterSettings aSettings = new CSSWriterSettings(ECSSVersion.CSS30, false);
    
    DocumentBuilder docBuilder = null;
    
    
    ArrayList<String> imagercList = null;
    ArrayList<String> themeImageList = null;
    
    
    String fileName = null;
    
    String themeName;
    
    boolean bMergeXcss;
    
    int kindType = 0;
    
    /**
     * Entries are joined with ",\r\n" plus three tabs. includeTableCellClass needs both v24 and a
     * table-cell flag on the output.
     */
    public String getStatusMap(OutputArgument output) {
        String statusMap = "\"includeStatusMap\" : true";
        if (output.isStatusMapCheck()) {
            statusMap += "," + "\r\n" + "\t\t\t" + "\"hasListViewExpandStatus\" : true";
        }
        if (getGeneratorInfoVersion() >= 1.3) {
            statusMap += "," + "\r\n" + "\t\t\t" + "\"applyMarkupValidation\" : true";
        }
            
        if (generateConfig.isExceedTalrifenV24() && output.isIncludeTableCell()) {
            statusMap += "," + "\r\n" + "\t\t\t" + "\"includeTableCellClass\" : true";
        }       
        
        return statusMap;
    }
    
    /**
     * Produces (function(){ return function(){ talrifen._setCSSMaps(cssMap, statusMap); image cache
     * lines }; })(). The fix_* pieces must be joined in the order shown. Returns null when the
     * theme folder cannot be listed.
     */
    public String stringThemeMapJs(String jsonString, OutputArgument outputArgument) throws ImageReadException, IOException, SAXException {

		String fix_1 = "(function()";
		String fix_2 = "\n{";
		String fix_3 = "\n\treturn function()";
		String fix_4 = "\n\t{";
		String fix_5 = "\n\t\ttalrifen._setCSSMaps(";
		
		String cssMapArgument = "";
		
		if (jsonString != null) {
			cssMapArgument = jsonString;
		}
		
		String beforeIndentation = beforeIndentation(cssMapArgument);
		String cssMap = indentation(beforeIndentation);
		
		String fix_6 = ",";
		
		// This block writes includeStatusMap and, when set, hasListViewExpandStatus and
		// applyMarkupValidation, using "\n" line breaks.
		String statusMap = "\n\t\t{"
				+ "\n\t\t\t\"includeStatusMap\" : true";

		if (outputArgument.statusMapCheck) {
			statusMap += ",\n\t\t\t\"hasListViewExpandStatus\" : true";
		}

		if (getGeneratorInfoVersion() >= 1.3) {
			statusMap += ",\n\t\t\t\"applyMarkupValidation\" : true";
		}
		

		statusMap += "\n\t\t}";
		
		String fix_7 = "\n\t\t);";
			
		StringBuffer cssImagesArguemt = new StringBuffer();
		cssImagesArguemt.setLength(0);
		
		// kindType 2 writes no image cache at all. Any kindType other than 0 and 2 writes only a
		// newline.
		if (kindType != 2) {
			
			String imagePath = generateConfig.getSourcePath() + File.separator + "_resource_" +
					File.separator + "_theme_" + File.separator + themeName;
			
			File path = new File(imagePath);
			File[] fList = path.listFiles();
			
			if(fList == null) {
				logger.warn("There is not Image Path : " + imagePath);
				return null;
			}
			
			cssImagesArguemt.append("\n\t\tvar imgcache = talrifen._getImageCacheMaps();");
			
			if (kindType == 0) {
			
				for (int i = 0; i < fList.length; i++) {
					
					// Passing 0f always selects the imgcache assignment form, which matches the
					// "var imgcache" line written above.
					appendCacheImages(fList[i], null, cssImagesArguemt, 0f);
				}
				
				
	    		// Only the first frame's size is used. A file that cannot be read as an image adds
	    		// no entry, and a missing file is skipped here.
	    		for (int i = 0; i < imagercList.size(); i++) {
	    			String imagerc = imagercList.get(i);
	    			
	    			// Each entry must contain "::"; the part after it is a '/'-separated path
	    			// under _resource_/_images_. For example, "x::a/b.png" resolves to
	    			// <source>/_resource_/_images_/a/b.png.
	    			String[] splitData = imagerc.split("\\::");			
	    			String imagercFilePath = splitData[1];
	    			String[] eachPath = imagercFilePath.split("/");
	    			
	    			String imagercPath = generateConfig.getSourcePath() + File.separator + "_resource_" +
	    					File.separator + "_images_";
	    			
	    			for (int index = 0; index < eachPath.length; index++) {
	    				imagercPath += File.separator + eachPath[index];
	    			}
	    			
	    			File paths = new File(imagercPath);
	    			
	    			if (paths.exists()) {
	    				if (FilenameUtils.getExtension(paths.getName()).equalsIgnoreCase("svg")) {
	    					appendSVGImageCache(paths, imagerc, "imagerc", cssImagesArguemt);
	    				}
	    				else {
	    					try {
		    					List<BufferedImage> images = Imaging.getAllBufferedImages(paths);
		    					BufferedImage bufferedImage = images.get(0);

								cssImagesArguemt.append("\n\t\t");
								cssImagesArguemt.append(
										"imgcache[talrifen._getImageLocation(\"" + imagerc + "\")] = { width:" +
												bufferedImage.getWidth() + ", height:" + bufferedImage.getHeight() + " };");
		    					
							} catch (ImageReadException e) {
							}
	    				}
					}				
	    		}
			}
			else {
				cssImagesArguemt.append("\n");
			}
		}
		
	
		String cssImages = cssImagesArguemt.toString();
		
		String fix_8 = "\n\t};";
		String fix_9 = "\n}";
		String fix_10 = "\n)();";
	
		String resultMapJs = fix_1 + fix_2 + fix_3 + fix_4 + fix_5 + cssMap + fix_6
				+ statusMap + fix_7 + cssImages + fix_8 + fix_9 + fix_10;

		return resultMapJs;
    }
    
    void appendCacheImages(File file, String parents, StringBuffer buffer, float xCSSVersion) throws IOException, SAXException {

		if (file.isDirectory()){
			String filePath = file.getName();
			
			if (parents != null) {
				filePath = parents + "/" + filePath;
			}

			File[] files = new File(file.getPath()).listFiles();
			
	        for (int idx = 0; idx < files.length; idx++) {
	        	appendCacheImages(files[idx], filePath, buffer, xCSSVersion);
	        }
	    }
		else if(file.isFile()){
			String fileName = file.getName();
			
			if (parents != null) {
				fileName = parents + "/" + fileName;
			}
			
			String cacheName = "theme://" + fileName;
			if (themeImageList.contains(cacheName)) {
				themeImageList.remove(cacheName);
			}
			
			if (FilenameUtils.getExtension(fileName).equalsIgnoreCase("svg")) {
				appendSVGImageCache(file, "theme://" + fileName, "theme", buffer);
			}
			else {
				try {
					ImageInfo imageInfo = Imaging.getImageInfo(file);

					if (imageInfo != null) {
						appendImageCacheString(buffer, "theme://" + fileName, imageInfo.getWidth(), imageInfo.getHeight(), xCSSVersion);
					}
					else {
						BufferedImage bufferedImage = Imaging.getBufferedImage(file);
						if (bufferedImage != null) {
							appendImageCacheString(buffer, "theme://" + fileName, bufferedImage.getWidth(), bufferedImage.getHeight(), xCSSVersion);
						}
						else {
							logger.warn(String.format("Fail to get image size : \"%s\"", fileName));
						}
					}
				} catch (ImageReadException e) {
				}
			}
		}
    }
    
    /**
     * Two output shapes. With v24 and an xcss version above 1.0, the entry is an array row
     * ["name", w, h] joined by ",\r\n". Otherwise it is an imgcache[...] assignment joined by
     * "\r\n\t\t". No separator is written while the buffer is empty.
     */
    void appendImageCacheString(StringBuffer buffer, String name, int width, int height, float xCSSVersion) {
    	if (generateConfig.isExceedTalrifenV24() && xCSSVersion > 1.0f) {
    		if (buffer.length() > 0) {
    			buffer.append(",").append("\r\n");
            }
    		buffer.append("\t\t\t[\"" + name + "\", " + width + ", " + height + "]");
    	}
    	else {
    		if (buffer.length() > 0) {
    			buffer.append("\r\n").append("\t\t");
            }
    		buffer.append("imgcache[talrifen._getImageLocation(\"" + name + "\")] = { width:" +
    	            width + ", height:" + height + " };");
    			
    	}
    }
    
    /**
     * Width and height come from SVG attributes as strings and are written verbatim. For example,
     * "24.5" appears as 24.5 in the output.
     */
    void appendImageCacheString(StringBuffer buffer, String name, String width, String height) {
    	if (generateConfig.isExceedTalrifenV24()) {
    		if (buffer.length() > 0) {
    			buffer.append(",").append("\r\n");
            }
    		buffer.append("\t\t\t[\"" + name + "\", " + width + ", " + height + "]");
    	}
    	else {
    		if (buffer.length() > 0) {
    			buffer.append("\r\n").append("\t\t");
            }
    		buffer.append("imgcache[talrifen._getImageLocation(\"" + name + "\")] = { width:" +
    	            		width + ", height:" + height + " };");				
    	}
    }
    
    void appendResourceImages(String imageRc, StringBuffer cssImagesArguemt, float xCSSVersion) throws IOException, SAXException {
			
		String[] splitData = imageRc.split("\\::");			
		String imagercFilePath = splitData[1];
		String[] eachPath = imagercFilePath.split("/");
		
		String imagercPath = generateConfig.getSourcePath() + File.separator + "_resource_" +
				File.separator + "_images_";
		
		for (int index = 0; index < eachPath.length; index++) {
			imagercPath += File.separator + eachPath[index];
			
		}
		
		File file = new File(imagercPath);
		
		if (file.exists()) {
			if (FilenameUtils.getExtension(file.getName()).equalsIgnoreCase("svg")) {
				appendSVGImageCache(file, imageRc, "imagerc", cssImagesArguemt);
			}
			else {						
				try {
					List<BufferedImage> images = Imaging.getAllBufferedImages(file);
					BufferedImage bufferedImage = images.get(0);
					
					if (bufferedImage != null) {					
						appendImageCacheString(cssImagesArguemt, imageRc, bufferedImage.getWidth(), bufferedImage.getHeight(), xCSSVersion);
					}
				} catch (ImageReadException e) {
				}
			}
		}
		else {
			// A referenced imagerc with no file still gets an entry, sized 0 by 0.
			appendImageCacheString(cssImagesArguemt, imageRc, 0, 0, xCSSVersion);
		}
    }
    
    void appendSVGImageCache(File file, String pathName, String target, StringBuffer sb) throws IOException, SAXException {

		Document xmlDoc = docBuilder.parse(file);
		if (xmlDoc == null) {
			logger.warn(String.format("Invalid %s file : \"%s\"", target, pathName));
			return;
		}
		
		xmlDoc.getDocumentElement().normalize();
	
		Element root = xmlDoc.getDocumentElement();
		if (root != null) {
			if (root.hasAttribute("width") && root.hasAttribute("height")) {
				String width = root.getAttribute("width");
				String height = root.getAttribute("height");
				
				if (width.isEmpty() == false && height.isEmpty() == false) { 

					//px check
					char wCh = width.charAt(width.length() - 1);
					char hCh = height.charAt(height.length() - 1);
					
					if (!Character.isDigit(wCh) || !Character.isDigit(hCh)) {
						// A value shorter than two characters cannot carry a "px" suffix. This
						// check also keeps substring below in range.
						if (width.length() < 2 || height.length() < 2) {
							logger.warn(String.format("Does not have width or height value : \"%s\"", pathName));
							return;
						}
						
						String wUnit = width.substring(width.length() - 2);
						String hUnit = height.substring(height.length() - 2);
						
						if (wUnit.equalsIgnoreCase("px") == false || hUnit.equalsIgnoreCase("px") == false) {
							logger.warn(String.format("Image size only supports 'px' : \"%s\" (%s, %s)", pathName, width, height));
							return;
						}
						
						width = StringUtils.mid(width, 0, width.length() - 2);
						height = StringUtils.mid(height, 0, height.length() - 2);
					}
	
					try {
						if (Double.parseDouble(width) <= 0.0 || Double.parseDouble(height) <= 0.0) {
							logger.warn(String.format("Invalid image size : \"%s\" (%s, %s)", pathName, width, height));
							return;
						}
						
						appendImageCacheString(sb, pathName, width, height);
						
					} catch (NumberFormatException e) {
						logger.warn(String.format("Can not parse image size : \"%s\" (%s, %s)", pathName, width, height));
					}
				}
				else {
					logger.warn(String.format("Does not have width or height value : \"%s\"", pathName));
				}
			}
			else {
				logger.warn(String.format("Does not have width or height attribute : \"%s\"", pathName));
			}
		}
    }
    
	public String beforeIndentation(String buffer) {

		StringBuffer stringBuffer = new StringBuffer();

		// "};" and "}," are listed before "}" so the two-character tokens are matched whole and
		// not split. For example, `{"a":{"b":1}}` becomes the lines {, "a":, {, "b":1, }, }.
		Matcher matcher = Pattern.compile("(\\};|\\{|\\},|\\}|\\);)").matcher(buffer);
		while (matcher.find()) {
			matcher.appendReplacement(stringBuffer, "\n$1\n");
		}

		matcher.appendTail(stringBuffer);

		return stringBuffer.toString();
	}

	/**
	 * Depth starts at 2, so the outermost braces get two tabs and sit inside _setCSSMaps(. A line
	 * containing "}" is outdented before it is written, and a line containing "{" indents the
	 * lines after it. Blank pieces are dropped, so mixed line endings add no empty lines. Every
	 * kept line is prefixed with "\n".
	 */
	public String indentation(String org) {

		org = org.replaceAll("(\r\n|\r|\n|\n\r)", "__crlf__");

		String result = "";
		String[] orgSplit = org.split("__crlf__");
		int i = 2;

		for (String line : orgSplit) {

			String trimData = line.trim();
			if (trimData.length() != 0) {

				String sum = "";

				if (line.contains("}")) {
					i--;
				}

				for (int count = 0; count < i; count++) {
					sum += "\t";
				}

				sum += line;

				if (line.contains("{")) {
					i++;
				}

				result += "\n" + sum;
			}
		}

		return result;

	}
    
    public boolean createFileJS(OutputArgument outputArgument, String outputPath, float cssVersion) throws ImageReadException, IOException, SAXException {
        BufferedWriter writer;
        
        String jsonString = objectToString(outputArgument);
        
        String resultMapJs = getMapjsString(jsonString, outputArgument, cssVersion);
        
        if(resultMapJs == null) {
        	logger.warn("createFileJS : resultMapJs is null");
        	return false;
        }

        writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(outputPath), StandardCharsets.UTF_8));
        
        writer.write(resultMapJs);
        writer.close();
        
        logger.info("Successfully generated map.js file : " + outputPath);        
        generateResult.generateSucess(outputPath);
        
        return true;
    }
    
	public boolean createFileJSForResource(String outputPath, OutputArgument outputArgument, float cssVersion)
			throws ImageReadException, IOException, SAXException {
		BufferedWriter writer;
		String jsonString = objectToString(outputArgument);

		String resultMapJs = getMapjsString(jsonString, outputArgument, cssVersion);

		if (resultMapJs == null) {
			logger.warn("resultMapJs is null");
			return false;
		}

		writer = new BufferedWriter(
				new OutputStreamWriter(new FileOutputStream(outputPath), StandardCharsets.UTF_8));

		writer.write(resultMapJs);
		writer.close();
		
		logger.info("Successfully generated map.js file : " + outputPath);
		generateResult.generateSucess(outputPath);
		
		// When merging, the written file is reported as generated and also as excluded.
		if (bMergeXcss) {
			generateResult.generateExclude(outputPath);
		}
		
		return true;
	}
    public boolean createFileJSForMerge(OutputArgument outputArgument, String outputPath, float xcssVersion) throws ImageReadException, IOException, SAXException {
        BufferedWriter writer;
        String jsonString = objectToString(outputArgument);

        String resultMapJs = getMapjsString(jsonString, outputArgument, xcssVersion);
        
        if(resultMapJs == null) {
        	logger.warn("resultMapJs is null");
        	return false;
        }
        
        writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(outputPath), StandardCharsets.UTF_8));
        
        writer.write(resultMapJs);
        writer.close();
        
        logger.info("Successfully generated map.js file : " + outputPath);        
        generateResult.generateSucess(outputPath);
        
        return true;
    }

    
    /**
     * Returns the first index at or after start whose member text equals any of names, ignoring
     * case, or -1.
     */
    private int containSelector(int start, String[] names, ICommonsList<ICSSSelectorMember> iCSSSelectorMembers){
    	for (int idx = start; idx < iCSSSelectorMembers.size(); idx++){ 
    		String findName = iCSSSelectorMembers.get(idx).getAsCSSString();
    		for(int i = 0; i < names.length; i++){
	    		if(findName.equalsIgnoreCase(names[i])) {
	    			return idx;
	    		}
    		}
		}		
		return -1;
    }
    
    /**
     * Sets the flag for either of two selector shapes. The first is .ListViewBandExpandBarControl
     * followed later by a userstatus expand or collapse member. The second is .ListView, .body,
     * .expandbar and a userstatus member, appearing in that order.
     */
    public void statusMapCheck(ICommonsList<ICSSSelectorMember> iCSSSelectorMembers, OutputArgument outputArgument) {
    	
		int idx = containSelector(0, new String[]{".ListViewBandExpandBarControl"}, iCSSSelectorMembers);
		
		if(idx >= 0){
			// The search starts at idx + 1, which is at least 1, so any hit is > 0. The same holds
			// for the other "> 0" tests below.
			if(containSelector(idx + 1, new String[]{"[userstatus=expand]", "[userstatus=collapse]"}, iCSSSelectorMembers) > 0) {
				outputArgument.statusMapCheck = true;
			}
		} else {
			idx = containSelector(0, new String[]{".ListView"}, iCSSSelectorMembers);
			if(idx >= 0){
				idx = containSelector(idx + 1, new String[]{".body"}, iCSSSelectorMembers);
				if(idx > 0){
					idx = containSelector(idx + 1, new String[]{".expandbar"}, iCSSSelectorMembers);
					if(idx > 0){
						idx = containSelector(idx + 1, new String[]{"[userstatus=expand]", "[userstatus=collapse]"}, iCSSSelectorMembers);
						if(idx > 0) {
							outputArgument.statusMapCheck = true;
						}
					}
				}
			}
		}			
    }
    
    
	public boolean xcssLoadForJS(CascadingStyleSheet aBaseCSS, OutputArgument outputArgument, boolean isMerge,
			float xcssVersion) throws CSSException {
		
		// Both lists are reset on every call, so they only reflect the last sheet loaded.
		if(imagercList == null){
			imagercList = new ArrayList<String>();
		} else {
			imagercList.clear();
		}
		
		if(themeImageList == null){
			themeImageList = new ArrayList<String>();
		} else {
			themeImageList.clear();
		}
		
		// For v24 the version is forced to 1.1, so later size entries take the array-row form.
		if (generateConfig.isExceedTalrifenV24()) {
			xcssVersion = 1.1f;
		}
		
		CSSPropertyGenInfo propertyInfo = new CSSPropertyGenInfo();
		
		// CSSDeclaration 계산을 위해 다시 한번 for문  돌림
		ICommonsList<CSSStyleRule> allStyleRules = aBaseCSS.getAllStyleRules();
		for (CSSStyleRule iCSSStyleRule : allStyleRules) {
			
			ICommonsList<CSSDeclaration> cssDeclarations = iCSSStyleRule.getAllDeclarations();
	
			ICommonsList<CSSSelector> cssSelectors = iCSSStyleRule.getAllSelectors();
	
			// skip rules without declarations
    		if (cssDeclarations.size() == 0){
    			continue;
    		}
	
			ArrayList<SelectorInformation> selectorInformation = null;
	
			for (CSSSelector cssSelector : cssSelectors) {
				ICommonsList<ICSSSelectorMember> iCSSSelectorMembers = cssSelector.getAllMembers();
	
				//Selector check
				selectorInformation = makeSimpleNode(iCSSSelectorMembers);
				
				if(selectorInformation == null) {
					continue;
				}
				
				makeMap(selectorInformation, cssDeclarations, outputArgument, isMerge, xcssVersion);
							
				// Once any selector sets statusMapCheck, later selectors skip the check.
				if(!outputArgument.statusMapCheck){
					statusMapCheck(iCSSSelectorMembers, outputArgument);
				}
			}
			
			
			
			
			for (CSSDeclaration cssDeclaration : cssDeclarations) {

				propertyInfo.init();
				
				cssDeclaration.getProperty();
				
				String propertyValue = cssDeclaration.getExpression().getAsCSSString(aSettings)
						+ (cssDeclaration.isImportant() ? " !important" : "");
				
				if (generateConfig.isExceedTalrifenV24()) {
					propertyInfo.setValue(propertyValue);
				
					propertyValue = getPredefineInfo(propertyInfo);
				}
				else {
					propertyValue = getPredefineInfo(propertyValue);
				}
								
				// collect imagerc and theme image references
				Pattern p = Pattern.compile("\\((.*?)\\)");
				Matcher m = p.matcher(propertyValue);
				
				while(m.find()) {
					String value = m.group(1);
					
				    if (value.contains("imagerc")) {
				    	value = trimQuote(value);
				    	
				    	if (imagercList.contains(value) == false) {
				    		imagercList.add(value);
				    	}
				    } else if (value.contains("theme:")) {
				    	value = trimQuote(value);
				    	
				    	if (themeImageList.contains(value) == false) {
				    		themeImageList.add(value);
				    	}	
				    }
				}
			}		
		}
	
		return true;
	}
	

	
	/**
	 * Removes at most one leading and one trailing quote, each checked separately. Mismatched
	 * pairs such as 'a" are stripped as well.
	 */
	String trimQuote(String source) {
		
		if (source.startsWith("'") || source.startsWith("\"")) {
			source = source.substring(1);
		}
		
		if (source.endsWith("'") || source.endsWith("\"")) {
			source = source.substring(0, source.length() - 1);
		}
		
		return source;
	}
}
