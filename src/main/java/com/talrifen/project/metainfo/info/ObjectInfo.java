/*
 * Plain Jackson holder; MetaInfoManager matches its classname and csscontrolname to find a
 * component's meta info.
 */
package com.talrifen.project.metainfo.info;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

/**
 * The attributes of a component's ObjectInfo element.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class ObjectInfo
{
	@JacksonXmlProperty(isAttribute=true)
	public String classname;

	/**
	 * Compared by MetaInfoManager.getMetaInfoByCSS; when the attribute is absent it stays null and
	 * never matches.
	 */
	@JacksonXmlProperty(isAttribute=true)
	public String csscontrolname;

	@JacksonXmlProperty(isAttribute=true)
	public String group;

	@JacksonXmlProperty(isAttribute=true)
	public String subgroup;

	@JacksonXmlProperty(isAttribute=true)
	public String edittypecomponent;
}
