/*
 * Base for a background service that exports a module's settings items to a quoted CSV file in
 * app-private storage and imports them back from a CSV path. Subclasses supply the item count, a
 * module id whose value offsets each item index into a global row id, and an ItemList per index
 * that reads or writes the real value. onHandleIntent dispatches on the method extra. Export
 * writes one row per item plus a result file and reports both paths through ImExportManager.
 * Import makes a counting pass over the file, then a second pass that applies each row and reports
 * a result file and success count.
 */
package jp.co.velralio.advop.helpservice.imexp;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import jp.co.velralio.advop.helpservice.common.Log;

abstract public class ImExportService extends IntentService {
    /**
     * Accepted values of the KEY_METHOD extra; a missing extra reads as 0 and reaches the default
     * branch, which throws.
     */
    public static final int IMPORT = 1;
    public static final int EXPORT = 2;
    /**
     * Data types of an item: TXT values are stored inline in the CSV, BIN values are a file name
     * under getFilesDir() holding the item's bytes.
     */
    public final static Integer TXT = 0;
    public final static Integer BIN = 1;
    public final static String KEY_METHOD = "method";

    private static final String TAG = "ImExSVC";
    /**
     * Per-item status codes written into the result files; doImportLine also returns -1 for rows
     * whose id is outside this module.
     */
    private static final int SUCCESS = 0;
    private static final int PART_FAILED = 20;
    private static final String EXPORT_FILE_NAME = "export.csv";
    private static final String EXPORT_RESULT_FILE_NAME = "export_result.csv";
    private static final String IMPORT_RESULT_FILE_NAME = "import_result.csv";
    /**
     * Matches only commas followed by an even number of quotes up to end of line, so commas inside
     * a quoted field are not split on.
     */
    private static final String REGEX_CSV_COMMA = ",(?=(([^\"]*\"){2})*[^\"]*$)";
    private static final String REGEX_SURROUND_DOUBLEQUOTATION = "^\"|\"$";
    private static final String REGEX_DOUBLEQUOTATION = "\"\"";

    public ImExportService(String name) {
        super(name);
    }

    /**
     * Refreshed from the intent extras on every request, -1 when absent; this class only stores
     * them for subclasses.
     */
    protected int mExportTarget = -1;
    protected int mTarget = -1;

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.i(TAG, "onHandleIntent" + intent);
        int method = intent.getIntExtra(KEY_METHOD, 0);
        mExportTarget = intent.getIntExtra("exportTarget", -1);
        mTarget = intent.getIntExtra("target", -1);

