/*
 * Declares a Retrofit GET on v1/chatroom/config that returns the chat room config as an RxJava
 * Observable.
 */
package com.evmeto.tribe.chatroom.net;

import com.evmeto.tribe.chatroom.ChatRoomConfigBean;

import retrofit2.http.GET;

import rx.Observable;

public interface ChatRoomApi {

    @GET("v1/chatroom/config")
    Observable<ChatRoomConfigBean> getChatRoomConfig();

}
