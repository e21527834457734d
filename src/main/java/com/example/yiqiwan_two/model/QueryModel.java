/*
 * Runs each kind of server request on its own AsyncTask and reports its progress to a listener
 * through the Handler carried by the request's params. Every public query method pairs one params
 * type with one QueryTask slot. It starts a new task only when that slot is empty or its task is
 * no longer running, and the matching stop method cancels the task and empties the slot. QueryTask
 * chooses the ClientModel call from the runtime type of its params and runs it off the UI thread.
 * It posts onQueryStart, onQueryError, onQueryCanceled or onQueryEnd to the listener. The query
 * and stop methods belong on the UI thread, because AsyncTask.execute must be called there.
 */
package com.example.yiqiwan_two.model;

import android.os.AsyncTask;
import android.util.Log;

import com.example.yiqiwan_two.TheApplication;
import com.example.yiqiwan_two.client.params.BaseParams;
import com.example.yiqiwan_two.client.params.CollectionAndCancelParams;
import com.example.yiqiwan_two.client.params.CollectionListParams;
import com.example.yiqiwan_two.client.params.CreateGongLuoParams;
import com.example.yiqiwan_two.client.params.FaBuGongLuoParams;
import com.example.yiqiwan_two.client.params.GongLuoCommentParams;
import com.example.yiqiwan_two.client.params.GongLuoHuiFuParams;
import com.example.yiqiwan_two.client.params.GongLuoMobileDetailsParams;
import com.example.yiqiwan_two.client.params.GongLuoParams;
import com.example.yiqiwan_two.client.params.GongLuoWebDetailsParams;
import com.example.yiqiwan_two.client.params.GuanZhuAndCancelParams;
import com.example.yiqiwan_two.client.params.GuanZhuAndFenSiListParams;
import com.example.yiqiwan_two.client.params.MessageCommentParams;
import com.example.yiqiwan_two.client.params.MessageParams;
import com.example.yiqiwan_two.client.params.PageCoverParams;
import com.example.yiqiwan_two.client.params.QQWeiBoAccessTokenParams;
import com.example.yiqiwan_two.client.params.SearchForKeyParams;
import com.example.yiqiwan_two.client.params.SearchTuiJianParams;
import com.example.yiqiwan_two.client.params.SendCommentParams;
import com.example.yiqiwan_two.client.params.UserGongLuoListParams;
import com.example.yiqiwan_two.client.params.UserInfoParams;
import com.example.yiqiwan_two.client.params.UserModifyInfoParams;
import com.example.yiqiwan_two.client.params.XingChengParams;
import com.example.yiqiwan_two.client.result.BaseResult;
import com.example.yiqiwan_two.util.Tools;

/**
 * @ClassName: QueryModel
 * @Description: 这个类的主要功能是管理数据层,接收表示层的命令对网络层进行调用.
 *                     将网络请求封装成Task,在进行后台工作前后都会回调表示层的方法，同类请求同时只能提交一个.
 */
public class QueryModel {
	
	// 调试标签
	private static final String DEBUG_TAG = "QueryModel";
	
	// 这个应用ApplicationThe的ClientModel管理对象
	private ClientModel mClientModel;
	
	// 是否停止异步后台工作
	private boolean isStop=false;

	/**
	 * Holds one slot per request kind: the latest task started for that kind, or null before the
	 * first query and after a stop. A query method checks only its own slot, so a running task of
	 * one kind never blocks a query of another kind.
	 */
	private QueryTask mGongLuoMobileDetailsTask;
	private QueryTask mCreateGongLuoTask;
	private QueryTask mFaBuGongLuoTask;
	private QueryTask mGongLuoWebDetailsTask;
	private QueryTask mSearchTuiJianTask;
	private QueryTask mSearchForKeyTask;
	private QueryTask mUserInfoTask;
	private QueryTask mUserGongLuoListTask;
	private QueryTask mUserModifyInfoTask;
	private QueryTask mCollectionTask;
	private QueryTask mGuanZhuAndFenSiTask;
	private QueryTask mCollectionAndCancelTask;
	private QueryTask mGuanZhuAndCancelTask;
	private QueryTask mMessageTask;
	private QueryTask mXingChengTask;
	private QueryTask mMessageCommentTask;
	private QueryTask mSendCommentTask;
	private QueryTask mGongLuoCommentTask;
	private QueryTask mGongLuoHuiFuCommentTask;
	private QueryTask mQQWeiBoAccessTokenTask;
    private QueryTask mGongLuoTask;
    private QueryTask mPageCoverTask;
    

	
	/**
	 * 构造函数
	 */
	public QueryModel(TheApplication ta){
		
		// Read once here, and every QueryTask calls this same ClientModel from its background
		// thread. If it were null, each request would throw inside the try in doInBackground and
		// reach the listener as onQueryError.
		mClientModel=ta.getClientModel();

	}
	

