package com.talrifen.xcss.info.xcss;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlText;

/**
 * An XCSS file. Version 1.0 holds its CSS as the root's CDATA. Above 1.0 the common CSS and each
 * screen type's CSS sit in elements named after the type, beside the Predefines.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class XCSS
{
	public float getVersion()
	{
		return this.version;
	}

	/**
	 * The common CSS for a null or empty screen type, else that type's CSS; null where absent.
	 */
	public String getCSSData(String screenType)
	{
		if (screenType == null || screenType.isEmpty())
		{
			return this.common;
		}

		switch (screenType)
		{
			case "desktop":       return this.desktop;
			case "mobile_small":  return this.mobile_small;
			case "mobile_medium": return this.mobile_medium;
			case "mobile_large":  return this.mobile_large;
			default:              return null;
		}
	}

	public Predefines getPredefines()
	{
		return this.predefines;
	}

	@JacksonXmlProperty(isAttribute=true)
	public float version = 1.0f;

	@JacksonXmlText
	public String cdata;

	public String common;
	public String desktop;
	public String mobile_small;
	public String mobile_medium;
	public String mobile_large;

	@JacksonXmlProperty(localName="Predefines")
	public Predefines predefines;
}
