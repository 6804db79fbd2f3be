/*
 * Holds upload settings and exchanges images with a remote image service. Every remote call goes
 * through serviceInteraction, which wraps a command name and a positional argument list in an
 * ImageClientRequest, hands it to the shared static command handler, and either returns the raw
 * payload or throws ImageClientException. Uploads read each file, Base64-MIME-encode it and send
 * one request per file. Downloads decode each returned "ImageData" string back to bytes.
 * handleSelectedImages reads the source, key, sequence number, title, role, table id and ORI
 * fields, so those setters must run before it.
 */
package com.garvilia.imageclient.domain;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class ImageClient implements ImageClientI {

	private String source;
    private String key;
    private int iType;
    /**
     * Defaults to 0, and the same value is sent with every file in a batch.
     */
    private int seqNum=0;
    private boolean bRefresh;
    private String[] filters;
    private String filterDesc;
    private String title;
    private static Logger log = Logger.getLogger(ImageClient.class.getName());
    /**
     * Static, so one handler serves every ImageClient instance; setCommandHandler replaces it for
     * all of them.
     */
    private static ImageClientCommandHandler cmdHandler = new ImageClientCommandHandler(); 
    private LinkedList<String> llRoles;
    private String selectedRole;
    private boolean bScanningEnabled=false;
    private int tableId=0;
    private String dictionaryPath="";
    private String ori;

    /**
     * Changes the static service URL in ImageClientCommandHandler, so it affects every client and
     * skips service discovery.
     */
    public static void setServiceURL(String url)
    {
    	ImageClientCommandHandler.setService(url);
    }
    @Override
    public void setSourceType(String source) {
    	this.source=source;
    	
    }
    @Override
    public String getSourceType() {
    	return source;
    }

    @Override
    public void setSourceKey(String key) {
    	this.key=key;
    	
    }
    @Override
    public String getSourceKey() {
    	return key;
    }
    @Override
    public HashMap<String, HashMap<String,Object>> getImagesFromSource(String source, String key) throws ImageClientException{
		
		// Arguments are positional: source first, then key.
		List<Object> transferList = new ArrayList<Object>();

		transferList.add(source);
		transferList.add(key);

		Base64.Decoder decoder = Base64.getMimeDecoder();
		HashMap<String,HashMap<String,Object>> imageData;

		// The unchecked cast expects a map of maps whose inner maps each hold an "ImageData"
		// Base64 string; any other payload type fails when it is used.
		imageData = (HashMap<String,HashMap<String,Object>>)serviceInteraction(ImageClientCommands.GET_IMAGES_FROM_SOURCE,transferList);

		// Replace each base64 "ImageData" entry with its decoded bytes
		Iterator<Map.Entry<String,HashMap<String,Object>>> it =imageData.entrySet().iterator();
		while(it.hasNext()){
			HashMap<String, Object> map=it.next().getValue();
			try {
				 // Decodes in place, so the entry's value changes from String to byte[]. The MIME
				 // decoder ignores the line separators added by the MIME encoder.
				 map.put("ImageData", decoder.decode((String)map.get("ImageData")));
			} catch (IllegalArgumentException ex) {
				// Invalid Base64 aborts the whole call and returns nothing.
				throw new ImageClientException("Error in ImageClient.readFileIntoByteArray() message is: " +  ex.getMessage());
			}
		}
		

		return imageData;
    }
	@Override
	public boolean handleSelectedImages(List<String> files) throws ImageClientException {
		 // Starts true, so an empty list returns true without contacting the service.
		 boolean bSuccess=true;
		 Base64.Encoder encoder = Base64.getMimeEncoder();
		 // One-based counter appended to the title, so title "Scan" with two files gives "Scan 1"
		 // and "Scan 2".
		 int iCounter=1;
		 List<Object> transferList = new ArrayList<Object>();
		 for(String file:files){
			 // A read failure throws before this file is sent and stops the batch; files sent
			 // earlier stay uploaded.
			 String encodedbytes = encoder.encodeToString(readFileIntoByteArray(file));
	 	     // The ten values are identified only by their position, so this order must be kept.
	 	     transferList.add(source);
	    	 transferList.add(key);
	    	 transferList.add(getFileName(file));
	    	 transferList.add(encodedbytes);
	    	 transferList.add(seqNum);
	    	 transferList.add(getTitle()+" "+iCounter);
	    	 transferList.add(getImageDate(file));
	    	 transferList.add(selectedRole);
	    	 transferList.add(tableId);
	    	 transferList.add(ori);
	    	 
	    	 // serviceInteraction throws on a failed response, so false here means the service
	    	 // succeeded but returned a false payload.
	    	 bSuccess=(Boolean) serviceInteraction(ImageClientCommands.ADD_IMAGES_TO_SOURCE,transferList);
	    	 
	    	 // Stops at the first rejected file; later files are not sent and false is returned.
	    	 if(bSuccess==false){
	    		 break;
	    	 }
	    	 // Resets the list so that each request carries only one file's ten values.
	    	 transferList.clear();
	    	 iCounter++;
		 	}
		 
		 return bSuccess;
	}
	
	 
		@Override
		public List<String> getDefaultImagePath(List<Object> params) throws ImageClientException {
			
			 
			
			// params is forwarded unchanged; the caller defines its contents.
			return (List<String>) serviceInteraction(ImageClientCommands.GET_DEFAULT_IMAGE_PATH,params);
			
		}

		@Override
		public List<String> getDefaultDocumentPath(List<Object> params) throws ImageClientException {
			
			
			
			return (List<String>) serviceInteraction(ImageClientCommands.GET_DEFAULT_DOCUMENT_PATH,params);
		
		}

	 @Override
    public void setImageType(int iType) {
    	this.iType=iType;
    	
    }
    @Override
    public int getImageType() {
    	return iType;
    }
    @Override
    public void setSequenceNumber(int seqNum) {
    	this.seqNum=seqNum;
    }
    @Override
    public int getSequenceNumber() {
    	return seqNum;
    }
    @Override
    public void setRefreshView(boolean bRefresh) {
    	this.bRefresh=bRefresh;
    }
    @Override
    public boolean getRefreshView() {
    	return bRefresh;
    }
    @Override
    public void setFileFilters(String[] filters) {
    	this.filters=filters;
    }
    @Override
    public String[] getFileFilters() {
    	return filters;
    }
    @Override
    public void setFileFilterDescription(String filterDesc) {
    	this.filterDesc=filterDesc;
    	
    }
    @Override
    public String getFileFilterDescription() {
    	return filterDesc;
    }
    @Override
    public void setTitle(String title) {
    	this.title=title;
    }
    @Override
    public String getTitle (){
    	return title;
    }
    /**
     * Strips the directory part, so "/scans/a.jpg" becomes "a.jpg".
     */
    private String getFileName(String filename){
    	 return new File(filename).getName();
     }
    
    private Date getImageDate(String filename){

   	    // File.lastModified returns 0 for a missing file, which gives the epoch date.
   	    return new Date(new File(filename).lastModified());
    }
	private byte[] readFileIntoByteArray(String filename) throws ImageClientException {
		File               file = new File(filename);
		 byte [] filecontents=null;
		
		// try-with-resources closes the stream on both the success path and the error paths.
		try (FileInputStream fin = new FileInputStream(file)) {
			 // The array is sized from the file length; readFully throws EOFException, an
			 // IOException, if fewer bytes arrive.
			 filecontents = new byte[(int)file.length()];
			 new DataInputStream(fin).readFully(filecontents);
			 
			 return filecontents;
			
		} catch (FileNotFoundException ex) {
			log.error("Error in ImageClient.readFileIntoByteArray() message is: " +  ex.getMessage());
			// Logged and rethrown so that callers see only ImageClientException.
			throw new ImageClientException("Error in ImageClient.readFileIntoByteArray() message is: " +  ex.getMessage());
		} catch (IOException ex) {
			log.error("Error in ImageClient.readFileIntoByteArray() message is: " +  ex.getMessage());
			throw new ImageClientException("Error in ImageClient.readFileIntoByteArray() message is: " +  ex.getMessage());
		}
	}
	private static Object serviceInteraction(String command, Object data) throws ImageClientException {
		ImageClientRequest request = new ImageClientRequest();
		request.setRequestType(command);
		request.setRequestData(data);
		  
		Object rc = cmdHandler.processCommand(request);
		// processCommand returns null after an internal exception; null fails instanceof and falls
		// through to the throw below.
		if (rc instanceof ImageClientResponse) {
			ImageClientResponse resp = (ImageClientResponse)rc;
			// check if success or failed...
			if (resp.isSuccess()) {
				return resp.getResponse();
			}
			else {
				log.error("Error in ImageClient.serviceInteraction() message is: Service failed. " + resp.getFailReason());
				throw new ImageClientException("Service failed. " + resp.getFailReason());
			}
		}
		log.error("Error in ImageClient.serviceInteraction() message is: Service return object is not ImageClientResponse");
		throw new ImageClientException("Service return object is not ImageClientResponse?");
	}
	
	public static void setCommandHandler(ImageClientCommandHandler handler) {
		cmdHandler = handler;
	}

	@Override
	public void setItemSecurityRoles(LinkedList<String> llRoles) {
			this.llRoles=llRoles;
		
	}
	@Override
	public LinkedList<String> getItemSecurityRoles() {
	
		return llRoles;
	}
	@Override
	public void setSelectedItemSecurityRole(String role){
		 selectedRole=role;
		
	}
	@Override
	public String getSelectedItemSecurityRole(){
		return selectedRole;
	}
	@Override
	public void setScanningEnabled(boolean b){
		bScanningEnabled=b;
	}
	@Override
	public boolean getScanningEnabled(){
		return bScanningEnabled;
	}
	@Override
	public void setTableId(int tableid){
		this.tableId=tableid;
	}
	@Override
	public int getTableId(){
		return tableId;
	}

	@Override
	public void setDictionaryPath(String dictionaryPath) {
		this.dictionaryPath=dictionaryPath;
		
	}

	@Override
	public String getDictionaryPath() {
		return dictionaryPath;
	}
	@Override
	public void setORI(String ori) {
		this.ori=ori; 
	}
	@Override
	public String getORI() {
		return ori;
	}
	
}