	/**
	 * 按照攻略params,创建一个新异步后台网络请求GongLuoTask,并执行.
	 * 同时只能提交一个请求.
	 * @param GongLuoParams 攻略基本数据对象
	 */
	public void QueryGongLuoList(GongLuoParams GongLuoParams){

		// 判断业务逻辑,当前UI是否允许请求提交,如果不允许提交,则停止
		if(mGongLuoTask== null || ! mGongLuoTask.isRunning()){
			// isStop, set here and in every stop method, does not decide what is delivered: each
			// task holds back its result only when it was itself cancelled (see onPostExecute), so
			// a stop of one kind never drops the result of another.
			isStop=false;
			// This runs when the slot is empty or its last task has finished, failed or been
			// stopped. While a list task is still running, a second call is dropped: its params
			// are never sent and its listener gets no callback of any kind.
			mGongLuoTask = new QueryTask(GongLuoParams);
			// execute() runs onPreExecute before it returns, which sets mIsRunning, so an
			// immediate second call already sees this task as running. An AsyncTask can be
			// executed only once, which is why each query builds a new QueryTask instead of
			// reusing the old one in the slot.
			mGongLuoTask.execute();
		}
	}

	/**
	 * 停止一个现有异步后台网络请求GongLuoTask
	 */
	public void stopQueryGongLuoList(){

		// Calling stop with no task in the slot, or calling it twice in a row, does nothing.
		if(mGongLuoTask != null){
			// cancel(false) does not interrupt the ClientModel call, which keeps running to
			// completion. AsyncTask then calls onCancelled instead of onPostExecute, so the
			// listener gets onQueryCanceled rather than onQueryEnd.
			mGongLuoTask.cancel(false);
			// Emptying the slot lets the next query of this kind start a fresh task at once, even
			// while the cancelled one is still finishing its request. Two requests of one kind can
			// therefore overlap for a while.
			mGongLuoTask = null;
			isStop=true;
		}
	}
	
	
	/**
	 * 按照首页封面params,创建一个新异步后台网络请求PageCoverTask,并执行.
	 * 同时只能提交一个请求.
	 * @param pageCoverParams 首页封面基本数据对象
	 */
	public void QueryPageCoverList(PageCoverParams pageCoverParams){

		// 判断业务逻辑,当前UI是否允许请求提交,如果不允许提交,则停止
		if(mPageCoverTask== null || ! mPageCoverTask.isRunning()){
			isStop=false;
			// Example: QueryPageCoverList(a) and then QueryPageCoverList(b) before a's task ends.
			// The second guard sees isRunning() true, so b is ignored. After a's onPostExecute
			// clears the flag, a call with c starts a new task.
			mPageCoverTask = new QueryTask(pageCoverParams);
			mPageCoverTask.execute();
		}
	}

	/**
	 * 停止一个现有异步后台网络请求PageCoverTask
	 */
	public void stopQueryPageCoverList(){

		if(mPageCoverTask != null){
			// On a task that has already finished, cancel(false) returns false and no
			// onQueryCanceled follows. The slot is still cleared.
			mPageCoverTask.cancel(false);
			mPageCoverTask = null;
			isStop=true;
		}
	}
	

	/**
	 * 创建新的异步后台网络请求CreateGongLuoTask,并执行.
	 * 同时只能提交一个请求.
	 * @param createGongLuoParams 创建新攻略的基本数据对象
	 */
	public void queryCreateGongLuo(CreateGongLuoParams createGongLuoParams){

		// 判断业务逻辑,当前UI是否允许请求提交,如果不允许提交,则停止
		if(mCreateGongLuoTask== null || ! mCreateGongLuoTask.isRunning()){
			isStop=false;
			// The create request is dropped, not queued, if one is already running. A caller that
			// needs every submission sent must wait for onQueryEnd or onQueryError before calling
			// again.
			mCreateGongLuoTask = new QueryTask(createGongLuoParams);
			mCreateGongLuoTask.execute();
		}
	}

	/**
	 * 停止一个现有异步后台网络请求CreateGongLuoTask
	 */
	public void stopQueryCreateGongLuo(){

		if(mCreateGongLuoTask != null){
			mCreateGongLuoTask.cancel(false);
			mCreateGongLuoTask = null;
			isStop=true;
		}
	}
	
