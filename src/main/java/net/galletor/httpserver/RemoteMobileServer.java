/*
 * Starts and stops an embedded HTTP or HTTPS server on the configured port, choosing TLS from the
 * saved preferences. It also runs a background thread that reads the bundled web archive resource
 * and loads the contacts. When a bridge account is configured, a second thread connects through
 * the bridge; otherwise the local URL goes to the UI at once. The static volatile flags are shared
 * across these threads: isStarting guards against a second start, isStarted is set only while
 * isStarting still holds, and stop() clears both, so a bridge that connects after a stop is shut
 * down again.
 */
package net.galletor.httpserver;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import net.galletor.httpserver.actions.AuthAction;
import net.galletor.httpserver.actions.ContactActions16;
import net.galletor.httpserver.actions.ContactActions20;
import net.galletor.httpserver.actions.VNCActions;
import net.galletor.httpserver.bridge.Bridge;
import net.galletor.httpserver.util.IPUtil;
import net.galletor.httpserver.util.WARUtil;
import net.galletor.rm.R;
import net.galletor.rm.RemoteMobileApp;
import net.galletor.rm.ServerPreferences;
import net.galletor.rm.service.HTTPService;
import net.galletor.rmcommon.ErrorMessageUtil;
import net.galletor.rmcommon.PrefModel;
import net.galletor.rmcommon.Preferences;

import org.apache.commons.fileupload.servlet.FileCleanerCleanup;

public class RemoteMobileServer {
	/**
	 * Server lifecycle and initialization state
	 */
	public static volatile boolean isStarting = false, isStarted = false, initialized = false, failed = false;
	public static volatile String errMsg = "";
	
	private Bridge bridge;
	private HttpServer server;
	private HttpsServer sslServer;
	/**
	 * Fixed pool of five threads that runs the handler for whichever server was created, shut down
	 * in stop().
	 */
	private ExecutorService threads;

	/**
	 * Does nothing if a start is already under way or finished; the server is bound on the calling
	 * thread before either background thread is launched, so a bind failure leaves this method
	 * before any loading or bridge work begins.
	 */
	public void start(final Context context) throws IOException {
		
		if(!isStarted && !isStarting){
			final PrefModel pref = Preferences.getPref(context);
			isStarting = true;
			
			// The preference is multiplied by 60,000, so a timeout of 30 gives 1,800,000 ms.
			AuthAction.TIMEOUT = pref.timeout * 60 * 1000L;
	
			if (pref.SSLEnabled) {
				Log.v("RWD", "Starting SSL HTTP Server...");
				startSSL(context);
				Log.v("RWD", "HTTPS Server started.");
	
			} else {
				Log.v("RWD", "Starting HTTP Server...");
				startNonSSL(context);
				Log.v("RWD", "HTTP Server started.");
	
			}
			
			new Thread(){
				@Override
				public void run(){
					InputStream win = context.getResources().openRawResource(R.raw.war);
					try{
						WARUtil.init(win);
					}catch(IOException ex){
						failed = true;
						errMsg = ErrorMessageUtil.getErrorMessage(ex);
						ex.printStackTrace();
					}
					
					try{
						// Build.VERSION.SDK is a string, so it is parsed before the comparison
						// with ECLAIR (API level 5); on those levels the newer contact loader is
						// tried first, and the older one runs if it throws.
						if(Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.ECLAIR){
							try{
								//Try SDK version 5
								ContactActions20.loadAllContacts(context);
							}catch(Exception ex){
								ContactActions16.loadAllContacts(context);
							}
						}else{
							ContactActions16.loadAllContacts(context);
						}
					}catch(Exception ex){
						failed = true;
						errMsg = ErrorMessageUtil.getErrorMessage(ex);
						ex.printStackTrace();
					}
					// Set whether or not either step failed, so a reader of initialized must also
					// check failed.
					initialized = true;
					Log.v("RWD", "Contact initialized");
				}
			}.start();
			
			
			if(isBridgeEnabled(pref)){
				new Thread(){
					@Override
					public void run(){
                        RemoteMobileApp.updateUI(context, " Connecting to bridge server...", Color.YELLOW);
                        
                        bridge = new Bridge(context, pref.account, pref.port, pref.SSLEnabled);
                        if(bridge.prepare()){
                            bridge.start();
                            // The bridge connects on this thread, so stop() may have run in the
                            // meantime; if isStarting was cleared, the bridge just started is
                            // stopped instead of being announced.
                            if(isStarting){
                            	isStarted = true;
                                RemoteMobileApp.updateUI(context, context.getText(R.string.bridge_url).toString(), Color.BLUE);
                            }else{
                            	bridge.stopBridge();
                            }
                        }else{
                            // If the bridge cannot be prepared, the whole hosting service is
                            // stopped.
                            context.stopService(new Intent(context, HTTPService.class));
                        }
				       
					}
				}.start();
			}else{
				RemoteMobileApp.updateUI(context, generateURL(context, pref), Color.BLUE);
				
				if(isStarting){
					isStarted = true;
				}
			}
			
			new FileCleanerCleanup().contextInitialized();
		}
	}

