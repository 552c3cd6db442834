package com.galdalix.vehiclebuddy.managers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.galdalix.vehiclebuddy.Variables;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkManager {
	//Support addresses for the contact e-mail
	public static String[] recipients = {"support@vehicle-sync.example"};
	
	private static final int TIMEOUT = 15000;
	
	public static boolean checkInternetConnection(Context c){
		ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
	
	/*
	 * GET sends params as the query, POST as the form body (the callers build it). Returns the trimmed body,
	 * or null on any failure or a non-2xx answer.
	 */
	public static String getResponse(String method, String baseUrl, String page, String params){
		boolean post = method.equals("POST");
		HttpURLConnection conn = null;
		try{
			URL url = new URL(baseUrl + page + (post || params.equals("") ? "" : "?" + params));
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod(method);
			if(!Variables.USER_AGENT.equals("")){
				conn.setRequestProperty("User-Agent", Variables.USER_AGENT);
			}
			if(post){
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream os = conn.getOutputStream();
				os.write(params.getBytes("UTF-8"));
				os.close();
			}
			int code = conn.getResponseCode();
			if(code < 200 || code > 299){
				return null;
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while((n = is.read(buf)) > 0){
				body.write(buf, 0, n);
			}
			is.close();
			return body.toString("UTF-8").trim();
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}finally{
			if(conn != null){
				conn.disconnect();
			}
		}
	}
	
	//The page answers INVALID for an unknown hash; no answer (server down) is not a rejection, so the
	//callers go on to queue their commands
	public static boolean isHashValid(String baseUrl, String page, String params){
		return !"INVALID".equals(getResponse("POST", baseUrl, page, params));
	}
}