        switch (method) {
        case IMPORT:
            String filePath = intent.getStringExtra("filePath");
            doImport(filePath);
            break;
        case EXPORT:
            doExport();
            break;
        default:
            throw new UnsupportedOperationException("Unknown method: " + method);
        }
    }

    abstract protected int getItemCount();
    abstract protected ImExportListener.ModuleID getModuleId();
    abstract protected String getPreferenceSetting();
    abstract protected void setPreferenceSetting(String str);
    abstract protected boolean isValidateImportItemId(int itemid);
    abstract protected ItemList getExportItem(int itemid);
    abstract protected ItemList getImportItem(int itemid);

    /**
     * Inner (non-static) item descriptor: id is the local index added to the module id value,
     * datatype is TXT or BIN, key is the label copied into every row and result entry.
     */
    abstract public class ItemList {
        private final int id;
        private final int datatype;
        private final String key;

        ItemList(Integer id, Integer datatype, String key) {
            this.id = id;
            this.datatype = datatype;
            this.key = key;
        }

        public int getId() {
            return this.id;
        }

        public int getDataType() {
            return this.datatype;
        }

        public String getKey() {
            return this.key;
        }

        /**
         * For TXT items the text itself; for BIN items the file name passed to getAbsolutePath and
         * openFileOutput.
         */
        protected abstract String getValue(ImExportService service);
        protected abstract boolean readData(ImExportService service, InputStream io);
        protected abstract boolean writeData(ImExportService service, OutputStream os);
        protected abstract boolean setValue(ImExportService service, String str);
    }

    private void doExport() {
        // All rows go into this single stream; each item's binary payload, if any, goes into a
        // separate file.
        FileOutputStream csvOutputStream = null;
        try {
            csvOutputStream = openFileOutput(EXPORT_FILE_NAME, Context.MODE_WORLD_READABLE);
            List<ImExportResult> resultList = new ArrayList<ImExportResult>();
            // Indexes for which getExportItem returns null are skipped and produce no row and no
            // result entry.
            for (int itemid = 0; itemid < getItemCount(); itemid++) {
                ItemList item = getExportItem(itemid);
                if (item != null) {
                    int result = exportItem(csvOutputStream, item);
                    resultList.add(new ImExportResult(getModuleId().value + itemid, result, item.getKey()));
                }
            }
            createImExportResultFile(EXPORT_RESULT_FILE_NAME, resultList);
            ImExportManager.sendExportItem(getApplicationContext(), getModuleId(), getAbsolutePath(EXPORT_FILE_NAME), getAbsolutePath(EXPORT_RESULT_FILE_NAME));
        } catch (IOException e) {
          e.printStackTrace();
          // On an I/O failure the listener still gets a reply, with empty paths instead of file
          // paths.
          ImExportManager.sendExportItem(getApplicationContext(), getModuleId(), "", "");
        } finally {
            if (csvOutputStream != null) {
                try {
                    csvOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds one row of six quoted fields: global id, two fixed zeros, data type, key, value.
     * Example: module value 1000, id 3, TXT, key k, value a"b gives "1003","0","0","0","k","a""b".
     * For BIN the last field is the absolute path and the bytes are written by exportBinaryFile,
     * whose status becomes the result; a null value gives an empty field and SUCCESS.
     */
    public int exportItem(OutputStream stream, ItemList item) throws IOException {
        int result = SUCCESS;
        StringBuffer sb = new StringBuffer();
        sb.append("\"" + Integer.toString(getModuleId().value + item.getId()) + "\",");
        sb.append("\"0\",\"0\",");
        sb.append("\"" + Integer.toString(item.getDataType()) + "\",");
        sb.append("\"" + item.getKey() + "\",");
        if(item.getValue(this) != null)
        {
            if (item.getDataType() == TXT) {
                sb.append("\"" + item.getValue(this).replace("\"", "\"\"") + "\"\n");
            } else {
                sb.append("\"" + getAbsolutePath(item.getValue(this)) + "\"\n");
                result = exportBinaryFile(item.getValue(this), item);
            }
        }
        else
        {
            sb.append("\"\"\n");
        }
        Log.i(TAG, sb.toString());
        stream.write(sb.toString().getBytes());
        sb.delete(0, sb.length());
        return result;
    }

    /**
     * Two passes over the same file: acceptImport counts importable rows and reports that first,
     * then each line is applied and only SUCCESS rows are counted.
     */
    private void doImport(String filePath) {
        int successCount = 0;
        acceptImport(getApplicationContext(), filePath);
        BufferedReader reader = null;
        String resultFilePath = "";
        try {
            reader = new BufferedReader(new FileReader(filePath));
            List<ImExportResult> resultList = new ArrayList<ImExportResult>();
            String line;
            while ((line = reader.readLine()) != null) {
                int result = doImportLine(line, resultList);
                if (result == SUCCESS) {
                    successCount++;
                }
            }
            // The result file is written only if some row reached an item; otherwise the response
            // carries an empty path.
            if (resultList.size() > 0) {
                resultFilePath = getAbsolutePath(IMPORT_RESULT_FILE_NAME);
                createImExportResultFile(IMPORT_RESULT_FILE_NAME, resultList);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Sent on every path, including after an I/O failure, with whatever count was reached.
        ImExportManager.sendImportResponse(getApplicationContext(), getModuleId(), resultFilePath, successCount);
    }

    /**
     * Returns -1 when the id field maps outside 0..getItemCount()-1. An in-range row returns
     * PART_FAILED without a result entry if it has fewer than six fields or getImportItem gives
     * null. Otherwise it returns the importItem status, also recorded. Example: module value 1000,
     * count 10, first field 1003 gives item 3, applied with field 5.
     */
    private int doImportLine(String line, List<ImExportResult> resultList) {
        int ret = -1;
        String[] token = splitLineWithComma(line);
        int result = PART_FAILED;
        if (token[0] != null) {
            int prefid = 0;
            try {
                // A non-numeric id leaves prefid at 0, so the row counts as item -value, in range
                // only when the module value is 0.
                prefid = Integer.parseInt(token[0]);
            } catch (NumberFormatException e) {
            }
            int itemid = prefid - getModuleId().value;
            if (itemid >= 0 && itemid < getItemCount()) {
                Log.i(TAG, line);
                if (token.length > 5 && token[5] != null) {
                    ItemList item = getImportItem(itemid);
                    if (item != null) {
                        result = importItem(token[5], item);
                        resultList.add(new ImExportResult(getModuleId().value + itemid, result, item.getKey()));
                    }
                }
                ret = result;
            }
        }
        return ret;
    }

    /**
     * TXT data goes straight to setValue. For BIN, data is a file path opened and handed to
     * readData. An empty path is left unread and counts as SUCCESS; an open or read error counts
     * as PART_FAILED.
     */
    public int importItem(String data, ItemList item) {
        int result = SUCCESS;
        if (item.datatype == TXT) {
            boolean ret = item.setValue(this, data);
            result = ret ? SUCCESS : PART_FAILED;
        } else {
            if (data.length() != 0) {
                try {
                    InputStream stream = new FileInputStream(data);
                    boolean ret = item.readData(this, stream);
                    stream.close();
                    result = ret ? SUCCESS : PART_FAILED;
                } catch (IOException e) {
                    e.printStackTrace();
                    result = PART_FAILED;
                }
            }
        }
        return result;
    }

    /**
     * Uses the same id mapping as doImportLine, but counts only rows that isValidateImportItemId
     * accepts and applies nothing; the response always carries SUCCESS, with the count reached
     * even if reading fails.
     */
    private void acceptImport(Context context, String filePath) {
        int count = 0;
        BufferedReader stream = null;
        try {
            stream = new BufferedReader(new FileReader(filePath));
            String line;
            while ((line = stream.readLine()) != null) {

                String[] token = splitLineWithComma(line);
                if (token[0] != null) {
                    int prefid = 0;
                    try {
                        prefid = Integer.parseInt(token[0]);
                    } catch (NumberFormatException e) {
                    }
                    int itemid = prefid - getModuleId().value;
                    if (itemid >= 0 && itemid < getItemCount()) {
                        if (isValidateImportItemId(itemid)) {
                            count++;
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        ImExportManager.sendImportRequestRes(context, getModuleId(), SUCCESS, count);
    }

    /**
     * Writes one line "id","result","key" per entry into app-private storage; I/O errors are
     * printed and the file may be left partial.
     */
    public void createImExportResultFile(String fileName, List<ImExportResult> resultList) {
        BufferedWriter bw = null;
        try {
            bw = new BufferedWriter(new OutputStreamWriter(openFileOutput(fileName, Context.MODE_WORLD_READABLE)));
            StringBuffer sb = new StringBuffer();
            for (ImExportResult result : resultList) {
                sb.setLength(0);
                sb.append("\"").append(result.id).append("\",");
                sb.append("\"").append(result.result).append("\",");
                sb.append("\"").append(result.key).append("\"");
                bw.write(sb.toString());
                bw.newLine();
            }
            sb.delete(0, sb.length());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bw != null) {
                try {
                    bw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    static public class ImExportResult {
        int id;
        int result;
        String key;
        public ImExportResult(int id, int result, String key) {
            this.id = id;
            this.result = result;
            this.key = key;
        }
    }

    /**
     * Starts from PART_FAILED, so a failure to open the file gives that status without calling
     * writeData.
     */
    private int exportBinaryFile(String fileName, ItemList item) {
        int result = PART_FAILED;
        OutputStream stream = null;
        try {
            stream = openFileOutput(fileName, Context.MODE_WORLD_READABLE);
            boolean ret = item.writeData(this, stream);
            result = ret ? SUCCESS : PART_FAILED;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Splits on unquoted commas with limit -1 so trailing empty fields are kept, then trims each
     * field, drops one leading and one trailing quote and turns doubled quotes into one. Example:
     * "a,b","c""d", gives a,b then c"d then an empty string. Returns null if any step throws.
     */
    public String[] splitLineWithComma(String line){
        String temp[] = null;
        try{
            temp = Pattern.compile(REGEX_CSV_COMMA).split(line,-1);  //カンマを取り出し
            String resultStr[] = new String[temp.length];
            for(int i=0; i < temp.length; i++){
                String value = temp[i].trim();
                value = Pattern.compile(REGEX_SURROUND_DOUBLEQUOTATION).matcher(value).replaceAll("");  //前後の"を置換で取り除き
                value = Pattern.compile(REGEX_DOUBLEQUOTATION).matcher(value).replaceAll("\"");      //"が二つのものを一つに
                resultStr[i] = value;
            }
            temp = resultStr;
        }catch(Exception e){
            e.printStackTrace();
            return null;
        }
        return temp;
    }

    protected String getAbsolutePath(String fileName) {
        // Resolves against the same directory openFileOutput writes to, so the paths reported for
        // export files point at the files just written.
        File f = new File(getFilesDir(), fileName);
        return f.getAbsolutePath();
    }
}
