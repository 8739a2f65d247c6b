/*
 * Generates CSS and map.js files from XCSS sources, handling each screen type's CSS text. In the
 * CSS pass each selector becomes SelectorInformation entries, generatorRuleChange with the grid
 * and status steps picks a target selector, propertyChange converts declarations by the generator
 * rules, and addStyleSheet writes them to a sheet or, from V24, to @layer accumulators that
 * cssFileCreate wraps. In the map pass makeMap builds a nested selector map and gathers image
 * references for the template. addCdata must run first for each browser, because it sets the node
 * name every conversion reads; kindType, set by the make* methods, chooses naming and image
 * output.
 */
package com.talrifen.xcss;
import com.fasterxml.jackson.core.exc.StreamReadException;
import com.fasterxml.jackson.databind.DatabindException;
import com.helger.commons.collection.impl.ICommonsList;
import com.helger.css.ECSSVersion;
import com.helger.css.decl.CSSDeclaration;
import com.helger.css.decl.CSSKeyframesBlock;
import com.helger.css.decl.CSSKeyframesRule;
import com.helger.css.decl.CSSMediaRule;
import com.helger.css.decl.CSSSelector;
import com.helger.css.decl.CSSSelectorSimpleMember;
import com.helger.css.decl.CSSStyleRule;
import com.helger.css.decl.CascadingStyleSheet;
import com.helger.css.decl.ICSSSelectorMember;
import com.helger.css.reader.CSSReader;
import com.helger.css.writer.CSSWriter;
import com.helger.css.writer.CSSWriterSettings;
import com.talrifen.build.GenerateConfig;
import com.talrifen.build.GenerateResult;
import com.talrifen.project.MetaInfoManager;
import com.talrifen.xcss.handler.CustomICSSParseErrorHandler;
import com.talrifen.xcss.handler.CustomICSSParseExceptionCallback;
import com.talrifen.xcss.info.CSSInfoManager;
import com.talrifen.xcss.info.GeneratorInfoManager;
import com.talrifen.xcss.info.generatorInfo.CSSProperty;
import com.talrifen.xcss.info.generatorInfo.Conversion;
import com.talrifen.xcss.info.generatorInfo.ConversionInfo;
import com.talrifen.xcss.info.generatorInfo.ConversionSelector;
import com.talrifen.xcss.info.xcss.Predefines;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import com.helger.css.decl.CSSExpression;
import java.util.Iterator;
import java.util.Map;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;
import com.helger.css.reader.CSSReaderSettings;
import com.talrifen.xcss.info.xcss.XCSS;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import org.apache.commons.io.IOUtils;
import com.talrifen.build.XCSSItem;
import java.util.Arrays;
import org.apache.commons.imaging.ImageReadException;
import org.xml.sax.SAXException;
import java.nio.file.Path;
import java.nio.file.Paths;
import com.helger.commons.io.file.SimpleFileIO;
import com.talrifen.xcss.info.generatorInfo.Browser;
import com.talrifen.xcss.info.generatorInfo.CSSFile;
import com.talrifen.xcss.info.generatorInfo.Define;
import com.talrifen.xcss.info.generatorInfo.NodeSelector;
import com.talrifen.xcss.info.generatorInfo.NodeSelectorInfo;
import com.helger.css.CSSSourceLocation;
import com.helger.css.decl.CSSSelectorAttribute;
import com.helger.css.decl.ECSSSelectorCombinator;
import com.talrifen.project.metainfo.info.Control;
import com.talrifen.xcss.info.generatorInfo.ConversionValue;
import com.fasterxml.jackson.core.JsonProcessingException;
import java.awt.image.BufferedImage;
import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.function.Function;
import org.apache.commons.imaging.ImageInfo;
import org.apache.commons.imaging.Imaging;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import com.talrifen.xcss.info.cssInfo.CSSPropertyType;
import com.helger.css.decl.CSSUnknownRule;

/**
 * Builds theme, resource and merged CSS and map JS files from XCSS sources. Its state carries over
 * between calls: themeSet, predefines, kindType and bMemberLoged are all shared by the three
 * public methods.
 *
 * Builds map.js text from a parsed xcss: the CSS map, status-map flags and an image size cache.
 * imagercList and themeImageList are filled by xcssLoadForJS and read by stringThemeMapJs and
 * appendCacheImages, so xcssLoadForJS has to run first on the same instance.
 */
public class CSSManager {
    private static Logger logger = LoggerFactory.getLogger(CSSManager.class);
	/**
	 * Looks up meta info for selector classes: by CSS name for a selector's first class, and by
	 * classname for classes reached through a parent's control list.
	 */
	MetaInfoManager metaInfoManager = null; 
	GenerateResult generateResult;
	GenerateConfig generateConfig;
	
	/**
	 * Built by loadCssInfo in the constructor; its metaInfo supplies the CSS property types that
	 * makeMap and setPredefineObjects walk.
	 */
	CSSInfoManager cssInfoManager = null;  
    /**
     * Built by loadGeneratorInfo in the constructor; it holds the conversions, CSS file defines,
     * node selectors and property list that the CSS pass reads.
     */
    GeneratorInfoManager generatorInfoManager = null;
    /**
     * Set per make* call, and taken from the XCSS only when its version is above 1.0, otherwise
     * left null; while null, both getPredefineInfo overloads return values unchanged.
     */
    Predefines predefines = null;
    
	/**
	 * Parses svg files in appendSVGImageCache so their root width and height attributes can be
	 * read.
	 */
	DocumentBuilder docBuilder = null;
	/**
	 * Set by loadXcssXml and used only in log and error messages, so in the list-based
	 * makeMergeCSS it names the last file loaded.
	 */
	File xcssPathFile = null;
    ArrayList<String> themeList = null;            
	/**
	 * Collected by xcssLoadForJS from property values, in first-seen order and without duplicates;
	 * each entry has the "imagerc::path" form that appendResourceImages splits on "::".
	 */
	ArrayList<String> imagercList = null;
	/**
	 * Collected like imagercList, for "theme:" references; appendCacheImages removes each one it
	 * finds on disk, so the entries left over are written with a size of 0 by 0.
	 */
	ArrayList<String> themeImageList = null;
    
    String sourceRootPath = null;
    String targetRootPath = null;
    /**
     * Set by the makeMergeCSS overload that receives CSS text directly instead of XCSS paths.
     */
    String xcssString = null;
    /**
     * The path passed to loadXcssXml; it appears in log lines, including the unknown selector
     * class errors.
     */
    String xcssPath = null;
    /**
     * Name of the last loaded XCSS without its final extension, so "a.b.xcss" gives "a.b"; a name
     * whose only dot is at index 0 is kept whole. The file name builders and makeServiceCSS use
     * it.
     */
    String fileName = null;
    /**
     * Names the folder under _resource_/_theme_ whose files getCssImagesArgument and
     * stringThemeMapJs scan for image sizes.
     */
    String themeName;
    /**
     * 자바스크립트 프레임
     */
    String frameMapjs;
    /**
     * Target folder computed by setServiceFolder and created by serviceFolder; makeServiceCSS
     * writes all its output there.
     */
    String serviceFolder = null; 
    /**
     * Set only by getGeneratorInfoCData, from the matching CSS file entry's nodename, and compared
     * with the comma-separated browser names of ConversionInfo and node selector entries, so it
     * must be set before conversions run; it keeps its last value when no entry matches.
     */
    String conversionInfoCheckBrowser = null;	//Conversion parsing 시 체크할 브라우저.
    
    StringBuffer predefineCss;
    /**
     * 자바스크립트 전처리기 PREDEFINES_MAP
     */
    StringBuffer predefineMapJs;
    /**
     * 자바스크립트 전처리기 PREDEFINES_NAMES
     */
    StringBuffer predefineNames;
    /**
     * 자바스크립트 전처리기 PREDEFINES_OBJECT
     */
    StringBuffer predefineObject;  
    /**
     * 자바스크립트 전처리기 PREDEFINES_AUTOSELECT
     */
    StringBuffer predefineAutoSelect;
    /**
     * Marker that getPredefineInfo and refersTo search for; the id runs from the end of the marker
     * to the next ")".
     */
    final String xcssPredefine = "-nexa-define(";
    /**
     * The only value function name that callValueFunction acts on.
     */
    final String valueFunctionToDecimal = "toDecimal";
    /**
     * Classpath template name used before V24; loadMapjsTemplate chooses between this and the next
     * name.
     */
    final String TEMPLATEMAPJS = "TemplateMapjs_82859";
    /**
     * Template name used from V24 on and, from V21, also looked up as a file placed directly after
     * the rule path.
     */
    final String TALRIFEN_TEMPATLE_MAPJS = "TemplateMapjs";

	/**
	 * The make* methods set it false before the first CSS pass of a screen and true after it, so
	 * the later browser passes and the map pass, which meet the same selectors, do not repeat the
	 * unknown class errors.
	 */
	boolean bMemberLoged; // xcss 내부 member의 로딩이 끝났거나 이미 로딩이 되었음을 의미
    /**
     * Set by makeResourceCSS; when true, cssFileCreateForResource and createFileJSForResource also
     * hand every written path to generateExclude.
     */
    boolean bMergeXcss;
    /**
     * Length of the marker, 13, used to find where an id begins inside a value.
     */
    int defineStrLen = (xcssPredefine).length();
	
	// css read version
	ECSSVersion             s_eVersion = ECSSVersion.CSS30;
    //Generate할때 Css파싱한 정보를 Writer할때 사용할 값
    CSSWriterSettings aSettings = new CSSWriterSettings (ECSSVersion.CSS30, false);
    

    /**
     * 0 for makeThemeCSS, 1 for makeResourceCSS, 2 for makeServiceCSS and 3 for makeMergeCSS.
     * themeFileNameByBrowser picks its naming by it, getGeneratorInfoCData joins define cdata from
     * V21 only for values up to 0, and image sizes are written only for 0 and not looked up at all
     * for 2.
     */
    int kindType = 0;
	
	/**
	 * Themes registered by makeThemeCSS and addTheme; makeResourceCSS and both makeMergeCSS
	 * methods produce one output folder per entry. Being a HashSet, it is walked in no fixed
	 * order.
	 */
	HashSet<String> themeSet = new HashSet<String>();
	
	/**
	 * rtl 규칙 타입별 클래스
	 */
	private class RtlCssContext {
		/**
		 * Filled in the constructor: each rtl-only property name maps to the ltr property whose
		 * generator conversion it borrows.
		 */
		final HashMap<String, String> rtlToLtrMap = new HashMap<>();
		/**
		 * Selector to list of rules produced from rtl properties; propertyChange adds to it while
		 * isRtlProperty is true, and addCSS_dirRTL writes it after the selector's ordinary
		 * results.
		 */
		LinkedHashMap<String, List> rtlResult = new LinkedHashMap<String, List>();
		/**
		 * True only while attributeCheckChange handles one -nexa-rtl declaration; propertyChange
		 * reads it to send output to rtlResult instead of the normal result map.
		 */
		boolean isRtlProperty ;
		/**
		 * The ltr property mapped from the current rtl one and, in the next field, the value that
		 * property has in the same rule, or "" when the rule lacks it; conversionPropertyChange
		 * puts that value in front of a converted background.
		 */
		String ltrMatchKey;
		String ltrMatchValue;
		
		/**
		 * Clears the per-selector state but keeps the fixed rtl-to-ltr map. A new rtlResult map is
		 * taken, so a deferred rule keeps its own.
		 */
		void initialize() {
			this.isRtlProperty = false;
			this.ltrMatchKey = null;
			this.ltrMatchValue = null;
			this.rtlResult = new LinkedHashMap<String, List>();
		}
		
		/**
		 * Five pairs are registered; any other -nexa-rtl name has no mapping, so mapToLtrProperty
		 * returns null for it.
		 */
		private RtlCssContext() {
			//rtl 전용 속성 -> 대응되는 ltr 속성
			rtlToLtrMap.put("-nexa-rtl-background-image", "background");
			rtlToLtrMap.put("-nexa-rtl-background-image-add", "-nexa-background-odd");
			rtlToLtrMap.put("-nexa-rtl-edge-image", "-nexa-edge");
			rtlToLtrMap.put("-nexa-rtl-edge-image-odd", "-nexa-edge-odd");
			rtlToLtrMap.put("-nexa-rtl-icon", "-nexa-icon");
		}
		
		/**
		 * rtl속성에 매핑된 ltr 속성이름을 반환한다.
		 * 현재 매핑된 속성은 background, -nexa-background-odd, -nexa-edge, -nexa-edge-odd, -nexa-icon 속성이다.
		 * @param rtlKey 체크할 속성이름
		 * @return 매핑된 속성이름, 매핑이 없으면 null
		 */
		String mapToLtrProperty(String rtlKey) {
			return rtlToLtrMap.get(rtlKey);
		}
		
		/**
		 * True only for the five names registered in the constructor.
		 */
		boolean hasMapping(String rtlKey) {
			return rtlToLtrMap.containsKey(rtlKey);
		}
		
		/**
		 * Needs V24 and only the "-nexa-rtl" prefix, so an unregistered name such as "-nexa-rtl-x"
		 * passes this test, finds no ltr property and produces nothing.
		 */
		boolean isRtlExtProperty(String propertyKey) {
			return generateConfig.isExceedTalrifenV24() && propertyKey.startsWith("-nexa-rtl");
		}
	}
	
	
	// RTL(Right-to-Left language, right to left) Mapping logic
    
    RtlCssContext rtlCssContext = new RtlCssContext();

    // A background token that is a percentage, such as "30%" or "12.5%"; a url holding "%" is not.
    private static final String PERCENT_TOKEN = "-?\\d*\\.?\\d+%";
	
	public RtlCssContext getRtlContext() {
		return rtlCssContext;
	}
	
	public void setRtlContext(RtlCssContext rtlContext) {
		this.rtlCssContext = rtlContext;
	}
  		
	/**
	 * Stores the shared objects, prepares the XML parser used for svg files and then loads, in
	 * this order, the CSS property info, the generator rules from the rule path and the map.js
	 * template; any failure there stops construction with an exception.
	 */
	public CSSManager( GenerateConfig config, MetaInfoManager metaInfo, GenerateResult result) 
	throws StreamReadException, DatabindException, IOException, ParserConfigurationException  
    {    
		this.generateResult = result;
		this.metaInfoManager = metaInfo;
		this.generateConfig = config;
		// Every writer and getAsCSSString call that uses these settings writes URL values quoted.
		aSettings.setQuoteURLs (true);
    	// The features below turn off namespaces, validation, DTD grammar and external DTD
    	// loading, and general and parameter external entities, so an svg is read as a plain
    	// document without reading any DTD or entity it refers to.
    	DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
    	  builderFactory.setNamespaceAware(false);
    	  builderFactory.setValidating(false);
    	  builderFactory.setFeature("http://xml.org/sax/features/namespaces", false);
    	  builderFactory.setFeature("http://xml.org/sax/features/validation", false);
    	  builderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-dtd-grammar", false);
    	  builderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    	  //외부 엔티티는 읽지 않는다.
    	  builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    	  builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    	  builderFactory.setExpandEntityReferences(false);
    	  docBuilder = builderFactory.newDocumentBuilder();
    	  
    	  // loadCssInfo uses the whole config; the other two use the rule path, which
    	  // loadMapjsTemplate joins directly with a file name.
    	  loadCssInfo(generateConfig); 
    	  loadGeneratorInfo(generateConfig.getCssRulePath());
    	  loadMapjsTemplate(generateConfig.getCssRulePath());
    } 
	
	/**
	 * 파싱된 selector들을 기반으로 Rule중 매칭되는 값이 있는지 찾는다.
	 * @param selectorInformationList
	 * @param conversions
	 * @return 검색된 resultFindNode
	 */
	public ResultFindNode generatorRuleChange(ArrayList<SelectorInformation> selectorInformationList, List<Conversion> conversions) {
		// Starts at the last selector entry and walks left. Each pass asks indexSearchParentChild
		// for the rightmost object (self) and the object before it (parent). With both,
		// ruleCheckChange tries the conversions and a success returns at once; otherwise the
		// search resumes from the parent, so ".A .B .C" first tries C under B, then B under A.
		// Returns null only for an empty list.
		int point = selectorInformationList.size() - 1;
		ResultFindNode resultNode = null;

		while (point != -1) {
			// Each pass makes a new node, so when no conversion matches the caller receives the
			// node of the last pass.
			ResultFindNode resultFindNode = indexSearchParentChild(selectorInformationList, point);
			
			logger.debug("generatorRuleChange() resultFindNode.isSelf_selector:" + resultFindNode.isSelf_selector + ", resultFindNode.isParent_selector:" + resultFindNode.isParent_selector);

			if (resultFindNode.isSelf_selector && resultFindNode.isParent_selector) {
				boolean result = ruleCheckChange(resultFindNode, selectorInformationList, conversions);
				if (result) {
					resultNode = resultFindNode;
					return resultNode;
				}
			}

			// A self without a parent (a single object, or the leftmost one on a later pass) gets
			// the whole selector rebuilt: classes as ".id", attributes as "[name=value]" and each
			// combinator as one space, so ".A .B[status=x]" comes back in that form.
			if (resultFindNode.isSelf_selector &&  !resultFindNode.isParent_selector) {
				String newSelector = "";
				for (int i = 0 ; i < selectorInformationList.size() ; i++) {
					if (selectorInformationList.get(i).isCssID) {
						newSelector = newSelector + "." + selectorInformationList.get(i).cssID;
					}
					if (selectorInformationList.get(i).isAttribute) {
							newSelector = newSelector +"[" + selectorInformationList.get(i).selectorAttributeList.get(0) + "=" + selectorInformationList.get(i).selectorAttributeList.get(1) + "]" ;
					}
					if (selectorInformationList.get(i).isBlank) {
						newSelector = newSelector + " ";
					}
					resultFindNode.targetResult = newSelector;
				}
			}

			if (!resultFindNode.isSelf_selector && !resultFindNode.isParent_selector) {
				
			}
			// index is the parent's position, or -1 when none was found, which ends the loop.
			point = resultFindNode.index;
			resultNode = resultFindNode;
		}
		return resultNode;
	}
	
    /**
	 * 매칭되는 convsersion에서 지정된 값에 해당되는 값이 있다면 해당 tag로 변경한다.
	 * @param resultNode
	 * @param cssProperty
	 * @param propertyKey
	 * @param propertyValue
	 * @param rtlRuleValue
	 * @param selectorInformation
	 * @param result
	 * @return 항상 true
	 */
	public boolean propertyChange(ResultFindNode resultNode, CSSProperty cssProperty, String propertyKey, String propertyValue,
			String rtlRuleValue, ArrayList<SelectorInformation> selectorInformation, LinkedHashMap<String, List> result) {
		// Applies every ConversionInfo whose comma-separated name list holds the current browser
		// node name, or whose name is exactly "all"; inside one, each Conversion whose conditions
		// pass writes a new rule into result, or into rtlResult while an rtl property is handled.
		List<ConversionInfo> listConversionInfo = cssProperty.conversionInfo;

		for (ConversionInfo conversionInfo : listConversionInfo) {

			//프로젝트의 브라우저정보와 conversionInfo에서 셋팅된 브라우저 정보 비교 및 "all"인 경우 모두 적용
			HashSet<String> set = new HashSet<String>();
			// Names are trimmed, so "a, b" matches either "a" or "b"; "all" must be the whole
			// unsplit name.
			String[] temp_name = conversionInfo.name.split(",");
			for  (int i = 0 ; i < temp_name.length ; i++) {
				set.add(temp_name[i].trim());
			}
			
			if ( set.contains(conversionInfoCheckBrowser) || conversionInfo.name.equals("all")  ) {
				List<Conversion> listConversion = conversionInfo.conversion;

				// Shared by the conversions of one ConversionInfo, so a -nexa-edge conversion can
				// reuse a slice or width value stored by an earlier one.
				HashMap<String, String> key_value = new HashMap<String, String>();

				for (Conversion conversion : listConversion) {
					boolean isSuccess = conversionConditionCheck(conversion, propertyKey, propertyValue, selectorInformation);

					if (isSuccess) {
						
						// More than one target name (ruleMatching makes one per conversion
						// selector) gives one rule per name, renamed through the three-argument
						// conversionSelectorChange, or filed under the name itself when that
						// returns null.
						if(resultNode.targetResultListSize > 1) {
							
							for(int i=0; i<resultNode.targetResultList.size(); i++) {
								String changeSelector = conversionSelectorChange(conversion, propertyKey, resultNode.targetResultList.get(i));
								
								String addSelector = (changeSelector != null) ? changeSelector : resultNode.targetResultList.get(i);
								CSSStyleRule eNewCSS = new CSSStyleRule();
								conversionPropertyChange(conversion, key_value, propertyKey, propertyValue, eNewCSS);
								addRule(result, addSelector, eNewCSS);
							}
						} else {
							// The four-argument form puts rtlRuleValue, ":dir(rtl)" for rtl
							// properties and "" otherwise, after the target selector.
							String addSelector = conversionSelectorChange(conversion, propertyKey, rtlRuleValue, resultNode);
							CSSStyleRule eNewCSS = new CSSStyleRule();
							conversionPropertyChange(conversion, key_value, propertyKey, propertyValue, eNewCSS);
							
							// A renamed selector is merged with earlier rules for it, so a later
							// conversion setting the same property replaces the earlier value.
							if (addSelector != null ) {
								//rtl Property의 경우 rtlResult에 저장
								mergeAndAddRule(rtlCssContext.isRtlProperty ? rtlCssContext.rtlResult : result, addSelector, eNewCSS );
								continue;
							}
							
							// Keyframe blocks use "from" or "to" as their target, and the rule
							// carries that selector itself.
							if ("from".equals(resultNode.targetResult) || "to".equals(resultNode.targetResult)) {
								eNewCSS.addSelector(new CSSSelectorSimpleMember(resultNode.targetResult));
							}
								
							//rtl Property의 경우 rtlResult에 저장
							addRule(rtlCssContext.isRtlProperty ? rtlCssContext.rtlResult : result, resultNode.targetResult, eNewCSS);
						}
					}
				}
			}
		}
		return true;
	}

	/**
	 * When the selector already has rules, every property the new rule sets is removed from each
	 * of them before it is appended, so the last value per property wins. Example: existing
	 * [{color:red; width:1px}] plus new {color:blue} gives [{width:1px}, {color:blue}]. The cast
	 * expects the ArrayList that these helpers create.
	 */
	private void mergeAndAddRule(LinkedHashMap<String, List> result, String addSelector,
			CSSStyleRule newRule) {
		if (result.containsKey(addSelector)) {
			ArrayList<CSSStyleRule> list = (ArrayList<CSSStyleRule>)result.get(addSelector);
			for (int index = 0; index < list.size(); index++) {
				//새 룰에 있는 속성은 이전 룰에서 제거
				CSSStyleRule back = list.get(index);
				ICommonsList<CSSDeclaration> detail = newRule.getAllDeclarations();
				for (CSSDeclaration cssDeclaration : detail) {
					String tempKey = cssDeclaration.getProperty();
					CSSDeclaration checkKey = back.getDeclarationOfPropertyName(tempKey);
					if (checkKey != null ) {
						back.removeDeclaration(checkKey);	
					}
				}
			}
			list.add(newRule);
		} else {
			ArrayList<CSSStyleRule> list = new ArrayList<>();
			list.add(newRule);				 
			result.put(addSelector , list);
		}
	}

	/**
	 * Appends without removing anything, so two rules for one selector may set the same property;
	 * addStyleSheet later flattens them in list order.
	 */
	private void addRule(LinkedHashMap<String, List> result, String targetResult,
			CSSStyleRule eNewCSS) {
		if (result.containsKey(targetResult)) {
			ArrayList<CSSStyleRule> list = (ArrayList<CSSStyleRule>)result.get(targetResult);
			list.add(eNewCSS);
			
		} else {
			ArrayList<CSSStyleRule> list = new ArrayList<>();
			list.add(eNewCSS);				 
			result.put(targetResult , list);
		}
	}

	/**
	 * Linear search of the generator's property list by exact name; the first match wins, and null
	 * means the generator defines no conversion for the property.
	 */
	public CSSProperty isProperty(String propertyKey) {
		CSSProperty cssProperty = null; 
		List<CSSProperty> cssPropertyList = generatorInfoManager.getGeneratorInfo().cssPropertyInfo.cssProperty;
		for (CSSProperty p : cssPropertyList) {
			if (p.name.equals(propertyKey)) {
				cssProperty = p;
				break;
			}
		}
		
		return cssProperty;
	}
	
