/*
 * Serves a web file manager over the embedded HTTP server. Each public static method handles one
 * request: it reads parameters from the raw query string through RequestUtil, works on the device
 * filesystem, and either returns the reply as bytes or writes it straight to the exchange.
 * Browsing takes two calls: getFolders lists storage roots or subfolders, and getFiles lists the
 * plain files of a chosen folder, both as sorted JSON. The pseudo id SYSROOT stands for the
 * filesystem root throughout. Changing actions reply "true", sometimes followed by a URL-encoded
 * path, on success and a readable message otherwise. Uploads, progress and thumbnails are
 * delegated to FileUtil and ImageUtil.
 */
package net.galletor.httpserver.actions;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;

import net.galletor.httpserver.Headers;
import net.galletor.httpserver.HttpExchange;
import net.galletor.httpserver.RequestDefine;
import net.galletor.httpserver.RequestUtil;
import net.galletor.httpserver.model.Document;
import net.galletor.httpserver.model.Folder;
import net.galletor.httpserver.util.FileUtil;
import net.galletor.httpserver.util.ImageUtil;
import net.galletor.rmcommon.ErrorMessageUtil;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

public class FileActions {
	/**
	 * Pseudo folder id sent to the client for the filesystem root; getFolders, getFiles and
	 * getImageData turn it back into File.separator before touching the disk.
	 */
	private final static String SYSROOT = "/SYSROOT";
	
	/**
	 * With no id or "/", returns the top-level list: external storage, each of /sdcard-ext,
	 * /mnt/emmc and /emmc that exists, and the SYSROOT entry. With any other id, returns the
	 * direct subdirectories of that path. The result is JSON bytes from Folder.toJSON.
	 */
	public static byte[] getFolders(Context context, HttpExchange exchange){
		ArrayList<Folder> folders = new ArrayList<Folder>();
		
		try{
			File sdRoot = null;
			
			Folder sdRootFolder = new Folder();
			Folder emmcRootFolder = null;
			Folder emmcRootFolder2 = null;
			
			// parse params
			String query = exchange.getRequestURI().getRawQuery();
			String pid = RequestUtil.getParameter(query, "id");
			if(pid==null || pid.equals("/")){
				// External storage is used only when its state is MEDIA_MOUNTED; any other state
				// leaves sdRoot null and yields the placeholder entry below.
				String sdcardState = Environment.getExternalStorageState();
				if(Environment.MEDIA_MOUNTED.equals(sdcardState))
				{
					sdRoot = Environment.getExternalStorageDirectory();
				}
				if(sdRoot != null){
					sdRootFolder.name = sdRoot.getName();
					sdRootFolder.hasChildren = hasChildren(sdRoot);
					sdRootFolder.id = sdRoot.getAbsolutePath();
					// A mounted root with no subdirectories gets a " (USB mounted)" label; a root
					// that holds only files gets the label too, since hasChildren counts
					// directories only.
					if(!sdRootFolder.hasChildren){
						sdRootFolder.name += " (USB mounted)";
					}
				}else{
					sdRootFolder.name="SDCard unavailable or USB mounted"; 
					sdRootFolder.hasChildren=false;
					// The placeholder keeps id "/", so expanding it in the client lists the
					// subfolders of "/".
					sdRootFolder.id="/";
				}
				folders.add(sdRootFolder);
				
				File rootDS1 = new File("/sdcard-ext");
				emmcRootFolder = new Folder();
				if(rootDS1.exists()){
					emmcRootFolder.name = rootDS1.getName();
					emmcRootFolder.hasChildren = hasChildren(rootDS1);
					emmcRootFolder.id = rootDS1.getAbsolutePath();
					
					folders.add(emmcRootFolder);
				}
				
				File rootDS = new File("/mnt/emmc");
				emmcRootFolder2 = new Folder();
				if(rootDS.exists()){
					emmcRootFolder2.name = rootDS.getName();
					emmcRootFolder2.hasChildren = hasChildren(rootDS);
					emmcRootFolder2.id = rootDS.getAbsolutePath();
					
					folders.add(emmcRootFolder2);
				}
						
				File rootDS2 = new File("/emmc");
				Folder emmcRootFolder3 = new Folder();
				if(rootDS2.exists()){
					emmcRootFolder3.name = rootDS2.getName();
					emmcRootFolder3.hasChildren = hasChildren(rootDS2);
					emmcRootFolder3.id = rootDS2.getAbsolutePath();
					
					folders.add(emmcRootFolder3);
				}
				
						
				File sysRoot = new File(File.separator);
				if(sysRoot != null)
				{
					Folder systemRootFolder2 = new Folder();
					if(sysRoot != null)
					{
						systemRootFolder2.name="SYSROOT";
						// hasChildren is set to true without scanning the root directory, so the
						// client always offers to expand this entry.
						systemRootFolder2.hasChildren=true;
						systemRootFolder2.id = SYSROOT;
						folders.add(systemRootFolder2);
					}
				}
			}else{
				if(pid.equals(SYSROOT)){
					pid = File.separator;
				}
				
				File folder = new File(pid);
				File[] childFolder = folder.listFiles();
				// listFiles returns null for a path that is not a readable directory; an empty
				// array makes the reply an empty list instead of an exception.
				if(childFolder == null){
					childFolder = new File[0];
				}
				for(File f:childFolder){
					if(f.isDirectory()){
						Folder folder2 = new Folder();
						folder2.id = f.getAbsolutePath();
						folder2.name = f.getName();
						folder2.hasChildren = hasChildren(f);		
						folders.add(folder2);
					}
				}
			}
		}catch(Exception e){
			// Any exception becomes a single folder entry whose name carries the error text, so
			// the client shows the error as a tree node.
			Folder folder = new Folder();
			folder.id = "/";
			folder.name = e.toString() + ": " + ErrorMessageUtil.getErrorMessage(e);
			folder.hasChildren = false;
			folders.add(folder);
		}
		
		// Ordering comes from Folder's own comparison.
		Collections.sort(folders);
		return Folder.toJSON(folders).getBytes();
	}
	
