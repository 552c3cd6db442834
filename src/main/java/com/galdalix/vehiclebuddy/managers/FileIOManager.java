package com.galdalix.vehiclebuddy.managers;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

/**
 * File helpers for the XML backups.
 */
public class FileIOManager {

	public static String readFileAsString(String path) throws IOException {
		FileInputStream in = new FileInputStream(path);
		try {
			byte[] data = new byte[(int) new File(path).length()];
			int read = 0;
			while (read < data.length) {
				int n = in.read(data, read, data.length - read);
				if (n < 0) break;
				read += n;
			}
			return new String(data, 0, read, "UTF-8");
		} finally {
			in.close();
		}
	}

	/**
	 * Returns the sorted names of the .xml files (no directory), or null when there are none.
	 * files may be null when the directory does not exist.
	 */
	public static CharSequence[] getFiles(Context context, File[] files) {
		if (files == null) return null;

		ArrayList<String> names = new ArrayList<String>();
		for (File file : files) {
			if (file.isFile() && file.getName().toLowerCase().endsWith(".xml"))
				names.add(file.getName());
		}
		if (names.isEmpty()) return null;

		Collections.sort(names);
		return names.toArray(new CharSequence[names.size()]);
	}
}
