/*
 * Jackson holder for one Conversion element, read as one entry of a ConversionInfo's unwrapped
 * list; unknown attributes are skipped.
 */
package com.talrifen.xcss.info.generatorInfo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * One conversion: the criteria it applies under, and the selectors and values it writes. Criteria
 * left out of the XML do not constrain.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class Conversion
{
	/**
	 * The four group criteria stay null when absent, unlike the text criteria below, which default
	 * to empty strings.
	 */
	@JacksonXmlProperty(isAttribute=true)
	public String objectgroup;

	@JacksonXmlProperty(isAttribute=true)
	public String objectsubgroup;

	@JacksonXmlProperty(isAttribute=true)
	public String controlgroup;

	@JacksonXmlProperty(isAttribute=true)
	public String controlsubgroup;

	@JacksonXmlProperty(isAttribute=true)
	public String propertyvalue = "";

	/**
	 * The _not attributes are separate fields from their positive forms, so one Conversion can
	 * carry both.
	 */
	@JacksonXmlProperty(isAttribute=true)
	public String propertyvalue_not = "";

	@JacksonXmlProperty(isAttribute=true)
	public String propertyvalueincludedtext = "";

	@JacksonXmlProperty(isAttribute=true)
	public String propertyvalueexcludedtext = "";

	@JacksonXmlProperty(isAttribute=true)
	public String objectedittypecomponent = "";

	@JacksonXmlProperty(isAttribute=true)
	public String objectedittypecomponent_not = "";

	/**
	 * ConversionSelector children sit directly in Conversion, with no wrapper element; the list
	 * starts empty, not null.
	 */
	@JacksonXmlElementWrapper(useWrapping=false)
	@JacksonXmlProperty(localName="ConversionSelector")
	public List<ConversionSelector> conversionSelector = new ArrayList<ConversionSelector>();

	/**
	 * The same holds for ConversionValue children, each of which is one declaration.
	 */
	@JacksonXmlElementWrapper(useWrapping=false)
	@JacksonXmlProperty(localName="ConversionValue")
	public List<ConversionValue> conversionValue = new ArrayList<ConversionValue>();
}
