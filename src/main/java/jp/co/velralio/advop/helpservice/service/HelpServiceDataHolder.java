/*
 * Holds the help service's shared settings and state in one process-wide instance, created when
 * the class loads and reached through getInstance. Every mutable field of the holder and of its
 * nested UserAuthInfo, DispAppInfo and MachineInfo is read and written through accessors that lock
 * that object's own mLock. The locks are therefore per object, not shared between the holder and
 * its parts. Nested objects are handed out by reference: HelpButtonManager reads
 * getUserAuthInfo().isBrowserAuth(), and PrefSmcService reads isHelpOn and isSpOn, all from the
 * same instance.
 */
package jp.co.velralio.advop.helpservice.service;

import java.util.ArrayList;
import java.util.List;

public class HelpServiceDataHolder {

	private final Object mLock = new Object();
	/**
	 * Built eagerly with the class, so getInstance never returns null and every caller sees the
	 * same state.
	 */
	private static final HelpServiceDataHolder mHelpServiceDataHolder = new HelpServiceDataHolder();
	private String packageNameReceivedInNotBoot;
	private List<String> targetApp;
	private String preRequestURL;
	private String preDispURL;
	private boolean helpOn;
	private boolean mAgree;
	private boolean mSp;
	private MachineCorrespondence mMachineCorrespondence;
	private UserAuthInfo mUserAuthInfo;
	private DispAppInfo mDispAppInfo;
	private MachineInfo mMachineInfo;
	private LAUNCHED_ICON_CODE launchedIconCode;

	/**
	 * Private, so getInstance is the only way in. Defaults are: help and SP on, agreement off,
	 * machine support UNKNOWN, browser auth true (from UserAuthInfo), an empty target list, both
	 * URLs null and launched icon COPY. packageNameReceivedInNotBoot is left null.
	 */
	private HelpServiceDataHolder() {
		super();
		targetApp = new ArrayList<String>();
		setPreRequestURL(null);
		setPreDispURL(null);
		setHelpOn(true);
		setAgree(false);
		setSp(true);
		setMachineCorrespondence(MachineCorrespondence.UNKNOWN);
		setUserAuthInfo(new UserAuthInfo());
		setDispAppInfo(new DispAppInfo());
		setMachineInfo(new MachineInfo());
		setLaunchedIconCode(LAUNCHED_ICON_CODE.COPY);
	}

	public static HelpServiceDataHolder getInstance() {
		return mHelpServiceDataHolder;
	}

	/**
	 * Returns the same list object that addTargetApp appends to.
	 */
	public List<String> getTargetApp() {
		synchronized (mLock) {
			return targetApp;
		}
	}

	public String getPreRequestURL() {
		synchronized (mLock) {
			return preRequestURL;
		}
	}

	public String getPreDispURL() {
		synchronized (mLock) {
			return preDispURL;
		}
	}

	/**
	 * PrefSmcService writes this flag as the help row's value for UP type requests.
	 */
	public boolean isHelpOn() {
		synchronized (mLock) {
			return helpOn;
		}
	}

	public boolean isAgree() {
		synchronized (mLock) {
			return mAgree;
		}
	}

	/**
	 * PrefSmcService writes this flag as the help row's value for SP type requests;
	 * HelpButtonManager also needs it on before it changes the button.
	 */
	public boolean isSpOn() {
		synchronized (mLock) {
			return mSp;
		}
	}

	/**
	 * Starts as UNKNOWN. HelpButtonManager changes the button only while this is CORRESPONDENCE,
	 * so NOT_CORRESPONDENCE and UNKNOWN both make its updates send nothing.
	 */
	public MachineCorrespondence getMachineCorrespondence() {
		synchronized (mLock) {
			return mMachineCorrespondence;
		}
	}

	public LAUNCHED_ICON_CODE getLaunchedIconCode() {
		synchronized (mLock) {
			return launchedIconCode;
		}
	}
	public String getPackageNameReceivedInNotBoot() {
		synchronized (mLock) {
			return packageNameReceivedInNotBoot;
		}
	}