	/**
	 * 创建新的异步后台网络请求FaBuGongLuoTask,并执行.
	 * 同时只能提交一个请求.
	 * @param fabuGongLuoParams 发布攻略基本数据对象
	 */
	public void queryFaBuGongLuo(FaBuGongLuoParams fabuGongLuoParams){

		// 判断业务逻辑,当前UI是否允许请求提交,如果不允许提交,则停止
		if(mFaBuGongLuoTask== null || ! mFaBuGongLuoTask.isRunning()){
			isStop=false;
			// The same single-slot rule holds for publishing. A second publish made while the
			// first is running is lost without notice.
			mFaBuGongLuoTask = new QueryTask(fabuGongLuoParams);
			mFaBuGongLuoTask.execute();
		}
	}

	/**
	 * 停止一个现有异步后台网络请求FaBuGongLuoTask
	 */
	public void stopQueryFaBuGongLuo(){

		if(mFaBuGongLuoTask != null){
			// Stopping here only changes which callback the listener receives. The getPostGongLuo
			// call still runs to completion in the background.
			mFaBuGongLuoTask.cancel(false);
			mFaBuGongLuoTask = null;
			isStop=true;
		}
	}
	
	/**
	 * 创建新的异步后台网络请求GongLuoMobileDetailsTask,并执行.
	 * 同时只能提交一个请求.
	 * @param gongLuoMobileDetailsParams 攻略详情请求数据对象
	 */
	public void queryGongLuoMobileDetails(GongLuoMobileDetailsParams gongLuoMobileDetailsParams){

		// 判断业务逻辑,当前UI是否允许请求提交,如果不允许提交,则停止
		if(mGongLuoMobileDetailsTask== null || !mGongLuoMobileDetailsTask.isRunning()){
			isStop=false;
			// Each task keeps the params object it was built with. Callbacks therefore go to the
			// listener and Handler of the call that started the task, never to those of a later
			// call that was dropped.
			mGongLuoMobileDetailsTask = new QueryTask(gongLuoMobileDetailsParams);
			mGongLuoMobileDetailsTask.execute();
		}
	}

	/**
	 * 停止一个现有异步后台网络请求GongLuoMobileDetailsTask
	 */
	public void stopQueryGongLuoMobileDetails(){

		if(mGongLuoMobileDetailsTask != null){
			mGongLuoMobileDetailsTask.cancel(false);
			mGongLuoMobileDetailsTask = null;
			isStop=true;
		}
	}
	
	/**
	 * 创建新的异步后台网络请求GongLuoWebDetailsTask,并执行.
	 * 同时只能提交一个请求.
	 * @param gongLuoWebDetailsParams 攻略详情请求数据对象
	 */
	public void queryGongLuoWebDetails(GongLuoWebDetailsParams gongLuoWebDetailsParams){

		// 判断业务逻辑,当前UI是否允许请求提交,如果不允许提交,则停止
		if(mGongLuoWebDetailsTask== null || !mGongLuoWebDetailsTask.isRunning()){
			isStop=false;
			// A dropped call's listener gets no onQueryStart either, so any progress display
			// started from that callback never appears for it.
			mGongLuoWebDetailsTask = new QueryTask(gongLuoWebDetailsParams);
			mGongLuoWebDetailsTask.execute();
		}
	}

	/**
	 * 停止一个现有异步后台网络请求GongLuoWebDetailsTask
	 */
	public void stopQueryGongLuoWebDetails(){

		if(mGongLuoWebDetailsTask != null){
			mGongLuoWebDetailsTask.cancel(false);
			mGongLuoWebDetailsTask = null;
			isStop=true;
		}
	}
	
	/**
	 * 创建新的异步后台网络请求SearchTuiJianTask,并执行.
	 * 同时只能提交一个请求.
	 * @param searchTuiJianParams 搜索推荐请求数据对象
	 */
	public void querySearchTuiJian(SearchTuiJianParams searchTuiJianParams){

		// 判断业务逻辑,当前UI是否允许请求提交,如果不允许提交,则停止
		if(mSearchTuiJianTask== null || !mSearchTuiJianTask.isRunning()){
			isStop=false;
			// Recommendation requests follow the same gate: the request goes out only if the slot
			// is empty or its last task has stopped running.
			mSearchTuiJianTask = new QueryTask(searchTuiJianParams);
			mSearchTuiJianTask.execute();
		}
	}

	/**
	 * 停止一个现有异步后台网络请求SearchTuiJianTask
	 */
	public void stopQuerySearchTuiJian(){

		if(mSearchTuiJianTask != null){
			mSearchTuiJianTask.cancel(false);
			mSearchTuiJianTask = null;
			isStop=true;
		}
	}
	
