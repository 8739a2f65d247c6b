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

public class CSSManager {
    private static Logger logger = LoggerFactory.getLogger(CSSManager.class);
	MetaInfoManager metaInfoManager = null; 
	GenerateResult generateResult;
	GenerateConfig generateConfig;
	
	CSSInfoManager cssInfoManager = null;  
    GeneratorInfoManager generatorInfoManager = null;
    Predefines predefines = null;
    
	DocumentBuilder docBuilder = null;
	File xcssPathFile = null;
    ArrayList<String> themeList = null;            
	ArrayList<String> imagercList = null;
	ArrayList<String> themeImageList = null;
    
    String sourceRootPath = null;
    String targetRootPath = null;
    String xcssString = null;
    String xcssPath = null;
    String fileName = null;
    String themeName;
    String frameMapjs;
    String serviceFolder = null; 
    String conversionInfoCheckBrowser = null;	//Conversion parsing 시 체크할 브라우저.
    
    StringBuffer predefineCss;
    StringBuffer predefineMapJs;
    StringBuffer predefineNames;
    StringBuffer predefineObject;
    StringBuffer predefineAutoSelect;
    final String xcssPredefine = "-nexa-define(";
    final String valueFunctionToDecimal = "toDecimal";
    final String TEMPLATEMAPJS = "TemplateMapjs_82859";
    final String TALRIFEN_TEMPATLE_MAPJS = "TemplateMapjs";
    boolean bMemberLoged;
    boolean bMergeXcss;
    /**
     * Length of "-nexa-define(", which is 13.
     */
    int defineStrLen = (xcssPredefine).length();
    ECSSVersion s_eVersion = ECSSVersion.CSS30;
    //Generate할때 Css파싱한 정보를 Writer할때 사용할 값
    CSSWriterSettings aSettings = new CSSWriterSettings (ECSSVersion.CSS30, false);
	int kindType = 0;
	
	HashSet<String> themeSet = new HashSet<String>();
	
	/**
	 * rtl 규칙 타입별 클래스
	 */
	private class RtlCssContext {
		final HashMap<String, String> rtlToLtrMap = new HashMap<>();
		LinkedHashMap<String, List> rtlResult = new LinkedHashMap<String, List>();
		boolean isRtlProperty ;
		String ltrMatchKey;
		String ltrMatchValue;
		
		/**
		 * Clears the per-selector state but keeps the fixed rtl-to-ltr map.
		 */
		void initialize() {
			this.isRtlProperty = false;
			this.ltrMatchKey = null;
			this.ltrMatchValue = null;
			this.rtlResult.clear();
		}
		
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
		
		boolean hasMapping(String rtlKey) {
			return rtlToLtrMap.containsKey(rtlKey);
		}
		
		boolean isRtlExtProperty(String propertyKey) {
			// Both checks are required: V24 or later and the "-nexa-rtl" prefix.
			return generateConfig.isExceedTalrifenV24() && propertyKey.startsWith("-nexa-rtl");
		}
	}
	
	RtlCssContext rtlCssContext = new RtlCssContext();
	
	public RtlCssContext getRtlContext() {
		return rtlCssContext;
	}
	
	public void setRtlContext(RtlCssContext rtlContext) {
		this.rtlCssContext = rtlContext;
	}
  		
