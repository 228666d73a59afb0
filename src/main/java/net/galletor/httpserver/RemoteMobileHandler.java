/*
 * Answers each HTTP exchange of the web desktop once the server is initialized. Paths not ending
 * in .json are looked up with WARUtil.getData and sent with a type guessed from their extension.
 * The .json paths must pass the session check of AuthAction and are then routed by dispatch to a
 * static action. An action either returns bytes, which handle sends with status 200, or writes its
 * own reply and returns null; the empty NOT_FOUND array marks an unknown route. Every exchange is
 * closed in handle's finally block, whatever path it took.
 */
package net.galletor.httpserver;

import android.content.Context;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;

import net.galletor.httpserver.actions.AuthAction;
import net.galletor.httpserver.actions.ContactActions;
import net.galletor.httpserver.actions.ContactActions16;
import net.galletor.httpserver.actions.ContactActions20;
import net.galletor.httpserver.actions.ContactUpdateActions;
import net.galletor.httpserver.actions.FTPActions;
import net.galletor.httpserver.actions.FileActions;
import net.galletor.httpserver.actions.Result;
import net.galletor.httpserver.actions.VNCActions;
import net.galletor.httpserver.util.Utility;
import net.galletor.httpserver.util.WARUtil;
import net.galletor.rm.wifikey.InputMonitorThread;

/**
 * Serves the web desktop: its pages from the WAR package, and the .json routes of RequestDefine
 * through their actions. Every route but AUTH needs a session while a password is set.
 */
public class RemoteMobileHandler implements HttpHandler {
	/**
	 * What dispatch returns for a path that no route serves.
	 */
	private static final byte[] NOT_FOUND = new byte[0];

	/**
	 * Handed to every action and to AuthAction, which reads the saved password through it.
	 */
	private final Context context;

	public RemoteMobileHandler(Context context) {
		this.context = context;
	}

	public void handle(HttpExchange exchange) throws IOException {
		try {
			// Pages and contacts load after the server starts accepting requests.
			while (!RemoteMobileServer.initialized) {
				// Polls every 100 ms with no upper bound, so a request that arrives early blocks
				// its thread until RemoteMobileServer.initialized turns true.
				Thread.sleep(100);
			}
			if (RemoteMobileServer.failed) {
				// Once startup has failed, every request, page or route alike, gets status 500
				// with the stored error message.
				reply(exchange, HttpURLConnection.HTTP_INTERNAL_ERROR, RemoteMobileServer.errMsg.getBytes());
				return;
			}

			String path = exchange.getRequestURI().getPath();
			// Pages are served before the session check, so they load even with a password set;
			// only .json routes are guarded.
			if (!path.endsWith(".json")) {
				byte[] data = WARUtil.getData(path);
				if (data == null) {
					// A path the package doesn't hold gets 404 with the path in the text, e.g.
					// "Not found: /x.png".
					reply(exchange, HttpURLConnection.HTTP_NOT_FOUND, ("Not found: " + path).getBytes());
				} else {
					exchange.getResponseHeaders().set("Content-Type", getContentType(path));
					reply(exchange, HttpURLConnection.HTTP_OK, data);
				}
				return;
			}

			// AUTH itself is exempt, or no browser could ever obtain a session.
			if (!RequestDefine.AUTH.equals(path) && !AuthAction.isAuthorized(context, exchange)) {
				reply(exchange, HttpURLConnection.HTTP_UNAUTHORIZED, "Error: please log in.".getBytes());
				return;
			}

			byte[] result;
			try {
				result = dispatch(path, exchange);
			} catch (Exception e) {
				// An action that has already begun its own reply can't be answered again.
				result = exchange.getResponseCode() == -1 ? Utility.errHandler(e) : null;
			}
			// Compared by identity: only the NOT_FOUND array itself means 404, so an action
			// returning some other empty array still gets 200, sent with no body by reply.
			if (result == NOT_FOUND) {
				reply(exchange, HttpURLConnection.HTTP_NOT_FOUND, ("Not found: " + path).getBytes());
			} else if (result != null) {
				reply(exchange, HttpURLConnection.HTTP_OK, result);
			}
		} catch (InterruptedException e) {
			// Restores the interrupt flag, which is cleared when Thread.sleep throws, so the
			// calling thread can still see it.
			Thread.currentThread().interrupt();
		} finally {
			// Runs on every path, including after an action that wrote its own reply or threw.
			exchange.close();
		}
	}

