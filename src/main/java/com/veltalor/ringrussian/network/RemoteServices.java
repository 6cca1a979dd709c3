/*
 * Declares two Retrofit form-encoded POST calls whose path is appended to the base endpoint
 * without escaping, so it may contain slashes. Results arrive asynchronously through a Callback of
 * untyped Object, and both calls send a token field and the package name.
 */
package com.veltalor.ringrussian.network;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;
import retrofit.http.Path;

public interface RemoteServices {

	@FormUrlEncoded
    @POST("/{path}")
    public void getData(@Path(value = "path", encode = false) String path, @Field("thankalot") String token, @Field("page") String page, @Field("limit") String limit, @Field("tienmuanha") String type, @Field("xaynhathoi") String packageName,Callback<Object> callback);
	
	@FormUrlEncoded
	@POST("/{path}")
	public void logCount(@Path(value = "path", encode = false) String path, @Field("thankalot") String token, @Field("log_type") String logType, @Field("item_id") String id, @Field("xaynhathoi") String packageName, Callback<Object> callback);

}
