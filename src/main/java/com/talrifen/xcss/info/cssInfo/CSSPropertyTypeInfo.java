package com.talrifen.xcss.info.cssInfo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * The CSS properties that map.js carries. Callers cast the list to ArrayList.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class CSSPropertyTypeInfo
{
	@JacksonXmlElementWrapper(useWrapping=false)
	@JacksonXmlProperty(localName="CSSPropertyType")
	public List<CSSPropertyType> cssPropertyType = new ArrayList<CSSPropertyType>();
}