	/**
	 * Bridge mode needs both the flag and a non-empty account name; a null account turns it off.
	 */
	public static boolean isBridgeEnabled(PrefModel pref){
		return pref.bridgeEnabled && pref.account != null && pref.account.length() > 0;
	}
	
	public static String generateURL(Context context, PrefModel pref){
		String msg = "";
        if(IPUtil.getLocalIpAddress(context) == null){
            msg = context.getText(R.string.WIFI_UNAVAILABLE).toString();
        }else{
            StringBuffer info = new StringBuffer(" Open ");
            if(pref.SSLEnabled){
                info.append("https://");
            }else{
                info.append("http://");
            }
            info.append(IPUtil.getLocalIpAddress(context));
            info.append(":").append(pref.port).append("/ in browser");
            msg = info.toString();
        }
        return msg;
	}
	
	public void startSSL(Context context) throws IOException {
		HttpsConfigurator httpsConfigurator;

		try {
			final KeyStore ks;
			final KeyStore ts;
			// A 512-bit RSA setting selects the smaller keystore resource, and any other value
			// selects the 1024 one; the same resource is loaded twice, once as key store and once
			// as trust store.
			if(ServerPreferences.getRSALen(context) == 512){
				ks = KeyStore.getInstance("BKS");
				ks.load(context.getResources().openRawResource(R.raw.remotemobile),"<keystore-password>".toCharArray());
				
				ts = KeyStore.getInstance("BKS");
				ts.load(context.getResources().openRawResource(R.raw.remotemobile),"<keystore-password>".toCharArray());
				
			}else{
				ks = KeyStore.getInstance("BKS");
				ks.load(context.getResources().openRawResource(R.raw.remotemobile_1024),"<keystore-password>".toCharArray());
				
				ts = KeyStore.getInstance("BKS");
				ts.load(context.getResources().openRawResource(R.raw.remotemobile_1024),"<keystore-password>".toCharArray());
			}
			
			KeyManagerFactory kmf = KeyManagerFactory.getInstance("X509");
			// set up the key manager factory
			kmf.init(ks, "<keystore-password>".toCharArray());
			// set up the trust manager factory
			TrustManagerFactory tmf = TrustManagerFactory.getInstance("X509");
			tmf.init(ts);
			// set up the HTTPS context and parameters
			SSLContext ssl = SSLContext.getInstance("TLS"); 
			ssl.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
			
			// Clients are neither required nor asked to present certificates.
			httpsConfigurator = new HttpsConfigurator(ssl) {
				@Override
				public void configure(HttpsParameters param) {
					param.setNeedClientAuth(false);
					param.setWantClientAuth(false);
				}
			};
			
		} catch (Exception e) {
			// Any keystore or TLS setup failure is rethrown unchecked, so it leaves start() as an
			// IllegalStateException rather than an IOException.
			throw new IllegalStateException(
					"Could not initialize httpsConfigurator", e);
		}
		Log.v("RWD", "HTTPS Server key inited.");
		
		try {
			
			// Backlog of 5 pending connections; a bind failure is rethrown as an IOException
			// carrying a readable message.
			sslServer = HttpsServer.create(new InetSocketAddress(Preferences.getPref(context).port),5);
		} catch (Exception e) {
			throw new IOException("Could not start server: " + ErrorMessageUtil.getErrorMessage(e));
		}
		
		sslServer.setHttpsConfigurator(httpsConfigurator);
		sslServer.createContext("/", new RemoteMobileHandler(context));
		
		threads = Executors.newFixedThreadPool(5);
		sslServer.setExecutor(threads);
		sslServer.start();
	}

	public void startNonSSL(Context context) throws IOException {
		try {
			server = HttpServer.create(new InetSocketAddress(Preferences.getPref(context).port),5);
		} catch (Exception e) {
			throw new IOException("Could not start server: " + ErrorMessageUtil.getErrorMessage(e));
		}
		
		server.createContext("/", new RemoteMobileHandler(context));
		
		threads = Executors.newFixedThreadPool(5);
		server.setExecutor(threads);
		server.start();
	}

	/**
	 * Each part is shut down only if it exists; any exception is printed, and the finally block
	 * still clears both start flags so start() can run again.
	 */
	public void stop() {
		Log.v("RWD", "WebServer stopping");
		
		try{
			if(sslServer != null){
				sslServer.stop(0);
			}
			
			if(server != null){
				server.stop(0);
			}
			
			if(threads != null){
				threads.shutdown();
			}
			
			if(bridge != null){
				Log.v("RWD", "Try to stop bridge");
				bridge.stopBridge();
			}
			
			if(FileCleanerCleanup.getFileCleaningTracker() != null){
				FileCleanerCleanup.getFileCleaningTracker().exitWhenFinished();
			}
			
			//makes sure VNC connection is closed
			VNCActions.stopVNC();
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			isStarted = false;
			isStarting = false;
			Log.v("RWD", "All stopped");
		}
	}
}
