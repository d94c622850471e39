package com.obbedex.vending.installing;

import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * One entry of the "split_apks" list of an ApkPure xapk manifest.
 */
@JsonObject
public class SplitApksItem{

	private String file;

	private String id;

	public String getFile(){
		return file;
	}

	public String getId(){
		return id;
	}

	public void setFile(String file){
		this.file = file;
	}

	public void setId(String id){
		this.id = id;
	}

	@Override
 	public String toString(){
		return 
			"SplitApksItem{" + 
			"file = '" + file + '\'' + 
			",id = '" + id + '\'' + 
			"}";
		}
}
