package app.challenge;

import app.strings.StringDecoder;

import com.alrovan.ipworks3ds.sdk.ConfigParameters;

import java.util.List;
import java.util.Map;

public class Reporter {
	public Map<String, String> groupA;
	public Map<String, String> groupB;
	public List<String> parameterNamesGroupA;
	public List<String> parameterNamesGroupB;
	public List<String> parameterNamesGroupC;
	public List<String> parameterNamesGroupD;
	public boolean debugMode;
	public boolean proxyEnabled;
	public boolean sslEnabled;
	public boolean verbose;
	public String portNumber;
	public String hostName;

	public Reporter(ConfigParameters params){
		proxyEnabled = parseFlag(params.getParamValue(null, StringDecoder.decode("", 44)), false);
		debugMode = parseFlag(params.getParamValue(null, StringDecoder.decode("", 4)), false);
		sslEnabled = parseFlag(params.getParamValue(null, StringDecoder.decode("", 3477)), true);
		verbose = parseFlag(params.getParamValue(null, StringDecoder.decode("", -71)), false);
		parameterNamesGroupA = params.getParamNamesInGroup(StringDecoder.decode("", 125));
		groupA = params.getGroup(StringDecoder.decode("", 52));
		groupB = params.getGroup(StringDecoder.decode("", 104));
		parameterNamesGroupB = params.getParamNamesInGroup(StringDecoder.decode("", -71));
		parameterNamesGroupC = params.getParamNamesInGroup(StringDecoder.decode("", 1849));
		parameterNamesGroupD = params.getParamNamesInGroup(StringDecoder.decode("", 5));
		portNumber = params.getParamValue(null, StringDecoder.decode("", 5));
		hostName = params.getParamValue(null, StringDecoder.decode("", 3));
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
