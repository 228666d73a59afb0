/*
 * Runs an input method that starts an InputMonitorThread to put queued key and text requests into
 * the focused editor, and starts HTTPService when RemoteMobileServer.isStarted is false. Whenever
 * its queue is empty, the monitor thread calls updateStatus, which only posts MSG_UPDATE_STATUS to
 * mHandler, so the status bar of the WiFiInputView is refreshed by the handler and not by the
 * monitor thread itself. A screen-bright wake lock is held while the input view is shown, and
 * onDestroy queues a stop request to end the monitor.
 */
package net.galletor.rm.wifikey;

import android.content.Context;
import android.content.Intent;
import android.inputmethodservice.InputMethodService;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import net.galletor.httpserver.RemoteMobileServer;
import net.galletor.rm.R;
import net.galletor.rm.service.HTTPService;

/**
 * WiFiIME - IME for Web Desktop
 *
 */
public class WiFiIME extends InputMethodService {
	private PowerManager.WakeLock wakeLock;
	private InputMonitorThread monitor;

    private WiFiInputView mInputView;

    public static final int MSG_UPDATE_STATUS = 1;
    
    /**
     * The no-argument Handler is bound to the Looper of the thread that builds the service.
     * mInputView stays null until onCreateInputView runs, so earlier messages are ignored.
     */
    private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_UPDATE_STATUS:
				if (mInputView != null){
					mInputView.updateStatus();
				}
				break;
			}
		}
	};
	
	
	/**
	 * Called from the monitor thread and from onStartInput.
	 */
	public void updateStatus(){
		mHandler.sendEmptyMessage(MSG_UPDATE_STATUS);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		monitor = new InputMonitorThread(this);
		// Requests passed to processRequest are dropped until run sets InputMonitorThread.started,
		// and the queue is cleared when run begins.
		monitor.start();
		monitor.setService(this);
		
		if (!RemoteMobileServer.isStarted){
	        try{
	        	getApplication().startService(new Intent (getApplication(), HTTPService.class));
	        }catch(Exception e){
	        	e.printStackTrace();
	        }
		}
	}

    /*
     * (non-Javadoc)
     * @see android.inputmethodservice.InputMethodService#onStartInput(android.view.inputmethod.EditorInfo, boolean)
     */
    @Override
    public void onStartInput(EditorInfo attribute, boolean restarting) {
    	updateStatus();
    }
    
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// The stop request waits behind any requests already queued. When the thread takes it off
		// the queue, it clears started and returns, so later requests are dropped.
		Request req = new Request();
		req.stop = true;
		InputMonitorThread.processRequest(req);
		
		if (wakeLock != null && wakeLock.isHeld()){
    		wakeLock.release();
    	}	
	}

    @Override
	public void onFinishInputView(boolean finishingInput) {
		if (wakeLock != null){
			wakeLock.release();
		}
		
		super.onFinishInputView(finishingInput);
	}

	/*
     * (non-Javadoc)
     * @see android.inputmethodservice.InputMethodService#onStartInputView(android.view.inputmethod.EditorInfo, boolean)
     */
    @Override
    public void onStartInputView(EditorInfo info, boolean restarting) {
    	PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
    	// A new lock is created and acquired every time the input view starts, keeping the screen
    	// bright while it is shown. One still held from a start without a finish is released first.
    	if (wakeLock != null && wakeLock.isHeld()){
    		wakeLock.release();
    	}
    	wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "Android Desktop");
    	wakeLock.acquire();
    	
    	super.onStartInputView(info, restarting);
    }
    
    /*
     * (non-Javadoc)
     * @see android.inputmethodservice.InputMethodService#onCreateInputView()
     */
    @Override
    public View onCreateInputView() {
        // Only this method assigns mInputView, and the cast needs the root of R.layout.input to be
        // a WiFiInputView.
        mInputView = (WiFiInputView) getLayoutInflater().inflate(R.layout.input, null);

        mInputView.initViews();
        
        return mInputView;
    }
}
