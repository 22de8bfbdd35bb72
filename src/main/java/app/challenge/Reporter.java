package app.challenge;

import app.util.StringDecoder;

import com.alrovan.ipworks3ds.sdk.ConfigParameters;

import java.util.List;
import java.util.Map;

public class Reporter {
	public Map<String, String> overrides;
	public Map<String, String> delimitedOverrides;
	public List<String> parameterNamesGroupA;
	public List<String> expectedSignatures;
	public List<String> validHashes;
	public List<String> parameterNames;
	public boolean cancelable;
	public boolean minDurationEnabled;
	public boolean indeterminate;
	public boolean crashReporting;
	public String portNumber;
	public String signature;

	public Reporter(ConfigParameters params){
		minDurationEnabled = parseFlag(params.getParamValue(null, StringDecoder.decode("", 44)), false);
		cancelable = parseFlag(params.getParamValue(null, StringDecoder.decode("", 4)), false);
		indeterminate = parseFlag(params.getParamValue(null, StringDecoder.decode("", 3477)), true);
		crashReporting = parseFlag(params.getParamValue(null, StringDecoder.decode("", -71)), false);
		parameterNamesGroupA = params.getParamNamesInGroup(StringDecoder.decode("", 125));
		overrides = params.getGroup(StringDecoder.decode("", 52));
		delimitedOverrides = params.getGroup(StringDecoder.decode("", 104));
		expectedSignatures = params.getParamNamesInGroup(StringDecoder.decode("", -71));
		validHashes = params.getParamNamesInGroup(StringDecoder.decode("", 1849));
		parameterNames = params.getParamNamesInGroup(StringDecoder.decode("", 5));
		portNumber = params.getParamValue(null, StringDecoder.decode("", 5));
		signature = params.getParamValue(null, StringDecoder.decode("", 3));
		params.getParamValue(null, StringDecoder.decode("", 75));
	}

	public final boolean parseFlag(String s, boolean defaultValue) {
		if (s == null || s.length() == 0) return defaultValue;
		String val = s.toLowerCase().trim();
		if (val.equals(StringDecoder.decodeKeyed(130, "")) || val.equals("") || val.equals(StringDecoder.decodeKeyed(3, ""))) return true;
		if (val.equals(StringDecoder.decodeKeyed(3, "")) || val.equals("") || val.equals(StringDecoder.decodeKeyed(1833, ""))) return false;
		return defaultValue;
	}
}
