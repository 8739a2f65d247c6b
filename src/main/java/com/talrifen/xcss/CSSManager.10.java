package com.talrifen.xcss;
import com.helger.commons.collection.impl.ICommonsList;
import com.helger.css.CSSSourceLocation;
import com.helger.css.ECSSVersion;
import com.helger.css.decl.CSSDeclaration;
import com.helger.css.decl.CSSSelector;
import com.helger.css.decl.CSSSelectorAttribute;
import com.helger.css.decl.CSSSelectorSimpleMember;
import com.helger.css.decl.CSSStyleRule;
import com.helger.css.decl.CascadingStyleSheet;
import com.helger.css.decl.ECSSSelectorCombinator;
import com.helger.css.decl.ICSSSelectorMember;
import com.helger.css.reader.CSSReader;
import com.helger.css.reader.CSSReaderSettings;
import com.helger.css.writer.CSSWriterSettings;
import com.talrifen.build.GenerateConfig;
import com.talrifen.project.MetaInfoManager;
import com.talrifen.project.metainfo.info.Control;
import com.talrifen.xcss.handler.CustomICSSParseErrorHandler;
import com.talrifen.xcss.handler.CustomICSSParseExceptionCallback;
import com.talrifen.xcss.info.CSSInfoManager;
import com.talrifen.xcss.info.cssInfo.CSSPropertyType;
import com.talrifen.xcss.info.xcss.Predefines;
import java.io.File;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CSSManager {

    private static Logger logger = LoggerFactory.getLogger(CSSManager.class);

	MetaInfoManager metaInfoManager = null;

	GenerateConfig generateConfig;

	CSSInfoManager cssInfoManager = null;

	Predefines predefines = null;

	ECSSVersion s_eVersion = ECSSVersion.CSS30;

	CSSWriterSettings aSettings = new CSSWriterSettings(ECSSVersion.CSS30, false);



	File xcssPathFile = null;

	ArrayList<String> imagercList = null;

	ArrayList<String> themeImageList = null;


	String xcssPath = null;

	String themeName;


	boolean bMemberLoged;

	int kindType = 0;

	HashSet<String> themeSet = new HashSet<String>();

	public boolean xcssLoadForJS(String xcssString, OutputArgument outputArgument, float xCSSVersion) throws CSSException {
		ArrayList<SelectorInformation> selectorInformation = null;

		// A null source is treated as success, and the image lists stay as they were.
		if(xcssString == null)
			return true;

		// The image lists are reset on each load, so they reflect only the latest source.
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

		// Browser-compliant mode lets recoverable errors be skipped and collected into message. A
		// null sheet means the source could not be read at all.
		CascadingStyleSheet aBaseCSS = CSSReader.readFromStringReader(xcssString, new CSSReaderSettings().setCSSVersion(s_eVersion).setCustomErrorHandler(handler1).setCustomExceptionHandler(handler2).setBrowserCompliantMode(true));
		if(aBaseCSS == null) {
			logger.error("Fail to css read : \"" + xcssPathFile +  "\"");

			throw new CSSException(message.toString());
		}

		// Parse errors that did not stop reading are only logged.
		if(message.length() > 0) {
			logger.warn("CSS parse error : " + xcssPathFile + "(" + message.toString() + ")");
		}

		ICommonsList<CSSStyleRule> allStyleRules = aBaseCSS.getAllStyleRules();
		ICommonsList<CSSSelector> cssSelectors;

        for (CSSStyleRule iCSSStyleRule : allStyleRules) {
            ICommonsList<CSSDeclaration> cssDeclarations = iCSSStyleRule.getAllDeclarations();
            cssSelectors = iCSSStyleRule.getAllSelectors();
            // Rules without declarations produce no map entries.
            if (cssDeclarations.size() == 0) {
                continue;
            }
            for (CSSSelector cssSelector : cssSelectors) {
                ICommonsList<ICSSSelectorMember> iCSSSelectorMembers = cssSelector.getAllMembers();
                // A null result means the leading class is unknown, and this selector is skipped.
                selectorInformation = makeSimpleNode(iCSSSelectorMembers);
                if (selectorInformation == null) {
                    continue;
                }

                makeMap(selectorInformation, cssDeclarations, outputArgument, false, xCSSVersion);

                // The status check runs only until it sets outputArgument.statusMapCheck.
                if (!outputArgument.statusMapCheck) {
                	statusMapCheck(iCSSSelectorMembers, outputArgument);
                }
            }
            for (CSSDeclaration cssDeclaration : cssDeclarations) {
                cssDeclaration.getProperty();
                String propertyValue = cssDeclaration.getExpression().getAsCSSString(aSettings) + (cssDeclaration.isImportant() ? " !important" : "");
                // Non-greedy match of each parenthesised text. In "url(a(b))" it captures "a(b".
                Pattern p = Pattern.compile("\\((.*?)\\)");
                Matcher m = p.matcher(propertyValue);

                while (m.find()) {
                    String value = m.group(1);
                    // imagerc is tested first, so a value containing both markers lands only in
                    // imagercList.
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


	public void makeMap(ArrayList<SelectorInformation> selectorInformationList, ICommonsList<CSSDeclaration> cssDeclarations, OutputArgument outputArgument, boolean isMerge, float xcssVersion) throws CSSException {
		int count = selectorInformationList.size();
		boolean isAttribute = false;
		String attributevlaue = null;
		String attributekey = null;
		ArrayList<String> jsonList = new ArrayList<String>();
		ArrayList<Integer> indexList = new ArrayList<Integer>();
		HashMap<String, String> attributeMap = new HashMap<String, String>();



		// Walks the selector from right to left and turns it into a key path under
		// outputArgument.rootX. For ".A .B" the path is B, parent, A, self, enabled, so the
		// rightmost class becomes the root key. For ".A.B" it is A, class, B, self, enabled.
		for(int index = count -1; index != -1; index--)	{
			SelectorInformation selectorInfo = selectorInformationList.get(index);
			// head List Object name Push
			if(selectorInfo.isCssID) {
				// A class joined to an earlier class with no combinator between them is held back
				// until that earlier class is reached. indexList then holds indices in descending
				// order, so get(0) is the rightmost one.
				if(selectorInfo.hasParent) {
					// Class 하위 parent 확인	indexList add
					indexList.add(index);
				}
				else {
		               // parent 확인후 Class 아래 all Push
					jsonList.add(selectorInfo.cssID);
					if(indexList.size() > 0) {
						// Visits every member between the held-back class and this one, adding a
						// "class" step for each member.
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
					// On V24 targets, seeing any table layout class marks the output as needing
					// table cell support. The flag is only ever set here, never cleared.
					if(    "TableLayoutVerticalLine".equals(selectorInfo.cssID)
					    || "TableLayoutHorizontalLine".equals(selectorInfo.cssID)
					    || "TableLayoutCell".equals(selectorInfo.cssID)) {

						outputArgument.includeTableCell = true;
					}
				}
			}
			if(selectorInfo.isBlank)
				jsonList.add("parent");


			// With a repeated attribute name, the map and attributevlaue both end up with the
			// leftmost value, because the loop runs backwards.
			if(selectorInfo.isAttribute) {
			    isAttribute = true;
			    attributekey = selectorInfo.selectorAttributeList.get(0);
				attributevlaue = selectorInfo.selectorAttributeList.get(1);
				attributeMap.put(attributekey, attributevlaue);
			}
		}
		jsonList.add("self");

		if(isAttribute) {

			// One attribute gives its value as the last key, for example [status=disabled] gives
			// "disabled". Two attributes must be exactly status and userstatus, for example
			// [status=focused][userstatus=selected] gives "focused_selected". Any other count
			// throws.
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

		// Creates or reuses nested maps along the path. The first key is always a class ID, never
		// "class", so mapParentPoint is set before any "class" step uses it.
		for(int i = 0; i < jsonList.size(); i++) {
			HashMap<String, Object> mapNode = new HashMap<String, Object>();
			ArrayList<Object> arrayNode = new ArrayList<Object>();
			String key = jsonList.get(i);

			// A "class" key holds a list of single-key maps, one per joined class. The next key is
			// looked up in that list instead of in a map.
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
				// Consumes the pending list for exactly one key, then returns to plain map
				// descent.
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

		CSSPropertyGenInfo propertyInfo = new CSSPropertyGenInfo();

		// Only declarations whose property name matches a CSSPropertyType are emitted. The first
		// match wins, and unmatched declarations are dropped.
		ArrayList<CSSPropertyType> cssPropertyTypeList = (ArrayList<CSSPropertyType>) cssInfoManager.metaInfo.cssInfo.CSSPropertyTypeInfo.cssPropertyType;
		for (CSSDeclaration cssDeclaration : cssDeclarations) {
			for (int i = 0; i < cssPropertyTypeList.size(); i++) {
				if (cssPropertyTypeList.get(i).name.equals(cssDeclaration.getProperty())) {

					String propertyValue = null;

					propertyInfo.init();

					// @value시 사용
					if(cssPropertyTypeList.get(i).cssmapobjectname.equals("@value")){
					 	propertyValue = cssDeclaration.getExpression().getAsCSSString(aSettings) + (cssDeclaration.isImportant() ? " !important" : "");

					 	// The variable-aware path runs only on V24 targets with xcssVersion above
					 	// 1.0. xcssLoadForJS forces 1.1 there, so it always takes this path.
					 	if(generateConfig.isExceedTalrifenV24() && xcssVersion > 1.0F) {
					 		propertyInfo.setName(cssPropertyTypeList.get(i).cssmappropertyname);
					 		propertyInfo.setObjecName(cssPropertyTypeList.get(i).cssmapobjectname);
					 		propertyInfo.setValue(propertyValue);
					 		propertyInfo.setMap(true);

					 		// valiable check and Push value
							propertyValue = getPredefineInfo(propertyInfo);

							// Root variables are emitted unquoted. Every other value is wrapped as
							// a JS string literal.
							if(!propertyInfo.isRootVariable())
							   propertyValue = "\"" + propertyValue +  "\"";

							if(isMerge) {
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
					// Empty results and types without a mapped property name write nothing.
					if(cssPropertyTypeList.get(i).cssmappropertyname != null && !cssPropertyTypeList.get(i).cssmappropertyname.equals("") && !propertyValue.isEmpty()) {

						if(generateConfig.isExceedTalrifenV24()) {
							// Merge output and root variables go under sequential "--root" keys,
							// which avoids overwriting a property of the same name. The counter
							// restarts at 0 on every call.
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
	 * Converts selector members into SelectorInformation entries, one per class, combinator or
	 * attribute. Other member kinds add nothing.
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
					// The leading class must be known to metaInfoManager. Otherwise the whole
					// selector is rejected, with a log message unless bMemberLoged is set.
					if(i == 0) {
						xCSSLink.index = i;
						xCSSLink.isDummy = true;
						// The class value includes its leading dot, so ".Button" splits into ""
						// and "Button".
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
						xCSSLink.index = i;
						// get id Member
						xCSSLink.cssID = cssSelectorSimpleMember.getValue().split("\\.")[1];
						xCSSLink.isCssID = true;

						// Indexes the list by member position, which assumes every earlier member
						// added exactly one entry.
						if(!nexaCSSLinkList.get(i-1).isBlank) {
							xCSSLink.index = i;
							// A joined class is not resolved to meta information and does not
							// become preLink.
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
							// A class after a combinator is looked up by name among the controls
							// of the previous resolved class. When no control matches, the entry
							// is still added, with null metaInfo.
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
								// A control whose classname has no meta information rejects the
								// selector.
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
	 * Returns a new list built from themeSet, not from themeName, in no fixed order.
	 */
	public ArrayList<String> getThemeName() {
		// HashSet to ArrayList
		return new ArrayList<String>(this.themeSet);
	}

	public void setOutputPath(String outputPath) {
		// Stored as an absolute path, resolved against the working directory.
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




}
