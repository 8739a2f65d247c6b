package com.talrifen.xcss.info.generatorInfo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

/**
 * The child node that a property's rule is written to.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class NodeSelector
{
	@JacksonXmlProperty(isAttribute=true)
	public String propertyname = "";

	@JacksonXmlProperty(isAttribute=true)
	public String nodeselectorname = "";
}
