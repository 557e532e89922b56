/*
 * Keeps one list of objects per SharedPreferences file, stored under the key "list" as Base64 text
 * of the list's Java serialization. updateObject always reads the whole list through getObject,
 * changes it in memory and writes the whole list back. Every element must therefore be
 * Serializable, and each update costs a full read and rewrite.
 */
package com.jalrelix.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.List;

/**
 * 保存数据至SharedPreferences
 */
public class SharedPreferencesUtil {
    private static final String SAVETAG = "list";

    /**
     * @param e       保存的实体对象
     * @param ctx
     * @param Name    保存SharedPreferences的文件名称，
     * @param addFlag 是否更新指定下标位置的对象
     * @param isClean 是否清空或删除保存的对象
     * @param index   更新指定下标位置的对象
     *                index=-2 && isClean = true -> 清空所有数据
     *                index= int && addFlag = true -> 更新对应下标的对象
     *                index= int && isClean = true -> 删除对应下标的对象
     *                其他情况 -> 添加传入的对象
     */
    public static void updateObject(Object e, Context ctx, String Name,
                                    boolean addFlag, boolean isClean, int index) {
        // 获得SharedPreferences对象
        SharedPreferences mySharedPreferences = ctx.getSharedPreferences(Name,
                Context.MODE_PRIVATE);
        // 获得SharedPreferences中编辑器
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        // Clearing wipes every key in the file, not only the list, and returns before anything is
        // read.
        if (index == -2 && isClean) {
            editor.clear();
            editor.commit();
            return;
        }
        // Null means nothing could be read back, as on the first save, so the list starts empty.
        List<Object> eList = getObject(ctx, Name);
        if (eList == null) {
            eList = new ArrayList<>();
        }

        // addFlag is checked before isClean, so with both true a valid index is replaced, not
        // removed. With [A, B, C] and index 1, replacing gives [A, e, C] and removing gives [A,
        // C]. An index outside the list throws an uncaught IndexOutOfBoundsException. Any other
        // combination, including index -2 without isClean, appends e.
        if (index > -1 && addFlag) {
            eList.remove(index);
            eList.add(index, e);
        } else if (index > -1 && isClean) {
            eList.remove(index);
        } else {
            eList.add(e);
        }
        // 创建一个内存输出流的字节数组
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            // Java对象输出流
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            // 将对象写入字节数组的输出流
            oos.writeObject(eList);

            // 将字节数组用Base64编码
            String saveStr = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));

            // 保存入sharedPreference
            editor.putString(SAVETAG, saveStr);
            // 提交保存的数据
            editor.commit();
            // A NotSerializableException from writeObject is an IOException, so it lands in the
            // catch below and nothing is committed.
            oos.close();
        } catch (IOException e1) {
            e1.printStackTrace();
        } finally {
            try {
                baos.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
    }


    /**
     * @param ctx
     * @param Name
     * @return 从SharedPreferences中读取指定的实体对象
     */
    @SuppressWarnings("unchecked")
    public static List<Object> getObject(Context ctx, String Name) {
        // 获得SharedPreferences对象
        SharedPreferences mySharedPreferences = ctx.getSharedPreferences(Name,
                Context.MODE_PRIVATE);

        // 将sharedPreference中保存的String数据先从base64解码，然后返回字节数组
        byte[] mobileBytes = Base64.decode(mySharedPreferences.getString(SAVETAG, "").getBytes(),
                Base64.DEFAULT);

        // 将字节数组输入流
        ByteArrayInputStream bais = new ByteArrayInputStream(mobileBytes);
        // Any read or class-resolution failure is logged and falls through to the null return,
        // which updateObject treats as an empty list.
        try {
            // 从字节数组中读对象的输入流
            ObjectInputStream ois = new ObjectInputStream(bais);

            // 将读取的对象返回
            List<Object> object = (List<Object>) ois.readObject();
            ois.close();
            return object;
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } finally {
            try {
                bais.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }


}
