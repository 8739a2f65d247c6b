package com.talrifen.xcss;

import com.helger.commons.collection.impl.ICommonsList;
import com.helger.css.CSSSourceLocation;
import com.helger.css.decl.CSSDeclaration;
import com.helger.css.decl.CSSExpression;
import com.helger.css.decl.CSSSelectorAttribute;
import com.helger.css.decl.CSSSelectorSimpleMember;
import com.helger.css.decl.CSSStyleRule;
import com.helger.css.decl.ECSSSelectorCombinator;
import com.helger.css.decl.ICSSSelectorMember;
import com.talrifen.build.GenerateConfig;
import com.talrifen.project.MetaInfoManager;
import com.talrifen.project.metainfo.info.Control;
import com.talrifen.xcss.info.generatorInfo.Conversion;
import com.talrifen.xcss.info.generatorInfo.ConversionValue;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CSSManager {
	private static Logger logger = LoggerFactory.getLogger(CSSManager.class);
	
	MetaInfoManager metaInfoManager = null;
	GenerateConfig generateConfig;
	String xcssPath = null;
	
	/**
	 * When set, unknown selector classes are not logged.
	 */
	boolean bMemberLoged;		
	
	
	// RTL(Right-to-Left language, right to left) Mapping logic
    
    RtlCssContext rtlCssContext = new RtlCssContext();
	
	/**
	 * Converts a property by the given conversion rules and adds the resulting declarations to the CSS rule.
	 */
	public void conversionPropertyChange(Conversion conversion, HashMap<String, String> key_value, String propertyKey, String propertyValue, CSSStyleRule newCSS) {			
		List<ConversionValue> conversionValueList = conversion.conversionValue;
		if (conversionValueList == null)
			return;
		
		for (int i = 0; i < conversionValueList.size(); i++) {
			
			ConversionValue conversionValue = conversionValueList.get(i);
			// key stays empty when targetproperty is missing or blank. "@cssgeneratepropertyname"
			// keeps the source property name.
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
								// With only an image given, slice and width stored in key_value by
								// an earlier entry are kept instead of the template value.
								// key_value comes from the caller, so its contents can carry over
								// between calls.
								if (key_value.containsKey(key)) {
									if (key.equals("border-image-slice")) {
										targetvalue = key_value.get("border-image-slice");
									} else if (key.equals("border-image-width")) {
										targetvalue = key_value.get("border-image-width");
									}
								}
							}							
						}
						// Every entry for these edge properties is stored in key_value, including
						// entries that have no "@" placeholder.
						key_value.put(key, targetvalue);
					}
					
					// -nexa-border enable border style
					if (propertyKey.equals("-nexa-border")) {
						// split on commas outside parentheses
						String[] valueList = propertyValue.split(",(?![^()]*\\))");
						if(valueList.length == 0) {
							targetvalue = targetvalue.replace("@value", valueList[0]);
						} else {
							// Sides follow the CSS shorthand order: 1 item sets all four sides, 2
							// set top/bottom and right/left, 3 set top, right/left and bottom.
							// Items after the fourth are ignored.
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
							// The text before "/" holds the horizontal radii and the text after it
							// the vertical radii. Without a "/", the vertical radii reuse the
							// horizontal ones, so "10px 5px" gives equal horizontal and vertical
							// values.
							String[] parts = propertyValue.split("\\s*/\\s*");
							String[] hValues = parts[0].trim().split("\\s+");
							String[] vValues = (parts.length > 1) ? parts[1].trim().split("\\s+") : hValues;
													
							String[] h = expandRadiusValues(hValues);
							String[] v = expandRadiusValues(vValues);

							// h and v must hold at least four entries, in the order top-left,
							// top-right, bottom-right, bottom-left.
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
								// A single item sets only the url, so the width and height
								// placeholders stay as they are.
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

							// "inset" is skipped, so in "inset 2px 3px 4px #000" only "2px" (the
							// horizontal offset) is wrapped with the direction sign.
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
							
							// propertyValue is reassigned here, so later conversion values in this
							// loop see the rewritten text, not the original.
							propertyValue = String.join(" ", temp);
						}
						
					} // end for RTL
					
					
					// background: start color of a linear-gradient, and RTL positions
	
					if (propertyKey.equals("background") || propertyKey.equals("-nexa-background-odd")) {										
						if (propertyValue.contains("linear-gradient")) {
							String color = "";
							String[] values = propertyValue.split("\\(");
							String[] subValues = values[1].split(","); // ex) to right, rgb(200, 200, 200,0) 0%, rgba(100, 100, 100, 0.5) 70%
							
							// The first item counts as a direction only on an exact match with one
							// of these keywords. Otherwise the first stop's first token is the
							// color, as in "linear-gradient(#fff 0%, #000 100%)" giving "#fff".
							if (subValues[0].equals("to left") || subValues[0].equals("to right") || subValues[0].equals("to top")
									|| subValues[0].equals("to bottom") || subValues[0].equals("to left top")
									|| subValues[0].equals("to left bottom") || subValues[0].equals("to right top")
									|| subValues[0].equals("to right bottom")) {
								color = subValues[1].split(" ")[0];
							} else { // No direction value
								color = subValues[0].split(" ")[0];
							}
							targetvalue = targetvalue.replace("@value.linear-gradient.startcolor-stop.color", color);
						}

						if (generateConfig.isExceedTalrifenV24()) {
							// mirror percentage positions by direction (not for linear-gradient)
							if (!propertyValue.contains("linear-gradient")) {
							    String[] temp = propertyValue.split(" ");

							    for (int j = 0; j < temp.length; j++) {
							        if (temp[j].contains("%")) {
							            String percentValue = temp[j].substring(0, (temp[j].length()) - 1);

							            /*
							             * 50% is the axis point. Therefore, the equation is 50% + (percentage - 50%) * direction(based on RTL/LTR).
							             */
							            String tempString = "cal(50% + (" + percentValue + " - 50%) * var(--nexa-dir-sign))";
							            // This is a text replace, so every occurrence of the same
							            // percentage token is rewritten at once.
							            propertyValue = propertyValue.replace(temp[j], tempString);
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
							
			// pretext and posttext are joined with a single space. They are added after
			// placeholder substitution, so placeholders inside them are never replaced.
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
					// The version is inserted only into the first url(, just before its closing
					// quote and parenthesis, so url("./a.png") becomes url("./a.png<version>"). An
					// unquoted url gets no version.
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

			
			// valuefunction must not be null, because isEmpty is called on it directly.
			if (!conversionValue.valuefunction.isEmpty()) {
				targetvalue = callValueFunction(conversionValue.valuefunction, targetvalue);
			}
			
			// An empty result adds no declaration, so a conversion value can be skipped on
			// purpose.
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
					
	public SelectorInformation selectMemberSave(int i, SelectorInformation preInfo, ArrayList<SelectorInformation> selectorInformationList, SelectorInformation selectorInformation, ICSSSelectorMember iCSSSelectorMember) {
		CSSSelectorSimpleMember cssSelectorSimpleMember = (CSSSelectorSimpleMember) iCSSSelectorMember;		
		
		if (cssSelectorSimpleMember.isClass()) {
			if(i == 0) { 
				selectorInformation.index = i;
				selectorInformation.isDummy = true;
				selectorInformation.isCssID = true;
				
				// A class member's value starts with ".", so ".Button" splits into "" and
				// "Button", and index 1 is the class name.
				String cssID = cssSelectorSimpleMember.getValue().split("\\.")[1];
				selectorInformation.cssID = cssID; 				
				
				// A class at the start of the selector must resolve through its css id. An unknown
				// id aborts the whole selector with null.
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
					// bMemberLoged suppresses the error log but not the null return.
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
				

				// get(i - 1) assumes that every earlier member added exactly one entry. A class
				// right after another class (a compound selector) becomes a child of the last
				// entry, and no meta info is looked up for it.
				if(selectorInformationList.get(i - 1).isBlank == false) {
					selectorInformation.index = i;
					selectorInformation.hasParent = true;
					// Marks the previous entry as parent of this one.
					selectorInformationList.get(selectorInformationList.size() - 1).hasChild = true; // set children / parents info to each other

					selectorInformation.isBlank = false;
					selectorInformation.isAttribute = false;
					selectorInformation.hasChild = false;
					selectorInformation.isDummy = false;
					
					selectorInformationList.add(selectorInformation);
				} else {	
					// extract classname by cssID from a metaInfo
					
					String nexaClassname = null;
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
						
						// preInfo always points to the last entry that resolved meta info, so
						// deeper descendants are looked up in its controls.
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
		
		// Simple members that are not classes add no entry and leave preInfo unchanged.
		return preInfo;
	}
	
	public void selectorCombinatorSave(int i, ArrayList<SelectorInformation> selectorInformationList, SelectorInformation selectorInformation, ICSSSelectorMember iCSSSelectorMember) {
		selectorInformation.index = i;
		// isBlank marks a combinator. The next class member reads this flag to choose the
		// child-control lookup.
		selectorInformation.isBlank = true;
		selectorInformation.hasChild = false;
		selectorInformation.isDummy = false;
		
		selectorInformationList.add(selectorInformation);
	}
	
	public void selectorAttribute(int i, ArrayList<SelectorInformation> selectorInformationList, SelectorInformation selectorInformation, ICSSSelectorMember iCSSSelectorMember) {
		CSSSelectorAttribute cssSelectorAttribute = (CSSSelectorAttribute) iCSSSelectorMember;
		
		selectorInformation.index = i;
		selectorInformation.isAttribute = true;
		selectorInformation.hasChild = false;
		selectorInformation.isDummy = false;
		
		// The attribute is stored as a two-entry list: name first, then value.
		ArrayList<String> attributeList = new ArrayList<String>();
		attributeList.add(cssSelectorAttribute.getAttrName());
		attributeList.add(cssSelectorAttribute.getAttrValue());
		
		selectorInformation.selectorAttributeList = attributeList;
		
		selectorInformationList.add(selectorInformation);
	}
	
	/**
	 * Builds one entry per class, combinator or attribute member, in selector order. Returns null
	 * as soon as any class cannot be resolved.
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
				// selectorAttributeList must be set whenever isAttribute is true.
				if (selectorInformation.get(i).isAttribute == true) {
					logger.debug("* attributeList.size()    : " + selectorInformation.get(i).selectorAttributeList.size());
				}			
				if (selectorInformation.get(i).objectInfo != null) {
					logger.debug("\t objectInfo : " + selectorInformation.get(i).objectInfo.classname);	
				}
			}
		}
	}
	
	
}
