/*
 * Process-wide holder for the app's shared models and storage paths. onCreate enlarges the VM heap
 * settings, builds the folder tree on external storage and initialises Sp. It then constructs the
 * data-buffer, client, login and query models and the image downloader, starts the downloader, and
 * finally trims the image folder through Tools.checkImageBuffer. Activities reach these objects
 * through the getters; SearchActivity, for example, uses getQueryModel. The path fields are filled
 * only when external storage is mounted; otherwise they stay null.
 */
package com.example.yiqiwan_two;

import android.app.Application;
import android.os.Environment;
import android.util.Log;

import com.example.yiqiwan_two.model.ClientModel;
import com.example.yiqiwan_two.model.DataBufferModel;
import com.example.yiqiwan_two.model.LoginModle;
import com.example.yiqiwan_two.model.QueryModel;
import com.example.yiqiwan_two.util.Sp;
import com.example.yiqiwan_two.util.Tools;
import com.scliang.libs.image.SclDownloadImageModel;

import dalvik.system.VMRuntime;

import java.io.File;

public class TheApplication extends Application {

	public static final String DEBUG_TAG = "TheApplication";

	public static final int NETCONN_MOBILE = 0;
	public static final int NETCONN_WIFI = 1;

	/**
	 * Each model is created once in onCreate and shared through the getters below.
	 */
	private DataBufferModel mDataBufferModel;
	private ClientModel mClientModel;
	private QueryModel mQueryModel;
	private LoginModle mLoginModle;
	private SclDownloadImageModel mDownloadImageModel;

	// 用户头像图片文件夹路径
	private String mAuthorIconsPath;
	// 攻略图片文件夹路径
	private String mGongLuoImagePath;
	// 攻略详情图片文件夹路径
	private String mGongLuoDetailsPath;
	// 搜索模块图片文件夹路径
	private String mSearchTuiJianPath;
	// 根目录
	private String mRootPath;
	// 根目录下图片文件夹路径
	private String mImagesPath;
	// 缓存目录
	private String mCachePath;

	@Override
	public void onCreate() {
		super.onCreate();

		// The minimum heap is set to twice its current value, so 8M would become 16M, and the
		// target utilisation of 0.8 asks the VM to keep the heap about 80% full.
		VMRuntime.getRuntime().setMinimumHeapSize(
				VMRuntime.getRuntime().getMinimumHeapSize() * 2);
		VMRuntime.getRuntime().setTargetHeapUtilization(0.8f);
		if (Tools.DEBUG) {
			Log.i(DEBUG_TAG,
					"onCreate: MinimumHeapSize == "
							+ VMRuntime.getRuntime().getMinimumHeapSize()
							/ 1024 / 1024 + "M");
		}

		// The paths must exist before checkImageBuffer runs at the end, because it reads
		// mImagesPath.
		createStoragePath(); // 项目下的所有的文件夹路径
		if (Tools.DEBUG) {
			Log.i("test",
					"createimagePath ccccccccccccccccccccccccccccccccccccccccccccccccccccccccccccccccccccccccccccccccccccccccccccc");
		}

		Sp.init(this);
		mDataBufferModel = new DataBufferModel(this);
		mClientModel = new ClientModel(this);
		mLoginModle = new LoginModle(this);
		mQueryModel = new QueryModel(this);
		mDownloadImageModel = new SclDownloadImageModel(this);
		// The downloader is started once here and lives for the whole process.
		mDownloadImageModel.start();

		/* 检查缓存，清除过量图片数据 */
		Tools.checkImageBuffer(this.mImagesPath);

	}

	public String getAuthorIconsPath() {
		return this.mAuthorIconsPath;
	}

	public ClientModel getClientModel() {
		return this.mClientModel;
	}

	public QueryModel getQueryModel() {
		return this.mQueryModel;
	}

	public DataBufferModel getDataBufferModel() {
		return this.mDataBufferModel;
	}

	public LoginModle getLoginModel() {
		return this.mLoginModle;
	}

	public SclDownloadImageModel getDownloadImageModel() {
		return this.mDownloadImageModel;
	}

	/**
	 * 获取攻略图片文件路径
	 */
	public String getGongLuoImagePath() {
		return this.mGongLuoImagePath;
	}

	/**
	 * 获取根目录下图片文件夹路径
	 */
	public String getImagePath() {
		return this.mImagesPath;
	}

	/**
	 * 获取攻略详情图片文件夹路径
	 */
	public String getGongLuoDetails() {
		return this.mGongLuoDetailsPath;
	}

	/**
	 * 获取搜索模块图片文件夹路径
	 */
	public String getSearchTuiJianImagePath() {
		return this.mSearchTuiJianPath;
	}

	/**
	 * 获取缓存路径
	 */
	public String getCachePath() {
		return this.mCachePath;
	}

	/**
	 * 创建 SD 上 所有的文件夹路径
	 */
	public void createStoragePath() {
		// Folders are created only on a mounted external volume; any other state leaves every path
		// field null.
		boolean stat = Environment.MEDIA_MOUNTED.equals(
				Environment.getExternalStorageState());
		if (stat) { // sd card is mounted
			try {
				String sdcardDir = Environment.getExternalStorageDirectory()
						.getAbsolutePath();

				// 项目路径 ---- 根目录
				mRootPath = sdcardDir + "/quavitia/yiqiwan_two";
				File rootFolder = new File(mRootPath);
				// mkdirs runs only when the folder is absent and also makes missing parents, so
				// repeated calls change nothing.
				if (!rootFolder.exists()) {
					rootFolder.mkdirs();
				}

				// 根目录下的 图片 文件夹
				mImagesPath = mRootPath + "/images";
				File imagesFolder = new File(mImagesPath);
				if (!imagesFolder.exists()) {
					imagesFolder.mkdirs();
				}

				// 创建 用户头像图片 文件夹路径
				mAuthorIconsPath = mImagesPath + "/author";
				File authorFolder = new File(mAuthorIconsPath);
				if (!authorFolder.exists()) {
					authorFolder.mkdirs();
				}

				// 攻略图片文件路径
				mGongLuoImagePath = mImagesPath + "/gongluo";
				File gongluoFolder = new File(mGongLuoImagePath);
				if (!gongluoFolder.exists()) {
					gongluoFolder.mkdirs();
				}

				// 创建 攻略详情图片 文件夹路径
				mGongLuoDetailsPath = mImagesPath + "/gongluoDetails";
				File GongLuoDetailsFolder = new File(mGongLuoDetailsPath);
				if (!GongLuoDetailsFolder.exists()) {
					GongLuoDetailsFolder.mkdirs();
				}

				mSearchTuiJianPath = mImagesPath + "/searchTuiJian";
				File searchTuiJianFolder = new File(mSearchTuiJianPath);
				if (!searchTuiJianFolder.exists()) {
					searchTuiJianFolder.mkdirs();
				}

				// cache sits directly under root, beside images rather than inside it.
				mCachePath = mRootPath + "/cache";
				File cacheFolder = new File(mCachePath);
				if (!cacheFolder.exists()) {
					cacheFolder.mkdirs();
				}

			} catch (Exception e) {
				e.printStackTrace(); // 进行崩溃日志
			}
		}
	}

}