	/**
	 * 搜索框
	 * @param searchForKeyParams
	 */
	public void querySearchForKey(SearchForKeyParams searchForKeyParams){

		// 判断业务逻辑,当前UI是否允许请求提交,如果不允许提交,则停止
		if(mSearchForKeyTask== null || !mSearchForKeyTask.isRunning()){
			isStop=false;
			// Example: calling this once per keystroke for "a", "ab", "abc" while the first search
			// is in flight sends only "a". The later keys are lost unless stopQuerySearchForKey is
			// called before each new query.
			mSearchForKeyTask = new QueryTask(searchForKeyParams);
			mSearchForKeyTask.execute();
		}
	}

	/**
	 * 停止一个现有异步后台网络请求SearchForKeyTask
	 */
	public void stopQuerySearchForKey(){

		if(mSearchForKeyTask != null){
			mSearchForKeyTask.cancel(false);
			// Pairing stopQuerySearchForKey with querySearchForKey replaces the pending search.
			// The old task's result comes back as onQueryCanceled and the new one's as onQueryEnd.
			mSearchForKeyTask = null;
			isStop=true;
		}
	}
	
	/**
	 * 个人用户信息
	 * @param userInfoParams
	 */
	public void queryUserInfo(UserInfoParams userInfoParams){

		// 判断业务逻辑,当前UI是否允许请求提交,如果不允许提交,则停止
		if(mUserInfoTask== null || !mUserInfoTask.isRunning()){
			isStop=false;
			// User info requests use their own slot, so they can start while any other kind of
			// request is running.
			mUserInfoTask = new QueryTask(userInfoParams);
			mUserInfoTask.execute();
		}
	}

	/**
	 * 停止一个现有异步后台网络请求mUserInfoTask
	 */
	public void stopQueryUserInfo(){

		if(mUserInfoTask != null){
			mUserInfoTask.cancel(false);
			mUserInfoTask = null;
			isStop=true;
		}
	}
	
	/**
	 * 个人用户所发布的攻略列表
	 * @param userGongLuoListParams
	 */
	public void queryUserGongLuoList(UserGongLuoListParams userGongLuoListParams){

		// 判断业务逻辑,当前UI是否允许请求提交,如果不允许提交,则停止
		if(mUserGongLuoListTask== null || !mUserGongLuoListTask.isRunning()){
			isStop=false;
			// The user's list query is gated only by mUserGongLuoListTask, independent of
			// mGongLuoTask used by QueryGongLuoList.
			mUserGongLuoListTask = new QueryTask(userGongLuoListParams);
			mUserGongLuoListTask.execute();
		}
	}

	/**
	 * 停止一个现有异步后台网络请求mUserGongLuoListTask
	 */
	public void stopQueryUserGongLuoList(){

		if(mUserGongLuoListTask != null){
			mUserGongLuoListTask.cancel(false);
			mUserGongLuoListTask = null;
			isStop=true;
		}
	}
	
	/**
	 * 个人用户修改信息
	 * @param userModifyInfoParams
	 */
	public void queryUserMofidyInfo(UserModifyInfoParams userModifyInfoParams){

		// 判断业务逻辑,当前UI是否允许请求提交,如果不允许提交,则停止
		if(mUserModifyInfoTask== null || !mUserModifyInfoTask.isRunning()){
			isStop=false;
			// A modify request made while one is running is ignored, not merged. Only the first
			// params object reaches getPostUserModifyInfo.
			mUserModifyInfoTask = new QueryTask(userModifyInfoParams);
			mUserModifyInfoTask.execute();
		}
	}

	/**
	 * 停止一个现有异步后台网络请求mUserModifyInfoTask
	 */
	public void stopQueryUserMofidyInfo(){

		if(mUserModifyInfoTask != null){
			mUserModifyInfoTask.cancel(false);
			mUserModifyInfoTask = null;
			isStop=true;
		}
	}
	
	/**
	 * 个人用户的收藏攻略列表
	 * @param collectionListParams
	 */
	public void queryCollectionList(CollectionListParams collectionListParams){

		// 判断业务逻辑,当前UI是否允许请求提交,如果不允许提交,则停止
		if(mCollectionTask== null || !mCollectionTask.isRunning()){
			isStop=false;
			// The collection list and the collect/uncollect action use separate slots, so a list
			// refresh can start while a collect action is still running.
			mCollectionTask = new QueryTask(collectionListParams);
			mCollectionTask.execute();
		}
	}

	/**
	 * 停止一个现有异步后台网络请求mCollectionTask
	 */
	public void stopQueryCollection(){

		if(mCollectionTask != null){
			mCollectionTask.cancel(false);
			mCollectionTask = null;
			isStop=true;
		}
	}
	
