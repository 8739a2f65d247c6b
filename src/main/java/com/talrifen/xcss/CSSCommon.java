/*
 * Shared constants: an enum giving each screen type an index from 0 to 4 and a name, where the
 * common type's name is empty, plus a CRLF line separator.
 */
package com.talrifen.xcss;

public class CSSCommon
{
	public enum XCSS_SCREEN_TYPE
	{
		idx_common(0, ""),
		idx_desktop(1, "desktop"),
		idx_mobile_small(2, "mobile_small"),
		idx_mobile_medium(3, "mobile_medium"),
		idx_mobile_large(4, "mobile_large");

		private final int index;
		private final String name;

		private XCSS_SCREEN_TYPE(int index, String name)
		{
			this.index = index;
			this.name = name;
		}

		public int getIndex()
		{
			return index;
		}

		public String getName()
		{
			return name;
		}

	}

	public static final String NL = "\r\n"; //$NON-NLS-1$
}
