package com.talrifen.xcss;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.talrifen.build.GenerateConfig;
import com.talrifen.project.MetaInfoManager;
import com.talrifen.project.metainfo.info.Control;
import com.talrifen.xcss.info.GeneratorInfoManager;
import com.talrifen.xcss.info.generatorInfo.Conversion;
import com.talrifen.xcss.info.generatorInfo.ConversionSelector;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;

public class CSSManager {

    private static Logger logger = LoggerFactory.getLogger(CSSManager.class);

    MetaInfoManager metaInfoManager = null;

    GenerateConfig generateConfig;
    
    GeneratorInfoManager generatorInfoManager = null;
    ArrayList<String> imagercList = null;
    ArrayList<String> themeImageList = null;
    /**
     * Last folder of the theme image path _resource_/_theme_/<themeName> under the source path.
     */
    String themeName;
    /**
     * 자바스크립트 프레임
     */
    String frameMapjs;
    /**
     * 컨버전 잡 만들때 사용될 브라우저 정보
     */
    String conversionInfoCheckBrowser = null;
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
     * Decides image output: 0 lists images, 2 skips the image scan, and other values list none.
     */
    int kindType = 0;

    /**
     * visit 
     * @param selectorInformationList
     * @param point
     * @return ResultFindNode
     */
    public ResultFindNode indexSearchParentChild(ArrayList<SelectorInformation> selectorInformationList, int point) {

        // Scans backward from point, skipping blanks, parent-linked and attribute entries. The
        // first remaining entry is self, and the next one before it is parent. For example, Form,
        // " ", Button, [status=x] from 3 gives self 2 and parent 0.
        ResultFindNode resultFindNode = new ResultFindNode();

        // Every path ends in a break, so this outer loop runs at most once.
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
                // The inner loop only ends without a match at -1, so index is -1 here.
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
                    // point is not moved past the parent, so index equals parent_index.
                    resultFindNode.index = point;
                    resultFindNode.parent_index = point;
                    resultFindNode.isParent_selector = true;
                    parentcheck = true;
                    break;
                }
            }

            // parent가 발견되지 않은경우 root로 셋팅
            if (!parentcheck) {
                // No parent before self, so index is -1.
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

        // Rebuilds the whole selector unchanged, with cssIDs dotted, blanks kept and attributes
        // bracketed. Attribute entries need at least two values. This method always returns true.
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
        // Both indexes must be valid positions in the list; a -1 from indexSearchParentChild makes
        // the get calls below throw.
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
                
                // The parent id is taken from the entry directly after the parent.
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

                // Non-blank cssIDs before self are joined with no separator. For example, Form, "
                // ", Div, " ", Button gives "FormDiv".
                for (int node_count = 0; node_count < self_index; node_count++) {
                    if (selectorInformationList.get(node_count).isBlank) {
                        continue;
                    } else {
                        matching_parentpath += selectorInformationList.get(node_count).cssID;
                    }
                }

                // predefinegroup 및 subgroup에 매핑될 링크명 세팅 
                if (objectsubgroup != null && !objectsubgroup.trim().equals("")) {
                    // The entries are not trimmed, so "a, b" only matches the subgroups "a" and "
                    // b".
                    String[] splitData = objectsubgroup.split(",");

                    for (int splitData_index = 0; splitData_index < splitData.length; splitData_index++) {
                        if (splitData[splitData_index].equals(selectorInformationList.get(parent_index).objectInfo.subgroup)) {
                            if(matching_parentid.length()>0){
                                // This replaces the selector's configured name only when the
                                // parent has a child id to fill @parentid.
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

                if (conversionSelectors.size() == 1) {
                    if (isDummy) {
                        int count = 0;
                        // Counts cssID entries from index 1 through self_index. For example, Form,
                        // " ", Div, " ", Button with self 4 gives two, so ".dummy.dummy" is
                        // appended.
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
                    // With several selectors, only the last one gets the dummy suffix.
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

                // The test reads the selector's own targetname, not the local variable, which the
                // objectsubgroup step may have overwritten. An empty configured name sends control
                // to the else branch, which throws away everything built so far, including the
                // dummy suffixes and the subgroup template.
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

                // None of the tokens is a substring of another ("@name" does not occur inside
                // "@parentname"), so this order does not change the result. For example, with name
                // btn, parentname Div and parentid x, "
                // .@name@parentname.@name@parentname@parentid" becomes " .btnDiv.btnDivx".
                targetname = targetname.replace("@name", matching_name);
                targetname = targetname.replace("@parentname", matching_parentname);
                targetname = targetname.replace("@parentid", matching_parentid);
                targetname = targetname.replace("@csscontrolname", matching_csscontrolname);
                targetname = targetname.replace("@parentpath", matching_parentpath);

                // targetResult keeps only the first selector's name, and every name goes into
                // targetResultList. If targetResult is already set on entry, as ruleNoMatching
                // leaves it, targetResultList must already exist.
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
        boolean isChange = false;
        boolean isDummy = false;
        /**
         * parent 및 self node index
         */
        int parent_index = resultFindNode.parent_index;
        int self_index = resultFindNode.self_index;

        // Each non-empty criterion adds one pass or fail entry. A conversion matches when no entry
        // is false.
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

            if (controlgroup != null && !controlgroup.trim().equals("")) {
                List<Control> controls = selectorInformationList.get(parent_index).controlInfo.control;
                // No break here, so several controls with the self name each add an entry. If no
                // control has that name, nothing is added, and the criterion counts as passed.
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
                            // isDummy is never cleared, so once set it also applies to every later
                            // conversion in this loop.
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

            // Only the first conversion that passes is applied, so list order is priority. A
            // conversion with no group or subgroup set has an empty checkList and matches any
            // selector.
            if (rule_check == 0) {
                isMatching = true;
                isChange = ruleMatching(resultFindNode, conversion, selectorInformationList, isDummy);
                break;
            }
        }

        if (isChange) {
            return true;
        }

        // ruleMatching always returns true, so this branch is reached only when no conversion
        // matched. The selector is then written back unchanged.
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
        

        // The rewrite only applies to selectors declared under Grid, outside the runtime browser.
        // conversionInfoCheckBrowser must be set, or the comparison above throws.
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
                        // This counts up to the entry's own index field, not the loop position
                        // idx. Dummy suffixes are only added to parent-linked entries that come
                        // after a blank.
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
        // Only targetResult is overwritten; targetResultList keeps the earlier names.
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

        // The list must not be empty. Status rules apply only when the selector ends in an
        // attribute, and they need targetResult to be already set.
        SelectorInformation information = selectorInformation.get(selectorInformation.size() - 1);

        if (information != null && information.isAttribute) {
            for (int idx = 0; idx < conversionSelectors.size(); idx++) {

                ConversionSelector selector = conversionSelectors.get(idx);

                if (selector != null) {

                    if ("pretext".equals(selector.conversiontype)) {
                        String targetName = selector.targetname;
                        resultFindNode.targetResult = targetName + resultFindNode.targetResult;

                        // When there is exactly one result, only targetResult is prefixed, and the
                        // single list entry stays as it was. Selectors run in list order, each on
                        // the output of the previous ones.
                        if (resultFindNode.targetResultListSize > 1) {
                            for (int i = 0; i < resultFindNode.targetResultList.size(); i++) {
                                resultFindNode.targetResultList.set(i, targetName + resultFindNode.targetResultList.get(i));
                            }
                        }

                    } else if ("all".equals(selector.conversiontype)) {
                        String sourceText = selector.replacesourcetext;
                        String targetText = selector.replacetargettext;

                        // String.replace with an empty source would insert targetText between
                        // every character, so an empty source is skipped. Every occurrence is
                        // replaced, not just the first.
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
        String cssMaps = "";

        if (jsonstr != null) {
            cssMaps = jsonstr;
        }

        String templateFrame = frameMapjs;

        String statusMap = getStatusMap(outputArgument);

        StringBuffer cssImagesArguemt = new StringBuffer();
        cssImagesArguemt.setLength(0);
        
        // kindType 2 leaves #{CSS_IMAGES} empty.
        if(kindType != 2) {
            getCssImagesArgument(cssImagesArguemt, xCSSVersion);
        }
        
        StringBuilder result = new StringBuilder();
				
        String[][] replaceValue;
        if(generateConfig.isExceedTalrifenV24()) {
            // From v24 on, all four predefine buffers must be set. CSS_VARIABLES is the object
            // part followed by the names part.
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

		// Single left-to-right pass. Each placeholder is searched from the start of the template,
		// but text is copied from copyPos onward. The placeholders must therefore appear in the
		// template in the same order as in replaceValue, or substring gets a start past its end
		// and throws. Only the first occurrence of each placeholder is replaced.
		int copyPos=0;
		for(int i=0; i<replaceValue.length; i++) {
			int findIndex = templateFrame.indexOf(replaceValue[i][0]);
			// A placeholder at offset 0 is treated as absent and is not substituted. A placeholder
			// missing from the template is skipped, and the remaining text is copied unchanged.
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
        
        String convFramejs = frameMapjs;
        
        // `!(x > 1)` is also true for NaN. The literal blocks below only match when the template
        // uses exactly these tabs and CRLF line endings; otherwise the v2 sections are left in
        // place.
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

    public StringBuffer getCssImagesArgument(StringBuffer cssImagesArguemt, float xCSSVersion) throws IOException,
            SAXException {
       
        String imagePath = generateConfig.getSourcePath() + File.separator + 
                "_resource_" + File.separator + 
                "_theme_" + File.separator + themeName;
        
        File path = new File(imagePath);
        
        File[] fileList = path.listFiles();
        
        // listFiles returns null when the path is not a directory or cannot be read. The buffer is
        // then left untouched, and getMapjsString ignores the return value, so #{CSS_IMAGES}
        // becomes whatever the buffer already holds.
        if(null == fileList) {
            logger.warn("There is not Image Path : " + imagePath);
            return null;
        }
        
        if(kindType == 0) {
            for(int i  = 0 ; i < fileList.length ; i++) {
                appendCacheImages(fileList[i], null,cssImagesArguemt, xCSSVersion);
            }

            if(generateConfig.isExceedTalrifenV24() && xCSSVersion > 1) {
                // themeImageList and imagercList must be non-null whenever kindType is 0.
                for(int i = 0 ; i<themeImageList.size() ; i++) {
                    if(cssImagesArguemt.length() > 0) {
                        cssImagesArguemt.append(",").append("\r\n");
                    }

                    cssImagesArguemt.append("\t\t\t[\"" + themeImageList.get(i) + "\", 0, 0]");
                }
                
                for(int i = 0 ; i<imagercList.size() ; i++) {
                    appendResourceImages(imagercList.get(i), cssImagesArguemt, xCSSVersion);
                }

                // The array form wraps the comma-separated entries in brackets. Each entry looks
                // like `["img.png", 0, 0]`.
                cssImagesArguemt.insert(0, "[\n");
                cssImagesArguemt.append("\n\t\t]");
            } else {
                // The legacy form emits one assignment statement per image. It relies on the
                // `imgcache` variable that the 1.0 template frame declares.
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
            // Reached for any kindType other than 0; this path only adds a line break and never
            // lists images.
            if(cssImagesArguemt.length() > 0) {
                cssImagesArguemt.append("\r\n");
            }
        }
        
        return cssImagesArguemt;
    }

}
