package com.galletra.event;

public enum EventId{
    None,
    /**
     * All is the wildcard: a listener registered under it receives every fired id.
     */
    All,
    WeiboLogin,
    Login,
    // 添加产品
    UploadRes , //上传图片
    PublishProduct, //发布产品
    UpdateProduct, //更新产品
    CreateAddress, //创建地址
    CreateOrder, //创建订单
    PayOrder, //支付订单
    PayedOrder, //已付订单
    ConfirmOrder, //确认订单
    ShareToPlatform, //通知平台分享
    CommentToFriendForForward,//组合评论和转发为一次请求
    BindPhone ,
    UpdateImage, //更新头像等
    MessageNotify,  //推送消息

    // 语音相关
    VolumeChanged, //音量变化
    RecognizeResult, //语音识别结果
    RecognizeEnd, //语音识别结束

    // 定位相关
    LocationResult, //定位结果
}
