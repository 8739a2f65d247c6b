package com.talrifen.xcss;

import com.talrifen.project.metainfo.MetaInfo;
import com.talrifen.project.metainfo.info.ControlInfo;
import com.talrifen.project.metainfo.info.ObjectInfo;

import java.util.ArrayList;

/**
 * One member of a parsed selector: a class, a combinator or an attribute, with the meta info of
 * the component a class names.
 */
public class SelectorInformation
{
	int index;
	boolean isDummy;
	boolean isCssID;
	String cssID;
	boolean isBlank;
	boolean isAttribute;
	boolean hasChild;
	boolean hasParent;
	ArrayList<String> selectorAttributeList;
	MetaInfo metaInfo;
	ObjectInfo objectInfo;
	ControlInfo controlInfo;
}
