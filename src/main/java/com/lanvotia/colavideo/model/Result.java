/*
 * Generic response envelope: payload, success flag and error text, with Gson keys fixed.
 */
package com.lanvotia.colavideo.model;

import com.google.gson.annotations.SerializedName;

public class Result<T> {

    @SerializedName("data")
    public T      data;
    @SerializedName("success")
    public boolean success;
    @SerializedName("error")
    public String  error;

}
