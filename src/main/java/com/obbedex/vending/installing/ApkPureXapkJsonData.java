/*
 * Plain data holder for the manifest read from the archive's JSON entry; its LoganSquare mapper
 * fills it and writes it through the getters and setters. Each camelCase field corresponds to a
 * snake_case key in the mapper, for example packageName to package_name.
 */
package com.obbedex.vending.installing;

import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.List;

/**
 * Manifest json found inside an ApkPure xapk.
 */
@JsonObject
public class ApkPureXapkJsonData{

	private String icon;

	private String minSdkVersion;

	private String name;

	private String packageName;

	/**
	 * The mapper fills this with strings, or leaves it null when the key is missing or its value
	 * is not an array.
	 */
	private List permissions;

	/**
	 * Holds SplitApksItem objects, possibly with null entries for elements that were not JSON
	 * objects.
	 */
	private List splitApks;

	private List splitConfigs;

	/**
	 * SDK and version values are kept as text, so a numeric 21 in the JSON arrives as "21".
	 */
	private String targetSdkVersion;

	/**
	 * Stays 0 when the manifest omits total_size.
	 */
	private int totalSize;

	private String versionCode;

	private String versionName;

	/**
	 * Stays 0 when xapk_version is absent.
	 */
	private int xapkVersion;

	public String getIcon(){
		return icon;
	}

	public String getMinSdkVersion(){
		return minSdkVersion;
	}

	public String getName(){
		return name;
	}

	public String getPackageName(){
		return packageName;
	}

	public List getPermissions(){
		return permissions;
	}

	public List getSplitApks(){
		return splitApks;
	}

	public List getSplitConfigs(){
		return splitConfigs;
	}

	public String getTargetSdkVersion(){
		return targetSdkVersion;
	}

	public int getTotalSize(){
		return totalSize;
	}

	public String getVersionCode(){
		return versionCode;
	}

	public String getVersionName(){
		return versionName;
	}

	public int getXapkVersion(){
		return xapkVersion;
	}

	public void setIcon(String icon){
		this.icon = icon;
	}

	public void setMinSdkVersion(String minSdkVersion){
		this.minSdkVersion = minSdkVersion;
	}

	public void setName(String name){
		this.name = name;
	}

	public void setPackageName(String packageName){
		this.packageName = packageName;
	}

	public void setPermissions(List permissions){
		this.permissions = permissions;
	}

	public void setSplitApks(List splitApks){
		this.splitApks = splitApks;
	}

	public void setSplitConfigs(List splitConfigs){
		this.splitConfigs = splitConfigs;
	}

	public void setTargetSdkVersion(String targetSdkVersion){
		this.targetSdkVersion = targetSdkVersion;
	}

	@Override
 	public String toString(){
		// The labels use the JSON key names rather than the field names.
		return 
			"Response{" + 
			"xapk_version = '" + xapkVersion + '\'' + 
			",version_name = '" + versionName + '\'' + 
			",permissions = '" + permissions + '\'' + 
			",package_name = '" + packageName + '\'' + 
			",name = '" + name + '\'' + 
			",version_code = '" + versionCode + '\'' + 
			",total_size = '" + totalSize + '\'' + 
			",icon = '" + icon + '\'' + 
			",split_apks = '" + splitApks + '\'' + 
			",split_configs = '" + splitConfigs + '\'' + 
			",min_sdk_version = '" + minSdkVersion + '\'' + 
			",target_sdk_version = '" + targetSdkVersion + '\'' + 
			"}";
		}

	public void setTotalSize(int totalSize){
		this.totalSize = totalSize;
	}

	public void setVersionCode(String versionCode){
		this.versionCode = versionCode;
	}

	public void setVersionName(String versionName){
		this.versionName = versionName;
	}

	public void setXapkVersion(int xapkVersion){
		this.xapkVersion = xapkVersion;
	}
}