	public CSSManager( GenerateConfig config, MetaInfoManager metaInfo, GenerateResult result) 
	throws StreamReadException, DatabindException, IOException, ParserConfigurationException  
    {    
		this.generateResult = result;
		this.metaInfoManager = metaInfo;
		this.generateConfig = config;
		// url() values are written quoted.
		aSettings.setQuoteURLs (true);
    	// DTD loading, validation and external entities are all disabled, so parsing reads no
    	// outside files.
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
    	  
    	  // These run after the fields are set because they read generateConfig.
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
		int point = selectorInformationList.size() - 1;
		ResultFindNode resultNode = null;

		// Walks the selector members from the last one toward the first. Each step moves to the
		// index that indexSearchParentChild returns, and the loop ends only when that index is -1.
		while (point != -1) {
			ResultFindNode resultFindNode = indexSearchParentChild(selectorInformationList, point);
			
			logger.debug("generatorRuleChange() resultFindNode.isSelf_selector:" + resultFindNode.isSelf_selector + ", resultFindNode.isParent_selector:" + resultFindNode.isParent_selector);

			// Both the member and its parent matched. A successful ruleCheckChange returns this
			// node at once, and the remaining members are not visited.
			if (resultFindNode.isSelf_selector && resultFindNode.isParent_selector) {
				boolean result = ruleCheckChange(resultFindNode, selectorInformationList, conversions);
				if (result) {
					resultNode = resultFindNode;
					return resultNode;
				}
			}

			// Only the member itself matched, so the selector text is rebuilt from every member in
			// order. A member adds ".id" for a class, "[k=v]" from the first two attribute
			// entries, and a trailing space when blank. For example, Button (blank) then text
			// gives ".Button .text".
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
		List<ConversionInfo> listConversionInfo = cssProperty.conversionInfo;

		for (ConversionInfo conversionInfo : listConversionInfo) {

			//프로젝트의 브라우저정보와 conversionInfo에서 셋팅된 브라우저 정보 비교 및 "all"인 경우 모두 적용
			HashSet<String> set = new HashSet<String>();
			// conversionInfo.name is a comma-separated browser list whose entries are trimmed, so
			// "chrome, edge" gives {"chrome", "edge"}. "all" applies to every browser only when it
			// is the whole name, not one entry of a list.
			String[] temp_name = conversionInfo.name.split(",");
			for  (int i = 0 ; i < temp_name.length ; i++) {
				set.add(temp_name[i].trim());
			}
			
			if ( set.contains(conversionInfoCheckBrowser) || conversionInfo.name.equals("all")  ) {
				List<Conversion> listConversion = conversionInfo.conversion;

				// Created once per ConversionInfo and shared by all of its conversions.
				HashMap<String, String> key_value = new HashMap<String, String>();

				for (Conversion conversion : listConversion) {
					boolean isSuccess = conversionConditionCheck(conversion, propertyKey, propertyValue, selectorInformation);

					if (isSuccess) {
						
						// With several target selectors, each one gets its own new rule. If
						// conversionSelectorChange returns null, the original selector is used.
						// Rules are appended with addRule and always go to result.
						if(resultNode.targetResultListSize > 1) {
							
							for(int i=0; i<resultNode.targetResultList.size(); i++) {
								String changeSelector = conversionSelectorChange(conversion, propertyKey, resultNode.targetResultList.get(i));
								
								String addSelector = (changeSelector != null) ? changeSelector : resultNode.targetResultList.get(i);
								CSSStyleRule eNewCSS = new CSSStyleRule();
								conversionPropertyChange(conversion, key_value, propertyKey, propertyValue, eNewCSS);
								addRule(result, addSelector, eNewCSS);
							}
						} else {
							String addSelector = conversionSelectorChange(conversion, propertyKey, rtlRuleValue, resultNode);
							CSSStyleRule eNewCSS = new CSSStyleRule();
							conversionPropertyChange(conversion, key_value, propertyKey, propertyValue, eNewCSS);
							
							// A changed selector merges into the existing rules for that selector
							// and then moves on to the next conversion. The targetResult path
							// below is skipped.
							if (addSelector != null ) {
								//rtl Property의 경우 rtlResult에 저장
								mergeAndAddRule(rtlCssContext.isRtlProperty ? rtlCssContext.rtlResult : result, addSelector, eNewCSS );
								continue;
							}
							
							// Keyframe block selectors "from" and "to" are attached to the rule
							// itself.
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

	private void mergeAndAddRule(LinkedHashMap<String, List> result, String addSelector,
			CSSStyleRule newRule) {
		// Declarations whose property appears in the new rule are removed from every earlier rule
		// under the same selector, so the newest value wins. Earlier rules can be left with no
		// declarations. The map values are expected to be ArrayList<CSSStyleRule>.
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

	private void addRule(LinkedHashMap<String, List> result, String targetResult,
			CSSStyleRule eNewCSS) {
		// Appends without removing duplicates. The LinkedHashMap keeps selectors in their
		// first-insertion order.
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
	 * Linear search. Returns the first exact name match, or null when none exists.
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
	
    public boolean attributeCheckChange(Object cssRuleObject, ArrayList<SelectorInformation> selectorInformation, ResultFindNode resultNode, LinkedHashMap<String, List> result) {
    	
    	ICommonsList<CSSDeclaration> cssDeclarations = null;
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
        	
        	// One propertyInfo is reused for every declaration, so it must be reset first.
        	propertyInfo.init();
        	
        	String propertyKey = cssDeclaration.getProperty();
        	// " !important" is added to the value text so it is carried through predefine lookup
        	// and conversion.
        	String propertyValue = cssDeclaration.getExpression().getAsCSSString (aSettings) + (cssDeclaration.isImportant() ? " !important" : "");
        	
        	//rtl변수 초기화
        	rtlCssContext.isRtlProperty = false;
        	
        	CSSProperty cssProperty = null;
        	cssProperty = isProperty(propertyKey);
        	if (cssProperty != null) {
        		
        		// V24 and later resolve predefines through CSSPropertyGenInfo; older versions use
        		// the string overload.
        		if(generateConfig.isExceedTalrifenV24()) {
        			propertyInfo.setValue(propertyValue);
        			propertyValue = getPredefineInfo(propertyInfo);
        		} else {
        			propertyValue = getPredefineInfo(propertyValue); // -nexa-define 으로 정의된 값을 가져온다.
        		}
     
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
			        // Takes the first declaration in the same rule that carries the mapped ltr
			        // property. ltrMatchValue stays "" when there is none.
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
		        			// Converted under the ltr property name, with ":dir(rtl)" passed as
		        			// the rtl rule value.
		        			propertyChange(resultNode, cssProperty, ltrTargetKey, propertyValue, ":dir(rtl)", selectorInformation, result);
		        		}	
		        	}
        		} else {
        			// Properties that are neither in the generator info nor rtl extensions produce
        			// no output.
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
    	String generaotrInfoCdata = getGeneratorInfoCData(browser);
    	if (generaotrInfoCdata != null && !generaotrInfoCdata.isEmpty() ) {
    		
    	    StringBuffer message = new StringBuffer();
    	    CustomICSSParseErrorHandler handler1 = new CustomICSSParseErrorHandler(message);
    	    CustomICSSParseExceptionCallback handler2 = new CustomICSSParseExceptionCallback(message);
    		
    		// When parsing fails, the messages gathered by both handlers become the CSSException
    		// text.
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
    		
    		// Rules are added grouped as style, then keyframes, then media, not in their source
    		// order.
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
    			
    			// Serializes all of newStyleSheet, including any rules it already held, and the
    			// next step empties it.
    			String resetCss = aWriter.getCSSAsString(newStyleSheet);
    			resetLayer.append(resetCss);
    			//resetLayer에 저장했으므로 룰을 비운다.
    			newStyleSheet.removeAllRules();
    		}
    	} else {
    		return ;
    	}	
	}
    
    public boolean xcssLoadForCSS(CascadingStyleSheet aBaseCSS, String browser, String output, StringBuilder prefixWhere, CascadingStyleSheet newStyleSheet,
    		boolean isMerge, LayerAccumulator baseLayer, LayerAccumulator stateLayer) throws StreamReadException, DatabindException, IOException, CSSException {
    	// Keyframes rules are processed only for V24 and later.
    	if (generateConfig.isExceedTalrifenV24() && aBaseCSS.hasKeyframesRules() ) {
    		//keyframes 처리
    		appendKeyframeRules(aBaseCSS, prefixWhere, newStyleSheet, baseLayer, stateLayer);
    	}
    	
    	ICommonsList<CSSStyleRule> xcssAllStyleRules = aBaseCSS.getAllStyleRules();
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
        					 
        		// Selectors that makeLink cannot convert are skipped.
        		if (selectorInformationList == null) 	 
        			continue;
        		
        		selectorInformationListShow(selectorInformationList);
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
        		
        		// A deferred selector fills the DeferCssRule's own map. It is added to the sheet
        		// only after every style rule has been handled, so TableLayoutCell rules come
        		// last.
        		if (result != null) {
        			attributeCheckChange(iCSSStyleRule, selectorInformationList, resultNode, result);
        			
        		} else {
        			result = new LinkedHashMap<String, List>();
        			attributeCheckChange(iCSSStyleRule, selectorInformationList, resultNode, result);
        			addStyleSheet(result, newStyleSheet, resultNode, prefixWhere, baseLayer, stateLayer);
        		}
			}
        }
        
        for (int i = 0 ; i < deferRules.size() ; i++) {
        	DeferCssRule deferRule = deferRules.get(i);
        	addStyleSheet(deferRule.getCssRules(), newStyleSheet, deferRule.getResultNode(), prefixWhere, baseLayer, stateLayer);
        }
        		
        // When merging, the caller writes the sheet, so no file is created here.
        if(!isMerge) {
        	cssFileCreate(newStyleSheet, output, new StringBuilder());
        }
		return true;
	}
    
    /**
     * selector에 TableLayoutCell class가 있으면 나중에 추가할 룰로 등록하고 그 결과 저장소를 반환한다.
     * @return 등록된 룰의 결과 저장소, 해당되지 않으면 null
     */
    private LinkedHashMap<String, List> checkDeferClass(List<SelectorInformation> infoList, List<DeferCssRule> deferRules, ResultFindNode node) {
    
    	// The first member whose class is "TableLayoutCell" registers one DeferCssRule for this
    	// selector.
    	for (int i = 0; i < infoList.size(); i++) {
    		
    		SelectorInformation info = infoList.get(i);
    		if(info.isCssID) {
    			if("TableLayoutCell".equals(info.cssID)) {
    				DeferCssRule deferRule = new DeferCssRule();
    				deferRule.setResultNode(node);
					deferRules.add(deferRule);
					return deferRule.getCssRules();
    			}
    		}
    	}
    	return null;
	}
}
