/*
 * Jackson root for a CSSInfo file; unknown elements are ignored.
 */
package com.talrifen.xcss.info.cssInfo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

/**
 * The root of a CSSInfo file.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class MetaInfo
{
	/**
	 * Non-null by default when the file lacks CSSInfo.
	 */
	@JacksonXmlProperty(localName="CSSInfo")
	public CSSInfo cssInfo = new CSSInfo();
}