	/**
	 * Lists only regular files directly inside the folder given by id, with size in bytes and
	 * lastModified in milliseconds, as sorted JSON from Document.toJSON; subdirectories are left
	 * to getFolders.
	 */
	public static byte[] getFiles(Context context, HttpExchange exchange){
		ArrayList<Document> files = new ArrayList<Document>();
		Document file;
		String query = exchange.getRequestURI().getRawQuery();
		String pid = RequestUtil.getParameter(query, "id");
		if(pid.equals(SYSROOT)){
			pid = File.separator;
		}
		File folder = new File(pid);
		File[] childFiles = folder.listFiles();
		if(childFiles == null){
			childFiles = new File[0];
		}
		for(File f:childFiles){
			if(f.isFile() ){
				file = new Document();
				file.id = f.getAbsolutePath();
				file.name = f.getName();
				file.size = f.length();
				file.date = f.lastModified();
				files.add(file);
			}
		}
		Collections.sort(files);
		return Document.toJSON(files).getBytes();
	}
	
	/**
	 * Uploads into the folder named by id, or into /sdcard when id is absent; FileUtil.uploadFile
	 * does the actual work.
	 */
	public static byte[] addFile(Context context, HttpExchange exchange) throws IOException{
		String path = "/sdcard";
		String query = exchange.getRequestURI().getRawQuery();
		String pid = RequestUtil.getParameter(query, "id");
		if(pid == null){
			pid = path;
		}
		
		return FileUtil.uploadFile(context, exchange, pid, null, false);
	}
	
	
	public static byte[] getProgress(){
		return FileUtil.getProgress();
	}
	
