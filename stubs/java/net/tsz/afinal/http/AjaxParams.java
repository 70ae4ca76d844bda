/* Stand-in for afinal's AjaxParams (the library is not served): form fields, and files or streams for a multipart POST. */
package net.tsz.afinal.http;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

public class AjaxParams {
	final Map<String, String> urlParams = new LinkedHashMap<String, String>();
	final Map<String, Object[]> fileParams = new LinkedHashMap<String, Object[]>();

	public void put(String key, String value) {
		if (key != null && value != null) urlParams.put(key, value);
	}

	public void put(String key, File file) throws FileNotFoundException {
		put(key, new FileInputStream(file), file.getName());
	}

	public void put(String key, InputStream stream) {
		put(key, stream, "nofilename");
	}

	public void put(String key, InputStream stream, String fileName) {
		if (key != null && stream != null) fileParams.put(key, new Object[] { stream, fileName });
	}

	public Map<String, String> urlParamsEntries() {
		return urlParams;
	}

	public Map<String, Object[]> fileParamsEntries() {
		return fileParams;
	}

	public boolean isMultipart() {
		return !fileParams.isEmpty();
	}

	@Override
	public String toString() {
		// In this stub toString gives the map's own form plus a files= key list, while afinal's
		// joins key=value pairs with &.
		return urlParams.toString() + (fileParams.isEmpty() ? "" : " files=" + fileParams.keySet());
	}
}
