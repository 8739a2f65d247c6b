/*
 * Jackson holder for the CSSInfo element under the cssInfo MetaInfo root.
 */
package com.talrifen.xcss.info.cssInfo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

@JsonIgnoreProperties(ignoreUnknown=true)
public class CSSInfo
{
	/**
	 * Initialized so an absent element never leaves it null.
	 */
	@JacksonXmlProperty(localName="CSSPropertyTypeInfo")
	public CSSPropertyTypeInfo CSSPropertyTypeInfo = new CSSPropertyTypeInfo();
}
