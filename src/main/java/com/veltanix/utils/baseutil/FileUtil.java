/*
 * Writes an InputStream to a file path after creating its parent directories, and opens a stream
 * on a URL's content.
 */
package com.veltanix.utils.baseutil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class FileUtil {

		public File fileWriter(String file_name, InputStream is) {


			OutputStream out = null;
			File file = new File(file_name);
			mkdirs(file.getParent());
			try {

				out = new FileOutputStream(file);
				// Copies in 4 KB chunks until read returns -1; each write uses the count actually
				// read, so a short last chunk is written exactly.
				byte[] b = new byte[4 * 1024];
				int tmp;
				while ((tmp = is.read(b)) != -1) {
					out.write(b, 0, tmp);
				}
				out.flush();

			} catch (Exception e) {
				// Errors are printed and swallowed, and the File is returned either way, possibly
				// partial or never created.
				e.printStackTrace();
			} finally {

				try {
					out.close();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
			return file;
		}
	public static void mkdirs(String dir) {
        File file = new File(dir);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    public static InputStream loadFileFromUrl(String url){
        URL urlStream = null;
        InputStream is = null;
        try {
            urlStream = new URL(url);
            is = (InputStream)urlStream.getContent();
        } catch (MalformedURLException e1) {
            e1.printStackTrace();
        } catch (IOException e){
            e.printStackTrace();
        }
        return is;
    }
}
