/*
 * Holds the settings for one server connection: address and names, instance and authentication
 * type, domain, certificate path, login credentials, and flags for auto-login, date display, SSL
 * and whether auto-login is allowed. Every field can be replaced by a setter after construction.
 * The license organization and server version are set only that way.
 */
package com.caldanor.gsp.imp.framework.bean;

import java.io.Serializable;

public class ServerInstance implements Serializable {

	private String serverID = "";
	private String serverName = "";
	private String serverIP = "";
	private String instanceCode = "";
	private String instanceName = "";
	private String authTypeCode = "";
	private String authTypeName = "";
	private String domainName = "";
	private String certificatePath = "";
	private String userName = "";
	private String password = "";
	private String certPassword = "";
	private String licenseOrg = "";
	private String serverVersion = "";
	private boolean isAutoLogin = false;
	private boolean isShowDate = false;
	private boolean isSSL = false;
	/**
	 * Starts true, unlike the other flags. It is kept separately from isAutoLogin, and the
	 * constructor sets both.
	 */
	private boolean canAutoLogin = true;

	/**
	 * The parameter order does not follow the field order. instanceName and authTypeName come
	 * after certPassword, not next to instanceCode and authTypeCode, so callers must pass them in
	 * that position. licenseOrg and serverVersion are not parameters and stay empty strings until
	 * their setters run.
	 */
	public ServerInstance(String serverID, String serverName, String serverIP,
			String instanceCode, String authTypeCode, String domainName,
			String certificatePath, String userName, String password,
			String certPassword, String instanceName, String authTypeName,
			boolean isAutoLogin, boolean isShowDate, boolean isSSL,
			boolean canAutoLogin) {
		this.serverID = serverID;
		this.serverName = serverName;
		this.serverIP = serverIP;
		this.instanceCode = instanceCode;
		this.authTypeCode = authTypeCode;
		this.instanceName = instanceName;
		this.authTypeName = authTypeName;
		this.domainName = domainName;
		this.certificatePath = certificatePath;
		this.userName = userName;
		this.password = password;
		this.certPassword = certPassword;
		this.isAutoLogin = isAutoLogin;
		this.isShowDate = isShowDate;
		this.isSSL = isSSL;
		this.canAutoLogin = canAutoLogin;
	}

	public String getServerID() {
		return serverID;
	}

	public String getServerName() {
		return serverName;
	}

	public String getServerIP() {
		return serverIP;
	}

	public String getInstanceCode() {
		return instanceCode;
	}

	public String getAuthTypeCode() {
		return authTypeCode;
	}

	public String getInstanceName() {
		return instanceName;
	}

	public String getAuthTypeName() {
		return authTypeName;
	}

	public String getDomainName() {
		return domainName;
	}

	public String getCertificatePath() {
		return certificatePath;
	}

	public String getUserName() {
		return userName;
	}

	public String getPassword() {
		return password;
	}

	public String getCertPassword() {
		return certPassword;
	}

	/**
	 * The primitive flag is boxed to Boolean on return. The matching setters unbox their Boolean
	 * argument, so passing null to them throws NullPointerException.
	 */
	public Boolean getIsAutoLogin() {
		return isAutoLogin;
	}

	public Boolean getIsShowDate() {
		return isShowDate;
	}

	public Boolean getIsSSL() {
		return isSSL;
	}

	/**
	 * Spelled getLicenceOrg, yet it returns the licenseOrg field written by setLicenseOrg.
	 */
	public String getLicenceOrg() {
		return licenseOrg;
	}

	public String getServerVersion() {
		return serverVersion;
	}

	/**
	 * Returns the primitive directly, unlike the three Boolean-returning flag getters above.
	 */
	public boolean getCanAutoLogin() {
		return canAutoLogin;
	}

	public void setServerID(String serverID) {
		this.serverID = serverID;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public void setServerIP(String serverIP) {
		this.serverIP = serverIP;
	}

	public void setInstanceCode(String instanceCode) {
		this.instanceCode = instanceCode;
	}

	public void setAuthTypeCode(String authTypeCode) {
		this.authTypeCode = authTypeCode;
	}

	public void setInstanceName(String instanceName) {
		this.instanceName = instanceName;
	}

	public void setAuthTypeName(String authTypeName) {
		this.authTypeName = authTypeName;
	}

	public void setDomainName(String domainName) {
		this.domainName = domainName;
	}

	public void setCertificatePath(String certificatePath) {
		this.certificatePath = certificatePath;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setCertPassword(String certPassword) {
		this.certPassword = certPassword;
	}

	public void setIsAutoLogin(Boolean isAutoLogin) {
		this.isAutoLogin = isAutoLogin;
	}

	public void setIsShowDate(Boolean isShowDate) {
		this.isShowDate = isShowDate;
	}

	public void setIsSSL(Boolean isSSL) {
		this.isSSL = isSSL;
	}

	public void setLicenseOrg(String licenseOrg) {
		this.licenseOrg = licenseOrg;
	}

	public void setServerVersion(String serverVersion) {
		this.serverVersion = serverVersion;
	}

	/**
	 * Returns the value just assigned, unlike the other setters, which return nothing.
	 */
	public boolean setCanAutoLogin(boolean canAutoLogin) {
		return this.canAutoLogin = canAutoLogin;
	}
}