	/**
	 * 粉丝、关注列表
	 * @param guanZhuAndFenSiListParams
	 */
	public void queryGuanZhuAndFenSiList(GuanZhuAndFenSiListParams guanZhuAndFenSiListParams){

		// 判断业务逻辑,当前UI是否允许请求提交,如果不允许提交,则停止
		if(mGuanZhuAndFenSiTask== null || !mGuanZhuAndFenSiTask.isRunning()){
			isStop=false;
			// Follows the same start rule as the other queries: a new task only when the slot is
			// empty or not running.
			mGuanZhuAndFenSiTask = new QueryTask(guanZhuAndFenSiListParams);
			mGuanZhuAndFenSiTask.execute();
		}
	}

	/**
	 * 停止一个现有异步后台网络请求GuanZhuAndFenSiTask
	 */
	public void stopQueryGuanZhuAndFenSiList(){

		if(mGuanZhuAndFenSiTask != null){
			mGuanZhuAndFenSiTask.cancel(false);
			mGuanZhuAndFenSiTask = null;
			isStop=true;
		}
	}
	
	/**
	 * 收藏和取消收藏
	 * @param collectionAndCancelParams
	 */
	public void queryCollectionAndCancel(CollectionAndCancelParams collectionAndCancelParams){

		// 判断业务逻辑,当前UI是否允许请求提交,如果不允许提交,则停止
		if(mCollectionAndCancelTask== null || !mCollectionAndCancelTask.isRunning()){
			isStop=false;
			// Example: tapping collect and then quickly uncollect sends only the first action. The
			// second params object is never passed to getCollectionAndCancel while the first task
			// runs.
			mCollectionAndCancelTask = new QueryTask(collectionAndCancelParams);
			mCollectionAndCancelTask.execute();
		}
	}

	/**
	 * 停止一个现有异步后台网络请求CollectionAndCancelTask
	 */
	public void stopQueryCollectionAndCancel(){

		if(mCollectionAndCancelTask != null){
			mCollectionAndCancelTask.cancel(false);
			mCollectionAndCancelTask = null;
			isStop=true;
		}
	}
	
	/**
	 * 关注和取消关注
	 * @param guanZhuAndCancelParams
	 */
	public void queryGuanZhuAndCancel(GuanZhuAndCancelParams guanZhuAndCancelParams){

		// 判断业务逻辑,当前UI是否允许请求提交,如果不允许提交,则停止
		if(mGuanZhuAndCancelTask== null || !mGuanZhuAndCancelTask.isRunning()){
			isStop=false;
			// As with collect, a follow/unfollow toggle made during a running request is dropped,
			// not queued.
			mGuanZhuAndCancelTask = new QueryTask(guanZhuAndCancelParams);
			mGuanZhuAndCancelTask.execute();
		}
	}

	/**
	 * 停止一个现有异步后台网络请求mGuanZhuAndCancelTask
	 */
	public void stopQueryGuanZhuAndCancel(){

		if(mGuanZhuAndCancelTask != null){
			mGuanZhuAndCancelTask.cancel(false);
			mGuanZhuAndCancelTask = null;
			isStop=true;
		}
	}
	
	/**
	 * 消息
	 * @param messageParams
	 */
	public void queryMessage(MessageParams messageParams){

		// 判断业务逻辑,当前UI是否允许请求提交,如果不允许提交,则停止
		if(mMessageTask== null || !mMessageTask.isRunning()){
			isStop=false;
			// Message queries are gated by mMessageTask alone; message comments use
			// mMessageCommentTask.
			mMessageTask = new QueryTask(messageParams);
			mMessageTask.execute();
		}
	}

	/**
	 * 停止一个现有异步后台网络请求mMessageTask
	 */
	public void stopQueryMessage(){

		if(mMessageTask != null){
			mMessageTask.cancel(false);
			mMessageTask = null;
			isStop=true;
		}
	}
	
	/**
	 * 行程
	 * @param xingChengParams
	 */
	public void queryXingCheng(XingChengParams xingChengParams){

		// 判断业务逻辑,当前UI是否允许请求提交,如果不允许提交,则停止
		if(mXingChengTask== null || !mXingChengTask.isRunning()){
			isStop=false;
			// Uses the same start rule as the other queries.
			mXingChengTask = new QueryTask(xingChengParams);
			mXingChengTask.execute();
		}
	}

	/**
	 * 停止一个现有异步后台网络请求mXingChengTask
	 */
	public void stopQueryXingCheng(){

		if(mXingChengTask != null){
			mXingChengTask.cancel(false);
			mXingChengTask = null;
			isStop=true;
		}
	}
	
