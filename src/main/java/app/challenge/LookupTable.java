/*
 * Resolves a name to one key value or to a list of CA values. Each lookup first checks a map taken
 * from a Reporter, then falls back to a built-in table queried with the upper-cased name. An empty
 * value counts as absent, and an SDKRuntimeException is thrown when neither source yields
 * anything. Results are wrapped as ResolvedName objects with code 99 and two empty strings.
 */
package app.challenge;

import com.alrovan.ipworks3ds.sdk.exception.SDKRuntimeException;

import app.util.StringDecoder;
import app.model.ResolvedName;
import app.model.SessionException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class LookupTable
{
	/**
	 * These maps are shared with the Reporter, not copied, and may be null; when null, only the
	 * built-in tables are used.
	 */
	public Map<String, String> directoryServerKeys;
	public Map<String, String> directoryServerCAs;
	
	public LookupTable(Reporter settings)
	{
		directoryServerKeys = settings.directoryServerKeys;
		directoryServerCAs = settings.directoryServerCAs;
	}
	
	public static Map<String, String> createStandardValues()
	{
		String str = "0";
		Map<String, String> map = new HashMap<String, String>();
		if (0 == Integer.parseInt(str))
		{
			map.put(StringDecoder.decode("", 5), StringDecoder.decode("", 3));
			str = "0";
		}
		if (0 == Integer.parseInt(str))
		{
			map.put(StringDecoder.decode("", 1161), StringDecoder.decode("", 3));
		}
		if (0 == Integer.parseInt(str))
		{
			map.put(StringDecoder.decode("", 6), StringDecoder.decode("", 3));
		}
		map.put(StringDecoder.decode("", 167), StringDecoder.decode("", 95));
		return map;
	}
	
	/**
	 * This is built once at class initialisation and wrapped so callers cannot add or remove
	 * entries through it.
	 */
	public static Map<String, String> standardValues = Collections.unmodifiableMap(createStandardValues());
	
	public static Map<String, List<String>> createStandardLists()
	{
		String str = "0";
		Map<String, List<String>> map = new HashMap<String, List<String>>();
		if (0 == Integer.parseInt(str))
		{
			map.put(StringDecoder.decode(1419, ""), Arrays.asList(new String[] { StringDecoder.decode(315, ""), StringDecoder.decode(53, "") }));
			str = "0";
		}
		if (0 == Integer.parseInt(str))
		{
			map.put(StringDecoder.decode(5, ""), Arrays.asList(new String[] { StringDecoder.decode(1219, "") }));
			str = "0";
		}
		if (0 == Integer.parseInt(str))
		{
			map.put(StringDecoder.decode(209, ""), Arrays.asList(new String[] { StringDecoder.decode(8, "") }));
		}
		map.put(StringDecoder.decode(2835, ""), Arrays.asList(new String[] { StringDecoder.decode(741, "") }));
		return map;
	}
	
	public static Map<String, List<String>> standardLists = Collections.unmodifiableMap(createStandardLists());
	
	public ResolvedName getAuthenticator(String name)
		throws SessionException
	{
		String value = null;
		if (directoryServerKeys != null)
		{
			value = directoryServerKeys.get(name);
		}
		// An empty override is treated like a missing one, so a blank entry in directoryServerKeys
		// does not hide the built-in value.
		if (value == null || value.length() == 0)
		{
			// A null or empty name skips the fallback, which also keeps toUpperCase from being
			// called on null.
			if (name == null || name.length() == 0)
			{
				value = null;
			}
			else
			{
				value = standardValues.get(name.toUpperCase());
			}
		}
		if (value == null || value.length() == 0)
		{
			throw new SDKRuntimeException(StringDecoder.decode("", 123));
		}
		return new ResolvedName(99, value, "", "");
	}
	
	public List<ResolvedName> getValues(String name) throws SessionException
	{
		List<String> values = null;
		if (directoryServerCAs != null)
		{
			String delimitedValue = directoryServerCAs.get(name);
			if (delimitedValue != null && delimitedValue.length() > 0)
			{
				String delimiter = StringDecoder.decode("", 549);
				values = new ArrayList<String>();
				// String.split treats the delimiter as a regular expression and drops trailing
				// empty tokens.
				String[] tokens = delimitedValue.split(delimiter);
				// A single token equal to the whole input means the delimiter never occurred, so
				// such a value is rejected rather than taken as one item.
				if (tokens.length == 1 && tokens[0].equals(delimitedValue))
				{
					throw new SDKRuntimeException(StringDecoder.decode("", 5));
				}
				else
				{
					// Each token keeps its trailing delimiter.
					for (String token : tokens)
					{
						// Empty tokens from leading or doubled delimiters are skipped; for
						// example, "xDDyD" split on D gives "x", "", "y", and the result is "xD",
						// "yD".
						if (token.length() > 0)
						{
							token += delimiter;
							values.add(token);
						}
					}
				}
			}
		}
		if (values == null || values.size() == 0)
		{
			if (name == null || name.length() == 0)
			{
				values = null;
			}
			else
			{
				// The fallback list comes from Arrays.asList, so it is fixed-size.
				values = standardLists.get(name.toUpperCase());
			}
		}
		if (values == null || values.size() == 0)
		{
			throw new SDKRuntimeException(StringDecoder.decode("", 138));
		}
		List<ResolvedName> resolvedNames = new ArrayList<ResolvedName>();
		for (String value : values)
		{
			resolvedNames.add(new ResolvedName(99, value, "", ""));
		}
		return resolvedNames;
	}
}
