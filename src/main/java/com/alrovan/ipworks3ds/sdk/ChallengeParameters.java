/*
 * A mutable holder for the inputs of a challenge: the whole authentication response, the ACS and
 * 3DS Server transaction ids, the ACS signed content and the requestor app URL. Each field has a
 * plain getter and setter with no checks, stays null until its setter is called, and is not kept
 * consistent with the others.
 */
package com.alrovan.ipworks3ds.sdk;

/**
 * The values a challenge starts from: the 3DS Server's authentication response, or its parts.
 */
public class ChallengeParameters {

  private String threeDSServerAuthResponse;
  private String acsTransactionID;
  private String threeDSServerTransactionID;
  private String acsSignedContent;
  private String threeDSRequestorAppURL;

  public String getThreeDSServerAuthResponse() {
    return threeDSServerAuthResponse;
  }

  public void setThreeDSServerAuthResponse(String threeDSServerAuthResponse) {
    this.threeDSServerAuthResponse = threeDSServerAuthResponse;
  }

  public String getAcsTransactionID() {
    return acsTransactionID;
  }

  public void setAcsTransactionID(String acsTransactionID) {
    this.acsTransactionID = acsTransactionID;
  }

  public String get3DSServerTransactionID() {
    return threeDSServerTransactionID;
  }

  public void set3DSServerTransactionID(String threeDSServerTransactionID) {
    this.threeDSServerTransactionID = threeDSServerTransactionID;
  }

  public String getAcsSignedContent() {
    return acsSignedContent;
  }

  public void setAcsSignedContent(String acsSignedContent) {
    this.acsSignedContent = acsSignedContent;
  }

  public String getThreeDSRequestorAppURL() {
    return threeDSRequestorAppURL;
  }

  public void setThreeDSRequestorAppURL(String threeDSRequestorAppURL) {
    this.threeDSRequestorAppURL = threeDSRequestorAppURL;
  }
}