	/**
	 * 消息评论
	 * @param messageCommentParams
	 */
	public void queryMessageComment(MessageCommentParams messageCommentParams){

		// 判断业务逻辑,当前UI是否允许请求提交,如果不允许提交,则停止
		if(mMessageCommentTask== null || !mMessageCommentTask.isRunning()){
			isStop=false;
			// Starts only when mMessageCommentTask is empty or no longer running.
			mMessageCommentTask = new QueryTask(messageCommentParams);
			mMessageCommentTask.execute();
		}
	}

	/**
	 * 停止一个现有异步后台网络请求mMessageCommentTask
	 */
	public void stopQueryMessageComment(){

		if(mMessageCommentTask != null){
			mMessageCommentTask.cancel(false);
			mMessageCommentTask = null;
			isStop=true;
		}
	}
	
	/**
	 * 发送评论
	 * @param sendCommentParams
	 */
	public void querySendComment(SendCommentParams sendCommentParams){

		// 判断业务逻辑,当前UI是否允许请求提交,如果不允许提交,则停止
		if(mSendCommentTask== null || !mSendCommentTask.isRunning()){
			isStop=false;
			// A second send made while one is running is lost without any callback. A caller that
			// needs every comment sent must wait for the first to end.
			mSendCommentTask = new QueryTask(sendCommentParams);
			mSendCommentTask.execute();
		}
	}

	/**
	 * 停止一个现有异步后台网络请求mSendCommentTask
	 */
	public void stopQuerySendComment(){

		if(mSendCommentTask != null){
			// The comment call still completes in the background after this, and only the callback
			// changes to onQueryCanceled.
			mSendCommentTask.cancel(false);
			mSendCommentTask = null;
			isStop=true;
		}
	}
	
	
	/**
	 * 攻略评论列表
	 * @param gongLuoCommentParams
	 */
	public void queryGongLuoComment(GongLuoCommentParams gongLuoCommentParams){

		// 判断业务逻辑,当前UI是否允许请求提交,如果不允许提交,则停止
		if(mGongLuoCommentTask== null || !mGongLuoCommentTask.isRunning()){
			isStop=false;
			// Listing comments uses mGongLuoCommentTask, separate from the reply slot, so both can
			// run together.
			mGongLuoCommentTask = new QueryTask(gongLuoCommentParams);
			mGongLuoCommentTask.execute();
		}
	}

	/**
	 * 停止一个现有异步后台网络请求mGongLuoCommentTask
	 */
	public void stopQueryGongLuoComment(){

		if(mGongLuoCommentTask != null){
			mGongLuoCommentTask.cancel(false);
			mGongLuoCommentTask = null;
			isStop=true;
		}
	}
	
	/**
	 * 攻略评论回复
	 * @param gongLuoHuiFuParams
	 */
	public void queryGongLuoHuiFu(GongLuoHuiFuParams gongLuoHuiFuParams){

		// 判断业务逻辑,当前UI是否允许请求提交,如果不允许提交,则停止
		if(mGongLuoHuiFuCommentTask== null || !mGongLuoHuiFuCommentTask.isRunning()){
			isStop=false;
			// The reply request is stored in mGongLuoHuiFuCommentTask and follows the same start
			// rule.
			mGongLuoHuiFuCommentTask = new QueryTask(gongLuoHuiFuParams);
			mGongLuoHuiFuCommentTask.execute();
		}
	}

	/**
	 * 停止一个现有异步后台网络请求mGongLuoHuiFuCommentTask
	 */
	public void stopQueryGongLuoHuiFu(){

		if(mGongLuoHuiFuCommentTask != null){
			mGongLuoHuiFuCommentTask.cancel(false);
			mGongLuoHuiFuCommentTask = null;
			isStop=true;
		}
	}
	
	/**
	 * QQ微博登陆验证方法
	 * @param qQWeiBoAccessTokenParams
	 */
	public void queryQQWeiBoAccessToken(QQWeiBoAccessTokenParams qQWeiBoAccessTokenParams){

		// 判断业务逻辑,当前UI是否允许请求提交,如果不允许提交,则停止
		if(mQQWeiBoAccessTokenTask== null || !mQQWeiBoAccessTokenTask.isRunning()){
			isStop=false;
			// If a token request is already running, a second login attempt starts nothing and its
			// listener hears nothing.
			mQQWeiBoAccessTokenTask = new QueryTask(qQWeiBoAccessTokenParams);
			mQQWeiBoAccessTokenTask.execute();
		}
	}

