package Networking;

/**
 * Image transfers. Only the type is used so far (an unassigned field of ProcedureServicesAdapter);
 * images are downloaded by DownloadImageTask and Glide.
 */
public class ImageNetworking {
}
