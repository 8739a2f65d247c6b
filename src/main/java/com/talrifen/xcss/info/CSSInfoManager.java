/*
 * Loads CSS metadata from an XML resource on the context class loader into a MetaInfo through
 * Jackson's XmlMapper. initPath stores a path, but load does not read it: load picks the resource
 * from the config and replaces metaInfo, which is also public and settable.
 */
package com.talrifen.xcss.info;

import com.fasterxml.jackson.core.exc.StreamReadException;
import com.fasterxml.jackson.databind.DatabindException;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;
import com.talrifen.build.GenerateConfig;
import com.talrifen.xcss.info.cssInfo.MetaInfo;

import java.io.IOException;

@SuppressWarnings("nls")
public class CSSInfoManager
{
	public CSSInfoManager()
	{
	}

	public CSSInfoManager(String configPath) throws StreamReadException, DatabindException, IOException
	{
		initPath(configPath);
	}

	public boolean initPath()
	{
		return false;
	}

	public boolean initPath(String filePath) throws StreamReadException, DatabindException, IOException
	{
		cssInfoPath = filePath;
		return true; 
	}

	public boolean load(GenerateConfig config) throws StreamReadException, DatabindException, IOException
	{
		String fileName = "info/CSSInfo.info";
		// A config whose isExceedTalrifenV24 returns true switches to the v1_1 info file; any
		// other config uses the base file.
		if (config.isExceedTalrifenV24())
		{
			fileName = "info/CSSInfo_v1_1.info";
		}

		ClassLoader classloader = Thread.currentThread().getContextClassLoader();
	   				
		XmlMapper xmlMapper = new XmlMapper();
		metaInfo = xmlMapper.readValue(classloader.getResourceAsStream(fileName), MetaInfo.class);
	
		return true;
	}

	public MetaInfo getMetaInfo()
	{
		return metaInfo;
	}
	
	public void setMetaInfo(MetaInfo metaInfo)
	{
		this.metaInfo = metaInfo;
	}

	
	public MetaInfo metaInfo = null;

	String cssInfoPath = null;
}
