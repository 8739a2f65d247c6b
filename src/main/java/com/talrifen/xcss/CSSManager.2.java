package com.talrifen.xcss;
import com.fasterxml.jackson.core.exc.StreamReadException;
import com.fasterxml.jackson.databind.DatabindException;
import com.helger.commons.collection.impl.ICommonsList;
import com.helger.css.ECSSVersion;
import com.helger.css.decl.CSSDeclaration;
import com.helger.css.decl.CSSExpression;
import com.helger.css.decl.CSSKeyframesBlock;
import com.helger.css.decl.CSSKeyframesRule;
import com.helger.css.decl.CSSSelector;
import com.helger.css.decl.CSSSelectorSimpleMember;
import com.helger.css.decl.CSSStyleRule;
import com.helger.css.decl.CascadingStyleSheet;
import com.helger.css.decl.ICSSSelectorMember;
import com.helger.css.writer.CSSWriterSettings;
import com.talrifen.build.GenerateConfig;
import com.talrifen.xcss.info.GeneratorInfoManager;
import com.talrifen.xcss.info.generatorInfo.Conversion;
import com.talrifen.xcss.info.generatorInfo.ConversionSelector;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CSSManager {

    GenerateConfig generateConfig;
    GeneratorInfoManager generatorInfoManager = null;
    /**
     * These settings render every expression back to text in this class.
     */
    CSSWriterSettings aSettings = new CSSWriterSettings(ECSSVersion.CSS30, false);
    String conversionInfoCheckBrowser = null;

    RtlCssContext rtlCssContext = new RtlCssContext();

    public boolean xcssLoadForCSSInResource(CascadingStyleSheet aBaseCSS, String browser, String outputPath, StringBuilder prefixWhere, CascadingStyleSheet newStyleSheet, boolean isMerge, LayerAccumulator baseLayer, LayerAccumulator stateLayer) throws StreamReadException, DatabindException, IOException, CSSException {

        // Keyframes are only converted past the V24 threshold and are emitted before any style
        // rule.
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
                // A selector for which makeLink yields null is skipped entirely.
                if (selectorInformationList == null) {
                    continue;
                }

                selectorInformationListShow(selectorInformationList);
                ResultFindNode resultNode = generatorRuleChange(selectorInformationList, conversions);
                gridCheckChange(selectorInformationList, resultNode);

                // The status pass needs at least one conversion selector for the browser.
                if (conversionSelectors != null && conversionSelectors.size() > 0) {
                    statusCheckChange(selectorInformationList, resultNode, conversionSelectors);
                }

                LinkedHashMap<String, List> result = null;
                // This runs before every selector and ahead of addStyleSheet, whose addCSS_dirRTL
                // pass reads rtlCssContext.rtlResult.
                rtlCssContext.initialize();

                if (generateConfig.isExceedTalrifenV24()) {
                    result = checkDeferClass(selectorInformationList, deferRules, resultNode);
                }

                // A non-null map means the rule is deferred. Its attributes are filled in here,
                // but nothing is added until the deferRules loop runs after every rule.
                if (result != null) {
                    attributeCheckChange(iCSSStyleRule, selectorInformationList, resultNode, result);
                } else {
                    result = new LinkedHashMap<String, List>();
                    attributeCheckChange(iCSSStyleRule, selectorInformationList, resultNode, result);
                    addStyleSheet(result, newStyleSheet, resultNode, prefixWhere, baseLayer, stateLayer);
                }
            }
        }

        // Deferred rules are emitted only after all ordinary rules, so they appear later in the
        // output.
        for (int i = 0; i < deferRules.size(); i++) {
            DeferCssRule deferRule = deferRules.get(i);
            addStyleSheet(deferRule.getCssRules(), newStyleSheet, deferRule.getResultNode(), prefixWhere, baseLayer, stateLayer);
        }

        // When merging, the caller owns newStyleSheet and writes it; only a standalone call writes
        // the file here.
        if (!isMerge) {
            cssFileCreateForResource(newStyleSheet, outputPath, new StringBuilder());
        }
        return true;
    }

    public boolean xcssLoadForCSSInMerge(CascadingStyleSheet aBaseCSS, String browser, String output) throws StreamReadException, DatabindException, IOException, CSSException {

        ICommonsList<CSSStyleRule> xcssAllStyleRules = aBaseCSS.getAllStyleRules();
        CascadingStyleSheet newStyleSheet = new CascadingStyleSheet();
        // The CDATA header is added before any converted rule.
        addCdata(newStyleSheet, browser, new StringBuilder());

        List<ConversionSelector> conversionSelectors = this.generatorInfoManager.getCSSSelectorForStatus(conversionInfoCheckBrowser);
        List<Conversion> conversions = getGeneratorConverions();
        List<DeferCssRule> deferRules = new ArrayList<>();
        // The base layer is numbered 0 and the state layer 1.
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
            addStyleSheet(deferRule.getCssRules(), newStyleSheet, deferRule.getResultNode(), new StringBuilder(), baseLayer, stateLayer);
        }
        cssFileCreate(newStyleSheet, output, new StringBuilder());

        return true;
    }

    private void appendKeyframeRules(CascadingStyleSheet aBaseCSS, StringBuilder prefixWhere, CascadingStyleSheet newStyleSheet, LayerAccumulator baseLayer, LayerAccumulator stateLayer) {
        ICommonsList<CSSKeyframesRule> xcssKeyFramesRules = aBaseCSS.getAllKeyframesRules();

        for (CSSKeyframesRule keyframeRule : xcssKeyFramesRules) {
            ArrayList<SelectorInformation> selectorInfosForKeyframes = new ArrayList<>();
            LinkedHashMap<String, List> keyframeResult = new LinkedHashMap<>();
            ResultFindNode resultNodeForKeyframes = new ResultFindNode();

            for (CSSKeyframesBlock frameBlock : keyframeRule.getAllBlocks()) {
                for (String frameSelector : frameBlock.getAllKeyframesSelectors()) {
                    if (isKeyframeSelector(frameSelector)) {
                        addKeyframeRule(frameBlock, frameSelector, selectorInfosForKeyframes, resultNodeForKeyframes, keyframeResult);
                    }
                }
            }
            wrapKeyframes(keyframeRule, keyframeResult);
            addStyleSheet(keyframeResult, newStyleSheet, resultNodeForKeyframes, prefixWhere, baseLayer, stateLayer);
        }
    }

    private boolean isKeyframeSelector(String selector) {
        // The whole string must match, so "50%" qualifies but "12.5%" or "50% " do not, and such
        // blocks are dropped.
        return "from".equals(selector) || "to".equals(selector) || selector.matches("\\d+%");
    }

    private void addKeyframeRule(CSSKeyframesBlock block, String selector, ArrayList<SelectorInformation> selectorInfoList, ResultFindNode resultNode, LinkedHashMap<String, List> result) {
        // from/to blocks go through the normal attribute pass with targetResult set to the
        // keyword; percent blocks are copied as they stand.
        if ("from".equals(selector) || "to".equals(selector)) {
            resultNode.targetResult = selector;
            attributeCheckChange(block, selectorInfoList, resultNode, result);
        } else {
            CSSStyleRule newRule = new CSSStyleRule();
            newRule.addSelector(new CSSSelectorSimpleMember(selector));
            for (CSSDeclaration decl : block.getAllDeclarations()) {
                CSSDeclaration copied = new CSSDeclaration(decl.getProperty(), decl.getExpression());
                newRule.addDeclaration(copied);
            }
            // Blocks repeating the same percentage are appended under one key.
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

    public boolean addStyleSheet(LinkedHashMap<String, List> result, CascadingStyleSheet newStyleSheet, ResultFindNode resultNode, StringBuilder prefixWhere, LayerAccumulator baseLayer, LayerAccumulator stateLayer) {
        for (String selector : result.keySet()) {
            CSSStyleRule part = new CSSStyleRule();
            // Every map value must be an ArrayList; any other List type throws ClassCastException
            // here.
            ArrayList<CSSStyleRule> list = (ArrayList<CSSStyleRule>) result.get(selector);
            // @keyframes entries skip declaration flattening and RTL handling. They go as raw text
            // to the base layer, never into newStyleSheet.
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
            // All rules collected under one selector are merged into a single rule, in list order.
            for (CSSStyleRule cc : list) {
                ICommonsList<CSSDeclaration> ss = cc.getAllDeclarations();
                for (CSSDeclaration cssDeclaration : ss) {
                    String propertyKey = cssDeclaration.getProperty();
                    // Importance is folded into the value text because the new declaration is
                    // built from a plain string, e.g. "10px" marked important becomes "10px
                    // !important".
                    String propertyValue = cssDeclaration.getExpression().getAsCSSString(aSettings) + (cssDeclaration.isImportant() ? " !important" : "");
                    CSSDeclaration newDecl = new CSSDeclaration(propertyKey, CSSExpression.createSimple(propertyValue));
                    part.addDeclaration(newDecl);
                }
            }
            // With RTL on, a rule goes through both addCSS_RTL and rtlSelectorWork; without it,
            // only addCSS runs.
            if (!this.generateConfig.isRtl()) {
                addCSS(part, selector, newStyleSheet, prefixWhere, baseLayer, stateLayer);
            } else {
                addCSS_RTL(resultNode, conversionInfoCheckBrowser, part, selector, newStyleSheet, prefixWhere, baseLayer, stateLayer);
                rtlSelectorWork(resultNode, conversionInfoCheckBrowser, part, selector, newStyleSheet, prefixWhere, baseLayer, stateLayer);
            }

        }
        // This runs once per call, after every selector in result, using the resultNode given to
        // this call.
        if (generateConfig.isExceedTalrifenV24()) {
            addCSS_dirRTL(resultNode, newStyleSheet, prefixWhere, baseLayer, stateLayer);
        }
        return true;
    }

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
     * Only properties that need mirroring are emitted, and the result goes straight into
     * newStyleSheet under the ".nexartl" selector.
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
                // Splitting is on single spaces, so only exactly four tokens are mirrored.
                // Top/right/bottom/left becomes top/left/bottom/right, so "1px 2px 3px 4px"
                // becomes "1px 4px 3px 2px".
                String[] temp = propertyValue.split(" ");
                if (temp.length == 4) {
                    String newValue = String.format("%s %s %s %s", temp[0].trim(), temp[3].trim(), temp[2].trim(), temp[1].trim());
                    newRtlCSS.addDeclaration(new CSSDeclaration("padding", CSSExpression.createSimple(newValue)));
                }
            }

            if (propertyKey.equals("box-shadow")) {
                String[] temp = propertyValue.split(" ");
                if (temp.length == 4) {
                    // Only the first (horizontal) offset is negated by prefixing "-", so "2px 3px
                    // 4px #000" becomes "-2px 3px 4px #000".
                    String newValue = String.format("-%s %s %s %s", temp[0].trim(), temp[1].trim(), temp[2].trim(), temp[3].trim());
                    newRtlCSS.addDeclaration(new CSSDeclaration("box-shadow", CSSExpression.createSimple(newValue)));
                }
            }

            if (propertyKey.equals("border-radius")) {
                String[] temp = propertyValue.split(" ");
                if (temp.length == 2) {
                    String newValue = String.format("%s %s", temp[1].trim(), temp[0].trim());
                    CSSExpression newExpression = new CSSExpression();
                    newRtlCSS.addDeclaration(new CSSDeclaration("border-radius", CSSExpression.createSimple(newValue)));
                } else if (temp.length == 3) {
                    // The three-value form (a b c) means top-left=a, top-right=b, bottom-right=c,
                    // bottom-left=b. Mirroring swaps left and right corners, so "a b c" becomes "b
                    // a b c".
                    String newValue = String.format("%s %s %s %s", temp[1].trim(), temp[0].trim(), temp[1].trim(), temp[2].trim());
                    CSSExpression newExpression = new CSSExpression();
                    newRtlCSS.addDeclaration(new CSSDeclaration("border-radius", CSSExpression.createSimple(newValue)));
                } else if (temp.length == 4) {
                    // With four values (a b c d), each left corner is swapped with its right
                    // counterpart, so "a b c d" becomes "b a d c".
                    String newValue = String.format("%s %s %s %s", temp[1].trim(), temp[0].trim(), temp[3].trim(), temp[2].trim());
                    CSSExpression newExpression = new CSSExpression();
                    newRtlCSS.addDeclaration(new CSSDeclaration("border-radius", CSSExpression.createSimple(newValue)));
                } else if (temp.length > 5) {
                    String[] splitString = propertyValue.split("/");
                    if (splitString.length == 2) {
                        String[] temp1 = splitString[0].split(" ");
                        String[] temp2 = splitString[1].split(" ");
                        // Both sides of the slash must split into exactly four space-separated
                        // tokens; any other shape produces no border-radius.
                        if (temp1.length == 4 && temp2.length == 4) {
                            String newValue = String.format("%s %s %s %s / %s %s %s %s", temp1[1].trim(), temp1[0].trim(), temp1[3].trim(), temp1[2].trim(), temp2[1].trim(), temp2[0].trim(), temp2[3].trim(), temp2[2].trim());
                            newRtlCSS.addDeclaration(new CSSDeclaration("border-radius", CSSExpression.createSimple(newValue)));
                        }
                    }
                }

            }

            if (propertyKey.equals("background-position")) {
                if (propertyValue.contains("left")) {
                    String newValue = propertyValue.replace("left", "right");
                    newRtlCSS.addDeclaration(new CSSDeclaration("background-position", CSSExpression.createSimple(newValue)));
                } else if (propertyValue.contains("right")) {
                    String newValue = propertyValue.replace("right", "left");
                    newRtlCSS.addDeclaration(new CSSDeclaration("background-position", CSSExpression.createSimple(newValue)));
                }
            }

            if (propertyKey.equals("background")) {
                final String KEY_LINEAR_GRADIENT = "linear-gradient";
                boolean check = false;
                // Only the first direction found is swapped. A value holding both "left" and
                // "right" has every "left" turned into "right", and the original "right" stays.
                if (propertyValue.contains("left")) {
                    propertyValue = propertyValue.replace("left", "right");
                    check = true;
                } else if (propertyValue.contains("right")) {
                    propertyValue = propertyValue.replace("right", "left");
                    check = true;
                }

                if (propertyValue.endsWith("no-repeat")) {
                    propertyValue = propertyValue + "right";
                    check = true;
                }
                if (!propertyValue.contains(KEY_LINEAR_GRADIENT)) {
                    String[] temp = propertyValue.split(" ");
                    for (int i = 0; i < temp.length; i++) {
                        // Every token containing "%" is mirrored as 100 minus its value, so "30%"
                        // becomes "70%". The token must be an integer followed by one character:
                        // "12.5%" makes Integer.parseInt throw NumberFormatException. replace()
                        // rewrites every occurrence of that token text.
                        if (temp[i].contains("%")) {
                            String percentValue = temp[i].substring(0, temp[i].length() - 1);
                            int v = Integer.parseInt(percentValue);
                            int nv = 100 - v;
                            propertyValue = propertyValue.replace(temp[i], "" + nv + "%");
                            check = true;
                        }
                    }
                }
                // background is emitted only when a swap, suffix or percentage change happened, so
                // unaffected backgrounds produce no RTL declaration.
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
        // The borders are swapped only when both sides are declared; a single border-left or
        // border-right is not mirrored.
        if (borderRight != null && borderLeft != null) {
            newRtlCSS.addDeclaration(new CSSDeclaration("border-right", CSSExpression.createSimple(borderLeft)));
            newRtlCSS.addDeclaration(new CSSDeclaration("border-left", CSSExpression.createSimple(borderRight)));
        }
        // The selector keeps only its first space-separated part's classes, with ".nexartl"
        // inserted after the first class, and the other parts are kept unchanged. For example,
        // "Button.btn.big .icon" becomes ".btn.nexartl.big .icon". If the first part has no dot it
        // contributes nothing, so "Button .x" becomes " .x".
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


}
