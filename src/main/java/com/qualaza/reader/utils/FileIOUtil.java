/*
 * Reads and writes app data in two places: text files in the app's private storage, reached
 * through the stored Context, and folders and image files under the external-storage paths from
 * Configuration. A download goes through WebUtils.doGet and is then written with saveFile, and
 * loadLocalFile reads it back by the same name. The static folder helpers must run in order,
 * createAppPath before createADPath, because each uses a single mkdir. Most failures are caught
 * and printed, and callers see null or false instead of an exception.
 */
package com.qualaza.reader.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

public class FileIOUtil {
	/**
	 * This is needed by every instance method that touches private files or downloads. The static
	 * helpers do not use it.
	 */
	private Context context;

	public FileIOUtil(Context mContext) {
		this.context = mContext;
	}

	/**
	 * Returns false at once when external storage is not mounted. The .nomedia folder is created
	 * only in the call that also creates APP_PATH. If APP_PATH already exists, the result is true
	 * without checking .nomedia.
	 */
	public static boolean createAppPath() {
		boolean isSuccess = false;
		if (!Configuration.SDCARD_IS_EXIST){
			return isSuccess;
		} 
			
		File file = new File(Configuration.APP_PATH);
		if(!file.exists()){
			// If mkdir fails, for example because the storage root cannot be written, isSuccess
			// stays false.
			if(file.mkdir()) {
				File nomediaFile = new File(Configuration.NOMEDIA);
				if(!nomediaFile.exists()){
					isSuccess = nomediaFile.mkdir();
				} else {
					isSuccess = true;
				}				
			}		
		} else {
			isSuccess = true;
		}
		return isSuccess;
	}

	// 从服务器下载文件并保存文件到本地.
	// FileUrl文件在服务器的url, LocalFileName是要保存在本地的文件名.
	public String downloadAndSaveFile(String FileUrl, String LocalFileName) {
		String FileData = downloadFile(FileUrl);
		// A null LocalFileName throws NullPointerException at equals. The downloaded text is
		// returned even when it is not saved, and it is null when the download failed.
		if ((!LocalFileName.equals("")) && (LocalFileName.length() > 0)
				&& (FileData != null) && (!FileData.equals(""))
				&& (FileData.length() > 0)) {
			saveFile(LocalFileName, FileData);
		}
		return FileData;
	}

	public void saveFileToLocal(String content, String LocalFileName) {
		if ((!LocalFileName.equals("")) && (LocalFileName.length() > 0)) {
			saveFile(LocalFileName, content);
		}
	}

	public String downloadFile(String FileUrl) {
		String FileData = null;
		try {
			WebUtils mWebUtils = new WebUtils(context);
			// Any exception from the request is caught here, which leaves FileData null for the
			// caller.
			FileData = mWebUtils.doGet(FileUrl);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return FileData;
	}

	public boolean saveFile(String fileName, String content) {
		boolean successResult = false;
		OutputStream outputStream = null;
		try {
			// MODE_PRIVATE replaces an existing file of the same name instead of appending to it.
			outputStream = context.openFileOutput(fileName,
					Context.MODE_PRIVATE);
			OutputStreamWriter outputStreamWriter = new OutputStreamWriter(
					outputStream);
			outputStreamWriter.write(content);
			// Closing the writer also flushes its buffered characters, which are written in the
			// platform's default charset, and closes outputStream.
			outputStreamWriter.close();
			outputStream.close();
			successResult = true;
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
			// A failed write still closes the file.
			try {
				// This branch runs only after openFileOutput succeeded, because its
				// FileNotFoundException is caught on its own. So outputStream is not null here.
				outputStream.close();
			} catch (IOException e1) {
			}
		}
		return successResult;
	}

	// 得到一个本地文件
	public String loadLocalFile(String fileName) {
		String result = null;
		try {
			InputStream inputStream = context.openFileInput(fileName);
			// 把输入流转换成字符串
			result = convertInputStreamToString(inputStream);
			// convertInputStreamToString catches its own IOException and returns null. The stream
			// is still closed in that case, and result stays null.
			inputStream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	// 得到一个本地文件
	public InputStream getFileInputStream(String fileName) {
		InputStream inputStream = null;
		try {
			// The caller owns the returned stream and must close it. The method returns null when
			// no file of that name exists.
			inputStream = context.openFileInput(fileName);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return inputStream;
	}

	public static String convertInputStreamToString(InputStream is) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int i;
		try {
			// Reads one byte at a time until read returns -1. For the bytes 97, 98, 99, the loop
			// writes all three and stops on the fourth read. toString then decodes the bytes with
			// the platform's default charset.
			i = is.read();
			while (i != -1) {
				baos.write(i);
				i = is.read();
			}
			return baos.toString();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 给指定路径，验证该文件是否存在
	 * 
	 * @param path
	 * @return true or false
	 */
	public static boolean fileISExists(String path) {
		boolean exists = false;
		// A null path gives false instead of an exception.
		if (path != null) {
			File file = new File(path);
			if (file.exists()) {
				exists = true;
			}
		}
		return exists;
	}
	
	public static boolean createADPath(){
		boolean isSuccess = false;
		// AD_PATH is created only after createAppPath succeeds, so the single mkdir has a parent
		// to create it in.
		if(createAppPath()){
			File file = new File(Configuration.AD_PATH);
			if(!file.exists()){
				isSuccess = file.mkdir();
			} else {
				isSuccess = true;
			}
		}
		return isSuccess;
	}
	
	public static Bitmap drawableToBitmap(Drawable drawable) { 
		// ARGB_4444 stores 2 bytes per pixel. A drawable with no intrinsic size reports -1, and
		// then createBitmap throws IllegalArgumentException.
		Bitmap bitmap = Bitmap.createBitmap(
				drawable.getIntrinsicWidth(),	
				drawable.getIntrinsicHeight(),	
				Bitmap.Config.ARGB_4444);	 
		Canvas canvas = new Canvas(bitmap); 
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		drawable.draw(canvas); 
		return bitmap; 
	}

	public Bitmap getAdBitmapByFile(String fullPath){
		// Returns null when the file is missing or cannot be decoded as an image.
		return BitmapFactory.decodeFile(fullPath);
	}
	
	/**
	 * 得到本地保存的栏目图标，图标保存在应用私有目录下，以图标名为文件名。
	 * Null when the name is empty or no icon of that name is saved.
	 */
	public Bitmap getCatIconBitmap(String iconName){
		if(iconName == null || iconName.length() == 0){
			return null;
		}
		// getFileStreamPath resolves the name inside the same private folder that openFileOutput
		// writes to.
		return BitmapFactory.decodeFile(context.getFileStreamPath(iconName).getPath());
	}
	
	public static void saveByteData2jpg(byte[] data, String path){
		// The path may point anywhere. Only AD_PATH and APP_PATH are created first, and nothing
		// tells the caller whether the write succeeded.
		if(createADPath() && null != path){
			File imageFile = new File(path);
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(imageFile);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			// fos is null when the file could not be opened, and the data is then dropped.
			if(null != fos){
				try {
					fos.write(data);
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
					// A failed write still closes the file.
					try {
						fos.close();
					} catch (IOException e1) {
					}
				}
			}
		}
	}
}
