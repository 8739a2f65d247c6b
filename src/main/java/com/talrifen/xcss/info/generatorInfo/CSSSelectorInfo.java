/*
 * Jackson holder for the CSSSelectorInfo element of a CSS rule file, listing its child and status
 * selector sets.
 */
package com.talrifen.xcss.info.generatorInfo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown=true)
public class CSSSelectorInfo
{
	/**
	 * Unwrapped CSSSelector elements; empty when none appear.
	 */
	@JacksonXmlElementWrapper(useWrapping=false)
	@JacksonXmlProperty(localName="CSSSelector")
	public List<CSSSelector> cssSelector = new ArrayList<CSSSelector>();
}
