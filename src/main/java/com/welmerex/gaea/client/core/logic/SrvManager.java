/*
 * Keeps the app's installed services in step with a server catalogue and the files on the device.
 * processSrvMngList and processSetupScript queue list and install requests through event module 2,
 * and the matching *Rsp methods handle the replies. Service details come from XML, either a server
 * reply or each local apps/<id>/config.xml, and getServiceInfoFromXml turns them into WidgetItem
 * objects. Install and removal work in the apps/<id> folder and the data/db/<id>.db3 file. The two
 * sides of a request share static state: a success flag is reset when a request starts, and a
 * JavaScript callback is stored until the reply arrives. processSetupScript must run before
 * processGetServiceRsp, because the reply handler reads reqSrvId_.
 */
package com.welmerex.gaea.client.core.logic;

import android.content.Context;

import com.welmerex.gaea.client.base.AppDesktop;
import com.welmerex.gaea.client.base.WelcomeActivity;
import com.welmerex.gaea.client.common.AppManager;
import com.welmerex.gaea.client.core.conn.DownLoadConnectManager;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.core.event.GaeaReqEvent;
import com.welmerex.gaea.client.core.event.GaeaRspEvent;
import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.core.view.Window;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.activity.BaseActivity;
import com.welmerex.gaea.client.html.activity.PageActivity;
import com.welmerex.gaea.client.html.activity.PopPageActivity;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.KeyValueList;
import com.welmerex.gaea.client.os.xml.DomElement;
import com.welmerex.gaea.client.os.xml.DomParser;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.StringUtil;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.gaea.client.view.WidgetItem;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.mozilla.javascript.Function;

public class SrvManager {
		public static Context context_;

		/**
		 * Set by processUpdateScript and read in processGetServiceRsp, where it picks startType 4
		 * over 3 for page activities.
		 */
		private static boolean isAutoUpdate_ = false;

		/**
		 * Id of the service last requested by processSetupScript; processGetServiceRsp removes and
		 * then installs this id, so a second request before the reply would redirect it.
		 */
		public static String reqSrvId_;

		/**
		 * Reset to false at the start of each setup request; setupService sets it to true only
		 * after unzipping succeeds.
		 */
		public static boolean isSetupAppSuccess_ = false;

		/**
		 * Reset at every removeService call and set true only if the app folder existed and was
		 * deleted.
		 */
		public static boolean isRemoveAppSuccess_ = false;

		public static boolean isGetAppsSuccess_ = false;

		/**
		 * Only recorded here; of the three progress flags, only isJsSetupAppShowProgress is read
		 * in this class, when it is passed to installApp.
		 */
		public static boolean isJsGetAppsShowProgress = false;

		public static boolean isJsSetupAppShowProgress = false;

		public static boolean isJsRemoveAppShowProgress = false;

		/**
		 * Stored when a setup request starts; setupService clears it on any failure.
		 */
		public static Function jsOnSetupAppCallBack_ = null;

		public static Function jsOnRemoveAppCallBack_ = null;

		public static Function jsOnGetAppsCallBack_ = null;

		/**
		 * Sends a list request with pagesize and pagenumber both "-1" through module 2. The
		 * callback and flags are reset first, even if the module lookup returns null and nothing
		 * is sent.
		 */
		public static void processSrvMngList(Context context,
				boolean isShowProgress, Function onGetAppsCallBack) {
			GaeaReqEvent httpEvent = new GaeaReqEvent(EventObj.HOMEAPPID,
					EventObj.Command_Srvmng_List);
			jsOnGetAppsCallBack_ = onGetAppsCallBack;
			isGetAppsSuccess_ = false;
			isJsGetAppsShowProgress = isShowProgress;
			// The request map is created here if the event constructor left it null, so the adds
			// below cannot hit a null map.
			if (httpEvent.hashMap_ == null) {
				httpEvent.hashMap_ = new KeyValueList();
			}

			if (httpEvent != null) {
				httpEvent.hashMap_.add("pagesize", "-1");
				httpEvent.hashMap_.add("pagenumber", "-1");
				httpEvent.isShowProgress_ = isShowProgress;
				com.welmerex.gaea.client.core.event.Module module = EventManager.getInstance().getModule(
						(short) 2);
				if (module != null) {
					module.aSend(0x03, httpEvent, context);
				}
			}
		}

