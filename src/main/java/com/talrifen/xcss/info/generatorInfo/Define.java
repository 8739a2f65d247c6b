package com.talrifen.xcss.info.generatorInfo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlText;

/**
 * CSS text of a CSS file, the element's CDATA.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class Define
{
	@JacksonXmlText
	public String cdata;
}
