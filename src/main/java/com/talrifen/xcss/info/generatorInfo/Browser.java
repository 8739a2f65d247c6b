/*
 * Jackson holder for one Browser element of the node selector map, listed by NodeSelectorInfo.
 */
package com.talrifen.xcss.info.generatorInfo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * The node selectors of the browsers that name lists, or "all".
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class Browser
{
	@JacksonXmlProperty(isAttribute=true)
	public String name = "";

	/**
	 * NodeSelector elements sit directly under Browser, with no wrapper element; the list starts
	 * empty, never null.
	 */
	@JacksonXmlElementWrapper(useWrapping=false)
	@JacksonXmlProperty(localName="NodeSelector")
	public List<NodeSelector> nodeSelector = new ArrayList<NodeSelector>();
}