		/**
		 * Parses the list reply into WidgetItems and returns null if the body is not XML or has no
		 * app nodes. A root named "fault" or "html" yields an empty list. That empty list still
		 * goes to AppManager and still triggers the JS callback.
		 */
		public static ArrayList<WidgetItem> processSrvMngListRsp(
				GaeaRspEvent httpResponse, Context context) {
			boolean isSuccess = false;
			ArrayList<WidgetItem> serverServices = new ArrayList<WidgetItem>(0);

			final String htmlBody = new String(httpResponse.httpBody);
			DomElement root = DomParser.parseXmlText(htmlBody);
			if (root == null) {
				return null;
			}

			// check root
			String name = root.getName();
			boolean isError = false;
			if ((name != null && name.equalsIgnoreCase("fault"))
					|| name.equalsIgnoreCase("html"))
				isError = true;

			ArrayList<DomElement> appNodes = root.selectChildNodes("app");
			if (appNodes == null)
				return null;

			if (isError) {
				// Clearing the nodes instead of returning makes the loop add nothing, so an error
				// reply is handled as an empty catalogue.
				appNodes.clear();
			}
			isSuccess = false;
			WidgetItem srvInfo = null;
			// isSuccess was just set to false, so the loop starts at index 0 and visits every app
			// node.
			for (int i = isSuccess ? 1 : 0; i < appNodes.size(); i++) {
				srvInfo = getServiceInfoFromXml(appNodes.get(i), true);
				srvInfo.setupStatus = 1;
				// The parsed version is moved into serverVersion and srvVersion is blanked, so a
				// list entry carries only the server's version, unlike local entries.
				if (srvInfo.srvVersion != null) {
					srvInfo.serverVersion = srvInfo.srvVersion;
					srvInfo.srvVersion = "";
				}

				// Entries with an empty id and the home app itself are left out of the result.
				if (srvInfo.id.length() > 0
						&& !srvInfo.id.equals(EventObj.HOMEAPPID))
					serverServices.add(srvInfo);
			}

			AppManager.getInstance().handlerSrvList(serverServices);

			// The DOM is released only after every node has been copied into a WidgetItem.
			root.release();

			// The flag is set before the callback runs, so script code reading it inside the
			// callback sees success.
			isGetAppsSuccess_ = true;
			if (jsOnGetAppsCallBack_ != null) {
				// The callback runs against the scripting context and global scope of the active
				// page in the active window, taken from module 0.
				WinManagerModule wmm = (WinManagerModule) EventManager
						.getInstance().getModule((short) 0);
				Window win = wmm.getActiveWindow();
				final HtmlPage htmlPage = win.getActivePage();

				try {
					jsOnGetAppsCallBack_.call(htmlPage.js_.getContext(),
							htmlPage.js_.glob_, htmlPage.js_.glob_,
							new Object[] {});
				} catch (Exception e) {
					jsOnGetAppsCallBack_ = null;
					Log.e("jsOnGetAppsCallBack_ is running error");
				}
				// The callback is cleared whether or not the call threw, so it runs at most once
				// per list request.
				jsOnGetAppsCallBack_ = null;
			}

			return serverServices;
		}

		/**
		 * Lists installed services by reading config.xml in each subfolder of <root>/apps. Folders
		 * whose config is missing, empty or not XML are skipped, and a missing apps directory
		 * gives an empty list. Each item gets setupStatus 4 and an empty serverVersion, while
		 * server items get setupStatus 1.
		 */
		public static ArrayList<WidgetItem> getLocalServiceList() {
			ArrayList<WidgetItem> services = new ArrayList<WidgetItem>(0);

			final String curPath = Global.getFileRootPath() + "apps"; //$NON-NLS-1$
			final File dir = new File(curPath);
			if (!dir.exists() || !dir.isDirectory()) {
				return services;
			}

			final File[] files = dir.listFiles();
			final int subdirs = files.length;
			DomElement root;
			for (int i = 0; i < subdirs; i++) {
				final File file = files[i];
				if (file.isDirectory()) {
					String path = file.getPath();
					if (path.endsWith(".")) { //$NON-NLS-1$
						continue;
					}

					final String serviceXml = FileUtil
							.getFileInputString(path + "/config.xml", null); //$NON-NLS-1$
					if (serviceXml == null || serviceXml.length() <= 0) {
						continue;
					}

					root = DomParser.parseXmlText(serviceXml);
					if (root == null) {
						continue;
					}
					final WidgetItem srvInfo = getServiceInfoFromXml(root, false);
					// Released as soon as the fields are copied; the WidgetItem does not keep a
					// reference to the DOM.
					root.release();
					srvInfo.setupStatus = 4;
					srvInfo.serverVersion = "";
					if (srvInfo != null
							&& srvInfo.id.length() > 0
							&& !srvInfo.id.equals(EventObj.HOMEAPPID)) {
						services.add(srvInfo);
					}
				}
			}

			return services;
		}

