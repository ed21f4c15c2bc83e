/*
 * Keeps two per-install identifiers in small files under the app's files directory and caches each
 * one in a static field after the first read. The installation ID is created once as a random UUID
 * and is only read after that. The register ID stays absent until setRegisterId stores it. The
 * three public methods are synchronized on the class, so two threads never touch the caches or
 * files at the same time.
 */
package com.zenmemex.travel.android.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

/**
 * Manages the installationId and registerId of device
 */
public class DeviceIdStore
{
	private static String installationId = null;
	private static String registerId = null;
    
    /**
     * Gets the installation ID from app_data, creating it on first use.
     */
    public synchronized static String getInstallationId(Context context)
    {
	    if (installationId == null)
	    {   
	        File installation = new File(context.getFilesDir(), "INSTALLATION");
	        try
	        {
	            if (!installation.exists())
	            {
	                writeInstallationId(installation);
	            }

	            // The ID is read back even right after writing it, so the cached value always
	            // matches what the file holds.
	            installationId = readFile(installation);
	        }
	        catch (Exception e)
	        {
	            // I/O failures become unchecked exceptions, so a failed read or write propagates
	            // to the caller.
	            throw new RuntimeException(e);
	        }
	    }
	    return installationId;
    }
   
    public synchronized static String getRegisterId(Context context)
    {
        // A null result is not cached. Until the file exists or setRegisterId runs, each call
        // checks the disk again and returns null.
        if (registerId == null)
        {   
            File register = new File(context.getFilesDir(), "REGISTER");
            try
            {
                if (register.exists())
                {
                    registerId = readFile(register);
                }
            }
            catch (Exception e)
            {
                throw new RuntimeException(e);
            }
        }
        return registerId;
    }
   
    public synchronized static void setRegisterId(Context context, String id)
    {
        // The cache is updated before the write, so if writing throws, this process still returns
        // the new id while the file keeps the old one.
        registerId = id;
        File register = new File(context.getFilesDir(), "REGISTER");
        try
        {
            writeFile(register, id);
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }
   
   
    private static String readFile(File file) throws IOException
    {
        RandomAccessFile f = new RandomAccessFile(file, "r");
        byte[] bytes = new byte[(int)f.length()];
        f.readFully(bytes);
        f.close();
        // This decodes with the platform default charset, the same one that writeFile and
        // writeInstallationId use through getBytes.
        return new String(bytes);
    }
   
    private static void writeInstallationId(File installation) throws IOException
    {
        FileOutputStream out = new FileOutputStream(installation);
        String id = UUID.randomUUID().toString();
        out.write(id.getBytes());
        out.close();
    }
    
    private static void writeFile(File file, String s) throws IOException
    {
        FileOutputStream out = new FileOutputStream(file);
        out.write(s.getBytes());
        out.close();
    }
}
