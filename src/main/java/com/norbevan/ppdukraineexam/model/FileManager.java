/*
 * Stores and restores single objects with Java serialization in the app's private files directory.
 * Both methods print and swallow any exception: a failed save gives the caller no error, and a
 * failed load returns the given default, which is how MainActivity gets fresh statistics on first
 * run.
 */
package com.norbevan.ppdukraineexam.model;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class FileManager {
	
	public static String STATISTIC_DATA_SAVE_PATH = "statistic";

	public static void saveObject(Context context, String path, Object object) {
		try {
			FileOutputStream fos = context.openFileOutput(path,
					Context.MODE_PRIVATE);
			ObjectOutputStream os = new ObjectOutputStream(fos);
			os.writeObject(object);
			os.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static Object loadObject(Context context, String path, Object defaultValue) {
		Object result = defaultValue;
		try {
			FileInputStream fis = context.openFileInput(path);
			ObjectInputStream is = new ObjectInputStream(fis);
			result = is.readObject();
			is.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

}
