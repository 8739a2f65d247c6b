package com.talrifen.xcss.info.generatorInfo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

/**
 * The root of a CSS rule file: its version, the CSS files per browser, the selector and property
 * conversions, and the node selector map.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class GeneratorInfo
{
	public String getVersion()
	{
		return this.version;
	}

	public CSSFileInfo getCssFileInfo()
	{
		return this.cssFileInfo;
	}

	@JacksonXmlProperty(isAttribute=true)
	public String version;

	@JacksonXmlProperty(localName="CSSSelectorInfo")
	public CSSSelectorInfo cssSelectorInfo = new CSSSelectorInfo();

	@JacksonXmlProperty(localName="CSSFileInfo")
	public CSSFileInfo cssFileInfo = new CSSFileInfo();

	@JacksonXmlProperty(localName="CSSPropertyInfo")
	public CSSPropertyInfo cssPropertyInfo = new CSSPropertyInfo();

	@JacksonXmlProperty(localName="NodeSelectorInfo")
	public NodeSelectorInfo nodeSelectorInfo = new NodeSelectorInfo();
}
