package com.draretia.haipi.base;

import android.os.Message;

/**
 * 事件订阅接口
 */
public interface GetMessage {
	//友盟消息
	int PUSH_MSG_WHAT=1;
	//1688消息通知
	int PUSH_1688_WHAT=2;
	//主题列表消息
	int GET_TOPICS_WHAT=3;
	//退出登录
	int LOGOUT_WHAT=4;
	//历史搜索
	int HISOTRY_SEARCH=5;
	
	//商机聊天
	int CONVERSATION_MSG=6;
	//搜索选中分类
	int PICK_CATEGORY=7;
	// 主推商品，主推款，通知选中图文素材
	int PICK_TUWEN = 8;
	//通知刷新授权仓库
	int PUSH_UPDATE_AUTH_STORE=9;
	//批量修改单品货号
	int BATCH_DO_RANDOM_NUMBER=10;
	//权限变更
	int CHANGE_PERMISSION=15;
	//授权错误
	int AUTHORIZATION_ERRORS=16;
	
	/**
	 * 订阅接口，将收到的推送信息通过switch分派
	 */
	public void onEventMainThread(Message msg);
}
