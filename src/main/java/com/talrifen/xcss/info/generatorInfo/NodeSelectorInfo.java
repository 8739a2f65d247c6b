/*
 * Jackson holder for the NodeSelectorInfo element, the node selector map of a CSS rule file.
 */
package com.talrifen.xcss.info.generatorInfo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown=true)
public class NodeSelectorInfo
{
	/**
	 * Unwrapped Browser elements, one per browser list; empty when none appear.
	 */
	@JacksonXmlElementWrapper(useWrapping=false)
	@JacksonXmlProperty(localName="Browser")
	public List<Browser> browser = new ArrayList<Browser>();
}
