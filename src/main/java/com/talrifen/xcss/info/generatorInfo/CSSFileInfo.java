/*
 * Jackson holder for the CSSFileInfo element of a CSS rule file, returned by
 * GeneratorInfo.getCssFileInfo.
 */
package com.talrifen.xcss.info.generatorInfo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown=true)
public class CSSFileInfo
{
	public List<CSSFile> getCssFile()
	{
		return this.cssFile;
	}

	/**
	 * Unwrapped CSSFile elements, one per browser suffix; starts empty.
	 */
	@JacksonXmlElementWrapper(useWrapping=false)
	@JacksonXmlProperty(localName="CSSFile")
	public List<CSSFile> cssFile = new ArrayList<CSSFile>();
}
