package com.talrifen.xcss.info.generatorInfo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

/**
 * A selector set: "child" rewrites a control inside its parent, "status" rewrites status
 * attributes.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class CSSSelector
{
	@JacksonXmlProperty(isAttribute=true)
	public String type = "";

	@JacksonXmlProperty(localName="ConversionInfo")
	public ConversionInfo conversionInfo;
}
