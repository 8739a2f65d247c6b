package com.talrifen.xcss.info.generatorInfo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * The CSS file of one browser suffix (name), the node name its conversions use, and the CSS text
 * written at the top of the file.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class CSSFile
{
	public String getName()
	{
		return this.name;
	}

	@JacksonXmlProperty(isAttribute=true)
	public String name = "";

	@JacksonXmlProperty(isAttribute=true)
	public String nodename = "";

	@JacksonXmlElementWrapper(useWrapping=false)
	@JacksonXmlProperty(localName="Define")
	public List<Define> define = new ArrayList<Define>();
}
