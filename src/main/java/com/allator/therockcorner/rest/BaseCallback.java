/*
 * Retrofit callback whose two handlers do nothing; getData turns the JSON in plainText into the
 * requested class with Gson.
 */
package com.allator.therockcorner.rest;

import com.google.gson.Gson;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class BaseCallback<T> implements Callback<T> {


    public String cipher;

    public String plainText;

    @Override
    public void success(T t, Response response) {

    }

    @Override
    public void failure(RetrofitError error) {
    }


    /**
     * This method's T shadows the class's T.
     */
    public <T> T getData(Class<T> classOfT) {
        Gson gson = new Gson();
        return gson.fromJson(plainText, classOfT);
    }

}
