/*
 * Contract implemented by ImageClient, which pairs getters and setters for client settings with
 * four remote operations. Each remote operation throws ImageClientException when the service
 * fails.
 */
package com.garvilia.imageclient.domain;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

//------------------------------------------------------------------------	
//This is the interface that outlines all of the functionality
//associated with the Image Client package.
//------------------------------------------------------------------------	
public interface ImageClientI {
	
	void setSourceType(String source);
	String getSourceType();
	
	void setSourceKey(String key);
	String getSourceKey();
	
	void setImageType(int iType);
	int getImageType();	
	
	void setSequenceNumber(int seqNum);
	int getSequenceNumber();	
	
	void setRefreshView(boolean bRefresh);
	boolean getRefreshView();	
	
	void setFileFilters(String[] filters);
	String[] getFileFilters();
	
	void setFileFilterDescription(String filterDesc);
	String getFileFilterDescription();
	
	void setTitle(String title);
	String getTitle();
		
	/**
	 * ImageClient sends one request per file using the current settings and returns false at the
	 * first file the service rejects.
	 */
	boolean handleSelectedImages(List<String> files) throws ImageClientException;
	
	void setORI(String ori);
	String getORI(); 
	
	/**
	 * In ImageClient, the inner maps come back with "ImageData" already decoded to byte[].
	 */
	HashMap<String, HashMap<String, Object>> getImagesFromSource(String source, String key) throws ImageClientException;	
	
	void setItemSecurityRoles(LinkedList<String> llRoles);
	
	LinkedList<String> getItemSecurityRoles();
	
	void setSelectedItemSecurityRole(String role);
	
	String getSelectedItemSecurityRole();
	
	void setScanningEnabled(boolean b);
	
	boolean getScanningEnabled();

	
	
	void setTableId(int tableid);
	int getTableId();
	
	void setDictionaryPath(String dictionaryPath);
	
	String getDictionaryPath();
	
	/**
	 * The parameter list is forwarded to the service as given.
	 */
	List<String> getDefaultImagePath(List<Object> params) throws ImageClientException;
	
	List<String> getDefaultDocumentPath(List<Object> params) throws ImageClientException;
}
