/*
 * A process-wide registry of Handlers that fans one Message out to every registered observer,
 * along with the numeric message codes they use. Every method synchronizes on the class, so
 * registering, removing, clearing and broadcasting never interleave. UI codes are offsets from
 * MSG_UI_BASE.
 */
package com.ixneren.reader.util;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

public class MessageCenter {
    /**
     * Handlers stay registered until removeObserver or clear is called.
     */
    private static List<Handler> observerHandler = new ArrayList<Handler>();

    public final static int MSG_PAY_BASE = 256;

    public final static int MSG_UI_BASE = 512;
    public final static int MSG_ADD_SHELF = MSG_UI_BASE+1;
    public final static int MSG_UPDATE_SHELF_BOOK= MSG_UI_BASE+2;
    public final static int MSG_NEW_DOWNLOAD_TASK = MSG_UI_BASE+3;
    public final static int MSG_UPDATE_DOWNLOAD_STATE = MSG_UI_BASE+4;
    public final static int MSG_FINISHED_DOWNLOAD_TASK = MSG_UI_BASE+5;

    public final static int MSG_STATICTIS_CLICK_MSG = MSG_UI_BASE+257;      //点击统计
    public final static int MSG_STATICTIS_FAVORITE_MSG = MSG_UI_BASE+258;   //收藏统计
    public final static int MSG_STATICTIS_SHARE_MSG = MSG_UI_BASE+259;      //分享统计

    public final static int MSG_NEW_VERSION_TIP =  MSG_UI_BASE+513;          //新版本提醒
    public final static int MSG_YOUHUI_MSG_COUNT =  MSG_UI_BASE+514;          //优惠消息数量
    public final static int MSG_UPADATE_YOUHUI_MSG =  MSG_UI_BASE+515;          //更新优惠消息
    public final static int MSG_UPADATE_NOTICE_MSG = MSG_UI_BASE+516;       //更新公告


    public static synchronized void  addNewObserver(Handler h){
        // Duplicates are ignored, so each handler receives any broadcast only once.
        if(!observerHandler.contains(h))
            observerHandler.add(h);
    }
    public static synchronized void removeObserver(Handler h){
        observerHandler.remove(h);
    }
    public static synchronized void broadcast(Message msg){
        for(Handler handler:observerHandler){
            // Each handler gets its own copy targeted at itself, so the caller's msg is never sent
            // directly.
            Message im = Message.obtain(msg);
            im.setTarget(handler);
            handler.sendMessage(im);
        }
    }
    public static synchronized void clear(){
        observerHandler.clear();
    }
}
