package com.talrifen.project.metainfo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.talrifen.project.metainfo.info.ControlInfo;
import com.talrifen.project.metainfo.info.ObjectInfo;

/**
 * A component: what it is and the child controls it holds.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class TalrifenObject
{
	public ObjectInfo getObjectInfo()
	{
		return this.objectInfo;
	}

	public ControlInfo getControlInfo()
	{
		return this.controlInfo;
	}

	@JacksonXmlProperty(localName="ObjectInfo")
	public ObjectInfo objectInfo;

	/**
	 * Stays an empty list when the component has no controls.
	 */
	@JacksonXmlProperty(localName="ControlInfo")
	public ControlInfo controlInfo = new ControlInfo();
}
