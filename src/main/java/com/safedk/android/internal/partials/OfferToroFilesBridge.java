/*
 * Replacement constructors for FileOutputStream and FileInputStream: each logs the call, opens the
 * stream exactly as the plain constructor would, and then passes the stream and its path to
 * CreativeInfoManager under the "com.offertoro.sdk" tag.
 */
package com.safedk.android.internal.partials;

import com.safedk.android.analytics.brandsafety.creatives.CreativeInfoManager;
import com.safedk.android.utils.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class OfferToroFilesBridge {

    public static FileOutputStream fileOutputStreamCtor(File file) throws FileNotFoundException {
        Logger.d("OfferToroFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/OfferToroFilesBridge;->fileOutputStreamCtor(Ljava/io/File;)Ljava/io/FileOutputStream;");
        FileOutputStream fileOutputStream = new FileOutputStream(file);
        // The caller gets whatever stream CreativeInfoManager.a returns. Because the file is
        // opened first, a FileNotFoundException reaches the caller unchanged and the call is never
        // reported.
        return CreativeInfoManager.a("com.offertoro.sdk", file.getPath(), fileOutputStream);
    }

    public static FileInputStream fileInputStreamCtor(String filePath) throws FileNotFoundException {
        Logger.d("OfferToroFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/OfferToroFilesBridge;->fileInputStreamCtor(Ljava/lang/String;)Ljava/io/FileInputStream;");
        FileInputStream fileInputStream = new FileInputStream(filePath);
        // Unlike the output path, the result of this call is ignored and the stream opened above
        // is returned directly.
        CreativeInfoManager.a("com.offertoro.sdk", fileInputStream, filePath);
        return fileInputStream;
    }
}
