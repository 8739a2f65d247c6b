package com.talrifen.xcss;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Writes the CSS map built by makeMap and CSSMapsMerge as the JavaScript object literal that
 * map.js passes on. String values already are JavaScript and are written as they are.
 */
public class CSSMapsSerializer
{
	/**
	 * Keys are quoted, a nested map becomes an object and a "class" list an array of objects. A
	 * value that starts with "get " is a getter that names itself, so its key is left out. depth is
	 * the tab indent of the entries; the closing brace sits one tab less.
	 */
	@SuppressWarnings("unchecked")
	public static void serialize(HashMap<String, Object> rootX, int depth, StringBuffer out)
	{
		out.append("{");
		int count = 0;
		for (Map.Entry<String, Object> entry : rootX.entrySet())
		{
			Object value = entry.getValue();
			out.append(count++ > 0 ? ",\n" : "\n");
			indent(depth, out);

			if (value instanceof String && ((String) value).startsWith("get "))
			{
				out.append((String) value);
				continue;
			}

			out.append("\"").append(entry.getKey()).append("\" : ");
			if (value instanceof HashMap)
			{
				serialize((HashMap<String, Object>) value, depth + 1, out);
			}
			else if (value instanceof List)
			{
				List<Object> list = (List<Object>) value;
				out.append("[");
				for (int i = 0; i < list.size(); i++)
				{
					out.append(i > 0 ? ",\n" : "\n");
					indent(depth + 1, out);
					serialize((HashMap<String, Object>) list.get(i), depth + 2, out);
				}
				out.append("\n");
				indent(depth, out);
				out.append("]");
			}
			else
			{
				out.append(value);
			}
		}
		out.append("\n");
		indent(depth - 1, out);
		out.append("}");
	}

	private static void indent(int depth, StringBuffer out)
	{
		for (int i = 0; i < depth; i++)
		{
			out.append("\t");
		}
	}
}
