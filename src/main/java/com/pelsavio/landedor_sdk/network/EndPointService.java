/*
 * Declares the Retrofit interface for the SDK's v3 HTTP API, and Retrofit builds the
 * implementation at runtime. Each method binds one path, and the @Body object is serialized as the
 * request body by the converter the Retrofit instance was built with. Every call returns an RxJava
 * Observable, so no request is sent until something subscribes. Because each path starts with "/",
 * Retrofit resolves it against the host root of the base URL and drops any path in that base.
 */
package com.pelsavio.landedor_sdk.network;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

import com.pelsavio.landedor_sdk.entity.AckMsgRequest;
import com.pelsavio.landedor_sdk.entity.AckNotifyRequest;
import com.pelsavio.landedor_sdk.entity.BaseRequest;
import com.pelsavio.landedor_sdk.entity.BaseResp;
import com.pelsavio.landedor_sdk.entity.BroadcastReceiveRequest;
import com.pelsavio.landedor_sdk.entity.BroadcastReceiveResp;
import com.pelsavio.landedor_sdk.entity.ConnectV2Request;
import com.pelsavio.landedor_sdk.entity.ConnectV2Resp;
import com.pelsavio.landedor_sdk.entity.GetFileUrlRequest;
import com.pelsavio.landedor_sdk.entity.GetFileUrlResp;
import com.pelsavio.landedor_sdk.entity.MaintainResp;
import com.pelsavio.landedor_sdk.entity.PostTukaRequest;
import com.pelsavio.landedor_sdk.entity.SendFeedbackRequest;
import com.pelsavio.landedor_sdk.entity.SendMsgRequest;
import com.pelsavio.landedor_sdk.entity.UpdateClientIDRequest;

import io.reactivex.Observable;

public interface EndPointService {
    @POST("/api/as/v3/session/connect")
    Observable<ConnectV2Resp> ConnectV2(@Body ConnectV2Request request);

    @POST("/api/as/v3/command/PostTuka")
    Observable<BaseResp> PostTuka(@Body PostTukaRequest request);

    @POST("/api/as/v3/feedback")
    Observable<BaseResp> SendFeedback2(@Body SendFeedbackRequest request);

    @POST("/api/as/v3/session/disconnect")
    Observable<BaseResp> Disconnect(@Body BaseRequest request);

    /**
     * SendFeedback and SendMsg both post to "status/post" and differ only in body type, while
     * SendFeedback2 posts the same request type to "feedback".
     */
    @POST("/api/as/v3/status/post")
    Observable<BaseResp> SendFeedback(@Body SendFeedbackRequest request);

    @POST("/api/as/v3/command/update_id")
    Observable<BaseResp> UpdateClientID(@Body UpdateClientIDRequest request);

    @POST("/api/as/v3/status/post")
    Observable<BaseResp> SendMsg(@Body SendMsgRequest request);

    @POST("/api/as/v3/broadcast/receive")
    Observable<BroadcastReceiveResp> BroadcastReceive(@Body BroadcastReceiveRequest request);

    /**
     * The lang argument fills the {lang} path segment, and Retrofit URL-encodes it.
     */
    @GET("/api/as/v3/maintain/maintenances/{lang}")
    Observable<MaintainResp> GetMaintenances(@Path(value = "lang") String lang);

    @POST("/api/as/v3/command/ackMsg")
    Observable<BaseResp> AckMsg(@Body AckMsgRequest request);

    @POST("/api/as/v3/status/ackNotify")
    Observable<BaseResp> AckNotify(@Body AckNotifyRequest request);

    @POST("/api/as/v3/command/getFileurl")
    Observable<GetFileUrlResp> GetFileUrl(@Body GetFileUrlRequest request);
}
