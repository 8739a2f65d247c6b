/*
 * Jackson holder for the CSSPropertyInfo element of a CSS rule file, listing each property a theme
 * can use.
 */
package com.talrifen.xcss.info.generatorInfo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown=true)
public class CSSPropertyInfo
{
	/**
	 * Unwrapped CSSProperty elements; empty, not null, when none appear.
	 */
	@JacksonXmlElementWrapper(useWrapping=false)
	@JacksonXmlProperty(localName="CSSProperty")
	public List<CSSProperty> cssProperty = new ArrayList<CSSProperty>();
}
