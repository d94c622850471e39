/*
 * Carries twelve device and app description strings, each starting as an empty string so that an
 * unset field serializes as "" rather than being dropped.
 */
package com.obbedex.store.data;

import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.google.gson.annotations.SerializedName;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS_AND_ACCESSORS)
public class DeviceInfo {

	private String uuid = "";

	private String version = "";

	private String engine = "";
	
	@SerializedName("package")
	private String packageName = "";
	
	private String channel = "";
	
	private String architecture = "";
	
	private String usage = "";

	private String language = "";
	
	private String country = "";
	
	private String fchannel = "";
	
	private String product = "";
	
	/**
	 * Gson-only rename to product_version; the LoganSquare mapper writes that key itself.
	 */
	@SerializedName("product_version")
	private String productVersion = "";
	
	/**
	 * Empty constructor used by the JSON mapper, which builds a default instance before applying
	 * setters.
	 */
	public DeviceInfo(){
		
	}
	
	public String getArchitecture() {
		return architecture;
	}
	
	public String getChannel() {
		return channel;
	}
	
	public String getCountry() {
		return country;
	}
	
	public String getEngine() {
		return engine;
	}

	public String getFchannel() {
		return fchannel;
	}
	
	public String getLanguage() {
		return language;
	}
	
	public String getProduct() {
		return product;
	}

	public String getProductVersion() {
		return productVersion;
	}
	
	public String getUsage() {
		return usage;
	}
	
	public String getUuid() {
		return uuid;
	}
	
	public String getVersion() {
		return version;
	}

	public String getPackage() {
		return packageName;
	}

	public void setArchitecture(String architecture) {
		this.architecture = architecture;
	}
	
	public void setChannel(String channel) {
		this.channel = channel;
	}

	public void setCountry(String country) {
		this.country = country;
	}
	
	public void setEngine(String engine) {
		this.engine = engine;
	}
	
	public void setFchannel(String fchannel) {
		this.fchannel = fchannel;
	}
	
	public void setLanguage(String language) {
		this.language = language;
	}
	
	public void setProduct(String product) {
		this.product = product;
	}
	
	public void setProductVersion(String productVersion) {
		this.productVersion = productVersion;
	}
	
	public void setUsage(String usage) {
		this.usage = usage;
	}
	
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	
	public void setVersion(String version) {
		this.version = version;
	}
	
	/**
	 * Setters accept null, which then replaces the empty-string default and makes the mapper leave
	 * the key out.
	 */
	public void setPackage(String packageName) {
		this.packageName = packageName;
	}
}
