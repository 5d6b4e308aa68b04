/*
 * Saves Serializable objects to files, either under FileUtil.CACHE_PATH or in the app's private
 * files directory through the stored Context. One shared instance is created lazily from the first
 * Context passed in, and later contexts are ignored. Saves return true only when the write and the
 * flush both succeed. Reads return null when the file is absent or when deserialization fails, and
 * they print the stack trace instead of throwing. Reads from CACHE_PATH go through
 * CacheObjectInputStream, which limits the classes they may resolve.
 */
package com.renretia.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;

public class CacheManager {
	private Context context;
    private CacheManager(){
    	
    }
    private CacheManager(Context context){
    	this.context=context;
    }
     
    private static CacheManager instance;

    /**
     * This first check is unsynchronized; initCacheManager checks again under the class lock, so
     * two threads racing here still create only one instance.
     */
    public static CacheManager getCacheManager(Context context){
        if(instance==null){
            initCacheManager(context);
        }
        return instance;
    }
    synchronized private static void initCacheManager(Context context){
        if(instance==null){
            instance = new CacheManager(context);
        }
    }
    /**
	 * 将数据存到 sd 卡
	 * @param object
	 * @param filename
	 * @return
	 */
	@SuppressWarnings("resource")
	public  boolean saveObjectToSdCard(Serializable object, String filename){
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		File cacheFile=new File(FileUtil.CACHE_PATH,filename);
		FileUtil.createOrExistsFile(cacheFile);
		boolean isSucess = false;
		try {
			fos = new FileOutputStream(cacheFile);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(object);
			oos.flush();
			isSucess = true;
		}
		catch(Exception e){
			e.printStackTrace();
			isSucess = false;
		}
		finally
		{
			try {
				if(fos!= null)
					fos.close();
				if(oos!=null)
					oos.close();
			} catch (IOException e){
				e.printStackTrace();
			}
		}
		return isSucess;
	}

	
	/** 从  sd 卡中得到数据
	 * @param filename
	 * @return
	 */
	public Serializable readObjectFromSdCard(String filename)  {
		// The existence check uses the concatenated string, so CACHE_PATH must end with a
		// separator to name the same file that is opened below.
		if(!FileUtil.isFileExists(FileUtil.CACHE_PATH+filename)){//文件不存在直接返回
			return null;
		}
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		Object readObject = null;
		try {
			fis = new FileInputStream(new File(FileUtil.CACHE_PATH,filename));
			ois = new CacheObjectInputStream(fis);
			readObject=ois.readObject();
		} catch(Exception e){
			e.printStackTrace();
		}
		finally
		{
			try {
				if(fis!= null)
					fis.close();
				if(ois!=null)
					ois.close();
			} catch (IOException e){
				e.printStackTrace();
			}
		}
		return (Serializable)readObject;
	}

	/**
	 * 共享存储中的缓存文件可被其他应用替换: 只读回 java.lang、java.util 与本应用 bean 的类
	 */
	private static class CacheObjectInputStream extends ObjectInputStream {
		CacheObjectInputStream(InputStream in) throws IOException {
			super(in);
		}

		@Override
		protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
			// Array names are reduced to their element type: "[[Ljava.util.Date;" becomes
			// "java.util.Date", while a primitive array such as "[I" becomes "I".
			String name = desc.getName().replaceAll("^\\[+L?|;$", "");
			// The pattern accepts a single uppercase letter (a primitive element code) or a class
			// directly in java.lang, java.util or com.camera.bean. Because [^.]+ forbids further
			// dots, "java.util.concurrent.X" and every other package are rejected.
			if (!name.matches("[A-Z]|(java\\.lang|java\\.util|com\\.camera\\.bean)\\.[^.]+")) {
				throw new InvalidClassException(desc.getName(), "not a cache class");
			}
			return super.resolveClass(desc);
		}
	}
	
	
    /**
     * 序列号对象到文件
     * @param object
     * @param filename
     */
    public boolean saveObject(Serializable object, String filename){
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        boolean isSucess = false;
        // Without a context nothing is written, and the method returns false.
        if(context != null)
        try {
        	// MODE_PRIVATE replaces any existing file of the same name.
        	fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
        	oos = new ObjectOutputStream(fos);
        	oos.writeObject(object);
            oos.flush();
            isSucess = true;
        }
        catch(Exception e){
            e.printStackTrace();
            isSucess = false;
        }
        finally
        {
            try {
            	if(fos!= null)
                    fos.close();
                if(oos!=null)
                    oos.close();
            } catch (IOException e){
            	e.printStackTrace();
            }
        }
        return isSucess;
    }
    
    /**
    * 从文件中得到对象
     * @param filename
     * @return
     */
    public Serializable readObject(String filename)  {
    	// The method returns null both for a missing file and for an instance created without a
    	// context.
    	if(!isExitContextCacheData(filename) || context == null){
            return null;
        }
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        Object readObject = null;
        try {
        	fis = context.openFileInput(filename);
        	ois = new ObjectInputStream(fis);
        	readObject=ois.readObject();
        } catch(Exception e){
           e.printStackTrace();
        }
        finally
        {
            try {
            	if(fis!= null)
                    fis.close();
                if(ois!=null)
                    ois.close();
            } catch (IOException e){
            	e.printStackTrace();
            }
        }
        return (Serializable)readObject;
    }

    /**
     * 删除缓存文件
     * @param filename
     */
    public void deleteObject(String filename){
		// The boolean result of Context.deleteFile is discarded, so deleting a missing file is not
		// reported.
		context.deleteFile(filename);
    }
    
    /**
     * 判断缓存文件是否存在
     * @param cacheName
     * @return
     */
    public boolean isExitContextCacheData(String cacheName){
        boolean exist=false;
        if(context != null){
        	// getFileStreamPath resolves the name in the same private directory that
        	// openFileOutput and openFileInput use, so this matches the files saveObject writes.
        	File data=context.getFileStreamPath(cacheName);
        	if (data.exists())
        		exist=true;
        }
        return exist;
    }

}
