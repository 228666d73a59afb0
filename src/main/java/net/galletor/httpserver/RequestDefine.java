/*
 * Request paths that the server responds to, held as string constants in a class with no behaviour
 * of its own.
 */
package net.galletor.httpserver;

//HTTP Request Url define
public class RequestDefine {
	/**
	 * Webcam image paths; CAPTURE ends in .jpg, while the other two, like every path in the second
	 * group, end in .json.
	 */
	public final static String
			JPEG_WEB_CAM = "/getJPEG.json",
			CAPTURE = "/capture.jpg", 
			CAPTURE_CHECK = "/checkCapture.json";
	
	/**
	 * Paths grouped by feature: contacts, contact groups and labels, calls, SMS threads and
	 * messages, files and folders, clipboard and input-method text, webcam, wallpaper, media and
	 * APK install, FTP, VNC, uploads, and login with AUTH and LOGOUT. Each value begins with a
	 * slash and is a case-sensitive string. Some values do not follow their constant names:
	 * GET_SMS_BY_THREAD is /getSMSOfThread.json, GET_SMS_PERSON is /getContactByPerson.json,
	 * GET_IMAGE_DATA is /imageData.json, and GET_MULTI_UPLOAD_STATUS is /uploadStatus.json.
	 */
	public final static String 
				GET_CONTACT_LIST = "/getContactList.json",
				GET_MOBILES_BY_GROUP_ID = "/getMobilesByGroupId.json",
				GET_MOBILES_BY_IDS = "/getMobilesByIds.json",
				GET_CONTACT_DETAIL = "/getContactDetail.json",
				GET_PHOTO = "/getPhoto.json",
				GET_PHOTO_LARGE = "/getPhotoLarge.json",
				DEL_CONTACT = "/delContact.json",
				NEW_CONTACT = "/newContact.json",
				MAKE_CALL = "/makeCall.json",
				GET_PHONE_LIST = "/getPhoneList.json",
				UPDATE_FNAME = "/updateFName.json",
				STOP_FTP = "/stopFTP.json",
				REG = "/reg.json",
				PLAY_MEDIA = "/playMedia.json",
				INSTALL_APK = "/installAPK.json",
				IMAGE_VIEWER = "/imageViewer.json",
				THUMBNAIL_VIEWER = "/thumbnailViewer.json",
				GET_LOGS = "/getLogs.json",
				GET_SMS_THREADS = "/getSMSThreads.json",
				DELETE_THREAD = "/deleteThread.json",
				DELETE_SMS = "/deleteSMS.json",
				GET_SMS_BY_THREAD  = "/getSMSOfThread.json",
				GET_SMS_PERSON = "/getContactByPerson.json",
				SEND_SMS = "/sendSMS.json",
				UPDATE_CONTACT_DATA = "/updateContactData.json",
				INSERT_CONTACT_DATA = "/insertContactData.json",
				DELETE_CONTACT_DATA  = "/deleteContactData.json",
				SEND_FAKE_SMS = "/sendFakeSMS.json",
				GET_UPLOAD_PROGRESS = "/getUploadProgress.json",
				UPLOAD = "/upload.json",
				SET_CLIP_TEXT = "/setClipText.json",
				GET_CLIP_TEXT = "/getClipText.json",
				SET_IME_TEXT = "/setIMEText.json",
				PLAY_WEB_CAM = "/playWebCam.json", 
				CHECK_WEB_CAM = "/checkWebCam.json", 
				STOP_WEB_CAM = "/stopWebCam.json", 
				GET_PIC_WEB_CAM = "/getPicWebCam.json", 
				SWITCH_VIEW_WEB_CAM = "/switchViewWebCam.json", 
				CAPTURE_WEB_CAM = "/captureWebCam.json", 
			    GET_FILE_LIST = "/getFileList.json",
			    GET_FOLDER_LIST = "/getFolderList.json",
			    ADD_FILE = "/addFile.json", 
			    ADD_FOLDER = "/addFolder.json",
			    ADD_TEXT_FILE = "/addTextFile.json",
			    COPY_FILE = "/copyFile.json",
			    COPY_FOLDER = "/copyFolder.json",
			    DELETE_FILE = "/deleteFile.json",
			    DELETE_FOLDER = "/deleteFolder.json",
			    DOWNLOAD_FILE = "/downloadFile.json",
			    EDIT_TEXT = "/editText.json",
			    GET_SDCARD_SIZE = "/getSDCardSize.json",
			    GET_IMAGE_SIZE = "/getImageSize.json",
			    GET_IMAGE_DATA = "/imageData.json",
			    IS_EDITABLE = "/isEditable.json", 
			    MOVE_FILE = "/moveFile.json", 
			    RENAME = "/rename.json",
				SAVE_TEXT = "/saveText.json", 
				OPEN_FTP = "/openFTP.json",
				GET_ACCOUNTS = "/getAccounts.json",
				MARK_GROUP = "/markGroup.json",
				GET_LABELS = "/getLabels.json",
				RENAME_GROUP = "/renameGroup.json",
				DELETE_GROUP = "/deleteGroup.json",
				ADD_GROUP = "/addGroup.json",
				UPDATE_LABEL = "/updateLabel.json",
				GET_SMS_DATE_OPTION = "/getSMSDateOption.json",
				GET_MULTI_UPLOAD_STATUS = "/uploadStatus.json",
				SET_WALLPAPER = "/setWallpaper.json",
				AUTH = "/auth.json",
				LOGOUT = "/logout.json", 
				UNMARK_GROUP = "/unmarkGroup.json",
				CHECK_NEW_SMS = "/checkNewSMS.json",
				MARK_THREAD_READ = "/markThreadRead.json",
				GET_GROUPS_BY_RAWID = "/getGroupsByRawId.json",
				SET_WALLPAPER_FROM_FILE = "/setWallpaperFromFile.json",
				SET_WALLPAPER_FROM_URL = "/setWallpaperFromURL.json",
				FTP_PROMPT = "/FTPPrompt.json",
				VNC_START = "/startVNC.json",
				VNC_STOP = "/stopVNC.json",
				INSERT_LABEL = "/insertLabel.json";
}