		/**
		 * Copies the service's child elements into a new WidgetItem, and reads the size attribute
		 * only for network replies. Any path beginning with "res:" becomes "apps" plus the store
		 * path for this id. For example, "res:img/a.png" becomes "apps" +
		 * Utils.getAppStoreFilePath(id, "img/a.png").
		 */
		public static WidgetItem getServiceInfoFromXml(DomElement node,
				boolean isNet) {
			WidgetItem result = new WidgetItem();
			result.type = node.getAttribute("scope");
			if (isNet) {
				result.appSize = node.getAttribute("size");
			}
			// appid is read first because every "res:" rewrite below uses result.id.
			DomElement DomAppId = node.selectChildNode("appid");
			if (DomAppId != null) {
				result.id = DomAppId.getText().trim();
			}

			DomElement Dompushpage = node.selectChildNode("pushpage");
			if (Dompushpage != null) {
				result.pushlistUrl = Dompushpage.getAttribute("src");
				if (result.pushlistUrl.startsWith("res:")) {
					result.pushlistUrl = "apps"
							+ Utils.getAppStoreFilePath(result.id,
									result.pushlistUrl.substring(4));
				}
			}

			DomElement DomVerSion = node.selectChildNode("version");
			if (DomVerSion != null) {
				result.serverVersion = DomVerSion.getText();
				// Both version fields get the same text; callers then decide which one to keep.
				result.srvVersion = result.serverVersion;
			}

			DomElement DomDate = node.selectChildNode("date");
			if (DomDate != null) {
				result.date = DomDate.getText();
			}

			DomElement DomDescription = node.selectChildNode("description");
			if (DomDescription != null) {
				result.description = DomDescription.getText();
			}

			DomElement DomName = node.selectChildNode("appname");
			if (DomName != null) {
				result.name = DomName.getText();
			}

			DomElement DomAuthor = node.selectChildNode("vendor");
			if (DomAuthor != null) {
				result.authorText = DomAuthor.getText();
				result.email = DomAuthor.getAttribute("email");
				result.href = DomAuthor.getAttribute("url");
			}

			DomElement DomHomePage = node.selectChildNode("homepage");
			if (DomHomePage != null) {
				result.homeUrl = DomHomePage.getAttribute("src");
				if (result.homeUrl.startsWith("res:")) {
					result.homeUrl = "apps"
							+ Utils.getAppStoreFilePath(result.id,
									result.homeUrl.substring(4));
				}

				result.defHomeUrl = DomHomePage.getAttribute("defaultsrc");
				if (result.defHomeUrl.startsWith("res:")) {
					result.defHomeUrl = "apps"
							+ Utils.getAppStoreFilePath(result.id,
									result.defHomeUrl.substring(4));
				}
			}

			DomElement DomIcon = node.selectChildNode("icon");
			if (DomIcon != null) {
				result.centerImg = DomIcon.getAttribute("main");
				if (result.centerImg.startsWith("res:")) {
					result.centerImg = "apps"
							+ Utils.getAppStoreFilePath(result.id,
									result.centerImg.substring(4));
				}
				result.icon = DomIcon.getAttribute("logo");
				if (result.icon.startsWith("res:")) {
					result.icon = "apps"
							+ Utils.getAppStoreFilePath(result.id,
									result.icon.substring(4));
				}

				result.selecticon = DomIcon.getAttribute("selectedlogo");
				if (result.selecticon.startsWith("res:")) {
					result.selecticon = "apps"
							+ Utils.getAppStoreFilePath(result.id,
									result.selecticon.substring(4));
				}
			}

			DomElement Domaccess = node.selectChildNode("access");
			if (Domaccess != null) {
				String networkAttr = Domaccess.getAttribute("network");
				// Each access flag is set to true only when its attribute equals "true", ignoring
				// case; any other value leaves the WidgetItem default.
				if (networkAttr != null && networkAttr.equalsIgnoreCase("true")) {
					result.isNetWork = true;
				}
				String gpsAttr = Domaccess.getAttribute("gps");
				if (gpsAttr != null && gpsAttr.equalsIgnoreCase("true")) {
					result.isGPS = true;
				}
				String cameraAttr = Domaccess.getAttribute("camera");
				if (cameraAttr != null
						&& cameraAttr.equalsIgnoreCase("true")) {
					result.isCamera = true;
				}
				String barcodeAttr = Domaccess.getAttribute("barcode");
				if(barcodeAttr != null && barcodeAttr.equalsIgnoreCase("true")){
					result.isBarcode_ = true;
				}
				String qrcodeAttr = Domaccess.getAttribute("qrcode");
				if(qrcodeAttr != null && qrcodeAttr.equalsIgnoreCase("true")){
					result.isQrcode_ = true;
				}
				String tapeAttr = Domaccess.getAttribute("tape");
				if(tapeAttr != null && tapeAttr.equalsIgnoreCase("true")){
					result.isTape_ = true;
				}
				String mediaAttr = Domaccess.getAttribute("media");
				if(mediaAttr != null && mediaAttr.equalsIgnoreCase("true")){
					result.isMedia_ = true;
				}
			}

			// A missing logo is replaced only when it is empty. The selected icon and center image
			// are also replaced when no file exists at that path under the file root.
			if (result.icon.length() == 0) {
				result.icon = "./image/default_desktopview.png"; //$NON-NLS-1$
			}
			final File f_selecticon = new File(Global.getFileRootPath()
					+ result.selecticon);
			if (result.selecticon.length() == 0 || !f_selecticon.exists()) {
				result.selecticon = "./image/default_s_desktopview.png"; //$NON-NLS-1$
			}
			final File f_centerImg = new File(Global.getFileRootPath()
					+ result.centerImg);
			if (result.centerImg.length() == 0 || !f_centerImg.exists()) {
				result.centerImg = "./image/centerlogo_home.png";
			}
			return result;
		}

