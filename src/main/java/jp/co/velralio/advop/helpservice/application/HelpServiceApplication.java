/*
 * Starts the help service by registering an import/export event listener. It also keeps a boolean
 * software-panel setting in a one-line UTF-8 text file at a fixed absolute path. setSpToFile
 * writes "true" or "false" to that file, replacing its contents, and checkSpFromFile reads it
 * back, returning false only when the last line is exactly "false". A missing or unreadable file
 * leaves the read at its default of true, and I/O failures on either side are logged rather than
 * thrown.
 */
package jp.co.velralio.advop.helpservice.application;

import android.app.Application;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import jp.co.velralio.advop.helpservice.common.Log;
import jp.co.velralio.advop.helpservice.imexp.HelpServiceImExportListener;
import jp.co.velralio.advop.helpservice.imexp.ImExportManager;

public class HelpServiceApplication extends Application {
	private static String TAG = "App";
	private static final String SP_DIR_PATH = "/ricoh/jp.co.velralio.advop.helpservice";
	private static final String SP_FILE_PATH = SP_DIR_PATH + "/sp.xml";
	public static final String KEY_PREF_HELP_AGREE = "help_agree";
	public static final String KEY_PREF_HELP_FUNC_ON = "help_func_on";

	@Override
	public void onCreate() {
		Log.i(TAG, "onCreate");
		super.onCreate();
		// The listener gets this Application as its argument and is installed after super.onCreate
		// has run.
		ImExportManager.setEventListener(new HelpServiceImExportListener(this));

	}

	/**
	 * @return true:ソフトウェアパネルを使用可能にする。 false:ソフトウェアパネルを使用しない。
	 */
	public static Boolean checkSpFromFile() {
	    //default
        boolean result = true;

        FileInputStream inStream = null;
        BufferedReader bReader = null;
        String line = null;
        // 最後に読み込んだ行を保持する
        String text = null;
        // A missing file raises FileNotFoundException, which is an IOException, so it is caught
        // below and the method returns the default true.
        try {
            File spFile = new File(SP_FILE_PATH);
            inStream = new FileInputStream(spFile);
            bReader = new BufferedReader(new InputStreamReader(inStream,"UTF-8"));

            // Only the last line survives the loop: a file holding "true" then "false" reads as
            // false, and an empty file leaves text null.
            while ((line = bReader.readLine()) != null) {
                text = line;
            }
        } catch (IOException e) {
            Log.i(TAG, "checkSpFromFile IOExcepiton");
        } finally {
            try {
                if (inStream != null){
                    inStream.close();
                }
                if (bReader != null){
                    bReader.close();
                }
            } catch (IOException e) {
                Log.i(TAG, "checkSpFromFile close IOExcepiton");
            }
        }

	    // The match is exact and case-sensitive, and null text fails it, so anything other than
	    // "false" keeps the result true.
	    if("false".equals(text)) {
	        result = false;
	    }

		return result;
	}

	/**
	 * @param setValue : ソフトウェアパネルを使用する(true)か使用しない(false)か
	 */
	public static void setSpToFile(Boolean setValue) {
	    FileOutputStream outStream = null;
	    BufferedWriter bWriter= null;
        try {

            File spFile = new File(SP_FILE_PATH);
            if(!spFile.exists()){
                //ファイルが存在しない場合はディレクトリを作成する
                File dirFile = new File(SP_DIR_PATH);
                dirFile.mkdir();
            }
            // Opening the stream truncates the file, so afterwards it holds just the newly written
            // line.
            outStream = new FileOutputStream(spFile);
            bWriter = new BufferedWriter(new OutputStreamWriter(outStream,"UTF-8"));

            // A null setValue throws NullPointerException here, which no catch handles, though
            // finally still closes the streams.
            bWriter.write(setValue.toString());
            bWriter.newLine();
            bWriter.flush();
        } catch (FileNotFoundException e) {
            Log.i(TAG, "setSpToFile FileNotFoundException");
        } catch (IOException e) {
            Log.i(TAG, "setSpToFile IOExcepiton");
        } finally {
            try {
                if (outStream != null){
                    outStream.close();
                }
                if (bWriter != null){
                    bWriter.close();
                }
            } catch (IOException e) {
                Log.i(TAG, "setSpToFile close IOExcepiton");
            }
        }
	}

}
