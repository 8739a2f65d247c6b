/*
 * Jackson holder for a ConversionInfo element, used in a CSSProperty's list and as a CSSSelector's
 * single child.
 */
package com.talrifen.xcss.info.generatorInfo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Conversions for the browsers that name lists (comma-separated node names), or "all".
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class ConversionInfo
{
	/**
	 * Defaults to "" when the attribute is absent.
	 */
	@JacksonXmlProperty(isAttribute=true)
	public String name = "";

	/**
	 * Unwrapped Conversion elements, kept in document order; empty when none appear.
	 */
	@JacksonXmlElementWrapper(useWrapping=false)
	@JacksonXmlProperty(localName="Conversion")
	public List<Conversion> conversion = new ArrayList<Conversion>();
}