		/**
		 * Unlike the other methods, this one is an instance method. It records whether the update
		 * is automatic and then sends a normal setup request, with progress shown and no JS
		 * callback.
		 */
		public void processUpdateScript(String srvId, String version,
				boolean isAuto, Context context) {
			isAutoUpdate_ = isAuto;
			processSetupScript(srvId, version, context, true, null);
		}

		/**
		 * Removes with isUnload true, which also deletes the database and closes the app's pages.
		 * All widgets are then refreshed, whatever the result.
		 */
		public static boolean processUnloadScript(String srvId,
				String srvVersion, Context context,
				Function onRemoveAppCallBack_) {

			boolean res = removeService(srvId, true, onRemoveAppCallBack_,
					context);
			AppManager.getInstance().updateAllWidget();

			return res;
		}

		public static void processSetupScript(String srvId, String version,
				Context context, boolean isShowProgress,
				Function onSetupAppCallBack_) {
			GaeaReqEvent httpEvent = new GaeaReqEvent(EventObj.HOMEAPPID,
					EventObj.Command_Srvmng_App);
			jsOnSetupAppCallBack_ = onSetupAppCallBack_;
			isSetupAppSuccess_ = false;
			isJsSetupAppShowProgress = isShowProgress;
			if (httpEvent.hashMap_ == null) {
				httpEvent.hashMap_ = new KeyValueList();
			}
			httpEvent.hashMap_.add("appid", srvId); //$NON-NLS-1$
			httpEvent.appVersion_ = version;
			httpEvent.isShowProgress_ = isShowProgress;
			// Remembered for processGetServiceRsp, which gets the downloaded file but no app id.
			reqSrvId_ = srvId;
			EventManager.getInstance().getModule((short) 2)
					.aSend(0x03, httpEvent, context);
		}

		/**
		 * Handles the downloaded package. It deletes the old app folder but keeps its database
		 * (isUnload false), then resets the progress bar. It installs only when the context is a
		 * PageActivity. startType is chosen by the first matching class test, or stays -1 if none
		 * matches. It returns true in every case.
		 */
		public static boolean processGetServiceRsp(GaeaRspEvent httpResponse,
				Context context) {
			removeService(reqSrvId_, false, null, context);
			String filename = httpResponse.tmpFilename_;
			Utils.updatedProgressBar(0x05, 0, 0, context);

			if (context instanceof PageActivity) {
				int startType = -1;
				if (context instanceof WelcomeActivity) {
					startType = 1;
				} else if (context instanceof AppDesktop) {
					startType = 2;
				} else if (context instanceof BaseActivity
						|| context instanceof PopPageActivity) {
					if (isAutoUpdate_) {
						startType = 4;
					} else {
						startType = 3;
					}
				}
				((PageActivity) context).installApp(reqSrvId_, filename,
						((PageActivity) context).appHandler,
						isJsSetupAppShowProgress, startType, context);
			}
			return true;
		}

