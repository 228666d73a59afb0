/*
 * Supplies Apache FtpServer with exactly one account, named admin, whose password, home directory
 * and upload limit are fixed when the manager is built. Logins succeed only for that name with the
 * matching password. Each successful login or lookup builds a fresh user with write access,
 * unlimited idle time and the upload cap. Adding, saving and deleting users has no effect.
 */
package net.galletor.rm.ftp;

import java.util.ArrayList;
import java.util.List;

import org.apache.ftpserver.ftplet.Authentication;
import org.apache.ftpserver.ftplet.AuthenticationFailedException;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.User;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.usermanager.UsernamePasswordAuthentication;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.ConcurrentLoginPermission;
import org.apache.ftpserver.usermanager.impl.TransferRatePermission;
import org.apache.ftpserver.usermanager.impl.WritePermission;

public class SimpleUserManager implements UserManager {
	private String adminName = "admin";
	private String password = "";
	private String homeDir = "";
	private int maxUploadRate = 100;//default 100 KB/s
	
	public SimpleUserManager(String homeDir,String password,int maxUploadRate){
		this.homeDir = homeDir;
		this.password = password;
		this.maxUploadRate = maxUploadRate;
	}
	
	@Override
	public User authenticate(Authentication authentication) throws AuthenticationFailedException {
		// Only username and password logins are checked; anonymous and other kinds of login return
		// null.
		if (authentication instanceof UsernamePasswordAuthentication) {
            // get login
	        String name = ((UsernamePasswordAuthentication) authentication).getUsername();
	        
	        // get password
	        String pass = ((UsernamePasswordAuthentication) authentication).getPassword();
	        // A missing password is treated as empty, so it matches an empty stored password.
	        if (pass == null) {
	            pass = "";
	        }
	        
	        // Both the name and the password must match exactly, with case counted; any mismatch
	        // returns null.
	        if( name.equals(adminName) && password.equals(pass) ){
	        	return getAdminUser();
	        }
            return null;
		}else {
			return null;
        }
	}

	@Override
	public void delete(String name) throws FtpException {
		
	}

	@Override
	public boolean doesExist(String name) throws FtpException {
		return adminName.equals(name);
	}

	@Override
	public String getAdminName() throws FtpException {
		return adminName;
	}

	@Override
	public String[] getAllUserNames() throws FtpException {
		return new String[]{adminName};
	}

	@Override
	public User getUserByName(String username) throws FtpException {
		// Names other than admin return null, and the match is case-sensitive.
		if( username.equals(adminName) )
			return getAdminUser();
		else
			return null;
	}

	@Override
	public boolean isAdmin(String username) throws FtpException {
		return username.equals(adminName);
	}

	@Override
	public void save(User user) throws FtpException {
		
	}
	
	private User getAdminUser(){
		BaseUser user = new BaseUser();
        user.setName(adminName);
        user.setPassword(password);
        user.setEnabled(true);
        user.setHomeDirectory(homeDir);
        
        List<Authority> authorities = new ArrayList<Authority>();
        // WritePermission allows write requests within the home directory tree.
        authorities.add(new WritePermission());
        authorities.add(new ConcurrentLoginPermission(0, 0));   //unlimited logins
        // Download is unlimited (0), and upload is capped at the rate times 1000; for example 100
        // becomes 100000 bytes per second, and a rate of 0 gives no cap.
        authorities.add(new TransferRatePermission(0, maxUploadRate * 1000));
        user.setAuthorities(authorities);
        
        //Logins idle (in seconds)
        user.setMaxIdleTime(0);   //unlimited idletime
        
        return user;
	}

}
