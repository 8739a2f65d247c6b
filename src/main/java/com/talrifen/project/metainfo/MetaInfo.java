/*
 * Jackson maps a component meta info file's Object element onto one TalrifenObject and skips
 * unknown elements; MetaInfoManager reads each file into this.
 */
package com.talrifen.project.metainfo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

/**
 * One component's meta info file: its Object element.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class MetaInfo
{
	public TalrifenObject getObject()
	{
		return this.talrifenObject;
	}

	@JacksonXmlProperty(localName="Object")
	public TalrifenObject talrifenObject;
}
