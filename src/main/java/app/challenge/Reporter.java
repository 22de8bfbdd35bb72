package app.challenge;

import app.util.StringDecoder;

import com.alrovan.ipworks3ds.sdk.ConfigParameters;

import java.util.List;
import java.util.Map;

public class Reporter {
	public Map<String, String> directoryServerKeys;
	public Map<String, String> directoryServerCAs;
	public List<String> clientConfig;
	public List<String> trustedAppStores;
	public List<String> maliciousApps;
	public List<String> deviceParameterBlacklist;
	public boolean transparentProgressView;
	public boolean minDurationEnabled;
	public boolean progressViewEnabled;
	public boolean crashReporting;
	public String portNumber;
	public String signature;

	public Reporter(ConfigParameters params){
		minDurationEnabled = parseFlag(params.getParamValue(null, StringDecoder.decode("", 44)), false);
		transparentProgressView = parseFlag(params.getParamValue(null, StringDecoder.decode("", 4)), false);
		progressViewEnabled = parseFlag(params.getParamValue(null, StringDecoder.decode("", 3477)), true);
		crashReporting = parseFlag(params.getParamValue(null, StringDecoder.decode("", -71)), false);
		clientConfig = params.getParamNamesInGroup(StringDecoder.decode("", 125));
		directoryServerKeys = params.getGroup(StringDecoder.decode("", 52));
		directoryServerCAs = params.getGroup(StringDecoder.decode("", 104));
		trustedAppStores = params.getParamNamesInGroup(StringDecoder.decode("", -71));
		maliciousApps = params.getParamNamesInGroup(StringDecoder.decode("", 1849));
		deviceParameterBlacklist = params.getParamNamesInGroup(StringDecoder.decode("", 5));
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
