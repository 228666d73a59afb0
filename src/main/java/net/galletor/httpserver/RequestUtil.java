package net.galletor.httpserver;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class RequestUtil {
	/**
     * Get the parameter value from the query string
     * @param qs query string
     * @param parameter The name of the key
     * @return the value
     */
    public static String getParameter(String qs, String parameter){
    	// The leading "&" lets the first parameter match the same "&name=" pattern, and stops "id"
    	// matching inside "userid=".
    	qs = "&" + qs;
        int pos = qs.indexOf("&" + parameter + "=");
        String value = null;
        
        if(pos < 0){
            value = null;
        }else{
        	// Skips "&" and "=": for "id" in "&a=1&id=7", pos is 4 and start is 8.
        	int start = pos + parameter.length() + 2;
        	
        	// Only the first occurrence is returned, ending at the next "&" or at the end of the
        	// string.
        	int end = qs.indexOf("&", start);
        	if(end < 0){
        		value = qs.substring(start);
        	}else{
        		value = qs.substring(start, end);
        	}
        	
        	if(value != null){
        		value = URLDecoder.decode(value);
        	}
        }
        
        return value;
    }
    
    /**
     * Get String array from Split String
     * @param ids normal use SPLIT char '|' as split char 
     * @return the tokens, or an empty array
     */
    public static String[] toIDArray(String ids){
	  	// StringTokenizer drops empty tokens, so "a||b" gives two entries.
	  	if(ids == null || ids.length() == 0){
	  		return new String[0];
	  	}else{
	  		StringTokenizer token = new StringTokenizer(ids, "|");
	  		ArrayList<String> list = new ArrayList<String>();
	  		while(token.hasMoreTokens()){
	  			list.add(token.nextToken());
	  		}
	  		
	  		String[] ret = new String[0];
	  		return list.toArray(ret);
	  	}
	}
}
