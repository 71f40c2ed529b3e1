/*
 * Saves and loads news settings through Android SharedPreferences. The user's extra column names
 * go into one of two preference files, picked by login state, as a single "&"-terminated string. A
 * separate "news_sp" file holds plain string key-value pairs. serializeObject and
 * deserializeObject turn any Serializable object into a Base64 string and back. getShareBitmap
 * picks the image used for sharing.
 */
package com.elveza.android.news.navigation;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.elveza.account.AccountManager;
import com.elveza.android.news.R;
import com.elveza.android.util.AppContext;
import com.elveza.android.util.log.LogUtil;
import com.elveza.android.util.log.Logger;
import com.elveza.home.config.RemoteConfigManager;
import com.elveza.home.config.SplashCacheStore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class NewsPrefs {

    /**
     * 读取
     * 栏目名称格式 栏目名+"&"例如“中国&美股&新兴市场&”，默认栏目为空（都不选）
     */
    public static String loadExtraColumns() {
        SharedPreferences settings = null;
        String columnsName = "";
        // Signed-in and anonymous users keep separate selections because the file name depends on
        // login state at the time of each call.
        if (AccountManager.isLoggedIn())
            settings = AppContext.getContext().getSharedPreferences(
                    "user_newschannel", Context.MODE_PRIVATE);
        else
            settings = AppContext.getContext().getSharedPreferences("newschannel",
                    Context.MODE_PRIVATE);

        // When the key is missing, an empty string is written so the key exists from then on, and
        // "" is returned, meaning no extra columns.
        if (settings.contains("EXTRA_COLUMNS")) {
            columnsName = settings.getString("EXTRA_COLUMNS", "");
        } else {
            saveExtraColumns(null);
        }
        LogUtil.error("troy", "载入成功:" + columnsName);
        return columnsName;
    }

    /**
     * 保存
     * 栏目名称格式 栏目名+"&"例如“中国&美股&新兴市场&”
     *
     * @param columnsName 栏目名称集合
     */
    public static void saveExtraColumns(String[] columnsName) {
        SharedPreferences settings = null;
        if (AccountManager.isLoggedIn())
            settings = AppContext.getContext().getSharedPreferences(
                    "user_newschannel", Context.MODE_PRIVATE);
        else
            settings = AppContext.getContext().getSharedPreferences("newschannel",
                    Context.MODE_PRIVATE);

        // A null array is stored as "".
        String namesStr = joinWithAmpersand(columnsName);
        SharedPreferences.Editor edit = settings.edit();
        edit.putString("EXTRA_COLUMNS", namesStr);
        // commit writes synchronously; its boolean result is not checked.
        edit.commit();

        LogUtil.error("troy", "保存成功:" + namesStr);
    }

    /**
     * Example: ["中国", "美国"] gives "中国&美国&", with a trailing "&" after every name.
     */
    public static String joinWithAmpersand(String[] strs) {
        String str = "";
        if (strs != null) {
            for (int i = 0; i < strs.length; i++) {
                str += strs[i] + "&";
            }
        }
        return str;
    }

    public static String serializeObject(Object object) {
        String serStr = null;
        ObjectOutputStream objectOutputStream = null;
        ByteArrayOutputStream byteArrayOutputStream = null;

        try {
            // A null object gives null, and any failure, such as an object that is not
            // Serializable, is logged and also gives null.
            if (object != null) {
                byteArrayOutputStream = new ByteArrayOutputStream();
                objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
                objectOutputStream.writeObject(object);
                byte[] byteArray = byteArrayOutputStream.toByteArray();
                // Base64.DEFAULT adds line breaks to long output, and deserializeObject decodes
                // with the same flag.
                serStr = new String(Base64.encode(byteArray, Base64.DEFAULT));
            }
        }
        catch (Exception e) {
            Logger.log(e.toString());
        } finally {
            if (objectOutputStream != null)
                try {
                    objectOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            if (byteArrayOutputStream != null)
                try {
                    byteArrayOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }

        return serStr;
    }

    public static Object deserializeObject(String str) {
        Object object = null;
        ObjectInputStream objectInputStream = null;
        ByteArrayInputStream byteArrayInputStream = null;

        if (str != null) {
            try {
                // Invalid Base64 or stream data throws here and is logged, leaving the result
                // null.
                byte[] byteArray = Base64.decode(str.getBytes(), Base64.DEFAULT);
                byteArrayInputStream = new ByteArrayInputStream(byteArray);
                objectInputStream = new ObjectInputStream(
                        byteArrayInputStream);
                object = objectInputStream.readObject();
            } catch (Exception e) {
                Logger.log(e.toString());
            } finally {
                if (objectInputStream != null)
                    try {
                        objectInputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                if (byteArrayInputStream != null)
                    try {
                        byteArrayInputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
            }
        }

        // Returns null for null input or failure; callers must cast to the type they stored.
        return object;
    }

    public static void putNewsPref(Context cx, String key, String value) {
        // Uses its own "news_sp" file, apart from the column-selection files.
        SharedPreferences sp = cx.getSharedPreferences("news_sp", Context.MODE_PRIVATE); // 私有数据
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static String getNewsPref(Context cx, String key) {
        SharedPreferences sp = cx.getSharedPreferences("news_sp", Context.MODE_PRIVATE); // 私有数据
        // Returns null when the key was never stored.
        return sp.getString(key, null);
    }

    /*获取分享用图片，优先使用缓存中的图片，否则使用内置图片*/
    public static Bitmap getShareBitmap(Context context){
        // The remote logo value is the key into the splash image cache; if nothing is cached, the
        // bundled share drawable is decoded instead.
        String logo = RemoteConfigManager.getInstance().getAdvisoryLogo();
        Bitmap advBitmap = SplashCacheStore.getInstance().getBitmap(logo);
        Bitmap shareBitmap = null;
        if(advBitmap != null){
            shareBitmap=advBitmap;
            LogUtil.info("em_adv","get share bitmap from cache, bitmap size:"+shareBitmap.getByteCount());
        }else{
            shareBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.weixin_share);
            LogUtil.info("em_adv","get share bitmap from drawable, bitmap size:"+shareBitmap.getByteCount());
        }
        return shareBitmap;
    }
}
