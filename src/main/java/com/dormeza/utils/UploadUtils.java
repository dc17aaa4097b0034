/*
 * Builds multipart/form-data POST bodies by hand over HttpURLConnection. uploadFile and
 * uploadFiles only collect the files and their part names and pass them to post. post writes one
 * part per file, closes the body and reads the reply. This is blocking network I/O, so callers
 * must run it off the main thread.
 */
package com.dormeza.utils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Multipart/form-data uploads; each returns the reply's body, or "" on failure.
 */
public class UploadUtils {
	private static final String BOUNDARY = "----GangXinUploadBoundary";
	private static UploadUtils instance;

	public static synchronized UploadUtils getInstance() {
		if (instance == null) {
			instance = new UploadUtils();
		}
		return instance;
	}

	public String uploadFile(File file, String fileName, String url) {
		List<File> files = new ArrayList<File>();
		files.add(file);
		List<String> names = new ArrayList<String>();
		names.add(fileName);
		// A single file goes under field "file" with the given name. uploadFiles uses "file[]" and
		// each file's own name.
		return post(url, "file", files, names);
	}

	public static String uploadFiles(List<File> files, String url) {
		List<String> names = new ArrayList<String>();
		for (File file : files) {
			names.add(file.getName());
		}
		return post(url, "file[]", files, names);
	}

	private static String post(String url, String field, List<File> files, List<String> names) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			byte[] buf = new byte[8192];
			// files and names are read by the same index, so names must be at least as long as
			// files. Every part is declared as image/jpeg, whatever the file holds.
			for (int i = 0; i < files.size(); i++) {
				out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + field
						+ "\"; filename=\"" + names.get(i) + "\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
				InputStream in = new FileInputStream(files.get(i));
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
				in.close();
				out.write("\r\n".getBytes("UTF-8"));
			}
			// The closing boundary ends with two dashes. With an empty list it is the only thing
			// sent.
			out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
			out.flush();
			out.close();
			// For status 400 and above the error stream is read, so an error reply still comes
			// back as the body. Only an exception gives "".
			InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			int n;
			while (in != null && (n = in.read(buf)) != -1) {
				body.write(buf, 0, n);
			}
			if (in != null) {
				in.close();
			}
			return body.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
