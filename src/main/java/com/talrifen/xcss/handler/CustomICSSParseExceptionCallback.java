package com.talrifen.xcss.handler;

import com.helger.css.handler.ICSSParseExceptionCallback;
import com.helger.css.parser.ParseException;

/**
 * Appends unrecoverable parse exceptions to the caller's StringBuffer and never throws.
 */
public class CustomICSSParseExceptionCallback implements ICSSParseExceptionCallback
{
	public CustomICSSParseExceptionCallback(StringBuffer message)
	{
		this.message = message;
	}

	@Override
	public void onException(ParseException ex)
	{
		if (message.length() > 0)
		{
			message.append(", ");
		}
		message.append(ex.getMessage());
	}

	StringBuffer message = null;
}
