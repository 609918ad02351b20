/*
 * Declares a Retrofit POST to basicData/appVersion that sends a raw body and returns an
 * AppVersionBean wrapped in BaseResponse.
 */
package com.selvetix.group.model.http;

import com.selvetix.group.corpfoundation.http.BaseResponse;
import com.selvetix.group.model.dto.AppVersionBean;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface LaunchService {

    @POST("basicData/appVersion")
    Call<BaseResponse<AppVersionBean>> getAppVersion(@Body RequestBody requestBody);

}