		/**
		 * Checks that apps/<id>/ and data/db/<id>.db3 resolve inside their base folders before
		 * deleting anything, and returns false if either does not, for example an id of "../x".
		 */
		public static boolean removeService(String srvId, boolean isUnload,
				Function onRemoveAppCallBack_, Context context) {
			isRemoveAppSuccess_ = false;
			jsOnRemoveAppCallBack_ = onRemoveAppCallBack_;
			final String folderPath = Global.getFileRootPath() + "apps" + "/"
					+ srvId + "/";
			File folder = new File(folderPath);
			if (!isInsideFolder(new File(Global.getFileRootPath() + "apps"), folder)
					|| !isInsideFolder(new File(Global.getFileRootPath() + "data/db"),
							new File(Global.getFileRootPath() + "data/db" + "/"
									+ srvId + ".db3"))) {
				return false;
			}
			if (folder.isDirectory()) {
				FileUtil.deleteFolder(folder);
				isRemoveAppSuccess_ = true;
			}
			if (isUnload) {
				// db
				final String appDatePath = Global.getFileRootPath()
						+ "data/db" + "/" + srvId + ".db3";
				FileUtil.DeleteFile(appDatePath);
				WinManagerModule module = (WinManagerModule) EventManager
						.getInstance().getModule((short) 0);
				// Walks the windows from last down to index 1 and closes every page of each window
				// whose appId_ matches, ignoring case; index 0 is not visited.
				for (int i = module.getWindowsCount() - 1; i > 0; i--) {
					Window window = module.getWindows().get(i);
					if (window.appId_.equalsIgnoreCase(srvId)) {
						module.closeAllActivePage(window, false, context);
					}
				}
				return true;
			}
			return true;
		}

		/**
		 * Installs a downloaded zip into the app folder. It returns "" on success or a localized
		 * message on failure, and on failure it clears the success flag and the setup callback.
		 * The same folder check as removeService runs first.
		 */
		public static String setupService(String srvId, String fileName,
				Context context) {
			String errInfo = "";
			final String StrAppFolder = FileUtil.getFilePath("apps", srvId); //$NON-NLS-1$ //$NON-NLS-2$
			final File AppFolder = new File(StrAppFolder);
			if (!isInsideFolder(new File(FileUtil.getFilePath("apps")), AppFolder)
					|| !isInsideFolder(new File(FileUtil.getFilePath("data/db")),
							new File(FileUtil.getFilePath("data/db") + "/" + srvId
									+ ".db3"))) {
				isSetupAppSuccess_ = false;
				jsOnSetupAppCallBack_ = null;
				return StringUtil.getResourceString("res_http_comfail", context);
			}
			if (!AppFolder.exists()) {
				AppFolder.mkdirs();
			} else {
				AppFolder.delete();
				AppFolder.mkdirs();
			}
			final File appIdZip = new File(fileName);
			if (!appIdZip.exists()) {
				isSetupAppSuccess_ = false;
				jsOnSetupAppCallBack_ = null;
				errInfo = StringUtil.getResourceString("res_msg_zipnotexit",
						context);

			} else {
				// A return of 0 counts as success. The zip and its download record are removed
				// whatever the result, and a failed unzip also deletes the partly filled app
				// folder.
				int ret = FileUtil.unZipFile(fileName, StrAppFolder + "/");
				appIdZip.delete();
				DownLoadConnectManager.getInstance().deleteDataByPath(fileName);
				if (ret != 0) {
					isSetupAppSuccess_ = false;
					jsOnSetupAppCallBack_ = null;
					FileUtil.deleteFolder(AppFolder);
					errInfo = StringUtil.getResourceString("res_http_comfail",
							context);
				} else {
					final String appDbFile = FileUtil.getFilePath("data/db")
							+ "/" + srvId + ".db3"; //$NON-NLS-1$
					File fi = new File(appDbFile);
					// The database file is created only if it is missing, so reinstalling keeps
					// the app's existing data.
					if (fi.exists() == false) {
						FileUtil.createFile(appDbFile);
					}
					isSetupAppSuccess_ = true;
				}
			}
			return errInfo;
		}

		/**
		 * Both paths are made canonical, which resolves ".." and links, before the prefix check. A
		 * separator is appended so a base of /r/apps does not match /r/apps2. For example,
		 * /r/apps/../x resolves to /r/x and gives false. Any IOException also gives false.
		 */
		private static boolean isInsideFolder(File base, File target) {
			try {
				String basePath = base.getCanonicalPath();
				if (!basePath.endsWith(File.separator)) {
					basePath += File.separator;
				}
				return target.getCanonicalPath().startsWith(basePath);
			} catch (IOException e) {
				return false;
			}
		}
	}
