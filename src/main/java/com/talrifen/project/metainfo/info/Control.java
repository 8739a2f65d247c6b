package com.talrifen.project.metainfo.info;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

/**
 * A child control: its CSS name, the classname of its own meta info, and its groups.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class Control
{
	@JacksonXmlProperty(isAttribute=true)
	public String name;

	@JacksonXmlProperty(isAttribute=true)
	public String classname;

	@JacksonXmlProperty(isAttribute=true)
	public String group;

	@JacksonXmlProperty(isAttribute=true)
	public String subgroup;
}
