/*
 * Process-wide Application object holding state shared between screens and services: the UI
 * handler and status text and colour, the FTP running flag, webcam parameters, a preview queue,
 * capture state and a camera preview handler. Every static helper casts
 * context.getApplicationContext() to this class, so the manifest must name it as the application
 * or those casts throw ClassCastException. updateUI stores status first and then messages the
 * registered handler, which reads the values back through getStatusText and getStatusColor.
 * Capture state and the preview queue go through static synchronized methods that share the class
 * lock.
 */
package net.galletor.rm;

import android.app.Application;
import android.content.Context;
import android.os.Handler;

import net.galletor.rm.service.PreviewQueue;
import net.galletor.rm.service.WebCamParameter;

public class RemoteMobileApp extends Application{
	
	public static final String TAG = "RWD";
	private boolean isFTPStarted = false;
	/**
	 * Null until a screen registers through setUIHandler; updateUI checks for null before sending.
	 */
	private Handler handler;
	private Handler cameraHandler;
	/**
	 * Created lazily by getPreviewQueue, so it stays null until first requested.
	 */
	private PreviewQueue previewQueue;
	private boolean captureFlag = false;
	private String captureImage;
	
	private String statusText;
	private int color;
	
	public void setUIHandler(Handler handler){
		this.handler = handler;
	}
	
	public static void setUIHandler(Context context, Handler handler){
		RemoteMobileApp app = (RemoteMobileApp)context.getApplicationContext();
		app.setUIHandler(handler);
	}
	
	/**
	 * Stores text and colour before notifying, so the handler always reads values at least as new
	 * as this call.
	 */
	public static void updateUI(Context context, String text, int color){
		RemoteMobileApp app = (RemoteMobileApp)context.getApplicationContext();
		app.setStatusText(text);
		app.setStatusColor(color);
		// With no handler registered, the status is still stored and can be read later through
		// getStatusText.
		if(app.handler != null)
			app.handler.sendEmptyMessage(WebServer.MSG_SHOW_STATUS);
	}
	
	public void setFTPStatus(boolean f){
		this.isFTPStarted = f;
	}
	
	public boolean isFTPStarted(){
		return isFTPStarted;
	}
	
	public void setStatusText(String st){
		this.statusText = st;
	}
	
	public String getStatusText(){
		return this.statusText;
	}
	
	public void setStatusColor(int color){
		this.color = color;
	}
	
	public int getStatusColor(){
		return this.color;
	}
	
	public static String getStatusText(Context context){
		RemoteMobileApp app = (RemoteMobileApp)context.getApplicationContext();
		return app.getStatusText();
	}
	
	public static int getStatusColor(Context context){
		RemoteMobileApp app = (RemoteMobileApp)context.getApplicationContext();
		return app.getStatusColor();
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	public static boolean getFTPStatus(Context context){
		RemoteMobileApp app = (RemoteMobileApp)context.getApplicationContext();
		return app.isFTPStarted();
	}
	
	public static void setFTPStatus(Context context, boolean f){
		RemoteMobileApp app = (RemoteMobileApp)context.getApplicationContext();
		app.setFTPStatus(f);
	}
	
	/**
	 * Null until setWebCamParameter is called; the getter returns whatever was last set.
	 */
	private WebCamParameter webCamParameter;
	public static WebCamParameter getWebCamParameter(Context context){
		RemoteMobileApp app = (RemoteMobileApp)context.getApplicationContext();
		return app.webCamParameter;
	}
	
	public static void setWebCamParameter(Context context, WebCamParameter p){
		RemoteMobileApp app = (RemoteMobileApp)context.getApplicationContext();
		app.webCamParameter = p;
	}
	
	/**
	 * The class lock ensures that concurrent first callers all get the same queue instance rather
	 * than each creating one.
	 */
	public static synchronized PreviewQueue getPreviewQueue(Context context){
		RemoteMobileApp app = (RemoteMobileApp)context.getApplicationContext();
		if(app.previewQueue == null){
			app.previewQueue = new PreviewQueue();
		}
		return app.previewQueue;
	}
	
	/**
	 * startCapture and finishCapture toggle the flag that getCaptureFlag reads under the same
	 * lock.
	 */
	public static synchronized void startCapture(Context context){
		RemoteMobileApp app = (RemoteMobileApp)context.getApplicationContext();
		app.captureFlag = true;
	}
	
	public static synchronized void finishCapture(Context context){
		RemoteMobileApp app = (RemoteMobileApp)context.getApplicationContext();
		app.captureFlag = false;
	}
	
	public static synchronized boolean getCaptureFlag(Context context){
		RemoteMobileApp app = (RemoteMobileApp)context.getApplicationContext();
		return app.captureFlag;
	}
	
	/**
	 * Holds the captured image as a String; it is null until the first call.
	 */
	public static synchronized void setCaptureImage(Context context, String img){
		RemoteMobileApp app = (RemoteMobileApp)context.getApplicationContext();
		app.captureImage = img;
	}
	
	public static synchronized String getCaptureImage(Context context){
		RemoteMobileApp app = (RemoteMobileApp)context.getApplicationContext();
		return app.captureImage;
	}
	
	/**
	 * Kept separately from the UI status handler; it is null until set.
	 */
	public static void setCameraPreviewHandler(Context context, Handler handler){
		RemoteMobileApp app = (RemoteMobileApp)context.getApplicationContext();
		app.cameraHandler = handler;
	}
	
	public static Handler getCameraPreviewHandler(Context context){
		RemoteMobileApp app = (RemoteMobileApp)context.getApplicationContext();
		return app.cameraHandler;
	}
}
