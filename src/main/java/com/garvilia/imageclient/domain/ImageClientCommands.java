/*
 * Request type names that ImageClient puts on each ImageClientRequest to pick the service
 * operation.
 */
package com.garvilia.imageclient.domain;

public class ImageClientCommands {
	public static final String ADD_IMAGES_TO_SOURCE="AddImagesToSource";
	public static final String GET_IMAGES_FROM_SOURCE="GetImagesFromSource";
	public static final String GET_DEFAULT_IMAGE_PATH="GetDefaultImagePath";
	public static final String GET_DEFAULT_DOCUMENT_PATH="GetDefaultDocumentPath";
}
