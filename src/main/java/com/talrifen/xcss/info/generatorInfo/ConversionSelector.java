package com.talrifen.xcss.info.generatorInfo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

/**
 * How a conversion names its target selector. The replace texts are "" when left out, since an
 * empty source text replaces nothing.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class ConversionSelector
{
	@JacksonXmlProperty(isAttribute=true)
	public String conversiontype = "";

	@JacksonXmlProperty(isAttribute=true)
	public String targetname = "";

	@JacksonXmlProperty(isAttribute=true)
	public String nodeselector = "";

	@JacksonXmlProperty(isAttribute=true)
	public String pretext;

	@JacksonXmlProperty(isAttribute=true)
	public String posttext;

	@JacksonXmlProperty(isAttribute=true)
	public String replacesourcetext = "";

	@JacksonXmlProperty(isAttribute=true)
	public String replacetargettext = "";
}
