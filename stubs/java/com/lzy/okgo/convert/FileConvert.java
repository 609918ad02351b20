// Stand-in for OkGo (com.lzy.okgo): not the vendor's code; only the members this app calls, handing the work to okhttp3.
package com.lzy.okgo.convert;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

/**
 * Writes the body to folder/fileName and gives that file.
 */
public class FileConvert implements Converter<File> {

    private final String folder;

    private final String fileName;

    public FileConvert(String folder, String fileName) {
        this.folder = folder;
        this.fileName = fileName;
    }

    @Override
    public File convertResponse(okhttp3.Response response) throws Throwable {
        ResponseBody body = response.body();
        if (body == null) {
            return null;
        }
        File dir = new File(folder);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // A null fileName throws here, whereas OkGo takes the name from the response.
        File file = new File(dir, fileName);
        InputStream in = body.byteStream();
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
        } finally {
            out.close();
            response.close();
        }
        return file;
    }
}
