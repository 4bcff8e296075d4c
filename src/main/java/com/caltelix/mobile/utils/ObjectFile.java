package com.caltelix.mobile.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * One serialized object per file, as the caches and stores keep their lists. A write goes beside
 * the file and replaces it only once written whole, so a failed write leaves the saved file as it
 * was; streams are closed whether or not reading or writing fails.
 */
public class ObjectFile {

	/**
	 * Throws ClassNotFoundException when the stored object's class is not in the app; a missing
	 * file throws FileNotFoundException before any stream opens.
	 */
	public static Object read(File file) throws IOException, ClassNotFoundException {
		FileInputStream fileInputStream = new FileInputStream(file);
		try {
			ObjectInputStream objectInputStream = new ObjectInputStream(fileInputStream);
			Object object = objectInputStream.readObject();
			objectInputStream.close();
			return object;
		} finally {
			fileInputStream.close();
		}
	}

	public static void write(File file, Object object) throws IOException {
		// The copy goes to "<path>.new"; one left over from an earlier failed write is deleted
		// first.
		File newFile = new File(file.getAbsolutePath() + ".new");
		if(newFile.exists()) {
			newFile.delete();
		}
		newFile.createNewFile();
		FileOutputStream fileOutputStream = new FileOutputStream(newFile);
		try {
			ObjectOutputStream objectOutputStream = new ObjectOutputStream(fileOutputStream);
			objectOutputStream.writeObject(object);
			// Closing the object stream first flushes its buffered bytes into the file before the
			// finally closes the file stream.
			objectOutputStream.close();
		} finally {
			fileOutputStream.close();
		}
		newFile.renameTo(file);
	}
}
