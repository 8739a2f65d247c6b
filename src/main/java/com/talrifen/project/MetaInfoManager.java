package com.talrifen.project;

import com.fasterxml.jackson.dataformat.xml.XmlMapper;
import com.talrifen.project.metainfo.MetaInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the UI components' meta info, read from every ".xml" file of one folder.
 */
public class MetaInfoManager
{
	public MetaInfoManager(String metaInfoPath) throws IOException
	{
		File[] files = new File(metaInfoPath).listFiles();
		if (files == null)
		{
			throw new IOException("Cannot list meta info folder : " + metaInfoPath);
		}

		XmlMapper xmlMapper = new XmlMapper();
		for (File file : files)
		{
			if (file.isFile() && file.getName().endsWith(".xml"))
			{
				metaInfoList.add(xmlMapper.readValue(file, MetaInfo.class));
			}
		}
	}

	/**
	 * Returns the meta info whose object info has this csscontrolname, or null.
	 */
	public MetaInfo getMetaInfoByCSS(String name)
	{
		for (MetaInfo metaInfo : metaInfoList)
		{
			if (name != null && name.equals(metaInfo.getObject().getObjectInfo().csscontrolname))
			{
				return metaInfo;
			}
		}
		return null;
	}

	/**
	 * Returns the meta info whose object info has this classname, or null.
	 */
	public MetaInfo getMetaInfoByClassname(String classname)
	{
		for (MetaInfo metaInfo : metaInfoList)
		{
			if (classname != null && classname.equals(metaInfo.getObject().getObjectInfo().classname))
			{
				return metaInfo;
			}
		}
		return null;
	}

	List<MetaInfo> metaInfoList = new ArrayList<MetaInfo>();
}
