package com.ixneren.reader.ui;

import android.content.Context;

import com.ixneren.readerapi.common.GlobalConstants;
import com.ixneren.readerapi.entity.Volume;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 书籍目录缓存：ContentService.getBookDirectory 取到的目录按书存放，阅读器从这里取目录。
 * 目录同时存到 BOOK_PATH/bookId/dir.dat，没有网络时也能打开已下载的章节。
 */
public class DirectoryCacheManager {

    private Map<String, List<Volume>> directories = new HashMap<String, List<Volume>>();

    public DirectoryCacheManager(Context context) {
    }

    private static String getSavePath(String bookId) {
        return GlobalConstants.BOOK_PATH + "/" + bookId + "/dir.dat";
    }

    /**
     * 取某本书的目录，从未取到过时返回空列表(不为 null)
     */
    @SuppressWarnings("unchecked")
    public synchronized List<Volume> getDirectoryByBookId(String bookId) {
        List<Volume> volumes = directories.get(bookId);
        if (volumes == null) {
            volumes = new ArrayList<Volume>();
            File file = new File(getSavePath(bookId));
            if (file.exists()) {
                try {
                    ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
                    try {
                        volumes = (List<Volume>) in.readObject();
                    } finally {
                        in.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            directories.put(bookId, volumes);
        }
        return volumes;
    }

    /**
     * 保存服务器返回的目录，替换这本书原有的目录
     */
    public synchronized void putDirectory(String bookId, List<Volume> volumes) {
        directories.put(bookId, volumes);
        File file = new File(getSavePath(bookId));
        file.getParentFile().mkdirs();
        try {
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
            try {
                out.writeObject(new ArrayList<Volume>(volumes));
            } finally {
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
