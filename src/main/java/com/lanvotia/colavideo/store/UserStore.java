/*
 * Saves one UserInfo object in the app's private SharedPreferences by Java-serializing it and
 * storing the bytes as Base64 text under "userInfo". The constructor reads and deserializes that
 * value into the userInfo field, updateUser writes a new serialized value, and clearUser removes
 * the key and nulls the field. updateUser writes only to storage; the field read by getUserInfo is
 * set only by the constructor and cleared by clearUser.
 */
package com.lanvotia.colavideo.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.lanvotia.colavideo.model.UserInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class UserStore {
    private static UserStore store;
    private UserInfo userInfo;

    private UserStore(Context context) {
        SharedPreferences preferences = context.getApplicationContext()
                .getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        ByteArrayInputStream bais = new ByteArrayInputStream(
                Base64.decode(preferences.getString("userInfo", ""), Base64.DEFAULT));
        // If the stored text cannot be read back as a serialized object, the exception is caught
        // and userInfo stays null, so getUserInfo returns null.
        try {
            ObjectInputStream ois = new ObjectInputStream(bais);
            try {
                userInfo = (UserInfo) ois.readObject();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the static instance when one is set; otherwise it builds a new store, which loads
     * its user from preferences as it is constructed.
     */
    public static UserStore getStore(Context context) {
        if (store != null) {
            return store;
        } else {
            return new UserStore(context);
        }
    }

    public void updateUser(Context context, UserInfo userInfo) {
        SharedPreferences preferences = context.getApplicationContext()
                .getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        ByteArrayOutputStream baos;
        try {
            baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(userInfo);
            editor.putString("userInfo", Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT));
            // apply updates the in-memory preferences at once and writes to disk in the
            // background.
            editor.apply();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void clearUser(Context context) {
        SharedPreferences preferences = context.getApplicationContext()
                .getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("userInfo");
        editor.apply();
        this.userInfo = null;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }
}
