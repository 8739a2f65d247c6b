package com.talrifen.xcss.info.xcss;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

/**
 * One predefine: an id with a value, or a ref to another id, and an optional right-to-left value.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class Define
{
	public String getId()
	{
		return this.id;
	}

	public String getValue()
	{
		return this.value;
	}

	public String getRtlValue()
	{
		return this.rtlvalue;
	}

	public String getRef()
	{
		return this.ref;
	}

	@JacksonXmlProperty(isAttribute=true)
	public String id;

	@JacksonXmlProperty(isAttribute=true)
	public String value;

	@JacksonXmlProperty(isAttribute=true)
	public String rtlvalue;

	@JacksonXmlProperty(isAttribute=true)
	public String ref;
}
