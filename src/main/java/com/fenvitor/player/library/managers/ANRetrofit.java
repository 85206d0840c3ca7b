package com.fenvitor.player.library.managers;

import com.google.gson.GsonBuilder;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds a Retrofit service of type T for a base URL. Methods may return an RxJava 1 Observable or
 * a retrofit2.Call; bodies are JSON (Gson, dates as "yyyy-MM-dd'T'HH:mm:ssZ").
 */
public class ANRetrofit<T> {

    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";

    private final T service;

    private ANRetrofit(String baseUrl, Class<T> serviceClass) {
        service = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().setDateFormat(DATE_FORMAT).create()))
                .build()
                .create(serviceClass);
    }

    public T getService() {
        return service;
    }

    /** Builds an ANRetrofit from a base URL and a service interface. */
    public static class Builder<T> {
        private String baseUrl;
        private Class<T> service;

        public Builder<T> baseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        public Builder<T> setService(Class<T> service) {
            this.service = service;
            return this;
        }

        public ANRetrofit<T> build() {
            return new ANRetrofit<>(baseUrl, service);
        }
    }
}