    /**
     * Runs each declaration of a style rule or keyframe block through the generator conversions. A
     * declaration is converted only when the generator lists its property or, from V24, when it is
     * a -nexa-rtl property whose mapped ltr property is listed. Always returns true.
     */
    public boolean attributeCheckChange(Object cssRuleObject, ArrayList<SelectorInformation> selectorInformation, ResultFindNode resultNode, LinkedHashMap<String, List> result) {
    	
    	ICommonsList<CSSDeclaration> cssDeclarations = null;
		// Anything other than a keyframe block is treated as a style rule, as the last branch
		// shows.
		if (cssRuleObject instanceof CSSStyleRule) {
			CSSStyleRule styleRule = (CSSStyleRule)cssRuleObject;
			cssDeclarations = styleRule.getAllDeclarations();	
		} else if (cssRuleObject instanceof CSSKeyframesBlock) {
			CSSKeyframesBlock frameRule = (CSSKeyframesBlock)cssRuleObject;
			cssDeclarations = frameRule.getAllDeclarations();	
		} else {
			CSSStyleRule styleRule = (CSSStyleRule)cssRuleObject;
			cssDeclarations = styleRule.getAllDeclarations();	
		}
		
		//property 의 결과 값.
		CSSPropertyGenInfo propertyInfo = new CSSPropertyGenInfo();
        
        //generatorInfo에 정의된 속성만 처리하고 predefine 값을 적용한다.
        for (CSSDeclaration cssDeclaration : cssDeclarations) {
        	
        	// One CSSPropertyGenInfo serves the whole loop, so it is cleared for every
        	// declaration.
        	propertyInfo.init();
        	
        	String propertyKey = cssDeclaration.getProperty();
        	// The expression text with " !important" appended, so importance travels inside the
        	// value string from here on.
        	String propertyValue = cssDeclaration.getExpression().getAsCSSString (aSettings) + (cssDeclaration.isImportant() ? " !important" : "");
        	
        	//rtl변수 초기화
        	rtlCssContext.isRtlProperty = false;
        	
        	CSSProperty cssProperty = null;
        	cssProperty = isProperty(propertyKey);
        	if (cssProperty != null) {
        		
        		// From V24 the info-object overload expands predefines; map mode is off here, so
        		// no getter text is produced.
        		if(generateConfig.isExceedTalrifenV24()) {
        			propertyInfo.setValue(propertyValue);
        			propertyValue = getPredefineInfo(propertyInfo);
        		} else {
        			propertyValue = getPredefineInfo(propertyValue); // -nexa-define 으로 정의된 값을 가져온다.
        		}
     
        		// A value that is empty after expansion, for example one made only of missing
        		// predefines, produces nothing.
        		if (propertyValue.isEmpty()) { //propertyValue가 ""이면 skip한다.
        			continue;
        		} else {
        			propertyChange(resultNode, cssProperty, propertyKey, propertyValue, "", selectorInformation, result);
        		}	
        	} else {
        		// rtl ext property 인경우
        		if (rtlCssContext.isRtlExtProperty(propertyKey) ) {
        			
        			String ltrTargetKey = rtlCssContext.mapToLtrProperty(propertyKey);
        			
        			//동일 rule에서 매핑된 ltr 속성을 찾는다.
        			CSSDeclaration matchCssDeclaration = null;
			        // Takes the first declaration in the same rule whose property is the mapped
			        // ltr name; its value, "" when absent, is later placed before a converted
			        // background.
			        for (CSSDeclaration ltrCssDeclaration : cssDeclarations) {
						String ltrMatchKey = ltrCssDeclaration.getProperty();

						if (ltrMatchKey.equals(ltrTargetKey)) {
							matchCssDeclaration = ltrCssDeclaration;
							break;
						}
					}

					String ltrMatchValue = "";
					if (matchCssDeclaration != null) {
						ltrMatchValue = matchCssDeclaration.getExpression().getAsCSSString(aSettings)
								+ (matchCssDeclaration.isImportant() ? " !important" : "");
					} 
					
					//rtl변수 정의
					rtlCssContext.isRtlProperty = true;
					rtlCssContext.ltrMatchKey = ltrTargetKey;
					rtlCssContext.ltrMatchValue = ltrMatchValue;
					
					cssProperty = isProperty(ltrTargetKey);
				
		        	if (cssProperty != null) {
		        		propertyInfo.setValue(propertyValue);
		        		propertyValue = getPredefineInfo(propertyInfo);
		        			 
		        		if (propertyValue.isEmpty()) { //propertyValue가 ""이면 skip한다.
		        			continue;
		        		} else {
		        			propertyChange(resultNode, cssProperty, ltrTargetKey, propertyValue, ":dir(rtl)", selectorInformation, result);
		        		}	
		        	}
        		} else {
        			// Properties unknown to the generator and not rtl are left out of the
        			// generated CSS.
        			continue;
        		}
        		
        		//match하지 않은 항목들은 특정 처리를 하지 않도록 한다.
        	}
        }
		
		return true;
	}
    /**
     * cdata의 css브라우저별 정의한 정보를 newStyleSheet에 추가한다.
     * @param newStyleSheet
     * @param browser
     * @param resetLayer 24버전 이상에서 cdata로 만든 css 내용을 저장할 버퍼
     * @throws CSSException
     */
    public void addCdata(CascadingStyleSheet newStyleSheet, String browser, StringBuilder resetLayer ) throws CSSException {
    	// Also sets conversionInfoCheckBrowser as a side effect, even when the returned text is
    	// empty, which is why callers run this before the CSS pass. Null (no CSS file entry for
    	// the browser) or empty text adds nothing.
    	String generaotrInfoCdata = getGeneratorInfoCData(browser);
    	if (generaotrInfoCdata != null && !generaotrInfoCdata.isEmpty() ) {
    		
    	    StringBuffer message = new StringBuffer();
    	    CustomICSSParseErrorHandler handler1 = new CustomICSSParseErrorHandler(message);
    	    CustomICSSParseExceptionCallback handler2 = new CustomICSSParseExceptionCallback(message);
    		
    		// Parses the defines as CSS; a null sheet means parsing failed, and the collected
    		// messages become the exception text.
    		CascadingStyleSheet dataStyleSheet = CSSReader.readFromString(generaotrInfoCdata, s_eVersion, handler1, handler2);
    		if (dataStyleSheet == null)
    		{
    			logger.error("Fail to css read : \"" + xcssPathFile + "\"");
    			throw new CSSException(message.toString());
    		}	   
    		
    		//세개의 그룹으로 나뉜다.
    		ICommonsList<CSSStyleRule> styleRules = dataStyleSheet.getAllStyleRules();
    		ICommonsList<CSSKeyframesRule> framesRules = dataStyleSheet.getAllKeyframesRules();
    		ICommonsList<CSSMediaRule> mediaRules  = dataStyleSheet.getAllMediaRules();
    		
    		// Rules are added grouped by kind, style, then keyframes, then media, not in their
    		// source order.
    		for (CSSStyleRule  rule: styleRules) {
    			newStyleSheet.addRule(rule);
			}
    		for (CSSKeyframesRule  rule: framesRules) {
    			newStyleSheet.addRule(rule);
			}
    		for (CSSMediaRule  rule: mediaRules) {
    			newStyleSheet.addRule(rule);
			}
    		
    		//24버전이상에서 별도로 저장
    		if(generateConfig.isExceedTalrifenV24()) {
    			//writer로 reset 설정 저장
    	    	CSSWriter aWriter = new CSSWriter(aSettings);
    			aWriter.setWriteHeaderText (false);
    			aWriter.setWriteFooterText (false);
    			
    			// From V24 the whole sheet, including any rules it held before this call, is
    			// written to resetLayer and then emptied, so the defines end up in the "@layer
    			// reset" block that the file writers build rather than among the later rules.
    			String resetCss = aWriter.getCSSAsString(newStyleSheet);
    			resetLayer.append(resetCss);
    			//resetLayer에 저장했으므로 룰을 비운다.
    			newStyleSheet.removeAllRules();
    		}
    	} else {
    		return ;
    	}	
	}
    
    /**
     * One CSS pass over a parsed screen: every selector of every style rule goes through makeLink,
     * generatorRuleChange, gridCheckChange, statusCheckChange, attributeCheckChange and
     * addStyleSheet in that order. Output lands in newStyleSheet or the layers, and with isMerge
     * false is also written to output at the end. The browser argument is not read; conversions
     * follow conversionInfoCheckBrowser.
     */
    public boolean xcssLoadForCSS(CascadingStyleSheet aBaseCSS, String browser, String output, StringBuilder prefixWhere, CascadingStyleSheet newStyleSheet,
    		boolean isMerge, LayerAccumulator baseLayer, LayerAccumulator stateLayer) throws StreamReadException, DatabindException, IOException, CSSException {
    	// From V24 keyframes go first, into the base layer, ahead of the style rules of the same
    	// screen.
    	if (generateConfig.isExceedTalrifenV24() && aBaseCSS.hasKeyframesRules() ) {
    		//keyframes 처리
    		appendKeyframeRules(aBaseCSS, prefixWhere, newStyleSheet, baseLayer, stateLayer);
    	}
    	
    	ICommonsList<CSSStyleRule> xcssAllStyleRules = aBaseCSS.getAllStyleRules();
    	// Status conversion selectors for the browser; when there are any, they rewrite the
    	// targets of selectors that end in an attribute.
    	List<ConversionSelector> conversionSelectors = generatorInfoManager.getCSSSelectorForStatus(conversionInfoCheckBrowser);
        List<Conversion> conversions = getGeneratorConverions();
        List<DeferCssRule> deferRules = new ArrayList<>();
        
        for (CSSStyleRule iCSSStyleRule : xcssAllStyleRules) {
        	ICommonsList<CSSSelector> cssSelectors = iCSSStyleRule.getAllSelectors();
        	for (CSSSelector cssSelector : cssSelectors) {
        		
        		//CSSSelector의 멤버 정보를 SelectorInformation 리스트로 변환
        		ICommonsList<ICSSSelectorMember> iCSSSelectorMembers = cssSelector.getAllMembers();
        		ArrayList<SelectorInformation> selectorInformationList = null;
        		selectorInformationList = makeLink(iCSSSelectorMembers);
        					 
        		// Null means a class in the selector is unknown to the meta info or the selector
        		// does not start with a class, and the selector is skipped.
        		if (selectorInformationList == null) 	 
        			continue;
        		
        		selectorInformationListShow(selectorInformationList);
        		// The grid and status steps adjust targetResult after the rule lookup, so they see
        		// and may overwrite its result.
        		ResultFindNode resultNode = generatorRuleChange(selectorInformationList, conversions);
        		gridCheckChange(selectorInformationList, resultNode);

        		if (conversionSelectors != null && conversionSelectors.size() > 0) {
        			statusCheckChange(selectorInformationList, resultNode, conversionSelectors);
        		}
        		
        		//24버전 이상에서 TableLayoutCell 룰은 모아두었다가 마지막에 추가한다.
        		LinkedHashMap<String, List> result = null;
        		
        		//rtl변수 초기화
        		rtlCssContext.initialize();
        		
        		if (generateConfig.isExceedTalrifenV24() ) {
        			result = checkDeferClass(selectorInformationList, deferRules, resultNode);
        		}
        		
        		// A deferred selector's results stay in its DeferCssRule and are written after
        		// every other rule of the screen.
        		if (result != null) {
        			attributeCheckChange(iCSSStyleRule, selectorInformationList, resultNode, result);
        			
        		} else {
        			result = new LinkedHashMap<String, List>();
        			attributeCheckChange(iCSSStyleRule, selectorInformationList, resultNode, result);
        			addStyleSheet(result, newStyleSheet, resultNode, prefixWhere, baseLayer, stateLayer);
        		}
			}
        }
        
        // Each deferred rule puts its own rtl map back into the context, so addCSS_dirRTL inside
        // addStyleSheet writes that rule's rtl output and not the last selector's.
        for (int i = 0 ; i < deferRules.size() ; i++) {
        	DeferCssRule deferRule = deferRules.get(i);
        	rtlCssContext.rtlResult = deferRule.getRtlRules();
        	addStyleSheet(deferRule.getCssRules(), newStyleSheet, deferRule.getResultNode(), prefixWhere, baseLayer, stateLayer);
        }
        		
        // When merging, the caller writes the file once every screen has been added, so true is
        // returned here.
        if(!isMerge) {
        	return cssFileCreate(newStyleSheet, output, new StringBuilder());
        }
		return true;
	}
    
    /**
     * selector에 TableLayoutCell class가 있으면 나중에 추가할 룰로 등록하고 그 결과 저장소를 반환한다.
     * @return 등록된 룰의 결과 저장소, 해당되지 않으면 null
     */
    private LinkedHashMap<String, List> checkDeferClass(List<SelectorInformation> infoList, List<DeferCssRule> deferRules, ResultFindNode node) {
    
    	// The first TableLayoutCell class anywhere in the selector makes it deferred; each such
    	// selector gets its own DeferCssRule holding its result node.
    	for (int i = 0; i < infoList.size(); i++) {
    		
    		SelectorInformation info = infoList.get(i);
    		if(info.isCssID) {
    			if("TableLayoutCell".equals(info.cssID)) {
    				DeferCssRule deferRule = new DeferCssRule();
    				deferRule.setResultNode(node);
					deferRules.add(deferRule);
					// The rule's rtl rules are gathered into its own map, which it writes later.
					rtlCssContext.rtlResult = deferRule.getRtlRules();
					return deferRule.getCssRules();
    			}
    		}
    	}
    	return null;
	}

    /**
     * Same pass as xcssLoadForCSS, step for step; the only difference is that a non-merge call
     * writes through cssFileCreateForResource, which also reports the file for exclusion when
     * bMergeXcss is set.
     */
    public boolean xcssLoadForCSSInResource(CascadingStyleSheet aBaseCSS, String browser, String outputPath, StringBuilder prefixWhere, CascadingStyleSheet newStyleSheet, boolean isMerge, LayerAccumulator baseLayer, LayerAccumulator stateLayer) throws StreamReadException, DatabindException, IOException, CSSException {

        if (generateConfig.isExceedTalrifenV24() && aBaseCSS.hasKeyframesRules()) {
            appendKeyframeRules(aBaseCSS, prefixWhere, newStyleSheet, baseLayer, stateLayer);
        }

        ICommonsList<CSSStyleRule> xcssAllStyleRules = aBaseCSS.getAllStyleRules();
        List<ConversionSelector> conversionSelectors = this.generatorInfoManager.getCSSSelectorForStatus(conversionInfoCheckBrowser);
        List<Conversion> conversions = getGeneratorConverions();
        List<DeferCssRule> deferRules = new ArrayList<>();

        for (CSSStyleRule iCSSStyleRule : xcssAllStyleRules) {
            ICommonsList<CSSSelector> cssSelectors = iCSSStyleRule.getAllSelectors();
            for (CSSSelector cssSelector : cssSelectors) {

                ICommonsList<ICSSSelectorMember> iCSSSelectorMembers = cssSelector.getAllMembers();
                ArrayList<SelectorInformation> selectorInformationList = null;
                selectorInformationList = makeLink(iCSSSelectorMembers);
                if (selectorInformationList == null) {
                    continue;
                }

                selectorInformationListShow(selectorInformationList);
                ResultFindNode resultNode = generatorRuleChange(selectorInformationList, conversions);
                gridCheckChange(selectorInformationList, resultNode);

                if (conversionSelectors != null && conversionSelectors.size() > 0) {
                    statusCheckChange(selectorInformationList, resultNode, conversionSelectors);
                }

                LinkedHashMap<String, List> result = null;
                rtlCssContext.initialize();

                if (generateConfig.isExceedTalrifenV24()) {
                    result = checkDeferClass(selectorInformationList, deferRules, resultNode);
                }

                if (result != null) {
                    attributeCheckChange(iCSSStyleRule, selectorInformationList, resultNode, result);
                } else {
                    result = new LinkedHashMap<String, List>();
                    attributeCheckChange(iCSSStyleRule, selectorInformationList, resultNode, result);
                    addStyleSheet(result, newStyleSheet, resultNode, prefixWhere, baseLayer, stateLayer);
                }
            }
        }

        for (int i = 0; i < deferRules.size(); i++) {
            DeferCssRule deferRule = deferRules.get(i);
            rtlCssContext.rtlResult = deferRule.getRtlRules();
            addStyleSheet(deferRule.getCssRules(), newStyleSheet, deferRule.getResultNode(), prefixWhere, baseLayer, stateLayer);
        }

        if (!isMerge) {
            return cssFileCreateForResource(newStyleSheet, outputPath, new StringBuilder());
        }
        return true;
    }

    /**
     * Builds a fresh sheet and fresh layers on every call, seeded by addCdata, runs the same
     * selector pipeline as xcssLoadForCSS and always writes output. Keyframes are not handled
     * here, and every where prefix is an empty builder, so addCSS never uses the where buffers.
     */
    public boolean xcssLoadForCSSInMerge(CascadingStyleSheet aBaseCSS, String browser, String output) throws StreamReadException, DatabindException, IOException, CSSException {

        ICommonsList<CSSStyleRule> xcssAllStyleRules = aBaseCSS.getAllStyleRules();
        CascadingStyleSheet newStyleSheet = new CascadingStyleSheet();
        // addCdata also selects the browser node name that the conversions below read.
        addCdata(newStyleSheet, browser, new StringBuilder());

        List<ConversionSelector> conversionSelectors = this.generatorInfoManager.getCSSSelectorForStatus(conversionInfoCheckBrowser);
        List<Conversion> conversions = getGeneratorConverions();
        List<DeferCssRule> deferRules = new ArrayList<>();
        LayerAccumulator baseLayer = new LayerAccumulator("base", 0);
        LayerAccumulator stateLayer = new LayerAccumulator("state", 1);

        for (CSSStyleRule iCSSStyleRule : xcssAllStyleRules) {
            ICommonsList<CSSSelector> cssSelectors = iCSSStyleRule.getAllSelectors();
            for (CSSSelector cssSelector : cssSelectors) {

                ICommonsList<ICSSSelectorMember> iCSSSelectorMembers = cssSelector.getAllMembers();
                ArrayList<SelectorInformation> selectorInformationList = null;
                selectorInformationList = makeLink(iCSSSelectorMembers);
                if (selectorInformationList == null) {
                    continue;
                }

                selectorInformationListShow(selectorInformationList);
                ResultFindNode resultNode = generatorRuleChange(selectorInformationList, conversions);
                gridCheckChange(selectorInformationList, resultNode);

                if (conversionSelectors != null && conversionSelectors.size() > 0) {
                    statusCheckChange(selectorInformationList, resultNode, conversionSelectors);
                }

                LinkedHashMap<String, List> result = null;
                rtlCssContext.initialize();

                if (generateConfig.isExceedTalrifenV24()) {
                    result = checkDeferClass(selectorInformationList, deferRules, resultNode);
                }

                if (result != null) {
                    attributeCheckChange(iCSSStyleRule, selectorInformationList, resultNode, result);
                } else {
                    result = new LinkedHashMap<String, List>();
                    attributeCheckChange(iCSSStyleRule, selectorInformationList, resultNode, result);
                    addStyleSheet(result, newStyleSheet, resultNode, new StringBuilder(), baseLayer, stateLayer);
                }
            }
        }

        for (int i = 0; i < deferRules.size(); i++) {
            DeferCssRule deferRule = deferRules.get(i);
            rtlCssContext.rtlResult = deferRule.getRtlRules();
            addStyleSheet(deferRule.getCssRules(), newStyleSheet, deferRule.getResultNode(), new StringBuilder(), baseLayer, stateLayer);
        }
        // From V24 the rules sit in the layers, which become the sheet's rules here.
        applyCSSLayerRules(newStyleSheet, baseLayer, stateLayer, new StringBuilder(), new StringBuilder());
        return cssFileCreate(newStyleSheet, output, new StringBuilder());
    }

    private void appendKeyframeRules(CascadingStyleSheet aBaseCSS, StringBuilder prefixWhere, CascadingStyleSheet newStyleSheet, LayerAccumulator baseLayer, LayerAccumulator stateLayer) {
        ICommonsList<CSSKeyframesRule> xcssKeyFramesRules = aBaseCSS.getAllKeyframesRules();

        for (CSSKeyframesRule keyframeRule : xcssKeyFramesRules) {
            ArrayList<SelectorInformation> selectorInfosForKeyframes = new ArrayList<>();
            LinkedHashMap<String, List> keyframeResult = new LinkedHashMap<>();
            // One node per keyframes rule, shared by its blocks; addKeyframeRule sets its target
            // to "from" or "to" before each conversion.
            ResultFindNode resultNodeForKeyframes = new ResultFindNode();

            for (CSSKeyframesBlock frameBlock : keyframeRule.getAllBlocks()) {
                for (String frameSelector : frameBlock.getAllKeyframesSelectors()) {
                    if (isKeyframeSelector(frameSelector)) {
                        addKeyframeRule(frameBlock, frameSelector, selectorInfosForKeyframes, resultNodeForKeyframes, keyframeResult);
                    }
                }
            }
            wrapKeyframes(keyframeRule, keyframeResult);
            // Keyframes carry no rtl rules; the last selector's were already written.
            rtlCssContext.initialize();
            addStyleSheet(keyframeResult, newStyleSheet, resultNodeForKeyframes, prefixWhere, baseLayer, stateLayer);
        }
    }

    /**
     * Block selectors failing this test produce no output; ".5%", with no digit before the point,
     * is one of them.
     */
    private boolean isKeyframeSelector(String selector) {
        // The whole string must match, so "50%" and "12.5%" qualify but "50% " does not, and such
        // blocks are dropped.
        return "from".equals(selector) || "to".equals(selector) || selector.matches("\\d+(\\.\\d+)?%");
    }

    /**
     * "from" and "to" blocks are converted through the generator rules like ordinary declarations;
     * percentage blocks are copied unchanged into a new rule named by the percentage. Blocks with
     * the same percentage collect under one key in order.
     */
    private void addKeyframeRule(CSSKeyframesBlock block, String selector, ArrayList<SelectorInformation> selectorInfoList, ResultFindNode resultNode, LinkedHashMap<String, List> result) {
        if ("from".equals(selector) || "to".equals(selector)) {
            resultNode.targetResult = selector;
            attributeCheckChange(block, selectorInfoList, resultNode, result);
        } else {
            CSSStyleRule newRule = new CSSStyleRule();
            newRule.addSelector(new CSSSelectorSimpleMember(selector));
            for (CSSDeclaration decl : block.getAllDeclarations()) {
                // The copy reuses the same expression object and does not carry the important
                // flag.
                CSSDeclaration copied = new CSSDeclaration(decl.getProperty(), decl.getExpression());
                newRule.addDeclaration(copied);
            }
            result.computeIfAbsent(selector, k -> new ArrayList<>()).add(newRule);
        }
    }

