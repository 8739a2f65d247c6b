/*
 * Records CSS parser errors, unexpected rules, browser-compliant skips and deprecated-property
 * notices by appending text to a StringBuffer supplied by the caller. The caller then reads one
 * accumulated message after parsing.
 */
package com.talrifen.xcss.handler;

import com.helger.css.parser.ParseException;
import com.helger.css.parser.ParserCSS30Constants;
import com.helger.css.parser.Token;
import com.helger.css.reader.errorhandler.ICSSParseErrorHandler;

public class CustomICSSParseErrorHandler implements ICSSParseErrorHandler
{
	public CustomICSSParseErrorHandler(StringBuffer message)
	{
		this.message = message;
	}

	@Override
	public void onCSSParseError(ParseException aParseEx, Token aLastSkippedToken) throws ParseException
	{
		String msg = aParseEx.getMessage();
		// Joins the first two lines of the parser message, each trimmed, with one space and drops
		// any later lines.
		String[] temp = msg.split("\n");
		msg = temp[0].trim() + " " + temp[1].trim();
		message.append(msg);
	}

	@Override
	public void onCSSUnexpectedRule(Token aCurrentToken, String sRule, String sMsg) throws ParseException
	{
		message.append(sMsg);
	}

	@Override
	public void onCSSBrowserCompliantSkip(ParseException ex, Token aFromToken, Token aToToken) throws ParseException
	{
		// a skip from white space to a semicolon is not reported
		if (aFromToken.kind != ParserCSS30Constants.S || aToToken.kind != ParserCSS30Constants.SEMICOLON)
		{
			// Only skip reports get a comma separator, and only when the buffer already holds
			// text; the location is the end token's line:column, e.g. "at 12:5".
			if (message.length() > 0)
			{
				message.append(", ");
			}
			message.append("at " + aToToken.beginLine + ":" + aToToken.beginColumn);
		}
	}

	@Override
	public void onCSSDeprecatedProperty(Token fromToken, Token toToken) throws ParseException
	{
		message.append("onCSSDeprecatedProperty()");
	}

	StringBuffer message = null;
}
