package com.alrovan.ipworks3ds.sdk;

import android.text.TextUtils;

import app.util.StringDecoder;

import com.alrovan.ipworks3ds.sdk.exception.InvalidInputException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * Groups configuration parameters by group and name.
 */
public class ConfigParameters
{
  public static class ConfigParameter
  implements Comparable {
    public final String group;
    public final String paramName;
    public final String paramValue;

      public ConfigParameter(String group, String paramName, String paramValue) {
         this.group = group;
         this.paramName = paramName;
         this.paramValue = paramValue;
      }

      public int compareByKey(ConfigParameter other) {
         int result = 0;

         try {
            if(this.group == null) {
               if(other.group != null) {
                  return -1;
               }
            } else {
               if(other.group == null) {
                  return 1;
               }

               result = this.group.compareTo(other.group);
            }

            return result != 0?result:this.paramName.compareTo(other.paramName);
         } catch(NullPointerException e) {
            return 0;
         }
      }

      public boolean matchesGroup(String group) {
         if(this.group == null && group == null) {
            return true;
         } else if(group == null) {
            return false;
         } else {
        	 return group.equals(this.group);         	
         }    
      }

      @Override
      public int compareTo(Object other) {
         return this.compareByKey((ConfigParameter)other);
      }
   }

   
   /**
    * Represents the information about a Directory Server.
    */
   public static final class DirectoryServerInfo {
	   public final String rid;
	   public final String publicKey;
	   public final String ca;
       
	  /**
	   * Constructs a {@link DirectoryServerInfo} object.
	   *
	   * @param RID			String. Registered Application Provider Identifier for the Directory Server.
	   * @param publicKey	String. Directory Server public key value.
	   * @param CA			String. Directory Server CA certificate.
	   */
       public DirectoryServerInfo(final String RID,
				   final String publicKey,
				   final String CA) {
           this.rid = RID;
           this.publicKey = publicKey;
           this.ca = CA;
       }

       /**
        * Constructs a {@link DirectoryServerInfo} object.
        *
        * @param RID			String. Registered Application Provider Identifier for the Directory Server.
        * @param publicKey	String. Directory Server public key value.
        * @param CAs			String[]. Directory Server CA certificates, stored joined by line breaks.
        */
       public DirectoryServerInfo(final String RID,
			   final String publicKey,
			   final String[] CAs) {
           this.rid = RID;
           this.publicKey = publicKey;

           this.ca = TextUtils.join("\n", CAs);
       }

       /**
        * returns the RID
        *
        * @return String representing the RID
        */
       public String getRID() {
           return this.rid;
       }

       /**
        * returns the Directory Server's Public Key
        *
        * @return String representing the Directory Server's Public Key
        */
       public String getPublicKey() {
           return this.publicKey;
       }

       /**
        * returns the Directory Server CA certificate(s)
        *
        * @return String representing the Directory Server CA certificate(s)
        */
       public String getCA() {
           return this.ca;
       }

   }

   // this is just a set that sorts ConfigParameters alphabetically by group then name
   public final TreeSet<ConfigParameter> paramSet = new TreeSet<>();
   
   /**
    * Used to add key value pairs to a configParameter Object.
    *
    * @param group 	String. Denotes the grouping of the new key value pair being added.(see provided Group Strings for more information)
    * @param name 	String. Key to identify the value being referenced.(see provided Group Strings for more information)
    * @param value	String. Value to be added associated with the key provided. (see provided Group Strings for more information)
    * @throws 		InvalidInputException If the key (name parameter) provided is null.
    */ 
    public void addParam(final String group, final String name, final String value) throws InvalidInputException {
       ConfigParameter param = new ConfigParameter(group, name, value);
       if(param.paramName != null) {
          paramSet.remove(param);
          paramSet.add(param);
       } else {
          throw new InvalidInputException(StringDecoder.decode("", 1));
       }
    }

    /**
     * Retrieves a value associated with the key parameter provided in the given group.
     * If nothing is found in the given group, the key is looked up without a group.
     *
     * @param group 	String. Denotes the grouping that is storing the desired key.(see provided Group Strings for more information)
     * @param name 		String. Key to identify the value being referenced.(see provided Group Strings for more information)
     * @return          String. Retrieved key value, or an empty string.
     * @throws 			InvalidInputException If the key (name parameter) provided is null.
     */
    public synchronized String getParamValue(final String group, final String name) throws InvalidInputException {
        ConfigParameter param = new ConfigParameter(group, name, "");

        if(param.paramName != null) {
            ConfigParameter result = this.paramSet.ceiling(param);
            if((result == null || result.compareByKey(param) != 0) && group != null) {
                return this.getParamValue(null, name);
            }

            return result != null && result.compareByKey(param) == 0?result.paramValue:"";
        } else {
            throw new InvalidInputException(StringDecoder.decode("", 221));
        }
    }