    private void wrapKeyframes(CSSKeyframesRule keyframesRule, LinkedHashMap<String, List> result) {
        List<CSSStyleRule> keyframeRules = new ArrayList<>();
        Iterator<Map.Entry<String, List>> it = result.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, List> entry = it.next();
            String key = entry.getKey();
            if (isKeyframeSelector(key)) {
                keyframeRules.addAll(entry.getValue()); // first to last
                it.remove(); // keyframe selector entry is moved into the @keyframes entry
            }
        }
        if (!keyframeRules.isEmpty()) {
            result.put("@keyframes " + keyframesRule.getAnimationName(), keyframeRules);
        }
    }

    /**
     * For each selector key, flattens all declarations of its rules into one new rule and passes
     * it on: addCSS normally, or addCSS_RTL plus rtlSelectorWork when the config is rtl. Keyframes
     * keys skip this and go to the base layer as text. From V24 the rtl results gathered for this
     * selector follow. Always returns true.
     */
    public boolean addStyleSheet(LinkedHashMap<String, List> result, CascadingStyleSheet newStyleSheet, ResultFindNode resultNode, StringBuilder prefixWhere, LayerAccumulator baseLayer, LayerAccumulator stateLayer) {
        for (String selector : result.keySet()) {
            CSSStyleRule part = new CSSStyleRule();
            ArrayList<CSSStyleRule> list = (ArrayList<CSSStyleRule>) result.get(selector);
            // The rules under a "@keyframes" key are written one after another inside braces, in
            // the order wrapKeyframes collected them.
            if (selector.startsWith("@keyframes")) {
                // skip rule work
                StringBuilder framesSB = new StringBuilder();
                framesSB.append(selector).append(" {\n");
                for (CSSStyleRule rule : list) {
                    framesSB.append(" ")
                            .append(rule.getAsCSSString());
                }
                framesSB.append("}");
                baseLayer.appendRule(framesSB.toString());
                continue;
            }
            for (CSSStyleRule cc : list) {
                ICommonsList<CSSDeclaration> ss = cc.getAllDeclarations();
                for (CSSDeclaration cssDeclaration : ss) {
                    String propertyKey = cssDeclaration.getProperty();
                    String propertyValue = cssDeclaration.getExpression().getAsCSSString(aSettings) + (cssDeclaration.isImportant() ? " !important" : "");
                    // Each value is rebuilt as plain text, so " !important" stays part of the
                    // expression string and the output keeps it.
                    CSSDeclaration newDecl = new CSSDeclaration(propertyKey, CSSExpression.createSimple(propertyValue));
                    part.addDeclaration(newDecl);
                }
            }
            // For rtl configs the prefixed ltr rule and its mirrored copy are written as a pair.
            if (!this.generateConfig.isRtl()) {
                addCSS(part, selector, newStyleSheet, prefixWhere, baseLayer, stateLayer);
            } else {
                addCSS_RTL(resultNode, conversionInfoCheckBrowser, part, selector, newStyleSheet, prefixWhere, baseLayer, stateLayer);
                rtlSelectorWork(resultNode, conversionInfoCheckBrowser, part, selector, newStyleSheet, prefixWhere, baseLayer, stateLayer);
            }

        }
        // The rtl map belongs to the current selector or deferred rule, so it is written after
        // that selector's own rules.
        if (generateConfig.isExceedTalrifenV24()) {
            addCSS_dirRTL(resultNode, newStyleSheet, prefixWhere, baseLayer, stateLayer);
        }
        return true;
    }

    /**
     * Flattens each rtlResult entry the way addStyleSheet does and hands it to rtlSelectorWork,
     * which from V24 keeps the selector, already ending in ":dir(rtl)", and turns left and right
     * values into direction variables.
     */
    private void addCSS_dirRTL(ResultFindNode resultNode, CascadingStyleSheet newStyleSheet, StringBuilder whereCSS, LayerAccumulator baseLayer, LayerAccumulator stateLayer) {
        for ( String selector : rtlCssContext.rtlResult.keySet()) {
            CSSStyleRule part = new CSSStyleRule();
            ArrayList<CSSStyleRule> list = (ArrayList<CSSStyleRule>) rtlCssContext.rtlResult.get(selector);
            for (CSSStyleRule cc : list) {
                ICommonsList<CSSDeclaration> ss = cc.getAllDeclarations();
                for (CSSDeclaration cssDeclaration : ss) {
                    String propertyKey = cssDeclaration.getProperty();
                    String propertyValue = cssDeclaration.getExpression().getAsCSSString(aSettings) + (cssDeclaration.isImportant() ? " !important" : "");
                    part.addDeclaration(new CSSDeclaration(propertyKey, CSSExpression.createSimple(propertyValue)));
                }
            }
            rtlSelectorWork(resultNode, conversionInfoCheckBrowser, part, selector, newStyleSheet, whereCSS, baseLayer, stateLayer);
        }

    }

    /**
     * Builds one mirrored rule for a style rule and adds it to the sheet. Only the properties
     * handled below are written, changed; others are left out. The selector gets ".nexartl" after
     * its first class, so ".A .B" becomes ".A.nexartl .B", and any text before the first dot of
     * the first token, such as a tag, is dropped.
     */
    public void rtlWork(CSSStyleRule iCSSStyleRule, ResultFindNode resultNode, CascadingStyleSheet newStyleSheet) {
        String selector = resultNode.targetResult;
        /* Automation rtl Create. */
        CSSStyleRule newRtlCSS = new CSSStyleRule();
        ICommonsList<CSSDeclaration> cssDeclarations = iCSSStyleRule.getAllDeclarations();
        // To process border-right and border-left together, initialize shared variables once outside the loop
        String borderRight = null, borderLeft = null;
        for (CSSDeclaration cssDeclaration : cssDeclarations) {
            String propertyKey = cssDeclaration.getProperty();
            String propertyValue = cssDeclaration.getExpression().getAsCSSString(aSettings) + (cssDeclaration.isImportant() ? " !important" : "");


            if (propertyKey.equals("border-right"))
                borderRight = propertyValue;

            if (propertyKey.equals("border-left"))
                borderLeft = propertyValue;

            if (propertyKey.equals("padding")) {
                String[] temp = propertyValue.split(" ");
                if (temp.length == 4) {
                    // Four values swap right and left: "1px 2px 3px 4px" becomes "1px 4px 3px
                    // 2px"; other counts are not written.
                    String newValue = String.format("%s %s %s %s", temp[0].trim(), temp[3].trim(), temp[2].trim(), temp[1].trim());
                    newRtlCSS.addDeclaration(new CSSDeclaration("padding", CSSExpression.createSimple(newValue)));
                }
            }

            if (propertyKey.equals("box-shadow")) {
                String[] temp = propertyValue.split(" ");
                if (temp.length == 4) {
                    // Only the first (horizontal) offset is negated, so "2px 3px 4px #000" becomes
                    // "-2px 3px 4px #000" and "-2px ..." becomes "2px ...".
                    String newValue = String.format("%s %s %s %s", (temp[0].startsWith("-") ? temp[0].substring(1) : "-" + temp[0]).trim(), temp[1].trim(), temp[2].trim(), temp[3].trim());
                    newRtlCSS.addDeclaration(new CSSDeclaration("box-shadow", CSSExpression.createSimple(newValue)));
                }
            }

            if (propertyKey.equals("border-radius")) {
                String[] temp = propertyValue.split(" ");
                // Corners mirror by count: "a b" becomes "b a", "a b c" becomes "b a b c" and "a b
                // c d" becomes "b a d c". Five tokens give nothing; more than five are handled
                // only as one "/" whose two sides each split into exactly four values, each side
                // swapped like the four-value case.
                if (temp.length == 2) {
                    String newValue = String.format("%s %s", temp[1].trim(), temp[0].trim());
                    CSSExpression newExpression = new CSSExpression();
                    newRtlCSS.addDeclaration(new CSSDeclaration("border-radius", CSSExpression.createSimple(newValue)));
                } else if (temp.length == 3) {
                    String newValue = String.format("%s %s %s %s", temp[1].trim(), temp[0].trim(), temp[1].trim(), temp[2].trim());
                    CSSExpression newExpression = new CSSExpression();
                    newRtlCSS.addDeclaration(new CSSDeclaration("border-radius", CSSExpression.createSimple(newValue)));
                } else if (temp.length == 4) {
                    String newValue = String.format("%s %s %s %s", temp[1].trim(), temp[0].trim(), temp[3].trim(), temp[2].trim());
                    CSSExpression newExpression = new CSSExpression();
                    newRtlCSS.addDeclaration(new CSSDeclaration("border-radius", CSSExpression.createSimple(newValue)));
                } else if (temp.length > 5) {
                    String[] splitString = propertyValue.split("/");
                    if (splitString.length == 2) {
                        String[] temp1 = splitString[0].split(" ");
                        String[] temp2 = splitString[1].split(" ");
                        if (temp1.length == 4 && temp2.length == 4) {
                            String newValue = String.format("%s %s %s %s / %s %s %s %s", temp1[1].trim(), temp1[0].trim(), temp1[3].trim(), temp1[2].trim(), temp2[1].trim(), temp2[0].trim(), temp2[3].trim(), temp2[2].trim());
                            newRtlCSS.addDeclaration(new CSSDeclaration("border-radius", CSSExpression.createSimple(newValue)));
                        }
                    }
                }

            }

            if (propertyKey.equals("background-position")) {
                // If the value contains "left", every "left" becomes "right" and any "right"
                // stays; only a value without "left" has its "right" turned into "left". Example:
                // "left top" becomes "right top".
                if (propertyValue.contains("left")) {
                    String newValue = propertyValue.replace("left", "right");
                    newRtlCSS.addDeclaration(new CSSDeclaration("background-position", CSSExpression.createSimple(newValue)));
                } else if (propertyValue.contains("right")) {
                    String newValue = propertyValue.replace("right", "left");
                    newRtlCSS.addDeclaration(new CSSDeclaration("background-position", CSSExpression.createSimple(newValue)));
                }
            }

            // Written only if something changed: a left/right swap as above, " right" added after
            // a trailing "no-repeat", or a percentage mirrored outside gradients. Example:
            // "url(a.png) 30% 0 no-repeat" becomes "url(a.png) 70% 0 no-repeat right".
            if (propertyKey.equals("background")) {
                final String KEY_LINEAR_GRADIENT = "linear-gradient";
                boolean check = false;
                if (propertyValue.contains("left")) {
                    propertyValue = propertyValue.replace("left", "right");
                    check = true;
                } else if (propertyValue.contains("right")) {
                    propertyValue = propertyValue.replace("right", "left");
                    check = true;
                }

                if (propertyValue.endsWith("no-repeat")) {
                    propertyValue = propertyValue + " right";
                    check = true;
                }
                if (!propertyValue.contains(KEY_LINEAR_GRADIENT)) {
                    String[] temp = propertyValue.split(" ");
                    for (int i = 0; i < temp.length; i++) {
                        // Every percentage token is mirrored as 100 minus its value, so "30%"
                        // becomes "70%" and "12.5%" becomes "87.5%". Other tokens holding "%", such
                        // as a url, stay as they are.
                        if (temp[i].matches(PERCENT_TOKEN)) {
                            String percentValue = temp[i].substring(0, temp[i].length() - 1);
                            BigDecimal nv = new BigDecimal(100).subtract(new BigDecimal(percentValue));
                            temp[i] = nv.toPlainString() + "%";
                            propertyValue = String.join(" ", temp);
                            check = true;
                        }
                    }
                }
                if (check) {
                    newRtlCSS.addDeclaration(new CSSDeclaration("background", CSSExpression.createSimple(propertyValue)));
                }
            }

            if (propertyKey.equals("text-align")) {
                if (propertyValue.contains("left")) {
                    String newValue = propertyValue.replace("left", "right");
                    newRtlCSS.addDeclaration(new CSSDeclaration("text-align", CSSExpression.createSimple(newValue)));
                } else if (propertyValue.contains("right")) {
                    String newValue = propertyValue.replace("right", "left");
                    newRtlCSS.addDeclaration(new CSSDeclaration("text-align", CSSExpression.createSimple(newValue)));
                }
            }

            if (propertyKey.equals("background-position-x")) {
                if (propertyValue.contains("left")) {
                    String newValue = propertyValue.replace("left", "right");
                    newRtlCSS.addDeclaration(new CSSDeclaration("background-position-x", CSSExpression.createSimple(newValue)));
                } else if (propertyValue.contains("right")) {
                    String newValue = propertyValue.replace("right", "left");
                    newRtlCSS.addDeclaration(new CSSDeclaration("background-position-x", CSSExpression.createSimple(newValue)));
                }
            }
        }
        // The two sides are swapped only when both are set, and they are written after the other
        // mirrored declarations.
        if (borderRight != null && borderLeft != null) {
            newRtlCSS.addDeclaration(new CSSDeclaration("border-right", CSSExpression.createSimple(borderLeft)));
            newRtlCSS.addDeclaration(new CSSDeclaration("border-left", CSSExpression.createSimple(borderRight)));
        }
        // Rebuilds the selector with ".nexartl" after the first class of the first token; later
        // tokens are kept, joined by single spaces.
        String[] spaceString = selector.split(" ");
        String rtlSelector = "";
        for (int i = 0; i < spaceString.length; i++) {
            if (i == 0) {
                String[] dotString = spaceString[i].split("\\.");
                for (int j = 0; j < dotString.length; j++) {
                    if (j == 0)
                        continue;
                    else {
                        if (j == 1)
                            rtlSelector += "." + dotString[j] + ".nexartl";
                        else
                            rtlSelector += "." + dotString[j];
                    }
                }
            } else {
                rtlSelector += " " + spaceString[i];
            }
        }
        newRtlCSS.addSelector(new CSSSelectorSimpleMember(rtlSelector));
        newStyleSheet.addRule(newRtlCSS);
    }
	
	
				
	/**
	 * Writes the mirrored copy of one flattened rule. Every declaration goes through
	 * conversionRtlProperty, which rewrites the direction-dependent ones and copies the rest;
	 * border sides are swapped at the end. From V24 the selector is kept and the copy goes to a
	 * layer; before V24 ".nexartl" is added and the copy goes to the sheet.
	 */
	public void rtlSelectorWork(ResultFindNode resultNode, String browser, CSSStyleRule iCSSStyleRule, String selector
								, CascadingStyleSheet newStyleSheet, StringBuilder whereCSS, LayerAccumulator baseLayer, LayerAccumulator stateLayer) {

		
		// With several target names, only selectors containing the first one get a mirrored copy.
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
			String propertyValue = cssDeclaration.getExpression().getAsCSSString(aSettings) + (cssDeclaration.isImportant()?" !important":"");
			
			// border-right and border-left set the flag so that conversionRtlProperty does not
			// copy them unchanged. They are written back swapped after the loop. The flag holds
			// for this declaration alone.
			isPropertyChange = false;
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

		// A lone border side is neither copied nor swapped, because the loop flagged it and its
		// partner is missing.
		if (borderRight != null && borderLeft != null) {
			newRtlCSS.addDeclaration(new CSSDeclaration("border-right", CSSExpression.createSimple(borderLeft)));
			newRtlCSS.addDeclaration(new CSSDeclaration("border-left", CSSExpression.createSimple(borderRight)));
		}


		// From V24 direction is carried by CSS variables in the values, so the selector is used as
		// given. Rules with "[data-" go to the state layer and the rest to base; addWhereCSS then
		// also appends the text to whereCSS when that builder already holds a screen prefix.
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
			String[] spaceString = selector.split(" ");	
			String rtlSelector="";
			
			// A leading "#nexacontainer" token is dropped and ".nexartl" goes after the first
			// class of the next token: "#nexacontainer .A .B" becomes ".A.nexartl .B". Otherwise
			// the first token is used, as in rtlWork.
			if(spaceString[0].contains("#nexacontainer")) {
				for(int i = 1 ; i < spaceString.length ; i++ ) {
					if(i == 1 ) {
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

			// Added to the sheet first; addWhereCSS moves it back out into whereCSS text when that
			// builder is non-empty.
			newStyleSheet.addRule(newRtlCSS);
			addWhereCSS(newRtlCSS, rtlSelector, newStyleSheet, whereCSS);
		}
	}

	/**
	 * Adds the mirrored form of one declaration to newRtlCSS. From V24 only the three background
	 * properties change, with left and right mapped to the --nexa-dir-right and --nexa-dir-left
	 * variables; before V24 padding, box-shadow, border-radius, background, text-align and the
	 * background positions mirror as in rtlWork. Anything not rewritten and not flagged by the
	 * caller is copied unchanged.
	 */
	public void conversionRtlProperty(String propertyKey,String propertyValue,boolean isPropertyChange,CSSStyleRule newRtlCSS) {

		if (generateConfig.isExceedTalrifenV24()) {
			if(propertyKey.equals("background-position")) {
				if(propertyValue.contains("left")) {
					// Example: "left top" becomes "var(--nexa-dir-right) top"; as in rtlWork, a
					// value with "left" keeps any "right" it has.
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
				if(propertyValue.endsWith("no-repeat")) {
					// A trailing "no-repeat" gets the right-hand variable added after the
					// left/right replacement, so the added variable is not replaced again.
					propertyValue = propertyValue+" var(--nexa-dir-right)";
					check = true;
				}
				
				if(propertyValue.contains("linear-gradient")) {
				}
				else {
					String[] temp = propertyValue.split(" ");
					for(int i=0; i < temp.length; i++) {
						if(temp[i].matches(PERCENT_TOKEN)) {
							// "30%" becomes "calc(50% + (30% - 50%) * var(--nexa-dir-sign))",
							// mirrored around 50%: it gives 30% when the sign is 1 and 70% when it
							// is -1.
							temp[i] = "calc(50% + (" + temp[i] + " - 50%) * var(--nexa-dir-sign))";
							propertyValue = String.join(" ", temp);
							
							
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
				if(temp.length == 4) {
					final String newValue = String.format("%s %s %s %s", temp[0].trim(),temp[3].trim(),temp[2].trim(),temp[1].trim());
					newRtlCSS.addDeclaration(new CSSDeclaration("padding", CSSExpression.createSimple(newValue)));
					isPropertyChange = true;
				}
			}

			if(propertyKey.equals("box-shadow")) {
				String[] temp = propertyValue.split(" ");
				// With exactly four tokens, the horizontal offset is negated. Example: "2px 3px
				// 4px #000" becomes "-2px 3px 4px #000", and "-2px ..." becomes "2px ...".
				if(temp.length == 4) {
					final String newValue = String.format("%s %s %s %s", (temp[0].startsWith("-") ? temp[0].substring(1) : "-" + temp[0]).trim(),temp[1].trim(),temp[2].trim(),temp[3].trim());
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
					final String newValue = String.format("%s %s %s %s", temp[1].trim(),temp[0].trim(),temp[1].trim(),temp[2].trim());
					newRtlCSS.addDeclaration(new CSSDeclaration("border-radius", CSSExpression.createSimple(newValue)));
					isPropertyChange = true;
				}else if(temp.length == 4) {
					final String newValue = String.format("%s %s %s %s", temp[1].trim(),temp[0].trim(),temp[3].trim(),temp[2].trim());
					newRtlCSS.addDeclaration(new CSSDeclaration("border-radius", CSSExpression.createSimple(newValue)));
					isPropertyChange = true;
				}else if(temp.length > 5) {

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
						if(temp[i].matches(PERCENT_TOKEN)) {
							String percentValue = temp[i].substring(0, temp[i].length() - 1);
							// Percentages are mirrored as 100 - v, so "30%" becomes "70%" and
							// "12.5%" becomes "87.5%".
							BigDecimal nv = new BigDecimal(100).subtract(new BigDecimal(percentValue));
							temp[i] = nv.toPlainString()+"%";
							propertyValue = String.join(" ", temp);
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

		// isPropertyChange arrives true for border sides, so those are never copied here;
		// rtlSelectorWork writes them swapped.
		if(isPropertyChange == false) {
			// 수정할 프로퍼티가 없는 경우 기본속성 복사하여 처리
			CSSExpression aSubExpr = new CSSExpression();

			newRtlCSS.addDeclaration(new CSSDeclaration(propertyKey, CSSExpression.createSimple(propertyValue)));
		}

	}
	
	/**
	 * Fills cssInfoManager from the config; always returns true, and failures surface as
	 * IOException.
	 */
	boolean loadCssInfo(GenerateConfig config) throws IOException {
		cssInfoManager = new CSSInfoManager();
		cssInfoManager.load(config);
		return true;
	}

	/**
	 * The rtl flag from the config is passed on to the generator info load.
	 */
	boolean loadGeneratorInfo(String rulepath) throws IOException {
		generatorInfoManager = new GeneratorInfoManager();
		generatorInfoManager.load(rulepath, generateConfig.isRtl());
		return true;
	}	
	
	/**
	 * From V21 a "TemplateMapjs" file placed directly after the rule path text, so the path needs
	 * its trailing separator, overrides the built-in template. Otherwise the classpath copy under
	 * "template/" is read, one name for V24 and another before it. The text is read as UTF-8 and
	 * the stream closed.
	 */
	void loadMapjsTemplate(String path) throws IOException {

		InputStream inputStream = null;

		if(generateConfig.isExceedTalrifenV21() && path!=null && path.length()>0) {
			File file = new File(path+ TALRIFEN_TEMPATLE_MAPJS);
			if (file.exists()) {
				inputStream = new FileInputStream(file);
			}
		}
		
		if (inputStream == null) {
			ClassLoader classloader = Thread.currentThread().getContextClassLoader();
			if(generateConfig.isExceedTalrifenV24()) {
				inputStream = classloader.getResourceAsStream("template/" + TALRIFEN_TEMPATLE_MAPJS);
			}
			else {
				inputStream = classloader.getResourceAsStream("template/" + TEMPLATEMAPJS);
			}
		}
		
		try {
			frameMapjs = IOUtils.toString(inputStream, StandardCharsets.UTF_8);
		} finally {
			inputStream.close();
		}


	}	
				
	/**
	 * Returns 1.2 when the generator info has no version; getStatusMap and stringThemeMapJs add
	 * applyMarkupValidation from 1.3 up. A version that is not a number throws
	 * NumberFormatException.
	 */
	public double getGeneratorInfoVersion() {
		double dVersion = 1.2;
		String version = generatorInfoManager.getGeneratorInfo().getVersion();
		if(version!=null) {
			dVersion = Double.parseDouble(version);
		}
		return dVersion;
	}
	
	/**
	 * True when the theme was not registered before this call.
	 */
	public boolean addTheme(String themeName) {
		return themeSet.add(themeName);
	}
	
	/**
	 * True when the theme was registered and has now been removed.
	 */
	public boolean delTheme(String themeName) {
		return themeSet.remove(themeName);
	}
	
	/**
	 * Returns the parsed CSS for one screen type. Above version 1.0 it reads the common section
	 * (the null type) and, from V21, appends the typename section directly, with no separator;
	 * version 1.0 uses the raw cdata. Empty text is logged as a warning and parsed as an empty
	 * sheet.
	 */
	public CascadingStyleSheet parseXcssDataFromString(String typename, XCSS xcss) throws StreamReadException, DatabindException, IOException, CSSException {
		String dataStr = null;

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
				
		// Only for typed sections (V21 and version above 1.0) is the type name added to the
		// warning, showing which section is empty.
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

		// Browser-compliant mode, with errors gathered into message; a null sheet throws with
		// those messages, while messages after a successful parse only log a warning.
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
	
	/**
	 * Like parseXcssDataFromString but reads only the typename section, with no common section,
	 * and gives no warning for empty text; the V24 paths call it for every screen type starting at
	 * the first.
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
	
	/**
	 * Besides returning the parsed XCSS, sets xcssPath, xcssPathFile and fileName, which later
	 * file names and log lines use.
	 */
	public XCSS loadXcssXml(String path) throws StreamReadException, DatabindException, IOException {

		xcssPath = path;
		xcssPathFile = new File(xcssPath);	    	
		String xcssFileName = xcssPathFile.getName();
		int pos = xcssFileName.lastIndexOf('.');
		if(pos > 0){
			fileName = xcssFileName.substring(0, pos);
		}else{
			fileName = xcssFileName;
		}
		XCSS xcss = null;

		XmlMapper xmlMapper = new XmlMapper();
		// A file of three bytes or less, which includes a missing file since File.length gives 0
		// for one, is read as the built-in empty XCSS.
		if(xcssPathFile.length() <= 3) {
			xcss = xmlMapper.readValue(getEmptyXcssString(), XCSS.class);
		}else {
			xcss = xmlMapper.readValue(xcssPathFile, XCSS.class);
		}
    	
		return xcss;
	}
	
	/**
	 * Version 1.0 with empty cdata, so parsing yields an empty sheet and predefines stay null.
	 */
	private String getEmptyXcssString() {
		// 빈 xcss 생성
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><XCSS version=\"1.0\"><![CDATA[]]></XCSS>";
	}

	// ## for Xcss Api ##//

	public boolean makeThemeCSS(String xcssPath, String theme)
			throws StreamReadException, DatabindException, IOException, ImageReadException, CSSException, SAXException {
		// Theme entry point: registers the theme, sets kindType 0 for theme naming and image
		// sizes, and loads the XCSS, whose predefines apply only above version 1.0.
		themeSet.add(theme);
		kindType = 0;
		predefines = null;

		XCSS xCSS = loadXcssXml(xcssPath);
		if (xCSS.getVersion() > 1.0F) {
			predefines = xCSS.getPredefines();
		}

		// From V24 the predefine buffers and object constants are rebuilt for this file before any
		// pass reads them.
		if (generateConfig.isExceedTalrifenV24()) {
			setPredefineValues(predefines);
			setPredefineObjects();
		}

		CSSCommon.XCSS_SCREEN_TYPE screenTypes[] = CSSCommon.XCSS_SCREEN_TYPE.values();
		String outputRoot = "";
		// Output goes under <source>/_running_environment_ for a module developer, else under the
		// target path, then _resource_/_theme_/<theme>/.
		if (generateConfig.isModuleDeveloper())
			outputRoot = generateConfig.getSourcePath() + File.separator + "_running_environment_";
		else
			outputRoot = generateConfig.getTargetPath();
		outputRoot += File.separator + "_resource_" + File.separator + "_theme_" + File.separator + theme
				+ File.separator;

		// One pair of layers serves every screen of this theme; applyCSSLayerRules closes them
		// once at the end.
		LayerAccumulator baseLayer = new LayerAccumulator("base", 0);
		LayerAccumulator stateLayer = new LayerAccumulator("state", 1);

		// xcss file 처리 부분
		if (generateConfig.isExceedTalrifenV24()) {
			// From V24 a single CSS file is built with the "Chrome" generator entry, whatever the
			// configured browser list holds; a null suffix from browserNameChange stops here with
			// false.
			String changeBrowser = browserNameChange("Chrome");

			if (changeBrowser == null) {
				return false;
			}

			CascadingStyleSheet newStyleSheet = new CascadingStyleSheet();

			StringBuilder resetLayer = new StringBuilder();
			addCdata(newStyleSheet, changeBrowser, resetLayer);

			String cssOutputPath = "";

			cssOutputPath = outputRoot + "theme.css";

			// Version 1.0 has a single section, so only the first screen type is processed.
			int size = 0;
			if (xCSS.getVersion() > 1.0F) {
				size = screenTypes.length;
			} else {
				size = 1;
			}

			// setOutputMap stores each screen's map below, and mergeMap is later asked for the
			// combined one written to theme.map.js.
			CSSMapsMerge.setMetaInfo(cssInfoManager.metaInfo);
			StringBuilder whereCSSBase = new StringBuilder();
			StringBuilder whereCSSState = new StringBuilder();
			// Both image lists start empty here; the screen passes below run xcssLoadForJS with
			// isMerge true, so the references of every screen add up.
			imagercList = new ArrayList<String>();
			themeImageList = new ArrayList<String>();

			for (int i = 0; i < size; i++) {
				// css 처리 부분
				String typeName = screenTypes[i].getName();

				CascadingStyleSheet aBaseCSS = parseXcssDataFromString2(typeName, xCSS);

				if (aBaseCSS != null) {
					bMemberLoged = false;

					// prepareWhereCSS writes a ":where([data-screen = ...]) {" prefix for typed
					// screens and clears the layers' where buffers; addCSS routes rules into those
					// buffers while the prefix holds "data-screen", and loadWhereCSS wraps them
					// with the prefix afterwards.
					StringBuilder prefixWhere = new StringBuilder();
					// css property별 css layer 설정값 추출 prepareWhereCSS
					prepareWhereCSS(aBaseCSS, prefixWhere, typeName, baseLayer, stateLayer);

					// css layer 분류에 따른 layer정보 처리 xcssLoadForCSS
					xcssLoadForCSS(aBaseCSS, changeBrowser, cssOutputPath, prefixWhere, newStyleSheet, true, baseLayer,
							stateLayer); // layer처리 완료

					// css layer 분류에 따른 layer WhereCSS load
					loadWhereCSS(aBaseCSS, baseLayer, stateLayer, whereCSSBase, whereCSSState, prefixWhere);

					// The CSS pass above has logged unknown classes; the map pass below meets the
					// same selectors and stays quiet.
					bMemberLoged = true;

					OutputArgument screenOutputArg = new OutputArgument();
					this.themeName = theme;

					xcssLoadForJS(aBaseCSS, screenOutputArg, true, xCSS.getVersion());
					CSSMapsMerge.setOutputMap(typeName, screenOutputArg, xCSS.getVersion());
				}
			}

			// css layer 분류에 따른 css layer setting 처리 applyCSSLayerRules
			applyCSSLayerRules(newStyleSheet, baseLayer, stateLayer, whereCSSBase, whereCSSState);

			// The reset text from addCdata becomes the "@layer reset" block ahead of the sheet
			// text; a write failure records the path and returns false.
			if (!cssFileCreate(newStyleSheet, cssOutputPath, resetLayer)) // css생성
			{
				generateResult.generateFail(cssOutputPath, "Failed to generate css file.");
				logger.error("Failed to generate css file : " + cssOutputPath);
				return false;
			}

			{
				// A map.js failure is recorded and logged, but the method still returns true.
				OutputArgument outputArgument = CSSMapsMerge.mergeMap();

				String mapOutputPath = outputRoot + "theme.map.js";
				if (!createFileJS(outputArgument, mapOutputPath, xCSS.getVersion())) {
					generateResult.generateFail(mapOutputPath, "Failed to generate map js file.");
					logger.error("Failed to generate map js file : " + mapOutputPath);
				}
			}
		} else {
			// Before V24: from V21 the first screen type is skipped and every other one gets its
			// own files; earlier versions process only the first.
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

					// One CSS file per screen and browser, named by themeFileNameByBrowser: screen
					// "x" and suffix "_b" give "theme_x_b.css". Browsers mapped to null are
					// skipped.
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
								return false;
							}

							bMemberLoged = true;
						}
					}

					// map js 처리 부분
					String addType = (typeName != null && !typeName.isEmpty()) ? "." + typeName : "";
					// One map.js per screen, such as "theme.x.map.js", or "theme.map.js" when the
					// type name is empty.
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

	/**
	 * Resource entry point: kindType 1, XCSS loaded as in makeThemeCSS. Output goes to one folder
	 * per theme in themeSet or, for a module developer, to theme "default" with prefix "style" and
	 * browser "NRE" only. bMergeXcss marks the written files for exclusion.
	 */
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

		HashSet<String> themes = themeSet;
		ArrayList<String> browserList = generateConfig.getBrowserList();

		if (generateConfig.isModuleDeveloper()) {
			prefixFileName = "style";
			themes = new HashSet<String>(Arrays.asList(new String[] { "default" }));
			browserList = new ArrayList<String>(Arrays.asList(new String[] { "NRE" }));
		}

		CSSCommon.XCSS_SCREEN_TYPE screenTypes[] = CSSCommon.XCSS_SCREEN_TYPE.values();

		if (generateConfig.isExceedTalrifenV24()) {
			// From V24 one CSS and one map.js are built per theme with the "Chrome" generator
			// entry, each theme with its own layers, sheet, reset text and image lists.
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

			for (String theme : themes) {
				// css layer 분류에 따른 layer정보 저장하려는 객체들
				LayerAccumulator baseLayer = new LayerAccumulator("base", 0);
				LayerAccumulator stateLayer = new LayerAccumulator("state", 1);
				StringBuilder whereCSSBase = new StringBuilder();
				StringBuilder whereCSSState = new StringBuilder();

				CascadingStyleSheet newStyleSheet = new CascadingStyleSheet();

				StringBuilder resetLayer = new StringBuilder();
				addCdata(newStyleSheet, changeBrowser, resetLayer);
				imagercList = new ArrayList<String>();
				themeImageList = new ArrayList<String>();

				for (int i = 0; i < size; i++) {
					// css 처리 부분
					String typeName = screenTypes[i].getName();

					CascadingStyleSheet aBaseCSS = parseXcssDataFromString2(typeName, xCSS);

					if (aBaseCSS != null) {
						bMemberLoged = false;
						// Path: <root>/<theme>/[addPath/]<prefix>_<fileName>.css; prefix "p" and
						// file "f" give "p_f.css", or "p.css" for a module developer.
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

				// The merged map of this theme's screens goes to "<prefix>_<fileName>.map.js"
				// beside the CSS file's theme folder.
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
			// Before V24 the loops run screen, then theme, then browser, writing one CSS file per
			// combination and one map.js per screen and theme.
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

					// A null sheet is replaced by an empty one so the map.js is still written.
					CascadingStyleSheet styleSheet = null;
					if (aBaseCSS == null) {
						styleSheet = new CascadingStyleSheet();
					} else {
						styleSheet = aBaseCSS;
					}

					// makeMapJSForResource only logs the kindType it receives; the field decides
					// the output.
					if (!makeMapJSForResource(styleSheet, kindType, theme, outputPath, xCSS.getVersion())) {
						generateResult.generateFail(outputPath, "Failed to generate map js file.");
						logger.error("Failed to generate map js file : " + outputPath);
					}
				}
			}
		}

		return true;
	}

	/**
	 * Merge entry point: kindType 3. For each screen type the CSS text of every listed XCSS is
	 * joined, with CRLF between files, and parsed once; each theme then gets one CSS file per
	 * browser and one map.js, whose path is added to mapjsOutputlist on success.
	 */
	public boolean makeMergeCSS(String filename, String outputroot, List<XCSSItem> xcssPathlist,
			List<String> mapjsOutputlist) throws StreamReadException, DatabindException, IOException, CSSException,
			ImageReadException, SAXException {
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
			for (int j = 0; j < xcssPathlist.size(); j++) {
				XCSS xCSS = loadXcssXml(xcssPathlist.get(j).getXcssPath());
				if (mergedCss.length() > 0) {
					mergedCss.append("\r\n");
				}

				// Predefines come from the last listed file that has any, since each later one
				// replaces the field; version 1.0 files add only their cdata.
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

			// The predefine buffers are rebuilt for each screen type from the predefines gathered
			// above.
			if (generateConfig.isExceedTalrifenV24()) {
				setPredefineValues(predefines);
				setPredefineObjects();
			}

			StringBuffer message = new StringBuffer();
			CustomICSSParseErrorHandler handler1 = new CustomICSSParseErrorHandler(message);
			CustomICSSParseExceptionCallback handler2 = new CustomICSSParseExceptionCallback(message);

			CascadingStyleSheet aBaseCSS = CSSReader.readFromStringReader(mergedCss.toString(),
					new CSSReaderSettings().setCSSVersion(s_eVersion).setCustomErrorHandler(handler1)
							.setCustomExceptionHandler(handler2).setBrowserCompliantMode(true));
			// xcssPathFile names only the last loaded file, although the parsed text came from all
			// of them.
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
						// Named by mergeFileNameByBrowser: base "m", screen "x" and suffix "_b"
						// give "m_x_b.css".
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

	/**
	 * Same output as the list-based makeMergeCSS but from CSS text given directly; predefines are
	 * whatever the field holds from setPredefines or an earlier call, and the output root is
	 * anotherOutputRootPath unless the config is a module developer. The one parsed sheet is
	 * reused for every screen type.
	 */
	public boolean makeMergeCSS(
			String xcssString, String mergeFileName, String anotherOutputRootPath, List<String> arrMapJS
	) throws StreamReadException, DatabindException, IOException, ImageReadException, CSSException, SAXException {
		this.kindType = 3;
		this.xcssString = xcssString;

		if (generateConfig.isExceedTalrifenV24()) {
			this.setPredefineValues(predefines);
			this.setPredefineObjects();
		}

		CascadingStyleSheet aBaseCSS = null;

		StringBuffer message = new StringBuffer();
		CustomICSSParseErrorHandler handler1 = new CustomICSSParseErrorHandler(message);
		CustomICSSParseExceptionCallback handler2 = new CustomICSSParseExceptionCallback(message);

		aBaseCSS = CSSReader.readFromStringReader(xcssString,
				new CSSReaderSettings().setCSSVersion(s_eVersion).setCustomErrorHandler(handler1)
						.setCustomExceptionHandler(handler2).setBrowserCompliantMode(true));
		if (aBaseCSS == null) {
			logger.error("Fail to css read : \"" + xcssPathFile + "\"");
			throw new CSSException(message.toString());
		}

		if (message.length() > 0) {
			logger.warn("CSS parse error : " + xcssPathFile + "(" + message.toString() + ")");
		}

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

			for (String themeName: themeSet) {

				bMemberLoged = false; // 멤버함수 로그를 theme 별로 한번만 남김

				for (int i=0; i<generateConfig.getBrowserList().size();i++) {

					String _browser = generateConfig.getBrowserList().get(i);
					String browser = this.browserNameChange(_browser);
					if (browser != null) {
						String outputCSSPath = generateRootPath + themeName + File.separator + mergeFileNameByBrowser(browser, mergeFileName,  typeName);

						boolean isSuccess = this.xcssLoadForCSSInMerge(aBaseCSS, browser, outputCSSPath);
						if(!isSuccess) {
							generateResult.generateFail(outputCSSPath, "Failed to generate css file.");
							logger.error("Failed to generate css file : " + outputCSSPath);
							return false;
						}
						bMemberLoged = true;
					}
				}

				// The map.js name is "<mergeFileName>.<type>.map.js", or has no type part when the
				// name is empty.
				String _typeName = (typeName != null && !typeName.isEmpty()) ? "." + typeName : "";
				String outputPathMapJS = generateRootPath + themeName + File.separator + mergeFileName + _typeName + ".map.js";
				boolean isSuccessMapJS = this.makeMapJSForMerge(aBaseCSS, outputPathMapJS);
				if(isSuccessMapJS) {
					arrMapJS.add(outputPathMapJS);
				} else {
					generateResult.generateFail(outputPathMapJS, "Failed to generate map js file.");
					logger.error("Failed to generate map js file : " + outputPathMapJS);
				}

			}

		}

		return true;
	}

	public String getServiceFolder() {
		return this.serviceFolder;
	}

	/**
	 * Maps the input path under the source root to the same relative folder under the target root,
	 * dropping the last name. Example: source "/src", target "/out" and input "/src/svc/a.xcss"
	 * give "/out/svc". Every occurrence of the source path text is removed from the absolute input
	 * path.
	 */
	public void setServiceFolder(String anotherInputRootPath) {
		String targetFolder = generateConfig.getTargetPath();

		String root = Paths.get(anotherInputRootPath).toFile().getAbsolutePath();
		String key = generateConfig.getSourcePath();
		String sub = root.replace(key, "");

		Path currentPath = Paths.get(sub);
		int pathCount = currentPath.getNameCount();

		for (int i = 0; i < pathCount - 1; i++) {
			targetFolder += File.separator + currentPath.getName(i);
		}

		this.serviceFolder = targetFolder;
	}

	/**
	 * Creates the folder together with any missing parents.
	 */
	public void folderCreate(String path) {
		File f = new File(path);
		if (!f.exists()) {
			f.mkdirs();
		}
	}

	/**
	 * Computes serviceFolder from the input path, then makes sure the folder exists.
	 */
	public void serviceFolder(String anotherInputRootPath) {
		setServiceFolder(anotherInputRootPath);
		folderCreate(serviceFolder);
	}

	/**
	 * Service entry point: kindType 2, so map.js gets no image section. Output files sit in the
	 * service folder and are named after the XCSS file.
	 */
	public boolean makeServiceCSS(String anotherInputPath)
			throws StreamReadException, DatabindException, IOException, ImageReadException, CSSException, SAXException {

		this.serviceFolder(anotherInputPath);

		this.kindType = 2;

		predefines = null;
		XCSS xcss = loadXcssXml(anotherInputPath);
		if (xcss.getVersion() > 1.0f) {
			predefines = xcss.getPredefines();
		}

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

				// From V24 the files are "<fileName>.css" and "<fileName>.map.js", covering every
				// screen section when the version is above 1.0 and only the first otherwise.
				int screenCount = 0;
				if(xcss.getVersion() > 1.0f) {
					screenCount = CSSCommon.XCSS_SCREEN_TYPE.values().length;
				} else {
					screenCount = 1;
				}
				StringBuilder whereCSSBase  = new StringBuilder();
				StringBuilder whereCSSState = new StringBuilder();

				CSSMapsMerge.setMetaInfo(this.cssInfoManager.metaInfo);
				this.imagercList = new ArrayList<String>();
				this.themeImageList = new ArrayList<String>();
				for (int i = 0; i < screenCount; i++) {
					String typeName = typeNames[i].getName();
					CascadingStyleSheet aBaseCSS = parseXcssDataFromString2(typeName, xcss);

					if (aBaseCSS == null) {
						continue;
					}
					bMemberLoged = false;

					StringBuilder prefixWhere  = new StringBuilder();
					this.prepareWhereCSS(aBaseCSS, prefixWhere, typeName, baseLayer, stateLayer);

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

					String _browser = generateConfig.getBrowserList().get(i);
					String browser = this.browserNameChange(_browser);
					if (browser != null) {
						// Before V24 each file is named "<fileName>_<type><browser>.css" by
						// themeFileNameByBrowser under kindType 2.
						String outputPath = outputRootPath + themeFileNameByBrowser(browser, typeName);

						CascadingStyleSheet newStyleSheet = new CascadingStyleSheet();
						StringBuilder resetLayer = new StringBuilder();
						this.addCdata(newStyleSheet, browser, resetLayer);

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

				// themeName keeps whatever earlier calls set; kindType 2 skips the image scan that
				// reads it.
				boolean isSuccess = this.makeMapJS(aBaseCSS, this.themeName, outputPathJS, xcss.getVersion());
				if (!isSuccess) {
					generateResult.generateFail(outputPathJS, "Failed to generate map js file.");
					logger.error("Failed to generate map js file : " + outputPathJS);
				}

			}
		}

		return true;
	}

	/**
	 * Collects the map with isMerge false, so the image lists are emptied first, and writes it to
	 * the given path; themeName is set first because the image scan reads it.
	 */
	public boolean makeMapJS(CascadingStyleSheet aBaseCSS, String themeName, String anotherOutputRootPath, float cssVersion)
			throws StreamReadException, DatabindException, IOException, ImageReadException, CSSException, SAXException {

		OutputArgument outputArgument = new OutputArgument();
		logger.debug("makeMapJS() xcssFilePath:" + xcssPath + ", kindType:" + this.kindType + ", themeName:" + themeName);
		this.themeName = themeName;

		xcssLoadForJS(aBaseCSS, outputArgument, false, cssVersion);

		return createFileJS(outputArgument, anotherOutputRootPath, cssVersion);
	}

	/**
	 * The kindType argument is only logged; the field decides naming and image handling.
	 */
	public boolean makeMapJSForResource(CascadingStyleSheet aBaseCSS, int kindType, String themeName, String anotherOutputPathJS, float cssVersion)
			throws StreamReadException, DatabindException, IOException, ImageReadException, CSSException, SAXException {
		OutputArgument outputArgument = new OutputArgument();

		logger.debug("makeMapJSForResource() xcssFilePath:" + xcssPath + ", kindType:" + kindType + ", themeName:" + themeName);
		this.themeName = themeName;

		xcssLoadForJS(aBaseCSS, outputArgument, false,  cssVersion);

		return createFileJSForResource(anotherOutputPathJS, outputArgument, cssVersion);
	}

	/**
	 * Version 1.1 from V24 and 1.0 before; under kindType 3 from makeMergeCSS no image sizes are
	 * written.
	 */
	public boolean makeMapJSForMerge(CascadingStyleSheet aBaseCSS, String anotherOutputRootPath)
			throws StreamReadException, DatabindException, IOException, ImageReadException, CSSException, SAXException {

		OutputArgument outputArgument = new OutputArgument();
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
		// "NRE" and the deprecated runtime name give "_runtime", or null from V24 unless the
		// config is a module developer; the two version-numbered entries give their suffix only
		// before V21; four other names have fixed suffixes, and any other name gives null, which
		// every caller skips.
		if(browser.equals("NRE")) {
			if(this.generateConfig.isExceedTalrifenV24() && !this.generateConfig.isModuleDeveloper()) {
				return null;
			} else {
				return "_runtime";
			}
		} else if(browser.equals("Talrifen Browser (deprecated)")) {
			if(this.generateConfig.isExceedTalrifenV24() && !this.generateConfig.isModuleDeveloper()) {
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

	/**
	 * Writes one flattened rule if it has declarations. From V24 nothing goes to the sheet: the
	 * text goes to the state layer when the selector has "[data-", else to base, and into that
	 * layer's where buffer instead when prefixWhere holds a data-screen prefix. Before V24 the
	 * rule joins the sheet and addWhereCSS moves it into non-empty prefixWhere text.
	 */
	public boolean addCSS(CSSStyleRule newCSS, String selector, CascadingStyleSheet newStyleSheet
			, StringBuilder prefixWhere, LayerAccumulator baseLayer, LayerAccumulator stateLayer) {
		if (newCSS.getAllDeclarations().size() > 0) {
			if(generateConfig.isExceedTalrifenV24()){
				// 1) @keyframes 처리 (최상위 레벨)
				if(selector.startsWith("@keyframes")) {
					// The key text "@keyframes name" becomes the block header around the rule's
					// declarations.
					String cssText =
							selector + " {\n" +
									newCSS.getAsCSSString() + "\n" +
									"}";
					baseLayer.appendRule(cssText);
				} else {
					newCSS.addSelector(new CSSSelectorSimpleMember(selector));
					String cssText = newCSS.getAsCSSString();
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
				newCSS.addSelector(new CSSSelectorSimpleMember(selector));
				newStyleSheet.addRule(newCSS);
				this.addWhereCSS(newCSS, selector, newStyleSheet, prefixWhere);
			}
		}
		return true;
	}

	/**
	 * Writes the ltr side for rtl configs: the selector is prefixed with "* " for the runtime node
	 * name and "div" elsewhere, so ".A" becomes "* .A" or "div.A". With several target names, only
	 * selectors holding the first get the prefix. The rule always goes to the sheet, never to a
	 * layer.
	 */
	public boolean addCSS_RTL(ResultFindNode resultNode, String browser, CSSStyleRule newCSS, String selector
					, CascadingStyleSheet newStyleSheet, StringBuilder whereCSS
					, LayerAccumulator baseLayer, LayerAccumulator stateLayer
	) {
		if (newCSS.getAllDeclarations().size() > 0) {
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

	/**
	 * Adds the rule under the node's target name, if it has declarations.
	 */
	public boolean addCSS(CSSStyleRule newCSS, ResultFindNode resultNode, CascadingStyleSheet newStyleSheet) {
		if (newCSS.getAllDeclarations().size() > 0) {
			newCSS.addSelector(new CSSSelectorSimpleMember(resultNode.targetResult));
			newStyleSheet.addRule(newCSS);
		}
		return true;
	}

	/**
	 * Like the three-argument addCSS, with "div" placed directly in front of the target name.
	 */
	public boolean addCSS_RTL(CSSStyleRule newCSS, ResultFindNode resultNode, CascadingStyleSheet newStyleSheet) {
		if (newCSS.getAllDeclarations().size() > 0) {
			newCSS.addSelector(new CSSSelectorSimpleMember("div" + resultNode.targetResult));
			newStyleSheet.addRule(newCSS);
		}
		return true;
	}

	/**
	 * When whereCSS already holds a prefix, the rule is taken out of the sheet and written as text
	 * into whereCSS instead. One declaration stays on the selector line, as " .A { color:red; }";
	 * more go on separate lines indented by four spaces. Importance is appended as text.
	 */
	private void addWhereCSS(CSSStyleRule newCSS, String selector, CascadingStyleSheet newStyleSheet, StringBuilder whereCSS) {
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

				if (cssDeclarList.size() == 1) {
					whereCSS.append(" ").append(whereKey).append(":").append(whereValue).append(";");
				} else {
					whereCSS.append("\r\n");
					whereCSS.append("    ").append(whereKey).append(":").append(whereValue).append(";");
				}
			}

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

	/**
	 * Opens a ":where([data-screen = \"x\"]) {" block for screen "x" when the sheet has style
	 * rules and the type name is non-empty; suffixWhereCSS closes it. Returns null for a null
	 * sheet.
	 */
	public StringBuilder prefixWhereCSS(CascadingStyleSheet aBaseCSS, StringBuilder whereCSS, String typeName) {
		if (aBaseCSS == null) {
			return null;
		}
		ICommonsList<CSSStyleRule> xcssAllStyleRules = aBaseCSS.getAllStyleRules();
		if (xcssAllStyleRules.size() > 0 && !typeName.equals("")) {
			whereCSS.append("\r\n");
			whereCSS.append(":where([data-screen = \"").append(typeName).append("\"])");
			whereCSS.append(" {");
 		}
		return whereCSS;
	}

	/**
	 * Closes the block opened by prefixWhereCSS, only when the sheet has style rules and the
	 * buffer is non-empty.
	 */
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

	/**
	 * Prepares one screen: writes the opening ":where(...) {" into whereCSS as prefixWhereCSS
	 * does, with a line break first when the buffer already has text, and clears both layers'
	 * where buffers so each screen's where rules start fresh.
	 */
	public void prepareWhereCSS(CascadingStyleSheet aBaseCSS, StringBuilder whereCSS, String typeName
			, LayerAccumulator baseLayer, LayerAccumulator stateLayer) {

		if (aBaseCSS == null) return;

		ICommonsList<CSSStyleRule> xcssAllStyleRules = aBaseCSS.getAllStyleRules();

		if (xcssAllStyleRules.size() > 0 && !typeName.equals("")) {
			if (whereCSS.length() > 0) {
				whereCSS.append("\r\n");
			}
			whereCSS.append(":where([data-screen = \"").append(typeName).append("\"])").append(" {");
		}

		baseLayer.resetWhere();
		stateLayer.resetWhere();

		return;
	}


    /**
     * After a screen's pass, wraps each layer's where rules in the screen prefix and a closing "}"
     * and appends them to that layer's collection; with no style rules or an empty prefix nothing
     * is added.
     */
    private void loadWhereCSS(CascadingStyleSheet aBaseCSS, LayerAccumulator baseLayer, LayerAccumulator stateLayer, StringBuilder whereCSSBase, StringBuilder whereCSSState, StringBuilder prefix) {
        if (aBaseCSS == null) {
            return;
        }
        ICommonsList<CSSStyleRule> xcssAllStyleRules = aBaseCSS.getAllStyleRules();
        if (xcssAllStyleRules.size() > 0 && prefix.length() > 0) {
            if (baseLayer.hasWhereCss()) {
                whereCSSBase.append(prefix)
                          .append("\n")
                          .append(baseLayer.whereCss)
                          .append("}")
                          .append("\n");
            }
            if (stateLayer.hasWhereCss()) {
                whereCSSState.append(prefix).append("\n").append(stateLayer.whereCss).append("}").append("\n");
            }
        }
    }
    
    /**
     * Closes each layer that received anything: the collected where blocks become its last rule,
     * the layer text becomes one unknown rule added to the sheet, and its text buffers are
     * emptied. Base is added before state, so state rules follow base rules in the file.
     */
    private void applyCSSLayerRules(CascadingStyleSheet newStyleSheet, LayerAccumulator baseLayer, LayerAccumulator stateLayer, StringBuilder whereCSSBase, StringBuilder whereCSSState) {
        
        // base layer
        if (baseLayer.hasRule()) {
            if( whereCSSBase.length() > 0) {
                baseLayer.appendRule(whereCSSBase.toString());
            }
            
            newStyleSheet.addRule(baseLayer.toRule());
            baseLayer.resetCss();
        }
        
        // state layer
        if (stateLayer.hasRule()) {
            if( whereCSSState.length() > 0) {
                stateLayer.appendRule(whereCSSState.toString());
            }
            
            newStyleSheet.addRule(stateLayer.toRule());
            stateLayer.resetCss();
        }
    }

    
    public boolean cssFileCreateForResource(CascadingStyleSheet newStyleSheet,String outputPath, StringBuilder resetLayer) {
        CSSWriter aWriter = new CSSWriter (aSettings);
        aWriter.setWriteHeaderText (false);
        aWriter.setWriteFooterText (false);

        String sCSSCode = "";

        if(generateConfig.isExceedTalrifenV24())
        {
            // Even with empty reset text a " @layer reset {" block is written, holding just a tab
            // and a space.
            StringBuilder sbRLayer = makeCSSLayerString( resetLayer.toString(), LAYER_RESET);
            StringBuilder sbSLayer = makeCSSLayerString(aWriter.getCSSAsString (newStyleSheet), LAYER_BASE);
            StringBuilder sCSSStr = new StringBuilder();
            sCSSStr.append(sbRLayer).append(sbSLayer);
            StringBuilder sbKeyLayer = new StringBuilder();
            // With an app key the whole output is scoped to that class. The scope stops at direct
            // children of .TalrifenPortal.
            if (generateConfig.getAppKey() != null && !generateConfig.getAppKey().isEmpty() ){
                sbKeyLayer.append("@scope (.").append(generateConfig.getAppKey()).append(") to (.TalrifenPortal>*)")
                .append(" {\n")
                .append(sCSSStr)
                .append("\n}");
            }else{
                sbKeyLayer.append(sCSSStr);
            }
            sCSSCode = sbKeyLayer.toString();
        }
        else
        {
            sCSSCode = aWriter.getCSSAsString (newStyleSheet);
        }

        File file = new File(outputPath);
        if (SimpleFileIO.writeFile (file, sCSSCode, StandardCharsets.UTF_8).isFailure()) {
            return false;
        }

        logger.info("Successfully generated css file : "+outputPath);
        generateResult.generateSucess(outputPath);
        if(bMergeXcss)
        {
            generateResult.generateExclude(outputPath);
        }
    
        return true;
    }

    /**
     * Same as cssFileCreateForResource without the exclusion step.
     */
    public boolean cssFileCreate(CascadingStyleSheet newStyleSheet,String outputPath, StringBuilder resetLayer) {
        CSSWriter aWriter = new CSSWriter (aSettings);
        aWriter.setWriteHeaderText (false);
        aWriter.setWriteFooterText (false);

        String sCSSCode = "";

        if(generateConfig.isExceedTalrifenV24())
        {
            StringBuilder sbRLayer = makeCSSLayerString( resetLayer.toString(), LAYER_RESET);
            StringBuilder sbSLayer = makeCSSLayerString(aWriter.getCSSAsString (newStyleSheet), LAYER_BASE);
            StringBuilder sCSSStr = new StringBuilder();
            sCSSStr.append(sbRLayer).append(sbSLayer);
            StringBuilder sbKeyLayer = new StringBuilder();
            if (generateConfig.getAppKey() != null && !generateConfig.getAppKey().isEmpty() ){
                sbKeyLayer.append("@scope (.").append(generateConfig.getAppKey()).append(") to (.TalrifenPortal>*)")
                .append(" {\n")
                .append(sCSSStr)
                .append("\n}");
            }else{
                sbKeyLayer.append(sCSSStr);
            }
            sCSSCode = sbKeyLayer.toString();
        }
        else
        {
            sCSSCode = aWriter.getCSSAsString (newStyleSheet);
        }

        File file = new File(outputPath);
        if (SimpleFileIO.writeFile (file, sCSSCode, StandardCharsets.UTF_8).isFailure()) {
            return false;
        }

        logger.info("Successfully generated css file : "+outputPath);
        generateResult.generateSucess(outputPath);
    
        return true;
    }

    /**
     * Name by kindType, for screen "x" and suffix "_b": 0 gives "theme_x_b.css", 1 gives
     * "xcssrc_<fileName>_x_b.css", 2 gives "<fileName>_x_b.css", and other kinds give null. An
     * empty screen type drops "_x".
     */
    public String themeFileNameByBrowser(String browser, String typeName) {
        String editFileName = null;
        String addType = ((typeName == null || typeName.isEmpty())?"":"_"+typeName);

        if (kindType == 0) {
            editFileName = "theme" + addType +browser+ ".css";
        } else if(kindType == 1) {
            editFileName = "xcssrc_" + fileName + addType + browser + ".css";
        } else if(kindType == 2){
            editFileName = fileName + addType + browser + ".css";
        }

        return editFileName;
    }

    /**
     * Example: prefix "p", fileName "f", screen "x" and suffix "_b" give "p_f_x_b.css"; a module
     * developer gets "p_x_b.css". Empty parts are left out.
     */
    public String resourceFileNameByBrowser(String browser, String preFixName, String typeName) {
        String prefix = ((preFixName == null || preFixName.isEmpty()) ? "" : preFixName);
        String editFileName = (generateConfig.isModuleDeveloper() ? "" : "_" + fileName);// module developer does not add the fileName
        String addType = ((typeName == null || typeName.isEmpty())?"":"_"+typeName);

        return prefix + editFileName + addType + browser + ".css";
    }

    /**
     * Same parts as resourceFileNameByBrowser, with a dot before the screen type and no browser:
     * "p_f.x.map.js".
     */
    public String resourceFileName(String preFixName, String typeName) {
        String prefix = ((preFixName == null || preFixName.isEmpty()) ? "" : preFixName);
        String editFileName = (generateConfig.isModuleDeveloper() ? "" : "_" + fileName);// module developer does not add the fileName
        String addType = ((typeName == null || typeName.isEmpty())?"":"."+typeName);

        return prefix + editFileName + addType + ".map.js";
    }

    /**
     * Example: "m", "x" and "_b" give "m_x_b.css"; an empty screen type gives "m_b.css".
     */
    public String mergeFileNameByBrowser(String browser, String mergeFileName, String typeName) {
        String addType = ((typeName == null || typeName.isEmpty())?"":"_"+typeName);
        return mergeFileName + addType + browser+ ".css";
    }

    /**
     * Finds the generator CSS file entry whose name equals the browser suffix, records its
     * nodename in conversionInfoCheckBrowser and returns its defines joined, each followed by
     * CRLF. From V21 the defines are joined only for kindType 0 or less, so other kinds get "".
     * Null when no entry matches, leaving the node name as it was.
     */
    public String getGeneratorInfoCData(String browser) {
        List<CSSFile> cssFileList = generatorInfoManager.getGeneratorInfo().cssFileInfo.cssFile;
        for(int i=0;i<cssFileList.size();i++) {
            if(browser.equals(cssFileList.get(i).name)) {
                conversionInfoCheckBrowser = cssFileList.get(i).nodename;//get browser name in xcssgeneratorinfo.xml
                String cdata = "";
                List<Define> defineList = cssFileList.get(i).define;
                if(!generateConfig.isExceedTalrifenV21() || kindType <= 0) {
                    for(int defineCount = 0 ;defineCount < defineList.size(); defineCount ++) {
                        String define = defineList.get(defineCount).cdata;
                        if(define != null) {
                            cdata += define;
                        }
                        cdata += "\r\n";
                    }
                }
                return cdata;
            }
        }
        return null;
    }

    /**
     * Each condition left empty imposes nothing; every set one must hold. The value must equal
     * propertyvalue, differ from propertyvalue_not, contain propertyvalueincludedtext (a single
     * space always passes from V24) and not contain propertyvalueexcludedtext. The two component
     * conditions test the object that owns the last class.
     */
    public boolean conversionConditionCheck(Conversion conversion, String propertyKey, String propertyValue, ArrayList<SelectorInformation> nexaCSSMemberLinkList) {
        String propertyvalue = conversion.propertyvalue;
        if(propertyvalue.length() != 0 && !propertyvalue.equals(propertyValue)) {
            return false;
        }
        
        String propertyvalue_not = conversion.propertyvalue_not;
        if(propertyvalue_not.length() != 0 && propertyvalue_not.equals(propertyValue)) {
            return false;
        }
        
        String propertyvalueincludedtext = conversion.propertyvalueincludedtext;
        if(!(propertyvalueincludedtext.length() == 0 || (propertyvalueincludedtext.equals(" ") && generateConfig.isExceedTalrifenV24()) || propertyValue.contains(propertyvalueincludedtext))) {
            return false;
        }
        
        String propertyvalueexcludedtext = conversion.propertyvalueexcludedtext;
        if(propertyvalueexcludedtext.length() != 0 && propertyValue.contains(propertyvalueexcludedtext )) {
            return false;
        }
        
        String objectedittypecomponent = conversion.objectedittypecomponent;
        if(objectedittypecomponent.length() != 0) {
            // Finds the owning object: one trailing attribute is skipped, then compound classes
            // (hasParent) are passed back to the object before them. Example:
            // ".Edit.focus[status=x]" gives entries Edit, focus and the attribute, and the test
            // uses Edit.
            int membersize = nexaCSSMemberLinkList.size();
            if(nexaCSSMemberLinkList.get(membersize - 1).isAttribute) {
                membersize--;
            }
            while(nexaCSSMemberLinkList.get(membersize-1).hasParent) {
                membersize--;
            }
            SelectorInformation info = nexaCSSMemberLinkList.get(membersize-1);
            if(!IsEditTypeComponent(info, objectedittypecomponent))	
                return false;
        }
        
        String objectedittypecomponent_not = conversion.objectedittypecomponent_not;
        if(objectedittypecomponent_not.length() != 0) {
            int membersize = nexaCSSMemberLinkList.size();
            if(nexaCSSMemberLinkList.get(membersize - 1).isAttribute) {
                membersize--;
            }
            while(nexaCSSMemberLinkList.get(membersize-1).hasParent) {
                membersize--;
            }
            SelectorInformation info = nexaCSSMemberLinkList.get(membersize-1);
            if(IsEditTypeComponent(info, objectedittypecomponent_not)) {
                return false;
            }
            return true;
        }

        return true;
    }

    /**
     * Compares the comma-separated names with the object's edittypecomponent, ignoring case; the
     * names are not trimmed, so "a, b" holds " b". False without object info.
     */
    boolean IsEditTypeComponent(SelectorInformation info, String edittype)
    {
        if(info == null || info.objectInfo == null)
        {
            return false;
        }
        String[] components = edittype.split(",");
        for(String comp : components)
        {
            if(comp.equalsIgnoreCase(info.objectInfo.edittypecomponent))
                return true;
        }
        return false;

    }

    /**
     * Builds a renamed selector for each conversion selector with a non-blank target name; when
     * there are several, the last one wins. Returns null when none applies.
     */
    public String conversionSelectorChange(Conversion conversion, String propertyKey, String rtlRuleValue, ResultFindNode resultNode) {
        NodeSelectorInfo nodeSelectorInfo = generatorInfoManager.getGeneratorInfo().nodeSelectorInfo;
        
        List<ConversionSelector> conversionSelectorList = conversion.conversionSelector;
        String changeSelector = null;

        if(conversionSelectorList != null) {
            for(int i=0; i<conversionSelectorList.size(); i++) {
                ConversionSelector conversionSelector = conversionSelectorList.get(i);
                String addSelector = "";
                String nodeselector = conversionSelector.nodeselector;
                String targetname = conversionSelector.targetname;

                if(targetname != null) {
                    targetname= targetname.trim();
                    if(targetname.length() == 0) {
                        continue;
                    } else if(targetname.equals("@name")) {
                    }

                    // "@nodeselector" with "@nodeselectormap" takes, from the node selector entry
                    // for the browser (matched by its name list or "all"), the nodeselectorname of
                    // the property; "@nodeselector" with another value uses that value. A target
                    // without "@" is used literally; other "@" targets add nothing.
                    if(targetname.equals("@nodeselector")) {
                        if(nodeselector.equals("@nodeselectormap")) {
                            List<Browser> browserList = nodeSelectorInfo.browser;
                            List<NodeSelector> nodeSelector = null;

                            //find user browser nodename in xcssgeneratorinfo.xml
                            for(int browserListIndex = 0; browserListIndex < browserList.size(); browserListIndex++) {

                                // check nodename, a nodename may list several comma-separated names
                                HashSet<String> set = new HashSet<>();
                                String[] temp_name = browserList.get(browserListIndex).name.split(",");
                                for(int ii = 0; ii<temp_name.length; ii++) {
                                    set.add(temp_name[ii].trim());
                                }

                                if(set.contains(conversionInfoCheckBrowser) || browserList.get(browserListIndex).name.equals("all")) {
                                    nodeSelector = browserList.get(browserListIndex).nodeSelector;
                                    break;
                                }
                            }

                            //find conversion propertyname in xcssgeneratorinfo.xml
                            for(int count = 0; count < nodeSelector.size(); count++) {
                                NodeSelector ns = nodeSelector.get(count);
                                if(ns.propertyname.equals(propertyKey)) {
                                    addSelector = ns.nodeselectorname;
                                    break;
                                }
                            }
                        } else {
                            addSelector = nodeselector;
                        }
                    }
                    if(!targetname.contains("@"))
                        addSelector = (targetname);
    
                    String pretext = conversionSelector.pretext;
                    if(pretext != null) {
                        pretext = pretext.trim();
                        if(pretext.length() <= 0) {
                            pretext = "";
                        }
                    }
    
                    String posttext = conversionSelector.posttext;
                    if(posttext != null) {
                        posttext= posttext.trim();
                        if(posttext.length() <= 0) {
                            posttext = "";
                        }
                    }
                    
                    // With an attribute in the target, posttext goes before the first "[" and
                    // rtlRuleValue after the last part. Example with an empty pretext: target
                    // ".A[status=x]", posttext ".p", ":dir(rtl)" and added ".n" give
                    // ".A.p[status=x]:dir(rtl) .n". Without "[" the result is pretext, target,
                    // posttext, rtlRuleValue, a space and the added selector.
                    if(resultNode.targetResult.contains("[")) {
                        String[] splitData = resultNode.targetResult.split("\\[");
                        for(int index = 0; index < splitData.length; index++) {
                            if(index == 0) {
                                pretext += splitData[index] + posttext;
                            } else {
                                pretext += "["+splitData[index];
                            }
                        }
    
                        changeSelector = pretext + rtlRuleValue + " " + addSelector;
                    } else {
                        changeSelector= pretext  + resultNode.targetResult + posttext + rtlRuleValue + " " + addSelector;
                    }
    
                    String replacetargettext = conversionSelector.replacetargettext;
                    if(replacetargettext != null) {
                        replacetargettext = replacetargettext.trim();
                    }
    
                    String replacesourcetext = conversionSelector.replacesourcetext;
                    if(replacesourcetext != null) {
                        replacesourcetext = replacesourcetext.trim();
        
                        // The source text is replaced by the target text at every place in the
                        // built selector.
                        if(changeSelector.contains(replacesourcetext)) {
                            changeSelector = changeSelector.replace(replacesourcetext, replacetargettext);
                        }
                    }
                }
            }
        }

        return changeSelector;
    }
    
    /**
     * Same as the four-argument form, without an rtl value, working on the given target name.
     */
    public String conversionSelectorChange(Conversion conversion, String propertyKey, String targetResult) {
        NodeSelectorInfo nodeSelectorInfo = generatorInfoManager.getGeneratorInfo().nodeSelectorInfo;

        List<ConversionSelector> conversionSelectorList = conversion.conversionSelector;
        String changeSelector = null;

        if (conversionSelectorList != null) {
            for (int i = 0; i < conversionSelectorList.size(); i++) {
                ConversionSelector conversionSelector = conversionSelectorList.get(i);
                String addSelector = "";
                String nodeselector = conversionSelector.nodeselector;
                String targetname = conversionSelector.targetname;

                if (targetname != null) {
                    targetname= targetname.trim();
                    if (targetname.length() == 0) {
                        continue;
                    } else if (targetname.equals("@name")) {
                    }

                    if (targetname.equals("@nodeselector")) {
                        if (nodeselector.equals("@nodeselectormap")) {
                            List<Browser> browserList = nodeSelectorInfo.browser;
                            List<NodeSelector> nodeSelector = null;

                            //find user browser nodename in xcssgeneratorinfo.xml
                            for (int browserListIndex = 0; browserListIndex < browserList.size(); browserListIndex++) {

                                // check nodename, a nodename may list several comma-separated names
                                HashSet<String> set = new HashSet<>();
                                String[] temp_name = browserList.get(browserListIndex).name.split(",");
                                for (int ii = 0; ii < temp_name.length; ii++) {
                                    set.add(temp_name[ii].trim());
                                }

                                if (set.contains(conversionInfoCheckBrowser) || browserList.get(browserListIndex).name.equals("all")) {
                                    nodeSelector = browserList.get(browserListIndex).nodeSelector;
                                    break;
                                }
                            }

                            //find conversion propertyname in xcssgeneratorinfo.xml
                            for (int count = 0; count < nodeSelector.size(); count++) {
                                NodeSelector ns = nodeSelector.get(count);
                                if (ns.propertyname.equals(propertyKey)) {
                                    addSelector = ns.nodeselectorname;
                                    break;
                                }
                            }
                        } else {
                            addSelector = nodeselector;
                        }
                    }
                    if (!targetname.contains("@"))
                        addSelector = (targetname);

                    String pretext = conversionSelector.pretext;
                    if (pretext != null) {
                        pretext = pretext.trim();
                        if (pretext.length() <= 0) {
                            pretext = "";
                        }
                    }

                    String posttext = conversionSelector.posttext;
                    if (posttext != null) {
                        posttext= posttext.trim();
                        if (posttext.length() <= 0) {
                            posttext = "";
                        }
                    }

                    if (targetResult.contains("[")) {
                        String[] splitData = targetResult.split("\\[");
                        for (int index = 0; index < splitData.length; index++) {
                            if (index == 0) {
                                pretext += splitData[index] + posttext;
                            } else {
                                pretext += "["+splitData[index];
                            }
                        }

                        changeSelector = pretext + " " + addSelector;
                    } else {
                        changeSelector= pretext  + targetResult + posttext + " " + addSelector;
                    }

                    String replacetargettext = conversionSelector.replacetargettext;
                    if (replacetargettext != null) {
                        replacetargettext = replacetargettext.trim();
                    }

                    String replacesourcetext = conversionSelector.replacesourcetext;
                    if (replacesourcetext != null) {
                        replacesourcetext = replacesourcetext.trim();

                        if (changeSelector.contains(replacesourcetext)) {
                            changeSelector = changeSelector.replace(replacesourcetext, replacetargettext);
                        }
                    }
                }
            }
        }

        return changeSelector;
    }
	
	/**
	 * Converts a property by the given conversion rules and adds the resulting declarations to the CSS rule.
	 */
	public void conversionPropertyChange(Conversion conversion, HashMap<String, String> key_value, String propertyKey, String propertyValue, CSSStyleRule newCSS) {			
		// For each ConversionValue builds one declaration: the key from targetproperty
		// ("@cssgeneratepropertyname" meaning the source property), the value from targetvalue
		// with "@value" placeholders filled from the source value by property-specific rules, then
		// pre and post text, a text replacement, image path rewriting and an optional value
		// function. Empty values are not added.
		List<ConversionValue> conversionValueList = conversion.conversionValue;
		if (conversionValueList == null)
			return;
		
		for (int i = 0; i < conversionValueList.size(); i++) {
			
			ConversionValue conversionValue = conversionValueList.get(i);
			String key = "";
			
			String targetproperty = conversionValue.targetproperty ;
			if (targetproperty != null) {
				targetproperty = targetproperty.trim();
				if (targetproperty.length() > 0) {					
					if (targetproperty.equals("@cssgeneratepropertyname")) {
						key = propertyKey;
					} else {
						key = targetproperty;
					}
				}
			}
			
			String targetvalue = conversionValue.targetvalue ;
			if (targetvalue != null) {
				targetvalue = targetvalue.trim();	
				if (targetvalue.length() > 0) {					
					
					// -nexa-edge, -nexa-edge-odd enable image style
					if (propertyKey.equals("-nexa-edge") || propertyKey.equals("-nexa-edge-odd")) {
						if (targetvalue.contains("@")) {
							String[] splitData = propertyValue.split(" ");
							if (splitData.length == 3) { // image(image fillmode) fixedwidth fixedheight
								targetvalue = targetvalue.replace("@value.image", propertyValue.split(" ")[0]);
								targetvalue = targetvalue.replace("@value.fixedwidth", propertyValue.split(" ")[1]);
								targetvalue = targetvalue.replace("@value.fixedheight", propertyValue.split(" ")[2]);
							} else if (splitData.length == 1) {
								targetvalue = targetvalue.replace("@value.image", propertyValue.split(" ")[0]);
								if (key_value.containsKey(key)) {
									if (key.equals("border-image-slice")) {
										targetvalue = key_value.get("border-image-slice");
									} else if (key.equals("border-image-width")) {
										targetvalue = key_value.get("border-image-width");
									}
								}
							}							
						}
						key_value.put(key, targetvalue);
					}
					
					// -nexa-border enable border style
					if (propertyKey.equals("-nexa-border")) {
						// split on commas outside parentheses
						String[] valueList = propertyValue.split(",(?![^()]*\\))");
						if(valueList.length == 0) {
							targetvalue = targetvalue.replace("@value", valueList[0]);
						} else {
							// Side order as in CSS shorthand: one item for all sides, two for
							// top/bottom and right/left, three for top, right/left and bottom,
							// four for each side, with extras only warned about. Items keep their
							// leading spaces. Example: "1px solid red, 2px solid rgb(0,0,0)" gives
							// "1px solid red" for top and bottom.
							if(valueList.length == 1) {
								targetvalue = targetvalue.replace("@value.border-top", valueList[0]);
								targetvalue = targetvalue.replace("@value.border-right", valueList[0]);
								targetvalue = targetvalue.replace("@value.border-bottom", valueList[0]);
								targetvalue = targetvalue.replace("@value.border-left", valueList[0]);
							} else if (valueList.length == 2) {
								targetvalue = targetvalue.replace("@value.border-top", valueList[0]);
								targetvalue = targetvalue.replace("@value.border-right", valueList[1]);
								targetvalue = targetvalue.replace("@value.border-bottom", valueList[0]);
								targetvalue = targetvalue.replace("@value.border-left", valueList[1]);								
							} else if (valueList.length == 3) {
								targetvalue = targetvalue.replace("@value.border-top", valueList[0]);
								targetvalue = targetvalue.replace("@value.border-right", valueList[1]);
								targetvalue = targetvalue.replace("@value.border-bottom", valueList[2]);
								targetvalue = targetvalue.replace("@value.border-left", valueList[1]);
							} else if (valueList.length >= 4) {
								targetvalue = targetvalue.replace("@value.border-top", valueList[0]);
								targetvalue = targetvalue.replace("@value.border-right", valueList[1]);
								targetvalue = targetvalue.replace("@value.border-bottom", valueList[2]);
								targetvalue = targetvalue.replace("@value.border-left", valueList[3]);
								if (valueList.length > 4) {
									logger.warn("Property value contains too many items (" + propertyKey + " : " +propertyValue + ")");
								}
							}
						}
					}
					
					// for RTL
					if (generateConfig.isExceedTalrifenV24()) {		
						// border-radius
						if (propertyKey.equals("border-radius")) {
							// "/" separates horizontal from vertical radii; each side expands to
							// four corners, and without "/" the vertical radii equal the
							// horizontal ones. Example: "4px 8px" gives 4px, 8px, 4px, 8px for
							// both.
							String[] parts = propertyValue.split("\\s*/\\s*");
							String[] hValues = parts[0].trim().split("\\s+");
							String[] vValues = (parts.length > 1) ? parts[1].trim().split("\\s+") : hValues;
													
							String[] h = expandRadiusValues(hValues);
							String[] v = expandRadiusValues(vValues);

							targetvalue = targetvalue
					        .replace("@value.border-top-left-radius.horizontal-radius",     h[0])
					        .replace("@value.border-top-left-radius.vertical-radius",       v[0])
					        .replace("@value.border-top-right-radius.horizontal-radius",    h[1])
					        .replace("@value.border-top-right-radius.vertical-radius",      v[1])
					        .replace("@value.border-bottom-right-radius.horizontal-radius",  h[2])
					        .replace("@value.border-bottom-right-radius.vertical-radius",    v[2])
					        .replace("@value.border-bottom-left-radius.horizontal-radius",   h[3])
					        .replace("@value.border-bottom-left-radius.vertical-radius",     v[3]);
						}
						
						// -nexa-padding				
						if (propertyKey.equals("-nexa-padding")) {	
							String[] valueList = propertyValue.split(" ");
							if(valueList.length == 0) {
								targetvalue = targetvalue.replace("@value", valueList[0]);
							} else {
								// Same side order as -nexa-border, but split on single spaces.
								if(valueList.length == 1) {
									targetvalue = targetvalue.replace("@value.padding-top", valueList[0]);
									targetvalue = targetvalue.replace("@value.padding-right", valueList[0]);
									targetvalue = targetvalue.replace("@value.padding-bottom", valueList[0]);
									targetvalue = targetvalue.replace("@value.padding-left", valueList[0]);
								} else if (valueList.length == 2) {
									targetvalue = targetvalue.replace("@value.padding-top", valueList[0]);
									targetvalue = targetvalue.replace("@value.padding-right", valueList[1]);
									targetvalue = targetvalue.replace("@value.padding-bottom", valueList[0]);
									targetvalue = targetvalue.replace("@value.padding-left", valueList[1]);								
								} else if (valueList.length == 3) {
									targetvalue = targetvalue.replace("@value.padding-top", valueList[0]);
									targetvalue = targetvalue.replace("@value.padding-right", valueList[1]);
									targetvalue = targetvalue.replace("@value.padding-bottom", valueList[2]);
									targetvalue = targetvalue.replace("@value.padding-left", valueList[1]);
								} else if (valueList.length >= 4) {
									targetvalue = targetvalue.replace("@value.padding-top", valueList[0]);
									targetvalue = targetvalue.replace("@value.padding-right", valueList[1]);
									targetvalue = targetvalue.replace("@value.padding-bottom", valueList[2]);
									targetvalue = targetvalue.replace("@value.padding-left", valueList[3]);
									if (valueList.length > 4) {
										logger.warn("Property value contains too many items (" + propertyKey + " : " + propertyValue + ")");
									}
								}
							}
						}				
						
						// -nexa-icon				
						if (propertyKey.equals("-nexa-icon")) { 
							String[] valueList = propertyValue.split(" ");
							if(valueList.length == 0) {
								targetvalue = targetvalue.replace("@value", valueList[0]);
							} else {
								// Two tokens use the one size for both width and height:
								// "url(i.png) 16px" gives 16px by 16px.
								if(valueList.length == 1) { 
									targetvalue = targetvalue.replace("@value.url", valueList[0]);
								} else if (valueList.length == 2) { // If only width is input, height is also set equally
									targetvalue = targetvalue.replace("@value.url", valueList[0]);
									targetvalue = targetvalue.replace("@value.width", valueList[1]);
									targetvalue = targetvalue.replace("@value.height", valueList[1]);
								} else if (valueList.length == 3) {
									targetvalue = targetvalue.replace("@value.url", valueList[0]);
									targetvalue = targetvalue.replace("@value.width", valueList[1]);
									targetvalue = targetvalue.replace("@value.height", valueList[2]);
								}
							}	
						}
						
						// box-shadow								
						if (propertyKey.equals("box-shadow")) {		
							
							// the first px length (horizontal offset) is multiplied by the direction sign
							
							String[] temp = propertyValue.split(" ");
							int pxCount = 0;

							// Only the first length ending in "px" (skipping "inset") is wrapped,
							// and the change goes into propertyValue for the final "@value"
							// replacement. Example: "inset 2px 3px #000" becomes "inset
							// calc(var(--nexa-dir-sign) * 2px) 3px #000".
							for (int j = 0; j < temp.length; j++) {
							    if (temp[j].equals("inset")) {
							        continue;
							    }
							    if (temp[j].endsWith("px")) {
							        pxCount++;
							        if (pxCount == 1) {
							            temp[j] = "calc(var(--nexa-dir-sign) * " + temp[j] + ")";
							        }
							    }
							}
							
							propertyValue = String.join(" ", temp);
						}
						
					} // end for RTL
					
					
					// background: start color of a linear-gradient, and RTL positions
	
					if (propertyKey.equals("background") || propertyKey.equals("-nexa-background-odd")) {										
						if (propertyValue.contains("linear-gradient")) {
							String color = "";
							// values[1] is the text after the first "(", so for
							// "linear-gradient(to right, #fff 0%, #000 100%)" the direction is
							// skipped and the color found is "#fff".
							String[] values = propertyValue.split("\\(", 2);
							String[] subValues = values[1].split(","); // ex) to right, rgb(200, 200, 200,0) 0%, rgba(100, 100, 100, 0.5) 70%
							
							// The first item counts as a direction only on an exact match with one
							// of these keywords. Otherwise the first stop's first token is the
							// color, as in "linear-gradient(#fff 0%, #000 100%)" giving "#fff". A
							// color function such as rgb(...) is taken up to its closing parenthesis.
							String stop = values[1].trim();
							if (subValues[0].equals("to left") || subValues[0].equals("to right") || subValues[0].equals("to top")
									|| subValues[0].equals("to bottom") || subValues[0].equals("to left top")
									|| subValues[0].equals("to left bottom") || subValues[0].equals("to right top")
									|| subValues[0].equals("to right bottom")) {
								stop = values[1].substring(values[1].indexOf(",") + 1).trim();
							}
							color = stop.matches("[\\w-]+\\(.*") ? stop.substring(0, stop.indexOf(")") + 1) : stop.split("[ ,)]")[0];
							targetvalue = targetvalue.replace("@value.linear-gradient.startcolor-stop.color", color);
						}

						if (generateConfig.isExceedTalrifenV24()) {
							// mirror percentage positions by direction (not for linear-gradient)
							if (!propertyValue.contains("linear-gradient")) {
							    // Same calc mirroring around 50% as conversionRtlProperty, done
							    // before the keyword step.
							    String[] temp = propertyValue.split(" ");

							    for (int j = 0; j < temp.length; j++) {
							        if (temp[j].matches(PERCENT_TOKEN)) {
							            /*
							             * 50% is the axis point. Therefore, the equation is 50% + (percentage - 50%) * direction(based on RTL/LTR).
							             */
							            temp[j] = "calc(50% + (" + temp[j] + " - 50%) * var(--nexa-dir-sign))";
							            propertyValue = String.join(" ", temp);
							        }
							    }
							}
							
							// map left / right keywords to direction variables
							if (propertyValue.contains("left")) {
							    propertyValue = propertyValue.replace("left", "var(--nexa-dir-left)");
							} else if (propertyValue.contains("right")) {
							    propertyValue = propertyValue.replace("right", "var(--nexa-dir-right)");
							}

							// a no-repeat background gets a direction-based position
							if (propertyValue.endsWith("no-repeat")) {
								propertyValue += " var(--nexa-dir-left)";
							}
						} // end of RTL
						
					}
					
		            // ==========================
		            // replace @value with the property value
		            // ==========================
		            targetvalue = targetvalue.replace("@value", propertyValue);
				}
			}
							
			// Pre and post text are joined with a space: pretext "a", value "b" and posttext "c"
			// give "a b c".
			String pretext = conversionValue.pretext;
			if (pretext != null) {
				pretext = pretext.trim();
				if (pretext.length() > 0) {
					targetvalue = pretext + " " + targetvalue;
				}
			}

			String posttext = conversionValue.posttext;
			if (posttext != null) {
				posttext = posttext.trim();
				if (posttext.length() > 0) {
					targetvalue = targetvalue + " " + posttext;
				}
			}
			
			String replacetargettext = conversionValue.replacetargettext;
			if (replacetargettext != null) {
				replacetargettext = replacetargettext.trim();
			}
			
			// Applied only when the trimmed source text is non-empty and present; every occurrence
			// is replaced.
			String replacesourcetext = conversionValue.replacesourcetext;
			if (replacesourcetext != null) {
				replacesourcetext = replacesourcetext.trim();
				if (replacesourcetext.length() > 0) {
					if (targetvalue.contains(replacesourcetext)) {
						targetvalue = targetvalue.replace(replacesourcetext, replacetargettext);	
					}
				}
			}
						
			// resolve image paths and append the version
			if (targetvalue.contains("url")) {
				String version = "";
				if (targetvalue.indexOf("theme://") >= 0) {
					targetvalue = targetvalue.replace("theme://", "./");
					version = generateConfig.getThemeVersion();
				} else if (targetvalue.indexOf("imagerc::") >= 0) {
					targetvalue = targetvalue.replace("imagerc::", "./../../../_resource_/_images_/");
					version = generateConfig.getImagercVersion();
				}

				if (!version.isEmpty()) {
					int pos = targetvalue.indexOf("url(");
					int endPos1 = targetvalue.indexOf("\")", pos);
					int endPos2 = targetvalue.indexOf("')", pos);
					if (endPos1 > 0) {
						targetvalue = targetvalue.substring(0, endPos1) + version + targetvalue.substring(endPos1);
					} else if (endPos2 > 0) {
						targetvalue = targetvalue.substring(0, endPos2) + version + targetvalue.substring(endPos2);
					}
				}
			}

			
			// Only "toDecimal" changes the value, as "50%" to "0.50"; other names leave it as it
			// is.
			if (!conversionValue.valuefunction.isEmpty()) {
				targetvalue = callValueFunction(conversionValue.valuefunction, targetvalue);
			}
			
			if (!targetvalue.isEmpty()) {			
			
				// for RTL
				if (generateConfig.isExceedTalrifenV24() && rtlCssContext.isRtlProperty) {
					if ((key.equals("background") || key.equals("-nexa-background-odd")) && !rtlCssContext.ltrMatchValue.contains("linear-gradient") && !rtlCssContext.ltrMatchValue.contains("url") ) {
						targetvalue = rtlCssContext.ltrMatchValue + " " + targetvalue;
					}
				}
				
				newCSS.addDeclaration(new CSSDeclaration(key, CSSExpression.createSimple(targetvalue)));
			}	
				
			
		}
	}	
					
	/**
	 * Records one class member. The first member looks up meta info by CSS name; a later class
	 * becomes a compound child of the last entry when that is not a combinator, or, after a
	 * combinator, looks up the class named in the previous object's control list. Returns the
	 * latest object entry, or null when a lookup fails; non-class members return preInfo
	 * unchanged.
	 */
	public SelectorInformation selectMemberSave(int i, SelectorInformation preInfo, ArrayList<SelectorInformation> selectorInformationList, SelectorInformation selectorInformation, ICSSSelectorMember iCSSSelectorMember) {
		CSSSelectorSimpleMember cssSelectorSimpleMember = (CSSSelectorSimpleMember) iCSSSelectorMember;		
		
		if (cssSelectorSimpleMember.isClass()) {
			if(i == 0) { 
				selectorInformation.index = i;
				selectorInformation.isDummy = true;
				selectorInformation.isCssID = true;
				
				// getValue holds the class with its dot, so ".Button" gives "Button".
				String cssID = cssSelectorSimpleMember.getValue().split("\\.")[1];
				selectorInformation.cssID = cssID; 				
				
				selectorInformation.metaInfo = metaInfoManager.getMetaInfoByCSS(selectorInformation.cssID); 
				if (selectorInformation.metaInfo != null) {
					
					selectorInformation.objectInfo = selectorInformation.metaInfo.getObject().getObjectInfo(); // classname
					selectorInformation.controlInfo = selectorInformation.metaInfo.getObject().getControlInfo(); // control
					
					selectorInformation.isBlank = false;
					selectorInformation.isAttribute = false;
					selectorInformation.hasChild = false;
					
					selectorInformationList.add(selectorInformation);
					
					preInfo = selectorInformation;									
				} else {
					if (!bMemberLoged) {
						CSSSourceLocation loc = cssSelectorSimpleMember.getSourceLocation();
						logger.error("Unknown selector class : " + cssSelectorSimpleMember.getValue() + " : " + xcssPath + " [Line : " + loc.getFirstTokenBeginLineNumber() + "]");
					}			
					return null;
				}
			} else {
				selectorInformation.index = i;
				String cssID = cssSelectorSimpleMember.getValue().split("\\.")[1];
				selectorInformation.cssID = cssID;
				selectorInformation.isCssID = true;
				

				// The last entry decides, since members such as a pseudo-class add none. A class
				// right after another class (a compound selector) becomes a child of the last
				// entry, and no meta info is looked up for it.
				if(selectorInformationList.get(selectorInformationList.size() - 1).isBlank == false) {
					selectorInformation.index = i;
					selectorInformation.hasParent = true;
					selectorInformationList.get(selectorInformationList.size() - 1).hasChild = true; // set children / parents info to each other

					selectorInformation.isBlank = false;
					selectorInformation.isAttribute = false;
					selectorInformation.hasChild = false;
					selectorInformation.isDummy = false;
					
					selectorInformationList.add(selectorInformation);
				} else {	
					// extract classname by cssID from a metaInfo
					
					String nexaClassname = null;
					// The class is found among the previous object's controls by name, and that
					// control's classname leads to the meta info.
					if (preInfo.controlInfo != null && preInfo.controlInfo.control != null) {
						List<Control> metaInfoControlList = preInfo.controlInfo.control;
						for (int j = 0; j < metaInfoControlList.size(); j++) {
							if(metaInfoControlList.get(j).name.equals(selectorInformation.cssID)) {
								nexaClassname = metaInfoControlList.get(j).classname;
								break;
							}
						}
					}
					
					selectorInformation.metaInfo = metaInfoManager.getMetaInfoByClassname(nexaClassname);
					if (selectorInformation.metaInfo != null) {
						
						selectorInformation.objectInfo = selectorInformation.metaInfo.getObject().getObjectInfo(); // classname
						selectorInformation.controlInfo = selectorInformation.metaInfo.getObject().getControlInfo(); // control
						
						selectorInformation.isBlank = false;
						selectorInformation.isAttribute = false;
						selectorInformation.hasChild = false;
						selectorInformation.isDummy = true;
						
						selectorInformationList.add(selectorInformation);
						
						preInfo = selectorInformation;									
					} else {
						if (!bMemberLoged) {
							CSSSourceLocation loc = cssSelectorSimpleMember.getSourceLocation();
							logger.error("Unknown selector class : " + cssSelectorSimpleMember.getValue() + " : " + xcssPath + " [Line : " + loc.getFirstTokenBeginLineNumber() + "]");
						}				
						return null;
					}
				}								
			}
		}
		
		return preInfo;
	}
	
	/**
	 * Every combinator is recorded as a blank entry; its kind is not kept, so rebuilt selectors
	 * always join with a space.
	 */
	public void selectorCombinatorSave(int i, ArrayList<SelectorInformation> selectorInformationList, SelectorInformation selectorInformation, ICSSSelectorMember iCSSSelectorMember) {
		selectorInformation.index = i;
		selectorInformation.isBlank = true;
		selectorInformation.hasChild = false;
		selectorInformation.isDummy = false;
		
		selectorInformationList.add(selectorInformation);
	}
	
	/**
	 * Name and value are kept but not the operator, and rebuilt selectors always write
	 * "[name=value]".
	 */
	public void selectorAttribute(int i, ArrayList<SelectorInformation> selectorInformationList, SelectorInformation selectorInformation, ICSSSelectorMember iCSSSelectorMember) {
		CSSSelectorAttribute cssSelectorAttribute = (CSSSelectorAttribute) iCSSSelectorMember;
		
		selectorInformation.index = i;
		selectorInformation.isAttribute = true;
		selectorInformation.hasChild = false;
		selectorInformation.isDummy = false;
		
		ArrayList<String> attributeList = new ArrayList<String>();
		attributeList.add(cssSelectorAttribute.getAttrName());
		attributeList.add(cssSelectorAttribute.getAttrValue());
		
		selectorInformation.selectorAttributeList = attributeList;
		
		selectorInformationList.add(selectorInformation);
	}
	
	/**
	 * Turns selector members into entries in order, one per class, combinator and attribute; other
	 * members add nothing. Example: ".A .B[status=x]" gives A, blank, B and the attribute, each
	 * with its member index. Returns null when a class cannot be resolved or the selector does not
	 * start with a class, since preInfo is then still null.
	 */
	public ArrayList<SelectorInformation> makeLink(ICommonsList<ICSSSelectorMember> iCSSSelectorMembers) {
		SelectorInformation preInfo = null; 
		ArrayList<SelectorInformation> selectorInformationList = new ArrayList<SelectorInformation>();
		
		for (int i = 0 ; i < iCSSSelectorMembers.size() ; i++) {
			SelectorInformation selectorInformation = new SelectorInformation();
			ICSSSelectorMember iCSSSelectorMember = (ICSSSelectorMember) iCSSSelectorMembers.get(i);
			
			if (iCSSSelectorMember instanceof CSSSelectorSimpleMember) {
				preInfo = selectMemberSave(i, preInfo, selectorInformationList, selectorInformation, iCSSSelectorMember);
				if (preInfo == null) {
					return null;
				}
			} 
			if (iCSSSelectorMember instanceof ECSSSelectorCombinator) {
				selectorCombinatorSave(i, selectorInformationList, selectorInformation, iCSSSelectorMember);				
			} 
			if (iCSSSelectorMember instanceof CSSSelectorAttribute) {
				selectorAttribute(i, selectorInformationList, selectorInformation, iCSSSelectorMember);				
			}
					
		}
		
		return selectorInformationList;
	}
	
	/**
	 * Debug output only; does nothing unless debug logging is on.
	 */
	public void selectorInformationListShow(ArrayList<SelectorInformation> selectorInformation) {
		if (logger.isDebugEnabled()) {
			for (int i = 0; i < selectorInformation.size(); i++) {
				logger.debug("* index       : " + selectorInformation.get(i).index);
				logger.debug("* isDummy     : " + selectorInformation.get(i).isDummy);
				logger.debug("* isBlank     : " + selectorInformation.get(i).isBlank);
				logger.debug("* isAttribute : " + selectorInformation.get(i).isAttribute);
				logger.debug("* cssID       : " + selectorInformation.get(i).cssID);
				logger.debug("* hasParent   : " + selectorInformation.get(i).hasParent);
				logger.debug("* hasChild    : " + selectorInformation.get(i).hasChild);			
				if (selectorInformation.get(i).isAttribute == true) {
					logger.debug("* attributeList.size()    : " + selectorInformation.get(i).selectorAttributeList.size());
				}			
				if (selectorInformation.get(i).objectInfo != null) {
					logger.debug("\t objectInfo : " + selectorInformation.get(i).objectInfo.classname);	
				}
			}
		}
	}

    /**
     * visit 
     * @param selectorInformationList
     * @param point
     * @return ResultFindNode
     */
    public ResultFindNode indexSearchParentChild(ArrayList<SelectorInformation> selectorInformationList, int point) {

        // Scans left from point. The first entry that is not a combinator, compound child or
        // attribute is self; the next such entry to its left is parent, and index is set to it so
        // generatorRuleChange can resume there. Example for A, blank, B, attribute from 3: self 2,
        // parent 0. Without a self both flags are false; without a parent index is -1.
        ResultFindNode resultFindNode = new ResultFindNode();

        while (point != -1) {

            boolean childcheck = false;

            // child parse
            while (point != -1) {
                if (selectorInformationList.get(point).isBlank) {
                    point--;
                    continue;
                }

                if (selectorInformationList.get(point).hasParent) {
                    point--;
                    continue;
                }

                if (selectorInformationList.get(point).isAttribute) {
                    point--;
                    continue;
                } else {
                    resultFindNode.self_index = point;
                    resultFindNode.isSelf_selector = true;
                    resultFindNode.isParent_selector = false;
                    point--;
                    childcheck = true;
                    break;
                }
            }

            // child가 발견되지 않은경우 종료
            if (!childcheck) {
                resultFindNode.index = point;
                resultFindNode.isSelf_selector = false;
                resultFindNode.isParent_selector = false;
                break;
            }

            boolean parentcheck = false;
            // parent parse
            while (point != -1) {

                if (selectorInformationList.get(point).isBlank) {
                    point--;
                    continue;
                }

                if (selectorInformationList.get(point).hasParent) {
                    point--;
                    continue;
                }

                if (selectorInformationList.get(point).isAttribute) {
                    point--;
                } else {
                    resultFindNode.index = point;
                    resultFindNode.parent_index = point;
                    resultFindNode.isParent_selector = true;
                    parentcheck = true;
                    break;
                }
            }

            // parent가 발견되지 않은경우 root로 셋팅
            if (!parentcheck) {
                resultFindNode.index = point;
                resultFindNode.isParent_selector = false;
                break;
            }
            break;
        }
        return resultFindNode;
    }

    /**
     * not matching : 매칭되는 데이터가 없는경우 로직
     * 1. conversion xml에 해당 타겟이 정의되지 않는경우
     * 2. 컨트롤 그룹및 서브그룹 오브젝트 그룹 및 서브그룹에 대한 매칭이 일치하지 않는 경우
     *
     * @param resultFindNode
     * @param selectorInformationList
     */
    public boolean ruleNoMatching(ResultFindNode resultFindNode, ArrayList<SelectorInformation> selectorInformationList) {

        // 타겟 네임을 세팅한다.
        String targetname = "";

        // Rebuilds the full selector: classes as ".id", combinators as one space and attributes as
        // "[name=value]", so ".A .B[status=x]" comes back in that form.
        for (int visitIndex = 0; visitIndex < selectorInformationList.size(); visitIndex++) {
            if (selectorInformationList.get(visitIndex).isCssID) {
                targetname += "." + selectorInformationList.get(visitIndex).cssID;
            }
            if (selectorInformationList.get(visitIndex).isBlank) {
                targetname += " ";
            }
            if (selectorInformationList.get(visitIndex).isAttribute) {
                targetname += "[" + selectorInformationList.get(visitIndex).selectorAttributeList.get(0)
                        + "=" + selectorInformationList.get(visitIndex).selectorAttributeList.get(1) + "]";
            }
        }

        resultFindNode.targetResult = targetname;

        return true;
    }

    /**
     * 매칭된 conversion의 selector 별로 타겟네임을 만들어 결과에 추가한다.
     *
     * @param resultFindNode
     * @param conversion
     * @param selectorInformationList
     * @param isDummy
     * @return
     */
    public boolean ruleMatching(ResultFindNode resultFindNode, Conversion conversion,
            ArrayList<SelectorInformation> selectorInformationList, boolean isDummy) {
        // Builds one target name per conversion selector and appends it to targetResultList;
        // targetResult keeps the first. Placeholders: @name is self's id, @parentname the parent's
        // id, @parentid the compound class right after the parent, @csscontrolname the matching
        // control's CSS control name, and @parentpath the ids before self joined with no
        // separator.
        int parent_index = resultFindNode.parent_index;
        int self_index = resultFindNode.self_index;

        String objectsubgroup = conversion.objectsubgroup;
        
        List<ConversionSelector> conversionSelectors = conversion.conversionSelector;
        
        for (int conversionIndex = 0; conversionIndex < conversionSelectors.size(); conversionIndex++) {
            ConversionSelector conversionSelector = conversionSelectors.get(conversionIndex);

                String conversiontype = conversionSelector.conversiontype;
                String targetname = conversionSelector.targetname;
                String matching_name = selectorInformationList.get(self_index).cssID;
                String matching_parentname = selectorInformationList.get(parent_index).cssID;
                String matching_parentid = "";
                
                if(selectorInformationList.get(parent_index).hasChild){
                    matching_parentid = selectorInformationList.get(parent_index+1).cssID ;
                }

                String matching_csscontrolname = "";

                List<Control> controls = selectorInformationList.get(parent_index).controlInfo.control;

                for (int controls_index = 0; controls_index < controls.size(); controls_index++) {
                    if (controls.get(controls_index).name.equals(selectorInformationList.get(self_index).cssID)) {
                        matching_csscontrolname = metaInfoManager.getMetaInfoByClassname(controls.get(controls_index).classname).talrifenObject.objectInfo.csscontrolname;
                        break;
                    }
                }

                String matching_parentpath = "";

                for (int node_count = 0; node_count < self_index; node_count++) {
                    if (selectorInformationList.get(node_count).isBlank) {
                        continue;
                    } else {
                        matching_parentpath += selectorInformationList.get(node_count).cssID;
                    }
                }

                // predefinegroup 및 subgroup에 매핑될 링크명 세팅 
                if (objectsubgroup != null && !objectsubgroup.trim().equals("")) {
                    String[] splitData = objectsubgroup.split(",");

                    for (int splitData_index = 0; splitData_index < splitData.length; splitData_index++) {
                        if (splitData[splitData_index].equals(selectorInformationList.get(parent_index).objectInfo.subgroup)) {
                            if(matching_parentid.length()>0){
                                targetname = " .@name@parentname.@name@parentname@parentid";
                            }
                            break;
                        }
                    }
                }

                // conversion rule type 별 타겟네임 처리
                if (conversiontype.equals("none")) {

                    for (int visitIndex = 0; visitIndex < selectorInformationList.size(); visitIndex++) {
                        if (selectorInformationList.get(visitIndex).isCssID) {
                            targetname += "." + selectorInformationList.get(visitIndex).cssID;
                        }
                        if (selectorInformationList.get(visitIndex).isBlank) {
                            targetname += " ";
                        }
                    }
                } else if (conversiontype.equals("self")) {
                    String buf = "";

                    for (int temp = 0; temp < self_index; temp++) {
                        if (selectorInformationList.get(temp) == null) {
                            break;
                        }
                        if (selectorInformationList.get(temp).isBlank) {
                            buf += " ";
                        } else {
                            buf += "." + selectorInformationList.get(temp).cssID;
                        }
                    }

                    targetname = buf + targetname;

                } else if (conversiontype.equals("all")) {
                }

                // When a control subgroup matched (isDummy), ".dummy" is appended once per class
                // entry from index 1 up to self; with several selectors, only the last gets them.
                if (conversionSelectors.size() == 1) {
                    if (isDummy) {
                        int count = 0;
                        for (int temp = 1; temp < self_index + 1; temp++) {
                            if (selectorInformationList.get(temp).isCssID) {
                                count++;
                            }
                        }
                        for (int tmp = 0; tmp < count; tmp++) {
                            targetname += ".dummy";
                        }
                    }
                } else if (conversionSelectors.size() > 1) {
                    if (conversionIndex == conversionSelectors.size() - 1) {
                        if (isDummy) {
                            int count = 0;
                            for (int temp = 1; temp < self_index + 1; temp++) {
                                if (selectorInformationList.get(temp).isCssID) {
                                    count++;
                                }
                            }
                            for (int tmp = 0; tmp < count; tmp++) {
                                targetname += ".dummy";
                            }
                        }
                    }
                }

                // A non-blank template gets the entries after self appended; a blank one is
                // replaced by the full selector.
                if (!conversionSelector.targetname.trim().equals("")) {

                    for (int temp = self_index + 1; temp < selectorInformationList.size(); temp++) {
                        if (selectorInformationList.get(temp) == null) {
                            break;
                        }

                        if (selectorInformationList.get(temp).isBlank) {
                            targetname += " ";
                        } else if (selectorInformationList.get(temp).isAttribute) {
                            targetname += "[" + selectorInformationList.get(temp).selectorAttributeList.get(0) + "="
                                    + selectorInformationList.get(temp).selectorAttributeList.get(1) + "]";
                        } else {
                            targetname += "." + selectorInformationList.get(temp).cssID;
                        }
                    }
                } else {
                    targetname = "";
                    for (int visitIndex = 0; visitIndex < selectorInformationList.size(); visitIndex++) {
                        if (selectorInformationList.get(visitIndex).isCssID) {
                            targetname += "." + selectorInformationList.get(visitIndex).cssID;
                        }
                        if (selectorInformationList.get(visitIndex).isBlank) {
                            targetname += " ";
                        }
                        if (selectorInformationList.get(visitIndex).isAttribute) {
                            targetname += "[" + selectorInformationList.get(visitIndex).selectorAttributeList.get(0)
                                    + "=" + selectorInformationList.get(visitIndex).selectorAttributeList.get(1) + "]";
                        }
                    }
                }

                // Example: template ".@parentname .@name" with type "all", parent "A", self "B"
                // and nothing after self gives ".A .B".
                targetname = targetname.replace("@name", matching_name);
                targetname = targetname.replace("@parentname", matching_parentname);
                targetname = targetname.replace("@parentid", matching_parentid);
                targetname = targetname.replace("@csscontrolname", matching_csscontrolname);
                targetname = targetname.replace("@parentpath", matching_parentpath);

                if (resultFindNode.targetResult == null) {
                    resultFindNode.targetResult = targetname;
                    resultFindNode.targetResultList = new ArrayList<>();
                    resultFindNode.targetResultList.add(targetname);
                    resultFindNode.targetResultListSize++;
                } else {
                    resultFindNode.targetResultList.add(targetname);
                    resultFindNode.targetResultListSize++;
                }
            }
        return true;
    }
    
    /**
     * 조건에 의해 타겟네임 컨버전
     *
     * @param resultFindNode
     * @param selectorInformationList
     * @param conversions
     * @return
     */
    public boolean ruleCheckChange(ResultFindNode resultFindNode,
            ArrayList<SelectorInformation> selectorInformationList, List<Conversion> conversions) {

        /**
         * 조건에 의해 분기처리 flag
         */
        boolean isMatching = false;
        // Takes the first conversion whose set filters all hold: objectsubgroup (a comma list) and
        // objectgroup against the parent's object info, controlgroup and controlsubgroup against
        // the parent's control named like self. A conversion with no filters matches at once. The
        // match goes to ruleMatching; with none, ruleNoMatching sets the full selector and false
        // is returned.
        boolean isChange = false;
        boolean isDummy = false;
        /**
         * parent 및 self node index
         */
        int parent_index = resultFindNode.parent_index;
        int self_index = resultFindNode.self_index;

        for (int conversionIndex = 0; conversionIndex < conversions.size(); conversionIndex++) {
            Conversion conversion = conversions.get(conversionIndex);

            String objectgroup = conversion.objectgroup;
            String objectsubgroup = conversion.objectsubgroup;
            String controlsubgroup = conversion.controlsubgroup;
            String controlgroup = conversion.controlgroup;

            ArrayList<Boolean> checkList = new ArrayList<>();

            if (objectsubgroup != null && !objectsubgroup.trim().equals("")) {
                boolean check = false;
                String[] splitData = objectsubgroup.split(",");
                for (int i = 0; i < splitData.length; i++) {
                    if (splitData[i].equals(selectorInformationList.get(parent_index).objectInfo.subgroup)) {
                        check = true;
                        break;
                    }
                }
                if (check) {
                    checkList.add(true);
                } else {
                    checkList.add(false);
                }
            }

            if (objectgroup != null && !objectgroup.trim().equals("")) {
                if (objectgroup.equals(selectorInformationList.get(parent_index).objectInfo.group)) {
                    checkList.add(true);
                } else {
                    checkList.add(false);
                }
            }

            // A control filter adds no check when the parent has no control with self's name, so
            // it does not block the match.
            if (controlgroup != null && !controlgroup.trim().equals("")) {
                List<Control> controls = selectorInformationList.get(parent_index).controlInfo.control;
                for (int i = 0; i < controls.size(); i++) {
                    if (controls.get(i).name.equals(selectorInformationList.get(self_index).cssID)) {
                        if (controlgroup.equals(controls.get(i).group)) {
                            checkList.add(true);
                        } else {
                            checkList.add(false);
                        }
                    }
                }
            }

            if (controlsubgroup != null && !controlsubgroup.trim().equals("")) {
                List<Control> controls = selectorInformationList.get(parent_index).controlInfo.control;
                for (int i = 0; i < controls.size(); i++) {
                    if (controls.get(i).name.equals(selectorInformationList.get(self_index).cssID)) {
                        if (controlsubgroup.equals(controls.get(i).subgroup)) {
                            isDummy = true;
                            checkList.add(true);
                        } else {
                            checkList.add(false);
                        }
                        break;
                    }
                }
            }

            int rule_check = 0;
            for (int i = 0; i < checkList.size(); i++) {
                if (!checkList.get(i)) {
                    rule_check++;
                }
            }

            // A single failing check rules the conversion out.
            if (rule_check == 0) {
                isMatching = true;
                isChange = ruleMatching(resultFindNode, conversion, selectorInformationList, isDummy);
                break;
            }
        }

        if (isChange) {
            return true;
        }

        if (!isMatching) {
            logger.debug("rule no matching");
            ruleNoMatching(resultFindNode, selectorInformationList);
        }

        return false;
    }

    /**
     * grid 처리추가
     *
     * @param selectorInformation
     * @param resultFindNode
     */
    public void gridCheckChange(ArrayList<SelectorInformation> selectorInformation, ResultFindNode resultFindNode) {
        
        //_runtime은 thru
        if(conversionInfoCheckBrowser.equals("_runtime")){
            return;
        }
        //선언은 Grid 로 들어옴
        if(!selectorInformation.get(0).cssID.equals("Grid")){
            return;
        }
        

        // Applies only to non-runtime node names and selectors whose first class is Grid. With
        // more than one object class, targetResult is rebuilt from the whole selector, and a
        // compound class after a combinator gets ".dummy" once per dummy entry before it. Example:
        // ".Grid .Cell.sel" gives ".Grid .Cell.sel.dummy".
        int childcheck = 0;
        for (int idx = 0; idx < selectorInformation.size(); idx++) {

           if (selectorInformation.get(idx).isCssID && !selectorInformation.get(idx).hasParent) {
                childcheck++;
            }
        }
        
        //child 가 1개인경우는 thru
        if(childcheck == 1){
            return;
        }

        String result = "";
        boolean blankCheck = false;
        for (int idx = 0; idx < selectorInformation.size(); idx++) {

            SelectorInformation information = selectorInformation.get(idx);

            if (information.isCssID) {
                result += ".";
                result += information.cssID;

                if (information.hasParent) {
                    if (blankCheck) {
                        int count = 0;
                        for (int temp = 1; temp < information.index; temp++) {
                            if (selectorInformation.get(temp).isDummy) {
                                count++;
                            }
                        }
                        for (int temp = 0; temp < count; temp++) {
                            result += ".dummy";
                        }
                    }

                }

            }

            if (information.isBlank) {
                result += " ";
                blankCheck = true;
            }
            if (information.isAttribute) {
                result += "[";
                result += information.selectorAttributeList.get(0);
                result += "=";
                result += information.selectorAttributeList.get(1);
                result += "]";
            }

        }
        resultFindNode.targetResult = result;

    }

    /**
     * status check
     *
     * @param selectorInformation
     * @param resultFindNode
     * @param conversionSelectors
     */
    public void statusCheckChange(ArrayList<SelectorInformation> selectorInformation, ResultFindNode resultFindNode,
            List<ConversionSelector> conversionSelectors) {

        // Runs only when the selector ends in an attribute. A "pretext" selector puts its target
        // name in front of targetResult and, when there are several, of every listed target: "p "
        // and ".A[status=x]" give "p .A[status=x]". An "all" selector replaces its source text by
        // its target text when the source is non-empty.
        SelectorInformation information = selectorInformation.get(selectorInformation.size() - 1);

        if (information != null && information.isAttribute) {
            for (int idx = 0; idx < conversionSelectors.size(); idx++) {

                ConversionSelector selector = conversionSelectors.get(idx);

                if (selector != null) {

                    if ("pretext".equals(selector.conversiontype)) {
                        String targetName = selector.targetname;
                        resultFindNode.targetResult = targetName + resultFindNode.targetResult;

                        if (resultFindNode.targetResultListSize > 1) {
                            for (int i = 0; i < resultFindNode.targetResultList.size(); i++) {
                                resultFindNode.targetResultList.set(i, targetName + resultFindNode.targetResultList.get(i));
                            }
                        }

                    } else if ("all".equals(selector.conversiontype)) {
                        String sourceText = selector.replacesourcetext;
                        String targetText = selector.replacetargettext;

                        if (!sourceText.isEmpty()) {

                            resultFindNode.targetResult = resultFindNode.targetResult.replace(sourceText, targetText);

                            if (resultFindNode.targetResultListSize > 1) {
                                for (int i = 0; i < resultFindNode.targetResultList.size(); i++) {
                                    resultFindNode.targetResultList.set(i,
                                            resultFindNode.targetResultList.get(i).replace(sourceText, targetText));
                                }
                            }
                        }

                    }
                }
            }
        } 
    }

    /**
     * GeneratorInfoManager에서 브라우저 정보에 해당하는 conversion 목록을 가져온다.
     *
     * @return
     */
    public List<Conversion> getGeneratorConverions() {
        // Conversions for the current browser node name, so addCdata must already have run for the
        // browser.
        List<Conversion> conversions = generatorInfoManager.getConversion(conversionInfoCheckBrowser);
        return conversions;
    }
    
    /**
     * Json 타입변환 at creating conversion_js
     *
     * @param outputArgument
     * @return strJson
     * @throws JsonProcessingException
     */
    public String objectToString(OutputArgument outputArgument) throws JsonProcessingException {
        // Serializes the nested map in rootX into the text used for the #{CSS_MAPS} placeholder.
        StringBuffer strJson = new StringBuffer();
        CSSMapsSerializer.serialize(outputArgument.rootX, 3, strJson);
        return strJson.toString();
    }

    /**
     * getMapjsString
     * @param jsonstr
     * @param outputArgument
     * @param xCSSVersion
     * @return
     * @throws IOException
     * @throws SAXException
     */
    public String getMapjsString(String jsonstr, OutputArgument outputArgument, float xCSSVersion) throws IOException,
            SAXException {
        // Fills the template: each placeholder in the array is found once and replaced, with the
        // text between copied. The placeholders must appear in the template in array order, and
        // one at position 0 is not replaced. Example:
        // "a#{CSS_MAPS}b#{CSS_OPTIONS_STATUSMAP}c#{CSS_IMAGES}d" gives
        // "a<map>b<status>c<images>d".
        String cssMaps = "";

        if (jsonstr != null) {
            cssMaps = jsonstr;
        }

        // For v24 the version is forced to 1.1, as xcssLoadForJS does for the map entries.
        if (generateConfig.isExceedTalrifenV24()) {
            xCSSVersion = 1.1f;
        }

        String templateFrame = conversionTemplateFrame(xCSSVersion);

        String statusMap = getStatusMap(outputArgument);

        StringBuffer cssImagesArguemt = new StringBuffer();
        cssImagesArguemt.setLength(0);
        
        // Service output (kind 2) gets no image section.
        if(kindType != 2) {
            getCssImagesArgument(cssImagesArguemt, xCSSVersion);
        }
        
        StringBuilder result = new StringBuilder();
				
        String[][] replaceValue;
        if(generateConfig.isExceedTalrifenV24()) {
            // From V24 the predefine map, the constants and names, and the auto-select info are
            // filled as well.
            String[][] value = {{"#{PREDEFINES_MAP}", predefineMapJs.toString()},
                                {"#{CSS_VARIABLES}", predefineObject.toString() + predefineNames.toString()},
                                {"#{CSS_MAPS}", cssMaps},
                                {"#{CSS_OPTIONS_STATUSMAP}", statusMap},
                                {"#{CSS_IMAGES}", cssImagesArguemt.toString()},
                                {"#{PREDEFINES_AUTOSELECT}", predefineAutoSelect.toString()}
                                };
            replaceValue = value;
        } else {
            String[][] value = {{"#{CSS_MAPS}", cssMaps},
                                {"#{CSS_OPTIONS_STATUSMAP}", statusMap},
                                {"#{CSS_IMAGES}", cssImagesArguemt.toString()}
                                };
            replaceValue = value;
        }

		int copyPos=0;
		for(int i=0; i<replaceValue.length; i++) {
			int findIndex = templateFrame.indexOf(replaceValue[i][0]);
			if(findIndex>0) {
				result.append(templateFrame.substring(copyPos, findIndex));
				result.append(replaceValue[i][1]);
				copyPos = findIndex + replaceValue[i][0].length();
			}
		}
		if(templateFrame.length()>copyPos) result.append(templateFrame.substring(copyPos));
		
		return result.toString();
    }

    /**
     * Template javascript frame
     * @param xCSSVersion
     * @return
     */
    private String conversionTemplateFrame(float xCSSVersion ) {
        
        // For version 1.0 and below the template is cut back: the environment parameters and the
        // predefine, variable and auto-select sections are removed, and the image call becomes
        // imgcache assignments. Each replacement needs the exact CRLF and tab text, or it changes
        // nothing.
        String convFramejs = frameMapjs;
        
        if(!(xCSSVersion > 1)) {//1-0 처리
             convFramejs = convFramejs.replace("talrifen, system, trace, environment, application", "");
             convFramejs = convFramejs.replace("environment.", "talrifen.");
             convFramejs = convFramejs.replace("\r\n" + 
                     "\t\ttalrifen._setCSSPredefineMaps (\r\n" + 
                     "\t\t{\r\n" + 
                     "\t\t\t#{PREDEFINES_MAP}\r\n" + 
                     "\t\t}\r\n" + 
                     "\t\t);\r\n" + 
                     "\r\n", "");
             convFramejs = convFramejs.replace("\t\t#{CSS_VARIABLES}", "");
             convFramejs = convFramejs.replace("\t\ttalrifen._updateImageCacheMaps (\r\n" + 
                     "\t\t#{CSS_IMAGES}\r\n" + 
                     "\t\t);",
                     "\t\tvar imgcache = talrifen._getImageCacheMaps();\r\n" + 
                             "\t\t#{CSS_IMAGES}"
                     );
             convFramejs = convFramejs.replace("\t\ttalrifen._setCSSPredefineGroupAutoSelectInfo (\r\n" + 
                     "\t\t#{PREDEFINES_AUTOSELECT}\r\n" + 
                     "\t\t);", "");
         }
        
        return convFramejs;
    }

    /**
     * Lists the theme folder under the source path; when it cannot be listed, a warning is logged,
     * null returned and the buffer stays empty. Only kindType 0 writes sizes; other kinds add at
     * most a line break.
     */
    public StringBuffer getCssImagesArgument(StringBuffer cssImagesArguemt, float xCSSVersion) throws IOException,
            SAXException {
       
        String imagePath = generateConfig.getSourcePath() + File.separator + 
                "_resource_" + File.separator + 
                "_theme_" + File.separator + themeName;
        
        File path = new File(imagePath);
        
        File[] fileList = path.listFiles();
        
        if(null == fileList) {
            logger.warn("There is not Image Path : " + imagePath);
            return null;
        }
        
        if(kindType == 0) {
            for(int i  = 0 ; i < fileList.length ; i++) {
                // Files found on disk are written with their real sizes and removed from
                // themeImageList, so the theme entries written next are references without a file,
                // at 0 by 0.
                appendCacheImages(fileList[i], null,cssImagesArguemt, xCSSVersion);
            }

            if(generateConfig.isExceedTalrifenV24() && xCSSVersion > 1) {
                for(int i = 0 ; i<themeImageList.size() ; i++) {
                    if(cssImagesArguemt.length() > 0) {
                        cssImagesArguemt.append(",").append("\r\n");
                    }

                    cssImagesArguemt.append("\t\t\t[\"" + themeImageList.get(i) + "\", 0, 0]");
                }
                
                for(int i = 0 ; i<imagercList.size() ; i++) {
                    appendResourceImages(imagercList.get(i), cssImagesArguemt, xCSSVersion);
                }

                // From V24 with version above 1 the entries form an array, "[\n" to "\n\t\t]";
                // otherwise they are imgcache assignment lines.
                cssImagesArguemt.insert(0, "[\n");
                cssImagesArguemt.append("\n\t\t]");
            } else {
                for(int i =0 ; i<themeImageList.size() ; i++) {
                    cssImagesArguemt.append("\r\n").append("\t\t");

                    cssImagesArguemt.append("imgcache[talrifen._getImageLocation(" +
                                        "\"" + themeImageList.get(i) + "\")] = { width:0, height:0 };");
                }
                
                for(int i = 0 ; i<imagercList.size() ; i++) {
                    cssImagesArguemt.append("\r\n").append("\t\t");
                    appendResourceImages(imagercList.get(i), cssImagesArguemt, xCSSVersion);
                }
            }
        } else {
            if(cssImagesArguemt.length() > 0) {
                cssImagesArguemt.append("\r\n");
            }
        }
        
        return cssImagesArguemt;
    }
    
    /**
     * Always has includeStatusMap; adds hasListViewExpandStatus when an expand bar status selector
     * was seen, applyMarkupValidation from generator version 1.3, and includeTableCellClass from
     * V24 when a TableLayout class was seen. Items are joined by a comma, CRLF and three tabs.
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
		
		// beforeIndentation puts each brace on its own line and indentation re-indents the lines
		// starting at two tabs.
		String beforeIndentation = beforeIndentation(cssMapArgument);
		String cssMap = indentation(beforeIndentation);
		
		String fix_6 = ",";
		
		String statusMap = "\n\t\t{"
				+ "\n\t\t\t\"includeStatusMap\" : true";

		// Same flags as getStatusMap, without includeTableCellClass.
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
		
		// Images are scanned for every kind but service; a theme folder that cannot be listed
		// makes the method return null.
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
					
					appendCacheImages(fList[i], null, cssImagesArguemt, 0f);
				}
				
				
	    		for (int i = 0; i < imagercList.size(); i++) {
	    			String imagerc = imagercList.get(i);
	    			
	    			// "imagerc::a/b.png" gives "a/b.png", resolved to
	    			// <source>/_resource_/_images_/a/b.png. Missing files are skipped, svg sizes
	    			// come from attributes and others from their first image; read errors are
	    			// ignored.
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
			// A file found on disk is removed from the references, so getCssImagesArgument does
			// not write it again with size 0.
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
     * Used for svg sizes kept as text, and checks only V24; width and height are written exactly
     * as given.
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
    
    /**
     * Resolves "imagerc::a/b.png" to <source>/_resource_/_images_/a/b.png. A missing file is
     * written with size 0 by 0; an existing one uses svg attributes or its first image, and read
     * errors are ignored.
     */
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
			appendImageCacheString(cssImagesArguemt, imageRc, 0, 0, xCSSVersion);
		}
    }
    
    /**
     * Reads the root width and height attributes. A value ending in a digit is taken as is;
     * otherwise it must end in "px", which is stripped, so "24px" gives "24" while "50%" or "2em"
     * is rejected. Both must parse as numbers above zero; any rejection is only logged.
     */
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
    
	/**
	 * Puts each "};", "{", "},", "}" and ");" on its own line; the alternation tries "};" before
	 * "}" so it stays whole. Example: "a{b}" becomes "a\n{\nb\n}\n".
	 */
	public String beforeIndentation(String buffer) {

		StringBuffer stringBuffer = new StringBuffer();

		Matcher matcher = Pattern.compile("(\\};|\\{|\\},|\\}|\\);)").matcher(buffer);
		while (matcher.find()) {
			matcher.appendReplacement(stringBuffer, "\n$1\n");
		}

		matcher.appendTail(stringBuffer);

		return stringBuffer.toString();
	}

	/**
	 * Re-indents: line breaks are normalized, blank lines dropped, and depth starts at 2. A line
	 * with "}" is printed one tab less and a line with "{" deepens the lines after it. Example:
	 * "{", "x", "}" get two, three and two tabs. Each line is emitted after a "\n".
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
    
    /**
     * Serializes the map, fills the template and writes it as UTF-8, replacing any existing file;
     * false only when no text was built. Success is recorded in generateResult.
     */
    public boolean createFileJS(OutputArgument outputArgument, String outputPath, float cssVersion) throws ImageReadException, IOException, SAXException {
        BufferedWriter writer;
        
        String jsonString = objectToString(outputArgument);
        
        String resultMapJs = getMapjsString(jsonString, outputArgument, cssVersion);
        
        if(resultMapJs == null) {
        	logger.warn("createFileJS : resultMapJs is null");
        	return false;
        }

        writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(outputPath), StandardCharsets.UTF_8));
        
        try {
            writer.write(resultMapJs);
        } finally {
            writer.close();
        }
        
        logger.info("Successfully generated map.js file : " + outputPath);        
        generateResult.generateSucess(outputPath);
        
        return true;
    }
    
	/**
	 * Like createFileJS, but also excludes the file when bMergeXcss is set.
	 */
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

		try {
			writer.write(resultMapJs);
		} finally {
			writer.close();
		}
		
		logger.info("Successfully generated map.js file : " + outputPath);
		generateResult.generateSucess(outputPath);
		
		if (bMergeXcss) {
			generateResult.generateExclude(outputPath);
		}
		
		return true;
	}
    /**
     * Same steps as createFileJS.
     */
    public boolean createFileJSForMerge(OutputArgument outputArgument, String outputPath, float xcssVersion) throws ImageReadException, IOException, SAXException {
        BufferedWriter writer;
        String jsonString = objectToString(outputArgument);

        String resultMapJs = getMapjsString(jsonString, outputArgument, xcssVersion);
        
        if(resultMapJs == null) {
        	logger.warn("resultMapJs is null");
        	return false;
        }
        
        writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(outputPath), StandardCharsets.UTF_8));
        
        try {
            writer.write(resultMapJs);
        } finally {
            writer.close();
        }
        
        logger.info("Successfully generated map.js file : " + outputPath);        
        generateResult.generateSucess(outputPath);
        
        return true;
    }

    
    /**
     * Index of the first member from start whose CSS text equals one of names ignoring case, or
     * -1.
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
     * Sets statusMapCheck when a selector has ".ListViewBandExpandBarControl" followed later by a
     * userstatus expand or collapse attribute, or ".ListView", ".body", ".expandbar" and that
     * attribute in this order; other members in between are passed over.
     */
    public void statusMapCheck(ICommonsList<ICSSSelectorMember> iCSSSelectorMembers, OutputArgument outputArgument) {
    	
		int idx = containSelector(0, new String[]{".ListViewBandExpandBarControl"}, iCSSSelectorMembers);
		
		if(idx >= 0){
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
    
    
	/**
	 * Builds the map for one parsed sheet: each selector of each rule with declarations goes
	 * through makeSimpleNode and makeMap, then every declaration value is scanned for image
	 * references. Always returns true; makeMap throws for unsupported attribute sets.
	 */
	public boolean xcssLoadForJS(CascadingStyleSheet aBaseCSS, OutputArgument outputArgument, boolean isMerge,
			float xcssVersion) throws CSSException {
		
		// Both lists are reset on every call except a screen-merge one, which adds to the lists
		// that its V24 maker emptied before the first screen section.
		if(imagercList == null){
			imagercList = new ArrayList<String>();
		} else if (!isMerge) {
			imagercList.clear();
		}
		
		if(themeImageList == null){
			themeImageList = new ArrayList<String>();
		} else if (!isMerge) {
			themeImageList.clear();
		}
		
		// From V24 the map is always built as version 1.1.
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
	 * Drops one leading and one trailing quote of either kind, matching or not: "'a\"" gives "a".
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

	/**
	 * Variant that parses the text itself, always empties the image lists and does not expand
	 * predefines before scanning; null text returns true without work.
	 */
	public boolean xcssLoadForJS(String xcssString, OutputArgument outputArgument, float xCSSVersion) throws CSSException {
		ArrayList<SelectorInformation> selectorInformation = null;

		if(xcssString == null)
			return true;

		if(imagercList == null)
		   imagercList = new ArrayList<String>();
		else
		   imagercList.clear();

		if(themeImageList == null)
		   themeImageList = new ArrayList<String>();
		else
		   themeImageList.clear();

		if(generateConfig.isExceedTalrifenV24()) {
			xCSSVersion = 1.1F;
		}

		StringBuffer message = new StringBuffer();


		CustomICSSParseErrorHandler handler1 = new CustomICSSParseErrorHandler(message);
		CustomICSSParseExceptionCallback handler2 = new CustomICSSParseExceptionCallback(message);

		CascadingStyleSheet aBaseCSS = CSSReader.readFromStringReader(xcssString, new CSSReaderSettings().setCSSVersion(s_eVersion).setCustomErrorHandler(handler1).setCustomExceptionHandler(handler2).setBrowserCompliantMode(true));
		if(aBaseCSS == null) {
			logger.error("Fail to css read : \"" + xcssPathFile +  "\"");

			throw new CSSException(message.toString());
		}

		if(message.length() > 0) {
			logger.warn("CSS parse error : " + xcssPathFile + "(" + message.toString() + ")");
		}

		ICommonsList<CSSStyleRule> allStyleRules = aBaseCSS.getAllStyleRules();
		ICommonsList<CSSSelector> cssSelectors;

        for (CSSStyleRule iCSSStyleRule : allStyleRules) {
            ICommonsList<CSSDeclaration> cssDeclarations = iCSSStyleRule.getAllDeclarations();
            cssSelectors = iCSSStyleRule.getAllSelectors();
            if (cssDeclarations.size() == 0) {
                continue;
            }
            for (CSSSelector cssSelector : cssSelectors) {
                ICommonsList<ICSSSelectorMember> iCSSSelectorMembers = cssSelector.getAllMembers();
                selectorInformation = makeSimpleNode(iCSSSelectorMembers);
                if (selectorInformation == null) {
                    continue;
                }

                makeMap(selectorInformation, cssDeclarations, outputArgument, false, xCSSVersion);

                if (!outputArgument.statusMapCheck) {
                	statusMapCheck(iCSSSelectorMembers, outputArgument);
                }
            }
            for (CSSDeclaration cssDeclaration : cssDeclarations) {
                cssDeclaration.getProperty();
                String propertyValue = cssDeclaration.getExpression().getAsCSSString(aSettings) + (cssDeclaration.isImportant() ? " !important" : "");
                Pattern p = Pattern.compile("\\((.*?)\\)");
                Matcher m = p.matcher(propertyValue);

                while (m.find()) {
                    String value = m.group(1);
                    if(value.contains("imagerc")){
                        value = trimQuote(value);
                        if (!imagercList.contains(value)) {
                        	imagercList.add(value);
                        }
                    }
                    else if(value.contains("theme:")){
                        value = trimQuote(value);
                        if (!themeImageList.contains(value)) {
                        	themeImageList.add(value);
                        }
                    }
                }

            }

        }
        return true;
	}


	/**
	 * Builds a key path from the selector read right to left and stores the mapped properties at
	 * its end. Object classes add their id, compound classes "class" and their id, combinators
	 * "parent", then "self" and the state: the attribute value, "status_userstatus" for those two,
	 * or "enabled". Example: ".A .B[status=x]" gives B, parent, A, self, x.
	 */
	public void makeMap(ArrayList<SelectorInformation> selectorInformationList, ICommonsList<CSSDeclaration> cssDeclarations, OutputArgument outputArgument, boolean isMerge, float xcssVersion) throws CSSException {
		int count = selectorInformationList.size();
		boolean isAttribute = false;
		String attributevlaue = null;
		String attributekey = null;
		ArrayList<String> jsonList = new ArrayList<String>();
		ArrayList<Integer> indexList = new ArrayList<Integer>();
		HashMap<String, String> attributeMap = new HashMap<String, String>();



		for(int index = count -1; index != -1; index--)	{
			SelectorInformation selectorInfo = selectorInformationList.get(index);
			// head List Object name Push
			if(selectorInfo.isCssID) {
				// Compound classes are gathered until their object is reached, then written as
				// "class" and id pairs after the object's id.
				if(selectorInfo.hasParent) {
					// Class 하위 parent 확인	indexList add
					indexList.add(index);
				}
				else {
		               // parent 확인후 Class 아래 all Push
					jsonList.add(selectorInfo.cssID);
					if(indexList.size() > 0) {
						for(int class_count = indexList.get(0); class_count > index; class_count--) {
							jsonList.add("class");
							SelectorInformation xCSSMemberLinkClass = selectorInformationList.get(class_count);
							if(xCSSMemberLinkClass.isCssID) {
								jsonList.add(xCSSMemberLinkClass.cssID);
							}
						}
					}
					indexList.clear();
				}

				//TableLayout selector 확인을 위해 추가
				if(generateConfig.isExceedTalrifenV24() && !outputArgument.isIncludeTableCell() ) {
					if(    "TableLayoutVerticalLine".equals(selectorInfo.cssID)
					    || "TableLayoutHorizontalLine".equals(selectorInfo.cssID)
					    || "TableLayoutCell".equals(selectorInfo.cssID)) {

						outputArgument.includeTableCell = true;
					}
				}
			}
			if(selectorInfo.isBlank)
				jsonList.add("parent");


			if(selectorInfo.isAttribute) {
			    isAttribute = true;
			    attributekey = selectorInfo.selectorAttributeList.get(0);
				attributevlaue = selectorInfo.selectorAttributeList.get(1);
				attributeMap.put(attributekey, attributevlaue);
			}
		}
		jsonList.add("self");

		// Two attributes must be status and userstatus: values x and y give "x_y". Any other set
		// of two or more attributes throws CSSException.
		if(isAttribute) {

			int attrCnt = attributeMap.size();
	        if( attrCnt == 1) {
	        	jsonList.add(attributevlaue);
	        }
	        else if( attrCnt == 2) {
	        	String statusValue = attributeMap.get("status");
	        	String userstatusValue = attributeMap.get("userstatus");
	        	if(statusValue == null || userstatusValue == null) {
	        		logger.error("Loaded attribute map : " + attributeMap);

	        		throw new CSSException(attributeMap.toString());
	        	}
	        	attributevlaue = statusValue + "_" + userstatusValue;
	        	jsonList.add(attributevlaue);
	        }
	        else {
	        	logger.error("Loaded attribute map : " + attributeMap);

	        	throw new CSSException(attributeMap.toString());
	        }
		}
		else {
			jsonList.add("enabled"); // add last enabled
		}




		int defineCnt = 0;
		HashMap<String, Object> mapParentPoint = null;
		ArrayList<Object> listParentPoint = null;

		for(int i = 0; i < jsonList.size(); i++) {
			HashMap<String, Object> mapNode = new HashMap<String, Object>();
			ArrayList<Object> arrayNode = new ArrayList<Object>();
			String key = jsonList.get(i);

			// A "class" key leads to a list of single-key maps, and the next key is found in or
			// added to that list. Example: ".A.c .B" gives B, parent, A, class: [{c: {...}}],
			// self, enabled.
			if(key.equals("class")) {
				if(mapParentPoint.containsKey(key)) {
					arrayNode = (ArrayList<Object>) mapParentPoint.get(key);
					listParentPoint = arrayNode;
				}
				else {
					mapParentPoint.put(key, arrayNode);
					listParentPoint = arrayNode;
				}
			   continue;
			}

			// The first key is a root entry of rootX, shared by every rule whose path starts with
			// the same object.
			if(i == 0) {
				if(outputArgument.rootX.containsKey(key)) {
					mapParentPoint = (HashMap<String, Object>) outputArgument.rootX.get(key);
				}
				else {
					outputArgument.rootX.put(key, mapNode);
					mapParentPoint = mapNode;
				}
			}
			else {
				if(listParentPoint != null) {
					boolean check = false;
					for(int ii = 0; ii < listParentPoint.size(); ii++) {
						HashMap<String, Object> temp = (HashMap<String, Object>) listParentPoint.get(ii);
						if(temp.containsKey(key)) {
							mapParentPoint = (HashMap<String, Object>) temp.get(key);
							listParentPoint = null;
							check = true;
							break;
						}
					}

					if(!check) {
						listParentPoint.add(mapNode);
						mapNode.put(key, new HashMap<String, Object>());
						mapParentPoint = (HashMap<String, Object>) mapNode.get(key);
						listParentPoint = null;
					}
					continue;
				}

				if(mapParentPoint.containsKey(key)) {
					mapParentPoint = (HashMap<String, Object>) mapParentPoint.get(key);
				}
				else {
					mapParentPoint.put(key, mapNode);
					mapParentPoint = mapNode;
				}
				continue;
			}
		}

		// An earlier rule with the same selector may already hold "--root" keys in this map, so the
		// counter goes on after them.
		while(mapParentPoint.containsKey("--root" + defineCnt)) {
			defineCnt++;
		}

		CSSPropertyGenInfo propertyInfo = new CSSPropertyGenInfo();

		ArrayList<CSSPropertyType> cssPropertyTypeList = (ArrayList<CSSPropertyType>) cssInfoManager.metaInfo.cssInfo.CSSPropertyTypeInfo.cssPropertyType;
		// Only properties listed in the CSS property types are mapped, using the first matching
		// type. For "@value" the value becomes quoted text; otherwise an object call such as
		// talrifen.Color("red") before V24, or Color("red") plus the env parameter from V24.
		for (CSSDeclaration cssDeclaration : cssDeclarations) {
			for (int i = 0; i < cssPropertyTypeList.size(); i++) {
				if (cssPropertyTypeList.get(i).name.equals(cssDeclaration.getProperty())) {

					String propertyValue = null;

					propertyInfo.init();

					// @value시 사용
					if(cssPropertyTypeList.get(i).cssmapobjectname.equals("@value")){
					 	propertyValue = cssDeclaration.getExpression().getAsCSSString(aSettings) + (cssDeclaration.isImportant() ? " !important" : "");

					 	if(generateConfig.isExceedTalrifenV24() && xcssVersion > 1.0F) {
					 		propertyInfo.setName(cssPropertyTypeList.get(i).cssmappropertyname);
					 		propertyInfo.setObjecName(cssPropertyTypeList.get(i).cssmapobjectname);
					 		propertyInfo.setValue(propertyValue);
					 		propertyInfo.setMap(true);

					 		// valiable check and Push value
							propertyValue = getPredefineInfo(propertyInfo);

							// A root variable is getter text from getPredefineInfo and is stored
							// without quotes.
							if(!propertyInfo.isRootVariable())
							   propertyValue = "\"" + propertyValue +  "\"";

							if(isMerge) {
								// Merge output is passed through the string expansion once more;
								// an empty value becomes undefined.
								String value =  propertyValue.isEmpty()	 ? "undefined" : "" + propertyValue + "";
								propertyValue = "" + getPredefineInfo(value) + "";
							}
					 	}
					 	else
					 		propertyValue = "\"" + getPredefineInfo(propertyValue) + "\"";
					}
					else if(!cssPropertyTypeList.get(i).cssmappropertyname.equals("")){
						String changeValue = null;
						propertyInfo.setShorthand(cssDeclaration.getExpression().getMemberCount() > 1);

						propertyValue = cssDeclaration.getExpression().getAsCSSString(aSettings) + (cssDeclaration.isImportant() ? " !important" : "");

					 	if( generateConfig.isExceedTalrifenV24() && xcssVersion > 1.0F) {
					 		propertyInfo.setValue(propertyValue);
					 		propertyInfo.setName(cssPropertyTypeList.get(i).cssmappropertyname);
					 		propertyInfo.setObjecName(cssPropertyTypeList.get(i).cssmapobjectname.replace("talrifen.", ""));
					 		propertyInfo.setMap(true);

					 		// valiable check and Push value
							propertyValue = getPredefineInfo(propertyInfo);

							// escape double quotes
							if(!propertyValue.isEmpty() && !propertyInfo.isRootVariable() && propertyValue.contains("\""))
								propertyValue = propertyValue.replace("\"", "\\\"");
							if(!propertyInfo.isRootVariable()) {
								if(isMerge) {
									String value = (propertyValue.isEmpty()) ? "undefined" : "\"" + propertyValue + "\"" + propertyInfo.getEnvParam();
									propertyValue = propertyInfo.getObjectName() + "(" + value + ")";
								} else {
								propertyValue = propertyInfo.getObjectName() + "(" + "\"" +  propertyValue +  "\"" + propertyInfo.getEnvParam() + ")";
								}
							}
					 	}
					 	else {
					 		propertyValue = getPredefineInfo(propertyValue);
					 		// escape double quotes
							if(!propertyValue.isEmpty() && propertyValue.contains("\""))
								propertyValue = propertyValue.replace("\"", "\\\"");
					 		propertyValue = cssPropertyTypeList.get(i).cssmapobjectname + "(" + "\"" +  propertyValue +  "\")";
					 	}
					}
					if(cssPropertyTypeList.get(i).cssmappropertyname != null && !cssPropertyTypeList.get(i).cssmappropertyname.equals("") && !propertyValue.isEmpty()) {

						// From V24 merge output and root variables go under "--rootN" keys, merge
						// values as "name:value"; other values go under the mapped name. Before
						// V24 a later rule's value replaces an earlier one of the same name.
						if(generateConfig.isExceedTalrifenV24()) {
							// Merge output and root variables go under sequential "--root" keys,
							// which avoids overwriting a property of the same name.
							if(isMerge) {
								propertyValue = cssPropertyTypeList.get(i).cssmappropertyname + ":" + propertyValue;
								mapParentPoint.put("--root" + defineCnt, propertyValue);
								defineCnt++;
							}
							else if(!propertyInfo.isRootVariable())
								mapParentPoint.put(cssPropertyTypeList.get(i).cssmappropertyname, propertyValue);
							else {
								mapParentPoint.put("--root" + defineCnt, propertyValue);
								defineCnt++;
							}
						}
						else
							mapParentPoint.put(cssPropertyTypeList.get(i).cssmappropertyname, propertyValue);
					}
					break;
				}
			}
		}
	}




	public void show_selector_text(ArrayList<SelectorInformation> selectorInformation) {
		String selector = "";
		for(int i = 0; i < selectorInformation.size(); i++) {
			if(selectorInformation.get(i).isCssID)
				selector = selector + "." + selectorInformation.get(i).cssID;
			if(selectorInformation.get(i).isBlank)
				selector = selector + " ";
			if(selectorInformation.get(i).isAttribute)
				selector = selector + "[" + selectorInformation.get(i).selectorAttributeList.get(0) + "=" + selectorInformation.get(i).selectorAttributeList.get(1) + "]";
		}
	}

	/**
	 * Like makeLink, for the map pass, except that a class after a combinator that is not in the
	 * previous object's controls is kept without meta info instead of rejecting the selector.
	 * Unknown first classes and selectors not starting with a class still give null.
	 */
	public ArrayList<SelectorInformation> makeSimpleNode( ICommonsList<ICSSSelectorMember> iCSSSelectorMembers) {
		SelectorInformation preLink = null;
		ArrayList<SelectorInformation> nexaCSSLinkList = new ArrayList<SelectorInformation>();
		for (int i = 0 ; i < iCSSSelectorMembers.size(); i++) {
			SelectorInformation xCSSLink = new SelectorInformation();
			ICSSSelectorMember iCSSSelectorMember = iCSSSelectorMembers.get(i);

			if(iCSSSelectorMember instanceof CSSSelectorSimpleMember) {
				CSSSelectorSimpleMember cssSelectorSimpleMember = (CSSSelectorSimpleMember) iCSSSelectorMember;

				if(cssSelectorSimpleMember.isClass()) {
					if(i == 0) {
						xCSSLink.index = i;
						xCSSLink.isDummy = true;
						xCSSLink.cssID = cssSelectorSimpleMember.getValue().split("\\.")[1];
						xCSSLink.isCssID = true;

						xCSSLink.metaInfo = metaInfoManager.getMetaInfoByCSS(xCSSLink.cssID);
						if(xCSSLink.metaInfo == null) {

							if(!bMemberLoged) {
							   CSSSourceLocation loc = cssSelectorSimpleMember.getSourceLocation();
							   logger.error("Unknown selector class : " + cssSelectorSimpleMember.getValue() + " : " + xcssPath + " [Line : " + loc.getFirstTokenBeginLineNumber() + "]");
							}
							return null;
						}

						xCSSLink.objectInfo = xCSSLink.metaInfo.getObject().getObjectInfo();
						xCSSLink.controlInfo = xCSSLink.metaInfo.getObject().getControlInfo();

						xCSSLink.isBlank = false;
						xCSSLink.isAttribute = false;
						xCSSLink.hasChild = false;
						nexaCSSLinkList.add(xCSSLink);
						preLink = xCSSLink;
					}
					else { // middle
						// A selector that does not start with a class is rejected, as makeLink does.
						if(preLink == null) {
							return null;
						}
						xCSSLink.index = i;
						// get id Member
						xCSSLink.cssID = cssSelectorSimpleMember.getValue().split("\\.")[1];
						xCSSLink.isCssID = true;

						// The last entry decides, since members such as a pseudo-class add none.
						if(!nexaCSSLinkList.get(nexaCSSLinkList.size() - 1).isBlank) {
							xCSSLink.index = i;
							xCSSLink.hasParent = true; // class tree check
							nexaCSSLinkList.get(nexaCSSLinkList.size() - 1).hasChild = true;
							xCSSLink.isBlank = false;
							xCSSLink.isAttribute = false;
							xCSSLink.hasChild = false;
							xCSSLink.isDummy = false;
							nexaCSSLinkList.add(xCSSLink);
						}
						else {
							// resolve the xml class of the control from the preceding selector

							String nexaClassname = null;
							if(preLink.controlInfo != null) {
								if(preLink.controlInfo.control != null) {
									List<Control> metaInfoControlList = preLink.controlInfo.control;
									for(int j = 0; j < metaInfoControlList.size(); j++) {
										if(metaInfoControlList.get(j).name.equals(xCSSLink.cssID)) {
											nexaClassname = metaInfoControlList.get(j).classname; // xml class
											break;
										}
									}
								}
							}

							if(nexaClassname != null && !nexaClassname.isEmpty()) {
								xCSSLink.metaInfo = metaInfoManager.getMetaInfoByClassname(nexaClassname);
								if(xCSSLink.metaInfo == null) {
									if(!bMemberLoged) {
									   CSSSourceLocation loc = cssSelectorSimpleMember.getSourceLocation();
									   logger.error("Unknown selector class : " + cssSelectorSimpleMember.getValue() + " : " + xcssPath + " [Line : " + loc.getFirstTokenBeginLineNumber() + "]");
								   }

									return null;
								}

								xCSSLink.objectInfo = xCSSLink.metaInfo.getObject().getObjectInfo();
								xCSSLink.controlInfo = xCSSLink.metaInfo.getObject().getControlInfo();
							}

							xCSSLink.isBlank = false;
							xCSSLink.isAttribute = false;
							xCSSLink.hasChild = false;
							xCSSLink.isDummy = true;
							nexaCSSLinkList.add(xCSSLink);
							preLink = xCSSLink;

						}

					}
				}
			}

			if(iCSSSelectorMember instanceof ECSSSelectorCombinator) {
				xCSSLink.index = i;
				xCSSLink.isBlank = true;
				xCSSLink.hasChild = false;
				xCSSLink.isDummy = false;
				nexaCSSLinkList.add(xCSSLink);
			}
			if(iCSSSelectorMember instanceof CSSSelectorAttribute) {
				CSSSelectorAttribute cssSelectorAttribute = (CSSSelectorAttribute) iCSSSelectorMember;

				xCSSLink.index = i;
				xCSSLink.isAttribute = true;
				xCSSLink.hasChild = false;
				xCSSLink.isDummy = false;
				ArrayList<String> attributeList = new ArrayList<String>();
				attributeList.add(cssSelectorAttribute.getAttrName());
				attributeList.add(cssSelectorAttribute.getAttrValue());
				xCSSLink.selectorAttributeList = attributeList;
				nexaCSSLinkList.add(xCSSLink);
			}
		}
		return nexaCSSLinkList;
	}

	public void setThemeName(String themeName) {
		this.themeName = themeName;
	}

	/**
	 * A new list built from the set, in the set's iteration order.
	 */
	public ArrayList<String> getThemeName() {
		// HashSet to ArrayList
		return new ArrayList<String>(this.themeSet);
	}

	/**
	 * Stores the absolute form of the path as the config's target path.
	 */
	public void setOutputPath(String outputPath) {
		generateConfig.setTargetPath(Paths.get(outputPath).toFile().getAbsolutePath());
	}

	public List<String> getBrowerList() {
		return generateConfig.getBrowserList();
	}


	public void setBrowserList(ArrayList<String> browserList) {
		generateConfig.setBrowserList(browserList);
	}

	public Predefines getPredefines() {
		return predefines;
	}


	public void setPredefines(Predefines predefines) {
		this.predefines = predefines;
	}


	public int getKindType() {
		return kindType;
	}
	public void setKindType(int kindType) {
        this.kindType = kindType;
    }

    /**
     * Replaces each "-nexa-define(id)" by the predefine value, ignoring a leading "--" on the id.
     * A missing or self-referring id is removed with one neighbouring space. The search restarts
     * after each step, so values using other predefines expand too. Example: "1px solid
     * -nexa-define(--main)" with main "red" gives "1px solid red", or "1px solid" when main is
     * missing.
     */
    public String getPredefineInfo(String propValue) {
		if (predefines == null || propValue.isEmpty()) return propValue;

		String value = propValue;
        
        int start = value.indexOf(xcssPredefine);
		while (start >= 0) {
			int end = value.indexOf(')', start + defineStrLen);
			// Without a closing parenthesis the rest stays unexpanded.
			if (end < 0) {
				logger.error("Expected ')' : " + value);
				break;
			}
			String predefStr = value.substring(start, end + 1); // -nexa-define(aaaabbb)
			String predefId = value.substring(start + defineStrLen, end);
			
			if (predefId.startsWith("--")) predefId = predefId.substring(2);
			
			String predefVal = predefines.getPredefineValue(predefId);
			if (predefVal != null && refersTo(predefId, predefVal, predefines::getPredefineValue, new HashSet<>())) {
				logger.error("Predefine refers to itself : " + predefId);
				predefVal = null;
			}
			
			if (predefVal == null) {
				logger.warn("Cannot find predefine : " + predefId);
				
				if (start == 0) { // first
					if (value.length() > predefStr.length() && value.charAt(predefStr.length()) == ' ') {
						value = value.replace(predefStr + " " , "");
					}
					else {
						value = value.replace(predefStr , "");
					}
				}
				else { // contained 
					if (value.charAt(start - 1) == ' ') {
						value = value.replace(" " + predefStr, "");
					}
					else {
						value = value.replace(predefStr , "");
					}
					
				}
			}
			else {
				// String.replace changes every occurrence of the same reference at once.
				value = value.replace(predefStr, predefVal);
				
			}
			start = value.indexOf(xcssPredefine);
		}

		return value;
	}
	
	// True when the value leads back to the id through the predefines that it uses, directly or
	// through others. Such a predefine is dropped, because expanding it would never end.
	private boolean refersTo(String id, String value, Function<String, String> lookup, HashSet<String> seen) {
		// Example: a uses "-nexa-define(b)" and b uses "-nexa-define(a)"; checking a finds b,
		// looks it up, finds a and returns true. seen keeps any name from being looked up twice.
		int start = value.indexOf(xcssPredefine);
		while (start >= 0) {
			int end = value.indexOf(')', start + defineStrLen);
			if (end < 0) return false;
			String refId = value.substring(start + defineStrLen, end);
			if (refId.startsWith("--")) refId = refId.substring(2);
			if (refId.equals(id)) return true;
			String refVal = seen.add(refId) ? lookup.apply(refId) : null;
			if (refVal != null && refersTo(id, refVal, lookup, seen)) return true;
			start = value.indexOf(xcssPredefine, end);
		}
		return false;
	}

	/**
	 * Same expansion as the string overload, but values are looked up with the property as
	 * context, and map root variables are turned into getter text at the end.
	 */
	private String getPredefineInfo(CSSPropertyGenInfo property) {
		String value = property.getValue();
		if (predefines == null || value.isEmpty()) return value;
        
        int start = value.indexOf(xcssPredefine);
		while (start >= 0) {
			int end = value.indexOf(')', start + defineStrLen);
			if (end < 0) {
				logger.error("Expected ')' : " + value);
				break;
			}
			String predefStr = value.substring(start, end + 1); // -nexa-define(aaaabbb)
			String predefId = value.substring(start + defineStrLen, end);
			
			if (predefId.startsWith("--")) predefId = predefId.substring(2);
			
			String predefVal = predefines.getPredefineValue(predefId, property);
			if (predefVal != null && refersTo(predefId, predefVal, id -> predefines.getPredefineValue(id, property), new HashSet<>())) {
				logger.error("Predefine refers to itself : " + predefId);
				predefVal = null;
			}
			if (predefVal == null) {
				logger.warn("Cannot find predefine : " + predefId);
				
				if (start == 0) { // first
					if (value.length() > predefStr.length() && value.charAt(predefStr.length()) == ' ') {
						value = value.replace(predefStr + " " , "");
					}
					else {
						value = value.replace(predefStr , "");
					}
				}
				else { // contained 
					if (value.charAt(start - 1) == ' ') {
						value = value.replace(" " + predefStr, "");
					}
					else {
						value = value.replace(predefStr , "");
					}
					
				}
			}
			else {
				// A shorthand root variable in map mode gets its predefine value as "${value}"
				// inside the quoted getter argument.
				if (property.isMap() && property.isRootVariable() && property.isShorthand()) {
					predefVal = "${" + predefVal + "}";
				}
				value = value.replace(predefStr, predefVal);
				
			}
			start = value.indexOf(xcssPredefine);
		}
		
		// Turns the value into getter source text. For name "color", object "talrifen.Color" and
		// value "x", this gives "get color() { return talrifen.Color(x) }". With "@value" it gives
		// "get color() { return x }". Shorthand values are passed as ('x').
		if (property.isMap() && property.isRootVariable()) {
			String prefix = "get " + property.getName() + "() { return ";
			if ("@value".equals(property.getObjectName())) {
				if (property.isShorthand()) {
					value = prefix + "('" + value + "') }";
				}
				else {
					value = prefix + value + " }";
				}
			}
			else {
				prefix += property.getObjectName();
				if (property.isShorthand()) {
					value = prefix + "('" + value + "') }";
				}
				else {
					value = prefix + "(" + value + ") }";
				}
			}
		}

		return value;
	}
	
	public GeneratorInfoManager getGeneratorInfoManager() {
		return generatorInfoManager;
	}

	/**
	 * Applies the named value function; only toDecimal is known, and other names return the value
	 * unchanged.
	 */
	private String callValueFunction(String function, String value) {

		if (valueFunctionToDecimal.equals(function)) {
			return toDecimal(value);
		}
		return value;
	}

	/**
	 * Removes every "%" and divides by 100, keeping two decimals: "125%" gives "1.25" and "5"
	 * gives "0.05". Text that does not parse is logged and returned unchanged.
	 */
	private String toDecimal(String value) {

		if (value == null || value.isEmpty()) {
			return value;
		}
		String newValue = value.replace("%", "");
		double dbValue;
		try {
			dbValue = Double.parseDouble(newValue) / 100;
		} catch (Exception e) {
			logger.error("Can not parse by number : " + newValue);
			return value;
		}
		return String.format("%.2f", dbValue);
	}

	/**
	 * Empties or creates the four predefine buffers and fills them from predefines; with null they
	 * stay empty, so the template's predefine placeholders get empty text. predefineObject is left
	 * to setPredefineObjects.
	 */
	public void setPredefineValues(Predefines predefines) {
		if (predefineCss == null) {
			predefineCss = new StringBuffer();
		}
		else {
			predefineCss.delete(0, predefineCss.length());
		}
		if (predefineMapJs == null) {
            predefineMapJs = new StringBuffer();
        }
        else {
            predefineMapJs.delete(0, predefineMapJs.length());
        }
		
		if (predefineNames == null) {
            predefineNames = new StringBuffer();
        }
        else {
            predefineNames.delete(0, predefineNames.length());
        }
		
		if (predefineAutoSelect == null) {
            predefineAutoSelect = new StringBuffer();
        }
        else {
            predefineAutoSelect.delete(0, predefineAutoSelect.length());
        }
		
		if (predefines == null) return;
		predefines.getCssVariables(predefineCss, predefineMapJs, predefineNames, predefineAutoSelect);
	}

	/**
	 * Rebuilds the constants text for the map template: one const per distinct "talrifen." object
	 * name, then bindings for getCSSPredefineValue and getScreenCSSMapValue.
	 */
	public void setPredefineObjects() {
		if (predefineObject == null) {
			predefineObject = new StringBuffer();
		}
		else {
			predefineObject.delete(0, predefineObject.length());
		}
		List<CSSPropertyType> propertyTypes = cssInfoManager.metaInfo.cssInfo.CSSPropertyTypeInfo.cssPropertyType;
		List<String> nameList = new ArrayList<>();
		for (CSSPropertyType type : propertyTypes) {
			String objName = type.getCssmapobjectname();
			// Only distinct "talrifen." object names become constants. For example, "talrifen.Color"
			// yields "const Color = talrifen.Color".
			if (objName.startsWith("@") || !objName.startsWith("talrifen.")) continue;
			String varName = objName.replace("talrifen.", "");
			if (nameList.contains(varName)) continue;
			nameList.add(varName);
			if (predefineObject.length() > 0) {
				predefineObject.append("\n\t\t");
			}
			predefineObject.append("const " + varName);
			predefineObject.append(" = " + objName);
		}
		
		predefineObject.append("\n");
		predefineObject.append("\n\t\tconst getCSSPredefineValue = environment._getCSSPredefineValue.bind(environment);");
		predefineObject.append("\n\t\tconst getScreenCSSMapValue = environment._getScreenCSSMapValue.bind(environment);");
		predefineObject.append("\n");
	}
	
	private class LayerAccumulator {
		private final String layerName;
		private StringBuilder css = new StringBuilder();
		private StringBuilder cssLevel1 = new StringBuilder();
		private StringBuilder cssLevel2 = new StringBuilder();
		private StringBuilder cssLevel3 = new StringBuilder();
		private StringBuilder cssLevel4 = new StringBuilder();
		private StringBuilder whereCss = new StringBuilder();
		/**
		 * Set by either append method; applyCSSLayerRules writes only layers where it is true.
		 */
		private boolean hasCss = false;
		private boolean hasWhereCss = false;
		
		private int layerType = 0;
		
		LayerAccumulator(String layerName, int type) {
		    this.layerType = type;
			this.layerName = layerName;
			// The block header is written at once; toRule adds the closing " }".
			css.append("@layer ").append(layerName).append(" {\n");
		}
		
		/**
		 * Each line of the rule text gets a tab. For state, the first line decides the level: two
		 * or more "[data-" give level 4, "=disabled]" level 3, "[data-userstatus" level 2,
		 * anything else level 1. Example: ".A[data-status=disabled]" lands in level 3, after level
		 * 1 and 2 rules.
		 */
		void appendRule(String cssRule) {
			String[] cssRules = cssRule.split("\\r?\\n");
			if (this.layerType == 0) {
				for (String line : cssRules) {
					css.append("\t").append(line).append("\n");
				}
				css.append("\n");
			}
			else if (this.layerType == 1) {
				boolean checkSelector = false;
				StringBuilder cssLevel = null;
				for (String line : cssRules) {
					if (!checkSelector) {
						checkSelector = true;
				
						int count = 0;
						int index = 0;
						while ((index = line.indexOf("[data-", index)) != -1) {
							count++;
							index += 6;
						}
				
						if (count >= 2) {
							cssLevel = cssLevel4;
						}
						else if (line.indexOf("=disabled]") > 0) {
							cssLevel = cssLevel3;
						}
						else if (line.indexOf("[data-userstatus") > 0) {
							cssLevel = cssLevel2;
						}
						else {
							cssLevel = cssLevel1;
						}
					}
					cssLevel.append("\t").append(line).append("\n");
				}
				cssLevel.append("\n");
			}
			hasCss = true;
		}

		/**
		 * Lines get a single leading space, and both flags are set, so the layer is written even
		 * when it holds only where rules.
		 */
		void appendWhereRule(String cssRule) {
			for (String line : cssRule.split("\\r?\\n")) {
				whereCss.append(" ").append(line).append("\n");
			}
			whereCss.append("\n");
			hasWhereCss = true;
			hasCss = true;
		}
		
		/**
		 * Called per screen by prepareWhereCSS; hasCss is left as it is.
		 */
		void resetWhere() {
			hasWhereCss = false;
			if (whereCss.length() > 0) {
				whereCss.setLength(0);
			}
		}

		/**
		 * Empties every text buffer, the header line included; the flags stay.
		 */
		void resetCss() {
			if (css.length() > 0) {
				css.setLength(0);
			}
			if (cssLevel1.length() > 0) {
                cssLevel1.setLength(0);
            }
			if (cssLevel2.length() > 0) {
                cssLevel2.setLength(0);
            }
			if (cssLevel3.length() > 0) {
                cssLevel3.setLength(0);
            }
			if (cssLevel4.length() > 0) {
                cssLevel4.setLength(0);
            }
		}		
		
		boolean hasRule() {
			return hasCss;
		}

		boolean hasWhereCss() {
			return hasWhereCss;
		}
		
		/**
		 * For state, the four levels are appended in order before the closing brace.
		 */
		CSSUnknownRule toRule() {
		    if (this.layerType == 1) {
		        css.append(cssLevel1.toString());
                css.append(cssLevel2.toString());
                css.append(cssLevel3.toString());
                css.append(cssLevel4.toString());
		    }

			css.append(" }\n");
			return new CSSUnknownRule(css.toString());
		}
	}

	/**
	 * Layer keys for formatByLayer; formatNormalLayer also searches the text for the base and
	 * state headers.
	 */
	final String LAYER_RESET = "@layer reset";
	final String LAYER_BASE = "@layer base";
	final String LAYER_STATE = "@layer state";
		
	private StringBuilder makeCSSLayerString(String css, String layer) {
		// ① } {} 형태 제거
		css = css.replaceAll("(?s)\\}\\s*\\{\\}", "}");
		String result = css;

		// ② :where(...) {…} 뒤에 오는 } 를 다음 줄로 내리고 들여쓰기
		result = result.replaceAll("(?s)(:where\\([^\\)]*\\)\\s*\\{.*?\\})\\s*(\\})", "$1\n\t$2");

		// ③ } 다음 줄에 @layer 있으면 빈 줄 강제 삽입
		result = result.replaceAll("\\}\\s*\\n\\s*(@layer)", "}\n\n$1");

		return formatByLayer(result, layer);
	}

	/**
	 * Only the reset key is wrapped; any other text is adjusted in place.
	 */
	private StringBuilder formatByLayer(String css, String layer) {
		if (LAYER_RESET.equals(layer)) {
			return formatResetLayer(css);
		}
		return formatNormalLayer(css);
	}

	private StringBuilder formatResetLayer(String css) {
		StringBuilder indented = new StringBuilder();
		for (String line : css.split("\\r?\\n")) {
			indented.append("\t").append(line).append("\n");
		}
		if (indented.length() > 0) {
			indented.setLength(indented.length() - 1);
		}
		return new StringBuilder()
				.append(" @layer reset {").append("\n")
				.append(indented).append(" ").append("\n")
				.append(" }").append("\n")
				.append("\n");
	}

	private StringBuilder formatNormalLayer(String css) {
		StringBuilder sb = new StringBuilder(css.length() + 64);
		sb.append(css);

		// ❶ 공백 없으면 삽입
		insertLeadingSpace(sb, LAYER_BASE);
		insertLeadingSpace(sb, LAYER_STATE);

		// ❷ predefineCss
		if (predefineCss != null) {
			String target = LAYER_BASE + " {\n";
			int index = sb.indexOf(target);
			if (index != -1) {
				sb.insert(index + target.length(), predefineCss);
			}
		}

		// ❸ 마지막 } 앞에 공백 삽입
		int lastBraceIndex = sb.lastIndexOf("}");
		if (lastBraceIndex != -1) {
			sb.insert(lastBraceIndex, ' ');
		}

		return sb;
	}

	/**
	 * keyword 앞에 공백이 없으면 삽입
	 */
	private void insertLeadingSpace(StringBuilder sb, String keyword) {
		// A space is inserted only where the keyword starts the text or follows a non-space
		// character; the index then moves past the inserted space before the next search.
		int index = sb.indexOf(keyword);
		while (index != -1) {
			// 공백 없는 경우만 삽입
			if (index == 0 || sb.charAt(index - 1) != ' ') {
				sb.insert(index, ' ');
				index++; // 삽입 후 keyword 위치 보정
			}
			index = sb.indexOf(keyword, index + keyword.length());
		}
	}

	/**
	 * selector 변경 : from 을 포함한 selector 블록은 from 을 빼고 to(...) 로 감싸서 출력
	 */
	private String replacementSelector(String css, String layerName, String from, String to) {
		// Walks the text as flat "selector { body }" pairs, each cut at the next "{" and the next
		// "}", so nested blocks are not recognized. Selectors containing from are rewrapped by
		// buildWrappedBlock; for the base layer other selectors get a leading tab. Text without a
		// complete pair is copied as is.
		StringBuilder output = new StringBuilder();
		int i = 0;
		int len = css.length();

		while (i < len) {
			// selector 시작 탐색
			int braceOpen = css.indexOf('{', i);
			if (braceOpen == -1) {
				output.append(css.substring(i));
				break;
			}

			String selectorPart = css.substring(i, braceOpen).trim();

			// } 찾기
			int braceClose = css.indexOf('}', braceOpen);
			if (braceClose == -1) {
				output.append(css.substring(i));
				break;
			}

			String bodyPart = css.substring(braceOpen + 1, braceClose);
			i = braceClose + 1;

			/* ---------------- ① from 포함 ---------------- */
			if (selectorPart.contains(from)) {
				output.append(buildWrappedBlock(selectorPart, bodyPart, from, to));
				continue;
			}

			/* ---------------- ② @layer base 들여쓰기 ---------------- */
			if (LAYER_BASE.equals(layerName) && !selectorPart.contains("@layer")) {
				selectorPart = selectorPart.replaceFirst("", "\t");
			}

			/* ---------------- ③ 공통 출력 ---------------- */
			output.append(selectorPart)
					.append(" {")
					.append(bodyPart)
					.append("}\n\n");
		}

		return output.toString();
	}


	/**
	 * from 포함된 selector → to(...) 로 감싸서 출력
	 */
	private String buildWrappedBlock(String selectorPart, String bodyPart, String from, String to) {

		// Removes from, splits the rest on commas and wraps the list in to(...): ".a, X .b" with
		// from "X" and to ":where" gives ":where(\n  .a,\n  .b\n) {" followed by the trimmed body
		// lines and a closing "}".
		String cleaned = selectorPart.replace(from, "").trim();
		String[] items = cleaned.split(",");

		StringBuilder sb = new StringBuilder();
		sb.append(to).append("(\n");

		for (int i = 0; i < items.length; i++) {
			String sel = items[i].trim();
			if (sel.isEmpty()) continue;

			sb.append("  ").append(sel);
			if (i < items.length - 1) sb.append(",");
			sb.append("\n");
		}

		sb.append(") {\n");

		// body 들여쓰기 정리
		for (String line : bodyPart.split("\\r?\\n")) {
			if (!line.trim().isEmpty()) {
				sb.append("  ").append(line.trim()).append("\n");
			}
		}

		sb.append("}\n\n");

		return sb.toString();
	}

	/**
	 * Expands one to four radius values to top-left, top-right, bottom-right and bottom-left as
	 * CSS shorthand does: "1px 2px 3px" gives 1px, 2px, 3px, 2px. More than four log a warning and
	 * the extras are ignored.
	 */
	private static String[] expandRadiusValues(String[] values) {
        String[] result = new String[4];

        switch (values.length) {
            case 1:
                // all same
                result[0] = result[1] = result[2] = result[3] = values[0];
                break;

            case 2:
                // top-left-bottom-right, top-right-bottom-left
                result[0] = result[2] = values[0];
                result[1] = result[3] = values[1];
                break;

            case 3:
                // top-left, top-right-bottom-left, bottom-right
                result[0] = values[0];
                result[1] = result[3] = values[1];
                result[2] = values[2];
                break;

            default:
                // top-left, top-right, bottom-right, bottom-left
                result[0] = values[0];
                result[1] = values[1];
                result[2] = values[2];
                result[3] = values[3];
                
                if (values.length > 4) {
                    logger.warn("Property value contains too many items (border-radius: " + String.join(" ", values) + ")");
                }
                break;
        }

        return result;
    }
}