	/**
	 * The route's reply, null when the action has written its own, or NOT_FOUND.
	 */
	private byte[] dispatch(String path, HttpExchange ex) throws Exception {
		// The String switch compares the whole path with equals, so the query string, which
		// getPath leaves out, never affects the route, but a trailing slash or a change of case
		// does.
		switch (path) {
		case RequestDefine.AUTH: return AuthAction.login(context, ex);
		case RequestDefine.LOGOUT: return AuthAction.logout(context, ex);

		case RequestDefine.GET_FOLDER_LIST: return FileActions.getFolders(context, ex);
		case RequestDefine.GET_FILE_LIST: return FileActions.getFiles(context, ex);
		case RequestDefine.ADD_FOLDER: return FileActions.addFolder(context, ex);
		case RequestDefine.ADD_TEXT_FILE: return FileActions.addTextFile(context, ex);
		case RequestDefine.ADD_FILE: return FileActions.addFile(context, ex);
		case RequestDefine.GET_UPLOAD_PROGRESS: return FileActions.getProgress();
		case RequestDefine.UPLOAD: return FileActions.addFile4Ajax(context, ex);
		case RequestDefine.GET_MULTI_UPLOAD_STATUS: return FileActions.getHTML5UploadStatus(context, ex);
		// Cases like this one call a void action that streams its own reply, then return null so
		// handle sends nothing more.
		case RequestDefine.DOWNLOAD_FILE: FileActions.downloadFile(context, ex); return null;
		case RequestDefine.DELETE_FILE: return FileActions.deleteFiles(context, ex);
		case RequestDefine.DELETE_FOLDER: return FileActions.deleteFolder(context, ex);
		case RequestDefine.RENAME: return FileActions.rename(context, ex);
		case RequestDefine.MOVE_FILE: return FileActions.move(context, ex);
		case RequestDefine.COPY_FILE: return FileActions.copyFile(context, ex);
		case RequestDefine.COPY_FOLDER: return FileActions.copyFolder(context, ex);
		case RequestDefine.GET_SDCARD_SIZE: return FileActions.getSDCardInfo();
		case RequestDefine.GET_IMAGE_SIZE: return FileActions.getImageSize(context, ex);
		case RequestDefine.GET_IMAGE_DATA: return FileActions.getImageData(context, ex);
		case RequestDefine.IMAGE_VIEWER: FileActions.imageViewer(context, ex); return null;
		case RequestDefine.THUMBNAIL_VIEWER: FileActions.thumbnailViewer(context, ex); return null;
		case RequestDefine.EDIT_TEXT: FileActions.editText(context, ex); return null;
		case RequestDefine.IS_EDITABLE: return FileActions.isEditable(context, ex);
		case RequestDefine.SAVE_TEXT: return FileActions.saveText(context, ex);

		case RequestDefine.GET_CONTACT_LIST: return ContactActions.getContacts(context, ex);
		case RequestDefine.GET_CONTACT_DETAIL: return ContactActions.getContactDetail(context, ex);
		case RequestDefine.GET_PHOTO: ContactActions.getPhotoById(context, ex); return null;
		case RequestDefine.GET_PHOTO_LARGE: ContactActions.getLargePhotoById(context, ex); return null;
		case RequestDefine.GET_PHONE_LIST: return ContactActions16.getPhoneList();
		case RequestDefine.GET_MOBILES_BY_GROUP_ID: return ContactActions.getMobilesByGroupId(context, ex);
		case RequestDefine.GET_MOBILES_BY_IDS: return ContactActions.getMobilesByIds(context, ex);
		case RequestDefine.GET_LABELS: return ContactActions20.getLabels(context, ex);
		case RequestDefine.GET_ACCOUNTS: return ContactActions.getAccounts(context, ex);
		case RequestDefine.MAKE_CALL: return ContactActions.makeCall(context, ex);
		case RequestDefine.NEW_CONTACT: return ContactUpdateActions.newContact(context, ex);
		case RequestDefine.DEL_CONTACT: return ContactUpdateActions.deleteContact(context, ex);
		case RequestDefine.INSERT_CONTACT_DATA: return ContactUpdateActions.insertContact(context, ex);
		case RequestDefine.UPDATE_CONTACT_DATA: return ContactUpdateActions.updateContact(context, ex);
		case RequestDefine.DELETE_CONTACT_DATA: return ContactUpdateActions.deleteContactData(context, ex);
		case RequestDefine.INSERT_LABEL: return ContactUpdateActions.insertLabel(context, ex);
		case RequestDefine.UPDATE_LABEL: return ContactUpdateActions.updateLabel(context, ex);

		case RequestDefine.OPEN_FTP: return FTPActions.openFTP(context, ex);
		case RequestDefine.FTP_PROMPT: return FTPActions.promptFTP(context, ex);
		case RequestDefine.STOP_FTP: return FTPActions.stopFTP(context, ex);

		case RequestDefine.SET_IME_TEXT: return setIMEText(ex);

		case RequestDefine.VNC_START: return VNCActions.startVNC(context, ex);
		case RequestDefine.VNC_STOP: return VNCActions.stopVNC(context, ex);
		// Any path without a case, e.g. /nothing.json, falls here and becomes a 404 in handle.
		default: return NOT_FOUND;
		}
	}

	/**
	 * Hands the key parameter (a key code such as 8 or 13), or else the text parameter, to the
	 * Wi-Fi keyboard.
	 */
	private static byte[] setIMEText(HttpExchange ex) {
		String query = ex.getRequestURI().getRawQuery();
		// A key parameter wins over text: key=8 sets req.key to 8 and leaves content unset. A key
		// that isn't a number makes parseInt throw NumberFormatException, which handle's catch
		// turns into the Utility.errHandler reply.
		String key = RequestUtil.getParameter(query, "key");
		net.galletor.rm.wifikey.Request req = new net.galletor.rm.wifikey.Request();
		if (key != null)
			req.key = Integer.parseInt(key);
		else
			req.content = RequestUtil.getParameter(query, "text");
		InputMonitorThread.processRequest(req);
		return Result.TRUE;
	}

	private static void reply(HttpExchange exchange, int code, byte[] data) throws IOException {
		// An empty array is announced with length -1 rather than 0; the body is then written and
		// its stream closed.
		exchange.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
		OutputStream out = exchange.getResponseBody();
		out.write(data);
		out.close();
	}

	private static String getContentType(String path) {
		// Lowercased first, so /Logo.PNG gets image/png; "/" counts as HTML, and any extension not
		// listed falls back to application/octet-stream.
		String p = path.toLowerCase();
		return p.equals("/") || p.endsWith(".html") || p.endsWith(".htm") ? "text/html; charset=UTF-8"
				: p.endsWith(".js") ? "application/javascript"
				: p.endsWith(".css") ? "text/css"
				: p.endsWith(".png") ? "image/png"
				: p.endsWith(".gif") ? "image/gif"
				: p.endsWith(".jpg") || p.endsWith(".jpeg") ? "image/jpeg"
				: "application/octet-stream";
	}
}
