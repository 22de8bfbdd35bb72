/*
 * Holds the seven values of an authentication request, each set once in the constructor, stored in
 * a final field and returned unchanged by its getter. Nothing is checked, so a null argument comes
 * back as null.
 */
package com.alrovan.ipworks3ds.sdk;

/**
 * The values the 3DS Server's authentication request needs from the SDK.
 */
public class AuthenticationRequestParameters {

  private final String protocolVersion;
  private final String sdkAppID;
  private final String deviceData;
  private final String sdkEphemeralPublicKey;
  private final String sdkReferenceNumber;
  private final String messageVersion;
  private final String serverUrl;

  /**
   * All seven parameters are Strings taken by position, so swapping two of them, say
   * protocolVersion and messageVersion, still compiles and goes unnoticed.
   */
  public AuthenticationRequestParameters(String protocolVersion, String sdkAppID, String deviceData,
                                         String sdkEphemeralPublicKey, String sdkReferenceNumber,
                                         String messageVersion, String serverUrl) {
    this.protocolVersion = protocolVersion;
    this.sdkAppID = sdkAppID;
    this.deviceData = deviceData;
    this.sdkEphemeralPublicKey = sdkEphemeralPublicKey;
    this.sdkReferenceNumber = sdkReferenceNumber;
    this.messageVersion = messageVersion;
    this.serverUrl = serverUrl;
  }

  public String getProtocolVersion() {
    return protocolVersion;
  }

  public String getSDKAppID() {
    return sdkAppID;
  }

  public String getDeviceData() {
    return deviceData;
  }

  public String getSDKEphemeralPublicKey() {
    return sdkEphemeralPublicKey;
  }

  public String getSDKReferenceNumber() {
    return sdkReferenceNumber;
  }

  public String getMessageVersion() {
    return messageVersion;
  }

  public String getServerUrl() {
    return serverUrl;
  }
}
