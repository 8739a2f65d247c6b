/*
 * Jackson holder for one ConversionValue element of a Conversion.
 */
package com.talrifen.xcss.info.generatorInfo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

/**
 * One declaration a conversion writes: the target property and its value template.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class ConversionValue
{
	/**
	 * Apart from valuefunction, these attributes have no default and stay null when absent.
	 */
	@JacksonXmlProperty(isAttribute=true)
	public String targetproperty;

	@JacksonXmlProperty(isAttribute=true)
	public String targetvalue;

	/**
	 * This pretext and posttext belong to the value; ConversionSelector has its own pair for the
	 * selector.
	 */
	@JacksonXmlProperty(isAttribute=true)
	public String pretext;

	@JacksonXmlProperty(isAttribute=true)
	public String posttext;

	@JacksonXmlProperty(isAttribute=true)
	public String replacesourcetext;

	@JacksonXmlProperty(isAttribute=true)
	public String replacetargettext;

	@JacksonXmlProperty(isAttribute=true)
	public String valuefunction = "";
}