	/**
	 * 停止一个现有异步后台网络请求mQQWeiBoAccessTokenTask
	 */
	public void stopQueryQQWeiBoAccessToken(){

		if(mQQWeiBoAccessTokenTask != null){
			mQQWeiBoAccessTokenTask.cancel(false);
			mQQWeiBoAccessTokenTask = null;
			isStop=true;
		}
	}
	
	
	/**
	 * 异步后台工作Task.
	 * 包括前台启动回调方法,后台工作方法,取消回调方法,请求结束回调方法.
	 * 判断是否停止异步后台工作Task
	 * 
	 * 回调表示层的方法都通过Handler在UI线程进行
	 */
	private class QueryTask extends AsyncTask<String, String, BaseResult>{

		// 请求参数列表,针对所有参数定义父类为BaseParams
		private BaseParams mBaseParams;
		
		// 是否正在后台运行
		private boolean mIsRunning;
		
		/**
		 * Built on the caller's thread with mIsRunning false. A task that has been constructed but
		 * never executed therefore counts as not running.
		 */
		public QueryTask(BaseParams param){

			this.mBaseParams = param;

			this.mIsRunning=false;
			
			// Logged at construction, so it shows that a task object was made, not that its
			// request has begun.
			if(Tools.DEBUG) Log.i(DEBUG_TAG,"QueryTask is start ");
		}
		
		/**
		 * 判断该Task是否正在后台执行
		 */
		public boolean isRunning(){
			// True from onPreExecute until onPostExecute, onCancelled or the catch block clears
			// it. Together with the null check, it is the only gate the query methods use.
			return mIsRunning;
		}

		/**
		 * 在后台线程中按参数类型执行对应的网络请求
		 */
		@Override
		protected BaseResult doInBackground(String... params) {

			// execute() passes no arguments, so params is empty; the work is driven only by
			// mBaseParams. With null params nothing is requested, and since every callback also
			// checks mBaseParams, the listener hears nothing.
			if(mBaseParams != null){
				try{
					// The first instanceof match picks the ClientModel call and returns its
					// result. Order would matter only if one params class extended another, in
					// which case the earlier check would take it.
					if(mBaseParams instanceof GongLuoParams ){
						
						return mClientModel.getGongluoList((GongLuoParams) mBaseParams);
					}
					if(mBaseParams instanceof PageCoverParams ){
						
						return mClientModel.getPageCoverList((PageCoverParams) mBaseParams);
					}
					
					if(mBaseParams instanceof CreateGongLuoParams ){
						
						return mClientModel.createGongLuo((CreateGongLuoParams) mBaseParams);
					}
					if(mBaseParams instanceof FaBuGongLuoParams ){
						
						return mClientModel.getPostGongLuo((FaBuGongLuoParams) mBaseParams);
					}
					if(mBaseParams instanceof GongLuoMobileDetailsParams ){
						
						return mClientModel.getGongLuoMobileDetails((GongLuoMobileDetailsParams) mBaseParams);
					}
					if(mBaseParams instanceof GongLuoWebDetailsParams ){
						
						return mClientModel.getGongLuoWebDetails((GongLuoWebDetailsParams) mBaseParams);
					}
					if(mBaseParams instanceof SearchTuiJianParams ){
						
						return mClientModel.getSearchTuiJian((SearchTuiJianParams) mBaseParams);
					}
					if(mBaseParams instanceof SearchForKeyParams ){
						
						return mClientModel.getSearchForKey((SearchForKeyParams) mBaseParams);
					}
					if(mBaseParams instanceof UserInfoParams ){
						
						return mClientModel.getUserInfo((UserInfoParams) mBaseParams);
					}
					if(mBaseParams instanceof UserGongLuoListParams ){
						
						return mClientModel.getUserGongLuoList((UserGongLuoListParams) mBaseParams);
					}
					if(mBaseParams instanceof UserModifyInfoParams ){
						
						return mClientModel.getPostUserModifyInfo((UserModifyInfoParams) mBaseParams);
					}
					if(mBaseParams instanceof CollectionListParams ){
						
						return mClientModel.getCollectionList((CollectionListParams) mBaseParams);
					}
					if(mBaseParams instanceof GuanZhuAndFenSiListParams ){
						
						return mClientModel.getGuanZhuAndFenSiList((GuanZhuAndFenSiListParams) mBaseParams);
					}
					if(mBaseParams instanceof CollectionAndCancelParams ){
						
						return mClientModel.getCollectionAndCancel((CollectionAndCancelParams) mBaseParams);
					}
					if(mBaseParams instanceof GuanZhuAndCancelParams ){
						
						return mClientModel.getGuanZhuAndCancel((GuanZhuAndCancelParams) mBaseParams);
					}
					if(mBaseParams instanceof MessageParams ){
						
						return mClientModel.getMessage((MessageParams) mBaseParams);
					}
					if(mBaseParams instanceof XingChengParams ){
						
						return mClientModel.getXingCheng((XingChengParams) mBaseParams);
					}
					if(mBaseParams instanceof MessageCommentParams ){
						
						return mClientModel.getMessageComment((MessageCommentParams) mBaseParams);
					}
					if(mBaseParams instanceof SendCommentParams ){
						
						return mClientModel.getSendComment((SendCommentParams) mBaseParams);
					}
					if(mBaseParams instanceof GongLuoCommentParams ){
						
						return mClientModel.getGongLuoComment((GongLuoCommentParams) mBaseParams);
					}
					if(mBaseParams instanceof GongLuoHuiFuParams ){
						
						return mClientModel.getGongLuoHuiFu((GongLuoHuiFuParams) mBaseParams);
					}
					if(mBaseParams instanceof QQWeiBoAccessTokenParams ){
						
						// A new request kind needs a branch here as well as its own slot and
						// query/stop pair. Without the branch its task falls through and reports
						// onQueryEnd(null) with no error.
						return mClientModel.getQQWeiBoAccessToken((QQWeiBoAccessTokenParams) mBaseParams);
					}
				}
				catch(final Exception e){
					e.printStackTrace();
					
					// On failure the listener gets onQueryError with the exception message, which
					// can be null. The task then returns null, so onPostExecute still runs, and
					// unless the task was cancelled the listener also gets onQueryEnd(null).
					mIsRunning=false;
					
					// The Runnable runs later on the Handler's thread and reads e from the
					// enclosing block, which is why e is declared final.
					if(mBaseParams != null && mBaseParams.getQueryListener() != null && mBaseParams.getHandler() != null){
						mBaseParams.getHandler().post(
								new Runnable(){
									@Override
									public void run(){
										mBaseParams.getQueryListener().onQueryError(e.getMessage());
									}
								});
					}
				}
			}

			// Reached when params are null, when no branch matched, or when a request threw.
			return null;
		}

