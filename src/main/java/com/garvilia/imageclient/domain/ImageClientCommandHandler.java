/*
 * Sends an ImageClientRequest to the image service with FipsUtil.doFipsPost and returns the reply.
 * The service URL lives in a static field shared by every handler. If it is still null on a call,
 * the URL is discovered from configuration and cached. A FipsException becomes a failed response
 * carrying the error message, and any other exception is logged and yields null.
 */
package com.garvilia.imageclient.domain;

import com.garvilia.appconfig.CoreServiceConfig;
import com.garvilia.appconfig.client.ConfigClient;
import com.garvilia.fipsnss.FipsException;
import com.garvilia.fipsnss.FipsUtil;

import org.apache.log4j.Logger;

public class ImageClientCommandHandler {
	// Logging for this class
	private static Logger log = Logger.getLogger(ImageClientCommandHandler.class.getName());
	
	/**
	 * Null means unresolved; setService presets it so that discovery is skipped.
	 */
	static String service=null;

	// Sends the request to the image service and returns its response
	public ImageClientResponse processCommand(ImageClientRequest request) {
		Object o=null;
		
		try {
			if(service==null)
			{
				// Discover the image service through the
				// AppConfig/Catalog services.
				CoreServiceConfig coreConfig = ConfigClient.getCoreServiceConfig(ConfigClient.getConfigKey());
				service=coreConfig.getAppConfig("ImageServer").getServiceURL(); 		
				service = "https://"+ConfigClient.getConfigHost() + ":" + ConfigClient.getConfigPort() + service;
				// Calls back into setService, which logs and stores the same value.
				ImageClient.setServiceURL(service);
			}
			log.info("service definition " + service);
			try
			{
				o = FipsUtil.doFipsPost(service, request);    
			}
			catch (FipsException fe)
			{
				ImageClientResponse rr=new ImageClientResponse();
				rr.setSuccess(false);
				rr.setFailReason("Image Server responded with error code: "+fe.getMessage());
				o=rr;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			log.error("Exception sending ImageClientRequest request. ", ex);
		}
		// The cast is outside the try, so a non-response object from doFipsPost throws
		// ClassCastException to the caller.
		return (ImageClientResponse)o;
	}

	public static String getService() {
		return service;
	}

	public static void setService(String service) {
		
		log.info("setting service to: "+service);
		ImageClientCommandHandler.service = service;
	}
	
	
	   
}