	/**
	 * Appends without checking for duplicates, so a package added twice appears twice in the list.
	 */
	public void addTargetApp(String targetAppPackageName) {
		synchronized (mLock) {
			targetApp.add(targetAppPackageName);
		}
	}

	public void setPreRequestURL(String url) {
		synchronized (mLock) {
			preRequestURL = url;
		}
	}

	public void setPreDispURL(String url) {
		synchronized (mLock) {
			preDispURL = url;
		}
	}

	public void setHelpOn(boolean helpOn) {
		synchronized (mLock) {
			this.helpOn = helpOn;
		}
	}

	public void setAgree(boolean agree) {
		synchronized (mLock) {
			mAgree = agree;
		}
	}

	public void setSp(boolean sp) {
		synchronized (mLock) {
			mSp = sp;
		}
	}
	
	public void setMachineCorrespondence(MachineCorrespondence machineCorrespondence) {
		synchronized (mLock) {
			mMachineCorrespondence = machineCorrespondence;
		}
	}

	/**
	 * Returns the shared UserAuthInfo. A setBrowserAuth call on it is seen by every reader without
	 * any call to setUserAuthInfo.
	 */
	public UserAuthInfo getUserAuthInfo() {
		synchronized (mLock) {
			return mUserAuthInfo;
		}
	}

	/**
	 * Replaces the object; a caller still holding the old reference keeps reading the old one.
	 */
	public void setUserAuthInfo(UserAuthInfo userAuthInfo) {
		synchronized (mLock) {
			mUserAuthInfo = userAuthInfo;
		}
	}

	/**
	 * Like getUserAuthInfo, this hands out the shared instance, so fields set on it are seen by
	 * all readers.
	 */
	public DispAppInfo getDispAppInfo() {
		synchronized (mLock) {
			return mDispAppInfo;
		}
	}

	public void setDispAppInfo(DispAppInfo dispAppInfo) {
		synchronized (mLock) {
			mDispAppInfo = dispAppInfo;
		}
	}

	public void setLaunchedIconCode(LAUNCHED_ICON_CODE launchedIconCode) {
		synchronized (mLock) {
			this.launchedIconCode = launchedIconCode;
		}
	}
	
	public MachineInfo getMachineInfo() {
		synchronized (mLock) {
			return mMachineInfo;
		}
	}
	
	public void setMachineInfo(MachineInfo machineInfo) {
		synchronized (mLock) {
			mMachineInfo = machineInfo;
		}
	}

	public void setPackageNameReceivedInNotBoot(String packageName) {
		synchronized (mLock) {
			packageNameReceivedInNotBoot = packageName;
		}
	}
	
	/**
	 * Wraps the browser-auth flag behind its own lock, separate from the holder's lock.
	 */
	public static class UserAuthInfo {
		private final Object mLock = new Object();
		private boolean mBrowserAuth;
		
		/**
		 * Starts with browser auth true, so until setBrowserAuth(false) is called
		 * HelpButtonManager may show the button rather than gray it down.
		 */
		public UserAuthInfo() {
			super();
			setBrowserAuth(true);
		}
		
		public boolean isBrowserAuth() {
			synchronized (mLock) {
				return mBrowserAuth;
			}
		}
		
		public void setBrowserAuth(boolean browserAuth) {
			synchronized (mLock) {
				mBrowserAuth = browserAuth;
			}
		}
	}

	public static class DispAppInfo {
		private final Object mLock = new Object();
		private boolean isHelpSupported;
		private boolean isRicohApp;
		private String requestAppPackageName;
		private String requestAppClassName;
		private String appId;
		private String helpKeyWord;
		private String errorId;
		private String contentsUrl;
		
		public DispAppInfo() {
			super();
			init();
		}

		/**
		 * Being public, it also resets an existing instance: both flags go back to true and every
		 * string back to null, the same state the constructor gives.
		 */
		public void init() {
			setHelpSupported(true);
			setRicohApp(true);
			setRequestAppPackageName(null);
			setRequestAppClassName(null);
			setAppId(null);
			setHelpKeyWord(null);
			setErrorId(null);
			setContentsUrl(null);
		}

