package com.talrifen.xcss.info.generatorInfo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * A property that a theme can use, and how it converts per browser. A property with no entry is
 * dropped from the CSS.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class CSSProperty
{
	@JacksonXmlProperty(isAttribute=true)
	public String name = "";

	@JacksonXmlElementWrapper(useWrapping=false)
	@JacksonXmlProperty(localName="ConversionInfo")
	public List<ConversionInfo> conversionInfo = new ArrayList<ConversionInfo>();
}
