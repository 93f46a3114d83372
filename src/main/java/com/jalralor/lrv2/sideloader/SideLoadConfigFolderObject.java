/*
 * Keeps a "configs" folder inside the app's data directory, writes whole strings to named files
 * there, and reads a file's full text back. Both getFile and writeJsonStringToFile go through
 * getConfigFolderPath, so any write creates the folder first. Reading maps the file into memory
 * and decodes it with the platform default charset.
 */
package com.jalralor.lrv2.sideloader;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;

public class SideLoadConfigFolderObject {

    private Context context;

    public SideLoadConfigFolderObject(Context context) {
        this.context = context;
    }

    public File getPackageFile() {
        // The app's own data directory, /data/data/<package name> for the device's first user.
        return new File(context.getApplicationInfo().dataDir);
    }

    /**
     * The folder and any missing parents are created on every call where the folder is absent. The
     * mkdirs result is only logged, so the path is returned even when creation fails.
     */
    public File getConfigFolderPath() {
        File file = new File(getPackageFile(), "configs");
        if(!file.exists()) {
            Log.d("create file dirs", file.mkdirs() + "<" );
        }

        return file;
    }

    public void writeJsonStringToFile(String stringJson, String fileName) throws IOException {
        File file = getFile(fileName);
        Log.d("KKAKAKAKA", file.toString());
        // FileWriter truncates an existing file, so each call replaces what an earlier call wrote
        // under the same name.
        FileWriter fileWriter = new FileWriter(file.toString());

        fileWriter.append(stringJson);
        fileWriter.flush();
        fileWriter.close();
        if (file.exists()) {
            Log.d("KKAKAKAKA", file.toString());
        } else {
            Log.e("KKAKAKAKA", "Not existinged");
        }
    }

    public File getFile(String name) {
        return new File(getConfigFolderPath(), name);
    }

    /**
     * Returns null when mapping or decoding throws, after printing the stack trace. An error
     * opening the stream happens before the try, so it reaches the caller. A zero-length file maps
     * to an empty buffer and gives an empty string.
     */
    public static String getFileText (String path) throws IOException  {

        FileInputStream inputStream = new FileInputStream(path);

        try {
            FileChannel fileChannel = inputStream.getChannel();

            // Create a read-only memory-mapped file
            MappedByteBuffer buffer = fileChannel.map(FileChannel.MapMode.READ_ONLY, 0, fileChannel.size());
            return Charset.defaultCharset().decode(buffer).toString();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            inputStream.close();
        }

        return null;
    }



}