		public boolean isHelpSupported() {
			synchronized (mLock) {
				return isHelpSupported;
			}
		}
		public void setHelpSupported(boolean isHelpSupported) {
			synchronized (mLock) {
				this.isHelpSupported = isHelpSupported;
			}
		}
		
		public boolean isRicohApp() {
			synchronized (mLock) {
				return isRicohApp;
			}
		}
		
		public void setRicohApp(boolean isRicohApp) {
			synchronized (mLock) {
				this.isRicohApp = isRicohApp;
			}
		}
		
		public String getRequestAppPackageName() {
			synchronized (mLock) {
				return requestAppPackageName;
			}
		}
		
		public void setRequestAppPackageName(String requestAppPackageName) {
			synchronized (mLock) {
				this.requestAppPackageName = requestAppPackageName;
			}
		}
		
		public String getRequestAppClassName() {
			synchronized (mLock) {
				return requestAppClassName;
			}
		}
		
		public void setRequestAppClassName(String requestAppClassName) {
			synchronized (mLock) {
				this.requestAppClassName = requestAppClassName;
			}
		}
		
		public String getAppId() {
			synchronized (mLock) {
				return appId;
			}
		}
		
		public void setAppId(String appId) {
			synchronized (mLock) {
				this.appId = appId;
			}
		}
		
		public String getHelpKeyWord() {
			synchronized (mLock) {
				return helpKeyWord;
			}
		}
		
		public void setHelpKeyWord(String helpKeyWord) {
			synchronized (mLock) {
				this.helpKeyWord = helpKeyWord;
			}
		}

		public String getErrorId() {
			synchronized (mLock) {
				return errorId;
			}
		}

		public void setErrorId(String errorId) {
			synchronized (mLock) {
				this.errorId = errorId;
			}
		}
		public String getContentsUrl() {
			synchronized (mLock) {
				return contentsUrl;
			}
		}
		public void setContentsUrl(String contentsUrl) {
			synchronized (mLock) {
				this.contentsUrl = contentsUrl;
			}
		}

	}

	public static class MachineInfo {
		private final Object mLock = new Object();
		private String destination;
		private String vender;
		private String model;
		private String serialNumber;
		
		/**
		 * Used by the holder's constructor and leaves all four strings null. The four-argument
		 * form below stores its values as passed, null included.
		 */
		public MachineInfo() {
			super();
			setDestination(null);
			setVender(null);
			setModel(null);
			setSerialNumber(null);
		}
		
		public MachineInfo(String destination, String vender, String model, String serialNumber) {
			super();
			setDestination(destination);
			setVender(vender);
			setModel(model);
			setSerialNumber(serialNumber);
		}
		
		public String getDestination() {
			synchronized (mLock) {
				return destination;
			}
		}

		public void setDestination(String destination) {
			synchronized (mLock) {
				this.destination = destination;
			}
		}

		public String getVender() {
			synchronized (mLock) {
				return vender;
			}
		}

		public void setVender(String vender) {
			synchronized (mLock) {
				this.vender = vender;
			}
		}

		public String getModel() {
			synchronized (mLock) {
				return model;
			}
		}

		public void setModel(String model) {
			synchronized (mLock) {
				this.model = model;
			}
		}

		public String getSerialNumber() {
			synchronized (mLock) {
				return serialNumber;
			}
		}

		public void setSerialNumber(String serialNumber) {
			synchronized (mLock) {
				this.serialNumber = serialNumber;
			}
		}
	}

	public enum MachineCorrespondence {
		CORRESPONDENCE, // 対応
		NOT_CORRESPONDENCE, // 未対応
		UNKNOWN; // 不明
	}
	
	/**
	 * Each constant carries a fixed code read through getCode: COPY is 1 and DOCUMENT_BOX is 2.
	 * The holder starts with COPY.
	 */
	public enum LAUNCHED_ICON_CODE {
		COPY(1), //コピー
		DOCUMENT_BOX(2); //文書管理
		
		private final int code;
		private LAUNCHED_ICON_CODE(int code) {
			this.code = code;
		}
		
		public int getCode() {
			return code;
		}
	}

}