    /**
     * Removes a keys value from the given group, if the key exists. Operation is a no-op if no such key exists.
     *
     * @param group 	String. Denotes the grouping that is storing the desired key.(see provided Group Strings for more information)
     * @param name      String. Key to identify the value being referenced.(see provided Group Strings for more information)
     * @return          String. The name of the removed parameter, or an empty string.
     * @throws 			InvalidInputException If the key (name parameter) provided is null.
     */
    public synchronized String removeParam(final String group, final String name) throws InvalidInputException {
        ConfigParameter param = new ConfigParameter(group, name, "");

        if(param.paramName != null) {
            ConfigParameter result = this.paramSet.ceiling(param);
            if(result != null && result.compareByKey(param) == 0) {
                this.paramSet.remove(result);
                return result.paramName;
            } else {
                return "";
            }
        } else {
            throw new InvalidInputException(StringDecoder.decode("", -14));
        }
    }

    /**
     * Retrieves an entire {@link ConfigParameters} group as a Map (key, value pairs).
     *
     * @param group 	String. Denotes the grouping that is storing the desired key.(see provided Group Strings for more information)
     *
     * @return Map&lt;String, String&gt; group key, value pairs
     */
    public Map<String, String> getGroup(final String group) {
       try
       {
          Map<String, String> resultMap = new HashMap<>();
          Iterator iter1 = paramSet.iterator();

          while(iter1.hasNext())
          {
              ConfigParameter param = (ConfigParameter)iter1.next();
              if(param.matchesGroup(group)) {
                  resultMap.put(param.paramName, param.paramValue);
              }
           }

           return resultMap;
       }
       catch(NullPointerException e1) {
           return null;
       }
    }

    /**
     * Gives a List&lt;String&gt; containing the key  for the provided group String
     *
     * @param group 	String. Denotes the grouping that is storing the desired key.(see provided Group Strings for more information)
     *
     * @return List&lt;String&gt; with every key in a {@link ConfigParameters} group.
     */
    public List<String> getParamNamesInGroup(final String group) {
       List<String> resultList = new ArrayList<>();
       Iterator iter1 = paramSet.iterator();

       while(iter1.hasNext())
       {
            ConfigParameter param = (ConfigParameter)iter1.next();
            if(param.matchesGroup(group)) {
                resultList.add(param.paramName);
            }
       }

       return resultList;
    }

    /**
     * Used as a Builder to simplify the process of filling out a {@link ConfigParameters} Object.
     */
    public static final class Builder
    {
        public static final String GROUP_DIRECTORY_SERVER_KEY = "DS.Key";
        public static final String GROUP_DIRECTORY_SERVER_CA = "";
        public static final String GROUP_TRUSTED_APP_STORES = "TrustedAppStores";
        public static final String GROUP_DEVICE_PARAMETER_BLACK_LIST = "DeviceParameterBlacklist";
        public static final String GROUP_MALICIOUS_APPS = "MaliciousApps";
        public static final String GROUP_CLIENT_CONFIG = "ClientConfig";
        public static final String APP_SIGNATURE = "AppSignature";
        public static final String APP_SHA256_HASH_VALUE = "AppSHA256HashValue";
        public static final String RUNTIME_LICENSE = "RuntimeLicense";

       public final List<DirectoryServerInfo> directoryServers;
       public List<String> trustedAppStores;
       public List<String> deviceBlacklist;
       public List<String> maliciousApps;
       public String appSignature;
       public String appSha256Hash;
       public String runtimeLicense;
       public List<String> clientConfig;

        /**
         * Instantiates a {@link ConfigParameters.Builder} object with {@link DirectoryServerInfo} parameters and a runtime license.
         *
         * @param directoryServerInfoList  {@link List}&lt;{@link DirectoryServerInfo}&gt; A list of DirectoryServerInfo object(s) containing Directory Server information.
         * @param runtimeLicense		   String. The runtime license.
         */
        public Builder(final List<DirectoryServerInfo> directoryServerInfoList, final String runtimeLicense) {
           directoryServers = directoryServerInfoList;
           this.runtimeLicense = runtimeLicense;
        }
        
