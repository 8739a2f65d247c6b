package com.talrifen.xcss.info.cssInfo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

/**
 * A CSS property and the map.js object ("talrifen.XxxObject", or "@value" for a plain value) and
 * property name it becomes.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class CSSPropertyType
{
	public String getCssmapobjectname()
	{
		return this.cssmapobjectname;
	}

	@JacksonXmlProperty(isAttribute=true)
	public String name = "";

	@JacksonXmlProperty(isAttribute=true)
	public String cssmapobjectname = "";

	@JacksonXmlProperty(isAttribute=true)
	public String cssmappropertyname = "";
}
