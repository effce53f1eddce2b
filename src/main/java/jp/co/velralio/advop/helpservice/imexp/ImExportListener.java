/*
 * Declares the callbacks for the pre-checks, the runs and the end notices of an export and an
 * import, and the types they exchange: a module id, enums that map the integers carried in
 * requests to constants, and plain response holders that the listener fills in.
 */
package jp.co.velralio.advop.helpservice.imexp;

/**
 * 転送・復帰要求を受け取るリスナ.<br>
 * ImExportManager.Receiver が受信したブロードキャストをこのリスナへ渡す.
 */
public interface ImExportListener {

	DefinitionResponse onReceiveDefinitionRequest();

	ExportableResponse onReceiveExportableRequest(ImExportTarget _target, boolean _isNeedSecret,
			boolean _isNeedUnique, ImExportItem _item);

	ExportResponse onReceiveExportRequest(ImExportTarget _target, boolean _isNeedSecret,
			boolean _isNeedUnique, ImExportItem _item);

	void onReceiveExportFinished();

	ImportableResponse onReceiveImportableRequest(boolean _isNeedSecret, boolean _isNeedUnique,
			ImExportItem _item);

	void onReceiveImportRequest(String _filePath, boolean _isNeedSecret, boolean _isNeedUnique,
			ImExportItem _item);

	void onReceiveImportFinished();

	/**
	 * アプリID. value is the first item id of the module in the CSV files.
	 */
	enum ModuleID {
		HELP_SERVICE(1000);

		public final int value;

		ModuleID(int value) {
			this.value = value;
		}

		/**
		 * Decimal text of value, so HELP_SERVICE gives "1000".
		 */
		public String getStringValue() {
			return Integer.toString(value);
		}
	}

	/** 転送要求元. */
	enum ImExportTarget {
		USER(0), SERVICE(1);

		private final int mValue;

		ImExportTarget(int value) {
			mValue = value;
		}

		public int getIntValue() {
			return mValue;
		}

		/**
		 * Overloads the built-in valueOf(String). It searches the constants in order and returns
		 * null for an unknown integer such as 5, so callers must check the result.
		 */
		public static ImExportTarget valueOf(int value) {
			for (ImExportTarget target : values()) {
				if (target.mValue == value) {
					return target;
				}
			}
			return null;
		}
	}

	/** 転送項目. */
	enum ImExportItem {
		ALL(0), RESOURCE(1), NONRESOURCE(2);

		private final int mValue;

		ImExportItem(int value) {
			mValue = value;
		}

		public int getIntValue() {
			return mValue;
		}

		/**
		 * Same lookup as ImExportTarget.valueOf: 0, 1 and 2 map to constants, anything else gives
		 * null.
		 */
		public static ImExportItem valueOf(int value) {
			for (ImExportItem item : values()) {
				if (item.mValue == value) {
					return item;
				}
			}
			return null;
		}
	}

	/** 転送前確認の応答. */
	class ExportableResponse {
		/**
		 * Public fields with no constructor; they start as null, false and 0 until the listener
		 * sets them.
		 */
		public ModuleID mId;
		public boolean ready;
		public int numItems;
	}

	/** 転送開始の応答. */
	class ExportResponse {
		public ModuleID mId;
		public boolean ready;
		public int numItems;
	}

	/** 復帰前確認の応答. */
	class ImportableResponse {
		public ModuleID mId;
		public boolean ready;
	}

	/** 定義要求の応答. */
	class DefinitionResponse {
	}
}
