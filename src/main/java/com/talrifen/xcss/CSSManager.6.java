package com.talrifen.xcss;
import com.helger.commons.collection.impl.ICommonsList;
import com.helger.commons.io.file.SimpleFileIO;
import com.helger.css.ECSSVersion;
import com.helger.css.decl.CSSStyleRule;
import com.helger.css.decl.CascadingStyleSheet;
import com.helger.css.writer.CSSWriter;
import com.helger.css.writer.CSSWriterSettings;
import com.talrifen.build.GenerateConfig;
import com.talrifen.build.GenerateResult;
import com.talrifen.xcss.info.GeneratorInfoManager;
import com.talrifen.xcss.info.generatorInfo.Browser;
import com.talrifen.xcss.info.generatorInfo.CSSFile;
import com.talrifen.xcss.info.generatorInfo.Conversion;
import com.talrifen.xcss.info.generatorInfo.ConversionSelector;
import com.talrifen.xcss.info.generatorInfo.Define;
import com.talrifen.xcss.info.generatorInfo.NodeSelector;
import com.talrifen.xcss.info.generatorInfo.NodeSelectorInfo;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CSSManager {

    private static Logger logger = LoggerFactory.getLogger(CSSManager.class);
    
    GenerateResult generateResult;
    GenerateConfig generateConfig;
    
    GeneratorInfoManager generatorInfoManager = null;

    /**
     * Output targets CSS 3.0 without the optimized, compacted form.
     */
    CSSWriterSettings aSettings = new CSSWriterSettings(ECSSVersion.CSS30, false);
    
    String fileName = null;

    /**
     * Holds the node name of the browser last matched by getGeneratorInfoCData. Both
     * conversionSelectorChange overloads compare against it, so that call has to happen first for
     * the intended browser.
     */
    String conversionInfoCheckBrowser = null;

    boolean bMergeXcss;
    int kindType = 0;


    private void loadWhereCSS(CascadingStyleSheet aBaseCSS, LayerAccumulator baseLayer, LayerAccumulator stateLayer, StringBuilder whereCSSBase, StringBuilder whereCSSState, StringBuilder prefix) {
        if (aBaseCSS == null) {
            return;
        }
        ICommonsList<CSSStyleRule> xcssAllStyleRules = aBaseCSS.getAllStyleRules();
        // Where-blocks are emitted only when the sheet has at least one style rule and a prefix.
        // The prefix opens a block that the appended "}" closes.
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
    
    private void applyCSSLayerRules(CascadingStyleSheet newStyleSheet, LayerAccumulator baseLayer, LayerAccumulator stateLayer, StringBuilder whereCSSBase, StringBuilder whereCSSState) {
        
        // base layer
        if (baseLayer.hasRule()) {
            // The collected where-text is appended before the layer becomes a rule, so it ends up
            // inside that layer's rule.
            if( whereCSSBase.length() > 0) {
                baseLayer.appendRule(whereCSSBase.toString());
            }
            
            newStyleSheet.addRule(baseLayer.toRule());
            // Resetting after adding keeps the next sheet from re-emitting this layer's CSS.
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
        // Header and footer text are suppressed so the writer's output holds only rules and can be
        // placed inside the layer wrappers.
        aWriter.setWriteHeaderText (false);
        aWriter.setWriteFooterText (false);

        String sCSSCode = "";

        // From V24 on, reset is emitted before base. Later-declared cascade layers win, so base
        // rules override reset rules regardless of specificity.
        if(generateConfig.isExceedTalrifenV24())
        {
            StringBuilder sbRLayer = makeCSSLayerString( resetLayer.toString(), "@layer reset");
            StringBuilder sbSLayer = makeCSSLayerString(aWriter.getCSSAsString (newStyleSheet), "@layer base");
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
        SimpleFileIO.writeFile (file, sCSSCode, StandardCharsets.UTF_8);

        logger.info("Successfully generated css file : "+outputPath);
        generateResult.generateSucess(outputPath);
        // A merged xcss file is still reported as generated but is also marked excluded. This is
        // the only difference from cssFileCreate.
        if(bMergeXcss)
        {
            generateResult.generateExclude(outputPath);
        }
    
        return true;
    }

    public boolean cssFileCreate(CascadingStyleSheet newStyleSheet,String outputPath, StringBuilder resetLayer) {
        CSSWriter aWriter = new CSSWriter (aSettings);
        aWriter.setWriteHeaderText (false);
        aWriter.setWriteFooterText (false);

        String sCSSCode = "";

        if(generateConfig.isExceedTalrifenV24())
        {
            StringBuilder sbRLayer = makeCSSLayerString( resetLayer.toString(), "@layer reset");
            StringBuilder sbSLayer = makeCSSLayerString(aWriter.getCSSAsString (newStyleSheet), "@layer base");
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
        SimpleFileIO.writeFile (file, sCSSCode, StandardCharsets.UTF_8);

        logger.info("Successfully generated css file : "+outputPath);
        generateResult.generateSucess(outputPath);
    
        return true;
    }

    public String themeFileNameByBrowser(String browser, String typeName) {
        String editFileName = null;
        String addType = ((typeName == null || typeName.isEmpty())?"":"_"+typeName);

        // kindType selects the naming scheme, and any value other than 0, 1 or 2 returns null.
        // Browser is appended as is, so it must carry its own separator. For example, kindType 1
        // with fileName "f" and typeName "t" gives "xcssrc_f_t" + browser + ".css".
        if (kindType == 0) {
            editFileName = "theme" + addType +browser+ ".css";
        } else if(kindType == 1) {
            editFileName = "xcssrc_" + fileName + addType + browser + ".css";
        } else if(kindType == 2){
            editFileName = fileName + addType + browser + ".css";
        }

        return editFileName;
    }

    public String resourceFileNameByBrowser(String browser, String preFixName, String typeName) {
        String prefix = ((preFixName == null || preFixName.isEmpty()) ? "" : preFixName);
        // For example, prefix "p", fileName "f", typeName "t" and browser "B" give "p_f_tB.css".
        // For a module developer they give "p_tB.css".
        String editFileName = (generateConfig.isModuleDeveloper() ? "" : "_" + fileName);// module developer does not add the fileName
        String addType = ((typeName == null || typeName.isEmpty())?"":"_"+typeName);

        return prefix + editFileName + addType + browser + ".css";
    }

    public String resourceFileName(String preFixName, String typeName) {
        String prefix = ((preFixName == null || preFixName.isEmpty()) ? "" : preFixName);
        String editFileName = (generateConfig.isModuleDeveloper() ? "" : "_" + fileName);// module developer does not add the fileName
        // The type is joined with "." here rather than "_", for example "p_f.t.map.js".
        String addType = ((typeName == null || typeName.isEmpty())?"":"."+typeName);

        return prefix + editFileName + addType + ".map.js";
    }

    public String mergeFileNameByBrowser(String browser, String mergeFileName, String typeName) {
        String addType = ((typeName == null || typeName.isEmpty())?"":"_"+typeName);
        return mergeFileName + addType + browser+ ".css";
    }

    public String getGeneratorInfoCData(String browser) {
        List<CSSFile> cssFileList = generatorInfoManager.getGeneratorInfo().cssFileInfo.cssFile;
        for(int i=0;i<cssFileList.size();i++) {
            if(browser.equals(cssFileList.get(i).name)) {
                conversionInfoCheckBrowser = cssFileList.get(i).nodename;//get browser name in xcssgeneratorinfo.xml
                String cdata = "";
                List<Define> defineList = cssFileList.get(i).define;
                // Defines are concatenated only up to V21, or when kindType is 0 or less.
                // Otherwise a found browser yields "" rather than null. Null means no cssFile
                // entry has that name.
                if(!generateConfig.isExceedTalrifenV21() || kindType <= 0) {
                    for(int defineCount = 0 ;defineCount < defineList.size(); defineCount ++) {
                        String define = defineList.get(defineCount).cdata;
                        if(define != null) {
                            cdata += define;
                        }
                        // The line break is added even for a null define, so each define entry
                        // always produces exactly one line.
                        cdata += "\r\n";
                    }
                }
                return cdata;
            }
        }
        return null;
    }

    public boolean conversionConditionCheck(Conversion conversion, String propertyKey, String propertyValue, ArrayList<SelectorInformation> nexaCSSMemberLinkList) {
        String propertyvalue = conversion.propertyvalue;
        // An empty condition field means no constraint. Each field is read with length(), so none
        // may be null.
        if(propertyvalue.length() != 0 && !propertyvalue.equals(propertyValue)) {
            return false;
        }
        
        String propertyvalue_not = conversion.propertyvalue_not;
        if(propertyvalue_not.length() != 0 && propertyvalue_not.equals(propertyValue)) {
            return false;
        }
        
        String propertyvalueincludedtext = conversion.propertyvalueincludedtext;
        // This check passes when the text is empty, or when it is a single space and the config
        // exceeds V24, or when propertyValue contains it. So from V24 on, a one-space rule matches
        // every value, including one with no space.
        if(!(propertyvalueincludedtext.length() == 0 || (propertyvalueincludedtext.equals(" ") && generateConfig.isExceedTalrifenV24()) || propertyValue.contains(propertyvalueincludedtext))) {
            return false;
        }
        
        String propertyvalueexcludedtext = conversion.propertyvalueexcludedtext;
        if(propertyvalueexcludedtext.length() != 0 && propertyValue.contains(propertyvalueexcludedtext )) {
            return false;
        }
        
        String objectedittypecomponent = conversion.objectedittypecomponent;
        // The component check needs a non-empty list. It drops a trailing attribute entry, then
        // steps back past entries flagged hasParent to the nearest one without that flag. For
        // example, [A, B(hasParent), C(attr)] checks A.
        if(objectedittypecomponent.length() != 0) {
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
        // This mirrors the positive check. A match here rejects the conversion, and a miss accepts
        // it at once.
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

    boolean IsEditTypeComponent(SelectorInformation info, String edittype)
    {
        if(info == null || info.objectInfo == null)
        {
            return false;
        }
        // The edittype is a comma-separated list compared case-insensitively and not trimmed, so
        // "a,b" matches "B" but "a, b" does not match "b".
        String[] components = edittype.split(",");
        for(String comp : components)
        {
            if(comp.equalsIgnoreCase(info.objectInfo.edittypecomponent))
                return true;
        }
        return false;

    }

    public String conversionSelectorChange(Conversion conversion, String propertyKey, String rtlRuleValue, ResultFindNode resultNode) {
        NodeSelectorInfo nodeSelectorInfo = generatorInfoManager.getGeneratorInfo().nodeSelectorInfo;
        
        List<ConversionSelector> conversionSelectorList = conversion.conversionSelector;
        String changeSelector = null;

        if(conversionSelectorList != null) {
            // Every selector entry with a non-blank targetname overwrites changeSelector, so the
            // last such entry decides the result. If there is none, null is returned.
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

                                // The first browser entry wins. An "all" entry listed before a
                                // specific browser shadows it. Names in an entry are split on
                                // commas and trimmed before comparing.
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
                    // A targetname without "@" is a literal selector and replaces whatever was
                    // derived from nodeselector.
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
                    
                    // Posttext is inserted before the first attribute bracket rather than at the
                    // end. For example, pretext "a", posttext "b" and targetResult "X[k=v]" give
                    // "aXb[k=v]".
                    if(resultNode.targetResult.contains("[")) {
                        String[] splitData = resultNode.targetResult.split("\\[");
                        for(int index = 0; index < splitData.length; index++) {
                            if(index == 0) {
                                pretext += splitData[index] + posttext;
                            } else {
                                pretext += "["+splitData[index];
                            }
                        }
    
                        // The RTL value follows the attribute part, and the added selector is
                        // joined as a descendant with a space.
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
        
                        // Every occurrence of the source text is replaced, not only the first.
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
     * This is the same conversion as the overload above, but without an RTL value. The target
     * string is passed directly instead of a ResultFindNode.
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

                        // Without an RTL value, the descendant selector follows the attribute part
                        // directly after a space.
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
}