		/**
		 * 在Task执行之前执行,通知表示层请求开始
		 */
		@Override
		protected void onPreExecute(){
			super.onPreExecute();

			// Setting the flag here rather than in doInBackground covers the gap between execute()
			// and the worker thread starting. During that gap a second query of the same kind
			// would otherwise start a second task.
			mIsRunning=true;
			
			// onQueryStart is posted, not called directly, so it runs after the current message on
			// the Handler's thread. It may arrive after execute() has returned and after the
			// background request has begun.
			if(mBaseParams != null && mBaseParams.getQueryListener() != null && mBaseParams.getHandler() != null){
				mBaseParams.getHandler().post(
						new Runnable(){
							@Override
							public void run(){
								mBaseParams.getQueryListener().onQueryStart();
							}
						});
			}

		}
		
		/**
		 * 在Task被取消后,通知表示层请求已取消
		 */
		@Override
		protected void onCancelled(){
			super.onCancelled();

			// AsyncTask calls this only after doInBackground returns, since cancel(false) does not
			// interrupt it. onQueryCanceled is therefore delayed by the full length of the
			// request.
			mIsRunning=false;

			// If the request threw after a stop, the listener gets onQueryError first and then
			// onQueryCanceled.
			if(mBaseParams != null && mBaseParams.getQueryListener() != null && mBaseParams.getHandler() != null){
				mBaseParams.getHandler().post(
						new Runnable(){
							@Override
							public void run(){
								mBaseParams.getQueryListener().onQueryCanceled();
							}
						});
			}
		}
		
		/**
		 * 当doInBackground结束后在这里面进行UI操作,这个方法的参数就是doInBackground返回的
		 * 1.这个方法中接收doInBackground方法执行完毕后的返回值,表示doInBackground方法执行完毕
		 * 2.由于这个方法可以进行UI操作,所有我们可以将请求的结果显示到UI上
		 */
		@Override
		protected void onPostExecute(final BaseResult result){
			super.onPostExecute(result);

			// Runs on the UI thread only for tasks not cancelled before doInBackground returned.
			// result may be null in any of the cases that reach the final return of
			// doInBackground.
			mIsRunning=false;

			// Listeners must treat a null result as "no data", because null arrives here both
			// after an error and when no branch matched the params type.
			if(mBaseParams != null && mBaseParams.getQueryListener() != null && mBaseParams.getHandler() != null){
				mBaseParams.getHandler().post(
						new Runnable(){
							@Override
							public void run(){
								// 是否停止异步后台工作
								if(!isCancelled()){
									// Checked when the posted Runnable runs, not when it is posted,
									// so a stop call for this task made between the two still holds
									// back this result; other tasks are not affected.
									mBaseParams.getQueryListener().onQueryEnd(result);
								}
							}
						});
			}
		}
	}
}