	/**
	 * Streams the file named by id as an attachment. The file name in Content-Disposition is
	 * shaped per browser from the User-Agent.
	 */
	public static void downloadFile(Context context, HttpExchange exchange) throws IOException{
		String query = exchange.getRequestURI().getRawQuery();
		String filepath = RequestUtil.getParameter(query, "id");
		File file = new File(filepath);
		if(file!=null){
			Headers responseHeaders = exchange.getResponseHeaders();
			
			// the Content-Disposition form depends on the browser
			String agent = exchange.getRequestHeaders().getFirst("User-Agent");
			if(agent==null){
				responseHeaders.set("Cache-Control", "no-cache");
				responseHeaders.add("Content-Disposition", "attachment;filename=\"" + file.getName() + "\"");
			}else{
				// Chrome's User-Agent also contains "Safari", so this test has to come before the
				// Safari branch. URLEncoder turns spaces into '+', and the replaceAll turns them
				// into %20, for example "my file.txt" becomes "my%20file.txt".
				if(agent.indexOf("MSIE")>=0||agent.indexOf("Chrome")>=0){
					responseHeaders.add("Content-Disposition", "attachment;filename=" + URLEncoder.encode(file.getName()).replaceAll("\\+","%20"));
				}else if(agent.indexOf("Safari")>=0||agent.indexOf("Firefox/8")>=0){
					responseHeaders.set("Cache-Control", "no-cache");
					responseHeaders.add("Content-Disposition", "attachment;filename=\"" + file.getName() + "\"");
				}else if(agent.indexOf("Firefox")>=0){
					responseHeaders.set("Cache-Control", "no-cache");
					responseHeaders.add("Content-Disposition", "attachment;filename*=\"utf8''" + URLEncoder.encode(file.getName()).replaceAll("\\+","%20") + "\"");
				}else{
					responseHeaders.set("Cache-Control", "no-cache");
					responseHeaders.add("Content-Disposition", "attachment;filename=\"" + file.getName() + "\"");
				}
			}
			
			responseHeaders.add("Content-Type", "application/octet-stream");
			
			// The length is declared from file.length() before any bytes are copied, so the file
			// must not change size while it is being streamed.
			exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, file.length());
			InputStream in = new FileInputStream(file);
			OutputStream out = exchange.getResponseBody();
			try{
				IOUtils.copy(in, out);
			}finally{
				in.close();
				out.close();
			}
		}
	}
	
	/**
	 * Creates one directory named name inside id. On success the reply is "true" followed by the
	 * URL-encoded absolute path, for example id=/sdcard and name=docs give "true%2Fsdcard%2Fdocs".
	 * mkdir creates only the last path part, so a missing parent gives the "can not create"
	 * message.
	 */
	public static byte[] addFolder(Context context, HttpExchange exchange) throws IOException{
		byte[] rs = null;
		String query = exchange.getRequestURI().getRawQuery();
		String pid = RequestUtil.getParameter(query, "id");
		String newFolder = RequestUtil.getParameter(query, "name");
		
		try{
			File folder = new File(pid + "/" + newFolder);
			if(folder.exists()){
				rs = ("Folder " + newFolder + " already exists.").getBytes();
			}else{
				if(folder.mkdir()){
					rs = ("true"+URLEncoder.encode(folder.getAbsolutePath())).getBytes();
				}else{
					rs = ("Folder " + newFolder + " added failed: can not create new folder.").getBytes();
				}
			}
		}catch(Exception e){
			rs = ("Folder " + newFolder + " added failed: " + ErrorMessageUtil.getErrorMessage(e)).getBytes();
		}
		return rs;
	}
	
	/**
	 * Creates an empty file named name inside id, using the same reply format as addFolder: "true"
	 * plus the URL-encoded path, or a message.
	 */
	public static byte[] addTextFile(Context context, HttpExchange exchange) throws IOException{
		byte[] rs = null;
		String query = exchange.getRequestURI().getRawQuery();
		String pid = RequestUtil.getParameter(query, "id");
		String newFile = RequestUtil.getParameter(query, "name");
		
		try{
			File file = new File(pid + "/" + newFile);
			if(file.exists()){
				rs = ("File " + newFile + " already exists.").getBytes();
			}else{
				if(file.createNewFile()){
					rs = ("true"+URLEncoder.encode(file.getAbsolutePath())).getBytes();
				}else{
					rs = ("Filed " + newFile + " added failed: can not create new file.").getBytes();
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			rs = ("File " + newFile + " added failed: " + ErrorMessageUtil.getErrorMessage(e)).getBytes();
		}
		return rs;
	}
	
	/**
	 * FileUtils.deleteDirectory removes the folder together with everything under it.
	 */
	public static byte[] deleteFolder(Context context, HttpExchange exchange) throws IOException{
		byte[] rs = null;
		String query = exchange.getRequestURI().getRawQuery();
		String folderPath = RequestUtil.getParameter(query, "id");
		
		try{
			File folder = new File(folderPath);
			FileUtils.deleteDirectory(folder);
			rs = ("true").getBytes();
		}catch(Exception e){
			rs = ("Folder " + folderPath + " can't be deleted: " + ErrorMessageUtil.getErrorMessage(e)).getBytes();
		}
		
		return rs;
	}
	
	/**
	 * id holds several paths that RequestUtil.toIDArray splits. Each path is deleted on its own,
	 * so a failure does not stop the others.
	 */
	public static byte[] deleteFiles(Context context, HttpExchange exchange) throws IOException{
		byte[] rs = null;
		String query = exchange.getRequestURI().getRawQuery();
		String fileIds = RequestUtil.getParameter(query, "id");
		
		String[] idArr = RequestUtil.toIDArray(fileIds);
		int failedCount = 0;
		String retinfo = "";

		for(String id:idArr){
			try{
				File file = new File(id);
				// failedCount rises only when delete() returns false. In that case the reply is
				// the collected messages, one per line, instead of "true".
				if(!(file.delete())){
					failedCount++;
					retinfo += "File " + id + " can't be deleted\r\n";
				}
			}catch(Exception e){
				retinfo += "File " + id + " can't be deleted: " + ErrorMessageUtil.getErrorMessage(e);
			}
		}
		
		if(failedCount == 0){
			rs =("true").getBytes(); 
		}else{
			rs = retinfo.getBytes();
		}
		return rs;
	}
	
	public static byte[] rename(Context context, HttpExchange exchange) throws IOException{
		byte[] rs = null;
		String query = exchange.getRequestURI().getRawQuery();
		String pid = RequestUtil.getParameter(query, "id");
		String name = RequestUtil.getParameter(query, "name");
		File f = new File(pid);
		
		// The new name is placed in the same parent folder. FilenameUtils.getFullPath keeps the
		// trailing separator, so /sdcard/a.txt with name b.txt becomes /sdcard/b.txt.
		File newFile = new File(FilenameUtils.getFullPath(f.getAbsolutePath()) + name);
		try{
			if(!newFile.exists()){
				if(f.renameTo(newFile)){
					rs = ("true"+URLEncoder.encode(newFile.getAbsolutePath())).getBytes();
				}else{
					rs = ("Folder " + pid + " can't be renamed.").getBytes();
				}
			}else{
				rs = (f.getName()+" rename failed: destination '"+name+"' already exists!").getBytes();
			}
			
		}catch(Exception e){
			rs = (f.getName() + " rename failed: " + ErrorMessageUtil.getErrorMessage(e)).getBytes();
		}
		
		return rs;
	}
	
	/**
	 * Moves every listed path into the folder given by to.
	 */
	public static byte[] move(Context context, HttpExchange exchange) throws IOException{
		byte[] rs = null;
		String query = exchange.getRequestURI().getRawQuery();
		String fileIds = RequestUtil.getParameter(query, "id");
		String toFolder = RequestUtil.getParameter(query, "to");
		try{
			String[] idArr = RequestUtil.toIDArray(fileIds);
			File toDir = new File(toFolder);
			File[] fs = toDir.listFiles();
			// Before anything moves, every source name is compared with every entry already in the
			// target. One clash cancels the whole move.
			if(fs!=null && fs.length>0){
				for(String id : idArr){
					for(int i=0;i<fs.length;i++){
						if(new File(id).getName().equals(fs[i].getName())){
							rs = ("Move failed: destination '" + fs[i].getName()+"' already exists, all move canceled!").getBytes();
							return rs;
						}
					}
				}
			}
			for(String id : idArr){
				File file = new File(id);
				// createDestDir is false, so the target folder must already exist. If one move
				// throws, the items moved before it stay moved, and the reply is the error
				// message.
				FileUtils.moveToDirectory(file, toDir, false);
			}
			rs = ("true").getBytes();
		}catch(Exception e){
			rs = ("Move " + fileIds + " to " + toFolder + " failed: " + ErrorMessageUtil.getErrorMessage(e)).getBytes();
		}
		return rs;
	}
	
	/**
	 * Copies one folder given by id into to, as a new subfolder of the same name. A name clash in
	 * the target is checked first and aborts the copy.
	 */
	public static byte[] copyFolder(Context context, HttpExchange exchange) throws IOException{
		byte[] rs = null;
		String query = exchange.getRequestURI().getRawQuery();
		String fromFile = RequestUtil.getParameter(query, "id");
		String toFolder = RequestUtil.getParameter(query, "to");
		
		try{
			File toDir = new File(toFolder);
			File[] fs = toDir.listFiles();
			if(fs!=null && fs.length>0){
				for(int i=0;i<fs.length;i++){
					if(new File(fromFile).getName().equals(fs[i].getName())){
						rs = ("Paste folder failed: destination '" + fs[i].getName()+"' already exists!").getBytes();
						return rs;
					}
				}
			}
			File sourcefile = new File(fromFile);
			FileUtils.copyDirectoryToDirectory(sourcefile, toDir);
			rs = ("true").getBytes();
		}catch(Exception e){
			rs = ("Paste " + fromFile + " to " + toFolder + " failed: " + ErrorMessageUtil.getErrorMessage(e)).getBytes();
		}
		
		return  rs;
		
	}
	
	/**
	 * Copies several files into to. As in move, all names are checked for clashes before any copy
	 * starts, so a clash copies nothing.
	 */
	public static byte[] copyFile(Context context, HttpExchange exchange) throws IOException{
		byte[] rs = null;
		String query = exchange.getRequestURI().getRawQuery();
		String fromFiles = RequestUtil.getParameter(query, "id");
		String toFolder = RequestUtil.getParameter(query, "to");
		
		try{
			String[] fromFileArr = RequestUtil.toIDArray(fromFiles);
			File toDir = new File(toFolder);
			File[] fs = toDir.listFiles();
			if(fs!=null && fs.length>0){
				for(String fromFile : fromFileArr){
					for(int i=0;i<fs.length;i++){
						if(new File(fromFile).getName().equals(fs[i].getName())){
							rs = ("Paste file failed: destination '" + fs[i].getName()+"' already exists, all actions canceled!").getBytes();
							return rs;
						}
					}
				}
			}
			for(String fromFile : fromFileArr){
				File sourceFile = new File(fromFile);
				FileUtils.copyFileToDirectory(sourceFile, toDir);
			}
			rs = ("true").getBytes();
		}catch(Exception e){
			rs = ("Paste " + fromFiles + " to " + toFolder + " failed: " + ErrorMessageUtil.getErrorMessage(e)).getBytes();
		}
		
		return  rs;
		
	}
	
	/**
	 * Gives free space from FileUtil and total size from getSDCardSize, both in MB, as a short
	 * text.
	 */
	public static byte[] getSDCardInfo(){
		String sdCardInfo = "(Available: "+FileUtil.getSDCardFreeSize()+" MB"+" / " + "Total space: "+getSDCardSize()+" MB)";
			
		return sdCardInfo.getBytes();
	}
	
	/**
	 * Streams the raw bytes of the file named by id with status 200. No Content-Type header is set
	 * here.
	 */
	public static void imageViewer(Context context, HttpExchange exchange) throws IOException{
		String query = exchange.getRequestURI().getRawQuery();
		String id = RequestUtil.getParameter(query, "id");
		File imgFile = new File(id);
		exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, imgFile.length());
		InputStream in = new FileInputStream(imgFile);
		OutputStream out = exchange.getResponseBody();
		try{
			IOUtils.copy(in, out);
		}finally{
			in.close();
			out.close();
		}
	}
	
	public static void thumbnailViewer(Context context, HttpExchange exchange) throws IOException{
		String query = exchange.getRequestURI().getRawQuery();
		String id = RequestUtil.getParameter(query, "id");
		try{
			OutputStream out = exchange.getResponseBody();
			Bitmap bm = ImageUtil.createThumbNail(id);
			if(bm!=null){
				ByteArrayOutputStream bout = new ByteArrayOutputStream();
				// The JPEG is compressed at quality 65 into memory first, because
				// sendResponseHeaders needs the byte count before the body is written.
				bm.compress(Bitmap.CompressFormat.JPEG, 65, bout);
				exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, bout.size());
				IOUtils.write(bout.toByteArray(), out);
				bout.close();
			}else{
				// A null bitmap from ImageUtil gives 404 with a zero length.
				exchange.sendResponseHeaders(HttpURLConnection.HTTP_NOT_FOUND, 0);
			}
			out.close();
		}catch(Exception e){
			// Errors are only logged.
			Log.e("RWD", "thumbnailViewer", e);
		}
		
	}
	
	public static byte[] getImageSize(Context context, HttpExchange exchange) throws IOException{
		String query = exchange.getRequestURI().getRawQuery();
		String id = RequestUtil.getParameter(query, "id");
		int[] whlist = ImageUtil.getImageSize(id);
		// Joins the two values from ImageUtil.getImageSize with "|", first value first.
		return (whlist[0]+ "|"+ whlist[1]).getBytes();
	}
	
	/**
	 * Total capacity of external storage in whole MB, found as block size times block count. For
	 * example, 4096 bytes × 1,000,000 blocks = 4,096,000,000 bytes, which divided by ONE_MB
	 * (1,048,576) gives 3906 after integer division. Any exception yields 0.
	 */
	public static long getSDCardSize(){
		long megAvailable = 0;
		try{
			StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
			// The cast to long comes before the multiplication, so large block counts cannot
			// overflow int.
			long bytesAvailable = (long)stat.getBlockSize() * stat.getBlockCount();
			megAvailable = bytesAvailable / FileUtils.ONE_MB;
		}catch(Exception e){}
		return megAvailable;
	}
	
	/**
	 * True as soon as one subdirectory is found. Files alone, or a null listing from an unreadable
	 * path, give false.
	 */
	private static boolean hasChildren(File root){
		File[] children = root.listFiles();
		if(children!=null){
			for(File c : children){
				if(c.isDirectory()){
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Upload variant for the HTML5/Ajax client. The body is treated as Base64 only when the base64
	 * parameter is exactly "true", and the target folder defaults to /sdcard.
	 */
	public static byte[] addFile4Ajax(Context context, HttpExchange exchange) throws IOException{
		String query = exchange.getRequestURI().getRawQuery();
		String pid = RequestUtil.getParameter(query, "id");
		String base64= RequestUtil.getParameter(query,"base64");
		boolean isBase64=false;
		if(base64 !=null && base64.equals("true")){
			isBase64=true;
		}
		
		if(pid == null){
			pid = "/sdcard";
		}
		
		return FileUtil.html5Upload(context, exchange, pid,isBase64,null, false);
	}
	
	public static byte[] getHTML5UploadStatus(Context context, HttpExchange exchange) throws IOException{
		return FileUtil.getHTML5UploadStatus(context, exchange);
	}
	
	/**
	 * Sends the text of the file named by id for editing.
	 */
	public static void editText(Context context, HttpExchange exchange) throws IOException{
		String query = exchange.getRequestURI().getRawQuery();
		String id = RequestUtil.getParameter(query, "id");
		
		try{
			File file = new File(id);
			if(file!=null && file.canRead()){
				exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, file.length());
				InputStream in = FileUtils.openInputStream(file);
				OutputStream out = exchange.getResponseBody();
				try{
					IOUtils.copy(in, out);
				}finally{
					in.close();
				}
				out.close();
			}else{
				// Errors also go out with status 200 and the fixed "!@#$%Error:" prefix, so that
				// prefix is the only thing telling them apart from file content.
				String reader = "!@#$%Error: file: "+id+" is not readable!";
				exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, reader.getBytes().length);
				OutputStream out = exchange.getResponseBody();
				out.write(reader.getBytes());
				out.close();
			}
		}catch(Exception e){
			String reader = "!@#$%Error: can't found file: " + ErrorMessageUtil.getErrorMessage(e);
			exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, reader.getBytes().length);
			OutputStream out = exchange.getResponseBody();
			out.write(reader.getBytes());
			out.close();
		}
	}
	
	/**
	 * Replies "true" or "false" from File.canWrite on the path named by id.
	 */
	public static byte[] isEditable(Context context, HttpExchange exchange) throws IOException{
		String query = exchange.getRequestURI().getRawQuery();
		String id = RequestUtil.getParameter(query, "id");
		File file = new File(id);
		byte[] rs = null;
		
		if(file!=null && file.canWrite()){
			rs = ("true").getBytes();
		}
		else{
			rs = ("false").getBytes();
		}
		return rs;
	}
	
	/**
	 * Overwrites the file named by id with the request body. FileUtils.openOutputStream also
	 * creates missing parent directories.
	 */
	public static byte[] saveText(Context context, HttpExchange exchange) throws IOException{
		String query = exchange.getRequestURI().getRawQuery();
		String id = RequestUtil.getParameter(query, "id");
		File file = new File(id);
		byte[] rs = null;
		
		try{
			if(file!=null){
				InputStream in = exchange.getRequestBody();
				OutputStream out = FileUtils.openOutputStream(file);
				try{
					IOUtils.copy(in, out);
				}finally{
					out.close();
				}
				rs = ("true").getBytes();
			}else{
				String info = "Error: can't found file: " + id;
				rs = info.getBytes();
			}
		}catch(Exception e){
			e.printStackTrace();
			String info = "Error: " + ErrorMessageUtil.getErrorMessage(e);
			rs = info.getBytes();
		}
		
		return rs;
	}
	
	/**
	 * Builds JavaScript text for an image gallery. data1 holds the requested image, and data2
	 * holds the other .jpg, .jpeg, .gif and .png files in the same folder, matched
	 * case-insensitively. Each entry has thumbnail and full-image URLs built from RequestDefine
	 * plus a URL-encoded path.
	 */
	public static byte[] getImageData(Context context, HttpExchange exchange){
		String query = exchange.getRequestURI().getRawQuery();
		String pid = RequestUtil.getParameter(query,"id");
		if(pid.equals(SYSROOT)){
			pid = File.separator;
		}
		final File imgFile = new File(pid);
		final String imgFileName = imgFile.getName();
		File parent = imgFile.getParentFile();
		FileFilter filter = new FileFilter(){
			public boolean accept (File f){
				String fname = f.getName().toLowerCase();
				if( fname.endsWith(".jpg")||
					fname.endsWith(".jpeg")||
					fname.endsWith(".gif")||
					fname.endsWith(".png")){
					return true;
				}
				else{
					return false;
				}
			}
		};
		// For example, pid /sdcard/a.jpg in a folder with a.jpg, b.png and notes.txt gives the
		// list a.jpg and b.png. The result is data1 with a.jpg and data2 with b.png.
		File[] fileList = parent.listFiles(filter);
		if(fileList==null){
			fileList = new File[0];
		}
		
	    StringBuilder imageData = new StringBuilder();
	    imageData.append("{thumb: '").append(RequestDefine.THUMBNAIL_VIEWER).append("?id=").append(URLEncoder.encode(pid)).append("',");
	    imageData.append("image: '").append(RequestDefine.IMAGE_VIEWER).append("?id=").append(URLEncoder.encode(pid)).append("',");
	    // titles go into single-quoted JavaScript strings
	    imageData.append("title: '").append(imgFileName.replace("\\", "\\\\").replace("'", "\\'")).append("'}");
	    imageData.insert(0, "var data1=[");
	    imageData.append("];\r\n ");
	    
	    
	    if(fileList.length >1){
	    	imageData.append("var data2=[");
	    }
	    
		for(int i = 0; i < fileList.length; i ++){
			String filename = fileList[i].getName();
			String fileabspath = fileList[i].getAbsolutePath();

	    	// The requested image is skipped here because data1 already holds it.
	    	if(!filename.equals(imgFileName)){
	    		imageData.append("{thumb: '").append(RequestDefine.THUMBNAIL_VIEWER).append("?id=").append(URLEncoder.encode(fileabspath)).append("',");
	    		imageData.append("image: '").append(RequestDefine.IMAGE_VIEWER).append("?id=").append(URLEncoder.encode(fileabspath)).append("',");
	    		imageData.append("title: '").append(filename.replace("\\", "\\\\").replace("'", "\\'")).append("'},");
	    	}
	    }
	    if(fileList.length >1){
	    	// Each data2 entry ends with a comma; the last one is removed before the array is
	    	// closed.
	    	imageData.deleteCharAt(imageData.length()-1);
	    	imageData.append("];");
	    }
	    
	    return imageData.toString().getBytes();
	}
}
