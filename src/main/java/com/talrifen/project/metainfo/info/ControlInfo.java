/*
 * Jackson data holder for a component's child controls.
 */
package com.talrifen.project.metainfo.info;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * The child controls of a component, Control elements without a wrapper.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class ControlInfo
{
	/**
	 * useWrapping=false reads Control elements placed directly in ControlInfo; the initial empty
	 * list keeps it non-null when none appear.
	 */
	@JacksonXmlElementWrapper(useWrapping=false)
	@JacksonXmlProperty(localName="Control")
	public List<Control> control = new ArrayList<Control>();
}