        /**
         * Adds a parameter to a {@link ConfigParameters} object if the name is not null.
         *
         * @param configParameters 	The {@link ConfigParameters} object to be written into.
         * @param group 			String. Denotes the grouping that is storing the desired key.(see provided Group Strings for more information)
         * @param name 				String. Key to identify the value being referenced.(see provided Group Strings for more information)
         * @param value 			String. Value to be added associated with the key provided. (see provided Group Strings for more information)
         */
        public static void addParam2 (final ConfigParameters configParameters,
            final String group,
            final String name,
            final String value) {
           if (name != null) {
               configParameters.addParam(group, name, value);
            }
        }
        
        /**
         * Adds a listing of parameters as {@link ConfigParameter} to a {@link ConfigParameters} object.
         *
         * @param configParameters 	The {@link ConfigParameters} object to be written into.
         * @param group 			String. Denotes the grouping that is storing the desired key.(see provided Group Strings for more information)
         * @param paramList         List&lt;String&gt; containing the keys to be set.
         */
        public static void addParams (final ConfigParameters configParameters,
                final String group,
                final List<String> paramList) {
        	
            if (paramList != null) {
                try {
                    for (String param : paramList) {
                        addParam2 (configParameters, group, param, null);
                    }
                } catch (NullPointerException e) {
                    return;
                }
            }
        }

        /**
         * Instantiates a new {@link ConfigParameters} object populated with the data from the {@link Builder} Object.
         *
         * @return {@link ConfigParameters} A {@link ConfigParameters} object populated with the data from the {@link Builder} Object.
         */
        public ConfigParameters build() {
           if (directoryServers != null && directoryServers.size() != 0) {
               ConfigParameters configParameters = new ConfigParameters();
               Iterator iter = this.directoryServers.iterator();

               while(iter.hasNext()) {
                  DirectoryServerInfo directoryServer = (DirectoryServerInfo)iter.next();
                  addParam2(configParameters, StringDecoder.decodeWithKey(855, ""), directoryServer.getRID(), directoryServer.getPublicKey());
                  addParam2(configParameters, StringDecoder.decodeWithKey(92, ""), directoryServer.getRID(), directoryServer.getCA());
               }
               
               String check = "0"; 
               
               addParams(configParameters, StringDecoder.decodeWithKey(-12, ""), this.deviceBlacklist);
               addParams(configParameters, StringDecoder.decodeWithKey(34, ""), this.trustedAppStores);
               addParams(configParameters, StringDecoder.decodeWithKey(295, "Jiecheb{|Qab`"), this.maliciousApps);
               addParam2(configParameters, null, StringDecoder.decodeWithKey(4, "EuvTandjxx|j"), this.appSignature);
               addParam2(configParameters, null, StringDecoder.decodeWithKey(6, ""), this.appSha256Hash);
               
               if(Integer.parseInt(check) == 0) {
               addParams(configParameters, StringDecoder.decodeWithKey(693, ""), this.clientConfig);
               }
               
               addParam2(configParameters, null, StringDecoder.decodeWithKey(45, ""), this.runtimeLicense);
               
               return configParameters;
            }
            throw new InvalidInputException(StringDecoder.decodeWithKey(225, ""));
        }

        /**
         * Sets the list of device parameters that are blacklisted.
         *
         * @param blackList List&lt;String&gt; with the blacklisted device parameters.
         *
         * @return {@link Builder} obj.
         */
        public Builder deviceParameterBlacklist(final List<String> blackList) {
           this.deviceBlacklist = blackList;
           return this;
        }
        
        /**
         * Sets the list of trusted app stores.
         *
         * @param trustedStores	List&lt;String&gt; with the trusted app stores.
         * @return {@link Builder} obj.
         */
        public Builder trustedAppStores(final List<String> trustedStores) {
	        this.trustedAppStores = trustedStores;
	        return this;
        }

        /**
         * Sets the list of malicious apps.
         *
         * @param malApps	List&lt;String&gt; with the malicious apps.
         * @return {@link Builder} obj.
         */
        public Builder maliciousApps(final List<String> malApps) {
           this.maliciousApps = malApps;
           return this;
        }

        /**
         * Sets the client's application signature.
         *
         * @param appSignature client's application signature.
         *
         * @return {@link Builder} obj.
         *
         */
        public Builder appSignature(final String appSignature) {
            this.appSignature = appSignature;
            return this;
        }

        /**
         * Adds client configuration parameters to a {@link ConfigParameters} object.
         *
         * @param clientConfig {@link List}&lt;String&gt; with the client configuration parameters.
         * @return {@link Builder} obj.
         */
        public Builder clientConfig(final List<String> clientConfig) {
            this.clientConfig = clientConfig;
            return this;
        }
    }
}
