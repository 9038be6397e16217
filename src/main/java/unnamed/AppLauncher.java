/*
 * Wraps the PackageManager to look up installed packages and local APK archives, decide whether a
 * download task needs installing, and launch, uninstall or install apps. checkAppUpdate writes a
 * numeric result code into the TaskState it is given. compareWithArchive and getArchiveInfo read
 * the package name and version from an archive file on disk. install stores a listener,
 * substituting a default one when none is given, creates an InstallMode if needed, and hands both
 * to an InstallTask on a new thread. InstallChecker re-checks an archive's signature and version,
 * then posts either a new install or a failure callback onto its Handler.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AppLauncher {
	/**
	 * Created by install on its first call when still null, then reused by every later install.
	 */
	public InstallMode installMode;
	/**
	 * Overwritten on every install call, so only the most recent listener is kept here.
	 */
	public InstallListener listener;
	public Context context;
	public PackageManager packageManager;

	public AppLauncher(Context context) {
		this.context = context;
		this.packageManager = context.getPackageManager();
	}

	/**
	 * 检查应用是否安装
	 */
	public boolean isInstalled(String packageName) {
		boolean isInstalled = false;
		PackageInfo packageInfo = null;
		try {
			// Any lookup failure, such as NameNotFoundException, is swallowed and leaves
			// packageInfo null, so a missing package yields false rather than an exception.
			packageInfo = packageManager.getPackageInfo(packageName, 0);
		} catch (Exception e) {
		}
		if (packageInfo != null) {
			isInstalled = true;
		}
		return isInstalled;
	}

	/**
	 * 是否更新应用
	 */
	public boolean checkAppUpdate(TaskState taskState) {
		// Only pending tasks are compared; any other task returns false and its state is left
		// unchanged.
		if (!taskState.pending) {
			return false;
		}
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(taskState.packageName, PackageManager.GET_META_DATA | PackageManager.GET_SIGNATURES);
			if (packageInfo != null) {
				Signature[] signatures = packageInfo.signatures;
				// All installed signatures are joined in array order and compared to taskState.sha
				// as one string, so both the order and the count of signatures matter.
				StringBuffer buffer = new StringBuffer();
				for (Signature signature : signatures) {
					buffer.append(signature.toCharsString());
				}
				// A null or empty sha skips the signature check entirely.
				if (!TextUtils.isEmpty(taskState.sha)) {
					if (!buffer.toString().equals(taskState.sha)) {
						//签名不匹配
						taskState.state = 6;
						return true;
					}
				}

				// The checks run in this order: a signature mismatch sets state 6; a higher task
				// versionCode sets 2; an equal versionCode with a different versionName sets 5; an
				// equal version with a different channel sets 3. A lower task versionCode sets 1
				// and returns false. For example, installed 10 and task 12 gives state 2 and
				// returns true.
				if (taskState.versionCode > packageInfo.versionCode) {
					//当前版本不是最新版本
					taskState.state = 2;
					return true;
				} else if (taskState.versionCode == packageInfo.versionCode) {
					// If the task's versionName is null this throws, and the outer catch turns
					// that into a false result with no state change.
					if (!taskState.versionName.equals(packageInfo.versionName)) {
						//版本名不相同
						taskState.state = 5;
						return true;
					}

					// The channel is compared only when the task has one and the installed app's
					// metadata holds a value under that key; missing metadata counts as a match.
					if (taskState.channel != null) {
						Bundle meta = packageInfo.applicationInfo.metaData;
						String c = null;
						if (meta != null) {
							try {
								Object s = meta.get("UMENG_CHANNEL");
								if (s != null) {
									c = String.valueOf(s);
								}
							} catch (Exception e) {
							}
						}
						Log.d("LocalAppManager", packageInfo.packageName + "  ___   " + c);
						if (c != null) {
							if (!c.equals(taskState.channel)) {
								//渠道不匹配
								taskState.state = 3;
								return true;
							}
						}
					}
				} else {
					//已安装的版本更高
					taskState.state = 1;
					return false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached when the installed copy matches the task, or when any exception occurs,
		// including the package not being installed; state is not touched in those cases.
		return false;
	}

	/**
	 * 压缩包信息和依据传入的appInfo比较
	 */
	public boolean compareWithArchive(String path, Object appInfo) {
		boolean result = true;
		// An empty path or a null appInfo returns false without touching the file system.
		if (TextUtils.isEmpty(path) || appInfo == null) {
			result = false;
		} else {
			PackageInfo archiveInfo = null;
			File file = new File(path);
			try {
				if (file.exists()) {
					archiveInfo = packageManager.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_ACTIVITIES);
				}
			} catch (Exception e) {
			}
			// A missing file, or one PackageManager cannot parse, gives false.
			if (archiveInfo == null) {
				result = false;
			} else {
				// The expected package name and versions are copied from whichever of the three
				// accepted types appInfo is. Any other type leaves packageName null, so the equals
				// check below fails and the result is false.
				PackageInfo packageInfo = new PackageInfo();
				if (appInfo instanceof AppDownloadInfo) {
					AppDownloadInfo appDownloadInfo = (AppDownloadInfo) appInfo;
					packageInfo.packageName = appDownloadInfo.packageName;
					packageInfo.versionCode = appDownloadInfo.versionCode;
					packageInfo.versionName = appDownloadInfo.versionName;
				} else if (appInfo instanceof DownloadInfo) {
					DownloadInfo downloadInfo = (DownloadInfo) appInfo;
					packageInfo.packageName = downloadInfo.packageName;
					packageInfo.versionCode = downloadInfo.versionCode;
					packageInfo.versionName = downloadInfo.versionName;
				} else if (appInfo instanceof TaskState) {
					TaskState taskState = (TaskState) appInfo;
					packageInfo.packageName = taskState.packageName;
					packageInfo.versionCode = taskState.versionCode;
					packageInfo.versionName = taskState.versionName;
				}

				Log.d("LCZ", TextUtils2.newBuilder("compareAppInfo ").append(archiveInfo.packageName).append(",").append(archiveInfo.versionCode).append(",").append(archiveInfo.versionName).toString());
				Log.d("LCZ", "compareAppInfo " + packageInfo.packageName + "," + packageInfo.versionCode + "," + packageInfo.versionName);
				// Package name, versionCode and versionName must all match exactly for true.
				if (archiveInfo.packageName.equals(packageInfo.packageName) && archiveInfo.versionCode == packageInfo.versionCode && archiveInfo.versionName.equals(packageInfo.versionName)) {
					result = true;
				} else {
					result = false;
				}
			}


		}
		return result;
	}


	/**
	 * 获取安装包信息
	 */
	public AppDownloadInfo getArchiveInfo(String apkDownUrl, String packageName, int versionCode, long size) {
		if (packageName == null || apkDownUrl == null || apkDownUrl.length() == 0) {
			return null;
		}
		// FilePathUtils derives the local APK path from the URL, package, version and size; the
		// result is null if no file exists there or it cannot be parsed.
		String apkPath = FilePathUtils.buildApkPath(apkDownUrl, packageName, versionCode,
				size);
		File apk = new File(apkPath);
		if (apk.exists()) {
			PackageInfo packageInfo = packageManager.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_ACTIVITIES);
			if (packageInfo != null) {
				AppDownloadInfo bean = new AppDownloadInfo();
				bean.path = apk.getAbsolutePath();
				// The returned values come from the archive itself, not from the arguments, so a
				// caller can compare them against what it expected.
				bean.packageName = packageInfo.packageName;
				bean.versionCode = packageInfo.versionCode;
				bean.versionName = packageInfo.versionName;
				return bean;
			}
		}
		return null;
	}


	/**
	 * 启动应用程序
	 *
	 * @param context
	 * @param packageName 完整包名
	 */
	public boolean launchApp(Context context, String packageName) {
		// 获取该应用的launchIntent
		Intent launchIntent = packageManager.getLaunchIntentForPackage(packageName);
		// If there is no launcher intent, the method queries MAIN/HOME activities limited to the
		// package. The first result whose package matches becomes an explicit LAUNCHER intent for
		// that component.
		if (launchIntent == null) {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			intent.setPackage(packageName);

			String activityName;
			List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);

			for (int i = 0; i < list.size(); i++) {
				ResolveInfo info = list.get(i);
				String activityPackageName = info.activityInfo.packageName;
				activityName = info.activityInfo.name;
				if (packageName.equals(activityPackageName)) {
					launchIntent = new Intent(Intent.ACTION_MAIN);
					launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
					launchIntent.setComponent(new ComponentName(packageName, activityName));
					break;
				}
			}

		}

		if (launchIntent != null) {
			try {
				// This starts from the context parameter, not the stored field. A failure to start
				// is only logged, so the return value says whether an intent was found, not
				// whether the launch succeeded.
				context.startActivity(launchIntent);
			} catch (Error e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return launchIntent != null;
	}

	/**
	 * 卸载应用程序
	 *
	 * @param context
	 * @param packageName
	 */
	public void uninstallApp(InstallMode callback, Context context,
							 String packageName) {
		// The method first opens the system uninstall screen; the fallbacks below run only if
		// starting that activity throws.
		try {
			Uri packageURI = Uri.parse("package:" + packageName);
			Intent uninstallIntent = new Intent(
					Intent.ACTION_DELETE, packageURI);
			uninstallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(uninstallIntent);
		} catch (Exception e) {
			int result = -1;
			// 仅对合法包名执行命令，防止命令注入
			boolean validName = packageName != null && packageName.matches("[A-Za-z0-9_.]+");
			// result stays -1 unless the shell command actually runs, so a skipped or failed shell
			// attempt falls through to the root path when root mode is on.
			if (callback.isShellMode() && validName) {
				String sb = TextUtils2.newBuilder("417u6:;;06!udgb{e{e{d_417ux&udgb{e{e{do````u ;<;&!499u").append(ResourceUtil.convert(packageName)).toString();
				result = ShellHelper.getInstance().execute(ResourceUtil.convert(sb));
			}
			if (result != 0) {
				if (callback.isRootMode() && validName) {
					ResourceUtil.runCommand("su", false, "pm uninstall " + packageName);
				}
			}
		}
	}

	public void install(InstallListener listener, AppDownloadInfo... appDownloadInfos) {
		this.listener = listener;
		try {
			// The default listener passes installed packages to ApkInstaller.handleInstalled and
			// shows a failure message by posting a ToastRunnable to the main looper; its other
			// callbacks do nothing.
			if (listener == null) {
				this.listener = new InstallListener() {
					@Override
					public void onInstalled(AppDownloadInfo appDownloadInfo) {
						String packageName = appDownloadInfo.packageName;
						if (packageName != null) {
							ApkInstaller.handleInstalled(packageName);
						}
					}

					@Override
					public void onInstallFailed(AppDownloadInfo appDownloadInfo, boolean isArchiveDamaged) {
						try {
							Context context = AppLauncher.this.context;
							String message = (appDownloadInfo.packageName + " install failed");
							new Handler(
									Looper.getMainLooper()).post(new ToastRunnable(context, message));
						} catch (Exception e) {
						}
					}

					@Override
					public void onInstallStarted(AppDownloadInfo appDownloadInfo) {
					}

					@Override
					public void onPermissionChecked(boolean isPermitted) {
					}

					@Override
					public void onInstallCanceled(AppDownloadInfo appDownloadInfo) {
					}
				};
			}
			if (installMode == null) {
				System.out.println("mInstallMode  is null !!!");
				installMode = new InstallMode(context);
			}
			// Each call starts its own worker thread. Errors while setting up are only printed,
			// and the caller gets no signal.
			Thread workThread = new Thread(new InstallTask(installMode, context, this.listener, appDownloadInfos));
			workThread.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Checks an archive before installing it and reports the outcome by posting to the given
	 * Handler, so callbacks run on that handler's thread.
	 */
	public class InstallChecker implements Runnable {
		public Handler handler;
		public InstallListener listener;
		public AppDownloadInfo appInfo;

		public InstallChecker(Handler handler, InstallListener listener, AppDownloadInfo appInfo) {
			this.handler = handler;
			this.listener = listener;
			this.appInfo = appInfo;
		}

		@Override
		public void run() {
			// A missing archive is reported as failed with isArchiveDamaged true.
			boolean archiveExists = new File(appInfo.path).exists();
			if (archiveExists) {
				boolean isSignEquals = getOuter().isSignatureEquals(appInfo.packageName, appInfo.path);
				// versionIsNew is evaluated only when the signatures match.
				boolean versionIsNew = isSignEquals &&
						getOuter().versionIsNew(appInfo);
				if (isSignEquals && versionIsNew) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							// This calls the outer install again on the handler's thread, which in
							// turn starts another worker thread.
							getOuter().install(listener, appInfo);
						}
					});
				} else {

					handler.post(new Runnable() {
						@Override
						public void run() {
							try {
								// If the file still exists, the failure came from a signature or
								// version check and is reported with damaged false. An empty path
								// or a vanished file is reported with damaged true.
								if (!TextUtils.isEmpty(appInfo.path)) {
									if (new File(appInfo.path).exists()) {
										if (listener != null) {
											listener.onInstallFailed(appInfo, false);
										}
									} else {
										if (listener != null) {
											listener.onInstallFailed(appInfo, true);
										}
									}
								} else {
									if (listener != null) {
										listener.onInstallFailed(appInfo, true);
									}
								}


							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});

				}
			} else {
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.onInstallFailed(appInfo, true);
						}
					}
				});
			}
		}

		final AppLauncher getOuter() {
			return AppLauncher.this;
		}
	}

	/**
	 * Returns true when the package is not installed, because sThis stays null. Otherwise it
	 * returns false when the archive's signatures cannot be read. Signatures are compared as sets,
	 * so order and duplicates are ignored: installed {A} and archive {A, A} count as equal.
	 */
	private boolean isSignatureEquals(String packageName, String apkPath) {
		boolean equal = true;

		try {
			Signature[] sThis = null;
			PackageInfo pThis = null;

			try {
				pThis = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
			} catch (PackageManager.NameNotFoundException e) {
			}

			if (pThis == null) {
				sThis = null;
			} else {
				sThis = pThis.signatures;
			}

			Signature[] sThat = null;

			try {
				PackageInfo pThat = packageManager.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
				if (pThat == null) {
					sThat = null;
				} else {
					sThat = pThat.signatures;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (sThis != null) {
				if (sThat == null) {
					equal = false;
				} else {
					final Set<Signature> lSetThis = new HashSet<Signature>();
					int numThis = sThis.length;
					for (int i = 0; i < numThis; i++) {
						lSetThis.add(sThis[i]);
					}
					final Set<Signature> lSetThat = new HashSet<Signature>();
					int numThat = sThat.length;
					for (int i = 0; i < numThat; i++) {
						lSetThat.add(sThat[i]);
					}
					equal = lSetThis.equals(lSetThat);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			equal = false;
		}

		return equal;
	}

	/**
	 * A package that is not installed throws NameNotFoundException, which yields true. An
	 * installed package yields false when the archive cannot be read or its versionCode is lower.
	 * Equal or higher versions count as new: installed 5 and archive 5 gives true.
	 */
	private boolean versionIsNew(AppDownloadInfo appInfo) {
		boolean isNew = false;
		try {
			PackageInfo pi = packageManager.getPackageInfo(appInfo.packageName, 0);
			PackageInfo pf = packageManager.getPackageArchiveInfo(appInfo.path, 0);

			if (pi != null && (pf == null || pf.versionCode < pi.versionCode)) {
				isNew = false;
			} else {
				isNew = true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			isNew = true;
		}
		return isNew;
	}
}
