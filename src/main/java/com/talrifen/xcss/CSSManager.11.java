package com.talrifen.xcss;
import com.helger.css.decl.CSSUnknownRule;
import com.talrifen.xcss.info.CSSInfoManager;
import com.talrifen.xcss.info.GeneratorInfoManager;
import com.talrifen.xcss.info.cssInfo.CSSPropertyType;
import com.talrifen.xcss.info.xcss.Predefines;
import java.util.ArrayList;
import java.util.List;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CSSManager {

    private static Logger logger = LoggerFactory.getLogger(CSSManager.class);

	CSSInfoManager cssInfoManager = null;
	GeneratorInfoManager generatorInfoManager = null;
	Predefines predefines = null;
	
	StringBuffer predefineCss;
	StringBuffer predefineMapJs;
	StringBuffer predefineNames;
	StringBuffer predefineObject;
	StringBuffer predefineAutoSelect;
	/**
	 * Length of the "-nexa-define(" prefix, which is 13.
	 */
	int defineStrLen = "-nexa-define(".length();

	int kindType = 0;
	public void setKindType(int kindType) {
        this.kindType = kindType;
    }

    public String getPredefineInfo(String propValue) {
		if (predefines == null || propValue.isEmpty()) return propValue;

		String value = propValue;
        
        int start = value.indexOf("-nexa-define(");
		while (start >= 0) {
			// The search for ')' starts after the prefix, so the id ends at the first ')' and ids
			// cannot contain parentheses. With no ')' the loop stops and the rest of the value is
			// returned unexpanded.
			int end = value.indexOf(')', start + defineStrLen);
			if (end < 0) {
				logger.error("Expected ')' : " + value);
				break;
			}
			String predefStr = value.substring(start, end + 1); // -nexa-define(aaaabbb)
			String predefId = value.substring(start + defineStrLen, end);
			
			// A "--" prefix is ignored for lookup, so -nexa-define(--main) and -nexa-define(main)
			// resolve the same id.
			if (predefId.startsWith("--")) predefId = predefId.substring(2);
			
			String predefVal = predefines.getPredefineValue(predefId);
			
			if (predefVal == null) {
				logger.warn("Cannot find predefine : " + predefId);
				
				// An unresolved token is dropped together with one neighbouring space, so
				// "-nexa-define(x) 1px" becomes "1px" rather than " 1px".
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
				value = value.replace(predefStr, predefVal);
				
			}
			// Each pass rescans from the beginning because replace() rewrites every occurrence of
			// the same token at once. A substituted value that itself contains -nexa-define( is
			// expanded again on a later pass.
			start = value.indexOf("-nexa-define(");
		}

		return value;
	}
	
	private String getPredefineInfo(CSSPropertyGenInfo property) {
		String value = property.getValue();
		if (predefines == null || value.isEmpty()) return value;
        
        int start = value.indexOf("-nexa-define(");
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
				// For shorthand map root variables, the resolved value is wrapped as ${...} before
				// the whole value is quoted by the getter built below.
				if (property.isMap() && property.isRootVariable() && property.isShorthand()) {
					predefVal = "${" + predefVal + "}";
				}
				value = value.replace(predefStr, predefVal);
				
			}
			start = value.indexOf("-nexa-define(");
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

	private String callValueFunction(String function, String value) {

		// Only "toDecimal" is recognised. Any other function name returns the value unchanged.
		if ("toDecimal".equals(function)) {
			return toDecimal(value);
		}
		return value;
	}

	private String toDecimal(String value) {

		if (value == null || value.isEmpty()) {
			return value;
		}
		String newValue = value.replace("%", "");
		double dbValue;
		try {
			// A percent becomes a fraction: "50%" gives "0.50". Every '%' is removed before
			// parsing. On a parse failure the original text is returned.
			dbValue = Double.parseDouble(newValue) / 100;
		} catch (Exception e) {
			logger.error("Can not parse by number : " + newValue);
			return value;
		}
		return String.format("%.2f", dbValue);
	}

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
		
		// The buffers are emptied before this check, so a null predefines leaves them empty rather
		// than holding the previous output.
		if (predefines == null) return;
		predefines.getCssVariables(predefineCss, predefineMapJs, predefineNames, predefineAutoSelect);
	}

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
		// The two bound helpers are appended even when no constants were produced.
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
		private boolean hasCss = false;
		private boolean hasWhereCss = false;
		
		private int layerType = 0;
		
		LayerAccumulator(String layerName, int type) {
		    this.layerType = type;
			this.layerName = layerName;
			css.append("@layer ").append(layerName).append(" {\n");
		}
		
		void appendRule(String cssRule) {
			String[] cssRules = cssRule.split("\\r?\\n");
			if (this.layerType == 0) {
				for (String line : cssRules) {
					css.append("\t").append(line).append("\n");
				}
				css.append("\n");
			}
			else if (this.layerType == 1) {
				// The rule is bucketed by its first line only, which is its selector. Two or more
				// "[data-" parts go to level 4, a disabled state to level 3, and a userstatus
				// attribute to level 2. Everything else goes to level 1. A match at position 0
				// does not count for the last two tests.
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

		void appendWhereRule(String cssRule) {
			for (String line : cssRule.split("\\r?\\n")) {
				whereCss.append(" ").append(line).append("\n");
			}
			whereCss.append("\n");
			// A where rule also marks the accumulator as having CSS, so hasRule() is true even
			// when only where rules were added.
			hasWhereCss = true;
			hasCss = true;
		}
		
		void resetWhere() {
			hasWhereCss = false;
			if (whereCss.length() > 0) {
				whereCss.setLength(0);
			}
		}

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
		
		CSSUnknownRule toRule() {
		    // Levels are emitted in order 1 to 4, so rules with more state attributes always
		    // follow simpler ones. Each call appends the buckets to css again.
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
		// Drops the final newline so the closing " }" follows the padded blank line directly.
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
			// This runs after insertLeadingSpace, which only adds a space before "@layer base", so
			// the target text still matches. If no "@layer base {" line exists, predefineCss is
			// not inserted.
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
		int index = sb.indexOf(keyword);
		while (index != -1) {
			// 공백 없는 경우만 삽입
			if (index == 0 || sb.charAt(index - 1) != ' ') {
				sb.insert(index, ' ');
				// The shift keeps index on the keyword. The next search then starts past it, so
				// the same occurrence is never padded twice.
				index++; // 삽입 후 keyword 위치 보정
			}
			index = sb.indexOf(keyword, index + keyword.length());
		}
	}

	/**
	 * selector 변경 : from 을 포함한 selector 블록은 from 을 빼고 to(...) 로 감싸서 출력
	 */
	private String replacementSelector(String css, String layerName, String from, String to) {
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
				// Replacing the empty match prepends a tab to the selector.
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

		// Every occurrence of from is removed. For example, ".a:x, .b:x" with from ":x" and to
		// ":where" becomes ":where(\n  .a,\n  .b\n) {".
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

	private static String[] expandRadiusValues(String[] values) {
        String[] result = new String[4];

        // Output order is top-left, top-right, bottom-right, bottom-left, following CSS
        // border-radius shorthand. values needs at least one entry, and items beyond four are
        // ignored after the warning.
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
